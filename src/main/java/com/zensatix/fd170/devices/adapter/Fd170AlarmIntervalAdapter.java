/*
 * Shows a list of alarm interval choices, using DeviceInfo objects as row data. Each row's
 * deviceMac holds a whole number, which AlarmUtils turns into the shown text. An isConnection
 * value of 1 marks the selected row with a check icon, and any other value shows the unselected
 * icon. The caller replaces the whole list through setDeviceList or updateList.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.common.utils.AlarmUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟间隔时长
 */

public class Fd170AlarmIntervalAdapter extends BaseAdapter {

    private static final String TAG = "AlarmIntervalAdapter";
    private Context mContext;
    /**
     * Starts empty; the setters store the caller's list itself and refresh the view.
     */
    private List<DeviceInfo> bleDeviceList = new ArrayList<>();

    public Fd170AlarmIntervalAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDeviceList(List<DeviceInfo> bleDeviceList) {
        this.bleDeviceList = bleDeviceList;
        notifyDataSetChanged();
    }

    /**
     * Ends by replacing the shown list and refreshing, just as setDeviceList does.
     */
    public void updateList(List<DeviceInfo> list, String mac) {
        for (int i = 0; i < list.size(); i++) {
            if (mac.equals(list.get(i).getDeviceName())) {

            }
        }
        this.bleDeviceList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewhold viewhold;
        // Views are looked up once per inflated row and reused through the view tag.
        if (convertView == null) {
            viewhold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_hr, null);
            viewhold.nameTv = (TextView) convertView.findViewById(R.id.device_hr_name_tv);
            viewhold.cb = (ImageView) convertView.findViewById(R.id.device_hr_iv);
            convertView.setTag(viewhold);

        } else
            viewhold = (Viewhold) convertView.getTag();

        // deviceMac must hold a decimal integer string here, or Integer.valueOf throws and the row
        // cannot be drawn.
        viewhold.nameTv.setText(AlarmUtils.getIntervalText(mContext, Integer.valueOf(bleDeviceList.get(position).getDeviceMac())));

        // Both branches set a background because recycled rows may keep the other icon.
        if (bleDeviceList.get(position).getIsConnection() == 1)
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_pitchon));
        else
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_unselected));

        return convertView;
    }


    static class Viewhold {
        TextView nameTv;
        ImageView cb;
    }
}
