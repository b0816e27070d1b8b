/*
 * Runs the firmware update screen for a BLE watch. It asks the server, through the presenter,
 * whether a newer version exists, downloads it, and sends it to the connected device while showing
 * progress. There are two paths. When the presenter returns package info with status 0, the
 * package is downloaded after a confirm dialog and sent through the OTA chunk protocol, where the
 * device requests address and length pairs that startOta reads from file. Otherwise a firmware zip
 * is downloaded, unzipped, and each extracted file is sent through the file-transfer events
 * FILE_CHECK, FILE_PROGRESS and FILE_OK. Presenter results arrive in updataView and device events
 * in updateView. Both share the flags that decide what is acted on, when back is blocked and
 * whether a disconnect is reported.
 */
package com.zensatix.fd170.devices.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.zensatix.common.business.entity.BandInfo;
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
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
import java.util.Collection;
import java.util.List;

/**
 * Serves as both the presenter's view, through updataView, and the BLE listener, through
 * updateView. Both callbacks read and write the same flags and bandInfo, so a change to one path
 * must keep the other's checks consistent.
 */
public class ZY008DeviceNewUpdateActivity extends BaseActivity implements BleEvent {

    private static final String TAG = "ZY008DeviceNewUpdateActivity";

    private ImageView device_update_iv;
    private TextView update_fail_tv, update_fail_note_tv, versionTv, versionLocalTv, sizeTv, logTv, updateTipsTv;
    private LinearLayout currentlly, newlly;
    private ArcProgressBar mArcProgressBar;
    private Button checkbt, updatebt;
    private FDBandUpdatePresenter bandUpdatePresenter;
    private BandInfo bandInfo;
    private String path, mac, bleName;
    /**
     * Source of every OTA chunk read in startOta. updateRes points it at the downloaded package,
     * and a reconnect after the firmware path has started deletes it.
     */
    private File file = new File(FileUtils.getDownLoadPath() + "/" + AppConfig.bleFileName);
    /**
     * Address of the last chunk the device requested, used only to log when the device asks for
     * the same address again.
     */
    private long offest_index;
    /**
     * Milliseconds allowed after a sent OTA chunk before msg_ota_timeout aborts the update.
     */
    private final int time_out = 10000;
    /**
     * isOtaing means a transfer is running; it blocks the back key and gates progress display and
     * frame sending. isAPPDisconnect marks a disconnect the app caused itself, so the next
     * STATE_DISCONNECTED is not reported again. isDownloadFirmware is true while zip download
     * progress arrives, so link drops are ignored then.
     */
    private boolean isOtaing = false, isAPPDisconnect = false, isDownloadFirmware = false;
    private String appId = "YOUR_APP_ID";
    /**
     * Index into mFileList of the file being sent; FILE_OK advances it, and it starts at 0.
     */
    private int postion = 0;
    private ProgressDialog progressDialog = null;

    private File zipFile = new File(FileUtils.getDownLoadPath() + "/ZY008FW.zip");              //固件包
    private String unZipPath = FileUtils.getDownLoadPath() + "/008unzip";                        //文件解压路径
    /**
     * Filled by upZip with the extracted files; their list order is the order they are sent in.
     */
    private List<File> mFileList = null;
    /**
     * isFw is set on the first zip download. A later updateRes with no package info then finishes
     * the activity instead of downloading again. isFinish, together with isOtaing, blocks the back
     * icon.
     */
    private boolean isFw = false, isFinish = false;
    /**
     * Set once the update button passes its checks, so that a later STATE_CONNECTED can rerun
     * updateFile.
     */
    private boolean isUpdateRequested = false;
    /**
     * Event IDs registered with the observable in onCreate. Each ID that updateView branches on
     * appears here.
     */
    BleEventImp[] bleIDs = {
            FD170BleEvent.BLE_SYNC_DATA,  //蓝牙返回同步数据
            FD170BleEvent.OTA_INFO,                   //ota升级版本信息
            FD170BleEvent.BLE_OTA_DATA,               //发送OTA升级数据
            FD170BleEvent.BLE_OTA_SUCCESS,            //发送OTA升级数据成功
            FD170BleEvent.BLE_OTA_RESULT,             //结束OTA升级命令返回结果
            FD170BleEvent.BLE_ERROR_CODE,             //文件传输协议，失败异常回复
            FD170BleEvent.FILE_PROGRESS,
            BleEventType.STATE_DISCONNECTED, //当前连接断开
            FD170BleEvent.FILE_CHECK,
            FD170BleEvent.FILE_OK,
            FD170BleEvent.STATE_CONNECTED //当前连接成功
    };
    /**
     * Codes used only as Message.what for the handler below; they only need to be distinct.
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
     * The no-argument Handler binds to the looper of the thread that builds the activity, so its
     * cases touch views there. Each case first removes other queued messages of the same kind.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_new_version:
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
                // Fires when no OTA event has cleared it within time_out after startOta. The
                // device is told to drop its OTA state and the link is closed, and isAPPDisconnect
                // is set so the resulting disconnect event does not show a second failure.
                case msg_ota_timeout:
                    handler.removeMessages(msg_ota_timeout);
                    LoggerUtil.i(TAG, "OTA升级指令发送超时：", "LogData/bleConnectLog.txt", false);
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    isOtaing = false;
                    isFinish = false;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_response_outtime));
                    break;
                case net_err://网络错误
                    Toast.makeText(mContext, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    break;
                case msg_download_loading_fail://下载失败
                    handler.removeMessages(msg_download_loading_fail);
                    showDownLoadLoadingFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy008_activity_device_update);
        // Must be set before initData, which passes mContext to the stored-preference reads.
        mContext = ZY008DeviceNewUpdateActivity.this;
        //注册监听
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
        Intent intent = getIntent();
        // A missing extra leaves mac null, and then initData skips the automatic version check.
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
        device_update_iv.setImageResource(R.drawable.image_03);
    }

    private void initData() {
        // The presenter reports back through updataView, tagged with the view id passed into each
        // request.
        bandUpdatePresenter = new FDBandUpdatePresenter(this, this);
        String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        if (bandUpdatePresenter != null && mac!=null) {
            // Automatic check on open; the result comes back to updataView under check_update_bt
            // and, when newer, fills bandInfo.
            bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
        }

        LoggerUtil.e(TAG, "versionLocal--->" + versionLocal);
        //app显示当前手表的版本
        if (!CommonUtils.isEmtype(versionLocal)) {
            versionLocalTv.setText(versionLocal);
        }
        // Only warns; the version check above still runs without a connection.
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
        if(NetWorkUtil.isNetWorkAvailable(this)) {
            if (!NetWorkUtil.isMobileDataEnable(this) && !NetWorkUtil.isWifiDataEnable(this)) {
            }
        }

    }

    /**
     * Shows only the error text. Callers pair it with showOTAFail or a download-fail reset for the
     * progress bar. Clearing isOtaing and isFinish lets the back icon and key work again.
     */
    private void showFail(String text) {
        isOtaing = false;
        isFinish = false;
        LoggerUtil.e(TAG, text, "LogData/bleConnectLog.txt", false);
        update_fail_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setText(text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_iv) {
            // The back icon is also refused while isFinish is set, which stays true after a
            // finished file transfer. The user then leaves through the relabelled finish button.
            if (isOtaing || isFinish) {
                Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();

            } else {
                finish();
            }
        } else if (viewId == R.id.check_update_bt) {//检查更新

            // The check needs the network reported as available and mobile data or Wi-Fi enabled;
            // otherwise only a toast is shown.
            if (NetWorkUtil.isNetWorkAvailable(mContext) && (NetWorkUtil.isMobileDataEnable(this) || NetWorkUtil.isWifiDataEnable(this)))
            {
                String version = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                // This stored literal is replaced by another literal before it is sent to the
                // server.
                if("0.0.0.0".equals(version)) {
                    version = "0.0.0.2";
                }
                bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, version, 0, appId, 1);
            } else {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.update_bt) {//升级
            // Ignores a rapid second tap, so one press cannot start two downloads.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // Stored battery value. 20 or less refuses the update, for example 20 is refused and
            // 21 proceeds.
            int power = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
            if (power <= 20) {
                Toast.makeText(this, getResources().getString(R.string.text_battery_low), Toast.LENGTH_SHORT).show();
            } else {
                //设置检测升级信息时间
                SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, bandUpdatePresenter.initTodayEndTime());
                String localVersion = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                // Clearing bandInfo here sends updateFile down the firmware zip path instead of
                // the package path. This happens when compared returns true or the local version
                // equals either literal.
                if (BaseUtils.compared(localVersion, "1.0.2.6") || "0.0.0.0".equals(localVersion) || "1.0.2.6".equals(localVersion)) {
                    bandInfo = null;
                }
                // Set only after the battery check passes, so a refused press is not resumed on
                // reconnect.
                isUpdateRequested = true;
                updateFile();
            }
        }
    }
    /**
     * Status 0 means the package is known but not yet downloaded, so the user confirms and downRes
     * downloads it. Anything else, including null, goes to updateRes, which sends a downloaded
     * package or starts the zip path.
     */
    public void updateFile() {
        if (isDowned()) {//下载完
            showMyDialog();
        } else {
            updateRes();
        }
    }

    /**
     * 显示提示
     */
    public void showMyDialog() {

        View dialogView = LayoutInflater.from(ZY008DeviceNewUpdateActivity.this).inflate(com.zensatix.common.R.layout.dialog_device_base, null);
        Dialog dialog = new AlertDialog.Builder(ZY008DeviceNewUpdateActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        // A zero ColorDrawable is fully transparent, so only the custom layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) (dialogView.findViewById(com.zensatix.common.R.id.dialog_title_tv))).setText(com.zensatix.common.R.string.dialog_update_title);
        ((TextView) (dialogView.findViewById(com.zensatix.common.R.id.dialog_content_tv))).setText(com.zensatix.common.R.string.dialog_update_content);
        TextView cancel = (TextView) dialogView.findViewById(com.zensatix.common.R.id.dialog_cancel_tv);
        cancel.setText(com.zensatix.common.R.string.common_cancel);
        TextView ok = (TextView) dialogView.findViewById(com.zensatix.common.R.id.dialog_again_tv);
        ok.setText(com.zensatix.common.R.string.common_ok);
        // OK starts the download. Cancel only closes the dialog and leaves status 0, so the next
        // press asks again.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                downRes();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Status 0 is set before download; updataView moves it to 1 when the package download
     * completes.
     */
    private boolean isDowned() {
        return bandInfo != null && bandInfo.getStatus() == 0;
    }

    /**
     * Also true for status 2, which BLE_OTA_SUCCESS sets. updateRes then drops bandInfo, so a
     * package already sent is not sent again.
     */
    private boolean isResUpdate() {
        if (bandInfo == null) {
            return true;
        }
        return bandInfo.getStatus() == 2;
    }

    /**
     * A null bandInfo, as after a file path error, only closes the progress dialog. After a
     * finished download the presenter sets status 1 and calls this again, which takes the else
     * branch and closes the progress dialog.
     */
    private void downRes() {
        boolean isSend = false;
        // Download progress and results return to updataView under device_update_iv.
        if (bandInfo != null && bandInfo.getStatus() == 0) {
            //下载表盘包
            isSend = true;
            bandUpdatePresenter.downloadResZip(R.id.device_update_iv, bandInfo.getPkgtype(),
                    bandInfo.getUrl());
        }
        // isSend is true only when the download was started just above, so the second call after
        // status 1 falls to the else branch and closes the dialog.
        if (isSend && bandInfo != null) {
            showLoad(true, bandInfo.getUrl());
        } else {
            showLoad(false, "");
        }
    }

    private void updateRes() {
        // Example: after BLE_OTA_SUCCESS the status is 2, bandInfo becomes null, and the zip
        // branch below runs.
        if (isResUpdate()) {
            bandInfo = null;
        }
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        //升级表盘
        if (bandInfo != null) {
            if (bandInfo.getStatus() != 2) {
                // The presenter's map gives the downloaded file's name for this package type; the
                // file is expected in the download directory under that name.
                String fileName = bandUpdatePresenter.getFileMap().get(bandInfo.getPkgtype());

                path = FileUtils.getDownLoadPath()+"/"+fileName;
                Log.i(TAG, "updateRes:path--->" + path);
                file = new File(path);

                device_update_iv.setVisibility(View.GONE);
                // Sends the version without its first character, the file size and 0. The device
                // answers with OTA_INFO and then requests chunks through BLE_OTA_DATA, which
                // startOta serves from file.
                FD170DataSendUtil.getInstance().sendOTAFileInfo(bandInfo.getVersion().substring(1), file.length(), 0);
            }
            updatebt.setClickable(false);
            updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
        } else {
            // The first call downloads the zip; its progress and result return under update_bt and
            // lead to showDownloadSuccess.
            if (!isFw) {
                isFw = true;
                device_update_iv.setVisibility(View.GONE);
                bandUpdatePresenter.downloadBnadZip(R.id.update_bt, zipFile, 8);
                updatebt.setClickable(false);
                updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
            }else {
                // Reached when isFw is already set and no package info remains, for example when
                // the finish button is pressed after the file transfer.
                finish();
            }
        }
    }
    /**
     * 显示下载
     */
    private void showLoad(boolean show, String name) {
        // Created once and reused; it cannot be cancelled and shows a 0 to 100 bar, and later
        // calls only change its message or visibility.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.toast_wait);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        if (show) {
            progressDialog.setMessage(name);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
    //更新UI
    @Override
    public void updataView(int viewId, long code, BaseInfo mainInfo, Collection<? extends BaseInfo> subInfos, Object... values) {
        // Routes presenter results by the view id given with the request: check_update_bt for the
        // version check, update_bt for the zip download, device_update_iv for the package
        // download.
        super.updataView(viewId, code, mainInfo, subInfos, values);
        if (viewId == R.id.check_update_bt) {
            // bandInfo is replaced only on a newer version, so a "no new version" answer keeps any
            // earlier package info.
            if (FDBandUpdatePresenter.isHasNewBandVersion()) {
                handler.sendEmptyMessage(msg_new_version);
                if (bandUpdatePresenter != null) {
                    bandInfo = bandUpdatePresenter.rep008CInfo();
                }
            } else {
                handler.sendEmptyMessage(msg_no_new_version);
            }
        } else if (viewId == R.id.update_bt) {
            // Zip download codes: 0 failed, 1 progress with the percent in values[0], 2 saved to
            // the phone, 3 download failed.
            if (code == 0L) {
                handler.sendEmptyMessage(msg_download_fail);
            } else if (code == 1L) {
                if (values != null && values.length > 0) {
                    Message msg = new Message();
                    // The percent is passed in arg1 so the handler can update the arc bar on its
                    // thread.
                    msg.arg1 = (int) values[0];
                    msg.what = msg_download_progress;
                    handler.sendMessage(msg);
                }
            } else if (code == 2L) {//下载到手机成功
                handler.sendEmptyMessage(msg_download_sucess);
            } else if (code == 3L) {//下载失败
                handler.sendEmptyMessage(msg_download_loading_fail);
            }
        } else if (viewId == R.id.device_update_iv) {//初始化升级数据
            // Package download codes: 0 failed, 1 progress, 2 done, 3 load error, 4 file path
            // error.
            if (code == 0L) {
                Log.e(TAG, "updataView: ERROR_FAIL");
                showLoad(false, "");
                handler.sendEmptyMessage(net_err);
            } else if (code == 1L) {
                int progress = (int) values[0];
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            } else if (code == 2L) {
                // Status 1 makes isDowned false, so the next updateFile sends the package. The
                // downRes call here only closes the progress dialog.
                bandInfo.setStatus(1);
                downRes();
            } else if (code == 3L) {
                Log.e(TAG, "updataView: loading err");
                showLoad(false, "");
            } else if (code == 4L) {
                Log.e(TAG, "updataView: file path err");
                bandInfo = null;
                downRes();
            }
        }
    }

    /**
     * Hides the update button and shows the current-version panel with the up-to-date tip.
     */
    private void showNoNewVersion() {
        updatebt.setVisibility(View.GONE);
        updateTipsTv.setVisibility(View.VISIBLE);
        currentlly.setVisibility(View.VISIBLE);
        newlly.setVisibility(View.GONE);
    }

    /**
     * The check button is hidden for good, so a new check needs the screen reopened.
     */
    private void showNewVersion() {
        checkbt.setVisibility(View.GONE);
        updatebt.setVisibility(View.VISIBLE);
        updateTipsTv.setVisibility(View.INVISIBLE);
        currentlly.setVisibility(View.GONE);
        newlly.setVisibility(View.VISIBLE);

        // Each field keeps its layout text when the stored string is empty.
        String note = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_NOTE);
        if (!CommonUtils.isEmtype(note)) {
            logTv.setText(note);
        }
        String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_008);
        if (!CommonUtils.isEmtype(version)) {
            versionTv.setText(version);
        }
        String size = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_SIZE);
        if (!CommonUtils.isEmtype(size)) {
            sizeTv.setText(size);
        }

    }



    //显示下载进度
    private void showDownloadProgress(int percent) {
        // While progress arrives, disconnects are ignored and both back routes are blocked.
        isDownloadFirmware = true;
        isOtaing = true;
        isFinish = true;
        mArcProgressBar.setProgress(percent, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_is_loading));
    }

    //显示下载完成
    private void showDownloadSuccess() {
        isDownloadFirmware = false;
        isOtaing = false;
        // Removes files left from an earlier run, so getAllFiles lists only this package.
        FileUtils.deleteDirWihtFile(new File(unZipPath));
        // Connection and battery are checked again before any file is sent, since the download may
        // end with the device in a different state.
        if (FD170BleManager.getInstance().isConnection()) {
            int power = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
            if (power <= 20) {
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
            } else {
                FD170BleManager.getInstance().setOtaing(true);
                upZip();
                // Only the first file is started here; each FILE_OK sends the next one. If
                // unzipping failed, mFileList is null and upZip has already shown the failure.
                if (mFileList != null && mFileList.size() > 0) {
                    setFileUpdateInfo(mFileList.get(postion));
                }
            }
        } else {
            showOTAFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
        }

    }

    /**
     * Updates path so that FILE_CHECK hashes and FILE_PROGRESS frames read this file.
     */
    public void setFileUpdateInfo(File file) {
        isDownloadFirmware = false;
        isOtaing = false;
        path = file.getPath();
        if (FD170BleManager.getInstance().isConnection()) {
            FD170BleManager.getInstance().setOtaing(true);
            String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_008);
            Log.e(TAG, "开始升级: " + postion + "---file--->" + file.getPath());

            // Requires a stored server version of at least one character; the first character is
            // dropped before sending.
            String versionOta = version.substring(1);

            device_update_iv.setVisibility(View.GONE);
            isOtaing = true;
            // lastModified is in milliseconds and is sent as whole seconds, for example 1500
            // becomes 1.
            FD170DataSendUtil.getInstance().sendFileInfoToDevice(1, versionOta, file.getName(),
                    file.length(), 6, (file.lastModified() / 1000), 6, file.getPath());
            mArcProgressBar.setProgress(100, true);
            updatebt.setClickable(false);
            updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
        } else {
            showOTAFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
        }
    }

    //下载失败
    private void showDownLoadFail() {
        // Clearing isFw lets the next press download the zip again. The arc bar returns to 0 with
        // a failure label.
        isDownloadFirmware = false;
        isFw = false;
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.selector_button_w));
        isOtaing = false;
        isFinish = false;
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        //删除解压文件夹
        FileUtils.deleteOneFile(unZipPath);
    }

    //压缩包损坏
    private void showDownLoadLoadingFail() {
        // Unlike showDownLoadFail, the bar's progress is left as it was, and the unzip folder is
        // removed with its contents.
        isDownloadFirmware = false;
        isFw = false;
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.selector_button_w));
        isOtaing = false;
        isFinish = false;
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
        //删除解压文件夹
        FileUtils.deleteDirWihtFile(new File(unZipPath));
    }

    //文件传输完成
    private void showFileSuccess() {
        // isFinish stays true, so the back icon remains blocked. The re-enabled button now says
        // finish and leads through updateRes to finish() when no package info is left.
        isOtaing = false;
        isFinish = true;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));
        mArcProgressBar.setProgress(100, true);
        updatebt.setClickable(true);
        updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg));
        updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));
        //删除解压文件夹
        FileUtils.deleteDirWihtFile(new File(unZipPath));
    }

    //升级成功
    private void showOTASuccess() {
        // isFinish is not cleared, so the value set by startOta keeps the back icon blocked after
        // success.
        isResUpdate();
        isOtaing = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));
        mArcProgressBar.setProgress(100, true);

    }

    //升级失败
    private void showOTAFail() {
        // Also clears the BLE manager's otaing flag, so the manager no longer treats the link as
        // updating.
        isOtaing = false;
        isFinish = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transfer_fail));
    }


    private void showOtaProgress(int percent) {
        mArcProgressBar.setProgress(percent, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferring));
    }

    /**
     * Device events arrive here only for the IDs in bleIDs, and each branch checks the value count
     * it expects.
     */
    @Override
    public void updateView(BleEventImp eventID, String macAddress, Object... values) {
        if (FD170BleEvent.OTA_INFO == eventID) {//升级信息返回结果
            if (values != null && values.length == 4) {
                Log.i(TAG, "parseOtaData: FD122BleEvent.OTA_INFO");
                int value = ((Integer) values[0]).intValue();
                // A first value of 1 is a refusal from the device. The update is aborted and the
                // device told to drop its OTA state.
                if (value == 1) {
                    isOtaing = false;
                    isFinish = false;
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_device_response_fail));
                } else {
                    // Compared with the stored power value. For example, with power 35 and
                    // values[1] equal to 40, the device gets status 1 and the update is aborted.
                    int space = (Integer) values[1];
                    ((Integer) values[2]).intValue();

                    int leave_power = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);

                    if (leave_power < space) {
                        //通知手表电量不足
                        FD170DataSendUtil.getInstance().sendOTAStatus(1);
                        isOtaing = false;
                        isFinish = false;
                        FD170DataSendUtil.getInstance().sendRemoveOta();
                        FD170BleManager.getInstance().disconnect();
                        isAPPDisconnect = true;
                        showOTAFail();
                        showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
                        return;
                    }
                    // A nonzero values[3] answers the device with status 0; with 0, no status is
                    // sent.
                    int address_end = ((Integer) values[3]).intValue();
                    if (address_end != 0) {
                        FD170DataSendUtil.getInstance().sendOTAStatus(0);
                    }
                }
            }
        } else if (FD170BleEvent.BLE_OTA_DATA == eventID) {//OTA升级数据
            // Each request clears the pending timeout, and startOta arms a new one after sending
            // the chunk.
            handler.removeMessages(msg_ota_timeout);
            if (values != null && values.length == 4) {
                long addr = (Long) values[0];
                int data_len = (Integer) values[1];
                long total_size = (Long) values[2];
                //完成索引
                long finishSize = (Long) values[3];
                // A repeated address is logged but still served, so a lost chunk is resent.
                if (offest_index == addr) {
                    LoggerUtil.i(TAG, "OTA升级接收到相同的数据请求包", "LogData/bleConnectLog.txt", false);
                } else {
                    offest_index = addr;
                }
                startOta(addr, data_len);
                if (total_size != 0) {
                    // Example: finishSize 512 and total_size 2048 give 51200 / 2048 = 25. The
                    // multiply is done in long, so large files do not overflow before the
                    // division.
                    int percent = (int) (finishSize * 100 / total_size);
                    if (isOtaing) {
                        showOtaProgress(percent);
                    }
                }
            }
        } else if (FD170BleEvent.BLE_OTA_SUCCESS == eventID) {
            // Setting status 2 makes isResUpdate true, so a later updateRes drops this package
            // instead of sending it again.
            handler.removeMessages(msg_ota_timeout);
            if (isOtaing) {
                showOtaProgress(100);
                bandInfo.setStatus(2);
            }
            LoggerUtil.i(TAG, "OTA升级文件传输完毕：", "LogData/bleConnectLog.txt", false);
        } else if (FD170BleEvent.BLE_OTA_RESULT == eventID) {
            handler.removeMessages(msg_ota_timeout);
            // values[0] is the device's check result and values[1] the apply flag; other value
            // counts are ignored.
            if (values != null && values.length == 2) {
                //检验结果
                int check_result = (Integer) values[0];
                // Results -1 and 1 both abort with a disconnect and differ only in the message; 0
                // marks success.
                if (check_result == -1) {
                    isOtaing = false;
                    isFinish = false;
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail1));
                    LoggerUtil.i(TAG, "OTA升级文件解析无效", "LogData/bleConnectLog.txt", false);
                } else if (check_result == 0) {
                    showOTASuccess();
                    LoggerUtil.i(TAG, "OTA升级文件有效", "LogData/bleConnectLog.txt", false);
                } else if (check_result == 1) {
                    isOtaing = false;
                    isFinish = false;
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail2));
                    LoggerUtil.i(TAG, "OTA升级文件无效", "LogData/bleConnectLog.txt", false);
                }
                // A device that reports 0 here is told to apply only when check_result did not
                // report a failure above.
                int apply = ((Integer) values[1]).intValue();    //0:应用
                if (apply == 0 && check_result != -1 && check_result != 1) {
                    FD170DataSendUtil.getInstance().startOTa();
                }
            }

        } else if (FD170BleEvent.BLE_ERROR_CODE == eventID) {//错误信息
            // Any error code ends the update: the device drops its OTA state, the link closes, and
            // isAPPDisconnect hides the following disconnect.
            handler.removeMessages(msg_ota_timeout);
            if (values != null && values.length > 0) {
                String code = (String) values[0];
                LoggerUtil.i(TAG, "设备侧返回OTA升级失败错误码：" + code, "LogData/bleConnectLog.txt", false);
                //收到错误码，通知外设删除保存的升级信息
                FD170DataSendUtil.getInstance().sendRemoveOta();
                FD170BleManager.getInstance().disconnect();
                isAPPDisconnect = true;
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail3));
            }
        } else if (BleEventType.STATE_DISCONNECTED == eventID) {
            handler.removeMessages(msg_ota_timeout);
            // Drops are ignored while the firmware zip is downloading, and after the app
            // disconnected on purpose, so only one failure message is shown. isAPPDisconnect is
            // cleared afterwards, so a later drop, e.g. during a retry, is reported again.
            if (!isDownloadFirmware && !isAPPDisconnect) {
                if (isOtaing) {
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
                }
            }
            isAPPDisconnect = false;
        } else if (FD170BleEvent.FILE_CHECK == eventID) {//发送文件校验值
            // Only a two-value request, file id then hash format, is answered.
            if (values != null && values.length == 2) {
                int fileId = (int) values[0];
                int format = (int) values[1];
                String value = null;
                // A format of 1 asks for CRC32, any other format asks for MD5, both taken over the
                // current "path". If the hash cannot be computed, value stays null and nothing is
                // sent back.
                if (format == 1) {
                    try {

                        value = FilesToolUtils.getCRC32(new File(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    //MD5
                    try {
                        if (!TextUtils.isEmpty(path)) {
                            value = MD5Util.getFileMD5String(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (value != null) {
                    Log.e(TAG, "FILE_CHECK: path--->" + path);
                    FD170DataSendUtil.getInstance().sendFileCheckValue(fileId, format, value);
                }
            }
        } else if (eventID == FD170BleEvent.FILE_PROGRESS) {//文件传输进度
            // Each progress event also carries the next frame request. Frames are sent only while
            // isOtaing, so after a failure no more frames go out.
            if (values != null && values.length > 1) {
                int progress = (int) values[0];
                Log.d(TAG, "FILE_PROGRESS:progress---> " + progress);
                if (isOtaing) {
                    showOtaProgress(progress);
                    DeviceFileInfo info = (DeviceFileInfo) values[1];
                    FD170DataSendUtil.getInstance().sendFrameFileToDevice(1, info.getPsn(), info.getOffset(), info.getLength(), path);
                }
            }
        } else if (eventID == FD170BleEvent.FILE_OK) {//文件传输完成
            // Only id 0 advances to the next file.
            int id = (int) values[0];
            if (id == 0) {
                Log.e(TAG, "FILE_OK: " + postion);
                postion++;
                // Example with 3 files: FILE_OK at positions 0 and 1 sends the second and third
                // files; at 2, postion becomes 3, equal to the size, so sendAppFileOk is sent and
                // success shown.
                if (postion < mFileList.size()) {
                    setFileUpdateInfo(mFileList.get(postion));
                } else {
                    FD170DataSendUtil.getInstance().sendAppFileOk();
                    //设置升级成功
                    showFileSuccess();
                }
            }
        } else if (eventID == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED...");
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_con), Toast.LENGTH_LONG).show();
            // Before the firmware path has started, a reconnect resumes a requested update 3 s later.
            // After it has started, a reconnect is taken as the end of the update: the file in
            // "file" is deleted and the button turns into a finish button.
            if (!isFw) {
                if (isUpdateRequested) {
                    // The resumed update runs 3000 ms after the connect event; onDestroy drops it
                    // if the screen closes first.
                    handler.postDelayed(() -> updateFile(), 3000);
                }
            } else {
                isOtaing = false;
                isFinish = false;
                FileUtils.deleteOneFile(file.getPath());
                updatebt.setClickable(true);
                updatebt.setBackground(getDrawable(R.drawable.selector_button_w));
                updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));
            }
        }
    }

    /**
     * Serves one device chunk request: len bytes from file starting at byte offset. For example,
     * offset 4096 and len 512 send bytes 4096 to 4607.
     */
    public void startOta(long offset, int len) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // An empty or unreadable file sends nothing and arms no timeout, as does any
            // exception.
            int canRead = fis.available();
            if (canRead != 0) {

                //跳过offset个字节，说明之前设备已经接收到了offset个字节
                fis.skip(offset);
                byte[] data = new byte[len];
                fis.read(data);
                FD170DataSendUtil.getInstance().sendOTAData(data);
                isOtaing = true;
                isFinish = true;
                // Armed after every chunk and cleared by the device's next OTA event, so a stalled
                // device triggers msg_ota_timeout after 10 s.
                handler.sendEmptyMessageDelayed(msg_ota_timeout, time_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销监听
        BlePropertyObservable.getInstance().removeListener(this);
        // Removing the listener above stops BLE callbacks from touching this screen's views after
        // destroy.
        handler.removeMessages(msg_ota_timeout);
        handler.removeMessages(msg_download_fail);
        handler.removeMessages(msg_new_version);
        handler.removeMessages(msg_no_new_version);
        handler.removeMessages(msg_download_progress);
        handler.removeMessages(msg_download_sucess);
        handler.removeMessages(msg_download_loading_fail);
        // Clears all remaining messages and posted runnables, including the delayed updateFile
        // from a reconnect.
        handler.removeCallbacksAndMessages(null);
        if (bandUpdatePresenter != null) {
            bandUpdatePresenter.onDestroy();
            bandUpdatePresenter = null;
        }
    }

    //解压固件包
    public void upZip() {
        // On failure the list is cleared, the manager's otaing flag reset and the failure shown,
        // so showDownloadSuccess sends nothing.
        try {
            ZipUtil.unzip(zipFile.getPath(), unZipPath);
        } catch (Exception e) {
            e.printStackTrace();
            mFileList = null;
            FD170BleManager.getInstance().setOtaing(false);
            showDownLoadLoadingFail();
            showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
            return;
        }
        // The listed files are extracted from zipFile into unZipPath; an empty result leaves
        // nothing to send.
        mFileList = FileUtils.getAllFiles(unZipPath + "/");
        if (mFileList != null && mFileList.size() > 0) {
            for (File f : mFileList) {
                LoggerUtil.e(TAG, "==========>" + f.getName());
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is blocked only while isOtaing, unlike the back icon, which also
        // checks isFinish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isOtaing) {//屏蔽返回键
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
