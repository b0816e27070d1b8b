/*
 * Lets the user pick one nearby Bluetooth LE watch to pair, then hands the chosen device on to a
 * guide screen. onCreate reads the optional "filterName" extra, which picks the title, picture and
 * hint text and later narrows which advertised names are shown. It also starts
 * FD170BleDataSyncService. The pair button runs a chain of gates: Bluetooth on, then no device of
 * this family already held (otherwise a disconnect dialog), then location services on, then
 * runtime permissions. Only then does showScanDialog open. Scan results arrive through the
 * IScanListener callbacks into mBleDeviceList, which is shared by the callbacks, the adapter and
 * the item click handler. The dialog must be built before scanning starts, because the callbacks
 * use scan_pbar and deviceAdapter, which are assigned only there.
 */
package com.zensatix.fd170.connect.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.bleutil.BleHelper;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.ble.scan.IScanListener;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.fd170.connect.adapter.BleDevice;
import com.zensatix.fd170.connect.adapter.ScanDeviceAdapter;
import com.zensatix.fd170.service.FD170BleDataSyncService;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ARouter opens this screen by this path; callers may add a "filterName" string extra to select a
 * device model.
 */
@Route(path = "/fd170/FD170DevicePairActivity")
public class FD170DevicePairActivity extends BaseActivity implements IScanListener, BleEvent {
    private ListView listView;

    private static final java.lang.String    TAG             = "FD170DevicePairActivity";
    /**
     * Assigned only when the scan dialog is built; OnScanEnd hides it when the scan stops.
     */
    private              ProgressBar         scan_pbar;
    private              BleHelper           mBleHelper;
    /**
     * Kept as an Activity reference for the PermissionsUtils calls, which need an Activity rather
     * than a Context.
     */
    private              Activity            act;
    /**
     * Created per scan dialog; OnScanNewDevice pushes the sorted list into it on every accepted
     * result.
     */
    private              ScanDeviceAdapter   deviceAdapter;
    /**
     * Holds the mac, name and icon of the tapped scan entry; the mac and name are then passed to
     * the guide screen.
     */
    private              DeviceInfo          deviceInfo;
    /**
     * Request code used when opening the system location settings from the GPS prompt in onClick.
     */
    private final int    GPS_REQUEST_CODE = 10;
    /**
     * May be null when the caller gives no extra; null selects the generic title and disables
     * model-specific scan filtering.
     */
    private String filterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_pair);
        act = this;
        filterName = getIntent().getStringExtra("filterName");
        // Created here, before any dialog exists, so the list item click can always write into it.
        deviceInfo = new DeviceInfo();
        initView();
        initData();
        LoggerUtil.i(TAG, "filterName = " + filterName, "scan/scan.txt", false);
        // The application context is used so the service is not started from this short-lived
        // screen's context.
        Intent _SERVICEIntent = new Intent(this.getApplicationContext(), FD170BleDataSyncService.class);
        // From Android O, background-limited apps must use startForegroundService, and the started
        // service then has to call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(_SERVICEIntent);
        } else {
            this.startService(_SERVICEIntent);

        }

    }


    private void initView() {
        TextView device_no_find_tv = (TextView) findViewById(R.id.device_no_find_tv);
        ImageView device_image_iv = (ImageView) findViewById(R.id.device_image_iv);
        // Most branches use equals, but the title_016 branch uses contains. So any filterName that
        // includes that title string gets the external-equipment picture. A name that matches none
        // of the branches keeps the layout's default picture and hint.
        if (filterName != null) {
            initTitleBar(filterName);
            if (filterName.equals(getString(R.string.device_detail_title_008))) {
                device_image_iv.setImageDrawable(getDrawable(R.drawable.zy008id));
                device_no_find_tv.setText(R.string.text_pair_008_tip);
            } else if (filterName.contains(getString(R.string.device_detail_title_016))) {
                device_image_iv.setImageResource(R.drawable.external_equipment02);
                device_no_find_tv.setText(R.string.text_pair_tip2);
            } else if (filterName.equals(getString(R.string.device_detail_title_023))) {
                device_image_iv.setImageDrawable(getDrawable(R.drawable.zy023_image));
                device_no_find_tv.setText(R.string.text_pair_023_tip);
            } else if (filterName.equals(getString(R.string.device_detail_title_178))) {
                device_image_iv.setImageResource(R.drawable.fd178_image);
                device_no_find_tv.setText(R.string.text_pair_178_tip);
            } else if (filterName.equals(getString(R.string.device_detail_title_025))) {
                device_image_iv.setImageDrawable(getDrawable(R.drawable.alpha_watch_pro_01));
                device_no_find_tv.setText(R.string.text_pair_025_tip);
            } else if (filterName.equals(getString(R.string.device_detail_title_017))) {
                device_image_iv.setImageDrawable(getDrawable(R.drawable.gammawatch_pairing_picture));
                device_no_find_tv.setText(R.string.text_pair_017_tip);
            }
        } else {
            initTitleBar(R.string.text_fd_shoubiao);
        }
        // The activity itself is the listener; onClick tells the two views apart by id.
        findViewById(R.id.back_iv_fd170).setOnClickListener(this);
        findViewById(R.id.device_pair_bt_fd170).setOnClickListener(this);
    }


    private void initData() {
        mBleHelper = new BleHelper(this);
        // The empty check comes first so contains is never called on a null filterName. The ZY017
        // tip appears only when the device language contains "zh".
        if (!CommonUtils.isEmtype(filterName) && filterName.contains(getString(R.string.device_detail_title_017))) {
            if (getLanguage().contains("zh")) {
                showZY017TipDialog();
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the two ids handled here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_iv_fd170) {
            finish();
        } else if (id == R.id.device_pair_bt_fd170) {
            if (mBleHelper.isBluetoothEnable()) {
                // 是否持有连接设备，如果持有就弹出断开提示
                String mac = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
                // The scan path is taken when the manager holds no mac, or the stored name is not
                // an FD170-family name. Example: a connected mac plus a stored FD170 name goes to
                // the disconnect dialog; an empty mac always goes to scanning.
                if (CommonUtils.isEmtype(FD170BleManager.getInstance().getMac()) || !BaseUtils.checkFD170BleName(mac)) {
                    // Scanning is gated on location services being on. The dialog's cancel button
                    // does nothing, so the user stays on this screen.
                    if (BaseUtils.checkGPSIsOpen(this)) {
                        // 添加相关权限
                        requestPermissions();
                    } else {
                        //跳转到手机设置界面
                        new AlertDialog.Builder(this)
                                .setTitle(AppConfig.mContext.getResources().getString(R.string.text_tip))
                                .setMessage(AppConfig.mContext.getResources().getString(R.string.text_request_gps))
                                .setNegativeButton(AppConfig.mContext.getResources().getString(R.string.common_cancel), (dialog, which) -> {
                                })
                                .setPositiveButton(AppConfig.mContext.getResources().getString(R.string.text_settings), (dialog, which) -> {
                                    // The settings screen opens with GPS_REQUEST_CODE; the user
                                    // presses the pair button again after returning.
                                    Intent setIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(setIntent, GPS_REQUEST_CODE);
                                }).setCancelable(false).show();
                    }
                } else {
                   showDisconnectOtherDeviceDialog();
                }

            } else {
                showOpenSystemBleDialog();
            }
        }
    }

    private void requestPermissions() {
        // API 31 and above treat BLUETOOTH_SCAN and BLUETOOTH_CONNECT as runtime permissions, so
        // they are checked alongside both location permissions.
        if (Build.VERSION.SDK_INT > 30) { // 已到Android12，单独处理
            // All four must be granted to scan; if any one is missing, all four are requested
            // together.
            if (PermissionsUtils.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) && PermissionsUtils.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) && PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {//判断当前是否有蓝牙权限
                showScanDialog();
            } else {//没有权限就申请
                // The explanation dialog is shown together with the system request so the user
                // sees why the permissions are asked.
                PermissionsDialog.show(this, getString(R.string.welcome_2_6) + "\n" + getString(R.string.welcome_2_7));
                PermissionsUtils.requestPermissions(act, new String[]{
                        // 兼容Android 12
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                });
            }
        } else {
            // Below API 31, BLUETOOTH is an install-time permission, so in practice the two
            // location permissions decide this branch.
            if (PermissionsUtils.checkSelfPermission(Manifest.permission.BLUETOOTH) && PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {//判断当前是否有蓝牙权限
                // 扫描弹窗
                showScanDialog();
            } else {
                // LOCATION_PERMISSION defaults to true, meaning "not asked yet". Example: on the
                // first tap the flag is true, so the else branch requests. After a "don't ask
                // again" refusal the flag is false and neither location permission wants a
                // rationale, so only the settings dialog can help.
                if (!SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.LOCATION_PERMISSION, true) && !PermissionsUtils.shouldShowRequestPermissionRationale(act, android.Manifest.permission.ACCESS_COARSE_LOCATION) && !PermissionsUtils.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //权限已被拒绝过，弹窗提示到设置页面去设置
                    PermissionsUtils.showPermissionDialog(act, AppConfig.mContext.getResources().getString(R.string.dialog_open_ble_authority));
                } else {
                    // The flag is cleared before requesting, so the next refusal can be told apart
                    // from a first-time request.
                    SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.LOCATION_PERMISSION, false);
                    //首次进入app的时候，绑定设备，则会走这个
                    PermissionsDialog.show(this, getString(R.string.welcome_2_6) + "\n" + getString(R.string.welcome_2_7));
                    PermissionsUtils.requestPermissions(act, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,});
                }
            }
        }
    }

    /**
     * List positions shown in the dialog are indexes into this list, which is why the item click
     * can read mBleDeviceList.get(position). It is emptied on cancel and on destroy.
     */
    private List<BleDevice> mBleDeviceList = new ArrayList<>();
    /**
     * Sorts strongest signal first. Example: with rssi -70 and -40, compare(-70 entry, -40 entry)
     * returns -40 - (-70) = 30, so the -40 device is placed before the -70 one.
     */
    private Comparator<BleDevice> mComparator = new Comparator<BleDevice>() {
        @Override
        public int compare(BleDevice descriptor, BleDevice t1) {
            return   t1.rssi - descriptor.rssi;
        }
    };

    // 蓝牙扫描弹窗
    private void showScanDialog() {
        //初始化控件
        View viewHelp = LayoutInflater.from(this).inflate(R.layout.dialog_scan, null);
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own content while it is being shown.
        Dialog dialog1 = new AlertDialog.Builder(this).create();
        dialog1.show();
        dialog1.getWindow().setContentView(viewHelp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the Cancel text or a list tap closes the scan dialog.
        dialog1.setCancelable(false);
        scan_pbar = viewHelp.findViewById(R.id.device_scan_pbar);
        listView = viewHelp.findViewById(R.id.device_listview1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning stops first so no further callback changes mBleDeviceList while the
                // tapped position is read.
                FD170BleManager.getInstance().stopScan();
                deviceInfo.setDeviceMac(mBleDeviceList.get(position).mac);
                deviceInfo.setDeviceName(mBleDeviceList.get(position).name);
                deviceInfo.setDevicesIcon(R.drawable.band_pair_01);
                // Records the FD170 enum ordinal under IS_APP to mark which device family the app
                // now serves.
                SharedPreferencesUser.setSharedIntData(FD170DevicePairActivity.this, SharedPreferencesUser.IS_APP, IsAppEnum.FD170.ordinal());
                // Broadcasts START_SERVICE with an empty payload to listeners of
                // BlePropertyObservable.
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.START_SERVICE, "");
                // The guide screen receives the chosen device as the "ble_mac" and "ble_name"
                // extras.
                ARouter.getInstance().build("/fd170/FD170DevicePairGuideActivity").withString("ble_mac", deviceInfo.getDeviceMac()).withString("ble_name", deviceInfo.getDeviceName()).navigation();

                dialog1.dismiss();
                // Finishing removes this screen, so Back from the guide screen does not return to
                // pairing.
                finish();
            }
        });
        viewHelp.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止扫描
                FD170BleManager.getInstance().stopScan();
                // Emptying the shared list means the next scan dialog starts with no stale
                // entries.
                mBleDeviceList.clear();
                dialog1.dismiss();
            }
        });
        // 设置蓝牙列表数据
        deviceAdapter = new ScanDeviceAdapter(this);
        // The adapter gets the same list instance that the scan callbacks fill.
        deviceAdapter.setDeviceList(mBleDeviceList);
        listView.setAdapter(deviceAdapter);
        scan_pbar.setVisibility(View.VISIBLE);
        // Starts last, with this activity as the IScanListener, because the callbacks need
        // scan_pbar and deviceAdapter assigned above.
        FD170BleManager.getInstance().startScan(FD170DevicePairActivity.this);

    }

    /**
     * Cancel closes the whole pairing screen, while confirm closes only the tip and leaves the
     * screen open.
     */
    private void showZY017TipDialog() {
        //初始化控件
        View viewHelp = LayoutInflater.from(this).inflate(R.layout.zy017_dialog_tip, null);
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(viewHelp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps and Back are both blocked, so one of the two buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView zy017_tv_cancel = viewHelp.findViewById(R.id.zy017_tv_cancel);
        TextView zy017_tv_confirm = viewHelp.findViewById(R.id.zy017_tv_confirm);
        zy017_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                finish();
            }
        });
        zy017_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    // 提示权限列表
    public void showPermissionDialog() {
        //初始化控件
        View viewHelp = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        // Confirm sends the user to this app's system details page to grant permissions; cancel
        // only closes the dialog.
        Dialog dialog1 = new AlertDialog.Builder(this).create();
        dialog1.show();
        dialog1.getWindow().setContentView(viewHelp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_title_tv = viewHelp.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(R.string.text_remind);
        TextView dialog_content_tv = viewHelp.findViewById(R.id.dialog_content_tv);
        dialog_content_tv.setText(R.string.dialog_open_ble_authority);
        TextView cancel_tv = viewHelp.findViewById(R.id.dialog_cancel_tv);
        cancel_tv.setText(R.string.common_cancel);
        TextView again_tv = viewHelp.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                //引导用户到设置中去进行设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" URI for this app so the settings screen opens on its own
                // entry.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }

        });
    }

    // 提示打开系统蓝牙
    public void showOpenSystemBleDialog() {
        //初始化控件
        View viewHelp = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        // Confirm asks BleHelper to turn Bluetooth on; cancel leaves it off and the user must
        // press pair again.
        Dialog dialog1 = new AlertDialog.Builder(this).create();
        dialog1.show();
        dialog1.getWindow().setContentView(viewHelp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_title_tv = viewHelp.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(R.string.text_remind);
        TextView dialog_content_tv = viewHelp.findViewById(R.id.dialog_content_tv);
        dialog_content_tv.setText(R.string.dialog_open_ble_content);
        TextView cancel_tv = viewHelp.findViewById(R.id.dialog_cancel_tv);
        cancel_tv.setText(R.string.common_cancel);
        TextView again_tv = viewHelp.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                mBleHelper.enable();
            }

        });
    }

    /**
     * Confirm disconnects the current device, clears the stored BLE_MAC and BLE_NAME, then
     * continues straight into the permission check and scan, as onClick would.
     */
    public void showDisconnectOtherDeviceDialog() {
        //初始化控件
        View viewHelp = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        Dialog dialog1 = new AlertDialog.Builder(this).create();
        dialog1.show();
        dialog1.getWindow().setContentView(viewHelp);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_title_tv = viewHelp.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(R.string.text_remind);
        TextView dialog_content_tv = viewHelp.findViewById(R.id.dialog_content_tv);
        // Both format placeholders in the message receive the value stored under BLE_NAME.
        String mac = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        if (SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME).toLowerCase().contains("fd159")) {
            dialog_content_tv.setText(String.format(getString(R.string.dialog_discon_content), mac, mac));
        } else {
            dialog_content_tv.setText(String.format(getString(R.string.dialog_discon_content), mac, mac));
        }
        TextView cancel_tv = viewHelp.findViewById(R.id.dialog_cancel_tv);
        cancel_tv.setText(R.string.common_cancel);
        TextView again_tv = viewHelp.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                FD170BleManager.getInstance().disconnect();
                // With the stored name cleared, the next pair tap passes the name check in onClick
                // and goes to scanning.
                SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, "");
                SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, "");
                // Continues the same flow onClick uses after the disconnect gate, so the user need
                // not tap pair again.
                requestPermissions();
            }

        });
    }


    @Override
    public void OnScanning() {
        // Only logs; the progress bar is already visible from showScanDialog.
        Log.i(TAG, "OnScanning: ...");
    }

    @Override
    public void OnScanEnd(int BleCnt) {
        Log.i(TAG, "OnScanEnd: ...");
        // Relies on showScanDialog having assigned scan_pbar; that dialog is where this class
        // starts a scan.
        scan_pbar.setVisibility(View.GONE);
    }

    @Override
    public void OnScanNewDevice(BluetoothDevice device, String BleName, int rssi, byte[] ScanRecord) {
        // The entry is filled before filtering and simply dropped if a check below rejects it.
        BleDevice bean = new BleDevice();
        bean.device = device;
        bean.name = BleName;
        bean.mac = device.getAddress();
        bean.rssi = rssi;
        bean.scanRecord = ScanRecord;
        // A name must first pass the general FD170-family check. A matching filterName then
        // narrows it to one model. "ZY016" is compared as a literal here, unlike initView's
        // resource-based contains, and a null or unmatched filterName accepts any family name.
        if (device.getAddress() != null && BaseUtils.checkFD170BleName(BleName)) {
            if (getString(R.string.device_detail_title_008).equals(filterName)) {
                if (!BaseUtils.checkISZY008BleName(BleName)) {
                    return;
                }
            } else if (getString(R.string.device_detail_title_170).equals(filterName)) {
                if (!BaseUtils.checkISFD170BleName(BleName)) {
                    return;
                }
            } else if ("ZY016".equals(filterName)) {
                if (!BaseUtils.checkISZY016BleName(BleName)) {
                    return;
                }
            } else if (getString(R.string.device_detail_title_178).equals(filterName)) {
                if (!BaseUtils.checkISFD178BleName(BleName)) {
                    return;
                }
            } else if (getString(R.string.device_detail_title_025).equals(filterName)) {
                if (!BaseUtils.checkIsZY025BleName(BleName)) {
                    return;
                }
            }else if (getString(R.string.device_detail_title_017).equals(filterName)) {
                if (!BaseUtils.checkISZY017BleName(BleName)) {
                    return;
                }
            }else if (getString(R.string.device_detail_title_023).equals(filterName)) {
                if (!BaseUtils.checkISZY023BleName(BleName)) {
                    return;
                }
            }
            LoggerUtil.i(TAG, "scan state = " + device.getBondState() + " mac =  " + device.getAddress() + " name = " + BleName);
            // Each accepted result is appended, the list is re-sorted by signal strength, and it
            // is handed back to the adapter so the dialog refreshes.
            mBleDeviceList.add(bean);
            Collections.sort(mBleDeviceList, mComparator);
            deviceAdapter.setDeviceList(mBleDeviceList);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the scan on destroy keeps callbacks from touching this finished screen's views;
        // the shared list is emptied as well.
        FD170BleManager.getInstance().stopScan();
        mBleDeviceList.clear();

    }

}
