/*
 * ListView adapter that binds a list of MessageInfo items to item_message_center rows. It uses a
 * tag-stored holder so recycled rows skip the layout lookups. The message type chooses both label
 * and icon: 0 gives message_type_1 with the other drawable, any other value gives message_type_2
 * with data1.
 */
package com.zensatix.common.manage.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zensatix.common.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdpeter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 before any data is set.
     */
    private List<MessageInfo> messageInfos = new ArrayList<>();

    public MessageAdpeter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next refresh;
     * passing null would make getCount throw.
     */
    public void setMessageInfos(List<MessageInfo> messageInfos) {
        this.messageInfos = messageInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return messageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewhold viewhold;
        // First use of a row: inflate it and cache its child views in a holder tag, which the else
        // branch reads back when the row is recycled.
        if (convertView == null) {
            viewhold = new MessageAdpeter.Viewhold();
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_center, null);
            viewhold.messageIV = convertView.findViewById(R.id.message_iv);
            viewhold.message_type_tv = convertView.findViewById(R.id.message_type_tv);
            viewhold.message_tip_tv = convertView.findViewById(R.id.message_tip_tv);
            viewhold.message_time_tv = convertView.findViewById(R.id.message_time_tv);
            viewhold.messageRlt = convertView.findViewById(R.id.message_content_rly);
            convertView.setTag(viewhold);
        } else {
            viewhold = (Viewhold) convertView.getTag();
        }
        viewhold.message_time_tv.setText(messageInfos.get(position).getTime());
        // Any type other than 0, not only 1, gets the second label and the data1 icon below.
        viewhold.message_type_tv.setText(messageInfos.get(position).getMessage_type() == 0 ? mContext.getString(R.string.message_type_1) :
                mContext.getString(R.string.message_type_2));
        viewhold.message_tip_tv.setText(messageInfos.get(position).getMessage_tip());
        viewhold.messageIV.setImageResource(messageInfos.get(position).getMessage_type() == 0 ? R.drawable.other :
                R.drawable.data1);
        return convertView;
    }

    static class Viewhold {
        private ImageView messageIV;
        private TextView message_type_tv, message_time_tv, message_tip_tv;
        private ConstraintLayout messageRlt;
    }
}
