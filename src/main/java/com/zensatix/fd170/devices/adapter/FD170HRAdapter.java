/*
 * Feeds a ListView with DeviceInfo rows, each showing the device MAC and an icon for its
 * connection state. Rows are recycled through a holder stored in the view's tag.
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

public class FD170HRAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so setDeviceList and updateList expose later changes that callers make to
     * the list.
     */
    private List<DeviceInfo> bleDeviceList ;
    private static final String TAG = "HRAdapter";
    public FD170HRAdapter(Context context) {
        bleDeviceList = new ArrayList<>();
        this.mContext = context;
    }

    public void setDeviceList(List<DeviceInfo> bleDeviceList ){
        this.bleDeviceList = bleDeviceList ;
        notifyDataSetChanged();

    }

    /**
     * Replaces the list and refreshes. device_mac must be non-null whenever the list is non-empty,
     * because equals is called on it.
     */
    public void updateList(List<DeviceInfo> bleDeviceList ,String device_mac){
        for (int i = 0; i<bleDeviceList.size();i++){
            if(device_mac.equals(bleDeviceList.get(i).getDeviceName())){

            }
        }
        this.bleDeviceList = bleDeviceList ;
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
        // Uses the position as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View newView, ViewGroup parent) {
    Viewhold viewhold;
        View view = null;
        // A null convertView means a new row: it is inflated, its holder is built and the holder
        // is stored in the tag for reuse.
        if (null == newView) {
            viewhold = new Viewhold();
            // Inflating with a null root means the layout_ attributes on the item's root element
            // are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.fd170_item_device_hr, null);

            viewhold.nameTv = (TextView) view.findViewById(R.id.fd170_item_device_hr_name_tv);
            viewhold.cb = (ImageView) view.findViewById(R.id.fd170_item_device_hr_iv);

            view.setTag(viewhold);

        } else {

            viewhold = (Viewhold) newView.getTag();
            view = newView;
        }
        // The MAC is shown in the name field, and a null MAC is shown as empty text.
        viewhold.nameTv.setText(bleDeviceList.get(position).getDeviceMac() == null?"": bleDeviceList.get(position).getDeviceMac());
        Log.i(TAG, "getView: "+   bleDeviceList.get(position).getIsConnection());
        // Only getIsConnection() == 1 counts as connected, and any other value shows the
        // unselected icon. The icon is set as a background, not an image.
        if (bleDeviceList.get(position).getIsConnection() ==1){//已连接
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_pitchon));

        }else {
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_unselected));

        }

        return view;
    }




    /**
     * Caches the two row views so a recycled row skips findViewById.
     */
    static class Viewhold {
        TextView nameTv;
        ImageView cb;
    }
}
