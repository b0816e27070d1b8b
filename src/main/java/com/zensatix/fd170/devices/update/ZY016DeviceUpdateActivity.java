/*
 * Runs a firmware update for one Bluetooth device, identified by the MAC and name passed in the
 * launching Intent. The screen first asks FDBandUpdatePresenter whether a newer firmware version
 * exists, then downloads the package into zipFile, then hands that zip to the Nordic DFU service
 * through startDfu. Presenter results arrive in updataView and are re-posted to the handler, which
 * switches the screen between its no-update, new-version, downloading, transferring and failed
 * states. DFU library callbacks in mDfuProgressListener are re-fired as FD170BleEvent events
 * through BlePropertyObservable, and they come back to updateView together with the connection
 * events. The flags isOtaing, isDownloadFirmware, isAPPDisconnect and isFinish are shared by these
 * paths: they block leaving the screen, silence the disconnect toast and turn the update button
 * into a close button.
 */
package com.zensatix.fd170.devices.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.view.circleprogress.ArcProgressBar;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.devices.ota.DfuService;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * @desc 设备固件升级
 */
public class ZY016DeviceUpdateActivity extends BaseActivity implements BleEvent {
    private static final String TAG = "DeviceUpdateActivity";

    //超时为10000ms
    private final int time_out = 10 * 1000;

    private ImageView device_update_iv;
    private TextView update_fail_tv;
    private TextView update_fail_note_tv;
    private LinearLayout currentlly;
    private LinearLayout newlly;
    private TextView versionTv;
    private TextView versionLocalTv;
    private TextView sizeTv;
    private TextView logTv;
    private TextView updateTipsTv;
    private Button checkbt;
    private Button updatebt;

    private ArcProgressBar mArcProgressBar;

    //是否正在升级!
    private boolean isOtaing = false;

    /**
     * Set to true just before this screen disconnects the device itself after an OTA error or
     * timeout, so the STATE_DISCONNECTED event that follows shows no "connection lost" toast.
     */
    private boolean isAPPDisconnect = false;


    //是否正在下载升级包
    private boolean isDownloadFirmware = false;

    private FDBandUpdatePresenter bandUpdatePresenter;

    /**
     * Sent unchanged with every version check, both the automatic one in initData and the manual
     * one from the check button.
     */
    private String appId = "23671";

    //设备mac地址
    private String mac;

    /**
     * Only read by the log line written when a transfer starts.
     */
    private int postion = 0;

    /**
     * Set by showFileSuccess; once true, the update button closes the screen instead of starting
     * another download.
     */
    private boolean isFinish = false;

    //zip 文件
    private File zipFile = new File(FileUtils.getDownLoadPath() + "/ZY016FW.zip");
    /**
     * Names the same file as zipFile. The download writes to zipFile, showDownLoadFail deletes by
     * this path, and the other cleanup steps delete through zipFile.
     */
    private String zipPath = FileUtils.getDownLoadPath() + "/ZY016FW.zip";

    /**
     * Created lazily by showLoad, so updataView checks it for null before pushing progress into
     * it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set to true when OTA_END arrives.
     */
    private boolean is_ota_success = false;

    //蓝牙名字
    private String bleName;

    /**
     * The events this screen subscribes to in initEventListener; updateView is only called for
     * these, so a new branch there also needs its event added here.
     */
    BleEventImp[] bleIDs = new BleEventImp[]{
            FD170BleEvent.BLE_ERROR_CODE,
            BleEventType.STATE_DISCONNECTED,
            FD170BleEvent.STATE_CONNECTED,
            FD170BleEvent.OTA_START,
            FD170BleEvent.OTA_END,
            FD170BleEvent.OTA_ERROR
    };

    /**
     * The handler uses these as its `what` codes. Each value is distinct, so one code's
     * removeMessages never drops another code's queued message.
     */
    private final int msg_new_version = 0x2711;//有最新版本
    private final int msg_no_new_version = 0x2712;//已是最新版本
    private final int msg_download_fail = 0x2713;//下载失败!
    private final int msg_download_progress = 0x2714;//下载进度
    private final int msg_download_sucess = 0x2715;//下载成功!
    private final int msg_ota_timeout = 0x2716;//升级超时
    private final int msg_download_loading_fail = 0x2717;//下载成功但解析出错


    private final int net_err = 0x2718;//网络不可用

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread. Presenter results posted from any thread therefore touch views on the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case msg_new_version:
                    // Each case first drops any copies of its own code that are still queued, so a
                    // burst of identical results redraws the view only once.
                    handler.removeMessages(msg_new_version);
                    showNewVersion();
                    break;
                case msg_no_new_version:
                    handler.removeMessages(msg_no_new_version);
                    showNoNewVersion();
                    break;

                case msg_download_fail:
                    handler.removeMessages(msg_download_fail);
                    showDownLoadFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;

                case msg_download_progress:
                    handler.removeMessages(msg_download_progress);
                    // arg1 carries the download percentage that updataView took from objects[0].
                    showDownloadProgress(msg.arg1);
                    break;

                case msg_download_loading_fail:
                    handler.removeMessages(msg_download_loading_fail);
                    showDownLoadLoadingFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;

                case msg_download_sucess:
                    handler.removeMessages(msg_download_sucess);
                    showDownloadSuccess();
                    break;
                // The remove-OTA command is sent before the disconnect, so it goes out while the
                // link is still open. isAPPDisconnect is raised so the resulting disconnect event
                // stays silent.
                case msg_ota_timeout:
                    handler.removeMessages(msg_ota_timeout);
                    LoggerUtil.i(TAG, "OTA升级指令发送超时：", "LogData/bleConnectLog.txt", false);
                    //发送升级RemoveOTA命令
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    isOtaing = false;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_response_outtime));
                    break;
                // Posted from updataView when the device_update_iv request fails with code 0.
                case net_err:
                    Toast.makeText(mContext, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Clears isOtaing so back navigation works again, writes the reason to the connection log file
     * and shows both failure views. Callers pair it with showDownLoadFail or showOTAFail, which
     * reset the progress bar and the button.
     */
    private void showFail(String note) {
        isOtaing = false;
        LoggerUtil.i(TAG, note, "LogData/bleConnectLog.txt", false);
        update_fail_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setText(note);
    }

    private List<File> mFileList = null;
    /**
     * Holds the zip path most recently handed to startDfu.
     */
    private String path;


    /**
     * The order matters. mContext must be set before initListener registers with it, mac must be
     * read before initData tests it, and initView must run before initData writes into
     * versionLocalTv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy016_activity_device_update);
        mContext = this;
        initEventListener();
        initListener();
        Intent intent = getIntent();
        mac = intent.getStringExtra("ble_mac");
        Log.e(TAG, "onCreate: mac--->" + mac);
        bleName = intent.getStringExtra("ble_name");
        initView();
        initData();
    }

    /**
     * The back icon and both buttons all route to onClick, which tells them apart by view id.
     */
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

        device_update_iv.setImageResource(R.drawable.external_equipment02);
    }

    /**
     * The presenter receives this activity both as context and as the view that gets updataView
     * callbacks. The automatic version check is skipped when the Intent carried no MAC. The stored
     * local version replaces the layout text only when it is non-empty.
     */
    private void initData() {
        bandUpdatePresenter = new FDBandUpdatePresenter(this, this);
        bandUpdatePresenter.repCInfo();
        String versionLocal = SharedPreferencesBles.getSharedStringData(
                mContext,
                SharedPreferencesBles.BLE_LOCATION_VERSION);

        LoggerUtil.e(TAG, "versionLocal--->" + versionLocal);

        // The answer comes back through updataView with the id check_update_bt, then through the
        // handler to showNewVersion or showNoNewVersion.
        if (null != bandUpdatePresenter && null != mac)
            bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal,
                    0, appId, 1);
        if (!CommonUtils.isEmtype(versionLocal)) {
            versionLocalTv.setText(versionLocal);
        }

        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.ble_not_connect),
                    Toast.LENGTH_LONG).show();
        }


        if (NetWorkUtil.isNetWorkAvailable(this)) {
            if (NetWorkUtil.isMobileDataEnable(this)) {

            } else if (NetWorkUtil.isWifiDataEnable(this)) {

            }
        }

    }

    /**
     * Handles three ids: back, manual version check, and update. The update branch doubles as the
     * close button once an update has finished.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // While isOtaing is true, during download or transfer, back only shows a toast. onKeyDown
        // applies the same rule to the hardware back key.
        if (id == R.id.back_iv) {
            //返回
            if (!isOtaing) finish();
            else Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit),
                    Toast.LENGTH_LONG).show();

        } else if (id == R.id.check_update_bt) {
            //检查版本
            if (NetWorkUtil.isNetWorkAvailable(mContext)
                    && (NetWorkUtil.isMobileDataEnable(this)
                    || NetWorkUtil.isWifiDataEnable(this))) {
                // The local version is read again at click time, so a version stored after the
                // screen opened is the one compared. The check runs only when the network is
                // available and mobile data or Wi-Fi is enabled.
                String versionLocal = SharedPreferencesBles.getSharedStringData(
                        mContext,
                        SharedPreferencesBles.BLE_LOCATION_VERSION);
                bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal,
                        0, appId, 1);
            } else
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
        } else if (id == R.id.update_bt) {
            //电量过低不能升级
            if (CommonUtils.isFastDoubleClick()) return;
            // The stored battery level is the gate: a value of 20 or less refuses to start. For
            // example, 20 stops here with a toast, while 21 continues. setFileUpdateInfo repeats
            // this check before the transfer begins.
            int power = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
            if (power <= 20) {
                Toast.makeText(this, getResources().getString(R.string.text_battery_low), Toast.LENGTH_SHORT).show();
                return;
            }

            // Stores the presenter's end-of-today time under FW_CHECK_UPDATA before the download
            // or the close happens.
            SharedPreferencesUser.setSharedLongData(
                    mContext,
                    SharedPreferencesUser.FW_CHECK_UPDATA,
                    bandUpdatePresenter.initTodayEndTime());

            // After a successful transfer the same button is labelled finish, so pressing it
            // leaves the screen.
            if (isFinish) {
                finish();
            } else {
                update();
            }
        }
    }

    /**
     * The download result comes back through updataView under the id update_bt. The button stays
     * unclickable until a download failure, an OTA failure or a success re-enables it.
     */
    private void update() {
        device_update_iv.setVisibility(View.GONE);
        bandUpdatePresenter.downloadBnadZip(R.id.update_bt, zipFile, 14);
        updatebt.setClickable(false);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
    }


    /**
     * Builds the dialog once: horizontal, range 0 to 100, not cancelable. Later calls only change
     * the message and show it, or dismiss it.
     */
    private void showLoad(boolean isShow, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.toast_wait);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        if (isShow) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }


    /**
     * Dispatches presenter results by request id. For the update_bt and device_update_iv requests,
     * code 0 is failure, 1 is progress with the percent in objects[0], 2 is done, and 3 is a load
     * or parse error; device_update_iv also has code 4 for a path error. Results for
     * check_update_bt and update_bt go through the handler, while device_update_iv results act on
     * the dialog directly.
     */
    @Override
    public void updataView(int id, long code, BaseInfo info, Collection<? extends BaseInfo> dataCollected,
                           Object... objects) {
        super.updataView(id, code, info, dataCollected, objects);
        if (id == R.id.check_update_bt) {
            // The result is read from a static flag on the presenter rather than from the
            // callback's arguments.
            boolean isNew = FDBandUpdatePresenter.isHasNewBandVersion();
            if (isNew) {
                handler.sendEmptyMessage(msg_new_version);
            } else {
                handler.sendEmptyMessage(msg_no_new_version);
            }
        } else if (id == R.id.update_bt) {
            if (code == 0) {//下载失败!
                handler.sendEmptyMessage(msg_download_fail);
            } else if (code == 1) {//下载中!
                // Progress is forwarded only when a value is present. For example, objects = {37}
                // gives arg1 = 37, and showDownloadProgress(37) runs on the main thread.
                if (objects != null && objects.length > 0) {
                    Message msg = new Message();
                    msg.arg1 = (int) objects[0];
                    msg.what = msg_download_progress;
                    handler.sendMessage(msg);
                }
            } else if (code == 2) {//下载完成!
                handler.sendEmptyMessage(msg_download_sucess);
            } else if (code == 3) {//下载完成但解析出错
                handler.sendEmptyMessage(msg_download_loading_fail);
            }
        } else if (id == R.id.device_update_iv) {
            if (code == 0) {
                Log.e(TAG, "updataView: ERROR_FAIL");
                showLoad(false, "");
                handler.sendEmptyMessage(net_err);
            } else if (code == 1) {
                // The percentage reaches the dialog only if showLoad has already created it.
                int progress = (int) objects[0];
                if (progressDialog != null)
                    progressDialog.setProgress(progress);
            } else if (code == 2) {
                //成功，无需处理
            } else if (code == 3) {
                Log.e(TAG, "updataView: loading err");
                showLoad(false, "");
            } else if (code == 4) {
                Log.e(TAG, "updataView: file path err");
            }
        }
    }

    /**
     * The check button stays as it was, so the user can check again; only the update button is
     * hidden.
     */
    private void showNoNewVersion() {
        updatebt.setVisibility(View.GONE);
        updateTipsTv.setVisibility(View.VISIBLE);
        currentlly.setVisibility(View.VISIBLE);
        newlly.setVisibility(View.GONE);
    }

    /**
     * Swaps the current-version panel for the new-version panel. The release note, server version
     * and size come from shared preferences, and an empty value leaves the layout's own text.
     */
    private void showNewVersion() {
        checkbt.setVisibility(View.GONE);
        updatebt.setVisibility(View.VISIBLE);
        updateTipsTv.setVisibility(View.INVISIBLE);
        currentlly.setVisibility(View.GONE);
        newlly.setVisibility(View.VISIBLE);
        String note = SharedPreferencesBles.getSharedStringData(
                this, SharedPreferencesBles.BLE_OTA_NOTE);
        if (!CommonUtils.isEmtype(note)) {
            logTv.setText(note);
        }
        String versionSRV = SharedPreferencesBles.getSharedStringData(
                this, SharedPreferencesBles.BLE_SERVICE_VERSION_016);
        if (!CommonUtils.isEmtype(versionSRV)) {
            versionTv.setText(versionSRV);
        }
        String size = SharedPreferencesBles.getSharedStringData(
                this, SharedPreferencesBles.BLE_OTA_SIZE);
        if (!CommonUtils.isEmtype(size)) {
            sizeTv.setText(size);
        }
    }

    /**
     * Raising both flags blocks back navigation and silences the disconnect toast for the whole
     * download.
     */
    private void showDownloadProgress(int progress) {
        isDownloadFirmware = true;
        isOtaing = true;
        mArcProgressBar.setProgress(progress, true);//设置主进度
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_is_loading));//设置描述
    }

    /**
     * Clears the download flags and shows 100, then starts the transfer only if the zip exists as
     * a regular file; otherwise no transfer starts.
     */
    private void showDownloadSuccess() {
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgress(100, true);//设置主进度
        mArcProgressBar.setProgressDesc("下载完成");//设置描述

        //开始升级

        if (zipFile.isFile()) {
            setFileUpdateInfo(zipFile);
        }
    }

    /**
     * The transfer needs a live connection and a stored battery level above 20. isOtaing is raised
     * before startDfu, so back is blocked from the first DFU callback on. Both refusal paths call
     * showOTAFail and then showFail, which reset the bar, re-enable the button and show the
     * reason.
     */
    public void setFileUpdateInfo(File file) {
        isDownloadFirmware = false;
        isOtaing = false;
        String filePath = file.getPath();
        path = filePath;
        if (FD170BleManager.getInstance().isConnection()) {
            int power = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);

            if (power <= 20) {
                //电量过低，不开始升级
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
                return;
            }

            isOtaing = true;

            Log.e(TAG, "开始升级: " + postion + "---file--->" + file.getPath());

            device_update_iv.setVisibility(View.GONE);

            startDfu(mContext, mac, bleName, path);
            updatebt.setClickable(false);
            updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
        } else {
            showOTAFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
        }
    }

    /**
     * Resets the bar to 0, deletes the partial zip by path, and makes the update button clickable
     * again so the user can retry.
     */
    private void showDownLoadFail() {
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgress(0, false);//设置主进度
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));//设置描述
        FileUtils.deleteOneFile(zipPath);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));

    }

    /**
     * Leaves the bar where the download stopped, changes only its text, deletes the zip, and
     * re-enables the button for a retry.
     */
    private void showDownLoadLoadingFail() {
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));//设置描述
        FileUtils.deleteDirWihtFile(zipFile);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }

    /**
     * Copies the cleared isOtaing into FD170BleManager as well, so the shared manager also stops
     * treating an OTA as running. isFinish turns the button into the finish action.
     */
    private void showFileSuccess() {
        isOtaing = false;
        isFinish = true;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));//设置描述
        mArcProgressBar.setProgress(100, true);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
        updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));

    }

    /**
     * Like showFileSuccess, it mirrors isOtaing = false into FD170BleManager, then resets the bar
     * to 0 and re-enables the button.
     */
    private void showOTAFail() {
        isOtaing = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgress(0, false);//设置主进度
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transfer_fail));//设置描述
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));

    }

    /**
     * Receives the DFU percentage from onProgressChanged.
     */
    private void showOtaProgress(int progress) {
        mArcProgressBar.setProgress(progress, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferring));
    }


    /**
     * Besides connection events, this handles OTA_START, OTA_END and OTA_ERROR, which
     * mDfuProgressListener below fires through BlePropertyObservable. DFU callbacks therefore
     * reach the screen through this method.
     */
    @Override
    public void updateView(BleEventImp event, String id, Object... args) {
        if (FD170BleEvent.BLE_ERROR_CODE == event) {
            //接收错误信息
            handler.removeMessages(msg_ota_timeout);
            // The device's error code is acted on only when args carries it; args[0] is read as a
            // String for the log.
            if (null != args && args.length > 0) {

                LoggerUtil.i(TAG, "设备侧返回OTA升级失败错误码：" + (String) args[0], "LogData/bleConnectLog.txt", false);
                //发送升级RemoveOTA命令
                FD170DataSendUtil.getInstance().sendRemoveOta();
                FD170BleManager.getInstance().disconnect();
                isAPPDisconnect = true;
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail3));
            }

        } else if (BleEventType.STATE_DISCONNECTED == event) {
            //蓝牙断开连接
            handler.removeMessages(msg_ota_timeout);
            // The toast appears only when no download, transfer or self-initiated disconnect
            // explains the drop.
            if (!isDownloadFirmware && !isAPPDisconnect && !isOtaing) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break),
                        Toast.LENGTH_LONG).show();
            }

        } else if (event == FD170BleEvent.STATE_CONNECTED) {
            // 蓝牙已连接
            Log.i(TAG, "updateView: STATE_CONNECTED...");
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_con),
                    Toast.LENGTH_LONG).show();
        } else if (FD170BleEvent.OTA_START == event) {
            Log.i(TAG, "开始OTA");
            // OTA升级开始
            mArcProgressBar.setProgress(100, true);//设置主进度
            mArcProgressBar.setProgressDesc("准备传输中...");//设置描述
            FileUtils.writeToFileInRoot("OTA.txt", "开始OTA", false);
        } else if (FD170BleEvent.OTA_END == event) {
            isOtaing = false;
            //升级完成
            is_ota_success = true;
            // The downloaded package is deleted once the device reports completion, so the next
            // update downloads it again.
            FileUtils.deleteDirWihtFile(zipFile);

            Log.i(TAG, "OTA升级完成!");
            showFileSuccess();
            FileUtils.writeToFileInRoot("OTA.txt", "OTA升级完成!", false);
        } else if (FD170BleEvent.OTA_ERROR == event) {
            //升级失败
            showOTAFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_response_outtime));
            FileUtils.writeToFileInRoot("OTA.txt", "OTA升级失败!", false);
        }
    }

    /**
     * Fires POWER_REFRESH with no argument on each stop, so other listeners can refresh the
     * battery level.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: ...");
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    /**
     * Pairs with onPause, so progress callbacks reach this screen only while it is in the
     * foreground. initListener and onDestroy add and remove the same listener around the
     * activity's whole life.
     */
    @Override
    protected void onResume() {
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        super.onPause();
    }

    /**
     * Subscribes this activity to every event in bleIDs; onDestroy removes it again.
     */
    private void initEventListener() {
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
    }

    private void initListener() {
        DfuServiceListenerHelper.registerProgressListener(mContext, mDfuProgressListener);
    }

    /**
     * Removes both listeners and drops queued handler messages, so no presenter or DFU result
     * touches the views after destruction. The presenter is destroyed and then nulled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
        DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);

        handler.removeMessages(msg_ota_timeout);

        //removeMessages 不会取消已执行的。
        handler.removeMessages(msg_download_fail);
        handler.removeMessages(msg_new_version);
        handler.removeMessages(msg_no_new_version);
        handler.removeMessages(msg_download_progress);
        handler.removeMessages(msg_download_sucess);
        handler.removeMessages(msg_download_loading_fail);

        if (bandUpdatePresenter != null) {
            bandUpdatePresenter.onDestroy();
            bandUpdatePresenter = null;
        }
    }


    /**
     * Returning true consumes the back key while an OTA is running, so the default finish never
     * happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isOtaing) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit),
                    Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * DFU进度监听
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        // Each callback here is logged; only the start, completion, abort, progress and error
        // callbacks change anything.
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            LoggerUtil.i(TAG, "onDeviceConnecting " + deviceAddress);

        }

        // Re-fired as OTA_START with the device address, and handled in updateView.
        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            LoggerUtil.i(TAG, "onDfuProcessStarting");
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_START, deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            LoggerUtil.i(TAG, "onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            LoggerUtil.i(TAG, "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            LoggerUtil.i(TAG, "onDeviceDisconnecting");
        }

        // The address goes through SdkUtils.macMinus with 1 and is upper-cased before being fired
        // as OTA_END; the OTA_END branch of updateView does not read it.
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            LoggerUtil.i(TAG, "onDfuCompleted");
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_END, SdkUtils.macMinus(deviceAddress, 1).toUpperCase());
        }

        // Unlike onError, this calls showOTAFail directly instead of firing an event, so no
        // failure text is shown.
        @Override
        public void onDfuAborted(final String deviceAddress) {
            LoggerUtil.i(TAG, "onDfuAborted");
            //升级失败
            showOTAFail();
        }

        // The percentage drives the arc bar and is also written to OTA.txt.
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            LoggerUtil.i(TAG, "onProgressChanged + " + percent + " speed = " + speed + " avgSpeed = " + avgSpeed + " partsTotal = " + partsTotal);
            showOtaProgress(percent);
            FileUtils.writeToFileInRoot("OTA.txt", "升级进度：" + percent + "%", false);
        }

        // The error code, type and message travel as OTA_ERROR arguments, but updateView's
        // OTA_ERROR branch shows the same timeout text whatever they are.
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            LoggerUtil.i(TAG, "onError");
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_ERROR, deviceAddress, error, errorType, message);
        }
    };


    /**
     * Builds a DfuServiceInitiator for the device address and name, with bonding not kept, DFU not
     * forced, packet receipt notifications disabled and the buttonless Secure DFU option enabled.
     * start launches DfuService, whose progress comes back through mDfuProgressListener.
     */
    public void startDfu(Context mContext, String bleMAC, String bleName, String filePath) {
        Log.e(TAG, "startDfu: 000000000000000");

        final DfuServiceInitiator starter =
                new DfuServiceInitiator(bleMAC)
                        .setDeviceName(bleName)
                        .setKeepBond(false)
                        .setForceDfu(false)
                        .setPacketsReceiptNotificationsEnabled(false)
                        .setPacketsReceiptNotificationsValue(12)
                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // With a null Uri, the initiator takes the zip from filePath instead.
        starter.setZip(null, filePath);
        starter.start(mContext, DfuService.class);
    }
}
