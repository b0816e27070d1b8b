/*
 * Checks a server for newer watch firmware, downloads it as a zip, unpacks it and sends each
 * unpacked file to the connected device over Bluetooth LE. Button clicks call the presenter, whose
 * results come back through updataView and are posted to the handler as message codes. BLE events
 * registered in onCreate arrive in updateView and drive each file's check, frame and completion
 * steps. The flags isOtaing, isDownloadFirmware, isAPPDisconnect and isFinish are shared by both
 * paths and decide how disconnects, back presses and the update button behave. Files go out one at
 * a time in list order, and a timeout is rearmed after each device request.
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

public class ZY017DeviceUpdateActivity extends BaseActivity implements BleEvent {
    private static final String TAG = "ZY017DeviceUpdateActivity";

    private ArcProgressBar mArcProgressBar;
    private ImageView device_update_iv;
    private LinearLayout currentlly, newlly;
    private TextView updateTipsTv, update_fail_tv, update_fail_note_tv, logTv, sizeTv, versionTv, versionLocalTv;
    private Button checkbt, updatebt;
    private FDBandUpdatePresenter bandUpdatePresenter;
    private String mac, path;
    private String bleName;
    /**
     * Milliseconds the handler waits for a device reply before msg_ota_timeout aborts the
     * transfer; 20 * 1000 is twenty seconds.
     */
    private final int time_out = 20 * 1000;
    /**
     * True while a download or file transfer is running. It blocks back navigation, and on
     * disconnect it decides between the failure UI and a plain toast.
     */
    private boolean isOtaing = false;
    /**
     * Set when this screen drops the link itself, after a device error code or a timeout, so the
     * disconnect event that follows shows no second message.
     */
    private boolean isAPPDisconnect = false;
    /**
     * True while download progress is arriving; disconnect events are ignored in this phase.
     */
    private boolean isDownloadFirmware = false;

    /**
     * Passed unchanged to every version check the presenter makes.
     */
    private final String appId = "23673";
    /**
     * Index into mFileList of the file being sent; it moves forward by one on each FILE_OK with
     * status 0.
     */
    private int postion = 0;
    /**
     * Set once every file has been sent, which turns the update button into a close action.
     */
    private boolean isFinish = false;
    /**
     * Download target for the firmware zip, handed to the presenter in update() and unpacked by
     * upZip().
     */
    private File zipFile = new File(FileUtils.getDownLoadPath() + "/ZY017FW.zip");
    /**
     * Extraction directory. It is deleted before each unzip and again after a transfer success or
     * a load failure, so a new list never mixes in old files.
     */
    private String unZipPath = FileUtils.getDownLoadPath() + "/017unzip";

    //解压后 存放固件路径列表
    private List<File> mFileList = null;
    private ProgressDialog progressDialog = null;

    /**
     * Handler message codes. updataView turns presenter results into these codes, and
     * handleMessage maps each code to a single UI step.
     */
    private final int msg_new_version = 10001;
    private final int msg_no_new_version = 10002;
    private final int msg_download_fail = 10003;
    private final int msg_download_progress = 10004;
    private final int msg_download_sucess = 10005;
    private final int msg_ota_timeout = 10006;
    private final int msg_download_loading_fail = 10007;
    private final int net_err = 10008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_update);
        mContext = this;
        // Subscribes to the events in bleIDs, which is already set because field initializers run
        // before onCreate; onDestroy removes the subscription.
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
        Intent intent = getIntent();
        // If no MAC extra is passed, mac stays null and initData skips the automatic version
        // check.
        mac = intent.getStringExtra("ble_mac");
        Log.e(TAG, "onCreate: mac--->" + mac);
        bleName = intent.getStringExtra("ble_name");
        initView();
        initData();
    }


    private void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        device_update_iv = (ImageView) findViewById(R.id.device_update_iv);
        update_fail_tv = (TextView) findViewById(R.id.update_fail_tv);
        update_fail_note_tv = (TextView) findViewById(R.id.update_fail_note_tv);
        currentlly = (LinearLayout) findViewById(R.id.current_llt);
        newlly = (LinearLayout) findViewById(R.id.new_llt);
        versionTv = (TextView) findViewById(R.id.service_version_tv);
        versionLocalTv = (TextView) findViewById(R.id.current_version_tv);
        sizeTv = (TextView) findViewById(R.id.service_version_size_tv);
        logTv = (TextView) findViewById(R.id.service_version_log_tv);
        updateTipsTv = (TextView) findViewById(R.id.update_tips_tv);
        mArcProgressBar = (ArcProgressBar) findViewById(R.id.arcProgressBar);
        checkbt = (Button) findViewById(R.id.check_update_bt);
        checkbt.setOnClickListener(this);
        updatebt = (Button) findViewById(R.id.update_bt);
        updatebt.setOnClickListener(this);
        device_update_iv.setImageResource(R.drawable.gammawatch_pairing_picture_small);
    }

    /**
     * 显示检查更新页面
     */
    private void initData() {
        // The presenter reports back through updataView, passing the view id it was given as the
        // first argument.
        bandUpdatePresenter = new FDBandUpdatePresenter(this, this);
        bandUpdatePresenter.repCInfo();
        String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        if ("0.0.0.0".equals(versionLocal)) {
            versionLocal = "0.0.0.2";
        }
        if (bandUpdatePresenter != null && mac != null) {
            // Passing R.id.check_update_bt as the request id sends the result into the
            // check-update branch of updataView.
            bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
        }
        LoggerUtil.e(TAG, "versionLocal--->" + versionLocal);
        if (!CommonUtils.isEmtype(versionLocal)) {
            versionLocalTv.setText(versionLocal);
        }
        // Only warns; the version check above runs whether or not the device is connected.
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
        if (NetWorkUtil.isNetWorkAvailable(this) && !NetWorkUtil.isMobileDataEnable(this)) {
            NetWorkUtil.isWifiDataEnable(this);
        }
    }

    private void showFail(String msg) {
        // Clearing isOtaing here unblocks the back key. The message is also written to the BLE
        // connect log file before it is shown under the failure label.
        isOtaing = false;
        LoggerUtil.i(TAG, msg, "LogData/bleConnectLog.txt", false);
        update_fail_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setText(msg);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_iv:// 返回
                // Back is refused while a download or transfer is running, the same rule onKeyDown
                // applies to the hardware key.
                if (!isOtaing) {
                    finish();
                } else {
                    Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.check_update_bt:// 检查更新
                // A manual check needs the network to be available and either mobile or Wi-Fi data
                // enabled; otherwise only a toast is shown.
                if (NetWorkUtil.isNetWorkAvailable(mContext) && (NetWorkUtil.isMobileDataEnable(this) || NetWorkUtil.isWifiDataEnable(this))) {
                    String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                    if ("0.0.0.0".equals(versionLocal)) {
                        versionLocal = "0.0.0.2";
                    }
                    bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
                } else {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.update_bt:// 更新
                // Ignores rapid repeat taps so a second download or finish is not started.
                if (CommonUtils.isFastDoubleClick())
                    return;
                //更新的时候限制电量在20%以上
                if (SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER) <= 20) {
                    Toast.makeText(this, getResources().getString(R.string.text_battery_low), Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the presenter's end-of-today time under FW_CHECK_UPDATA on every
                    // accepted tap, whether the tap closes the screen or starts the update.
                    SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, bandUpdatePresenter.initTodayEndTime());
                    // After showFileSuccess has set isFinish, the same button closes the screen
                    // instead of downloading again.
                    if (isFinish) {
                        finish();
                    } else
                        update();
                }
                break;
        }
    }

    /**
     * 更新手表
     */
    private void update() {
        device_update_iv.setVisibility(View.GONE);
        // The download result comes back through updataView under R.id.update_bt; the value 15 is
        // passed through as given.
        bandUpdatePresenter.downloadBnadZip(R.id.update_bt, zipFile, 15);


        // The button stays disabled until a download failure, a load failure or a finished
        // transfer turns it back on.
        updatebt.setClickable(false);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
    }


    /**
     * 显示加载动画
     *
     * @param isShow    是否正在加载
     * @param showTitle 显示标题
     */
    private void showLoad(boolean isShow, String showTitle) {
        // A single dialog is created on first use and reused after that; hiding it only dismisses
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ZY017DeviceUpdateActivity.this);
            progressDialog.setTitle(R.string.toast_wait);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置ProgressDialog样式为水平进度条
        }
        if (isShow) {
            progressDialog.setMessage(showTitle);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void updataView(int viewId, long ERROR_CODE, BaseInfo dataInfo, Collection<? extends BaseInfo> list, Object... obj) {
        super.updataView(viewId, ERROR_CODE, dataInfo, list, obj);
        if (viewId == R.id.check_update_bt) {// 检查更新
            // The decision comes from the presenter's static new-version flag, not from dataInfo.
            if (FDBandUpdatePresenter.isHasNewBandVersion()) {
                handler.sendEmptyMessage(msg_new_version);
            } else {
                handler.sendEmptyMessage(msg_no_new_version);
            }
        } else if (viewId == R.id.update_bt) {//更新
            // For the update request, code 0 means download failure, 1 progress, 2 downloaded and
            // 3 load failure. Each is sent to the handler as its own message.
            if (ERROR_CODE == 0) {
                handler.sendEmptyMessage(msg_download_fail);
            } else if (ERROR_CODE == 1) {
                if (obj != null && (obj.length > 0)) {
                    // The percentage travels in arg1. obj[0] is cast to int, so the presenter must
                    // supply an Integer there.
                    Message message = new Message();
                    message.arg1 = (int) obj[0];
                    message.what = msg_download_progress;
                    handler.sendMessage(message);
                }

            } else if (ERROR_CODE == 2) {
                handler.sendEmptyMessage(msg_download_sucess);
            } else if (ERROR_CODE == 3) {
                handler.sendEmptyMessage(msg_download_loading_fail);
            }
        } else if (viewId == R.id.device_update_iv) {
            if (ERROR_CODE == 0) {
                //网络连接失败
                Log.e(TAG, "updataView: ERROR_FAIL");
                showLoad(false, "");
                handler.sendEmptyMessage(net_err);

            } else if (ERROR_CODE == 1) {
                int progress = (int) obj[0];
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }

            } else if (ERROR_CODE == 2) {
                //文件下载成功，无需处理
            } else if (ERROR_CODE == 3) {
                //文件加载失败
                Log.e(TAG, "updataView: loading err");
                showLoad(false, "");
            } else if (ERROR_CODE == 4) {
                Log.e(TAG, "updataView: file path err");
            }
        }
    }


    private void showNoNewVersion() {
        // With no update the update button is hidden and the current version panel is shown; the
        // check button stays visible for another try.
        updatebt.setVisibility(View.GONE);
        updateTipsTv.setVisibility(View.VISIBLE);
        currentlly.setVisibility(View.VISIBLE);
        newlly.setVisibility(View.GONE);
    }

    /**
     * 有新版本的UI变化
     */
    private void showNewVersion() {
        checkbt.setVisibility(View.GONE);
        updatebt.setVisibility(View.VISIBLE);
        updateTipsTv.setVisibility(View.INVISIBLE);
        currentlly.setVisibility(View.GONE);
        newlly.setVisibility(View.VISIBLE);
        // Release notes, server version and size are read from shared preferences. Any value that
        // is empty keeps the layout's own text.
        String otaNote = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_NOTE);
        if (!CommonUtils.isEmtype(otaNote)) {
            logTv.setText(otaNote);
        }
        String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_017);
        if (!CommonUtils.isEmtype(version)) {
            versionTv.setText(version);
        }
        String size = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_SIZE);
        if (!CommonUtils.isEmtype(size)) {
            sizeTv.setText(size);
        }
    }

    /**
     * 下载进度
     */
    private void showDownloadProgress(int progress) {
        // Setting both flags makes updateView ignore disconnects and makes back presses get
        // refused while the download runs.
        isDownloadFirmware = true;
        isOtaing = true;
        mArcProgressBar.setProgress(progress, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_is_loading));
    }

    /**
     * 下载完成
     */
    private void showDownloadSuccess() {
        isDownloadFirmware = false;
        isOtaing = false;
        // Clears any earlier extraction before upZip runs, so mFileList holds only this zip's
        // files.
        FileUtils.deleteDirWihtFile(new File(unZipPath));
        if (FD170BleManager.getInstance().isConnection()) {
            //更新的时候限制电量在20%以上
            if (SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER) <= 20) {
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
            } else {
                // Marks the manager as busy with OTA before unzipping and sending. If upZip fails
                // it calls showOTAFail, which clears the mark again.
                FD170BleManager.getInstance().setOtaing(true);
                upZip();
                // An extraction that throws or yields no files sends nothing, so no timeout is
                // armed and the transfer does not start.
                if (mFileList != null && mFileList.size() > 0) {
                    // Starts with the file at postion; every later file is sent from the FILE_OK
                    // handler in updateView.
                    setFileUpdateInfo(mFileList.get(postion));
                }
            }
        } else {
            showOTAFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
        }
    }

    /**
     * 发送文件信息
     */
    public void setFileUpdateInfo(File file) {
        isDownloadFirmware = false;
        isOtaing = false;
        // Keeps the file path so that FILE_CHECK hashing and FILE_PROGRESS frame reads use the
        // same file.
        path = file.getPath();
        try {

            if (FD170BleManager.getInstance().isConnection()) {
                FD170BleManager.getInstance().setOtaing(true);

                String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_017);

                // Opening and closing a stream checks that the file can be read. An IOException
                // skips the rest and is only printed, which leaves isOtaing false and no timeout
                // armed.
                new FileInputStream(file).close();
                Log.e(TAG, "开始升级: " + postion + "---file--->" + file.getPath());
                // Drops the first character of the stored server version, so a stored "v1.0.5" is
                // sent as "1.0.5".
                version = version.substring(1);
                device_update_iv.setVisibility(View.GONE);
                isOtaing = true;
                // Announces the file to the device with its name, length in bytes and
                // last-modified time in seconds; for example 86,400,500 ms becomes 86,400. The
                // values 1 and 6 are passed as given.
                FD170DataSendUtil.getInstance().sendFileInfoToDevice(1, version, file.getName(), file.length(), 6, file.lastModified() / 1000, 6, file.getPath());
                // Arms the reply timeout. A FILE_CHECK or FILE_PROGRESS event clears it, and
                // showOTAFail also cancels it.
                handler.sendEmptyMessageDelayed(msg_ota_timeout, time_out);
                // The arc is filled here, then showOtaProgress replaces the value as the device
                // reports frame progress.
                mArcProgressBar.setProgress(100, true);
                updatebt.setClickable(false);
                updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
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
        isDownloadFirmware = false;
        isOtaing = false;
        // Resets the arc and turns the update button back on so the user can retry the download.
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        FileUtils.deleteOneFile(unZipPath);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }

    private void showDownLoadLoadingFail() {
        isDownloadFirmware = false;
        isOtaing = false;
        // Unlike showDownLoadFail, the arc value is left as it was and only its label changes.
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        FileUtils.deleteDirWihtFile(new File(unZipPath));
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
    }

    /**
     * 传输文件成功, 将按钮变为 完成,用户再次点击就跳转上一级页面
     */
    private void showFileSuccess() {
        isOtaing = false;
        // Also tells the manager that OTA has ended, and deletes the extracted files once the last
        // one is sent.
        isFinish = true;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));
        mArcProgressBar.setProgress(100, true);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
        updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));
        FileUtils.deleteDirWihtFile(new File(unZipPath));
    }

    /**
     * OTA升级失败
     */
    private void showOTAFail() {
        // Cancels any pending timeout so it cannot fire again, disconnect, and report a second
        // failure after this one.
        handler.removeMessages(msg_ota_timeout);
        isOtaing = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transfer_fail));
    }

    /**
     * OTA升级进度
     */
    private void showOtaProgress(int progress) {
        mArcProgressBar.setProgress(progress, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferring));
    }

    @Override
    public void updateView(BleEventImp bleEventImp, String errorStr, Object... objects) {
        // The device reported an error code: the OTA is cancelled on the device and the link is
        // dropped. isAPPDisconnect is set so the disconnect event that follows stays silent.
        if (FD170BleEvent.BLE_ERROR_CODE == bleEventImp) {
            if (objects != null && objects.length > 0) {
                LoggerUtil.i(TAG, "设备侧返回OTA升级失败错误码：" + (String) objects[0], "LogData/bleConnectLog.txt", false);
                FD170DataSendUtil.getInstance().sendRemoveOta();
                FD170BleManager.getInstance().disconnect();
                isAPPDisconnect = true;
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail3));
            }
        } else if (BleEventType.STATE_DISCONNECTED == bleEventImp) {
            // A disconnect is acted on only outside the download phase and when the app did not
            // cause it. During a transfer it counts as failure; otherwise a toast is shown.
            if (!isDownloadFirmware) {
                if (!isAPPDisconnect) {
                    if (isOtaing) {
                        showOTAFail();
                        showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
                    } else {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (FD170BleEvent.FILE_CHECK == bleEventImp) {
            //接收文件验证
            handler.removeMessages(msg_ota_timeout);
            // Expects [fileId, algorithm]. Algorithm 1 gets a CRC32 of the current file and any
            // other value an MD5; if hashing fails or path is empty, nothing is sent and no
            // timeout is rearmed.
            if (objects != null && objects.length == 2) {
                int fileId = (int) objects[0];
                int algorithm = (int) objects[1];
                String checkValue = null;
                if (algorithm == 1) {
                    try {
                        checkValue = FilesToolUtils.getCRC32(new File(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(path)) {
                            checkValue = MD5Util.getFileMD5String(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (checkValue != null) {
                    Log.e(TAG, "FILE_CHECK: path--->" + path);
                    FD170DataSendUtil.getInstance().sendFileCheckValue(fileId, algorithm, checkValue);
                    // Rearms the timeout while waiting for the device's next frame request.
                    handler.sendEmptyMessageDelayed(msg_ota_timeout, time_out);
                }
            }
        } else if (bleEventImp == FD170BleEvent.FILE_PROGRESS) {
            //读取文件进度
            handler.removeMessages(msg_ota_timeout);
            // Needs [progress, DeviceFileInfo]; shorter payloads are dropped after the timeout has
            // already been cancelled.
            if (objects == null || objects.length <= 1)
                return;
            Log.d(TAG, "FILE_PROGRESS:progress---> " + (int) objects[0]);
            // Each request is answered only while isOtaing is true. The frame sent is the psn,
            // offset and length the device asked for, read from the file at path.
            if (isOtaing) {
                showOtaProgress((int) objects[0]);
                DeviceFileInfo info = (DeviceFileInfo) objects[1];
                FD170DataSendUtil.getInstance().sendFrameFileToDevice(1, info.getPsn(), info.getOffset(), info.getLength(), path);
            }
        } else if (bleEventImp == FD170BleEvent.FILE_OK) {
            // Status 0 means the device holds the whole current file. For example, with three
            // files postion goes 0→1→2, and the third FILE_OK makes it 3, equal to the size, which
            // ends the update and tells the device.
            if ((int) objects[0] == 0) {
                //文件传输完成
                Log.e(TAG, "FILE_OK: " + postion);
                postion = postion + 1;
                if (postion < mFileList.size()) {
                    setFileUpdateInfo(mFileList.get(postion));
                } else {
                    showFileSuccess();
                    FD170DataSendUtil.getInstance().sendAppFileOk();
                }
            }

        } else if (bleEventImp == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED...");
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_con), Toast.LENGTH_LONG).show();
        } else if (bleEventImp == FD170BleEvent.FILE_ERROR) {
            // Only a single non-zero code counts as failure; the link is dropped without setting
            // isAPPDisconnect.
            if (objects != null && objects.length == 1 && (int) objects[0] != 0) {
                showOTAFail();
                //升级失败了
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail5));
                FD170BleManager.getInstance().disconnect();
            }
        }
    }

    /**
     * Event types this screen subscribes to in onCreate; updateView takes no action on types it
     * does not test for.
     */
    BleEventImp[] bleIDs = {
            FD170BleEvent.OTA_INFO, FD170BleEvent.BLE_SYNC_DATA, FD170BleEvent.BLE_ERROR_CODE, FD170BleEvent.FILE_PROGRESS,
            BleEventType.STATE_DISCONNECTED, FD170BleEvent.FILE_CHECK, FD170BleEvent.FILE_OK, FD170BleEvent.FILE_ERROR, FD170BleEvent.STATE_CONNECTED};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes from BLE events and drops queued handler messages, so no callback touches
        // the views after the screen is gone.
        BlePropertyObservable.getInstance().removeListener(this);
        handler.removeMessages(msg_ota_timeout);
        handler.removeMessages(msg_download_fail);
        handler.removeMessages(msg_new_version);
        handler.removeMessages(msg_no_new_version);
        handler.removeMessages(msg_download_progress);
        handler.removeMessages(msg_download_sucess);
        handler.removeMessages(msg_download_loading_fail);
        // The presenter is released and cleared here; click handlers that use it expect the
        // activity to still be alive.
        if (bandUpdatePresenter != null) {
            bandUpdatePresenter.onDestroy();
            bandUpdatePresenter = null;
        }
    }

    /**
     * The Handler binds to the looper of the thread that builds the activity, so every message's
     * UI step runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_new_version:
                    // Each case first removes any further queued copies of its own code. A burst
                    // of identical messages is therefore handled once, and later posts are handled
                    // as normal.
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
                    showDownloadProgress(msg.arg1);
                    break;
                case msg_download_sucess:
                    handler.removeMessages(msg_download_sucess);
                    showDownloadSuccess();
                    break;
                case msg_download_loading_fail:
                    //zip包加载失败
                    handler.removeMessages(msg_download_loading_fail);
                    showDownLoadLoadingFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
                // No device reply came in time: the OTA is cancelled on the device and the link is
                // dropped, as for a device error code. isAPPDisconnect keeps the resulting
                // disconnect silent.
                case msg_ota_timeout:
                    handler.removeMessages(msg_ota_timeout);
                    LoggerUtil.i(TAG, "OTA升级指令发送超时：", "LogData/bleConnectLog.txt", false);
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    isOtaing = false;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_response_outtime));
                    break;
                case net_err:
                    // Only shows a toast; the dialog was already hidden in updataView.
                    Toast.makeText(mContext, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //解压
    public void upZip() {
        try {
            // Extracts the downloaded zip into unZipPath. On failure the file list is cleared and
            // both the transfer and load failure states are shown.
            ZipUtil.unzip(zipFile.getPath(), unZipPath);
        } catch (Exception e) {
            e.printStackTrace();
            mFileList = null;
            showOTAFail();
            showDownLoadLoadingFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
            return;
        }
        // The order of this list sets the order in which files are sent to the device.
        mFileList = FileUtils.getAllFiles(unZipPath + "/");
        if (mFileList != null && mFileList.size() > 0) {
            for (File mfile : mFileList) {
                LoggerUtil.e(TAG, "==========>" + mfile.getName());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key while a download or transfer runs; otherwise the default
            // handling closes the screen.
            if (isOtaing) {
                Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
