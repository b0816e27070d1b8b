/*
 * Supplies the rows for the interval list dialog: one label per entry of a string array, with a
 * check icon on the single row at checkIndex and an unchecked icon on the others. The activity
 * calls updateList on each tap so the mark follows the staged choice, and getView recycles row
 * views through a tagged holder.
 */
package com.zensatix.fd170.devices.drink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.fd170.R;

public class DrinkAdapter extends BaseAdapter {
    private static final String TAG = "DrinkAdapter";
    private Context mContext;
    /**
     * The six-slot array is only an initial value; the constructor always replaces it with the
     * caller's array.
     */
    private String[] drinkIntervalChoose = new String[6];
    /**
     * 当前选中的位置
     */
    private int checkIndex = 0;

    public DrinkAdapter(Context context, String[] deviceList) {
        this.mContext = context;
        this.drinkIntervalChoose = deviceList;
    }

    public void setDeviceList(String[] deviceList) {
        this.drinkIntervalChoose = deviceList;
        this.notifyDataSetChanged();
    }

    /**
     * Changes which row shows the check icon and redraws the list; positions outside the array
     * simply leave every row unchecked.
     */
    public void updateList(int checkIndex) {
        this.checkIndex = checkIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drinkIntervalChoose.length;
    }

    @Override
    public Object getItem(int i) {
        return drinkIntervalChoose[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Viewhold viewhold;
        // A new row is inflated only when the list has no view to recycle; recycled views keep
        // their holder in the tag, so the child lookups run once per view.
        if (view == null) {
            viewhold = new Viewhold();
            view = LayoutInflater.from(mContext).inflate(R.layout.fd170_item_device_hr, null);
            viewhold.nameTv = view.findViewById(R.id.fd170_item_device_hr_name_tv);
            viewhold.cb = view.findViewById(R.id.fd170_item_device_hr_iv);
            view.setTag(viewhold);
        } else {
            viewhold = (Viewhold) view.getTag();
        }
        viewhold.nameTv.setText(drinkIntervalChoose[i]);

        // Both branches set the icon, so a recycled row never keeps the mark from its previous
        // position.
        if (i == checkIndex) {
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_pitchon));
        } else {
            viewhold.cb.setBackground(mContext.getResources().getDrawable(R.drawable.icon_unselected));
        }
        return view;
    }

    static class Viewhold {
        TextView nameTv;
        ImageView cb;
    }
}
