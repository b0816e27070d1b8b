/*
 * Shows deep sleep as a whole-number percentage of total sleep, with both values read from the
 * launching intent. The percentage is labelled low below 20, normal from 20 to 60 and high above
 * 60.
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
 * 深睡详情
 */

public class FD170SleepDeepActivity extends BaseActivity {

    private static final String TAG = "SleepDeepActivity";

    private TextView statusTv ,dataTv;

    private int rate = 0;
    private long totalTime = 0;
    private long deepTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_deep);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.activity_sleep_deep_title, true);
        dataTv = findViewById(R.id.fd170_dataTv);
        statusTv = findViewById(R.id.fd170_statusTv);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        totalTime = bundle.getLong("totalTime");
        deepTime = bundle.getLong("deepTime");
        // Guards the division: with a zero total the rate stays 0, and the screen shows 0% as low.
        if (totalTime != 0) {
            // The cast truncates: a deepTime of 90 out of a totalTime of 420 gives 21.4, shown as
            // 21% and normal.
            rate = (int) ((float) deepTime / (float) totalTime * 100);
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
        if (rate >= 0 && rate < 20) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (rate >= 20 && rate <= 60) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            // Reached for any rate above 60, and also for a negative rate, which the first branch
            // excludes.
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        }
        // Because of the truncation, 19.9% shows as 19% and is labelled low.
        dataTv.setText(rate + "%");
    }
}
