/*
 * Shows a list of devices, one row each, with the device MAC address as text and an icon that
 * reflects whether the device is connected. setDeviceList swaps in the backing list and asks the
 * list view to redraw. getView then builds or recycles each row, reading only the MAC address and
 * the connection flag of the entry at that position.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.util.Log;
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

public class FD170BloodOxygenAdapter extends BaseAdapter {
    private static final String TAG = "BloodOxygenAdapter";

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 until setDeviceList is called.
     */
    private List<DeviceInfo> bleDeviceList = new ArrayList<>();

    public FD170BloodOxygenAdapter(Context context){
        mContext = context;
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list appear only after another
     * notifyDataSetChanged.
     */
    public void setDeviceList(List<DeviceInfo> list){
        bleDeviceList = list;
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
        // The id is just the row index, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewhold viewhold = null;
        View view;
        // On first use the row is inflated and its two views are cached in a holder attached as
        // the tag. A recycled row gets its holder back from the tag, which skips the findViewById
        // lookups.
        if(convertView == null){
            viewhold = new Viewhold();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.fd170_item_device_common,null);
            viewhold.nameTv = (TextView)view.findViewById(R.id.fd170_item_device_common_name_tv);
            viewhold.cb = (ImageView) view.findViewById(R.id.fd170_item_device_common_iv);
            view.setTag(viewhold);
        }else {
            view = convertView;
            viewhold = (Viewhold) view.getTag();
        }
        // A null MAC address becomes an empty string.
        String str = bleDeviceList.get(position).getDeviceMac() == null ? "" : bleDeviceList.get(position).getDeviceMac();
        viewhold.nameTv.setText(str);
        Log.i(TAG, "getView: "+bleDeviceList.get(position).getIsConnection());
        // Only the value 1 counts as connected; 0 or any other value shows the unselected icon.
        if (bleDeviceList.get(position).getIsConnection()==1){//已连接
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_pitchon));
        }else {//未连接
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_unselected));
        }
        return view;
    }

    static class Viewhold{
        TextView nameTv;
        ImageView cb;
    }
}
