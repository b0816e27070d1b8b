/*
 * Handles vertical drag-reordering for the edit-card list and writes each accepted move straight
 * back to the shared-preference order and visibility strings. Long-press dragging is off, so drags
 * begin only when EditCardActivity calls startDrag from the adapter's handle touch. On every move
 * step the callback re-reads both strings, adjusts the bottom divider around the last visible
 * card, and then either clamps a downward drag to the visible block or swaps the two positions.
 * The adapter's own lists are not changed here; they are rebuilt only when a row's select icon is
 * tapped.
 */
package com.zensatix.common.function.editcard;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemTouchCallBack extends ItemTouchHelper.Callback {
    private static final String TAG = "ItemTouchCallBack";
    private Context mContext;
    private EditCardAdapter adapter;
    /**
     * Scratch lists that are cleared and refilled from preferences on each swapping move.
     */
    private List<Integer> cardOrderList = new ArrayList<>();
    private List<Integer> cardVisibilityList = new ArrayList<>();

    public ItemTouchCallBack(Context context, EditCardAdapter adapter) {
        mContext = context;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed; a swipe flag of 0 disables swiping, so onSwiped
        // never has work to do.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
    
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        Log.d(TAG, "onMove: , viewHolder.AdapterPosition:" + viewHolder.getAdapterPosition() + ", target.AdapterPosition:" + target.getAdapterPosition());
        String cardOrder = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER);
        String cardVisibility = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY);

        // The divider adjustments below apply only when at least one hidden card follows the last
        // visible one, the same case in which the adapter hides that card's line.
        int lastIndex = cardVisibility.length() - 1;
        int lastShownIndex = cardVisibility.lastIndexOf("1");
        if (lastShownIndex != lastIndex) {//有隐藏的卡片
            // When a card moves onto the last visible slot, it takes over the role of last visible
            // card.
            if (cardVisibility.lastIndexOf("1") == target.getAdapterPosition()) {
                //先隐藏上一个结尾的下划线 再显示本条目的结尾的下划线
                viewHolder.itemView.findViewById(R.id.item_edit_card_line).setVisibility(View.GONE);
                target.itemView.findViewById(R.id.item_edit_card_line).setVisibility(View.VISIBLE);
            }
            // Moving the last visible card upward makes the target row the new last visible card.
            if (cardVisibility.lastIndexOf("1") == viewHolder.getAdapterPosition() && target.getAdapterPosition() < viewHolder.getAdapterPosition()) {
                //先显示下划线 再隐藏本Item末端的下划线
                viewHolder.itemView.findViewById(R.id.item_edit_card_line).setVisibility(View.VISIBLE);
                target.itemView.findViewById(R.id.item_edit_card_line).setVisibility(View.GONE);
            }
            if (cardVisibility.lastIndexOf("1") == viewHolder.getAdapterPosition() && target.getAdapterPosition() > viewHolder.getAdapterPosition()) {
                //隐藏本Item末端的下划线
                viewHolder.itemView.findViewById(R.id.item_edit_card_line).setVisibility(View.GONE);
            }
        }
        // This counts the visible cards minus one. When visible cards form a prefix, the result is
        // the index of the last visible card. Example: "1100" gives step 1.
        int step = -1;
        for (int i = 0; i < cardOrder.length(); i++) {
            //如果等于1表示卡片是显示在界面上的
            if ((cardVisibility.charAt(i) - '0') == CardTypeConstant.CARD_VISIBILE) {
                step++;
            }
        }
        // A downward drag past step would enter the hidden block. The row is moved only as far as
        // step, and nothing is saved. Example: with "1100", dragging from 0 to 2 moves the row to
        // 1.
        if ((viewHolder.getAdapterPosition() < target.getAdapterPosition() && target.getAdapterPosition() > step)) { // 拖动可见的卡片到不可见卡片位置
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), step);
        } else { // 卡片在可见状态下拖动
            // Any other move, upward or within the visible block, swaps the two positions in both
            // lists so that type and flag stay paired.
            cardVisibilityList.clear();
            cardOrderList.clear();
            for (int i = 0; i < cardOrder.length(); i++) {
                int visibleCard = cardVisibility.charAt(i) - '0';
                int orderCard = cardOrder.charAt(i) - '0';
                cardVisibilityList.add(visibleCard);
                cardOrderList.add(orderCard);
            }
            // Example: order "1234", visibility "1100", moving from 1 to 0 saves "2134" and
            // "1100".
            Collections.swap(cardOrderList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(cardVisibilityList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            StringBuilder cardOrderListString = new StringBuilder();
            for (int i = 0; i < cardOrderList.size(); i++) {
                cardOrderListString.append(cardOrderList.get(i));
            }
            Log.d(TAG, "cardOrderList: " + cardOrderListString.toString());
            // This is written on every step of a drag, so the saved order follows the row as it
            // passes each neighbour.
            SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER, cardOrderListString.toString());
            StringBuilder cardVisibilityListString = new StringBuilder();
            for (int i = 0; i < cardVisibilityList.size(); i++) {
                cardVisibilityListString.append(cardVisibilityList.get(i));
            }
            Log.d(TAG, "cardVisibilityList: " + cardVisibilityListString.toString());
            SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY, cardVisibilityListString.toString());

            // The adapter is told about the same move that was saved, so the rows on screen and
            // the saved strings stay in step.
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }


        // Returning true tells ItemTouchHelper that every move was handled, including the clamped
        // case.
        return true;
    }
}
