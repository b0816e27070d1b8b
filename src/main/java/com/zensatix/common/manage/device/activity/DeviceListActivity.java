/*
 * Lists watch models available for pairing and sends the tapped one to the same pairing route used
 * for wristbands, passing its name along. onCreate first looks up the views, then
 * testBraceletData1 fills deviceList1 with four entries, and then initData hands that exact list
 * to a fresh adapter. Because both the adapter and the click handler read the one list object, a
 * tapped row's position is a valid index into deviceList1. Tapping the "device not found" text
 * opens a custom two-button dialog whose buttons both just close it.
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
public class DeviceListActivity extends BaseActivity {
    private static final String TAG = "DeviceListActivity";

    private ScrollDisabledListView listView1;

    private DeviceAdapter deviceAdapter1;

    /**
     * Backing data for the rows; the adapter keeps this reference, so the order here is the order
     * on screen.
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
        initTitleBar(R.string.add_device_type_watch);

        listView1 = findViewById(R.id.device_listview1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes deviceList1 directly, since the adapter draws that list in
                // the same order.
                DeviceViewInfo deviceViewInfo = deviceList1.get(position);
                // filterName carries the localized display name, so the pairing screen receives
                // different text depending on the device language.
                ARouter.getInstance().
                        build("/fd170/FD170DevicePairActivity").
                        withString("filterName",deviceViewInfo.getDeviceName()).
                        navigation();
            }
        });


        TextView device_no_find_tv = findViewById(R.id.device_no_find_tv);
        // Clicks on this text are sent to this activity's onClick override below.
        device_no_find_tv.setOnClickListener(this);
    }

    private void initData() {
        deviceAdapter1 = new DeviceAdapter(this);
        deviceAdapter1.setDeviceList(deviceList1);
        listView1.setAdapter(deviceAdapter1);
    }

    private void testBraceletData1() {
        // Clearing first keeps a repeated call from duplicating entries.
        deviceList1.clear();
        // The four entries are added in the order they appear on screen: positions 0 to 3, each
        // with a name string, a description string and a drawable id.
        DeviceViewInfo deviceViewInfo = new DeviceViewInfo();
        deviceViewInfo.setDeviceName(AppConfig.mContext.getResources().getString(R.string.device_detail_title_170));
        deviceViewInfo.setDeviceText(AppConfig.mContext.getResources().getString(R.string.text_b12));
        deviceViewInfo.setDevicesIcon(R.drawable.image_05);
        deviceList1.add(deviceViewInfo);

        DeviceViewInfo deviceViewInfo5 = new DeviceViewInfo();
        deviceViewInfo5.setDeviceName(AppConfig.mContext.getResources().getString(R.string.device_detail_title_178));
        deviceViewInfo5.setDeviceText(AppConfig.mContext.getResources().getString(R.string.text_b8));
        deviceViewInfo5.setDevicesIcon(R.drawable.image_09);
        deviceList1.add(deviceViewInfo5);

        DeviceViewInfo deviceViewInfo4 = new DeviceViewInfo();
        deviceViewInfo4.setDeviceName(AppConfig.mContext.getResources().getString(R.string.device_detail_title_017));
        deviceViewInfo4.setDeviceText(AppConfig.mContext.getResources().getString(R.string.text_b16));
        deviceViewInfo4.setDevicesIcon(R.drawable.gammawatch_pairing_picture_small);
        deviceList1.add(deviceViewInfo4);

        DeviceViewInfo deviceViewInfo2 = new DeviceViewInfo();
        deviceViewInfo2.setDeviceName(AppConfig.mContext.getResources().getString(R.string.device_detail_title_023));
        deviceViewInfo2.setDeviceText(AppConfig.mContext.getResources().getString(R.string.text_b17));
        deviceViewInfo2.setDevicesIcon(R.drawable.image_zy023);
        deviceList1.add(deviceViewInfo2);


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
        View view = LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(DeviceListActivity.this).create();
        // show() comes first because AlertDialog builds its default layout on first show; setting
        // the custom view afterwards replaces that layout.
        dialog.show();
        dialog.getWindow().setContentView(view);
        // A ColorDrawable of 0 is transparent, so only the custom layout's background is drawn.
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

        // Labelled with the close string, this button does the same as cancel and only dismisses
        // the dialog.
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


}
