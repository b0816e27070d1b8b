/*
 * Shows alarm repeat-day options, using DeviceInfo objects as row data. Each row shows the text
 * held in deviceMac. An isConnection value of 1 shows the multiple-choice icon and any other value
 * shows the unselected icon. The caller replaces the whole list through setDeviceList, which
 * refreshes every row.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟重复天数
 */

public class Fd170AlarmRepeatAdapter extends BaseAdapter {

    private static final String TAG = "AlarmIntervalAdapter";
    private Context mContext;
    /**
     * Starts empty so nothing is shown until setDeviceList is called with the caller's list.
     */
    private List<DeviceInfo> bleDeviceList = new ArrayList<>();

    public Fd170AlarmRepeatAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDeviceList(List<DeviceInfo> bleDeviceList) {
        this.bleDeviceList = bleDeviceList;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_hr_fd170, null);
            viewhold.nameTv = (TextView) convertView.findViewById(R.id.item_device_hr_name_tv_170);
            viewhold.cb = (ImageView) convertView.findViewById(R.id.item_device_hr_iv_170);
            convertView.setTag(viewhold);

        } else
            viewhold = (Viewhold) convertView.getTag();

        // A null deviceMac shows as empty text instead of "null".
        viewhold.nameTv.setText(bleDeviceList.get(position).getDeviceMac() == null ? "" : bleDeviceList.get(position).getDeviceMac());

        // Setting the icon in both branches clears what a recycled row showed before.
        if (bleDeviceList.get(position).getIsConnection() == 1)
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_multiple_choice));
        else
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_unselected));

        return convertView;
    }


    static class Viewhold {
        TextView nameTv;
        ImageView cb;
    }
}
