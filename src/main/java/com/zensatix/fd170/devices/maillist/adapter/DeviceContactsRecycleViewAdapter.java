/*
 * Shows the contacts already chosen for the device as a list of rows, each with a delete button.
 * The caller hands in a list with setLocalContactsInfoArrayList, and the adapter then works on
 * that same list object. Tapping delete removes the contact from the list in place and passes the
 * shortened list to the OnRemoveCardClick listener, if one is set. The whole list is then redrawn.
 */
package com.zensatix.fd170.devices.maillist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ContactsInfo;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 联系人适配器
 */
public class DeviceContactsRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = DeviceContactsRecycleViewAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Starts as an empty list so getItemCount works before any data is set. After that it is the
     * caller's own list object, so removals made here also change the caller's list.
     */
    private List<ContactsInfo> contactsInfoArrayList;

    /**
     * May stay null; the delete handler checks for this before calling it.
     */
    private OnRemoveCardClick onRemoveCardClick;

    public interface OnRemoveCardClick {
        void removeContactsClick(List<ContactsInfo> contactsInfoArrayList);
    }

    public DeviceContactsRecycleViewAdapter(Context context) {
        this.mContext = context;
        contactsInfoArrayList = new ArrayList<>();
    }

    /**
     * Keeps the reference it is given without copying it. Passing null would make getItemCount
     * throw.
     */
    public void setLocalContactsInfoArrayList(List<ContactsInfo> contactsInfoArrayList) {
        this.contactsInfoArrayList = contactsInfoArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_device_contacts, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyHolder myViewHolder = (MyHolder) holder;
        final ContactsInfo contactsInfo = contactsInfoArrayList.get(position);
        String contactsName = contactsInfo.getContactsName();
        // A contact with an empty name is shown by its phone value instead, turned into text by
        // adding an empty string.
        if (CommonUtils.isEmtype(contactsName)) {
            myViewHolder.tvContactsName.setText(contactsInfoArrayList.get(position).getContactsPhone() + "");
        } else {
            myViewHolder.tvContactsName.setText(contactsName);
        }
        // The listener holds the bound ContactsInfo object, not the position. A stale position
        // after earlier deletions therefore cannot remove the wrong row; remove(Object) drops the
        // first entry equal to it.
        myViewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsInfoArrayList.remove(contactsInfo);
                if (onRemoveCardClick != null) {
                    onRemoveCardClick.removeContactsClick(contactsInfoArrayList);
                }
                // A full refresh rebinds every row, so each remaining listener and label matches
                // the new list order.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactsInfoArrayList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContacts;
        private TextView tvContactsName;
        private ImageView imgDelete;

        public MyHolder(View itemView) {
            super(itemView);
            llContacts = itemView.findViewById(R.id.ll_device_contacts);
            tvContactsName = itemView.findViewById(R.id.tv_device_contacts_name);
            imgDelete = itemView.findViewById(R.id.img_delete_contacts);
        }
    }

    public void setOnRemoveCardClickListener(OnRemoveCardClick onRemoveCardClick) {
        this.onRemoveCardClick = onRemoveCardClick;
    }
}
