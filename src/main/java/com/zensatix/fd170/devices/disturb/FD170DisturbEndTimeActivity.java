/*
 * Lets the user pick the end of a do-not-disturb window and returns it to the caller as minutes
 * after midnight. The caller's "endTime" extra (default 480) is split into hour and minute and
 * loaded into the hour and minute wheels, with a morning/afternoon wheel shown only when the
 * system uses a 12-hour clock. On save the wheels are turned back into minutes and returned under
 * the "end" extra with result code 3. initData runs again on every resume, so the wheels are
 * rebuilt from the intent and the current clock format each time.
 */
package com.zensatix.fd170.devices.disturb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.view.wheel.WheelAlarmPicker;
import com.zensatix.common.view.wheel.WheelGenderPicker;
import com.zensatix.common.view.wheel.WheelView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170DisturbEndTimeActivity extends BaseActivity {
    private static final String TAG = "FD170DisturbStartTimeActivity";

    private ImageView imageView_back;
    private WheelAlarmPicker wheelAlarmPicker;
    private TextView save_tv;
    //上下午选择器
    private WheelGenderPicker wheelGenderPicker;
    private WheelView wheelView, hourWheelView, minuterWheelView;
    /**
     * Cached system 12/24-hour setting; onCreate and onResume refresh it, and both initData and
     * save branch on it, so it must match the wheel layout built last.
     */
    private boolean get24HourMode = true;
    /**
     * Built when the instance is created, from AppConfig.mContext, so that context must already be
     * set; save compares the wheel text with the first label to tell morning from afternoon.
     */
    private final String[] moringOrAfter = new String[]{AppConfig.mContext.getResources().getString(R.string.text_shangwu),
            AppConfig.mContext.getResources().getString(R.string.text_xiawu)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_disturb_endtime);
        get24HourMode = DateTools.get24HourMode(this);
        Log.i(TAG, "onCreate: get24HourMode--->" + get24HourMode);
        initView();
        initData();
    }

    private void initView() {
        wheelView = findViewById(R.id.end_time_add_wheelview0);
        hourWheelView = findViewById(R.id.end_time_add_wheelview1);
        minuterWheelView = findViewById(R.id.end_time_add_wheelview2);
        save_tv = findViewById(R.id.txt_save);
        save_tv.setOnClickListener(this);
        imageView_back = findViewById(R.id.back_iv);
        imageView_back.setOnClickListener(this);
    }

    /**
     * Rebuilds both pickers on each call, so it can safely run again from onResume; in 12-hour
     * mode the hour wheel holds the clock hour minus one, which save undoes by adding one.
     */
    private void initData() {
        wheelView.setValueTextSelColor(0xffff6347);
        hourWheelView.setVisibleItems(5);
        hourWheelView.setValueTextSelColor(0xffff6347);
        minuterWheelView.setVisibleItems(5);
        minuterWheelView.setValueTextSelColor(0xffff6347);
        wheelGenderPicker = new WheelGenderPicker(wheelView);
        if (get24HourMode) {
            wheelView.setVisibility(View.GONE);
            wheelAlarmPicker = new WheelAlarmPicker(hourWheelView, minuterWheelView, 0);
        } else {
            wheelView.setVisibility(View.VISIBLE);
            wheelAlarmPicker = new WheelAlarmPicker(hourWheelView, minuterWheelView, 1);
        }


        int time = 480;//默认8点
        Intent data = getIntent();
        if (data != null) {
            time = data.getIntExtra("endTime", 480);//默认8点
        }
        // E.g. 480 gives hour 8, minute 0; 1439 gives hour 23, minute 59.
        int hour = time / 60;
        int minuter = time % 60;


        // Worked 12-hour cases: hour 0 shows morning 12 (wheel 11), hour 8 shows morning 8 (wheel
        // 7), hour 12 shows afternoon 12 (wheel 11), hour 13 shows afternoon 1 (wheel 0).
        if (get24HourMode) {
            //24 小时制
            wheelAlarmPicker.initDateTimePicker(hour, minuter);
        } else {
            //初始化小时、分钟
            if (hour == 0) {
                wheelGenderPicker.initDateTimePicker(moringOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                hour = 12;
            } else if (hour >= 12) {
                if (hour == 12) {
                    hour = 12;
                } else {
                    hour = hour - 12;
                }
                wheelGenderPicker.initDateTimePicker(moringOrAfter, AppConfig.mContext.getResources().getString(R.string.text_xiawu));
            } else {
                wheelGenderPicker.initDateTimePicker(moringOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
            }
            wheelAlarmPicker.initDateTimePicker(hour - 1, minuter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.txt_save) {
            // Only a connected device gets a result; otherwise the screen closes without
            // setResult, so the caller receives null data and keeps its old end time.
            if (FD170BleManager.getInstance().isConnection()) {
                save();
            }
            finish();
        }
    }

    /**
     * Reverses initData's mapping: in 12-hour mode the wheel value plus one is the clock hour,
     * morning 12 becomes 0, afternoon 12 stays 12, and other afternoon hours get 12 added. E.g.
     * afternoon with wheel 0 gives 0 + 12 + 1 = 13, so the result is 13 * 60 + min.
     */
    public void save() {
        int hour, min;
        min = wheelAlarmPicker.getMinuter();
        if (get24HourMode) {
            hour = wheelAlarmPicker.getHour();
        } else {
            // Any wheel text other than the morning label is treated as afternoon.
            if (AppConfig.mContext.getResources().getString(R.string.text_shangwu).equals(wheelGenderPicker.getValueString())) {
                //上午
                if (wheelAlarmPicker.getHour() + 1 == 12) {
                    hour = 0;
                } else {
                    hour = wheelAlarmPicker.getHour() + 1;
                }
            } else {
                //下午
                if (wheelAlarmPicker.getHour() + 1 == 12) {
                    hour = 12;
                } else {
                    hour = wheelAlarmPicker.getHour() + 12;
                    hour = hour + 1;
                }
            }
        }
        // Result code 3 is what lets the caller tell an end time from a start time, since both
        // pickers are opened with request code 1.
        Intent intent = new Intent(this, FD170NoDisturbActivity.class);
        intent.putExtra("end", hour * 60 + min);
        setResult(3, intent);
        finish();
    }

    /**
     * Picks up a clock-format change made while this screen was hidden; because initData runs
     * again, the wheels are also reset to the intent's value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        get24HourMode = DateTools.get24HourMode(this);
        initData();
    }
}
