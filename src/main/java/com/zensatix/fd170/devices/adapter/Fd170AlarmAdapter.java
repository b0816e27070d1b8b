/*
 * Shows a list of alarms with each alarm's clock time, its name plus repeat text, and an on/off
 * switch. The caller hands over the list with setAlarmList, and getView binds each row through a
 * cached Viewhold. When the user flips a switch, the change goes to the registered
 * OnFd170ClickListener if FD170BleManager reports a connection. Otherwise only the alarm's open
 * flag is updated and a toast is shown. Alarm times are minutes since midnight; showTime renders
 * them in 24-hour form or with a morning/afternoon label, following the device's clock setting.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.utils.AlarmUtils;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟
 */

public class Fd170AlarmAdapter extends BaseAdapter {

    private static final String TAG = "AlarmAdapter";
    private Context mContext;
    /**
     * Starts empty so getCount is 0 before any list is set; setAlarmList then stores the caller's
     * list itself.
     */
    private List<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
    /**
     * Called without a null check when a switch is pressed while connected, so it must be set
     * before the list is shown.
     */
    public OnFd170ClickListener onFd170ClickListener;

    public Fd170AlarmAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public OnFd170ClickListener getSetOnClickListener() {
        return onFd170ClickListener;
    }

    public void setOnFd170ClickListener(OnFd170ClickListener onFd170ClickListener) {
        this.onFd170ClickListener = onFd170ClickListener;
    }

    /**
     * Replaces the data and redraws every visible row.
     */
    public void setAlarmList(List<AlarmInfo> alarmList) {
        this.alarmList = alarmList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewhold viewhold;
        // A row is inflated and its views looked up only once; recycled rows get their Viewhold
        // back from the view tag.
        if (convertView == null) {
            viewhold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_alarm, null);
            viewhold.timeTv = (TextView) convertView.findViewById(R.id.device_alarm_time_tv);
            viewhold.tagTv = (TextView) convertView.findViewById(R.id.device_alarm_tag_tv);
            viewhold.cb = (CheckBox) convertView.findViewById(R.id.device_alarm_cb);
            // Keeps the layout's own switch background so a recycled row that last showed the off
            // icon can be put back when its alarm is on.
            viewhold.defaultBg = viewhold.cb.getBackground();

            convertView.setTag(viewhold);

        } else
            viewhold = (Viewhold) convertView.getTag();

        viewhold.timeTv.setText(showTime(alarmList.get(position).getTime()));
        viewhold.tagTv.setText(alarmList.get(position).getName() + " " + AlarmUtils.getText(mContext, alarmList.get(position).getFrequency()));

        // Only an open flag of 1 counts as on. Both branches set the background because a recycled
        // row may still carry the other state's drawable.
        if (alarmList.get(position).getIsOpen() == 1) {
            viewhold.cb.setChecked(true);
            viewhold.cb.setBackground(viewhold.defaultBg);
        } else {
            viewhold.cb.setChecked(false);
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_switch_off, null));
        }
        // A new listener is attached on every bind so it captures this row's position, not that of
        // the row the view last showed.
        viewhold.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed screens out the setChecked calls made while binding, which would
                // otherwise reach a listener left from a previous position.
                if (buttonView.isPressed()) {

                    if (FD170BleManager.getInstance().isConnection()) {
                        // When connected, the stored flag is left unchanged here; the listener
                        // gets the position and the requested state.
                        onFd170ClickListener.onClick(position, isChecked);
                    } else {
                        // When disconnected, the alarm's flag is updated and a toast is shown; the
                        // background is not redrawn until the row is bound again.
                        alarmList.get(position).setIsOpen(isChecked ? 1 : 0);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.alarm_ble_disconnect_tips), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Splits minutes into hour and minute, for example 545 gives 9 and 5, shown as "09:05" in
     * 24-hour mode.
     */
    private String showTime(int time) {
        String strTime = "";
        int hour = time / 60;
        int minute = time % 60;
        if (DateTools.get24HourMode(mContext)) {
            if (hour < 10)
                if (minute < 10)
                    strTime = "0" + hour + ":0" + minute;
                else
                    strTime = "0" + hour + ":" + minute;
            else if (minute < 10)
                strTime = hour + ":0" + minute;
            else
                strTime = hour + ":" + minute;
        } else {
            StringBuffer buffer = new StringBuffer();
            // In 12-hour mode the hour is not zero-padded: 0 becomes the morning label plus
            // "12:00", and 780 (13:00) becomes the afternoon label plus "1:00".
            if (hour < 12) {
                buffer.append(AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                if (hour == 0) {
                    buffer.append(12);
                } else {
                    buffer.append(hour);
                }

            } else {
                buffer.append(AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                // Hour 12 stays 12 under the afternoon label, so 720 gives "12:00".
                if (hour > 12) {
                    buffer.append(hour - 12);
                } else {
                    buffer.append(hour);
                }
            }
            buffer.append(":");
            if (minute < 10) {
                buffer.append("0");
                buffer.append(minute);
            } else {
                buffer.append(minute);
            }
            strTime = buffer.toString();
        }
        return strTime;
    }

    /**
     * index is the row position and isOpen the state the user switched to.
     */
    public interface OnFd170ClickListener {
        void onClick(int index, boolean isOpen);
    }

    static class Viewhold {
        TextView timeTv;
        TextView tagTv;
        CheckBox cb;
        Drawable defaultBg;
    }
}
