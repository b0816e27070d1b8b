/*
 * Runs a watch dial job in the background. A "flag_download_start" broadcast starts a download
 * through FD170ClockDialPresenter, and its results come back in updataView. A finished download
 * sends a count request, and a success reply to that request queues INSTALL_START, which sends the
 * file's metadata to the watch. BLE events from BlePropertyObservable (FILE_CHECK, FILE_PROGRESS,
 * FILE_OK) then drive the transfer by answering checksum requests and sending the frames the watch
 * asks for. Each step posts to mHandler, which updates the shared DialDownLoadInfo and the
 * isInstall/isTrans flags and broadcasts flag_* intents; after a successful install it sets the
 * dial as current and records the install on the server.
 */
package com.zensatix.fd170.devices.dial;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.FilesToolUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.DeviceFileInfo;
import com.zensatix.fd170.business.entity.DialDownLoadInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.presenters.FD170ClockDialPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.MD5Util;
import com.zensatix.utilslibrary.tools.ZipUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Presenter results (ViewListCallback) and watch events (BleEvent) are both turned into mHandler
 * messages, so the flags, broadcasts and Toasts are handled on the main looper.
 */
public class FD170DialDownLoadService extends Service implements ViewListCallback, BleEvent {
    private clockDialDownloadReceiver receiver;
    private FD170ClockDialPresenter clockDialPresenter;
    private static final String TAG = "DownLoadService";
    /**
     * Codes 10000 to 10009 are mHandler message types; 100001 to 100003 are request codes given to
     * the presenter and matched again in updataView.
     */
    private static final int INSTALL_START = 10000;
    private static final int INSTALL_FAIL = 10001;
    private static final int INSTALLING = 10002;
    private static final int INSTALL_SUCCESS = 10003;
    private static final int DOWNLOADING = 10004;
    private static final int DOWNLOADED = 10005;
    private static final int GET_DIAL = 10006;
    private static final int SET_DIAL = 10007;
    private static final int ADD_DIAL = 10008;
    private static final int DEVICE_DISCONNECT = 10009;
    private static final int DOWNLOAD = 100001;
    private static final int COUNTDIAL = 100002;
    private static final int ADD_DIAL_TO_NET = 100003;
    /**
     * The dial from the last accepted start request; most handler branches do nothing while it is
     * null.
     */
    private ClockDialInfo info;
    /**
     * Progress record reused by every broadcast of one job and replaced on each accepted start
     * request; DEVICE_DISCONNECT and INSTALL_START build local ones instead, so this field keeps
     * its last values there.
     */
    private DialDownLoadInfo dialDownLoadInfo;
    private Intent intent;
    /**
     * List index from the start request, copied into each DialDownLoadInfo that mHandler fills in.
     */
    private int position;
    /**
     * Dials reported by the watch through DEVICE_DIALS; this class only stores them.
     */
    private List<WatchInfo> watchInfos;
    /**
     * isInstall is set from the first download progress on, and isTrans once the watch starts
     * asking for the file. Both are cleared on failure, on success, or on a disconnect while a job
     * runs.
     */
    private boolean isTrans = false, isInstall = false;
    private String mFilePath;
    private String Path;
    /**
     * The signed-in user, read when the service is created (with the dial list screen).
     */
    private final String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);

    /**
     * The presenter is given this service, which implements ViewListCallback, as its callback for
     * updataView.
     */
    public FD170DialDownLoadService() {
        clockDialPresenter = new FD170ClockDialPresenter(this, this);
    }

    /**
     * Eleven events are registered, but updateView acts on only six of them (SET_CURRENT_DIAL,
     * FILE_CHECK, FILE_PROGRESS, FILE_OK, DEVICE_DIALS, STATE_DISCONNECTED); the others reach it
     * and have no effect.
     */
    private void initAction() {
        BleEventImp[] actions = new BleEventImp[]{FD170BleEvent.CURRENT_DIAL, FD170BleEvent.DEVICE_DIALS, FD170BleEvent.FILE_CHECK, FD170BleEvent.FILE_PROGRESS,
                FD170BleEvent.FILE_OK, FD170BleEvent.FILE_ERROR,
                FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLUETOOTH_OFF, FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.SET_CURRENT_DIAL};
        BlePropertyObservable.getInstance().addListener(this, actions);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with removeListener in onDestroy, so events stop once the service is destroyed.
        initAction();
        receiver = new clockDialDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("flag_download_start");
        // From API 33 a runtime receiver can be registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        LoggerUtil.i(TAG, "onCreate...");
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started and not bound.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    /**
     * Checks run in order: empty URL, no network, job already running, dial already on the watch.
     * Each check returns before any broadcast is sent, so the caller hears nothing back when the
     * dial id is known or info is null.
     */
    private void downloadDial(String url) {
        if (CommonUtils.isEmtype(url)) {
            return;
        }
        // Stops when the network is reported unavailable, or when neither mobile data nor Wi-Fi is
        // enabled.
        if (!NetWorkUtil.isNetWorkAvailable(this) || (!NetWorkUtil.isMobileDataEnable(this) && !NetWorkUtil.isWifiDataEnable(this))) {
            Toast.makeText(this, getString(R.string.device_clock_dial_net), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isInstall || isTrans) {
            Toast.makeText(this, getString(R.string.device_clock_dial_install_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (info != null) {
            Long clockId = info.getClockId();
            // A clockId already listed in DeviceDail.DailIDData.dailId is not downloaded again.
            if (!DeviceDail.DailIDData.dailId.contains(clockId)) {
                clockDialPresenter.downloadzip(DOWNLOAD, url);
            }
        }


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void showLoading(int requestCode, Object... object) {

    }

    @Override
    public void hideLoading(int requestCode, Object... object) {

    }

    /**
     * Turns presenter results into mHandler messages. For DOWNLOAD, codes 0 and 3 both mean
     * failure, 1 carries the percent in object[0], and 2 means done.
     */
    @Override
    public void updataView(int requestCode, long responseCode, BaseInfo data, Collection<? extends BaseInfo> list, Object... object) {
        switch (requestCode) {
            case DOWNLOAD:
                if (responseCode == 0) {
                    mHandler.sendEmptyMessage(INSTALL_FAIL);
                } else if (responseCode == 1) {//正在下载中
                    if (null != object && object.length > 0) {
                        Message message = new Message();
                        // object[0] must be an Integer, because the cast unboxes it.
                        message.arg1 = (int) object[0];
                        message.what = DOWNLOADING;
                        mHandler.sendMessage(message);
                    }
                } else if (responseCode == 2) {//下载成功
                    mHandler.sendEmptyMessage(DOWNLOADED);
                } else if (responseCode == 3) {//下载失败
                    mHandler.sendEmptyMessage(INSTALL_FAIL);
                }
                break;
            case COUNTDIAL:
                // Only code 1 starts the install; any other code sends nothing, so isInstall stays
                // set from the download.
                if (responseCode == 1) {
                    mHandler.sendEmptyMessage(INSTALL_START);
                }
                break;
            case ADD_DIAL_TO_NET:
                if (responseCode == 1) {
                    // no handler branch reacts to this message
                    mHandler.sendEmptyMessage(10);
                }
            default:
                break;

        }
    }

    @Override
    public void updateView(BleEventImp eventImp, String action, Object... obj) {

        if (eventImp == FD170BleEvent.SET_CURRENT_DIAL) {
            // The watch confirmed the current dial. GET_DIAL runs 1 s later and posts ADD_DIAL,
            // which records the install on the server; this is how INSTALL_SUCCESS leads to the
            // server record.
            mHandler.sendEmptyMessageDelayed(GET_DIAL, 1000);
        } else if (eventImp == FD170BleEvent.FILE_CHECK) {
            // obj[0] is the transfer id and obj[1] the check type. Type 1 gets a CRC32 of the file
            // and any other type gets an MD5.
            if (obj != null && obj.length > 1) {
                int syncId = (int) obj[0];
                int verifyId = (int) obj[1];
                String checkId = null;
                if (verifyId == 1) {
                    try {
                        // If mFilePath is null, new File throws a NullPointerException, which is
                        // caught here and leaves checkId null.
                        checkId = FilesToolUtils.getCRC32(new File(mFilePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(mFilePath)) {
                            checkId = MD5Util.getFileMD5String(mFilePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When no checksum could be computed, no reply is sent and the flags stay as they
                // were.
                if (null != checkId) {
                    FD170DataSendUtil.getInstance().sendFileCheckValue(syncId, verifyId, checkId);
                    // Once the watch is answered, isTrans is true, and a later INSTALL_START only
                    // shows a Toast instead of resending the file info.
                    isTrans = true;
                    isInstall = false;
                }

            }
        } else if (eventImp == FD170BleEvent.FILE_PROGRESS) {
            // obj[0] is the progress value and obj[1] a DeviceFileInfo naming the frame (psn,
            // offset, length) that the watch wants next, which is read from mFilePath and sent.
            if (obj != null && obj.length > 1) {
                isInstall = false;
                isTrans = true;
                Message message = new Message();
                int progress = (int) obj[0];
                message.arg1 = progress;
                message.what = INSTALLING;
                // If the link dropped between the request and the reply, the job fails instead of
                // sending.
                if (FD170BleManager.getInstance().isConnection()) {
                    mHandler.sendMessage(message);
                    DeviceFileInfo bleFileInfo = (DeviceFileInfo) obj[1];
                    FD170DataSendUtil.getInstance().sendFrameFileToDevice(1, bleFileInfo.getPsn(), bleFileInfo.getOffset(), bleFileInfo.getLength(), mFilePath);
                } else {
                    mHandler.sendEmptyMessage(INSTALL_FAIL);
                }
            }

        } else if (eventImp == FD170BleEvent.FILE_OK) {
            int status = (int) obj[0];
            // Only status 0 is acknowledged to the watch and reported as success; other statuses
            // send nothing.
            if (status == 0) {
                FD170DataSendUtil.getInstance().sendAppFileOk();
                mHandler.sendEmptyMessage(INSTALL_SUCCESS);
            }
        } else if (eventImp == FD170BleEvent.DEVICE_DIALS) {
            if (obj != null && obj.length > 1) {
                // clear() empties the previous list object before the new list replaces it, so any
                // other reference to that list sees it empty.
                if (watchInfos != null) watchInfos.clear();
                watchInfos = (List<WatchInfo>) obj[0];
            }
        } else if (eventImp == FD170BleEvent.STATE_DISCONNECTED) {
            // The handler ignores this unless a download or transfer is running.
            mHandler.sendEmptyMessage(DEVICE_DISCONNECT);
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate; the broadcast receiver and BLE listener registered there are removed
        // here.
        unregisterReceiver(receiver);
        BlePropertyObservable.getInstance().removeListener(this);
        super.onDestroy();
        LoggerUtil.i(TAG, "onDestroy...");
    }

    private class clockDialDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String target = intent.getAction();
            if ("flag_download_start".equals(target)) {
                String url = intent.getStringExtra("dial_url");
                // While a job runs, a new start request is refused with a Toast and the current
                // job's state is left as it is.
                if (isInstall || isTrans) {
                    Toast.makeText(context, getString(R.string.device_clock_dial_install_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Every start request made while no job runs replaces the dial info, the list position (default 0) and
                // the flags. The fresh DialDownLoadInfo is then reused by all broadcasts of this
                // job.
                info = (ClockDialInfo) intent.getSerializableExtra("dial_detail_info");
                position = intent.getIntExtra("dial_position", 0);
                isInstall = false;
                isTrans = false;
                dialDownLoadInfo = new DialDownLoadInfo();
                downloadDial(url);
            }

        }
    }

    /**
     * DialDownLoadInfo state values used below: 0 after a failure or disconnect, 3 while
     * downloading and when downloaded, 2 while sending to the watch, 1 when installed.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any download or transfer failure clears both flags, deletes the whole ClockDial
            // download folder and shows the same network message whatever the cause.
            if (msg.what == INSTALL_FAIL) {
                if (info != null) {
                    isInstall = false;
                    isTrans = false;
                    dialDownLoadInfo.setClockId(info.getClockId());
                    dialDownLoadInfo.setPosition(position);
                    dialDownLoadInfo.setState(0);
                    dialDownLoadInfo.setProgress(0);
                    ZipUtil.deleteDirectory(FileUtils.getDownLoadPath() + "/" + "ClockDial" + "/");
                    intent = new Intent();
                    intent.setAction("flag_download_fail");
                    intent.putExtra("isInstall", isInstall);
                    intent.putExtra("isTrans", isTrans);
                    intent.putExtra("dialDownLoad", dialDownLoadInfo);
                    sendBroadcast(intent);
                    Toast.makeText(FD170DialDownLoadService.this, getString(R.string.device_clock_dial_net), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == DOWNLOADING) {
                if (info != null) {
                    // Setting isInstall from the first progress report makes later start requests
                    // be refused until the job ends.
                    isInstall = true;
                    dialDownLoadInfo.setClockId(info.getClockId());
                    dialDownLoadInfo.setPosition(position);
                    dialDownLoadInfo.setState(3);
                    dialDownLoadInfo.setProgress(msg.arg1);
                    intent = new Intent();
                    intent.setAction("flag_download_progress");
                    intent.putExtra("isInstall", isInstall);
                    intent.putExtra("isTrans", isTrans);
                    intent.putExtra("dialDownLoad", dialDownLoadInfo);
                    sendBroadcast(intent);

                }

            } else if (msg.what == DOWNLOADED) {
                if (info != null) {
                    isInstall = true;
                    dialDownLoadInfo.setClockId(info.getClockId());
                    dialDownLoadInfo.setPosition(position);
                    dialDownLoadInfo.setState(3);
                    dialDownLoadInfo.setProgress(100);
                    intent = new Intent();
                    intent.setAction("flag_download_finish");
                    intent.putExtra("isInstall", isInstall);
                    intent.putExtra("isTrans", isTrans);
                    intent.putExtra("dialDownLoad", dialDownLoadInfo);
                    sendBroadcast(intent);
                    // The count request's success (COUNTDIAL, code 1) is what queues
                    // INSTALL_START.
                    clockDialPresenter.countClockDialNet(COUNTDIAL, userId, info.getId());
                }
            } else if (msg.what == DEVICE_DISCONNECT) {
                // Acts only while a job is running, so a disconnect while idle sends no broadcast.
                if (info != null && (isTrans || isInstall)) {
                    isInstall = false;
                    isTrans = false;
                    DialDownLoadInfo dialDownLoadInfo = new DialDownLoadInfo();
                    dialDownLoadInfo.setClockId(info.getClockId());
                    dialDownLoadInfo.setPosition(position);
                    dialDownLoadInfo.setState(0);
                    dialDownLoadInfo.setProgress(0);
                    Path = FileUtils.getDownLoadPath() + "/" + "ClockDial" + "/";
                    ZipUtil.deleteDirectory(Path);
                    intent = new Intent();
                    intent.setAction("flag_down_after_disconnect");
                    intent.putExtra("isInstall", isInstall);
                    intent.putExtra("isTrans", isTrans);
                    intent.putExtra("dialDownLoad", dialDownLoadInfo);
                    sendBroadcast(intent);
                }

            } else if (msg.what == INSTALL_START) {//正在开始安装
                // Drops any other INSTALL_START still queued, so the file info is sent once per
                // pass.
                mHandler.removeMessages(INSTALL_START);
                isInstall = true;
                String resorce = info.getResorce();
                // The file name is the last '/' segment of the resource path; for example,
                // "a/b/face.bin" gives ClockDial/face.bin under the download path.
                String[] resources = resorce.split("/");
                String name = resources[resources.length - 1];
                mFilePath = FileUtils.getDownLoadPath() + "/" + "ClockDial" + "/" + name;
                String verId = info.getVersion();
                File file = new File(mFilePath);
                if (!isTrans) {
                    // Needs a live connection and the downloaded file on disk; otherwise nothing
                    // is sent and no broadcast goes out.
                    if (FD170BleManager.getInstance().isConnection() && file.exists()) {
                        // Sends the version, name, size in bytes and modified time in seconds
                        // (lastModified is in milliseconds, so 12345678 becomes 12345).
                        FD170DataSendUtil.getInstance().sendFileInfoToDevice(2, verId, file.getName(), file.length(), 2, file.lastModified() / 1000L,
                                2, mFilePath);
                        if (info != null) {
                            intent = new Intent();
                            DialDownLoadInfo dialDownLoadInfo = new DialDownLoadInfo();
                            dialDownLoadInfo.setClockId(info.getClockId());
                            intent.setAction("flag_install_start");
                            intent.putExtra("isInstall", isInstall);
                            intent.putExtra("isTrans", isTrans);
                            intent.putExtra("dialDownLoad", dialDownLoadInfo);
                            sendBroadcast(intent);
                        }
                    }
                } else {
                    Toast.makeText(FD170DialDownLoadService.this, getString(R.string.device_clock_dial_toast1), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == INSTALLING) {
                if (info != null) {
                    isTrans = true;
                    dialDownLoadInfo.setClockId(info.getClockId());
                    dialDownLoadInfo.setPosition(position);
                    dialDownLoadInfo.setState(2);
                    // msg.arg1 carries the progress value taken from FILE_PROGRESS.
                    dialDownLoadInfo.setProgress(msg.arg1);
                    intent = new Intent();
                    intent.setAction("flag_install_progress");
                    intent.putExtra("isInstall", isInstall);
                    intent.putExtra("isTrans", isTrans);
                    intent.putExtra("dialDownLoad", dialDownLoadInfo);
                    sendBroadcast(intent);

                }
            } else if (msg.what == INSTALL_SUCCESS) {
                if (info != null) {
                    dialDownLoadInfo.setClockId(info.getClockId());
                    dialDownLoadInfo.setPosition(position);
                    dialDownLoadInfo.setState(1);
                    dialDownLoadInfo.setProgress(0);
                    intent = new Intent();
                    // The broadcast carries the flags as they were before they are cleared just
                    // below.
                    intent.setAction("flag_install_finish");
                    intent.putExtra("isInstall", isInstall);
                    intent.putExtra("isTrans", isTrans);
                    intent.putExtra("dialDownLoad", dialDownLoadInfo);
                    sendBroadcast(intent);
                    isInstall = false;
                    isTrans = false;
                    ZipUtil.deleteDirectory(FileUtils.getDownLoadPath() + "/" + "ClockDial");
                    // The 300 ms delay leaves time for the success acknowledgement before the dial
                    // is set as current.
                    mHandler.sendEmptyMessageDelayed(SET_DIAL, 300);
                }
            } else if (msg.what == GET_DIAL) {
                mHandler.sendEmptyMessage(ADD_DIAL);
            } else if (msg.what == SET_DIAL) {//设置表盘
                if (FD170BleManager.getInstance().isConnection()) {
                    // When hasSetCurrDailFunction is true for the stored BLE device name, the dial
                    // is not set here; otherwise its id is saved in DeviceDail.DailIDData and sent
                    // to the watch.
                    if (info != null && !BaseUtils.hasSetCurrDailFunction(SharedPreferencesBle.getSharedStringData(FD170DialDownLoadService.this, SharedPreferencesBle.BLE_NAME))) {
                        long currentDialId = info.getClockId();
                        DeviceDail.DailIDData.setCurrentDailId(currentDialId);
                        FD170DataSendUtil.getInstance().setDial(currentDialId);
                    }
                } else {
                    Toast.makeText(FD170DialDownLoadService.this, getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_SHORT).show();
                }

            } else if (msg.what == ADD_DIAL) {//服务器添加安装记录
                if (info != null) {
                    // Records the install on the server for this user and clockId with the value
                    // 1; a success reply sends message 10.
                    clockDialPresenter.addClockDialNet(ADD_DIAL_TO_NET, userId, info.getClockId(), 1);
                }

            }
        }
    };
}
