/*
 * Lists wristband models available for pairing and sends the tapped one to a pairing route.
 * onCreate must call initView, testBraceletData1 and initData in that order: the views are looked
 * up first, then the list is filled, and then initData gives that same list object to a new
 * adapter. Because of this, click positions index directly into deviceList1. A "device not found"
 * text opens a custom dialog whose two buttons both just close it.
 */
package com.zensatix.common.manage.device.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.manage.device.adapter.DeviceAdapter;
import com.zensatix.common.manage.device.info.DeviceViewInfo;
import com.zensatix.common.view.ScrollDisabledListView;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class DeviceBandListActivity extends BaseActivity {
    private static final String TAG = "DeviceListActivity";

    private ScrollDisabledListView listView1;

    private TextView device_no_find_tv;
    private DeviceAdapter deviceAdapter1;

    /**
     * Shared by the adapter and the click handler; setDeviceList stores this same reference, not a
     * copy.
     */
    private List<DeviceViewInfo> deviceList1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initView();

        testBraceletData1();

        initData();
    }

    private void initView() {
        initTitleBar(R.string.add_device_type_wristband);

        listView1 = findViewById(R.id.device_listview1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the index in deviceList1, because the adapter draws that
                // list in order.
                DeviceViewInfo deviceViewInfo = deviceList1.get(position);
                // The route receives the displayed device name, a localized resource string, as
                // filterName, so the value the pairing screen gets changes with the device
                // language.
                ARouter.getInstance().
                        build("/fd170/FD170DevicePairActivity").
                        withString("filterName",deviceViewInfo.getDeviceName()).
                        navigation();
            }
        });

        device_no_find_tv = findViewById(R.id.device_no_find_tv);
        // Clicks on this text reach this activity's onClick override further down.
        device_no_find_tv.setOnClickListener(this);
    }


    private void initData() {
        deviceAdapter1 = new DeviceAdapter(this);

        deviceAdapter1.setDeviceList(deviceList1);
        listView1.setAdapter(deviceAdapter1);
    }

    private void testBraceletData1() {
        // Clearing first means a repeated call rebuilds the two entries instead of appending
        // duplicates.
        deviceList1.clear();
        DeviceViewInfo deviceViewInfo2 = new DeviceViewInfo();
        // Names and descriptions are read through AppConfig.mContext's resources, not through this
        // activity.
        deviceViewInfo2.setDeviceName(AppConfig.mContext.getResources().getString(R.string.device_detail_title_008));
        deviceViewInfo2.setDeviceText(AppConfig.mContext.getResources().getString(R.string.device_detail_title_008_tips));
        deviceViewInfo2.setDevicesIcon(R.drawable.image_01);
        deviceList1.add(deviceViewInfo2);

        DeviceViewInfo deviceViewInfo1 = new DeviceViewInfo();
        deviceViewInfo1.setDeviceName(AppConfig.mContext.getResources().getString(R.string.text_b13));
        deviceViewInfo1.setDeviceText(AppConfig.mContext.getResources().getString(R.string.text_b14));
        deviceViewInfo1.setDevicesIcon(R.drawable.sign_in_cateye_id);
        deviceList1.add(deviceViewInfo1);
    }

    /**点击事件调用*/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.device_no_find_tv) {
            //未找到设备
            showFailDialog();
        }
    }

    public void showFailDialog() {
        // 首先得到整个View
        View view = LayoutInflater.from(DeviceBandListActivity.this).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(DeviceBandListActivity.this).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when it is first shown and would cover a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
        // A color value of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView title_tv = view.findViewById(R.id.dialog_title_tv);
        title_tv.setText(R.string.dialog_device_pair_title);

        TextView content_tv = view.findViewById(R.id.dialog_content_tv);
        content_tv.setText(R.string.dialog_device_pair_content);

        TextView dialog_cancel_tv = view.findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setText(R.string.common_cancel);

        TextView dialog_again_tv = view.findViewById(R.id.dialog_again_tv);
        dialog_again_tv.setText(R.string.text_close);

        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This button carries the close label and, like the cancel button, only dismisses the
        // dialog.
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


}
