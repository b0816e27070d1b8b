/*
 * Runs the band update screen: it asks a presenter whether newer resource packages or firmware
 * exist, downloads them, and pushes them to the connected band over BLE. Presenter results reach
 * updataView keyed by a view id (check button, update button or image view) and a status code, and
 * are mostly forwarded through a Handler to the UI methods; BLE callbacks reach updateView keyed
 * by event type. Resource entries in bandInfoList move from status 0 (to download) to 1
 * (downloaded) to 2 (sent), and postion marks the entry in flight, so each download or transfer
 * callback applies to the entry selected last. Only once no resource entries remain does updateRes
 * start the firmware download, after which the device requests chunks that startOta reads from
 * file, each chunk arming a 10 s abort. The flags isOtaing, isFinish, isDownloadFirmware and
 * isAPPDisconnect are shared across these paths to block leaving the screen and to tell app-made
 * disconnects from unexpected ones.
 */
package com.zensatix.fd170.devices.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Implementing BleEvent lets the screen receive the events listed in bleIDs through updateView
 * once onCreate registers it; presenter results come in through the overridden updataView.
 */
public class ZY008DeviceUpdateActivity extends BaseActivity implements BleEvent {

    private static final String TAG = "ZY008DeviceUpdateActivity";
    private String mac, bleName;
    private ImageView device_update_iv;
    private LinearLayout currentlly, newlly;
    private TextView versionTv, versionLocalTv, sizeTv, logTv, updateTipsTv, update_fail_tv, update_fail_note_tv;
    private Button checkbt, updatebt;
    /**
     * Created in initData and set to null in onDestroy; every network request and the package-type
     * to file-name map go through it.
     */
    private FDBandUpdatePresenter bandUpdatePresenter;
    private ArcProgressBar mArcProgressBar;
    /**
     * Starts at the download folder plus the configured BLE file name, then is replaced by
     * updateRes with the resource file being sent and by showDownloadSuccess with the first file
     * of the firmware folder; startOta reads chunks from whichever file it holds at that moment.
     */
    private File file = new File(FileUtils.getDownLoadPath() + "/" + AppConfig.bleFileName);
    /**
     * 10 * 1000 = 10000 ms, the delay before msg_ota_timeout fires after a chunk is sent.
     */
    private final int time_out = 1000 * 10;//超时时间是10s
    /**
     * True while the firmware download reports progress or while chunks are being sent; it blocks
     * the back key and the back icon, and decides whether a disconnect counts as an OTA failure.
     */
    private boolean isOtaing = false;
    /**
     * Last chunk offset the device asked for, kept only to log a repeated request; it starts at 0.
     */
    private long offest_index;
    /**
     * Set just before the app disconnects on purpose so the following STATE_DISCONNECTED does not
     * report a second failure; that event resets it to false.
     */
    private boolean isAPPDisconnect = false;
    /**
     * True only between firmware download progress and its success or failure; while set,
     * disconnect events are ignored.
     */
    private boolean isDownloadFirmware = false;
    private String appId = "23631";
    /**
     * Index into bandInfoList of the entry being downloaded or sent; the download-success,
     * file-path-error, FILE_OK and OTA-success paths all update the entry at this index.
     */
    private int postion = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Full path of the resource file being transferred; FILE_CHECK hashes it and FILE_PROGRESS
     * sends frames from it.
     */
    private String path;
    /**
     * Stays null until a version check reports a new version and the presenter list is fetched.
     */
    private List<BandInfo> bandInfoList = null;
    /**
     * Set when the firmware download starts; from then on updateRes closes the screen and a
     * reconnect ends the flow instead of resuming it.
     */
    private boolean isFw = false;
    /**
     * Raised and cleared together with isOtaing on most paths; the back icon stays blocked while
     * either flag is true.
     */
    private boolean isFinish = false;
    /**
     * Set once the user taps update with enough battery, so a later reconnect before the firmware
     * stage re-runs updateFile.
     */
    private boolean isUpdateRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy008_activity_device_update);
        mContext = this;
        // bleIDs is an instance field initializer, so it is already built when onCreate runs; the
        // listener is removed again in onDestroy.
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
        Intent mIntent = getIntent();
        // A missing extra leaves mac null, in which case initData skips the version check.
        mac = mIntent.getStringExtra("ble_mac");
        Log.e(TAG, "onCreate: mac--->" + mac);
        bleName = mIntent.getStringExtra("ble_name");
        initView();
        initData();
    }

    /**
     * Only these events reach updateView; BLE_SYNC_DATA is registered here but matches none of the
     * branches there.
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
            FD170BleEvent.STATE_CONNECTED,
    };

    /**
     * Binds the views and routes the back icon, check button and update button to onClick.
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
        device_update_iv.setImageResource(R.drawable.image_03);
    }

    /**
     * initData
     */
    private void initData() {
        bandUpdatePresenter = new FDBandUpdatePresenter(this, this);
        // The list returned here is discarded; bandInfoList is filled only after a positive
        // version check in updataView.
        bandUpdatePresenter.repCInfo();
        String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        if (bandUpdatePresenter != null && mac != null) {
            // The answer arrives later in updataView under the check button's id, which selects
            // the new-version or no-version display.
            bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
        }
        LoggerUtil.e(TAG, "versionLocal--->" + versionLocal);
        if (!CommonUtils.isEmtype(versionLocal)) {
            versionLocalTv.setText(versionLocal);
        }
        // Only warns; the version check above has already been issued regardless of the
        // connection.
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
        if (NetWorkUtil.isNetWorkAvailable(this)) {
            if (!NetWorkUtil.isMobileDataEnable(this)) {
                if (!NetWorkUtil.isWifiDataEnable(this)) {
                }
            }
        }
    }

    /**
     * 升级失败
     *
     * @param info
     */
    private void showFail(String info) {
        // Clearing both flags lets the user leave the screen after a failure; the message is also
        // appended to the BLE connect log file and shown under the failure label.
        isOtaing = false;
        isFinish = false;
        LoggerUtil.e(TAG, info, "LogData/bleConnectLog.txt", false);
        update_fail_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setVisibility(View.VISIBLE);
        update_fail_note_tv.setText(info);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_iv) {
            // Leaving is allowed only when neither the download or OTA flag nor the finish flag is
            // set.
            if (!isOtaing && !isFinish) {
                finish();
            } else {
                Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.check_update_bt) {
            // A check needs the network available and either mobile data or Wi-Fi enabled;
            // otherwise only a toast is shown.
            if (NetWorkUtil.isNetWorkAvailable(mContext)
                    && (NetWorkUtil.isMobileDataEnable(this) || NetWorkUtil.isWifiDataEnable(this))) {
                String versionLocal = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                bandUpdatePresenter.checkBandVersionUpdate(R.id.check_update_bt, mac, versionLocal, 0, appId, 1);
            } else {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.update_bt) {
            // Repeated taps within the helper's double-click window are ignored so the update flow
            // is not started twice.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            int batteryLevel = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
            // Battery comes from the last stored level; 21 proceeds while 20 or lower is refused,
            // the same limit showDownloadSuccess checks again before sending firmware.
            if (batteryLevel > 20) {
                // Stores the presenter's end-of-today time under the update-check key before
                // starting.
                long endTime = bandUpdatePresenter.initTodayEndTime();
                SharedPreferencesUser.setSharedLongData(this, SharedPreferencesUser.FW_CHECK_UPDATA, endTime);
                isUpdateRequested = true;
                updateFile();
            } else {
                Toast.makeText(this, getResources().getString(R.string.text_battery_low), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When any entry still has status 0 the user first confirms a resource download; otherwise
     * updateRes sends downloaded resources or starts the firmware stage.
     */
    public void updateFile() {
        if (isDowned()) {
            showMyDialog();
        } else {
            updateRes();
        }
    }

    public void showMyDialog() {
        View layout = LayoutInflater.from(this).inflate(com.zensatix.common.R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The custom layout is set on the window after show(), because an AlertDialog installs its
        // own content when first shown and would replace one set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_title = layout.findViewById(com.zensatix.common.R.id.dialog_title_tv);
        tv_title.setText(com.zensatix.common.R.string.dialog_update_title);
        TextView tv_content = layout.findViewById(com.zensatix.common.R.id.dialog_content_tv);
        tv_content.setText(com.zensatix.common.R.string.dialog_update_content);
        TextView mCancelTv = layout.findViewById(com.zensatix.common.R.id.dialog_cancel_tv);
        mCancelTv.setText(com.zensatix.common.R.string.common_cancel);
        TextView mAgainTv = layout.findViewById(com.zensatix.common.R.id.dialog_again_tv);
        mAgainTv.setText(com.zensatix.common.R.string.common_ok);
        mAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the one-by-one resource download; cancelling only dismisses
                // and leaves entries at status 0.
                dialog.dismiss();
                downRes();
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true when at least one entry has status 0, meaning it still needs downloading; a
     * null or empty list gives false.
     */
    private boolean isDowned() {
        boolean isDowned = false;
        if (bandInfoList != null && bandInfoList.size() > 0) {
            for (int j = 0; j < bandInfoList.size(); j++) {
                BandInfo info = bandInfoList.get(j);
                if (info.getStatus() == 0) {
                    isDowned = true;
                    break;
                }
            }
        }
        return isDowned;
    }

    /**
     * Returns true when the list is null or empty, or when every entry has status 2; for statuses
     * [2, 2] it is true, for [2, 1] the loop stops at the second entry and returns false.
     */
    private boolean isResUpdate() {
        boolean isResUpdate = true;

        if (bandInfoList != null && bandInfoList.size() > 0) {
            LoggerUtil.e(TAG, "===>" + bandInfoList.size());
            isResUpdate = false;
            for (int j = 0; j < bandInfoList.size(); j++) {
                BandInfo info = bandInfoList.get(j);
                if (info.getStatus() != 2) {
                    isResUpdate = false;// 一个没升级，即代表没全部更新完成
                    break;
                } else {
                    isResUpdate = true;
                }
            }
        }
        return isResUpdate;
    }

    /**
     * 下载资源文件
     */
    private void downRes() {
        // Downloads the first entry with status 0 and records its index in postion; the success
        // callback marks it 1 and calls downRes again, so entries download one at a time until
        // none is left at 0 and the dialog is dismissed.
        if (bandInfoList != null && bandInfoList.size() > 0) {
            for (int i = 0; i < bandInfoList.size(); i++) {
                Log.e(TAG, "downRes: bandInfoList--->" + String.valueOf(bandInfoList.get(i)));
            }
            BandInfo bandInfo = null;
            boolean isExistDown = false;
            for (int i = 0; i < bandInfoList.size(); i++) {
                bandInfo = bandInfoList.get(i);
                if (bandInfo.getStatus() == 0) {
                    isExistDown = true;
                    // For statuses [1, 0, 0] the loop stops at index 1, so postion becomes 1 and
                    // only that package is requested.
                    postion = i;
                    bandUpdatePresenter.downloadResZip(R.id.device_update_iv, bandInfo.getPkgtype(), bandInfo.getUrl());
                    break;
                }
            }
            // When no entry was at status 0, bandInfo holds the last entry but isExistDown is
            // false, so the dialog is closed instead of shown.
            if (isExistDown && bandInfo != null) {
                showLoad(true, bandInfo.getUrl());
            } else {
                showLoad(false, "");
            }
        } else {
            Log.e(TAG, "downRes: bandInfoList null or 0");
            showLoad(false, "");
        }
    }

    /**
     * 升级资源文件
     */
    private void updateRes() {
        // Once every entry is sent the list is emptied, which makes the call fall through to the
        // firmware branch below.
        if (isResUpdate() && bandInfoList != null) {
            bandInfoList.clear();
        }
        // Nothing is sent without a live BLE connection; the user must tap again after
        // reconnecting, or the reconnect handler re-runs updateFile.
        if (!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        if (bandInfoList != null && bandInfoList.size() > 0) {
            for (int i = 0; i < bandInfoList.size(); i++) {
                Log.e(TAG, "updateRes: bandInfoList--->" + String.valueOf(bandInfoList.get(i)));
            }
            // Picks the first entry not yet sent, resolves its local file through the presenter's
            // package-type map, and announces it to the device with the version minus its first
            // character, so "V1.2" is sent as "1.2".
            for (int i = 0; i < bandInfoList.size(); i++) {
                BandInfo bandInfo = bandInfoList.get(i);
                if (bandInfo.getStatus() == 2) {
                    continue;
                } else {
                    postion = i;
                    path = FileUtils.getDownLoadPath() + "/" + bandUpdatePresenter.getFileMap().get(bandInfo.getPkgtype());
                    Log.i(TAG, "updateRes:path--->" + path);
                    file = new File(path);
                    device_update_iv.setVisibility(View.GONE);
                    FD170DataSendUtil.getInstance().sendOTAFileInfo(bandInfoList.get(i).getVersion().substring(1), file.length(), 0);
                    break;
                }
            }

            // Sent after the announcement; the transfer then proceeds through FILE_CHECK and
            // FILE_PROGRESS events, and FILE_OK marks the entry 2 and calls updateRes again for
            // the next one.
            FD170DataSendUtil.getInstance().sendAppFileOk();
            updatebt.setClickable(false);
            updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
        } else if (!isFw) {
            // isFw is raised before the download starts, so the next pass through updateRes takes
            // the closing branch instead of downloading firmware again.
            isFw = true;
            device_update_iv.setVisibility(View.GONE);
            // Firmware download progress and result arrive in updataView under the update button's
            // id.
            bandUpdatePresenter.downloadBnadZip(R.id.update_bt, file, 8);
            updatebt.setClickable(false);
            updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
        } else {
            // Reached when no resources remain and the firmware stage has already started; this is
            // how the button relabelled to finish after the reconnect closes the screen.
            finish();
        }
    }

    /**
     * Maps a package type name to an action code, e.g. "appFont" gives 0x04; "appGPS", "appNFC",
     * "appTP" and any unknown name all give 0 (00 is an octal literal for zero).
     */
    private int getFileAction(String fileType) {
        int action = 0;
        if ("appDIC".equals(fileType)) {
            action = 0x14;
        } else if ("appGPS".equals(fileType)) {
            action = 0;
        } else if ("appImage".equals(fileType)) {
            action = 0x05;
        } else if ("appNFC".equals(fileType)) {
            action = 00;
        } else if ("appWatch".equals(fileType)) {
            action = 0x15;
        } else if ("appTP".equals(fileType)) {
            action = 00;
        } else if ("appFont".equals(fileType)) {
            action = 0x04;
        }
        return action;
    }

    /**
     * showLoad
     *
     * @param isLoad
     * @param mess
     */
    private void showLoad(boolean isLoad, String mess) {
        // The dialog is created once, cannot be cancelled and runs from 0 to 100; later calls
        // reuse it and only change its message and visibility.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.toast_wait);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        if (isLoad) {
            progressDialog.setMessage(mess);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void updataView(int netWorkTye, long status, BaseInfo baseInfo, Collection<? extends BaseInfo> datas, Object... objects) {
        super.updataView(netWorkTye, status, baseInfo, datas, objects);
        // The first argument identifies which request answered: the version check, the firmware
        // download or a resource download.
        if (netWorkTye == R.id.check_update_bt) {
            boolean isNewVersion = FDBandUpdatePresenter.isHasNewBandVersion();
            if (isNewVersion) {
                // The UI switch goes through the handler while the list is fetched right here from
                // the presenter.
                handler.sendEmptyMessage(msg_new_version);
                if (bandUpdatePresenter != null) {
                    bandInfoList = bandUpdatePresenter.repCInfo();
                    if (bandInfoList != null && bandInfoList.size() > 0) {
                        int size = bandInfoList.size();
                        Log.i(TAG, "bandInfoList: size--->" + size);
                        for (int i = 0; i < bandInfoList.size(); i++) {
                            Log.i(TAG, "bandInfoList: bandinfo--->" + String.valueOf(bandInfoList.get(i)));
                        }
                    } else {
                        Log.i(TAG, "bandInfoList: is null or 0");
                    }
                }
            } else {
                handler.sendEmptyMessage(msg_no_new_version);
            }
        } else if (netWorkTye == R.id.update_bt) {
            // Firmware download status codes: 0 failed, 1 progress with the percentage as
            // objects[0], 2 succeeded, 3 loading failed.
            if (status == 0L) {//下载失败
                handler.sendEmptyMessage(msg_download_fail);
            } else if (status == 1L) {//下载进度
                if (objects != null && objects.length > 0) {
                    Message message = new Message();
                    message.arg1 = (int) objects[0];
                    message.what = msg_download_progress;
                    handler.sendMessage(message);
                }
            } else if (status == 2L) {//下载成功
                handler.sendEmptyMessage(msg_download_sucess);
            } else if (status == 3L) {//加载失败
                handler.sendEmptyMessage(msg_download_loading_fail);
            }
        } else if (R.id.device_update_iv == netWorkTye) {
            if (status == 0L) {//下载失败
                Log.e(TAG, "updataView: ERROR_FAIL");
                showLoad(false, "");
                handler.sendEmptyMessage(net_err);
            } else if (status == 1L) {//下载进度
                int progress = (int) objects[0];
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            } else if (status == 2L) {//下载资源文件成功
                // Marks the entry at postion as downloaded (1); calling downRes again then starts
                // the next entry still at 0.
                BandInfo bandInfo = bandInfoList.get(postion);
                bandInfo.setStatus(1);
                if (bandInfoList != null) {
                    bandInfoList.set(postion, bandInfo);
                }
                downRes();
            } else if (status == 3L) {//加载失败
                Log.e(TAG, "updataView: loading err");
                showLoad(false, "");
            } else if (status == 4L) {//文件路径错误
                Log.e(TAG, "updataView: file path err");
                // Dropping the entry shifts later entries down by one index; downRes then searches
                // the shorter list from the start.
                if (bandInfoList != null)
                    bandInfoList.remove(postion);
                downRes();
            }
        }
    }

    /**
     * Message codes for the handler below; they must stay distinct from each other.
     */
    final int msg_new_version = 10001;
    final int msg_no_new_version = 10002;
    final int msg_download_fail = 10003;
    final int msg_download_progress = 10004;
    final int msg_download_sucess = 10005;
    final int msg_ota_timeout = 10006;
    final int msg_download_loading_fail = 10007;
    final int net_err = 10008;
    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the
     * activity and all UI updates below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_new_version:
                    // Each case first drops queued messages with the same code, so a backlog, such
                    // as several progress updates, collapses into the one being handled.
                    handler.removeMessages(msg_new_version);
                    showNewVersion();
                    break;
                case msg_no_new_version:
                    handler.removeMessages(msg_no_new_version);
                    showNoNewVersion();
                    break;
                case msg_download_fail://下载失败
                    handler.removeMessages(msg_download_fail);
                    showDownLoadFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
                case msg_download_loading_fail://加载失败
                    handler.removeMessages(msg_download_loading_fail);
                    showDownLoadLoadingFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_loading_net_fail));
                    break;
                case msg_download_progress://加载进度
                    handler.removeMessages(msg_download_progress);
                    int progress = msg.arg1;
                    showDownloadProgress(progress);
                    break;
                case msg_download_sucess://下载成功
                    handler.removeMessages(msg_download_sucess);
                    showDownloadSuccess();
                    break;
                case msg_ota_timeout:
                    // Fires when nothing from the device cancelled the timer within 10 s of the
                    // last chunk; the OTA is withdrawn and the link dropped, with isAPPDisconnect
                    // raised so the resulting disconnect is not reported twice.
                    handler.removeMessages(msg_ota_timeout);
                    LoggerUtil.i(TAG, "OTA升级指令发送超时：", "LogData/bleConnectLog.txt",false);
                    // 发送移除ota 升级指令
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    isOtaing = false;
                    isFinish = false;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_response_outtime));
                    break;
                case net_err:
                    Toast.makeText(mContext, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 显示无新版本
     */
    private void showNoNewVersion() {
        // Hides the update button and shows the current-version panel with its tip.
        updatebt.setVisibility(View.GONE);
        updateTipsTv.setVisibility(View.VISIBLE);
        currentlly.setVisibility(View.VISIBLE);
        newlly.setVisibility(View.GONE);
    }

    /**
     * 显示升级内容
     */
    private void showNewVersion() {
        // Shows the new-version panel; note, server version and size come from stored preferences,
        // and an empty value leaves the layout's text unchanged.
        checkbt.setVisibility(View.GONE);
        updatebt.setVisibility(View.VISIBLE);
        updateTipsTv.setVisibility(View.INVISIBLE);
        currentlly.setVisibility(View.GONE);
        newlly.setVisibility(View.VISIBLE);
        String updateInstruction = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_NOTE);
        if (!CommonUtils.isEmtype(updateInstruction)) {
            logTv.setText(updateInstruction);
        }
        String versionServer = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_008);
        if (!CommonUtils.isEmtype(versionServer)) {
            versionTv.setText(versionServer);
        }
        String versionSize = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_OTA_SIZE);
        if (!CommonUtils.isEmtype(versionSize)) {
            sizeTv.setText(versionSize);
        }
    }

    /**
     * 下载固件进度
     *
     * @param progress
     */
    private void showDownloadProgress(int progress) {
        // All three flags are raised, so while firmware downloads the screen cannot be left and
        // disconnect events are ignored.
        isDownloadFirmware = true;
        isOtaing = true;
        isFinish = true;
        mArcProgressBar.setProgress(progress, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_is_loading));
    }

    /**
     * 下载固件成功
     */
    private void showDownloadSuccess() {
        // The flags drop first, so every return below leaves the screen free to exit.
        isDownloadFirmware = false;
        isOtaing = false;
        isFinish = false;
        try {
            if (!FD170BleManager.getInstance().isConnection()) {
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
                return;
            }
            int batteryLevel = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
            if (batteryLevel <= 20) {
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
                return;
            } else {
                // Marks the manager as in OTA before announcing the firmware to the device.
                FD170BleManager.getInstance().setOtaing(true);
                String versionServer = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.BLE_SERVICE_VERSION_008);
                // The firmware file is the first file found in the firmware download folder; when
                // it is empty nothing is sent and the progress stays as it was.
                List<File> files = FileUtils.getAllFiles(FileUtils.getFolderPath() + "download/zy008fw/");
                if (files != null && files.size() > 0) {
                    file = files.get(0);
                    int fileSize;
                    try (FileInputStream sizeStream = new FileInputStream(file)) {
                        // On a freshly opened file stream available() gives the bytes left to
                        // read, here the whole file size.
                        fileSize = sizeStream.available();
                    }
                    Log.e(TAG, "showDownloadSuccess: file--->" + file.getPath());
                    // The server version loses its first character the same way resource versions
                    // do in updateRes.
                    FD170DataSendUtil.getInstance().sendOTAFileInfo(versionServer.substring(1, versionServer.length()), fileSize, 0);
                    mArcProgressBar.setProgress(100, true);
                    mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred_download));
                    updatebt.setClickable(false);
                    updatebt.setBackground(getDrawable(R.drawable.button_inclickable_bg_w));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载固件失败
     */
    private void showDownLoadFail() {
        // Resets the arc to 0 with the download failure text.
        isDownloadFirmware = false;
        isOtaing = false;
        isFinish = false;
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
    }

    /**
     * 加载固件失败
     */
    private void showDownLoadLoadingFail() {
        // Unlike showDownLoadFail, the arc keeps its last value and only the text changes.
        isDownloadFirmware = false;
        isOtaing = false;
        isFinish = false;
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_loading_fail));
    }

    /**
     * ota升级成功
     */
    private void showOTASuccess() {
        // Clears isOtaing locally and in the manager but leaves isFinish, so the back icon stays
        // blocked while the hardware back key, which checks only isOtaing, works.
        isResUpdate();
        isOtaing = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferred));
        mArcProgressBar.setProgress(100, true);
    }

    /**
     * ota升级失败
     */
    private void showOTAFail() {
        // Resets both flags, the manager's OTA state and the arc to 0.
        isOtaing = false;
        isFinish = false;
        FD170BleManager.getInstance().setOtaing(isOtaing);
        mArcProgressBar.setProgress(0, false);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transfer_fail));
    }

    /**
     * ota升级进度
     *
     * @param progress
     */
    private void showOtaProgress(int progress) {
        // Draws the transfer percentage with the transferring text.
        mArcProgressBar.setProgress(progress, true);
        mArcProgressBar.setProgressDesc(AppConfig.mContext.getResources().getString(R.string.text_transferring));
    }

    @Override
    public void updateView(BleEventImp bleEventImp, String json, Object... objects) {
        // OTA_INFO carries four values: device status, least battery, upgrade mode and result;
        // status 1 aborts at once.
        if (FD170BleEvent.OTA_INFO == bleEventImp) {
            if (objects != null && objects.length == 4) {
                Log.i(TAG, "parseOtaData: FD122BleEvent.OTA_INFO");
                int statusOta = (int) objects[0];
                if (statusOta == 1) {
                    isOtaing = false;
                    isFinish = false;
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_device_response_fail));
                    return;
                } else {
                    int leastPower = (int) objects[1];
                    int upgradeMode = (int) objects[2];
                    int result = (int) objects[3];
                    int batteryLevel = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER);
                    // With a stored level of 30 and a device minimum of 50 the app replies status
                    // 1, withdraws the OTA and disconnects.
                    if (batteryLevel < leastPower) {
                        FD170DataSendUtil.getInstance().sendOTAStatus(1);
                        //battery not enough
                        //退出OTA 升级指令
                        isOtaing = false;
                        isFinish = false;
                        FD170DataSendUtil.getInstance().sendRemoveOta();
                        FD170BleManager.getInstance().disconnect();
                        isAPPDisconnect = true;
                        showOTAFail();
                        showFail(AppConfig.mContext.getResources().getString(R.string.text_battery_low));
                        return;
                    }
                    // A nonzero result is answered with status 0.
                    if (result != 0) {
                        //状态不正确，发送应答
                        FD170DataSendUtil.getInstance().sendOTAStatus(0);
                    }
                }
            }
        } else if (FD170BleEvent.BLE_OTA_DATA == bleEventImp) {
            //开始OTA
            handler.removeMessages(msg_ota_timeout);
            // Any chunk request cancels the pending timeout first, since the device has answered;
            // startOta arms a new one.
            if (objects != null && objects.length == 4) {
                long offset = (long) objects[0];
                int sendLength = (int) objects[1];
                long fileLength = (long) objects[2];
                long writeNum = (long) objects[3];
                // A repeated offset is only logged; the chunk is still sent again.
                if (offest_index == offset) {
                    LoggerUtil.i(TAG, "OTA升级接收到相同的数据请求包", "LogData/bleConnectLog.txt",false);
                } else {
                    offest_index = offset;
                }
                startOta(offset, sendLength);
                if (fileLength != 0) {
                    // The product is taken in long before the cast, so writeNum 5120 of fileLength
                    // 20480 gives 25; a zero length is skipped to avoid division by zero.
                    int progress = (int) (100 * writeNum / fileLength);
                    if (isOtaing) showOtaProgress(progress);
                }
            }
        } else if (FD170BleEvent.BLE_OTA_SUCCESS == bleEventImp) {
            // The entry at postion is marked sent (2) only while isOtaing is still set.
            handler.removeMessages(msg_ota_timeout);
            if (isOtaing) {
                showOtaProgress(100);
                if (bandInfoList != null && bandInfoList.size() > 0) {
                    BandInfo bandInfo = bandInfoList.get(postion);
                    bandInfo.setStatus(2);
                    if (bandInfoList != null) {
                        bandInfoList.set(postion, bandInfo);
                    }
                }
            }
            LoggerUtil.i(TAG, "OTA升级文件传输完毕：", "LogData/bleConnectLog.txt",false);
        } else if (FD170BleEvent.BLE_OTA_RESULT == bleEventImp) {
            handler.removeMessages(msg_ota_timeout);
            // objects[0] is the validity result (-1 and 1 abort, 0 succeeds) and objects[1]
            // decides separately whether startOTa is sent.
            if (objects != null && objects.length == 2) {
                int validResult = (int) objects[0];
                if (validResult == -1) {
                    //文件未解码
                    isOtaing = false;
                    isFinish = false;
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail1));
                    LoggerUtil.i(TAG, "OTA升级文件解析无效", "LogData/bleConnectLog.txt",false);
                } else if (validResult == 0) {
                    showOTASuccess();
                    LoggerUtil.i(TAG, "OTA升级文件有效", "LogData/bleConnectLog.txt",false);
                } else if (validResult == 1) {
                    isOtaing = false;
                    isFinish = false;
                    FD170DataSendUtil.getInstance().sendRemoveOta();
                    FD170BleManager.getInstance().disconnect();
                    isAPPDisconnect = true;
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail2));
                    LoggerUtil.i(TAG, "OTA升级文件无效", "LogData/bleConnectLog.txt",false);
                }
                // Checked after the validity branches, so it also runs after an abort.
                if ((int) objects[1] == 0)
                    FD170DataSendUtil.getInstance().startOTa();
            }
        } else if (FD170BleEvent.BLE_ERROR_CODE == bleEventImp) {
            handler.removeMessages(msg_ota_timeout);
            // The device error string is logged, then the OTA is withdrawn and the link dropped as
            // in the other failure paths.
            if (objects != null && objects.length > 0) {
                String failInfo = (String) objects[0];
                LoggerUtil.i(TAG, "设备侧返回OTA升级失败错误码：" + failInfo, "LogData/bleConnectLog.txt",false);
                FD170DataSendUtil.getInstance().sendRemoveOta();
                FD170BleManager.getInstance().disconnect();
                isAPPDisconnect = true;
                showOTAFail();
                showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_finish_fail3));
            }
        } else if (BleEventType.STATE_DISCONNECTED == bleEventImp) {
            handler.removeMessages(msg_ota_timeout);
            // Ignored while firmware downloads or right after an app-made disconnect; otherwise it
            // counts as a failure during OTA and as a plain link-lost toast outside it.
            if (!isDownloadFirmware && !isAPPDisconnect) {
                if (isOtaing) {
                    showOTAFail();
                    showFail(AppConfig.mContext.getResources().getString(R.string.text_ota_failed));
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
                }
            }
            // Reset every time, so isAPPDisconnect covers only one disconnect.
            isAPPDisconnect = false;
        } else if (FD170BleEvent.FILE_CHECK == bleEventImp) {
            // FILE_CHECK needs exactly two values: the file id echoed back and the check type.
            if (objects == null || objects.length != 2) {
                return;
            }
            int fileId = (int) objects[0];
            int type = (int) objects[1];
            String checkResult = null;
            // 1 为 CRC32 校验，其余为 MD5 校验
            if (type == 1) {
                try {
                    checkResult = FilesToolUtils.getCRC32(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (!TextUtils.isEmpty(path)) {
                        checkResult = MD5Util.getFileMD5String(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When hashing fails or path is empty, no reply is sent.
            if (checkResult != null) {
                Log.e(TAG, "FILE_CHECK: path--->" + path);
                // 发送检测结果
                FD170DataSendUtil.getInstance().sendFileCheckValue(fileId, type, checkResult);
            }
        } else if (bleEventImp == FD170BleEvent.FILE_PROGRESS) {
            if (objects != null && objects.length > 1) {
                // objects[0] is the percentage for the dialog and objects[1] describes the frame
                // the device wants next.
                Log.d(TAG, "FILE_PROGRESS:progress--->" + " " + (int) objects[0]);
                if (progressDialog != null) {
                    progressDialog.setProgress((int) objects[0]);
                }
                // 给设备发送文件  需要调用此方法
                DeviceFileInfo info = (DeviceFileInfo) objects[1];
                // Each event sends one frame of the file at path, taking packet number, offset and
                // length from the device's request.
                FD170DataSendUtil.getInstance().sendFrameFileToDevice(1, info.getPsn(), info.getOffset(),
                        info.getLength(), path);
            }
        } else if (bleEventImp == FD170BleEvent.FILE_OK) {
            // Result 0 means the device accepted the file: the entry is marked 2 and updateRes
            // moves to the next entry or to firmware.
            if ((int) objects[0] == 0) {
                Log.i(TAG, "FILE_OK: ");
                BandInfo bandInfo = bandInfoList.get(postion);
                bandInfo.setStatus(2);
                if (bandInfoList != null) {
                    bandInfoList.set(postion, bandInfo);
                }
                updateRes();
            }
        } else if (bleEventImp == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED...");
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_con), Toast.LENGTH_LONG).show();
            // Before firmware, a requested update resumes 3 s after a reconnect. After firmware, the
            // reconnect ends the flow: the firmware file is deleted and the button turns into
            // "finish".
            if (!isFw) {
                if (isUpdateRequested) {
                    // The delayed call is dropped by removeCallbacksAndMessages in onDestroy if
                    // the screen closes first.
                    handler.postDelayed(() -> updateFile(), 3000);
                }
            } else {
                isOtaing = false;
                isFinish = false;
                // Deletes whatever file currently holds; after showDownloadSuccess that is the
                // firmware file from the download folder.
                FileUtils.deleteOneFile(file.getPath());
                updatebt.setClickable(true);
                updatebt.setBackground(getDrawable(R.drawable.selector_button_w));
                // A tap on the relabelled button goes through updateFile to the closing branch of
                // updateRes.
                updatebt.setText(AppConfig.mContext.getResources().getString(R.string.common_finish));
            }
        }
    }


    public void startOta(long offset, int sendLength) {
        try {
            long otaFileLength = file.length();
            // Negative values, an offset past the end or a length longer than the file are
            // rejected without arming the timeout.
            if (offset < 0 || sendLength < 0 || offset > otaFileLength || sendLength > otaFileLength) {
                Log.e(TAG, "startOta: invalid request offset--->" + offset + " length--->" + sendLength);
                return;
            }
            try (FileInputStream fis = new FileInputStream(file)) {
                // An empty file sends nothing and arms no timeout.
                if (fis.available() != 0) {
                    // For offset 4096 and length 244, bytes 4096 to 4339 are read into data and
                    // sent as one chunk.
                    fis.skip(offset);
                    byte[] data = new byte[sendLength];
                    fis.read(data);
                    FD170DataSendUtil.getInstance().sendOTAData(data);
                    isOtaing = true;
                    isFinish = true;
                    // Each chunk arms a new 10 s timeout that the next device event cancels.
                    handler.sendEmptyMessageDelayed(msg_ota_timeout, time_out);
                }
            }
        } catch (Exception e) {
            // Any failure while reading is only printed, leaving no timeout armed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops BLE callbacks reaching the destroyed screen.
        BlePropertyObservable.getInstance().removeListener(this);
        handler.removeMessages(msg_ota_timeout);
        handler.removeMessages(msg_download_fail);
        handler.removeMessages(msg_new_version);
        handler.removeMessages(msg_no_new_version);
        handler.removeMessages(msg_download_progress);
        handler.removeMessages(msg_download_sucess);
        handler.removeMessages(msg_download_loading_fail);
        // Clears every remaining message and posted runnable, including the delayed updateFile
        // after a reconnect.
        handler.removeCallbacksAndMessages(null);
        if (bandUpdatePresenter != null) {
            bandUpdatePresenter.onDestroy();
            bandUpdatePresenter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only isOtaing blocks the hardware back key; the back icon also checks isFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOtaing) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.text_ota_quit), Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
