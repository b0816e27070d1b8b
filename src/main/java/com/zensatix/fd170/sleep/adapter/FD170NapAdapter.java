/*
 * Binds each nap record to a row showing its clock span and its length. onBindViewHolder reads the
 * record's start time, in seconds since the epoch and scaled to milliseconds for Calendar, and its
 * length in minutes. It formats the span with the zero-padded hour and minute helpers and the
 * duration with integer division. The constructor keeps a reference to the given list, and that
 * list's size drives getItemCount.
 */
package com.zensatix.fd170.sleep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.Calendar;
import java.util.List;

public class FD170NapAdapter extends RecyclerView.Adapter<FD170NapAdapter.NapViewHolder> {

    private Context mContext;
    private List<SleepInfo> mNapSleepList;

    public FD170NapAdapter(Context mContext, List<SleepInfo> mNapSleepList) {
        this.mContext = mContext;
        this.mNapSleepList = mNapSleepList;
    }

    @NonNull
    @Override
    public NapViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fd170_item_nap_sleep, parent, false);
        return new NapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NapViewHolder holder, int position) {
        // The offset is the nap length in minutes. Rows with zero or negative length are shown
        // blank.
        long offsetTime = mNapSleepList.get(position).getOffsetTime();
        if (offsetTime > 0) {
            long btTimeStap = mNapSleepList.get(position).getBt_time();
            String hour = getCurrentHour(btTimeStap);
            String min = getCurrentMin(btTimeStap);
            // The end marks the start of the last minute covered. A nap starting at 08:00 with
            // offset 30 ends at start + 1740 seconds, shown as 08:00 - 08:29.
            long endTime = btTimeStap + 60 * offsetTime - 60;
            holder.mTv_1.setText(hour + ":" + min + " - " + getCurrentHour(endTime) + ":" + getCurrentMin(endTime));
            // A length of 95 gives "1" with the hours label and "35" with the minutes label,
            // joined without a separator.
            holder.mTv_2.setText(getTimeHour(offsetTime) + AppConfig.mContext.getResources().getString(R.string.text_hours)
                    + getTimeMin(offsetTime) + AppConfig.mContext.getResources().getString(R.string.text_min));
        } else {
            holder.mTv_1.setText("");
            holder.mTv_2.setText("");
        }
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the hour shown follows local
     * time.
     */
    public String getCurrentHour(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Pads to two digits: 7 becomes "07", while 14 stays "14". getCurrentMin pads minutes the
        // same way.
        if (hour < 10) {
            return "0" + hour;
        }
        return String.valueOf(hour);
    }

    public String getCurrentMin(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);
        int min = cal.get(Calendar.MINUTE);
        if (min < 10) {
            return "0" + min;
        }
        return String.valueOf(min);
    }

    private int getTimeHour(long time) {
        return (int) (time / 60);

    }

    private int getTimeMin(long time) {
        return (int) (time % 60);
    }

    @Override
    public int getItemCount() {
        return mNapSleepList.size();
    }

    class NapViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView mTv_1, mTv_2;

        public NapViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            mTv_1 = (TextView) view.findViewById(R.id.item_nap_tv_1);
            mTv_2 = (TextView) view.findViewById(R.id.item_nap_tv_2);

        }
    }

}
