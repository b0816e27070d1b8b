/*
 * Shows one breathing-rate value passed in the "breath" extra. The value is classed as low below
 * 12, high above 24 and normal from 12 to 24 inclusive, and the status text is coloured to match.
 */
package com.zensatix.fd170.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.config.AppConfig;

/**
 * 睡眠呼吸详情
 */
public class FD170SleepBreathActivity extends BaseActivity {
    private static final String TAG = "SleepBreathActivity";

    private TextView statusTv, dataTv;

    private long breath = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_breathe);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initTitleBar(R.string.activity_sleep_breath_title, true);
        statusTv = findViewById(R.id.fd170_statusTv);
        dataTv = findViewById(R.id.fd170_dataTv);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extra is read with getLong, so a missing key gives 0, which shows as low.
        breath = bundle.getLong("breath");
        changeView(breath);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        }
    }

    private void changeView(long breath) {
        // Examples: 18 gives normal, 12 and 24 are still normal, and 25 gives high.
        if (breath < 12) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (breath > 24) {
            // Both out-of-range results use the colorSleepItemLow colour, so only the text tells
            // low and high apart.
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        } else {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        }
        // The number is shown raw, with no unit appended.
        dataTv.setText(String.valueOf(breath));
    }
}
