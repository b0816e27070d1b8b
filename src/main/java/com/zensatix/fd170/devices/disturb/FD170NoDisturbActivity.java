/*
 * Settings screen for the device's do-not-disturb modes (all-day, not-worn, timed window and a
 * bright flag) plus the window's start and end times in minutes after midnight. initData loads
 * everything from shared preferences, the two time rows open the start and end picker screens for
 * a result, and onActivityResult keeps the picked minute value and redraws the times. Saving
 * writes every value back to preferences and sends them over BLE only while the device is
 * connected. BLE event listening is added in onResume and removed in onPause, and a SYNC_DISTURB
 * event reloads the screen from preferences.
 */
package com.zensatix.fd170.devices.disturb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170NoDisturbActivity extends BaseActivity {

    private CheckBox checkBox_allDay, checkBox_timer, checkBox_notWorn, checkBox_bright;
    private LinearLayout linearLayout_timer;
    private TextView startTime_tv, endTime_tv, nextDay_tv;
    /**
     * Window bounds in minutes after midnight; they are what save persists and sends, and what
     * each picker screen is opened with.
     */
    private int time_start, time_end;
    private boolean get24HourMode = true;

    private final String[] moringOrAfter = new String[]{AppConfig.mContext.getResources().getString(R.string.text_shangwu),
            AppConfig.mContext.getResources().getString(R.string.text_xiawu)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_disturb);
        get24HourMode = DateTools.get24HourMode(this);
        initView();
        initData();

    }

    /**
     * Runs on every onResume and is paired with removeListener in onPause, so listener
     * registration follows the screen's foreground lifetime.
     */
    private void initAction(){
        BleEventImp[] events = new BleEventImp[]{FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF, ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.SYNC_DISTURB
        };
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    private void initView() {
        checkBox_allDay = findViewById(R.id.checkbox_disturb_all_day);
        checkBox_allDay.setOnClickListener(this);
        checkBox_notWorn = findViewById(R.id.checkbox_disturb_not_worn);
        checkBox_timer = findViewById(R.id.checkbox_disturb_timer);
        checkBox_timer.setOnClickListener(this);
        checkBox_bright = findViewById(R.id.checkbox_disturb_rw_bright);
        startTime_tv = findViewById(R.id.disturb_start_time);
        endTime_tv = findViewById(R.id.disturb_end_time);
        nextDay_tv = findViewById(R.id.disturb_nextday);
        linearLayout_timer = findViewById(R.id.linear_time);
        RelativeLayout relativeLayout_st = findViewById(R.id.relative_startTime);
        RelativeLayout relativeLayout_et = findViewById(R.id.relative_endTime);
        relativeLayout_st.setOnClickListener(this);
        relativeLayout_et.setOnClickListener(this);
        findViewById(R.id.txt_save).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
    }

    /**
     * Each flag defaults to false when the preference is absent. This method only ever makes the
     * timer row visible and never hides it, so a reload with the timer off does not collapse an
     * open row.
     */
    private void initData() {
        boolean checkIsNoWear = SharedPreferencesSet.getSharedBooleanData(this, "wear_disturb_switch", false);
        checkBox_notWorn.setChecked(checkIsNoWear);
        boolean isTime = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);
        checkBox_timer.setChecked(isTime);
        boolean isBright = SharedPreferencesSet.getSharedBooleanData(this, "rw_bright_disturb_end_time", false);
        checkBox_bright.setChecked(isBright);
        boolean isAllDay = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);
        checkBox_allDay.setChecked(isAllDay);
        if (checkBox_timer.isChecked()) {
            linearLayout_timer.setVisibility(View.VISIBLE);
        }
        // Defaults are 23 * 60 = 1380 and 7 * 60 = 420, the same fallbacks onActivityResult uses.
        time_start = SharedPreferencesSet.getSharedIntData(this, "timing_disturb_start_time", 23 * 60);//默认23点
        time_end = SharedPreferencesSet.getSharedIntData(this, "timing_disturb_end_time", 7 * 60);//默认早7点

        showTime(time_start, time_end);
    }

    private void setEnabled(boolean isEnabled) {
        checkBox_allDay.setChecked(isEnabled);
        if (isEnabled) {
            checkBox_notWorn.setEnabled(false);
            checkBox_timer.setEnabled(false);
            linearLayout_timer.setVisibility(View.GONE);
        } else {
            checkBox_notWorn.setEnabled(true);
            checkBox_timer.setEnabled(true);
            if (checkBox_timer.isChecked()) {
                linearLayout_timer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Equal or earlier end means the window crosses midnight; with the defaults, end 420 <= start
     * 1380, so the next-day label shows. INVISIBLE rather than GONE keeps the label's space in the
     * layout.
     */
    private void showTime(int start, int end) {
        if (end <= start) {
            nextDay_tv.setVisibility(View.VISIBLE);
        } else {
            nextDay_tv.setVisibility(View.INVISIBLE);
        }
        int startHour = start / 60;
        int startMin = start % 60;
        int endHour = end / 60;
        int endMin = end % 60;
        // 24-hour mode pads both fields, e.g. 420 shows as 07:00.
        if (get24HourMode) {
            startTime_tv.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMin));
            endTime_tv.setText(String.format("%02d", endHour) + ":" + String.format("%02d", endMin));
        } else {
            // 12-hour mode prefixes the morning or afternoon label to the hour: 0 shows as morning
            // 12, 1 to 11 as morning padded hour, 12 as afternoon 12, and 13 to 23 as afternoon
            // hour minus 12, e.g. 1380 shows as afternoon 11:00.
            StringBuffer startHourSb = new StringBuffer();
            StringBuffer endHourSb = new StringBuffer();
            if (startHour < 12) {
                startHourSb.append(AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                if (startHour == 0) {
                    startHourSb.append(12);
                } else {
                    startHourSb.append(String.format("%02d", startHour));
                }
            } else {
                startHourSb.append(AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                if (startHour > 12) {
                    startHourSb.append(String.format("%02d", startHour - 12));
                } else {
                    startHourSb.append(String.format("%02d", startHour));
                }

            }

            if (endHour < 12) {
                endHourSb.append(AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                if (endHour == 0) {
                    endHourSb.append(12);
                } else {
                    endHourSb.append(String.format("%02d", endHour));
                }
            } else {
                endHourSb.append(AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                if (endHour > 12) {
                    endHourSb.append(String.format("%02d", endHour - 12));
                } else {
                    endHourSb.append(String.format("%02d", endHour));
                }
            }

            startHourSb.append(":").append(String.format("%02d", startMin));
            endHourSb.append(":").append(String.format("%02d", endMin));

            startTime_tv.setText(startHourSb.toString());
            endTime_tv.setText(endHourSb.toString());


        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.checkbox_disturb_all_day) {
            //全天勿扰：无需额外处理
        } else if (id == R.id.checkbox_disturb_timer) {
            // By the time onClick runs the checkbox has already toggled, so isChecked is the new
            // state; turning it on also redraws the times from the current fields.
            if (!checkBox_timer.isChecked()) {
                linearLayout_timer.setVisibility(View.GONE);
            } else {
                linearLayout_timer.setVisibility(View.VISIBLE);
                showTime(time_start, time_end);
            }
        } else if (id == R.id.txt_save) {
            // Save both persists and closes the screen; there is no separate confirm step.
            save();
            finish();
        } else if (id == R.id.relative_startTime) {
            // Both pickers use request code 1; onActivityResult tells them apart by result code 2
            // for start and 3 for end.
            Intent intent = new Intent(this, FD170DisturbStartTimeActivity.class);
            intent.putExtra("startTime", time_start);
            startActivityForResult(intent, 1);
        } else if (id == R.id.relative_endTime) {
            Intent intent = new Intent(this, FD170DisturbEndTimeActivity.class);
            intent.putExtra("endTime", time_end);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Preferences are written before the connection check, so settings are kept locally even when
     * the device is offline, though they are sent only when connected. setNoDisturb takes all-day,
     * not-worn, timer, start, end and bright in that order.
     */
    private void save() {
        SharedPreferencesSet.setSharedBooleanData(this, "disturb_switch", checkBox_allDay.isChecked());
        SharedPreferencesSet.setSharedBooleanData(this, "wear_disturb_switch", checkBox_notWorn.isChecked());
        SharedPreferencesSet.setSharedBooleanData(this, "timing_disturb_switch", checkBox_timer.isChecked());
        SharedPreferencesSet.setSharedBooleanData(this, "rw_bright_disturb_end_time", checkBox_bright.isChecked());
        SharedPreferencesSet.setSharedIntData(this, "timing_disturb_start_time", time_start);
        SharedPreferencesSet.setSharedIntData(this, "timing_disturb_end_time", time_end);
        if (FD170BleManager.getInstance().isConnection()) {
            FD170DataSendUtil.getInstance().setNoDisturb(
                    checkBox_allDay.isChecked(),
                    checkBox_notWorn.isChecked(),
                    checkBox_timer.isChecked(),
                    time_start,
                    time_end,
                    checkBox_bright.isChecked());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is non-null only when a picker ran its save, which sets a result before finishing;
        // a back press leaves both times unchanged. The new value lives only in the field until
        // save persists it.
        if (data != null && requestCode == 1) {
            if (resultCode == 2) {
                //开始时间
                time_start = data.getIntExtra("start", 23 * 60);
            } else if (resultCode == 3) {
                //结束时间
                time_end = data.getIntExtra("end", 7 * 60);
            }
            showTime(time_start, time_end);
        }
    }

    @Override
    protected void onResume() {
        // Listening starts here rather than in onCreate so that it matches the removal in onPause.
        super.onResume();
        initAction();
        get24HourMode = DateTools.get24HourMode(this);
        // Re-reads the clock format and redraws so that a 12/24-hour change made while away shows
        // up; the values drawn were loaded earlier by initData.
        showTime(time_start, time_end);
    }
    @Override
    protected void onPause() {
        super.onPause();
        BlePropertyObservable.getInstance().removeListener(this);
    }
    @Override
    public void updateView(BleEventImp event, String errkey, Object... args) {
        super.updateView(event, errkey, args);
        // A disturb sync reloads all checkboxes and times from preferences, replacing picks that
        // were not yet saved; other registered events get only the base class handling.
        if (event == FD170BleEvent.SYNC_DISTURB) {
            initData();
        }
    }
}
