/*
 * Draws one row per DeviceViewInfo, showing its name, its description text and an icon drawable.
 * The list starts empty, so getCount returns 0 until setDeviceList supplies data. The list is held
 * by reference, so the owner's later changes appear on the next redraw.
 */
package com.zensatix.common.manage.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.common.R;
import com.zensatix.common.manage.device.info.DeviceViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表adapter
 */
public class DeviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeviceViewInfo> bleDeviceList = new ArrayList<>();

    public DeviceAdapter(Context context) {
        mContext = context;
    }

    public void setDeviceList(List<DeviceViewInfo> bleDeviceList) {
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
        // The id is just the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    static
    class Viewhold{
        TextView nameTv ;
        TextView textTv;
        ImageView iconIv;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewhold viewhold = null;
        // On first use the row layout is inflated and its three views are cached in a Viewhold
        // tag; recycled rows reuse those cached views.
        if(convertView == null){
            viewhold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, null);
            viewhold.nameTv = convertView.findViewById(R.id.device_name_tv);
            viewhold.textTv = convertView.findViewById(R.id.device_text_tv);
            viewhold.iconIv = convertView.findViewById(R.id.device_icon_iv);
            convertView.setTag(viewhold);
        }else{
            viewhold = (Viewhold) convertView.getTag();
        }

        // A null name or text is shown as an empty string.
        viewhold.nameTv.setText(bleDeviceList.get(position).getDeviceName() == null ? "" : bleDeviceList.get(position).getDeviceName());
        viewhold.textTv.setText(bleDeviceList.get(position).getDeviceText() != null ? bleDeviceList.get(position).getDeviceText() : "");
        // The icon value is passed as a drawable resource id.
        viewhold.iconIv.setImageResource(bleDeviceList.get(position).getDevicesIcon());

        return convertView;
    }
}
