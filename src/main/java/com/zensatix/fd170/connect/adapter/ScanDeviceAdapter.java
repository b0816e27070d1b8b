/*
 * Supplies scanned BLE devices to an AdapterView, one row per device, showing the name or the MAC
 * when the name is null. setDeviceList swaps in a new list and asks for a redraw. getView then
 * inflates a row only when no recycled view is offered, and caches the row's TextView in a tag
 * holder.
 */
package com.zensatix.fd170.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensatix.fd170.R;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceAdapter extends BaseAdapter {

    private Context mContext;

    private List<BleDevice> bleDeviceList = new ArrayList<>();

    public ScanDeviceAdapter(Context context) {
        mContext = context;
    }

    public void setDeviceList(List<BleDevice> bleDeviceList) {
        // Keeps a reference to the caller's list rather than a copy, so later edits to that list
        // show only after another notifyDataSetChanged.
        this.bleDeviceList = bleDeviceList;
        this.notifyDataSetChanged();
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
        // The id is just the position, so a row's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewhold hold = null;
        if (convertView == null) {
            hold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fd170_item_scan_device, null);
            hold.nameTv = convertView.findViewById(R.id.device_name_tv);
            convertView.setTag(hold);
        } else {
            // A recycled view already carries its holder, which skips another findViewById per
            // bind.
            hold = (Viewhold) convertView.getTag();
        }
        hold.nameTv.setText(bleDeviceList.get(position).name == null ? bleDeviceList.get(position).mac : bleDeviceList.get(position).name);
        return convertView;
    }

    static class Viewhold {
        TextView nameTv;
    }
}
