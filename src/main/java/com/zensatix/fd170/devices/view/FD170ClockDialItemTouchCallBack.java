/*
 * Drives drag reordering for the watch-dial edit list. Items can be dragged up or down but never
 * swiped. Each move reports its from and to adapter positions to an ItemHelperListener, which is
 * left to reorder the data, and onFinished is reported once the dragged view is released.
 * Long-press dragging is turned off, so a drag begins only when the owning code starts it
 * explicitly.
 */
package com.zensatix.fd170.devices.view;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.listener.ItemHelperListener;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.devices.adapter.FD170ClockDialEditAdapter;

import java.util.List;

public class FD170ClockDialItemTouchCallBack extends ItemTouchHelper.Callback {
    private static final String TAG = "FD170ClockDialItemTouchCallBack";
    private Context mContext;
    private FD170ClockDialEditAdapter adapter;
    private ItemHelperListener itemHelperListener;
    private List<WatchInfo> watchInfos;

    public FD170ClockDialItemTouchCallBack(Context context, FD170ClockDialEditAdapter mAdapter, ItemHelperListener listener){
        this.mContext = context;
        this.adapter = mAdapter;
        this.itemHelperListener = listener;
    }

    public void setWatchInfos(List<WatchInfo> list){
        this.watchInfos = list;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        //支持上下拖动，不支持滑动
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        if (itemHelperListener != null){
            itemHelperListener.onDrag(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper that the move was accepted even when no listener is
        // set. Keeping the data in step with the moved view is left to the listener.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The finish callback is skipped when clearView arrives while the RecyclerView is in a
        // layout pass, so the listener never reacts in the middle of layout.
        if(itemHelperListener != null && !recyclerView.isComputingLayout()){
            itemHelperListener.onFinished();
        }
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
