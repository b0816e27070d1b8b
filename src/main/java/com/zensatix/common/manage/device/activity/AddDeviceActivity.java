/*
 * Shows a menu of four device categories and opens the matching device list screen when one is
 * tapped. initView sets up the list click handler and builds the adapter. It then lets initData
 * fill two index-aligned lists of string and drawable resource ids into the adapter, and only
 * after that attaches the adapter to the ListView. Because of this order, the list never asks for
 * a row count before the data exists.
 */
package com.zensatix.common.manage.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.manage.device.adapter.AddDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity {
    private static final String TAG = "AddDeviceActivity";

    private ListView listView;
    private AddDeviceAdapter addDeviceAdapter;

    private List<Integer> deviceTypeList = new ArrayList<>();
    private List<Integer> deviceImageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        // The click handler below builds intents and toasts from mContext, so it is assigned
        // before the list can be tapped.
        mContext = this;
        initView();
    }

    private void initView() {
        initTitleBar(R.string.fragment_main_tv_add_device);

        listView = findViewById(R.id.lv_add_device);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in initData: 0 is the watch entry and 1 the wristband
                // entry, while the last two categories only show a short toast. Reordering
                // initData therefore changes which screen each row opens.
                if (position ==0){
                    startActivity(new Intent(mContext,DeviceListActivity.class));
                }else if (position == 1){
                    startActivity(new Intent(mContext,DeviceBandListActivity.class));
                }else {
                    Toast.makeText(mContext,getString(R.string.development),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The adapter must exist before initData runs, because initData hands both lists straight
        // to it.
        addDeviceAdapter = new AddDeviceAdapter(this);

        initData();

        listView.setAdapter(addDeviceAdapter);
    }

    /**
     * Entry i of both lists describes row i, so the two lists must keep the same length and the
     * same order.
     */
    private void initData() {
        deviceTypeList.add(R.string.add_device_type_watch);
        deviceTypeList.add(R.string.add_device_type_wristband);
        deviceTypeList.add(R.string.add_device_type_body_fat_scale);
        deviceTypeList.add(R.string.add_device_type_temperature_paste);
        addDeviceAdapter.setDeviceTypeList(deviceTypeList);

        deviceImageList.add(R.drawable.watch);
        deviceImageList.add(R.drawable.wristband);
        deviceImageList.add(R.drawable.weight);
        deviceImageList.add(R.drawable.thermometer);
        addDeviceAdapter.setDeviceImageList(deviceImageList);
    }
}
