/*
 * Shows and edits the drink-reminder settings: an on/off switch, a start and end time, and a
 * reminder interval. Times are minutes since midnight and are persisted with SharedPreferencesSet.
 * onCreate reads the stored values and displays them through showTime and the interval label. Each
 * edit (the checkbox, one of the two time dialogs, or the interval list dialog) updates the
 * matching field and its stored key. It then calls sendDrinkSet, which packs startTime, endTime,
 * interval and drinkSwitch into one DrinkInfo and hands it to FD170DataSendUtil, so every send
 * carries the full current state.
 */
package com.zensatix.fd170.devices.drink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.view.wheel.WheelAlarmPicker;
import com.zensatix.common.view.wheel.WheelGenderPicker;
import com.zensatix.common.view.wheel.WheelView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.DrinkInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class DrinkActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private LinearLayout drink_remind_time_ll;
    /**
     * Chooses between "HH:mm" and the text_shangwu/text_xiawu 12-hour style in showTime and the
     * time dialogs; onCreate overwrites it from DateTools before any view is filled.
     */
    private boolean get24HourMode = true;
    private TextView tvStartTime, tvInterval, tvEndTime, nextDay_tv;
    private CheckBox cb_drink;
    private DrinkInfo drinkInfo;
    /**
     * startTime and endTime are minutes since midnight (e.g. 510 is 08:30); interval is minutes
     * between reminders and should be one of drinkInterval.
     */
    private int startTime, endTime, interval;
    private boolean drinkSwitch;
    private String[] drinkIntervalChoose;
    /**
     * Read through AppConfig.mContext while the activity object is being constructed, so that
     * context must already be set at that point; these two labels feed the first wheel of each
     * time dialog.
     */
    private final String[] morningOrAfter = {AppConfig.mContext.getResources().getString(R.string.text_shangwu)
            , AppConfig.mContext.getResources().getString(R.string.text_xiawu)};
    /**
     * Interval choices in minutes. Index i here corresponds to entry i of the
     * R.array.drink_interval labels, and also equals (i + 1) * 30, which the interval dialog's
     * save relies on.
     */
    private final int[] drinkInterval = {30, 60, 90, 120, 150, 180};
    /**
     * Committed index into drinkInterval/drinkIntervalChoose; selectedTentativePosition holds the
     * row picked in the open interval dialog until save or cancel.
     */
    private int selectedPosition = 0;
    private int selectedTentativePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_drink);
        // Must run before initView/initData because initData's call to showTime formats the times
        // according to this flag.
        get24HourMode = DateTools.get24HourMode(this);
        initView();
        initData();
    }

    /**
     * Registers this activity with the shared BLE observable for Bluetooth on/off, BLE error and
     * connect/disconnect events.
     */
    private void initAction() {
        BleEventImp[] events = {
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED};
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    private void initView() {
        cb_drink = findViewById(R.id.checkbox_drink);
        cb_drink.setOnCheckedChangeListener(this);
        tvStartTime = findViewById(R.id.drink_start_time);
        tvEndTime = findViewById(R.id.drink_end_time);
        nextDay_tv = findViewById(R.id.drink_nextday);
        tvInterval = findViewById(R.id.drink_interval_time);
        drink_remind_time_ll = findViewById(R.id.drink_remind_time_ll);
        findViewById(R.id.drink_startTime_rl).setOnClickListener(this);
        findViewById(R.id.drink_endTime_rl).setOnClickListener(this);
        findViewById(R.id.drink_interval_rl).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
    }

    private void initData() {
        // Stored as an int, 1 meaning on; the default comes from an integer resource when nothing
        // has been saved yet.
        int drink_switch = SharedPreferencesSet.getSharedIntData(this, "drink_switch", getResources().getInteger(R.integer.drink_switch));
        drinkSwitch = drink_switch == 1;
        // Set programmatically, so onCheckedChanged ignores it (the button is not pressed) and
        // nothing is saved or sent here.
        cb_drink.setChecked(drinkSwitch);
        if (cb_drink.isChecked()) {
            drink_remind_time_ll.setVisibility(View.VISIBLE);
        } else {
            drink_remind_time_ll.setVisibility(View.INVISIBLE);
        }

        startTime = SharedPreferencesSet.getSharedIntData(this, "drink_start_time", getResources().getInteger(R.integer.default_drink_start_time));
        endTime = SharedPreferencesSet.getSharedIntData(this, "drink_end_time", getResources().getInteger(R.integer.default_drink_end_time));
        showTime(startTime, endTime);
        // The stored interval is mapped back to a list index by value; a value not in
        // drinkInterval leaves selectedPosition at 0, so the first label is shown.
        interval = SharedPreferencesSet.getSharedIntData(this, "drink_interval", getResources().getInteger(R.integer.default_drink_interval));
        drinkIntervalChoose = getResources().getStringArray(R.array.drink_interval);
        for (int i = 0; i < drinkInterval.length; i++) {
            if (interval == drinkInterval[i]) {
                selectedPosition = i;
            }
        }
        // Indexes the label array with a drinkInterval index, so R.array.drink_interval needs at
        // least as many entries, in the same order.
        tvInterval.setText(drinkIntervalChoose[selectedPosition]);
    }

    /**
     * Renders both times from minutes since midnight and flags the window as crossing midnight
     * when the end is not after the start.
     */
    private void showTime(int startTime, int endTime) {
        // Equal times also count as next day; e.g. start 1320 (22:00) and end 480 (08:00) shows
        // nextDay_tv.
        if (endTime <= startTime) {
            nextDay_tv.setVisibility(View.VISIBLE);
        } else {
            nextDay_tv.setVisibility(View.INVISIBLE);
        }
        int startH = startTime / 60;
        int startM = startTime % 60;
        int endH = endTime / 60;
        int endM = endTime % 60;
        if (get24HourMode) {
            tvStartTime.setText(String.format("%02d", startH) + ":" + String.format("%02d", startM));
            tvEndTime.setText(String.format("%02d", endH) + ":" + String.format("%02d", endM));
        } else {
            StringBuffer start = new StringBuffer();
            StringBuffer end = new StringBuffer();
            // 12-hour form: hours 0–11 get text_shangwu, 12–23 get text_xiawu. Hour 0 shows as 12,
            // 13–23 drop 12, so 13:05 becomes text_xiawu + "01:05" and 00:40 becomes text_shangwu
            // + "12:40".
            if (startH < 12) {
                start.append(AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                if (startH == 0) {
                    start.append(12);
                } else {
                    start.append(String.format("%02d", startH));
                }
            } else {
                start.append(AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                if (startH > 12) {
                    start.append(String.format("%02d", startH - 12));
                } else {
                    start.append(String.format("%02d", startH));
                }
            }

            if (endH < 12) {
                end.append(AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                if (endH == 0) {
                    end.append(12);
                } else {
                    end.append(String.format("%02d", endH));
                }
            } else {
                end.append(AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                if (endH > 12) {
                    end.append(String.format("%02d", endH - 12));
                } else {
                    end.append(String.format("%02d", endH));
                }
            }
            start.append(":").append(String.format("%02d", startM));
            end.append(":").append(String.format("%02d", endM));
            tvStartTime.setText(start.toString());
            tvEndTime.setText(end.toString());
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Each row opens its dialog only if CommonUtils.isFastDoubleClick reports no rapid repeat,
        // which keeps a double tap from stacking two dialogs.
        if (id == R.id.drink_startTime_rl) {
            if (!CommonUtils.isFastDoubleClick()) {
                showStartTimeDialog();
            }
        } else if (id == R.id.drink_endTime_rl) {
            if (!CommonUtils.isFastDoubleClick()) {
                showEndTimeDialog();
            }
        } else if (id == R.id.drink_interval_rl) {
            if (!CommonUtils.isFastDoubleClick()) {
                // Resets the staged row to the committed one so a previously cancelled pick does
                // not carry into the new dialog.
                selectedTentativePosition = selectedPosition;
                showDrinkPeriodChose();
            }
        } else if (id == R.id.back_iv) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // Only user taps pass this check; programmatic setChecked calls, such as the one in
        // initData, change nothing and send nothing.
        if (compoundButton.isPressed()) {
            if (compoundButton.getId() == R.id.checkbox_drink) {
                drinkSwitch = isCheck;
                SharedPreferencesSet.setSharedIntData(this, "drink_switch", isCheck ? 1 : 0);
                cb_drink.setChecked(isCheck);
                sendDrinkSet();
                if (drinkSwitch) {
                    drink_remind_time_ll.setVisibility(View.VISIBLE);
                } else {
                    drink_remind_time_ll.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Time picker for startTime; showEndTimeDialog repeats the same steps for endTime.
     */
    public void showStartTimeDialog() {
        // 加载xml布局文件
        LayoutInflater factory = LayoutInflater.from(this);
        final View setTimeView = factory.inflate(R.layout.dialog_time_chose, null);
        final Dialog dlg = new AlertDialog.Builder(this).create();
        // The custom view is installed on the window after show(), because showing an AlertDialog
        // sets up its own content, which would replace a view set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(setTimeView);
        // A transparent background, zero decor padding and MATCH_PARENT width let the inflated
        // layout span the screen width instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        window.setAttributes(lp);
        //设置标题
        TextView title = setTimeView.findViewById(R.id.tv_time_title);
        title.setText(R.string.disturb_start_time);
        //设置滚轮值选择时的颜色
        WheelView wvGender = (WheelView) setTimeView.findViewById(R.id.start_time_add_wheelview0);
        WheelView wvHour = (WheelView) setTimeView.findViewById(R.id.start_time_add_wheelview1);
        WheelView wvMinute = (WheelView) setTimeView.findViewById(R.id.start_time_add_wheelview2);
        wvGender.setValueTextSelColor(0xFFFF6347);
        wvHour.setVisibleItems(5);
        wvHour.setValueTextSelColor(0xFFFF6347);
        wvMinute.setVisibleItems(5);
        wvMinute.setValueTextSelColor(0xFFFF6347);
        final WheelGenderPicker wheelGenderPicker = new WheelGenderPicker(wvGender);
        final WheelAlarmPicker wheelAlarmPicker;
        // In 24-hour mode the text_shangwu/text_xiawu wheel is hidden and the hour/minute picker
        // gets mode flag 0; otherwise the wheel is shown and the flag is 1.
        if (get24HourMode) {
            wvGender.setVisibility(View.GONE);
            wheelAlarmPicker = new WheelAlarmPicker(wvHour, wvMinute, 0);
        } else {
            wvGender.setVisibility(View.VISIBLE);
            wheelAlarmPicker = new WheelAlarmPicker(wvHour, wvMinute, 1);
        }

        // Splits the stored minutes into hour and minute to preset the wheels, e.g. 810 gives 13
        // and 30.
        int hour = startTime / 60;
        int minute = startTime % 60;
        if (get24HourMode) {
            wheelAlarmPicker.initDateTimePicker(hour, minute);
        } else {
            // Converts a 0–23 hour to a 1–12 hour plus a half-day label: 0 becomes 12 with
            // text_shangwu, 13 becomes 1 with text_xiawu, and 12 stays 12 with text_xiawu.
            if (hour == 0) {
                wheelGenderPicker.initDateTimePicker(morningOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                hour = 12;
            } else if (hour >= 12) {
                if (hour == 12) {
                    hour = 12;
                } else {
                    hour = hour - 12;
                }
                wheelGenderPicker.initDateTimePicker(morningOrAfter, AppConfig.mContext.getResources().getString(R.string.text_xiawu));
            } else {
                wheelGenderPicker.initDateTimePicker(morningOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
            }
            // In 12-hour mode the hour is passed in as hour - 1 and read back on save as getHour()
            // + 1, so 1 is preset as 0 and 12 as 11.
            wheelAlarmPicker.initDateTimePicker(hour - 1, minute);
        }

        TextView btn_cancel = (TextView) setTimeView.findViewById(R.id.dialog_cancel_time_tv);
        TextView btn_again = (TextView) setTimeView.findViewById(R.id.dialog_again_time_tv);

        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // 保存按钮
        btn_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int hour;
                if (get24HourMode) {
                    hour = wheelAlarmPicker.getHour();
                } else {
                    // Converts back to 0–23 by comparing the wheel's label with text_shangwu. With
                    // text_shangwu, 12 becomes 0 and others stay. With text_xiawu, 12 stays 12 and
                    // others gain 12 (value 0 is hour 1, giving 13).
                    if (AppConfig.mContext.getResources().getString(R.string.text_shangwu).equals(wheelGenderPicker.getValueString())) {
                        if (wheelAlarmPicker.getHour() + 1 == 12) {
                            hour = 0;
                        } else {
                            hour = wheelAlarmPicker.getHour() + 1;
                        }
                    } else {
                        if (wheelAlarmPicker.getHour() + 1 == 12) {
                            hour = 12;
                        } else {
                            hour = wheelAlarmPicker.getHour() + 12 + 1;
                        }
                    }
                }

                int minute = wheelAlarmPicker.getMinuter();
                // Stored as minutes since midnight, e.g. 13:30 becomes 810; showTime then
                // refreshes both labels and the next-day flag against the current endTime.
                startTime = hour * 60 + minute;
                SharedPreferencesSet.setSharedIntData(DrinkActivity.this, "drink_start_time", startTime);
                showTime(startTime, endTime);
                // Sends the new time to the device immediately, together with the current end
                // time, interval and switch state.
                sendDrinkSet();
                dlg.dismiss();
            }
        });
    }

    /**
     * Same flow as showStartTimeDialog, but it presets from and writes back to endTime and the
     * drink_end_time key.
     */
    public void showEndTimeDialog() {
        // 加载xml布局文件
        LayoutInflater factory = LayoutInflater.from(this);
        final View setTimeView = factory.inflate(R.layout.dialog_time_chose, null);
        final Dialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(setTimeView);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        window.setAttributes(lp);
        //设置标题
        TextView title = setTimeView.findViewById(R.id.tv_time_title);
        title.setText(R.string.disturb_end_time);

        WheelView wvGender = (WheelView) setTimeView.findViewById(R.id.start_time_add_wheelview0);
        WheelView wvHour = (WheelView) setTimeView.findViewById(R.id.start_time_add_wheelview1);
        WheelView wvMinute = (WheelView) setTimeView.findViewById(R.id.start_time_add_wheelview2);
        wvGender.setValueTextSelColor(0xFFFF6347);
        wvHour.setVisibleItems(5);
        wvHour.setValueTextSelColor(0xFFFF6347);
        wvMinute.setVisibleItems(5);
        wvMinute.setValueTextSelColor(0xFFFF6347);
        final WheelGenderPicker wheelGenderPicker = new WheelGenderPicker(wvGender);
        final WheelAlarmPicker wheelAlarmPicker;
        if (get24HourMode) {
            wvGender.setVisibility(View.GONE);
            wheelAlarmPicker = new WheelAlarmPicker(wvHour, wvMinute, 0);
        } else {
            wvGender.setVisibility(View.VISIBLE);
            wheelAlarmPicker = new WheelAlarmPicker(wvHour, wvMinute, 1);
        }

        int hour = endTime / 60;
        int minute = endTime % 60;
        if (get24HourMode) {
            wheelAlarmPicker.initDateTimePicker(hour, minute);
        } else {
            if (hour == 0) {
                wheelGenderPicker.initDateTimePicker(morningOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                hour = 12;
            } else if (hour >= 12) {
                if (hour == 12) {
                    hour = 12;
                } else {
                    hour = hour - 12;
                }
                wheelGenderPicker.initDateTimePicker(morningOrAfter, AppConfig.mContext.getResources().getString(R.string.text_xiawu));
            } else {
                wheelGenderPicker.initDateTimePicker(morningOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
            }
            // Presets the hour with the same one-off offset used on save (getHour() + 1), e.g. end
            // hour 20 becomes 8 with text_xiawu and a preset value of 7.
            wheelAlarmPicker.initDateTimePicker(hour - 1, minute);
        }

        TextView btn_cancel = (TextView) setTimeView.findViewById(R.id.dialog_cancel_time_tv);
        TextView btn_again = (TextView) setTimeView.findViewById(R.id.dialog_again_time_tv);

        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // 保存按钮
        btn_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int hour;
                if (get24HourMode) {
                    hour = wheelAlarmPicker.getHour();
                } else {
                    if (AppConfig.mContext.getResources().getString(R.string.text_shangwu).equals(wheelGenderPicker.getValueString())) {
                        if (wheelAlarmPicker.getHour() + 1 == 12) {
                            hour = 0;
                        } else {
                            hour = wheelAlarmPicker.getHour() + 1;
                        }
                    } else {
                        if (wheelAlarmPicker.getHour() + 1 == 12) {
                            hour = 12;
                        } else {
                            hour = wheelAlarmPicker.getHour() + 12 + 1;
                        }
                    }
                }

                int minute = wheelAlarmPicker.getMinuter();
                // An end time at or before startTime is accepted and treated as the next day by
                // showTime.
                endTime = hour * 60 + minute;
                SharedPreferencesSet.setSharedIntData(DrinkActivity.this, "drink_end_time", endTime);
                showTime(startTime, endTime);
                sendDrinkSet();
                dlg.dismiss();
            }
        });
    }

    /**
     * Interval picker: taps only move the highlighted row; the choice is committed to
     * selectedPosition and interval only on save.
     */
    private void showDrinkPeriodChose() {
        // 加载xml布局文件
        LayoutInflater factory = LayoutInflater.from(this);
        final View periodView = factory.inflate(R.layout.dialog_drink_period, null);
        final Dialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(periodView);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        window.setAttributes(lp);
        ListView listView = periodView.findViewById(R.id.device_drink_list_listview);
        // The adapter gets the same label array used for tvInterval, so row positions are
        // drinkInterval indices.
        final DrinkAdapter drinkAdapter = new DrinkAdapter(this, drinkIntervalChoose);
        drinkAdapter.updateList(selectedPosition);
        listView.setAdapter(drinkAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only stages the tap and repaints the check marks; nothing is persisted or sent
                // until save.
                selectedTentativePosition = i;
                drinkAdapter.updateList(selectedTentativePosition);
            }
        });
        TextView btn_cancel = (TextView) periodView.findViewById(R.id.dialog_cancel_period_tv);
        TextView btn_again = (TextView) periodView.findViewById(R.id.dialog_again_period_tv);

        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Discards the staged pick, so the next open starts from the committed row.
                selectedTentativePosition = selectedPosition;
                dlg.dismiss();
            }
        });
        // 保存按钮
        btn_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedPosition = selectedTentativePosition;
                // Derives minutes from the row index instead of reading drinkInterval: row 0 gives
                // 30 and row 3 gives 120, matching drinkInterval[3].
                interval = selectedPosition * 30 + 30;
                SharedPreferencesSet.setSharedIntData(DrinkActivity.this, "drink_interval", interval);
                tvInterval.setText(drinkIntervalChoose[selectedPosition]);
                dlg.dismiss();
                // Sends after dismissing; sendDrinkSet uses the interval field updated just above.
                sendDrinkSet();
            }
        });
    }

    // 发送喝水提醒配置
    private void sendDrinkSet() {
        // One DrinkInfo is created lazily and reused; every field is overwritten before each send,
        // so no stale values carry over.
        if (drinkInfo == null) {
            drinkInfo = new DrinkInfo();
        }
        drinkInfo.setStartTime(startTime);
        drinkInfo.setEndTime(endTime);
        drinkInfo.setIntervalTime(interval);
        drinkInfo.setDrinkSwitch(drinkSwitch ? 1 : 0);
        // Every change in this screen ends here, and the device receives all four settings each
        // time, not just the edited one.
        FD170DataSendUtil.getInstance().setDrinkRemind(drinkInfo);
    }

}
