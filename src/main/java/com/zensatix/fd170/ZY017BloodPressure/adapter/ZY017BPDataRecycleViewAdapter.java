/*
 * Fills a flat list of blood-pressure readings, one row per ZY017BpInfo, and reports row taps to
 * the listener passed to the constructor. setBpInfoList replaces the backing list and redraws
 * every row, and getItemCount and onBindViewHolder both read that same list, so rows exist only
 * for its entries. Each bind turns the reading's source and status codes into an icon and a
 * coloured label, formats its end time as hours and minutes, and hides the divider under the last
 * row.
 */
package com.zensatix.fd170.ZY017BloodPressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class ZY017BPDataRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setBpInfoList is first called; after that it
     * holds the caller's list reference itself, not a copy.
     */
    private List<ZY017BpInfo> bpInfoList = new ArrayList<>();
    private Context context;
    private static final String TAG = "ZY017BPDataRecycleViewAdapter";
    private setOnClickListener listener;

    /**
     * Callback for row taps; it receives the adapter position of the tapped row.
     */
    public interface setOnClickListener {
        void onClick(int post);
    }

    public ZY017BPDataRecycleViewAdapter(Context context, setOnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Null is accepted here: getItemCount then reports 0 and no row is bound. The whole list is
     * redrawn, not single rows, since notifyDataSetChanged is used.
     */
    public void setBpInfoList(List<ZY017BpInfo> list) {
        this.bpInfoList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.zy017_item_bp_data_show, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int highBp, lowBp, status, source;
        long time;
        String timeStr;
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        // Guards against a null or empty list; because getItemCount follows the list size, a bind
        // normally only happens when this already holds.
        if (bpInfoList != null && bpInfoList.size() > 0) {
            source = bpInfoList.get(position).getSource();
            status = bpInfoList.get(position).getStatus();
            time = bpInfoList.get(position).getEndTime();//获取时间戳，转换成时间格式
            highBp = bpInfoList.get(position).getHighValue();
            lowBp = bpInfoList.get(position).getLowValue();
            // The end time is multiplied by 1000 to turn a seconds count into milliseconds before
            // formatting with HH:mm, so 3600 becomes 3600000.
            timeStr = DateConvertUtils.convertUTCToUser(time * 1000, "HH:mm");

            // Source 0 shows bp_icon_watch and source 1 shows bp_icon_shoudong; any other value
            // sets no image here.
            if (source == 0) {
                myViewHolder.icon_iv.setImageResource(R.drawable.bp_icon_watch);
            } else if (source == 1) {
                myViewHolder.icon_iv.setImageResource(R.drawable.bp_icon_shoudong);
            }

            // Status codes 1 to 4 pick both the label text and its colour, and statuses 1 and 3
            // share the color_bp_low colour.
            if (status == 1) {
                myViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.color_bp_low));
                myViewHolder.status_tv.setText(context.getString(R.string.bp_value_status_low));//低压
            } else if (status == 2) {
                myViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.color_bp_normal));
                myViewHolder.status_tv.setText(context.getString(R.string.bp_value_status_normal));//正常
            } else if (status == 3) {
                myViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.color_bp_low));
                myViewHolder.status_tv.setText(context.getString(R.string.bp_value_status_little_high));//稍高
            } else if (status == 4) {
                myViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.color_bp_high));
                myViewHolder.status_tv.setText(context.getString(R.string.bp_value_status_high));//高压
            }

            // The value text comes from DeviceUnitTools, given the high and low readings with "-"
            // as its third argument; the unit label comes from the same singleton.
            myViewHolder.value_tv.setText(DeviceUnitTools.getInstance().getBpData(highBp, lowBp, "-"));
            myViewHolder.time_tv.setText(timeStr);
            myViewHolder.unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());

            // Only the last row hides its divider, so with five readings position 4 is INVISIBLE.
            // The else branch resets VISIBLE because a recycled holder may still be hidden from an
            // earlier last row.
            if (position == (bpInfoList.size() - 1)) {
                myViewHolder.view.setVisibility(View.INVISIBLE);
            } else {
                myViewHolder.view.setVisibility(View.VISIBLE);
            }

            // The listener captures the position passed to this bind, so a tap reports that value
            // and does not look the position up again when the tap happens.
            myViewHolder.lly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return bpInfoList == null ? 0 : bpInfoList.size();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so each bind only sets
     * their content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View mItemView;

        ImageView icon_iv;//操作图标
        ImageView next_iv;//下箭头
        TextView value_tv;//血压值
        TextView status_tv;//血压状态
        TextView time_tv;//测量时间
        TextView unit_tv;//单位
        View view;
        LinearLayout lly;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;

            icon_iv = itemView.findViewById(R.id.item_iv);
            next_iv = itemView.findViewById(R.id.item_next_iv);
            value_tv = itemView.findViewById(R.id.item_data_tv);
            status_tv = itemView.findViewById(R.id.item_status_tv);
            time_tv = itemView.findViewById(R.id.item_time_tv);
            unit_tv = itemView.findViewById(R.id.item_unit);
            view = itemView.findViewById(R.id.bp_view);
            lly = itemView.findViewById(R.id.zy017_item_bp_llay);
        }
    }
}
