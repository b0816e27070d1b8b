/*
 * Renders one row per saved card and toggles a card between shown and hidden. Row appearance comes
 * from two parallel integer lists (type per position, 1/0 per position), while the header and
 * divider markers come from the visibility string in shared preferences. A tap on a row's select
 * icon rewrites both preference strings so the card moves to the boundary between the visible and
 * hidden blocks, then rebuilds both lists from preferences. Touching a row's drag handle asks the
 * registered startDragListener to begin an ItemTouchHelper drag.
 */
package com.zensatix.common.function.editcard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.util.ArrayList;
import java.util.List;

public class EditCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private startDragListener draglistener;
    private static final String TAG = "EditCardAdapter";
    /**
     * Card type code at each adapter position; its size is the item count.
     */
    private List<Integer> cardOrderSource;// 卡片顺序优先级组
    /**
     * 1 or 0 per adapter position. It is not created in the constructor, so it must be set before
     * rows bind; EditCardActivity sets it in initData.
     */
    private List<Integer> cardVisibilitySource; // 卡片是否显示优先级组
    /**
     * Shared by all rows. It holds the visibility string read at the most recent bind, and click
     * handlers read it later.
     */
    private String sVisibility;
    private String sCardOrder;

    public void setDraglistener(startDragListener draglistener) {
        this.draglistener = draglistener;
    }

    public EditCardAdapter(Context context) {
        mContext = context;
        cardOrderSource = new ArrayList<>();
    }

    public void setCardOrderSource(List<Integer> list) {
        this.cardOrderSource = list;
        notifyDataSetChanged();
    }

    public void setCardVisibilitySource(List<Integer> list) {
        this.cardVisibilitySource = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_editcard, viewGroup, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        // The preference string is read again on every bind, so the markers follow the latest
        // saved state even when the lists lag behind it.
        sVisibility = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY);
        int lastIndex = sVisibility.length() - 1;
        // Despite its name, this is the first hidden card. Example: "1100" gives 2, so that row
        // shows topView, which marks the start of the hidden block; a first hidden card at
        // position 0 gets no marker.
        int lastIndexVisble = sVisibility.indexOf("0");
        // The divider is dropped under the last visible card only when hidden cards follow it.
        // With "1100" the row at position 1 loses its line, and with "1111" every row keeps it.
        int lastShownIndex = sVisibility.lastIndexOf("1");

        if (lastIndexVisble == viewHolder.getAdapterPosition() && lastIndexVisble != 0) {
            myViewHolder.topView.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.topView.setVisibility(View.GONE);
        }

        if (lastShownIndex == viewHolder.getAdapterPosition() && lastShownIndex != lastIndex) {
            myViewHolder.line.setVisibility(View.GONE);
        } else {
            myViewHolder.line.setVisibility(View.VISIBLE);
        }

        // Visible cards get a delete icon and a drag handle; hidden cards get an add icon and no
        // handle, so they cannot be dragged.
        if (cardVisibilitySource.get(viewHolder.getAdapterPosition()) == CardTypeConstant.CARD_VISIBILE) { //该卡片显示
            myViewHolder.selectIv.setImageResource(R.drawable.icon_delete);
            myViewHolder.dragIv.setVisibility(View.VISIBLE);
            myViewHolder.dragRl.setVisibility(View.VISIBLE);
        } else { //该卡片不显示
            myViewHolder.selectIv.setImageResource(R.drawable.icon_add);
            myViewHolder.dragIv.setVisibility(View.GONE);
            myViewHolder.dragRl.setVisibility(View.GONE);
        }

        int cardtype = cardOrderSource.get(viewHolder.getAdapterPosition());
        // Each ternary overwrites type only when the code matches its constant, so codes without a
        // branch (BLOOD_SUGAR, BLOOD_PRESSURE) leave an empty label.
        String type = "";
        type = cardtype == CardTypeConstant.MOTION_RECORD ? mContext.getResources().getString(R.string.fragment_main_card_type_mr) : type;
        type = cardtype == CardTypeConstant.HEART_RATE ? mContext.getResources().getString(R.string.fragment_main_card_type_hr) : type;
        type = cardtype == CardTypeConstant.SLEEP ? mContext.getResources().getString(R.string.fragment_main_card_type_s) : type;
        type = cardtype == CardTypeConstant.PRESSURE ? mContext.getResources().getString(R.string.fragment_main_card_type_p) : type;
        type = cardtype == CardTypeConstant.OXYGEN_SATURATION ? mContext.getResources().getString(R.string.fragment_main_card_type_os) : type;
        type = cardtype == CardTypeConstant.TEMPERATURE_PASTE ? mContext.getResources().getString(R.string.add_device_type_temperature_paste) : type;
        type = cardtype == CardTypeConstant.PHYSIOLOGICAL_PERIOD ? mContext.getResources().getString(R.string.fragment_main_card_type_pp) : type;
        type = cardtype == CardTypeConstant.AIR_PUMP_BLOOD_PRESSURE ? mContext.getResources().getString(R.string.fragment_main_card_type_bp_017) : type;
        myViewHolder.mTv.setText(type);

        myViewHolder.dragRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    draglistener.startDragItem(myViewHolder);
                }
                // Returning false lets the touch continue to other handlers after the drag has
                // been requested.
                return false;
            }
        });
        myViewHolder.selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sourceOrder = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER);
                // This finds where the row's type digit sits in the saved order string. Because
                // each code appears once, it normally equals the adapter position. Example: order
                // "1234" at position 1 reads "2" and gets typeIndex 1.
                int typeIndex = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER)
                        .indexOf(String.valueOf(
                                Integer.parseInt(sourceOrder.substring(viewHolder.getAdapterPosition(),
                                        viewHolder.getAdapterPosition() + 1))));
                sCardOrder = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER);
                // sVisibility is the value from the last bind, not a fresh read, so it matches
                // preferences only if nothing changed them after that bind.
                StringBuilder sourceVisibilityBuilder = new StringBuilder(sVisibility);
                StringBuilder sourceOrderBuilder = new StringBuilder(sCardOrder);
                Log.d(TAG, "onClick1: "+ sourceVisibilityBuilder.toString());
                // This branch hides a visible card: the card is removed and reinserted at the old
                // last-visible index, which becomes the first hidden slot. Example: visibility
                // "1100" and order "1234" at typeIndex 0 become "1000" and "2134".
                if (Integer.parseInt(sVisibility.substring(typeIndex, typeIndex + 1)) == CardTypeConstant.CARD_VISIBILE) { //该卡片是显示的卡片，则应该取消显示
                    //找到最后一个显示的卡片 位置
                    int lastIndex = sourceVisibilityBuilder.lastIndexOf("1");
                    if (lastIndex == sVisibility.length()) {
                        lastIndex = sourceVisibilityBuilder.lastIndexOf("1");
                    }
                    String curOrder = sCardOrder.substring(typeIndex, typeIndex + 1);
                    sourceVisibilityBuilder.deleteCharAt(typeIndex);
                    sourceOrderBuilder.deleteCharAt(typeIndex);
                    // The deletion shifted later characters left by one, so inserting at the old
                    // last-visible index places the card right after the remaining visible ones.
                    sourceVisibilityBuilder.insert(lastIndex, "0");
                    sourceOrderBuilder.insert(lastIndex, curOrder);
                } else {
                    // This branch shows a hidden card and appends it to the end of the visible
                    // block. Example: "1100" and "1234" at typeIndex 3 give lastIndex 2, which
                    // yields "1110" and "1243".
                    int lastIndex = sourceVisibilityBuilder.lastIndexOf("1") + 1;
                    if (lastIndex == sVisibility.length()) {
                        lastIndex = sourceVisibilityBuilder.lastIndexOf("1");
                    }
                    String curOrder = sCardOrder.substring(typeIndex, typeIndex + 1);
                    sourceVisibilityBuilder.deleteCharAt(typeIndex);
                    sourceOrderBuilder.deleteCharAt(typeIndex);
                    sourceVisibilityBuilder.insert(lastIndex, "1");
                    sourceOrderBuilder.insert(lastIndex, curOrder);
                }
                Log.d(TAG, "onClick2: "+ sourceVisibilityBuilder.toString());
                // Both strings are written as a pair so that position i in each still describes
                // the same card.
                SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY, sourceVisibilityBuilder.toString());
                SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER, sourceOrderBuilder.toString());
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(viewHolder.getAdapterPosition());
                }

                // The lists are rebuilt from the strings just saved, so rows rebind in the new
                // order with new icons.
                String visibility = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY);
                String cardOrder = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER);
                List<Integer> visiblities = new ArrayList<>();
                List<Integer> cardOrders = new ArrayList<>();
                for (int j = 0; j < visibility.length(); j++) {
                    int visibleCard = visibility.charAt(j) - '0';
                    int orderCard = cardOrder.charAt(j) - '0';
                    visiblities.add(visibleCard);
                    cardOrders.add(orderCard);
                }
                // Each setter calls notifyDataSetChanged, so the list refreshes twice; visibility
                // is set first, but the order list is replaced immediately afterward, before any
                // redraw.
                setCardVisibilitySource(visiblities);
                setCardOrderSource(cardOrders);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Only the order list sets the row count, so the visibility list must be at least as long.
        return cardOrderSource.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        TextView mTv;
        ImageView dragIv;
        ImageView selectIv;
        View topView;
        View line;
        RelativeLayout dragRl;

        public MyViewHolder(View itemView) {
            super(itemView);
            dragIv = itemView.findViewById(R.id.item_edit_card_bt_drag);
            dragRl = itemView.findViewById(R.id.rl_bt_drag);
            selectIv = itemView.findViewById(R.id.item_edit_card_bt_select);
            mTv = itemView.findViewById(R.id.item_edit_card_tv);
            topView = itemView.findViewById(R.id.item_edit_card_tbg);
            line = itemView.findViewById(R.id.item_edit_card_line);
            mItemView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
