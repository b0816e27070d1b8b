/*
 * Draws each category row from two parallel lists of resource ids: row i shows string
 * deviceTypeList[i] and drawable deviceImageList[i]. The row count comes from the type list alone.
 * So the type list must be set before the adapter is attached, and the image list must be at least
 * as long as the type list.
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

import java.util.List;

public class AddDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<Integer> deviceTypeList;

    private List<Integer> deviceImageList;

    private List<Class> jumpActivityList;

    public AddDeviceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next redraw.
     */
    public void setDeviceTypeList(List<Integer> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
        notifyDataSetChanged();
    }

    public void setDeviceImageList(List<Integer> deviceImageList) {
        this.deviceImageList = deviceImageList;
        notifyDataSetChanged();
    }

    public void setJumpActivityList(List<Class> jumpActivityList) {
        this.jumpActivityList = jumpActivityList;
    }

    @Override
    public int getCount() {
        // The list is null until setDeviceTypeList runs, so calling this earlier would throw.
        return deviceTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static
    class Viewhold{
        ImageView deviceIcon;
        TextView deviceType;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewhold viewhold = null;
        // Each row is inflated once and then recycled; the Viewhold stored as the view's tag saves
        // repeated findViewById lookups.
        if(convertView == null){
            viewhold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_add, null);
            viewhold.deviceIcon = convertView.findViewById(R.id.add_device_icon);
            viewhold.deviceType = convertView.findViewById(R.id.add_device_type);
            convertView.setTag(viewhold);
        }else{
            viewhold = (Viewhold) convertView.getTag();
        }
        // The Integer is unboxed into TextView.setText(int), so it is treated as a string resource
        // id.
        viewhold.deviceType.setText(deviceTypeList.get(position));
        viewhold.deviceIcon.setImageResource(deviceImageList.get(position));

        return convertView;
    }
}
