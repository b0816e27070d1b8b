/*
 * Feeds a list of per-segment pace records into list rows, each drawn by a PaceView.
 * setPaceInfoList replaces the data along with the pace bounds and sport type, then refreshes the
 * list. getView reads those shared fields for each row, so all rows are scaled against the same
 * maxPace.
 */
package com.zensatix.fd170.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.sport.view.PaceView;

import java.util.ArrayList;
import java.util.List;

public class FD170PaceListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty and is never null, so getCount works before setPaceInfoList is first called.
     */
    private List<SportPace1Info> paceInfoList = new ArrayList<>();
    private Context mContext;
    private int sportType = 0;
    private int maxPace;
    private int minPace;


    public FD170PaceListViewAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Null input becomes an empty list, and a non-null list is kept by reference rather than
     * copied. notifyDataSetChanged makes the list rebind every visible row with the new bounds.
     */
    public void setPaceInfoList(List<SportPace1Info> paceInfoList, int maxPace, int minPace, int sportType) {
        if (paceInfoList != null) {
            this.paceInfoList = paceInfoList;
        } else {
            this.paceInfoList = new ArrayList<>();
        }
        this.sportType = sportType;
        this.maxPace = maxPace;
        this.minPace = minPace;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paceInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return paceInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FD170PaceListViewAdapter.ViewHolder viewHolder = null;
        // Only new rows are inflated; recycled rows reuse the PaceView that was looked up once and
        // kept in the tag.
        if (convertView == null) {
            viewHolder = new FD170PaceListViewAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.fd170_item_sport_pace, null);

            viewHolder.paceView = (PaceView) convertView.findViewById(R.id.pace_show);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FD170PaceListViewAdapter.ViewHolder) convertView.getTag();
        }

        SportPace1Info sportPaceInfo = paceInfoList.get(i);

        int pace = sportPaceInfo.getPace();
        int distance = sportPaceInfo.getDistance();
        int distanceTail = sportPaceInfo.getDistanceTail();
        // Mode 2 marks each row whose pace equals minPace, ties included. For example, with
        // minPace 300, every row of pace 300 gets 2 and all others get 1.
        if (pace == minPace) {
            viewHolder.paceView.setPaceData(pace, maxPace, 2, distance, sportType, distanceTail);
        } else {
            viewHolder.paceView.setPaceData(pace, maxPace, 1, distance, sportType, distanceTail);
        }


        return convertView;
    }


    private static class ViewHolder {
        private PaceView paceView;
    }
}
