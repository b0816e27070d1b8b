/*
 * Shows how many times the sleeper woke and grades that count low, normal or high. The count comes
 * from the "awakeNum" intent extra. initView binds the views and passes the count to changeView.
 * changeView sets the status colour and text first, then writes the count with its unit.
 */
package com.zensatix.fd170.sleep;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170SleepSoberActivity extends BaseActivity {
    private final static String TAG = "SleepSoberActivity";

    private long awake = 0;
    private TextView dataTv;
    private TextView statusTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_sober);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initTitleBar(R.string.activity_sleep_sober_title, true);
        dataTv = (TextView) findViewById(R.id.fd170_dataTv);
        statusTv = (TextView) findViewById(R.id.fd170_statusTv);
        // Bundle.getLong returns 0 for an absent key, and changeView grades 0 as low.
        awake = getIntent().getExtras().getLong("awakeNum");
        changeView(awake);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        }
    }


    private void changeView(long time) {
        // For a whole-number count the bands are exactly: 0 is low, 1 or 2 is normal, and 3 or
        // more is high.
        if (time >= 0 && time < 1) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (time >= 1 && time <= 2) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        }

        // The count is formatted by createHealthValueForm, using the text_ci string resource as
        // its unit.
        dataTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,
                String.valueOf(time), AppConfig.mContext.getResources().getString(R.string.text_ci)));
    }

}
