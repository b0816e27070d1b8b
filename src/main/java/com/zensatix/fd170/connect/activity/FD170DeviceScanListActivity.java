/*
 * Lists nearby bands from a Bluetooth scan and hands the chosen one to the pairing screen.
 * onCreate starts the scan with this activity as its IScanListener. Each reported device that
 * passes the FD170 name check is added to mBleDeviceList, which is re-sorted by signal strength
 * and passed to the adapter again. Tapping a row stops the scan, records the app choice, fires
 * START_SERVICE, routes to the pair guide with the device's MAC and name, and finishes. Cancel and
 * onDestroy also stop the scan.
 */
package com.zensatix.fd170.connect.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.ble.scan.IScanListener;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.fd170.connect.adapter.BleDevice;
import com.zensatix.fd170.connect.adapter.ScanDeviceAdapter;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 蓝牙扫描设备的界面
 */
public class FD170DeviceScanListActivity extends BaseActivity implements IScanListener, BleEvent {
    private static final String TAG = "DeviceListActivity";
    //蓝牙列表部分
    private ListView listView1;
    private ScanDeviceAdapter deviceAdapter1;
    private List<BleDevice> mBleDeviceList = new ArrayList<>();

    private ProgressBar scan_pbar;
    private DeviceInfo deviceInfo;

    /**
     * Set when the activity object is built, so each BleDevice.time is the number of milliseconds
     * since then; a device reported 1500 ms later gets time 1500.
     */
    private long startTime = System.currentTimeMillis();
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_scan_list);
        //获取蓝牙过滤器
        filter = getIntent().getStringExtra("filter");
        //初始化View
        initView();
        //保存配对的设备信息
        deviceInfo = new DeviceInfo();
        scan_pbar.setVisibility(View.VISIBLE);
        //进行扫描
        FD170BleManager.getInstance().startScan(this);
    }

    private void initView() {
        scan_pbar = (ProgressBar) findViewById(R.id.device_scan_pbar);
        //------------------------- listview --------------------------
        listView1 = (ListView) findViewById(R.id.device_listview1);
        // 为ListView设置Item点击监听
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //设备选择结束，则停止扫描
                FD170BleManager.getInstance().stopScan();
                //保存配对的设备MAC
                deviceInfo.setDeviceMac(mBleDeviceList.get(position).mac);
                //保存配对的设备的名称
                deviceInfo.setDeviceName(mBleDeviceList.get(position).name);
                //保存配对的设备图标
                deviceInfo.setDevicesIcon(R.drawable.band_pair_01);
                SharedPreferencesUser.setSharedIntData(FD170DeviceScanListActivity.this, SharedPreferencesUser.IS_APP, IsAppEnum.FD170.ordinal());
                //发送开启后台通讯服务事件
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.START_SERVICE, "");

                // The path and the extra keys must match the @Route path and the getStringExtra
                // keys in FD170DevicePairGuideActivity, or the pairing screen opens without its
                // MAC.
                ARouter.getInstance().build("/fd170/FD170DevicePairGuideActivity")
                        .withString("ble_mac", deviceInfo.getDeviceMac())
                        .withString("ble_name", deviceInfo.getDeviceName())
                        .navigation();

                //关闭当前页面
                FD170DeviceScanListActivity.this.finish();
            }
        });
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        //------------------------- listview end --------------------------
        deviceAdapter1 = new ScanDeviceAdapter(this);
        deviceAdapter1.setDeviceList(mBleDeviceList);
        listView1.setAdapter(deviceAdapter1);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cancel_tv) {
            FD170BleManager.getInstance().stopScan();
            FD170DeviceScanListActivity.this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void OnScanning() {
        Log.i(TAG, "OnScanning: ...");
    }

    @Override
    public void OnScanEnd(int scanResult) {
        Log.i(TAG, "OnScanEnd: ...");
        // Only the progress bar reacts to the end of the scan; rows already listed stay
        // selectable.
        scan_pbar.setVisibility(View.GONE);
    }

    @Override
    public void OnScanNewDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        BleDevice bleDevice = new BleDevice();
        bleDevice.device = device;
        bleDevice.name = name;
        bleDevice.mac = device.getAddress();
        bleDevice.rssi = rssi;
        bleDevice.scanRecord = scanRecord;
        bleDevice.time = (System.currentTimeMillis() - startTime);
        if (filter == null) {
            filter = "zensatix band";
        }
        // Devices without an address, or whose name fails checkFD170BleName, are dropped. Each
        // accepted report re-sorts the whole list, so the rows can reorder while the user is
        // looking at them.
        if (device.getAddress() != null && BaseUtils.checkFD170BleName(name)) {
            LoggerUtil.i(TAG, "scan state = " + device.getBondState() + " mac =  " + device.getAddress() + " name = " + name);
            mBleDeviceList.add(bleDevice);
            Collections.sort(mBleDeviceList, mComparator);
            deviceAdapter1.setDeviceList(mBleDeviceList);
        }
    }

    private Comparator<BleDevice> mComparator = new Comparator<BleDevice>() {
        @Override
        public int compare(BleDevice d1, BleDevice d2) {
            // Sorts strongest signal first: for d1 at -70 and d2 at -40 the result is 30, so d1
            // sorts after d2. RSSI values are small, so the subtraction cannot overflow.
            return d2.rssi - d1.rssi; // 降序
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
        // Stopping the scan here also covers leaving the screen by a route other than cancel or a
        // row tap, so scan callbacks do not reach a destroyed activity.
        FD170BleManager.getInstance().stopScan();
    }

    @Override
    public void updateView(BleEventImp key, String action, Object... objs) {

    }
}
