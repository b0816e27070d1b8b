/*
 * Shows the share of light sleep in a night as a percentage and grades it normal or high. initView
 * reads the "totalTime" and "lightTime" extras and derives the percentage. changeView then colours
 * the status and writes the value with a percent sign.
 */
package com.zensatix.fd170.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170SleepShallowActivity extends BaseActivity {

    private static final String TAG = "SleepShallowActivity";
    private TextView dataTv;
    private TextView statusTv;

    private int rate = 0;
    private long totalTime = 0;
    private long lightTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_shallow);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.activity_sleep_shallow_title, true);
        dataTv = (TextView) findViewById(R.id.fd170_dataTv);
        statusTv = (TextView) findViewById(R.id.fd170_statusTv);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        totalTime = bundle.getLong("totalTime");
        lightTime = bundle.getLong("lightTime");
        // When the total is zero the division is skipped, so rate stays 0 and is graded normal.
        if (totalTime != 0) {
            // The float cast keeps the fraction before scaling, and the int cast truncates. 120 of
            // 400 gives 30, and 219 of 400 gives 54 (54.75 truncated).
            rate = (int) (((float) lightTime / totalTime) * 100);
        }
        changeView(rate);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        }
    }

    private void changeView(int rate) {
        // There is no low band here: below 55 percent is normal, and 55 or more is high.
        if (rate >= 0 && rate < 55) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        }
        dataTv.setText(rate + "%");
    }

}
