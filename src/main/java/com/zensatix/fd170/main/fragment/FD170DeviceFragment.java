/*
 * Shows the device tab for a paired Bluetooth band: a fixed two-item shop grid, then either an
 * add-device prompt or a card with the stored device's name, image, connection state, battery
 * level and update dot, plus entries for QR pairing, watch faces, reconnecting and device details.
 * The stored name and MAC in SharedPreferencesBle, the manager's bond state and the isVisible flag
 * together decide what show() draws. show() runs again for each connection, battery and unbind
 * event delivered to updateView. onActivityCreated registers for those events, builds the
 * Bluetooth helper, draws once, fills the grid and installs the permission listener; onDestroy
 * unregisters. Adding a device goes requestPermission, then onRequestPermissionsResult, then the
 * PermissionListener, which opens AddDeviceActivity on a full grant or when the call-answering
 * permission is the only one refused and cannot be asked again.
 */
package com.zensatix.fd170.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.ble.bleutil.BleHelper;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.listener.PermissionListener;
import com.zensatix.common.manage.device.activity.AddDeviceActivity;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.devices.FD178DetailActivity;
import com.zensatix.fd170.devices.Fd170DetailActivity;
import com.zensatix.fd170.devices.ZY008DetailActivity;
import com.zensatix.fd170.devices.ZY016DetailActivity;
import com.zensatix.fd170.devices.ZY017DetailActivity;
import com.zensatix.fd170.devices.ZY023DetailActivity;
import com.zensatix.fd170.devices.dial.FD170ClockDialListActivity;
import com.zensatix.fd170.main.adapter.ShopAdapter;
import com.zensatix.fd170.main.adapter.entity.ShopList;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.exception.CrashExceptionHandler;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements BleEvent so that the observable can deliver the events listed in initAction to
 * updateView; the ViewListCallback methods have empty bodies here.
 */
public class FD170DeviceFragment extends BaseFragment implements ViewListCallback, BleEvent {
    public static final int PERMISSIONS_REQUEST_CODE_QR = 103;
    /**
     * Request code used by every add-device entry point; both switches in the PermissionListener
     * act only on this code, and they open AddDeviceActivity for it.
     */
    public static final int PERMISSIONS_REQUEST_CODE_ALL = 102;//所有权限

    /**
     * Handled the same way as PERMISSIONS_REQUEST_CODE_ALL in onRequestPermissionsResult, but the
     * listener's switches fall to their default for it, so a grant under this code reaches
     * onGranted and starts nothing.
     */
    public static final int PERMISSIONS_REQUEST_CODE_DEFAULT = 101;//除去QR已经ALl 的默认
    private static final String TAG = "FD170DeviceFragement";
    /**
     * Request code for the app-details settings screen that OnNeverAskAgain opens.
     */
    public static final int PERMISSIONS_SETTING_CODE = 100;
    /**
     * Installed by initPermissionListener during onActivityCreated. requestPermission and
     * onRequestPermissionsResult check it for null before each call, so a result that arrives
     * while it is null is dropped silently.
     */
    public PermissionListener listener;
    /**
     * Requested when SDK_INT is 30 or lower. requestPermission asks only for the entries not yet
     * granted.
     */
    public static String[] permission1 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,                                                         // 获取位置权限
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,                                                               // 读取手机状态权限
            Manifest.permission.ANSWER_PHONE_CALLS,                                                             // 接听电话
            Manifest.permission.READ_CONTACTS,                                                                  // 读取通讯录
            Manifest.permission.READ_CALL_LOG,                                                                  // 读取通话记录权限
            Manifest.permission.CALL_PHONE                                                                      // 获取呼叫电话权限
    };

    /**
     * The same list as permission1 plus the Bluetooth scan and connect permissions, which are
     * runtime permissions only from API 31. That is why onClick picks this list when SDK_INT > 30.
     */
    public static String[] permission2 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,                                                         // 获取位置权限
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,// 扫描蓝牙需要
            Manifest.permission.READ_PHONE_STATE,                                                               // 读取手机状态权限
            Manifest.permission.ANSWER_PHONE_CALLS,                                                             // 接听电话
            Manifest.permission.READ_CONTACTS,                                                                  // 读取通讯录
            Manifest.permission.READ_CALL_LOG,                                                                  // 读取通话记录权限
            Manifest.permission.CALL_PHONE                                                                      // 获取呼叫电话权限
    };

    public PermissionListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener; only the latest one receives grant and denial callbacks.
     */
    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Set from getActivity() in onCreateView and used as the context for preference reads,
     * permission checks and intents; it is null before the view is created.
     */
    private Activity mAct;
    /**
     * Request code passed when the location-settings screen is opened from the dialog in
     * startScanQRCode.
     */
    private int GPS_REQUEST_CODE = 10;
    /**
     * Created in onActivityCreated. The reconnect click, the QR scan path and the enable-Bluetooth
     * dialog all call it, so they depend on that step having run.
     */
    private BleHelper mBleHelper;
    /**
     * add_llay is shown when no matching device is stored. ble_connect_ll and ble_power_ll form
     * the connected view inside device_connect_rl, and ble_reconnect_ll replaces them while a
     * reconnect is under way.
     */
    private LinearLayout add_llay, ble_power_ll, ble_connect_ll, ble_reconnect_ll;
    private RelativeLayout device_connect_rl;
    private ImageView conIv, batIv;
    private TextView bar_tv, nameTv, conTv, reconTv, pointTv;
    private ImageView deviceIv;
    /**
     * Rebuilt by initShopList, which clears the list first so that a repeated call does not
     * duplicate the two entries.
     */
    private List<ShopList> shopList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    /**
     * 是否可见状态
     */
    private boolean isVisible;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from BaseFragment and is kept across view recreation, so the layout is
        // inflated only once. The view lookups and click listeners below still run on every call,
        // re-binding the fields to the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fd170_fragment_device, null);
        }
        // Captured here, before onActivityCreated, because show() and the permission code read
        // preferences through mAct.
        mAct = getActivity();
        rootView.findViewById(R.id.fg_device_scan_iv).setOnClickListener(this);// 二维码扫描
        add_llay = (LinearLayout) rootView.findViewById(R.id.fg_device_add_llay);// 手环添加布局
        add_llay.setOnClickListener(this);
        bar_tv = (TextView) rootView.findViewById(R.id.item_device_r_bar_tv);
        rootView.findViewById(R.id.fg_device_add_tv).setOnClickListener(this);// 添加手环
        device_connect_rl = (RelativeLayout) rootView.findViewById(R.id.device_connect_rl);// 手环已连接布局
        device_connect_rl.setOnClickListener(this);
        nameTv = (TextView) rootView.findViewById(R.id.item_device_r_name_tv);
        pointTv = rootView.findViewById(R.id.item_device_r_point_tv);
        deviceIv = rootView.findViewById(R.id.item_device_r_icon_tv);
        ble_connect_ll = (LinearLayout) rootView.findViewById(R.id.ble_connect_ll);
        conIv = (ImageView) rootView.findViewById(R.id.item_device_r_con_iv);
        conTv = (TextView) rootView.findViewById(R.id.item_device_r_con_tv);
        reconTv = (TextView) rootView.findViewById(R.id.item_device_r_recon_tv);
        reconTv.setOnClickListener(this);
        ble_power_ll = (LinearLayout) rootView.findViewById(R.id.ble_power_ll);
        batIv = (ImageView) rootView.findViewById(R.id.item_device_r_b_iv);
        ble_reconnect_ll = (LinearLayout) rootView.findViewById(R.id.ble_reconnect_ll);
        mRecyclerView = rootView.findViewById(R.id.device_shop_rcv);
        //表盘
        rootView.findViewById(R.id.fg_device_biaopan_llay).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_device_tv_add_device).setOnClickListener(this);
        return rootView;
    }

    /**
     * The order matters. initAction subscribes to BLE events before the first draw, mBleHelper
     * must exist before any click path or dialog uses it, initShopList needs mRecyclerView from
     * onCreateView, and the permission listener must be in place before an add-device click can be
     * answered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAction();
        mBleHelper = new BleHelper(getActivity());
        // Unless onFragmentVisibleChange has already set isVisible to true, this first show()
        // takes the add-device branch even when a device is stored.
        show();
        initShopList();
        initPermissionListener();
    }

    /**
     * Builds the two fixed shop entries from string and drawable resources and binds them to the
     * grid. Each entry's title, text and image come straight from resources, so nothing here
     * depends on stored device data.
     */
    private void initShopList() {
        shopList.clear();
        ShopList zy008 = new ShopList();
        zy008.setTitle(AppConfig.mContext.getResources().getString(R.string.device_detail_title_008));
        zy008.setAbrie(AppConfig.mContext.getResources().getString(R.string.fragment_device_tv13));
        zy008.setImg(R.drawable.image_03);
        ShopList fd170 = new ShopList();
        fd170.setTitle(AppConfig.mContext.getResources().getString(R.string.device_detail_title_170));
        fd170.setAbrie(AppConfig.mContext.getResources().getString(R.string.fragment_device_tv20));
        fd170.setImg(R.drawable.fd170_image);
        shopList.add(zy008);
        shopList.add(fd170);
        ShopAdapter mShopAdapter = new ShopAdapter(getActivity(), shopList);
        // Two columns, so the two entries fill one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mShopAdapter);
    }

    /**
     * Only the events in this array are registered. The observable calls updateView for them until
     * onDestroy removes this fragment with removeListener.
     */
    private void initAction() {
        BleEventImp[] mBleEvent = new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON,// 蓝牙开
                FD170BleEvent.BLUETOOTH_OFF,// 蓝牙关
                FD170BleEvent.STATE_CONNECTED,// 已连接
                FD170BleEvent.STATE_CONNECTING,// 连接中
                FD170BleEvent.STATE_DISCONNECTED,// 已断开
                BaseBleEvent.BLE_POWER, // 电量
                FD170BleEvent.DEL_BAND_REFRESH,//删除绑定刷新
                FD170BleEvent.DEL_BAND_UPDATE,//删除绑定更新
        };
        BlePropertyObservable.getInstance().addListener(this, mBleEvent);
    }

    /**
     * Draws the device area from stored data only. First it sets the card image from the stored
     * name: the name checks run in order, the first match wins, and a non-empty name that matches
     * none gets the fd170 image. Then it chooses between the add layout and the connected card.
     */
    private void show() {
        String bleName = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_NAME);
        String bleMac = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_MAC);
        // An empty or missing name skips the image update, so the image set by an earlier call
        // stays in place.
        if (!TextUtils.isEmpty(bleName)) {
            if (BaseUtils.checkISZY008BleName(bleName)) {//ZY008_Band
                deviceIv.setImageResource(R.drawable.zy008id);
            } else if (BaseUtils.checkIsZY025BleName(bleName)) {//ZY025_Band
                deviceIv.setImageResource(R.drawable.alpha_watch_pro_01);
            } else if (BaseUtils.checkISFD170BleName(bleName)) {//FD170_Band
                deviceIv.setImageResource(R.drawable.fd170_image);
            } else if (BaseUtils.checkISZY016BleName(bleName)) {//ZY016_Band
                deviceIv.setImageResource(R.drawable.sign_in_cateye_id);
            } else if (BaseUtils.checkISFD178BleName(bleName)) {//FD178_Band
                deviceIv.setImageResource(R.drawable.fd178_image);
            } else if (BaseUtils.checkISZY017BleName(bleName)) {//ZY017_Band
                deviceIv.setImageResource(R.drawable.gammawatch_pairing_picture);
            } else if (BaseUtils.checkISZY023BleName(bleName)) {//FD_ZY023_Band
                deviceIv.setImageResource(R.drawable.zy023_image);
            } else {
                //未匹配到名称时，默认这个Band为FD170的Band
                deviceIv.setImageResource(R.drawable.fd170_image);
            }
        }

        //手表绑定状态判断
        if (!CommonUtils.isEmtype(bleMac) && BaseUtils.checkFD170BleName(bleName) && isVisible) {//指定连接
            // The card needs all three of the following: a non-empty stored MAC, a name accepted
            // by checkFD170BleName, and isVisible. For example, a stored MAC while the fragment is
            // hidden still shows the add layout.
            add_llay.setVisibility(View.GONE);
            device_connect_rl.setVisibility(View.VISIBLE);
            updateConnectUI(bleName);
        } else {
            // Hiding the fragment therefore resets the area to the add layout on the next call.
            // onFragmentVisibleChange and onResume call show() again once the fragment is visible.
            add_llay.setVisibility(View.VISIBLE);
            device_connect_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the card for a stored device. When the manager reports a bond, it shows the stored
     * battery percentage, the update dot and a battery image. Otherwise it shows the unlinked
     * state with a reconnect button, and it switches to the reconnect view if the manager is
     * already reconnecting.
     */
    private void updateConnectUI(String bleName) {
        nameTv.setText(bleName);
        if (FD170BleManager.getInstance().isBond()) {
            //连接
            int battery = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
            SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_CHARGING);
            LoggerUtil.e(TAG, "batter--->" + battery);
            bar_tv.setText(battery + "%");
            //红点显示
            if (FDBandUpdatePresenter.isHasNewBandVersion()) {
                pointTv.setVisibility(View.VISIBLE);
            } else {
                pointTv.setVisibility(View.GONE);
            }
            ble_connect_ll.setVisibility(View.VISIBLE);
            conIv.setImageResource(R.drawable.icon_bluetooth_link);
            conTv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));

            reconTv.setVisibility(View.GONE);
            // There are ten buckets: the top one needs 95 or more, and the rest use strict
            // greater-than in steps of ten. For example, 90 passes > 85 and gets the second image,
            // 50 passes > 45 and gets the sixth, and 15 passes none of the tests, so it falls to
            // the last.
            if (battery >= 95) {
                batIv.setBackgroundResource(R.drawable.dianci_01);
            } else if (battery > 85) {
                batIv.setBackgroundResource(R.drawable.dianci_02);
            } else if (battery > 75) {
                batIv.setBackgroundResource(R.drawable.dianci_03);
            } else if (battery > 65) {
                batIv.setBackgroundResource(R.drawable.dianci_04);
            } else if (battery > 55) {
                batIv.setBackgroundResource(R.drawable.dianci_05);
            } else if (battery > 45) {
                batIv.setBackgroundResource(R.drawable.dianci_06);
            } else if (battery > 35) {
                batIv.setBackgroundResource(R.drawable.dianci_07);
            } else if (battery > 25) {
                batIv.setBackgroundResource(R.drawable.dianci_08);
            } else if (battery > 15) {
                batIv.setBackgroundResource(R.drawable.dianci_09);
            } else {
                batIv.setBackgroundResource(R.drawable.dianci_10);
            }
            // In the bonded state the power row is shown and the reconnect layout is hidden,
            // undoing any earlier showReconnect().
            ble_power_ll.setVisibility(View.VISIBLE);
            ble_reconnect_ll.setVisibility(View.GONE);
        } else {
            // The unbonded state hides the battery row and the update dot, and offers the
            // reconnect button.
            pointTv.setVisibility(View.GONE);
            conIv.setImageResource(R.drawable.icon_bluetooth_unlink);
            conTv.setText(AppConfig.mContext.getResources().getString(R.string.item_device_record_tv2));
            ble_power_ll.setVisibility(View.GONE);
            reconTv.setVisibility(View.VISIBLE);
            ble_connect_ll.setVisibility(View.VISIBLE);
            reconTv.setVisibility(View.VISIBLE);
            ble_reconnect_ll.setVisibility(View.GONE);
            // This must come after the visibility calls above. showReconnect() overrides them,
            // hiding the connect row and the button and showing the reconnect layout.
            if (FD170BleManager.getInstance().getReconnect()) {
                showReconnect();
            }
        }
    }

    /**
     * Routes each click by view id. The three add-device ids all make the same permission request,
     * and the other ids open the QR scanner, the watch-face list, a reconnect, or the device
     * details.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fg_device_add_llay) {
            //添加手环
            if (Build.VERSION.SDK_INT > 30) {
                requestPermission(permission2, PERMISSIONS_REQUEST_CODE_ALL);
            } else {
                requestPermission(permission1, PERMISSIONS_REQUEST_CODE_ALL);
            }
            //判断是否有定位权限，否则请求定位权限
        } else if (id == R.id.fg_device_add_tv) {
            //添加手环
            if (Build.VERSION.SDK_INT > 30) {
                requestPermission(permission2, PERMISSIONS_REQUEST_CODE_ALL);
            } else {
                requestPermission(permission1, PERMISSIONS_REQUEST_CODE_ALL);
            }
            //判断是否有定位权限，否则请求定位权限
        } else if (id == R.id.fg_device_scan_iv) {
            //扫描二维码
            if (!CommonUtils.isFastDoubleClick()) {//屏蔽快速双击点击事件
                startScanQRCode();
            }
        } else if (id == R.id.fg_device_biaopan_llay) {
            //表盘
            if (FD170BleManager.getInstance().isConnection()) {
                String bleName = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_NAME);
                SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_MAC);
                if (!TextUtils.isEmpty(bleName)) {
                    if (BaseUtils.checkISZY008BleName(bleName)) {//ZY008_Band
                        deviceIv.setImageResource(R.drawable.zy008id);
                    } else if (BaseUtils.checkIsZY025BleName(bleName)) {//ZY025_Band
                        deviceIv.setImageResource(R.drawable.alpha_watch_pro_01);
                    } else if (BaseUtils.checkISFD170BleName(bleName)) {//FD170_Band
                        deviceIv.setImageResource(R.drawable.fd170_image);
                        startActivity(new Intent(mAct, FD170ClockDialListActivity.class));
                    } else if (BaseUtils.checkISZY016BleName(bleName)) {//ZY016_Band
                        deviceIv.setImageResource(R.drawable.sign_in_cateye_id);
                    } else if (BaseUtils.checkISFD178BleName(bleName)) {//FD178_Band
                        deviceIv.setImageResource(R.drawable.fd178_image);
                    } else if (BaseUtils.checkISZY017BleName(bleName)) {//ZY017_Band
                        deviceIv.setImageResource(R.drawable.gammawatch_pairing_picture);
                        startActivity(new Intent(mAct, FD170ClockDialListActivity.class));
                    } else if (BaseUtils.checkISZY023BleName(bleName)) {//FD_ZY023_Band
                        startActivity(new Intent(mAct, FD170ClockDialListActivity.class));
                    } else {
                        deviceIv.setImageResource(R.drawable.fd170_image);
                        startActivity(new Intent(mAct, FD170ClockDialListActivity.class));
                    }
                }
            } else {
                showNoConnectDialog();
            }
        } else if (id == R.id.item_device_r_recon_tv) {
            //重连
            if (mBleHelper.isBluetoothEnable()) {
                FD170BleManager.getInstance().connect(SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_MAC));
                showReconnect();
            } else {
                showOpenSystemBleDialog();
            }
        } else if (id == R.id.device_connect_rl) {
            //设备详情
            String bleMame = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_NAME);
            String bleAddress = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_MAC);
            Intent intent = null;
            if (!TextUtils.isEmpty(bleMame)) {
                if (BaseUtils.checkISZY008BleName(bleMame)) {//ZY008_Band
                    intent = new Intent(mAct, ZY008DetailActivity.class);
                    intent.putExtra("device", bleAddress);
                    startActivity(intent);
                    return;
                } else if (BaseUtils.checkIsZY025BleName(bleMame)) {//ZY025_Band
                } else if (BaseUtils.checkISFD170BleName(bleMame)) {//FD170_Band
                    intent = new Intent(mAct, Fd170DetailActivity.class);
                    intent.putExtra("device", bleAddress);
                    startActivity(intent);
                    return;
                } else if (BaseUtils.checkISZY016BleName(bleMame)) {//ZY016_Band
                    intent = new Intent(mAct, ZY016DetailActivity.class);
                    intent.putExtra("device", bleAddress);
                    startActivity(intent);
                    return;
                } else if (BaseUtils.checkISFD178BleName(bleMame)) {//FD178_Band
                    intent = new Intent(mAct, FD178DetailActivity.class);
                    intent.putExtra("device", bleAddress);
                    startActivity(intent);
                    return;
                } else if (BaseUtils.checkISZY017BleName(bleMame)) {//ZY017_Band
                    intent = new Intent(mAct, ZY017DetailActivity.class);
                    intent.putExtra("device", bleAddress);
                    startActivity(intent);
                    return;
                } else if (BaseUtils.checkISZY023BleName(bleMame)) {//ZY023_Band
                    intent = new Intent(mAct, ZY023DetailActivity.class);
                    intent.putExtra("device", bleAddress);
                    startActivity(intent);
                    return;
                }
            }
            // The default detail screen for every name not sent elsewhere above.
            intent = new Intent(mAct, Fd170DetailActivity.class);
            intent.putExtra("device", bleAddress);
            startActivity(intent);
        } else if (id == R.id.fragment_device_tv_add_device) {
            // A third add-device entry point, with the same permission choice as the two above.
            if (Build.VERSION.SDK_INT > 30) {
                requestPermission(permission2, PERMISSIONS_REQUEST_CODE_ALL);
            } else {
                requestPermission(permission1, PERMISSIONS_REQUEST_CODE_ALL);
            }
        }
    }

    /**
     * Switches the card to its reconnecting state. It stays that way until show() runs again and
     * updateConnectUI resets these rows.
     */
    private void showReconnect() {
        ble_connect_ll.setVisibility(View.GONE);
        ble_power_ll.setVisibility(View.GONE);
        reconTv.setVisibility(View.GONE);
        ble_reconnect_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Opening the scanner passes three gates in order: camera and storage permissions, location
     * enabled, and Bluetooth enabled. If the manager still holds a MAC, it asks to disconnect that
     * device first instead of opening the scanner.
     */
    private void startScanQRCode() {
        // 检测权限
        if (PermissionsUtils.checkSelfPermission(Manifest.permission.CAMERA) &&
                PermissionsUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionsUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            //判断手机定位是否开启
            if (BaseUtils.checkGPSIsOpen(AppConfig.mContext)) {
                if (mBleHelper.isBluetoothEnable()) {//蓝牙开关
                    // A non-empty MAC in the manager means a device is still known, and the
                    // disconnect dialog clears it before scanning.
                    String fd170BleMac = FD170BleManager.getInstance().getMac();
                    if (CommonUtils.isEmtype(fd170BleMac)) {
                        startActivity(new Intent(getActivity(), CaptureActivity.class));
                    } else {
                        showDisconnectOtherDeviceDialog();
                    }
                } else {
                    showOpenSystemBleDialog();
                }
            } else {
                // This dialog cannot be dismissed by tapping outside it. Cancel only closes it,
                // and the settings button opens the system location settings with
                // GPS_REQUEST_CODE.
                new AlertDialog.Builder(getActivity()).setTitle(AppConfig.mContext.getResources().getString(R.string.text_tip)).setMessage(AppConfig.mContext.getResources().getString(R.string.text_request_gps)).setNegativeButton(AppConfig.mContext.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(AppConfig.mContext.getResources().getString(R.string.text_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivityForResult(intent, GPS_REQUEST_CODE);
                    }
                }).setCancelable(false).show();
            }
        } else {
            // Both stored flags default to true, so the first attempt always takes this branch.
            // They are set to false right away, so later attempts request again only while the
            // system still reports a rationale for camera or storage. Once it reports none, only
            // the settings dialog below is shown.
            if (SharedPreferencesSet.getSharedBooleanData(getActivity(), SharedPreferencesSet.CAMERA_PERMISSION, true) == true ||
                    PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) == true ||
                    SharedPreferencesSet.getSharedBooleanData(getActivity(), SharedPreferencesSet.STORAGE_PERMISSION, true) == true ||
                    PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == true
                    || PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == true) {
                SharedPreferencesSet.setSharedBooleanData(getActivity(), SharedPreferencesSet.CAMERA_PERMISSION, false);
                SharedPreferencesSet.setSharedBooleanData(getActivity(), SharedPreferencesSet.STORAGE_PERMISSION, false);
                PermissionsDialog.show(getActivity(), getString(R.string.welcome_2_2) + "\n" + getString(R.string.welcome_2_3) + "\n" + getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                // This request goes through the activity with request code 1, not through
                // requestPermission, so the PermissionListener is not involved.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                //提示去设置界面打开权限
                PermissionsUtils.showPermissionDialog(getActivity(), AppConfig.mContext.getResources().getString(R.string.text_setting_detail));
            }
        }
    }


    /**
     * 断开其他设备提示
     */
    public void showDisconnectOtherDeviceDialog() {
        View device_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_base, null);
        final Dialog btDialog = new AlertDialog.Builder(getActivity()).create();
        // The custom layout is set on the window after show(), once the dialog has installed its
        // own content, so it replaces that content. The transparent background lets the layout's
        // own shape show through.
        btDialog.show();
        Window window = btDialog.getWindow();
        window.setContentView(device_view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_tv = (TextView) device_view.findViewById(R.id.dialog_title_tv);
        title_tv.setText(R.string.text_remind);
        TextView content_tv = (TextView) device_view.findViewById(R.id.dialog_content_tv);
        String bleName = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_NAME);
        // The stored name fills both placeholders in the message.
        content_tv.setText(String.format(getString(R.string.dialog_discon_content), bleName, bleName));
        TextView cancel_tv = (TextView) device_view.findViewById(R.id.dialog_cancel_tv);
        cancel_tv.setText(R.string.common_cancel);
        TextView again_tv = (TextView) device_view.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btDialog.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btDialog.dismiss();
                FD170BleManager.getInstance().disconnect();
                SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, "");
                SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, "");
                startActivity(new Intent(getActivity(), CaptureActivity.class));
            }
        });
    }

    /**
     * 蓝牙未开启
     */
    public void showOpenSystemBleDialog() {
        View device_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_base, null);
        final Dialog btDialog = new AlertDialog.Builder(getActivity()).create();
        btDialog.show();
        Window window = btDialog.getWindow();
        window.setContentView(device_view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_tv = (TextView) device_view.findViewById(R.id.dialog_title_tv);
        title_tv.setText(R.string.text_remind);
        TextView content_tv = (TextView) device_view.findViewById(R.id.dialog_content_tv);
        content_tv.setText(R.string.dialog_open_ble_content);
        TextView cancel_tv = (TextView) device_view.findViewById(R.id.dialog_cancel_tv);
        cancel_tv.setText(R.string.common_cancel);
        TextView again_tv = (TextView) device_view.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btDialog.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btDialog.dismiss();
                mBleHelper.enable();
            }
        });
    }

    /**
     * 提示未连接手表
     */
    private void showNoConnectDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        final Dialog btDialog = new AlertDialog.Builder(getActivity()).create();
        btDialog.show();
        Window window = btDialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_tv = view.findViewById(R.id.sport_dialog_content_tv);
        title_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_local_no_connect));
        TextView again_tv = view.findViewById(R.id.dialog_sport_again_tv);
        TextView cancel_tv = view.findViewById(R.id.dialog_sport_cancel_tv);
        View view_da = view.findViewById(R.id.dialog_line_view);
        cancel_tv.setText(AppConfig.mContext.getResources().getString(R.string.common_understood));
        again_tv.setVisibility(View.GONE);
        view_da.setVisibility(View.GONE);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btDialog.dismiss();
            }
        });
    }

    /**
     * Handles registered BLE events. Connected and disconnected events close the loading dialog
     * and redraw, a connecting event shows the reconnect layout, and battery and unbind events
     * redraw. Bluetooth on and off events cause no change here.
     */
    @Override
    public void updateView(BleEventImp bleEvent, String synmac,
                           Object... params) {
        Log.d("UpdataView===>", "==>updateView");
        if (ErrorID.Error_ble == bleEvent) {
            // For the error event, params[0] is expected to be an ErrorID, and a MAC string is
            // read only if a second parameter is present.
            ErrorID errorID = (ErrorID) params[0];
            if (params.length >= 2) {
                String mac = (String) params[1];
            }

        } else if (bleEvent == FD170BleEvent.STATE_CONNECTED) {// 已连接
            LoadDialog.dismiss(getActivity());
            show();
        } else if (bleEvent == FD170BleEvent.STATE_CONNECTING) {// 连接中
            showReconnect();
        } else if (bleEvent == FD170BleEvent.BLUETOOTH_ON || FD170BleEvent.BLUETOOTH_OFF == bleEvent) {// 系统蓝牙开关

        } else if (FD170BleEvent.STATE_DISCONNECTED == bleEvent) {// 已断开连接
            LoadDialog.dismiss(getActivity());
            show();
        } else if (BaseBleEvent.BLE_POWER == bleEvent) {// 电量信息
            show();
        } else if (FD170BleEvent.DEL_BAND_REFRESH == bleEvent) {// 删除绑定刷新
            show();
            if (!CommonUtils.isEmtype(synmac)) {
                // new Handler() binds to the calling thread's Looper, so this branch relies on the
                // event arriving on a thread that has one, such as the main thread. The bond for
                // synmac is removed one second after show() has redrawn the area, and only when
                // synmac is non-empty.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FD170BleManager.getInstance().removeBond(synmac);
                    }
                }, 1000);
            }
        } else if (FD170BleEvent.DEL_BAND_UPDATE == bleEvent) {// 更新
            show();
        }
    }

    /**
     * The ViewListCallback methods below have no effect in this fragment.
     */
    @Override
    public void updataView(int viewId, long typedid, BaseInfo model,
                           Collection<? extends BaseInfo> models, Object... objects) {
    }

    @Override
    public void hideLoading(int arg0, Object... arg1) {
    }

    @Override
    public void showLoading(int arg0, Object... arg1) {
    }


    /**
     * Ignores changes that arrive before the view exists, so isVisible keeps its old value in that
     * case. When the fragment becomes visible with Bluetooth on, it redraws only if a MAC is
     * stored. With Bluetooth off, it closes the loading dialog and always redraws. Becoming hidden
     * only records the flag, which the next show() reads.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (rootView == null) {
            return;
        }
        this.isVisible = isVisible;
       Log.i(TAG, "onFragmentVisibleChange: isVisible--->" + isVisible);
        //用于处理手机屏幕锁屏时页面UI显示状态
        if (isVisible) {
            BleHelper bleHelper = new BleHelper(AppConfig.mContext);
            if (bleHelper.isBluetoothEnable()) {
                String bleMac = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_MAC);
                if (!CommonUtils.isEmtype(bleMac)) {
                    show();
                }
            } else {
                LoadDialog.dismiss(getActivity());
                show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here ends event delivery. Without it, the observable could keep calling
        // updateView on a destroyed fragment.
        BlePropertyObservable.getInstance().removeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the visible-state redraw when returning to the foreground. It is skipped if the
        // last visibility change hid the fragment.
        if (isVisible) {
            //用于处理手机屏幕锁屏时页面UI显示状态
            BleHelper bleHelper = new BleHelper(AppConfig.mContext);
            if (bleHelper.isBluetoothEnable()) {
                String bleMac = SharedPreferencesBle.getSharedStringData(mAct, SharedPreferencesBle.BLE_MAC);
                if (!CommonUtils.isEmtype(bleMac)) {
                    show();
                }
            } else {
                LoadDialog.dismiss(getActivity());
                show();
            }
        }
    }


    /**
     * 初始化PermissionListener权限请求状态回调接口
     */
    public void initPermissionListener() {
        setPermissionListener(new PermissionListener() {

            /*所申请权限已授予*/
            @Override
            public void onGranted(int permissionsRequestCode) {
                switch (permissionsRequestCode) {
                    case PERMISSIONS_REQUEST_CODE_ALL:
                        //跳转
                        CrashExceptionHandler.getInstance().init(mAct);
                        startActivity(new Intent(getActivity(), AddDeviceActivity.class));
                        break;
                    default:
                        break;
                }
            }

            /*所申请权限中，出现被用户拒绝授予 */
            @Override
            public void onDenied(int permissionsRequestCode, List<String> deniedPermission) {
                OnPermissionDenied();

            }

            /*所申请权限再次被拒绝，并执行禁止提示*/
            @Override
            public void onShouldShowRationale(int permissionsRequestCode, List<String> deniedPermission) {
                LoggerUtil.e(TAG, "onShouldShowRationale...");
                boolean isPermissionDenied = false;
                if (deniedPermission != null) {
                    for (int i = 0; i < deniedPermission.size(); i++) {
                       LoggerUtil.e(TAG, "onShouldShowRationale: deniedList--->" + deniedPermission.get(i));
                        if ("android.permission.ANSWER_PHONE_CALLS".equals(deniedPermission.get(i))) {
                            isPermissionDenied = true;
                        }
                    }
                } else {
                    LoggerUtil.i(TAG, "onShouldShowRationale: deniedList is null");
                }
                // The add screen opens only when exactly one permission was denied and it is
                // ANSWER_PHONE_CALLS. For example, denying only that permission proceeds, but
                // denying it together with READ_CONTACTS gives a size of 2, so the settings dialog
                // opens.
                if (deniedPermission != null && deniedPermission.size() == 1 && isPermissionDenied) {
                    LoggerUtil.e(TAG, "onShouldShowRationale: only");
                    switch (permissionsRequestCode) {
                        case PERMISSIONS_REQUEST_CODE_ALL:
                            startActivity(new Intent(getActivity(), AddDeviceActivity.class));
                            break;
                        default:
                            break;
                    }
                } else {
                    OnNeverAskAgain();
                }

            }
        });
    }

    /**
     * Collects the non-null entries that are not yet granted. If none are left, it calls onGranted
     * directly with no system prompt. Otherwise it shows the explanation dialog and requests only
     * the missing ones under the same code. For example, with both location permissions already
     * granted on SDK 30, the five remaining entries of permission1 are requested.
     */
    public void requestPermission(final String[] permissions, final int permissionsRequestCode) {

        String permission_temp[] = permissions;
        int len = permission_temp.length;
        List<String> permission_list = new ArrayList<>();                    /*记录未授权的权限*/
        for (int i = 0; i < len; i++) {
            if (permission_temp[i] != null) {
                if (ContextCompat.checkSelfPermission(mAct, permission_temp[i]) != PackageManager.PERMISSION_GRANTED) {  /*权限未通过*/
                    permission_list.add(permission_temp[i]);
                }
            }
        }
        if (permission_list.isEmpty()) {                                    /* 所需权限已全部通过*/
            if (listener!=null){
                listener.onGranted(permissionsRequestCode);                             /* 执行授权时要做的操作*/
            }
        } else {   /*有权限未通过*/

            PermissionsDialog.show(getActivity(), getString(R.string.welcome_2_6) + "\n" + getString(R.string.welcome_2_7) + "\n" + getString(R.string.welcome_3_1) + "\n" + getString(R.string.welcome_3_2) + "\n" + getString(R.string.welcome_3_3) + "\n" + getString(R.string.welcome_3_4) + "\n" + getString(R.string.welcome_3_5) + "\n" + getString(R.string.welcome_3_6) + "\n" + getString(R.string.welcome_3_7) + "\n" + getString(R.string.welcome_3_8));
            String[] permissions_temp = permission_list.toArray(new String[permission_list.size()]);
            // The fragment's own requestPermissions routes the result to this fragment's
            // onRequestPermissionsResult, with the code unchanged.
            requestPermissions(permissions_temp, permissionsRequestCode);//重新申请权限
        }
    }

    /*用户禁止提示对话框*/
    private void OnNeverAskAgain() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mAct);
        dialog.setTitle(getString(com.zensatix.common.R.string.text_tip));
        dialog.setMessage(getString(com.zensatix.common.R.string.text_setting_detail));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(com.zensatix.common.R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, PERMISSIONS_SETTING_CODE);
            }
        });
        dialog.setNegativeButton(getString(com.zensatix.common.R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    /*用户拒绝授权使用*/
    private void OnPermissionDenied() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mAct);
        dialog.setTitle(getString(com.zensatix.common.R.string.text_tip));
        dialog.setMessage(getString(com.zensatix.common.R.string.text_need_permissions));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(com.zensatix.common.R.string.common_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setNegativeButton(getString(com.zensatix.common.R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }

    /**
     * Results for the DEFAULT and ALL codes share one path. If every permission was granted,
     * onGranted is called. If any denied permission no longer needs a rationale,
     * onShouldShowRationale gets the whole denied list. Otherwise onDenied gets the list. For
     * example, if READ_CONTACTS and CALL_PHONE are denied and CALL_PHONE returns false for
     * shouldShowRequestPermissionRationale, onShouldShowRationale receives both.
     */
    @Override
    public void onRequestPermissionsResult(int permissionsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permissionsRequestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult: requestCode--->" + permissionsRequestCode);
        /**
         onRequestPermissionsResult回调函数，其中permissionsRequestCode为权限请求码；
         permissions为请求的权限列表；
         grantResults为权限请求结果列表，与请求列表一一对应。*/
        switch (permissionsRequestCode) {
            case PERMISSIONS_REQUEST_CODE_DEFAULT:
            case PERMISSIONS_REQUEST_CODE_ALL:
                //首次提示失败
                if (grantResults.length > 0) {
                    List<String> deniedList = new ArrayList<String>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // grantResults and permissions are index-aligned, so the same index
                            // names the refused permission.
                            deniedList.add(permissions[i]);
                        }
                    }
                    if (deniedList.isEmpty()) {  //所申请权限都已通过
                        if (listener!=null){
                            listener.onGranted(permissionsRequestCode);
                        }
                    } else {    /*  有未通过的权限*/
                        for (String denied : deniedList) {
                            // The first denied permission without a rationale decides the outcome,
                            // and the return stops onDenied from also being called.
                            if (!shouldShowRequestPermissionRationale(denied)) {
                                if (listener!=null){
                                    listener.onShouldShowRationale(permissionsRequestCode, deniedList);/*存在被禁止再次询问的权限*/
                                }
                                return;
                            }
                        }
                        if (listener!=null){
                            listener.onDenied(permissionsRequestCode, deniedList);   /*可再次申请授权*/
                        }
                    }
                }
                break;
            // Other request codes, including the scan path's code 1, are ignored here.
            default:

                break;
        }
    }
}
