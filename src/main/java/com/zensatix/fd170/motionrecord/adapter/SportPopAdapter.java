/*
 * Backs a RecyclerView popup list of sport choices. Each int in items is a string resource id,
 * used both for the row text and for the label passed to the click listener. One index, flag, is
 * drawn in the highlight colour; setSelect changes it and redraws all rows. Rows report clicks
 * with their position and resolved label to the listener from setOnSportPopClickListener, which
 * has to be set before any row is clicked.
 */
package com.zensatix.fd170.motionrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;

public class SportPopAdapter extends RecyclerView.Adapter<SportPopAdapter.SportPopViewHolder> {

    private Context mContext;
    private int[] items;
    /**
     * Index of the highlighted row. At 0, the first item is highlighted until setSelect is called.
     */
    private int flag = 0;
    private OnSportPopClick click;

    public interface OnSportPopClick {
        void onPopClick(int position, String item);
    }

    public SportPopAdapter(Context mContext, int[] items) {
        this.mContext = mContext;
        this.items = items;
    }

    /**
     * 设置监听器
     */
    public void setOnSportPopClickListener(OnSportPopClick click) {
        this.click = click;
    }

    @Override
    public SportPopViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sport_pop, viewGroup, false);
        return new SportPopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SportPopViewHolder viewHolder, int i) {
        viewHolder.mTextView.setText(items[i]);
        // The divider is shown again first because holders are recycled. Only the last position
        // hides it below, using INVISIBLE so it keeps its space.
        viewHolder.lineView.setVisibility(View.VISIBLE);

        if (flag == i) {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.colorFF6100));
        } else {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.color0d243D));
        }

        if (i == items.length - 1) {
            viewHolder.lineView.setVisibility(View.INVISIBLE);
        }
        // The lambda captures the bound index i. Since the only refresh shown is
        // notifyDataSetChanged, which rebinds every row, captured indexes stay in step with the
        // array.
        viewHolder.itemView.setOnClickListener(view -> click.onPopClick(i, mContext.getResources().getString(items[i])));

    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public void setSelect(int i) {
        flag = i;
        // A full refresh repaints both the previously highlighted row and the newly highlighted
        // one.
        notifyDataSetChanged();
    }

    class SportPopViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView mTextView;
        private View lineView;

        public SportPopViewHolder(View view) {
            super(view);
            itemView = view;
            lineView = itemView.findViewById(R.id.item_sport_pop_line);
            mTextView = itemView.findViewById(R.id.item_sport_pop_tv);

        }
    }


}
