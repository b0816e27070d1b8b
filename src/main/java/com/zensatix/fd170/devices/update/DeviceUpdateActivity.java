/*
 * Runs a BLE device firmware update from one screen: a presenter checks for a newer version,
 * downloads a zip and reports back through updataView, which relays each result as a Handler
 * message so the views change in handleMessage. After the download the zip is extracted and each
 * file is sent to the device in turn. Device replies arrive through updateView from the observable
 * registered in onCreate. The flags isOtaing, isDownloadFirmware and isAPPDisconnect are shared by
 * both paths and decide whether back is blocked and how a disconnect is reported. A 10-second
 * timeout is armed before each file is announced and cancelled by a checksum request, an error
 * code or a disconnect.
 */
package com.zensatix.fd170.devices.update;

import android.app.ProgressDialog;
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

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.FilesToolUtils;
import com.zensatix.common.view.circleprogress.ArcProgressBar;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.DeviceFileInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.MD5Util;
import com.zensatix.utilslibrary.tools.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * 固件OTA升级页面
 */

public class DeviceUpdateActivity extends BaseActivity implements BleEvent {

    /**
     * Read from the "ble_mac" extra; when it is null, initData skips the automatic version check,
     * but the check button still passes it on.
     */
    private String mac;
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
    private ArcProgressBar mArcProgressBar;
    private Button updatebt;
    private Button checkbt;
    private FDBandUpdatePresenter bandUpdatePresenter;
    private static final String TAG = "DeviceUpdateActivity";
    private String appId = "23630";

    /**
     * While true, both the on-screen back button and the hardware back key are refused, and a
     * disconnect is reported as a failed transfer instead of a plain toast.
     */
    private boolean isOtaing = false;//正在固件升级
    /**
     * Set whenever this screen disconnects the device itself (timeout or device error code), so
     * the STATE_DISCONNECTED event that follows reports nothing more.
     */
    private boolean isAPPDisconnect = false;//APP主动断开连接
    /**
     * Set by download progress and cleared on download success or failure; while set, disconnect
     * events are ignored.
     */
    private boolean isDownloadFirmware = false;//正在下载固件

    /**
     * Events this screen subscribes to in onCreate and unsubscribes from in onDestroy; updateView
     * picks its branch by comparing against these instances.
     */
    BleEventImp[] bleIDs = new BleEventImp[]{
            FD170BleEvent.BLE_SYNC_DATA,
            FD170BleEvent.OTA_INFO,
            FD170BleEvent.BLE_OTA_DATA,
            FD170BleEvent.BLE_OTA_SUCCESS,
            FD170BleEvent.BLE_OTA_RESULT,
            FD170BleEvent.BLE_ERROR_CODE,
            FD170BleEvent.FILE_PROGRESS,
            BleEventType.STATE_DISCONNECTED,
            FD170BleEvent.FILE_CHECK,
            FD170BleEvent.FILE_OK,
            FD170BleEvent.FILE_ERROR,
            FD170BleEvent.STATE_CONNECTED,
    };
    /**
     * Delay in milliseconds before msg_ota_timeout fires after a file's info is sent.
     */
    private final int time_out = 10000;
    /**
     * Message codes sent to handler; updataView and setFileUpdateInfo post them and handleMessage
     * switches on them.
     */
    private final int msg_new_version = 10001;
    private final int msg_no_new_version = 10002;
    private final int msg_download_fail = 10003;
    private final int msg_download_progress = 10004;
    private final int msg_download_sucess = 10005;
    private final int msg_ota_timeout = 10006;
    private final int msg_download_loading_fail = 10007;
    private final int net_err = 10008;
    /**
     * Index into mFileList of the file being sent; it starts at 0 and rises by one for each
     * FILE_OK with result 0.
     */
    private int postion=0;
    /**
     * Set once every file is acknowledged; after that the update button closes the screen instead
     * of starting another download.
     */
    private boolean isFinish = false;
    /**
     * Download target passed to the presenter and extracted by upZip.
     */
    private File zipFile = new File(FileUtils.getDownLoadPath() + "/FD170FW.zip");
    /**
     * Extraction folder; it is deleted after a completed transfer and on download or extraction
     * failure.
     */
    private String unZipPath = FileUtils.getDownLoadPath() + "/170unzip";
    /**
     * Filled by upZip; it stays null until the first successful download.
     */
    private List<File> mFileList = null;
    /**
     * Created on the first showLoad call and reused afterwards.
     */
    private ProgressDialog progressDialog=null;
    private String bleName;
    /**
     * Path of the file currently being sent; FILE_CHECK computes its checksum from it and
     * FILE_PROGRESS reads frames from it, so it must be set before the device asks for either.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_update);
        mContext = this;
        // Subscribe before any request is made so device events are not missed; onDestroy removes
        // the subscription.
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
        Intent intent = getIntent();
        mac = intent.getStringExtra("ble_mac");
        Log.e(TAG, "onCreate: mac--->" + mac);
        bleName = intent.getStringExtra("ble_name");
        // initView must run first because initData writes into versionLocalTv.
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
        device_update_iv.setImageResource(R.drawable.image_05);

    }

    private void initData() {
        bandUpdatePresenter = new FDBandUpdatePresenter(this, this);
        // Runs before the version check.
        bandUpdatePresenter.repCInfo();
        String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        // A stored local version of "0.0.0" is both sent and shown as "0.0.2"; the check button in
        // onClick applies the same substitution.
        if ("0.0.0".equals(versionLocal)) {
            versionLocal = "0.0.2";
        }
        if (bandUpdatePresenter != null && mac != null) {
            // The answer comes back through updataView with id check_update_bt.
            bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 2);
        }
        LoggerUtil.e(TAG, "versionLocal--->" + versionLocal);
        if (!CommonUtils.isEmtype(versionLocal)) {
            versionLocalTv.setText(versionLocal);
        }
        // Only warns; the version check above has already been started.
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
        if (NetWorkUtil.isNetWorkAvailable(this)) {
            if (!NetWorkUtil.isMobileDataEnable(this)) {
                NetWorkUtil.isWifiDataEnable(this);
            }
        }
    }

    private void showFail(String msg) {
        // Clearing isOtaing lets the user leave the screen again after any failure.
        isOtaing = false;
        // Appends the failure text to the BLE log file before showing it under the failure label.
        LoggerUtil.i(TAG, msg, "LogData/bleConnectLog.txt", false);
        update_fail_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setText(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_iv) {
            // Back is refused during download or transfer, matching onKeyDown.
            if (!isOtaing) {
                finish();
            } else {
                Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.update_bt) {
            // Ignores rapid repeat taps, so one tap starts at most one download.
            if (!CommonUtils.isFastDoubleClick()) {

                // Stored battery level 20 or below is refused: 20 shows the low-battery toast, 21
                // proceeds. setFileUpdateInfo repeats this check before each file.
                if (SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER) <= 20) {
                    Toast.makeText(this, this.getResources().getString(R.string.text_battery_low), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores the presenter's end-of-today time under FW_CHECK_UPDATA before the update
                // starts.
                SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, bandUpdatePresenter.initTodayEndTime());

                // After showFileSuccess has set isFinish, the same button, now labelled finish,
                // just closes the screen.
                if (isFinish) {
                    finish();
                } else {
                    update();
                }
            }
        } else if (id == R.id.check_update_bt) {

            // A check needs the network to be available and either mobile data or Wi-Fi on;
            // otherwise the same network error toast is shown on both branches.
            if (NetWorkUtil.isNetWorkAvailable(mContext)) {
                 if (NetWorkUtil.isMobileDataEnable(this) || NetWorkUtil.isWifiDataEnable(this)) {
                    String version = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                    if ("0.0.0".equals(version)){
                        version = "0.0.2";
                    }
                    bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, version, 0, appId, 2);
                } else {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Disables the button so a second download cannot start. showFileSuccess, or a failed
     * download or extraction, makes it clickable again.
     */
    private void update() {
        device_update_iv.setVisibility(View.GONE);
        // The presenter answers on id update_bt: flag 1 with progress, 2 when done, 0 or 3 on
        // failure (see updataView).
        bandUpdatePresenter.downloadBnadZip(R.id.update_bt, zipFile, 170);

        updatebt.setClickable(false);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
    }

    private void showLoad(boolean isShow, String msg) {
        // Built once with a 0 to 100 horizontal bar that the user cannot dismiss; later calls only
        // change the message and visibility.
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

    @Override
    public void updataView(int id, long flag, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoCollection, Object... object) {
        super.updataView(id, flag, baseInfo, baseInfoCollection, object);
        if (id == R.id.check_update_bt) {
            // The answer is read from a static flag on the presenter, not from baseInfo.
            if (FDBandUpdatePresenter.isHasNewBandVersion()) {
                handler.sendEmptyMessage(msg_new_version);
            } else {
                handler.sendEmptyMessage(msg_no_new_version);
            }
        } else if (id == R.id.update_bt) {
            if (flag == 0L) {
                handler.sendEmptyMessage(msg_download_fail);
            } else if (flag == 1L) {//进度条
                if (object != null && object.length > 0) {
                    Message message = new Message();
                    // object[0] must be a boxed Integer; it travels to showDownloadProgress as
                    // arg1.
                    message.arg1 = (int) object[0];
                    message.what = msg_download_progress;
                    handler.sendMessage(message);
                }
            } else if (flag == 2L) {
                handler.sendEmptyMessage(msg_download_sucess);
            }else if (flag == 3L){
                handler.sendEmptyMessage(msg_download_loading_fail);
            }
        } else if (id == R.id.device_update_iv) {
            if (flag == 0L) {
                Log.e(TAG, "updataView: ERROR_FAIL");
                showLoad(false,"");
                handler.sendEmptyMessage(net_err);
            } else if (flag == 1L) {
                int progress = (int) object[0];
                if (progressDialog!=null){
                    progressDialog.setProgress(progress);
                }
            } else if (flag == 2L) {
                // 下载完成时无需处理
            }else if (flag == 3L) {
                Log.e(TAG, "updataView: loading err");
                showLoad(false,"");
            }else if (flag == 4L) {
                Log.e(TAG, "updataView: file path err");
            }
        }
    }

    /**
     * Each case first removes any queued messages with its own code, so in a burst only the first
     * is handled: if progress 40 and 41 are both queued, handling 40 discards 41.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_new_version: //检测到新版本
                    handler.removeMessages(msg_new_version);
                    showNewVersion();
                    break;
                case msg_no_new_version://已是最新版
                    handler.removeMessages(msg_no_new_version);
                    showNoNewVersion();
                    break;
                case msg_download_fail://下载失败
                    handler.removeMessages(msg_download_fail);
                    showDownLoadFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
                case msg_download_progress://下载进度
                    handler.removeMessages(msg_download_progress);
                    showDownloadProgress(msg.arg1);
                    break;
                case msg_download_sucess://下载成功
                    handler.removeMessages(msg_download_sucess);
                    showDownloadSuccess();
                    break;
                // Fires when the device has not asked for a checksum, reported an error or
                // disconnected within time_out of a file announcement.
                case msg_ota_timeout://OTA升级指令发送超时
                    handler.removeMessages(msg_ota_timeout);
                    LoggerUtil.i(TAG, "OTA升级指令发送超时：", "LogData/bleConnectLog.txt", false);
                    // Cancels the update on the device, disconnects, and marks the disconnect as
                    // this screen's own so the resulting STATE_DISCONNECTED does not report a
                    // second failure.
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    isOtaing = false;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_response_outtime));
                    break;
                case net_err:
                    Toast.makeText(mContext,  getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    break;
                case msg_download_loading_fail:
                    handler.removeMessages(msg_download_loading_fail);
                    showDownLoadLoadingFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
            }
        }
    };

    /**
     * The check button stays visible, so the user can check again.
     */
    private void showNoNewVersion() {
        updatebt.setVisibility(View.GONE);
        updateTipsTv.setVisibility(View.VISIBLE);
        currentlly.setVisibility(View.VISIBLE);
        newlly.setVisibility(View.GONE);
    }

    /**
     * Hides the check button, shows the update button and fills in the server version details.
     */
    private void showNewVersion() {
        checkbt.setVisibility(View.GONE);
        updatebt.setVisibility(View.VISIBLE);
        updateTipsTv.setVisibility(View.INVISIBLE);
        currentlly.setVisibility(View.GONE);
        newlly.setVisibility(View.VISIBLE);

        // Each value comes from shared preferences; an empty value leaves the layout's text
        // unchanged.
        String upLog = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_NOTE);
        if (!CommonUtils.isEmtype(upLog)) {
            logTv.setText(upLog);
        }
        String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_170);

        if (!CommonUtils.isEmtype(version)) {
            versionTv.setText(version);
        }
        String size = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_SIZE);
        if (!CommonUtils.isEmtype(size)) {
            sizeTv.setText(size);
        }
    }

    /**
     * 进行下载的进度
     *
     * @param i
     */
    private void showDownloadProgress(int i) {
        // Setting isOtaing during the download blocks back, and isDownloadFirmware makes
        // disconnects ignored until the download ends.
        isDownloadFirmware = true;
        isOtaing = true;
        mArcProgressBar.setProgress(i, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_is_loading));
    }

    /**
     * 下载成功
     */
    private void showDownloadSuccess() {
        isDownloadFirmware = false;
        isOtaing = false;
        // Extraction runs on the thread handling the message before the first file is sent.
        upZip();
        if (mFileList!=null&&mFileList.size()>0){
            // Starts with the file at postion; later files are sent from the FILE_OK branch of
            // updateView.
            setFileUpdateInfo(mFileList.get(postion));
        } else {
            // An empty or missing file list is treated as a failed download and re-enables the
            // update button.
            showDownLoadLoadingFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        }

    }

    /**
     * Announces one file to the device. The device then asks for a checksum (FILE_CHECK), requests
     * frames (FILE_PROGRESS) and confirms with FILE_OK, which moves on to the next file.
     */
    public void setFileUpdateInfo(File file){
        isDownloadFirmware = false;
        isOtaing = false;
        // Set before any check so later device events refer to this file.
        path=file.getPath();
        try {
        if (FD170BleManager.getInstance().isConnection()) {
            if (SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER) <= 20) {
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
            } else {
                // Marks the BLE manager as updating; showOTAFail and showFileSuccess clear this
                // again.
                FD170BleManager.getInstance().setOtaing(true);
                String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_170);
                FileInputStream fs = null;
                    // Opening and closing the file shows that it can be read; if it cannot, the
                    // IOException skips the timeout and the send, and the catch below only prints
                    // the trace.
                    fs = new FileInputStream(file);
                    fs.close();
                    Log.e(TAG, "开始升级: "+postion+"---file--->"+file.getPath());
                    // Drops the first character of the stored server version before sending it.
                    version=version.substring(1);
                    device_update_iv.setVisibility(View.GONE);
                    isOtaing = true;
                    // Armed before the send so that a device which never replies leads to
                    // msg_ota_timeout.
                    handler.sendEmptyMessageDelayed(msg_ota_timeout, time_out);
                    FD170DataSendUtil.getInstance().sendFileInfoToDevice(1,version,file.getName(),file.length(),6,file.lastModified()/1000,6,file.getPath());
                    // The arc shows full until FILE_PROGRESS events replace it with the device's
                    // progress.
                    mArcProgressBar.setProgress(100, true);
                    updatebt.setClickable(false);
                    updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));

                }
        } else {
            showOTAFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
        }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载失败
     */
    private void showDownLoadFail() {
        // Resets the arc to 0 and re-enables the update button so the download can be retried.
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        FileUtils.deleteOneFile(unZipPath);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }

    /**
     * Unlike showDownLoadFail, it keeps the arc's current value and deletes the whole extraction
     * folder.
     */
    private void showDownLoadLoadingFail() {
        isDownloadFirmware = false;
        isOtaing = false;
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        FileUtils.deleteDirWihtFile(new File(unZipPath));
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }
    /**
     * Reached only after the last file's FILE_OK; it clears the manager's update flag, relabels
     * the button as finish and removes the extracted files.
     */
    private void showFileSuccess() {
        isOtaing = false;
        isFinish=true;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));
        mArcProgressBar.setProgress(100, true);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
        updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));
        FileUtils.deleteDirWihtFile(new File(unZipPath));


    }

    /**
     * OTA内部升级流程失败
     */
    private void showOTAFail() {
        // Clears the update flag both here and on the BLE manager; the button state is left
        // unchanged.
        isOtaing = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transfer_fail));
    }

    /**
     * OTA内部升级进度
     *
     * @param i
     */
    private void showOtaProgress(int i) {
        // Fed from FILE_PROGRESS only while isOtaing is true.
        mArcProgressBar.setProgress(i, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferring));
    }

    /**
     * 设备侧相关升级数据端提升信息
     *
     * @param bleEventImp
     * @param msg
     * @param args
     */
    @Override
    public void updateView(BleEventImp bleEventImp, String msg, Object... args) {
        // A device error code only counts when an argument is present; it then cancels the timeout
        // and the update, disconnects, and marks the disconnect as this screen's own.
        if (FD170BleEvent.BLE_ERROR_CODE == bleEventImp) {
            handler.removeMessages(msg_ota_timeout);
            if (args != null && args.length > 0) {
                LoggerUtil.i(TAG, "设备侧返回OTA升级失败错误码：" + (String) args[0], "LogData/bleConnectLog.txt", false);
                FD170DataSendUtil.getInstance().sendRemoveOta();
                FD170BleManager.getInstance().disconnect();
                isAPPDisconnect = true;
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail3));
            }
        } else if (BleEventType.STATE_DISCONNECTED == bleEventImp) {//蓝牙已经断开
            handler.removeMessages(msg_ota_timeout);

            // Disconnects during a download, or after this screen disconnected, are ignored;
            // during a transfer they count as failure, and otherwise only a toast is shown.
            if (!isDownloadFirmware && !isAPPDisconnect) {//未在下载固件且非APP主动断开
                if (isOtaing) {
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
                }
            }
        } else if (FD170BleEvent.FILE_CHECK == bleEventImp) {
            // Any checksum request counts as a reply, so the timeout is cancelled even if no
            // checksum can be sent.
            handler.removeMessages(msg_ota_timeout);
            if (args != null && args.length == 2) {
                int fileId = (int) args[0];
                int format = (int) args[1];
                String checkValue = null;
                // Format 1 asks for a CRC32 of the current file; any other format gets an MD5,
                // which is skipped when path is empty. If computing it throws, checkValue stays
                // null and no answer is sent.
                if(format==1){
                    try {
                        checkValue= FilesToolUtils.getCRC32(new File(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        if (!TextUtils.isEmpty(path)){
                            checkValue=MD5Util.getFileMD5String(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (checkValue != null) {
                    Log.e(TAG, "FILE_CHECK: path--->"+path );
                    FD170DataSendUtil.getInstance().sendFileCheckValue(fileId, format, checkValue);
                }

            }
        } else if (FD170BleEvent.FILE_PROGRESS == bleEventImp) {
            // args[0] is the progress value for the arc, and args[1] names the frame the device
            // wants by its getPsn value, offset and length, which is read from path and sent back.
            if (args!=null&&args.length>1){
                Log.d(TAG, "FILE_PROGRESS:progress---> "+(int)args[0]);
                // The frame is sent whether or not isOtaing is set; only the arc update depends on
                // it.
                if (isOtaing)
                showOtaProgress((int) args[0]);
                DeviceFileInfo fileInfo= (DeviceFileInfo) args[1];
                FD170DataSendUtil.getInstance().sendFrameFileToDevice(1,fileInfo.getPsn(),fileInfo.getOffset(),fileInfo.getLength(),path);

            }

        } else if (FD170BleEvent.FILE_OK == bleEventImp) {
            // Result 0 accepts the file. With two files, the first OK makes postion 1, which is
            // below 2, so the second file is sent; the second OK makes postion 2 and finishes. Any
            // other result is ignored.
            int result= (int) args[0];
            if (result ==0) {
                Log.e(TAG, "FILE_OK: "+postion);
                postion++;
                if (postion<mFileList.size()){
                    setFileUpdateInfo(mFileList.get(postion));
                }else {
                    showFileSuccess();
                }
            }

        }else if (FD170BleEvent.STATE_CONNECTED == bleEventImp){
            Log.i(TAG, "updateView: STATE_CONNECTED...");
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_con), Toast.LENGTH_LONG).show();
        }else if (FD170BleEvent.FILE_ERROR == bleEventImp){
            // A non-zero state fails the transfer and disconnects. isAPPDisconnect is not set
            // here, and isOtaing is already false, so the following disconnect event shows the
            // connection-lost toast.
            if (args!=null&&args.length==1){
                int state= (int) args[0];
                if (state!=0){
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail5));
                    FD170BleManager.getInstance().disconnect();
                }

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the BLE listener and the queued messages listed below, then releases the
        // presenter.
        BlePropertyObservable.getInstance().removeListener(this);
        handler.removeMessages(msg_ota_timeout);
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



    public void upZip(){
        try {
            // Extraction errors are caught here, so the caller only sees the resulting file list.
            ZipUtil.unzip(zipFile.getPath(),unZipPath);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteDirWihtFile(new File(unZipPath));
        }
        // Files are sent in the order getAllFiles returns them. If unzipping fails, the folder is
        // removed first, so the list is empty and nothing partly extracted is sent.
        mFileList=        FileUtils.getAllFiles(unZipPath+"/");
        if (mFileList!=null&&mFileList.size()>0){
            // Logs each extracted file name in the order in which the files will be sent.
            for (File file:mFileList){
                LoggerUtil.e(TAG,"==========>"+file.getName());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//是否是返回键
            // Returning true consumes the back key while a download or transfer runs; otherwise
            // the default handling closes the screen.
            if (isOtaing){
                Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
