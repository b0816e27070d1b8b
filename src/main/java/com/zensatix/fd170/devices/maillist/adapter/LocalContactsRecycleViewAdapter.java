/*
 * Shows the phone's local contacts with checkboxes and keeps a second list of the contacts picked
 * for the device. Tapping a row finds that contact in the picked list by name, ignoring case. If
 * it is there, the row is unchecked and removed from the picked list; if not, it is checked and
 * added, up to 100 entries. Both lists are given by reference through
 * setLocalContactsInfoArrayList. After each tap the ChooseCallback is told, so the caller can read
 * the current selection through getDeviceInfoArrayList.
 */
package com.zensatix.fd170.devices.maillist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 联系人适配器
 */
public class LocalContactsRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = LocalContactsRecycleViewAdapter.class.getSimpleName();
    private Context mContext;
    private List<ContactsInfo> contactsInfoArrayList;
    /**
     * The picked list, capped at 100 entries by the row click handler. It may be null until it is
     * set, and a click can replace it with a new list.
     */
    private List<ContactsInfo> deviceInfoArrayList;

    private ChooseCallback callback;

    public interface ChooseCallback {
        void onChooseClick();
    }

    public LocalContactsRecycleViewAdapter(Context context) {
        this.mContext = context;
        contactsInfoArrayList = new ArrayList<>();
    }

    /**
     * Both lists are stored as given and not copied, so the click handler changes the caller's
     * picked list directly.
     */
    public void setLocalContactsInfoArrayList(List<ContactsInfo> contactsInfoArrayList, List<ContactsInfo> deviceInfoArrayList) {
        this.contactsInfoArrayList = contactsInfoArrayList;
        this.deviceInfoArrayList = deviceInfoArrayList;
        notifyDataSetChanged();
    }

    public List<ContactsInfo> getDeviceInfoArrayList() {
        return deviceInfoArrayList;
    }

    public void setDeviceInfoArrayList(List<ContactsInfo> deviceInfoArrayList) {
        this.deviceInfoArrayList = deviceInfoArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_local_contacts, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myViewHolder = (MyHolder) holder;
        myViewHolder.tvContactsName.setText(contactsInfoArrayList.get(position).getContactsName());
        myViewHolder.tvContactsPhone.setText(contactsInfoArrayList.get(position).getContactsPhone());

        final ContactsInfo contactsInfo = contactsInfoArrayList.get(position);

        // Sets the check state on every bind because holders are reused; otherwise a recycled row
        // would keep the previous contact's checkbox state.
        if (contactsInfo.isCheck()) {
            myViewHolder.cbContaccts.setChecked(true);
        } else {
            myViewHolder.cbContaccts.setChecked(false);
        }
        myViewHolder.llContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceInfoArrayList != null && deviceInfoArrayList.size() > 0) {
                    int index = -1;
                    for (int i = 0; i < deviceInfoArrayList.size(); i++) {
                        ContactsInfo contactsInfo1 = deviceInfoArrayList.get(i);
                        // Contacts match by name, ignoring case, and two null names count as a
                        // match. The loop does not break, so with duplicate names the last
                        // matching index wins. For example, names "Ann" and "ann" at indexes 0 and
                        // 2 give index 2.
                        if(contactsInfo.getContactsName() == null ? contactsInfo1.getContactsName() == null : contactsInfo.getContactsName().equalsIgnoreCase(contactsInfo1.getContactsName())) {
                            index = i;
                        }
                    }
                    if(index != -1) {
                        myViewHolder.cbContaccts.setChecked(false);
                        contactsInfo.setCheck(false);
                        deviceInfoArrayList.remove(index);
                    }else if(deviceInfoArrayList.size() < 100){
                        myViewHolder.cbContaccts.setChecked(true);
                        contactsInfo.setCheck(true);
                        deviceInfoArrayList.add(contactsInfo);
                    }
                }else {
                    // An empty or null picked list is replaced by a new one. Any list the caller
                    // passed in no longer sees changes, so callers must re-read it through
                    // getDeviceInfoArrayList.
                    deviceInfoArrayList = new ArrayList<>();
                    // Here the list is empty, so unchecking only clears the flag; there is nothing
                    // to remove.
                    if (contactsInfo.isCheck()) {
                        myViewHolder.cbContaccts.setChecked(false);
                        contactsInfo.setCheck(false);
                    }else {
                        myViewHolder.cbContaccts.setChecked(true);
                        contactsInfo.setCheck(true);
                        deviceInfoArrayList.add(contactsInfo);

                    }
                }

                contactsInfoArrayList.set(position, contactsInfo);

                // Fires after every row tap, whether the selection changed or not.
                if (null != callback) {

                    callback.onChooseClick();
                }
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
        private TextView tvContactsPhone;
        private CheckBox cbContaccts;

        public MyHolder(View itemView) {
            super(itemView);
            llContacts = itemView.findViewById(R.id.ll_local_contacts);
            tvContactsName = itemView.findViewById(R.id.tv_local_contacts_name);
            tvContactsPhone = itemView.findViewById(R.id.tv_local_contacts_phone);
            cbContaccts = itemView.findViewById(R.id.cb_contacts);
        }
    }

    public void setOnClickListener(ChooseCallback callback) {

        this.callback = callback;
    }
}
