/*
 * Drives a firmware update for a connected device. A presenter first checks whether a newer
 * version exists. The image is then downloaded to a fixed file, a serial (SPP) link is opened, and
 * an OTAManager streams the file to the device. Presenter results arrive in updataView and are
 * relayed as Handler messages, while OTA callbacks are moved onto the UI thread with
 * runOnUiThread. The flags isOtaing, isDownloadFirmware and isFinish are shared by these paths and
 * decide whether leaving is blocked, how Bluetooth turning off is reported, and what the update
 * button does. Each step (check, download, connect, prepare, transfer) is started by the previous
 * step's callback.
 */
package com.zensatix.fd170.devices.update;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.bluetooth.ota.OTAManager;
import com.actions.bluetooth.ota.RemoteStatus;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.zensatix.ble.HidUtil;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.view.circleprogress.ArcProgressBar;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

/**
 * Receives BLE state events through BleEvent.updateView and firmware transfer callbacks through
 * OTAManager.OTAListener; button clicks arrive through the overridden BaseActivity onClick.
 */
public class ZY023DeviceUpdateActivity extends BaseActivity implements BleEvent, OTAManager.OTAListener {
    private static final String TAG = "ZY023DeviceUpdateActivity";
    private FDBandUpdatePresenter bandUpdatePresenter;
    private LinearLayout currentlly, newlly;
    private TextView versionTv, versionLocalTv, sizeTv, logTv;
    private TextView updateTipsTv;
    private Button checkbt;
    private Button updatebt;

    private ArcProgressBar mArcProgressBar;
    /**
     * Same location as path below: the File form is handed to the presenter's download and the
     * String form to OTAManager.setOTAFile, so both must change together.
     */
    private final File filePath = new File(FileUtils.getDownLoadPath() + "/ZY023FW.bin");
    private final  String path = FileUtils.getDownLoadPath() + "/ZY023FW.bin";
    /**
     * Set on the first download progress report and again once prepare is requested; while true,
     * the back icon and the back key only show a toast instead of leaving.
     */
    private boolean isOtaing = false;
    private String appId, mac, bleName;
    private ImageView device_update_iv;
    private TextView update_fail_tv;
    private TextView update_fail_note_tv;
    private ProgressDialog progressDialog = null;

    private IBluzDevice mBluzConnector;
    // OTA manager state, starts as idle (1)
    private int mOTAStatus = 1;

    /**
     * Service UUID given to BluzDeviceFactory in initBluzDevice before the SPP connector is
     * created.
     */
    private final String sppUUID = "00006666-0000-1000-8000-00805F9B34FB";
    private OTAManager mOTAManager;
    private String mOTAVersion;

    /**
     * Set only by showFileSuccess; afterwards the update button closes the screen instead of
     * downloading again.
     */
    private boolean isFinish = false;
    /**
     * True while the download reports progress; during that time a Bluetooth-off event is ignored.
     */
    private boolean isDownloadFirmware = false;
    /**
     * Set only when the user taps the check button, so the "no new version" toast is skipped for
     * the automatic check run from initData.
     */
    private boolean isActiveCheck = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy023_activity_device_update);
        mContext = this;
        // bleIDs is a field initializer and is already filled before onCreate runs; the listener
        // is removed in onDestroy.
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
        appId = "23691";
        Intent intent = getIntent();
        // If the extra is missing, mac is null and initData skips the automatic version check.
        mac = intent.getStringExtra("ble_mac");
        Log.e(TAG, "onCreate: mac--->"+mac);
        bleName = intent.getStringExtra("ble_name");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        device_update_iv = findViewById(R.id.device_update_iv);
        update_fail_tv = findViewById(R.id.update_fail_tv);
        update_fail_note_tv = findViewById(R.id.update_fail_note_tv);
        currentlly = findViewById(R.id.current_llt);
        newlly = findViewById(R.id.new_llt);
        versionTv = findViewById(R.id.service_version_tv);
        versionLocalTv = findViewById(R.id.current_version_tv);
        sizeTv = findViewById(R.id.service_version_size_tv);
        logTv = findViewById(R.id.service_version_log_tv);
        updateTipsTv = findViewById(R.id.update_tips_tv);
        mArcProgressBar = findViewById(R.id.arcProgressBar);
        checkbt = findViewById(R.id.check_update_bt);
        checkbt.setOnClickListener(this);
        updatebt = findViewById(R.id.update_bt);
        updatebt.setOnClickListener(this);
    }

    private void initData() {
        bandUpdatePresenter = new FDBandUpdatePresenter(this, this);
        String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        if (TextUtils.isEmpty(versionLocal) || "0.0.0.0".equals(versionLocal)) {
            versionLocal = "0.0.0.2";
        }
        if (bandUpdatePresenter != null && mac != null) {
            // The answer comes back through updataView with viewId check_update_bt.
            bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
        }
        LoggerUtil.e(TAG, "versionLocal--->" + versionLocal);
        if (!CommonUtils.isEmtype(versionLocal)) {
            versionLocalTv.setText(versionLocal);
        }
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
        if (NetWorkUtil.isNetWorkAvailable(this)) {
            if (!NetWorkUtil.isMobileDataEnable(this)) {
                NetWorkUtil.isWifiDataEnable(this);
            }
        }

        // The connector and OTA manager are built at load time, so they already exist when a
        // download finishes and showDownloadSuccess connects.
        initBluzDevice();
    }

    private void initBluzDevice() {
        // Releases any earlier connector and cancels and releases any earlier OTA manager, so a
        // repeated call does not leave two links open; on the first call both are null.
        if (mBluzConnector != null) {
            mBluzConnector.release();
        }
        if (mOTAManager != null) {
            mOTAManager.cancel();
            mOTAManager.release();
        }
        BluzDeviceFactory.setUUID(UUID.fromString(sppUUID));
        mBluzConnector = BluzDeviceFactory.getDevice(this, "SPP_ONLY");
        mBluzConnector.setOnConnectionListener(mOnConnectionListener);
        // The OTA manager writes through the connector's IO, so all firmware traffic goes over
        // this SPP connection, and its status, progress and error callbacks come back to this
        // activity.
        mOTAManager = new OTAManager(mBluzConnector.getIO());
        mOTAManager.setListener(this);
    }

    /**
     * Clears isOtaing so the user can leave, appends the message to the connection log file and
     * shows the failure views. It does not touch the progress bar; callers pair it with
     * showOTAFail or a download-failure method for that.
     */
    private void showFail(String failStr) {
        isOtaing = false;
        LoggerUtil.e(TAG, failStr, "LogData/bleConnectLog.txt", false);
        update_fail_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setText(failStr);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.back_iv) {
            // Leaving during a download or transfer is refused with a toast; onKeyDown applies the
            // same rule to the hardware back key.
            if (!isOtaing) {
                finish();
            } else {
                Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.check_update_bt) {
            if (NetWorkUtil.isNetWorkAvailable(mContext)) {
                // The check needs the network to be available and either mobile data or Wi-Fi to
                // be enabled; either failure shows the same toast.
                if (NetWorkUtil.isMobileDataEnable(this) || NetWorkUtil.isWifiDataEnable(this)) {
                    String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                    if (TextUtils.isEmpty(versionLocal) || "0.0.0.0".equals(versionLocal)) {
                        versionLocal = "0.0.0.2";
                    }
                    isActiveCheck = true;
                    bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
                } else {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.update_bt) {
            if (CommonUtils.isFastDoubleClick()){
                return;
            }
            // The stored battery level must be above 20: a level of 20 is refused, while 21 lets
            // the update continue.
            if (SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER)<=20){
                Toast.makeText(this, getResources().getString(R.string.text_battery_low), Toast.LENGTH_SHORT).show();
                return;
            }
            // The end-of-today time is stored under FW_CHECK_UPDATA before either branch runs;
            // upgrade stores it again when the transfer starts.
            SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, bandUpdatePresenter.initTodayEndTime());
            // After a successful transfer, showFileSuccess relabels this button and sets isFinish,
            // so the same tap closes the screen.
            if (isFinish) {
                finish();
            } else {
                downOtaFile();
            }
        }
    }

    private void downOtaFile() {
        device_update_iv.setVisibility(View.GONE);
        // The presenter reports the results to updataView under R.id.update_bt. The button stays
        // disabled until showFileSuccess, or a failed download, enables it.
        bandUpdatePresenter.downloadBnadZip(R.id.update_bt, filePath, 19);
        updatebt.setClickable(false);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
    }

    /**
     * Runs on the handler about 100 ms after the SPP link connects. It only starts when the last
     * status reported by onStatus is 1 (idle); any other status shows a fixed failure message. On
     * success, prepare() leads to onStatus reporting status 3, and that callback starts the actual
     * transfer.
     */
    private void upgrade(){
        SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, bandUpdatePresenter.initTodayEndTime());
        if (mOTAStatus == 1) {
            boolean success = mOTAManager.setOTAFile(path);
            // If the downloaded file cannot be loaded, a fixed toast and the transfer-failure
            // state are shown, and isOtaing stays false so the user can leave.
            if (!success) {
                Toast.makeText(this, "\u65e0\u6cd5\u8bfb\u53d6OTA\u6587\u4ef6\uff01", Toast.LENGTH_LONG).show();
                showOTAFail();
                return;
            }
            mOTAVersion = mOTAManager.getOTAVersion();
            mOTAManager.prepare();
            isOtaing = true;
        } else {
            showFail("\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\uff01");
            Toast.makeText(this, "\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\uff01", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a non-cancelable horizontal dialog with a 0–100 range on the first call and reuses it
     * afterwards; show=false only dismisses it, keeping it for later use.
     */
    private void showLoad(boolean show, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.toast_wait);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        if (show) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void updataView(int viewId, long result, BaseInfo info, Collection<? extends BaseInfo> list, Object... params) {
        super.updataView(viewId, result, info, list, params);
        if (viewId == R.id.check_update_bt){
            if (FDBandUpdatePresenter.isHasNewBandVersion()) {
                handler.sendEmptyMessage(msg_new_version);
            } else {
                handler.sendEmptyMessage(msg_no_new_version);
            }
        }else if (viewId == R.id.update_bt){
            // download result: 0 failed, 1 progress, 2 success, 3 failed while loading
            if (result==0L){
                handler.sendEmptyMessage(msg_download_fail);
            }else if (result==1L){
                // The percentage is read from params[0] and cast to Integer; without params the
                // report is dropped. For example, params {45} gives arg1 45, and the bar moves to
                // 45.
                if (params != null && params.length > 0) {
                    Message msg = new Message();
                    msg.arg1 = (Integer) params[0];
                    msg.what = msg_download_progress;
                    handler.sendMessage(msg);
                }
            }else if (result == 2L){
                handler.sendEmptyMessage(msg_download_success);
            }else if (result == 3L){
                handler.sendEmptyMessage(msg_download_loading_fail);
            }
        }
    }

    /**
     * The check button stays visible so the user can check again; the toast appears only for a
     * check the user started.
     */
    private void showNoNewVersion() {
        updatebt.setVisibility(View.GONE);
        updateTipsTv.setVisibility(View.VISIBLE);
        currentlly.setVisibility(View.VISIBLE);
        newlly.setVisibility(View.GONE);
        if (isActiveCheck) {
            Toast.makeText(this, getString(R.string.band_no_new_version), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Release note, server version and size are read from SharedPreferencesBles; a field whose
     * stored value is empty keeps its layout text.
     */
    private void showNewVersion() {
        checkbt.setVisibility(View.GONE);
        updatebt.setVisibility(View.VISIBLE);
        updateTipsTv.setVisibility(View.INVISIBLE);
        currentlly.setVisibility(View.GONE);
        newlly.setVisibility(View.VISIBLE);
        String otaNote = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_NOTE);
        if (!CommonUtils.isEmtype(otaNote)) {
            logTv.setText(otaNote);
        }
        String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_023);
        if (!CommonUtils.isEmtype(version)) {
            versionTv.setText(version);
        }
        String otaSize = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_SIZE);
        if (!CommonUtils.isEmtype(otaSize)) {
            sizeTv.setText(otaSize);
        }
    }

    private void showDownloadProgress(int precent) {
        // Sets both flags, so leaving is blocked and a Bluetooth-off event is ignored while the
        // download runs.
        isDownloadFirmware = true;
        isOtaing = true;
        mArcProgressBar.setProgress(precent, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_is_loading));
    }

    /**
     * Firmware downloaded: connect over SPP to start the OTA transfer.
     */
    private void showDownloadSuccess() {
        // Both flags are cleared before connecting, so the user can leave while waiting for the
        // link; onConnected then schedules msg_start_ota, which calls upgrade.
        isDownloadFirmware = false;
        isOtaing = false;
        if (FD170BleManager.getInstance().isBluetoothEnable()){
            // HidUtil supplies the BluetoothDevice for the mac passed in the launching intent.
            mBluzConnector.connect(HidUtil.getInstance().getDevice(mac));
        } else {
            // When Bluetooth is off, no connection is tried; the transfer-failure state and a
            // fixed message are shown instead.
            showOTAFail();
            showFail("\u84dd\u7259\u5173\u95ed");
        }
    }

    /**
     * Resets the bar to 0 and enables the update button again so the download can be retried.
     */
    private void showDownLoadFail() {
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }


    /**
     * Same as showDownLoadFail, except the bar keeps the percentage it had reached.
     */
    private void showDownLoadLoadingFail() {
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }

    /**
     * Reached through msg_ota_success when the OTA manager reports status 5. It tells
     * FD170BleManager the update has ended, fills the bar, and turns the update button into a
     * finish button that works together with isFinish in onClick.
     */
    private void showFileSuccess() {
        isOtaing = false;
        isFinish = true;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));
        mArcProgressBar.setProgress(100, true);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
        updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));
    }


    /**
     * Clears the OTA flag both here and in FD170BleManager, then resets the bar to 0 with a
     * failure label.
     */
    private void showOTAFail() {
        isOtaing = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transfer_fail));
    }

    private void showOtaProgress(int progress) {
        mArcProgressBar.setProgress(progress, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferring));
    }

    /**
     * Events this screen listens to; of these, updateView acts only on BLUETOOTH_OFF.
     */
    BleEventImp[] bleIDs = {
            FD170BleEvent.BLE_ERROR_CODE,
            BleEventType.STATE_DISCONNECTED,
            FD170BleEvent.STATE_CONNECTED, FD170BleEvent.BLUETOOTH_OFF
    };

    @Override
    public void updateView(BleEventImp imp, String data, Object... params) {
        // A Bluetooth-off event during a download is ignored; during a transfer it marks the
        // transfer as failed; at any other time it only shows a toast.
        if (imp == FD170BleEvent.BLUETOOTH_OFF){
            if (!isDownloadFirmware) {
                if (isOtaing) {
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so handleMessage cannot touch views after destruction. The
        // OTA manager is cancelled and released before the connector whose IO it uses.
        BlePropertyObservable.getInstance().removeListener(this);
        handler.removeMessages(msg_download_fail);
        handler.removeMessages(msg_new_version);
        handler.removeMessages(msg_no_new_version);
        handler.removeMessages(msg_download_progress);
        handler.removeMessages(msg_download_success);
        handler.removeMessages(msg_download_loading_fail);
        handler.removeMessages(msg_start_ota);
        handler.removeMessages(msg_ota_success);
        mBluzConnector.disconnect(HidUtil.getInstance().getDevice(mac));
        if (mOTAManager != null) {
            mOTAManager.cancel();
            mOTAManager.release();
        }
        mBluzConnector.release();
        if (bandUpdatePresenter != null) {
            bandUpdatePresenter.onDestroy();
            bandUpdatePresenter = null;
        }
    }

    /**
     * Message codes for the handler below; they only need to be distinct from one another.
     */
    private final int msg_new_version = 10001;
    private final int msg_no_new_version = 10002;
    private final int msg_download_fail = 10003;
    private final int msg_download_progress = 10004;
    private final int msg_download_success = 10005;
    private final int msg_download_loading_fail = 10007;
    private final int msg_start_ota = 10009;
    private final int msg_ota_success = 10010;
    /**
     * Created during activity construction on the main thread, so it runs handleMessage on the
     * main Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case msg_download_fail:
                    // Each case removes any other queued message with the same code before acting,
                    // so a burst of identical messages is handled once.
                    handler.removeMessages(msg_download_fail);
                    showDownLoadFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
                case msg_new_version:
                    handler.removeMessages(msg_new_version);
                    showNewVersion();
                    break;
                case msg_no_new_version:
                    handler.removeMessages(msg_no_new_version);
                    showNoNewVersion();
                    break;
                case msg_download_progress:
                    handler.removeMessages(msg_download_progress);
                    showDownloadProgress(message.arg1);
                    break;
                case msg_download_success:
                    // The bar is set to 100 before the connection attempt starts.
                    showDownloadProgress(100);
                    handler.removeMessages(msg_download_success);
                    showDownloadSuccess();
                    break;
                case msg_download_loading_fail:
                    handler.removeMessages(msg_download_loading_fail);
                    showDownLoadLoadingFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
                case msg_start_ota:
                    // Posted 100 ms after onConnected, so the OTA setup starts on the main thread
                    // once the link is up.
                    upgrade();
                    break;
                case msg_ota_success:
                    showFileSuccess();
                    break;
            }
        }
    };

    private final IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            Log.v(TAG, "onConnected: " + ((null == bluetoothDevice) ? "device null" : bluetoothDevice.getName()));
            // The start is delayed by 100 ms rather than run inside the connection callback.
            handler.sendEmptyMessageDelayed(msg_start_ota,100);
        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            // Any drop of the SPP link shows the transfer-failure state and a fixed message.
            showOTAFail();
            showFail("\u8fde\u63a5\u5f02\u5e38");
            Log.v(TAG, "onDisconnected: " + ((null == bluetoothDevice) ? "device null" : bluetoothDevice.getName()));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open during a download or
        // transfer.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isOtaing) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStatus(int status) {
        Log.v(TAG, "OTAManager Status: " + status);
        mOTAStatus = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 0:
                        showOTAFail();
                        Log.i(TAG, "run: STATE_UNKNOWN");
                        break;
                    case 1:
                        Log.i(TAG, "run: STATE_IDLE");
                        break;
                    case 2:
                        Log.i(TAG, "run: STATE_PREPARING");
                        break;
                    case 3:
                        mOTAManager.upgrade();
                        device_update_iv.setVisibility(View.GONE);
                        Log.i(TAG, "run: STATE_PREPARED");
                        break;
                    case 4:
                        Log.i(TAG, "run: STATE_TRANSFERRING");
                        break;
                    case 5:
                        handler.sendEmptyMessage(msg_ota_success);
                        Log.i(TAG, "run: STATE_TRANSFERRED");
                        break;
                }
            }
        });
    }

    @Override
    public void onAudioDataReceived(int i, int i1, byte[] bytes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onRemoteStatusReceived(RemoteStatus remoteStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onProgress(int current, int total) {
        // The product is computed in long so that current * 100 cannot overflow int. For example,
        // current 30,000,000 gives 3,000,000,000, which is over the int limit; with total
        // 60,000,000 the result is 50.
        final int percentage = (int) (current * 100L / total);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOtaProgress(percentage);
            }
        });
    }

    @Override
    public void onWriteBytes(int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onError(int errcode, String message) {
        Log.v(TAG, "OTAManager Error: " + errcode + " " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "OTA Error: " + errcode + " " + message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
