/*
 * Lists app entries in a RecyclerView, each with its icon, label and a checkbox. Checking or
 * unchecking an entry sets its uid to 1 or 0. It also writes the same value to shared preferences,
 * keyed by the entry's package name. The checkbox starts from the uid value held in the list when
 * each row is bound.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.notify.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class NotifyRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private String TAG = "NotifyRecycleViewAdapter";

    private List<AppInfo> appInfoArrayList;

    public NotifyRecycleViewAdapter(Context context) {
        this.mContext = context;
        // Starts empty so getItemCount is 0 before setAppInfoArrayList supplies the caller's list.
        appInfoArrayList = new ArrayList<>();
    }

    public void setAppInfoArrayList(List<AppInfo> appInfoArrayList) {
        this.appInfoArrayList = appInfoArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching, so the parent's layout params apply while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fd170_adapter_item_notify_info, viewGroup, false);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {

        MyHolder mHolder = (MyHolder) holder;
        mHolder.messageIv.setImageDrawable(appInfoArrayList.get(i).getIcon());
        mHolder.messageName.setText(appInfoArrayList.get(i).getLabel());

        // The listener is replaced before setChecked below, so the change that setChecked fires
        // writes this row's own value back under this row's package. If the order were swapped, a
        // recycled holder's old listener would write the new state under the previous row's
        // package.
        mHolder.messageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "onCheckedChanged: position -->" + i);
                if (isChecked) {
                    // uid serves as the notify flag here: 1 when checked and 0 when not, kept in
                    // the list and in preferences.
                    appInfoArrayList.get(i).setUid(1);
                    SharedPreferencesSet.setSharedIntData(mContext, appInfoArrayList.get(i).getPackage_name(), 1);
                } else {
                    appInfoArrayList.get(i).setUid(0);
                    SharedPreferencesSet.setSharedIntData(mContext, appInfoArrayList.get(i).getPackage_name(), 0);
                }
            }
        });
        // Only a uid of 1 shows as checked; any other value shows unchecked.
        if (appInfoArrayList.get(i).getUid() == 1) {
            mHolder.messageCheck.setChecked(true);
        } else {
            mHolder.messageCheck.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return appInfoArrayList.size();
    }

    /**
     * Holds the three row views, looked up once when the holder is created.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView messageIv;
        private TextView messageName;
        private CheckBox messageCheck;

        public MyHolder(@NonNull View view) {
            super(view);
            messageIv = (ImageView) view.findViewById(R.id.message_iv);
            messageName = (TextView) view.findViewById(R.id.message_name);
            messageCheck = (CheckBox) view.findViewById(R.id.notify_message_cb);
        }
    }

}
