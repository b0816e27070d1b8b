/*
 * Shows one night's total sleep as hours plus minutes and grades it low, normal or high. The total
 * comes from the launching intent's "sleepAtNightTotal" extra and is treated as a count of
 * minutes. onCreate inflates the layout and then calls initView. initView binds both text views
 * before handing the value to changeView, so the views are set before anything is written to them.
 */
package com.zensatix.fd170.sleep;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170SleepNightActivity extends BaseActivity {
    private static final String TAG = "SleepNightActivity";


    private long data = 0;
    private TextView timeTv;
    private TextView statusTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_night);
        initView();

    }

    private void initView() {
        initTitleBar(R.string.activity_sleep_night_title, true);
        timeTv = findViewById(R.id.fd170_timeTv);
        statusTv = findViewById(R.id.fd170_statusTv);
        // Bundle.getLong returns 0 when the key is absent, which shows as 0 hours 0 minutes and is
        // graded low.
        data = getIntent().getExtras().getLong("sleepAtNightTotal");
        changeView(data);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        }
    }

    private  void changeView(long time) {
        // Integer division splits the minutes: 455 gives hour 7 and min 35.
        int hour = (int) (time / 60);
        int min = (int) (time % 60);
        // The hours text is set first and the minutes are appended, so the label reads as one
        // string such as 7 hours 35 min, each part formatted by createHealthValueForm.
        timeTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,
                String.valueOf(hour), AppConfig.mContext.getResources().getString(R.string.text_hours)));
        timeTv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,
                String.valueOf(min), AppConfig.mContext.getResources().getString(R.string.text_min)));
        // Grading looks only at whole hours: under 6 is low, 6 through 9 is normal, and 10 or more
        // falls to high. So 359 minutes (5 h 59 m) is still low.
        if (hour >= 0 && hour < 6) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (hour >= 6 && hour < 10) {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            statusTv.setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            statusTv.setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        }
    }
}
