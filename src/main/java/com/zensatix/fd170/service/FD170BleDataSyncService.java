/*
 * Runs the phone-side data sync with the watch as a chain of Bluetooth request/reply steps. Each
 * reply event arriving in updateView triggers the next request, either directly or through the
 * delayed handler. A full sync goes daily health frames, then sleep, then blood pressure if the
 * device name supports it, then sport records. Each sport record is fetched as a total, then
 * detail pages, pace pages and GPS pages. Temperature frames and watch log files are pulled by
 * separate chains. Progress lives in instance counters. Per-device, per-user sync windows are kept
 * in shared preferences under keys built as prefix + mac + userId.
 */
package com.zensatix.fd170.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataParseUtil;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.constant.BleCodeConst;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.presenters.FD170NotificationPresenter;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.notification.NotifyPermission;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives every subscribed Bluetooth event through updateView; all counters and lists below are
 * touched from those callbacks and from the handler.
 */
public class FD170BleDataSyncService extends Service implements BleEvent {
    private final String TAG = "FD170BleDataSyncService";
    /**
     * Id of the notification channel that onCreate registers before promoting the service to the
     * foreground.
     */
    public static final String CHANNEL_ID_STRING = "service_01";


    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * On Android 8.0 and later, creates a low-importance channel and calls startForeground with id
     * 1 and an empty notification so the service may keep running in the background. Below 8.0 it
     * stays an ordinary started service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //用于android 8.0以上前台服务  以弹出通知形式
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    /**
     * Subscribes to Bluetooth events on each start command. It then sets up the notification
     * presenter and media helper, but only if notification access is enabled. The return value is
     * Service's default start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initPrapety();
        if (NotifyPermission.isEnabled(getApplication())) {
            FD170NotificationPresenter.getInstance();
            MediaUtil.getInstance().initMedia();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Unsubscribing here stops the observable from calling updateView on a destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
    }

    /**
     * updateView only sees events listed in this array, so a new branch there also needs its event
     * added here.
     */
    private void initPrapety() {
        BleEventImp[] bleEventImps = new BleEventImp[]{ErrorID.Error_ble, FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF, FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED, FD170BleEvent.DAILY_DATA_FRAME, FD170BleEvent.DAILY_FRAME_DATA, FD170BleEvent.SLEEP_DATA_FRAME, FD170BleEvent.SLEEP_FRAME_DATA,
                FD170BleEvent.SPORT_TOTAL_DATA, FD170BleEvent.BLE_INFO, FD170BleEvent.RUN_ERROR_DATA, FD170BleEvent.RUN_RECORD_DATA, FD170BleEvent.RUN_TOTAL_DATA, FD170BleEvent.RUN_DETAIL_DATA, FD170BleEvent.RUN_PACE_DATA, FD170BleEvent.RUN_GPS_DATA, FD170BleEvent.BLE_SYNC_DATA
        , FD170BleEvent.BLE_ALL_FILE_INFO, FD170BleEvent.BLE_FILE_FRAME_INFO, FD170BleEvent.TEMP_DATA_FRAME, FD170BleEvent.TEMP_DETAIL_DATA, FD170BleEvent.BP_FRAME_DATA, FD170BleEvent.BP_DATA_FRAME};
        BlePropertyObservable.getInstance().addListener(this, bleEventImps);
    }

    /**
     * Handler message codes; each sync stage posts its own code, and the switch in the handler
     * needs them to be distinct.
     */
    private static final int msg_sport_total = 104907;

    private static final int msg_sport_detail = 104908;
    private static final int msg_sport_pace = 104909;
    private static final int msg_sport_gps = 104912;
    private static final int msg_health_data = 104913;

    /**
     * Last sport summary received; its start time plus duration feeds syncSportTime.
     */
    private SportTotalInfo sportTotalInfo;
    /**
     * Each xxxFrame holds the frame count the watch reported, and each xxxIndexFrame holds the
     * index of the next frame to request; a stage ends when the index reaches the count.
     */
    private int dailyFrame = 0;
    private int dailyIndexFrame = 0;
    private int sleepFrame = 0;
    private int sleepIndexFrame = 0;
    private int tempFrame = 0;
    private int tempIndexFrame = 0;
    private int BpFrame = 0;
    private int BpIndexFrame = 0;
    /**
     * Timestamp carried by the most recent daily frame; compared with the stored sync time once
     * the daily frames finish.
     */
    private long syncHealthTime = 0;
    /**
     * Position in recordIdLis of the sport record being fetched; it only advances after that
     * record's GPS pages are done.
     */
    private int recordIdIndex = 0;
    /**
     * Page cursor shared by the detail, pace and GPS stages; each stage resets it to 0 before
     * handing off to the next.
     */
    private int currIndex = 0;
    /**
     * Parallel lists indexed by recordIdIndex: record ids, then that record's detail, pace and GPS
     * page counts.
     */
    private List<Integer> recordIdLis = new ArrayList<>();
    private List<Integer> indexCountList = new ArrayList<>();
    private List<Integer> paceIndexList = new ArrayList<>();
    private List<Integer> gpsIndexList = new ArrayList<>();
    /**
     * Sport results gathered across all records, handed out together by saveSportData.
     */
    private List<SportTotalInfo> sportTotalInfoList = new ArrayList<>();
    private List<SportChartInfo> sportChartInfoList = new ArrayList<>();
    private List<SportPace1Info> sportPace1InfoList = new ArrayList<>();
    private List<SportTrackInfo> sportTrackInfoList = new ArrayList<>();

    /**
     * Latest end time (start plus duration) among the sport summaries received in the current
     * pass.
     */
    private long syncSportTime = 0;

    /**
     * Dispatches on the identity of the event constant. Most branches store the reply's payload
     * and then request the next frame or page, so each reply drives the following request.
     */
    @Override
    public void updateView(BleEventImp imp, String message, Object... objects) {
        if (FD170BleEvent.BLUETOOTH_ON == imp) {
        } else if (FD170BleEvent.BLUETOOTH_OFF == imp) {
        } else if (FD170BleEvent.STATE_CONNECTED == imp) {

        } else if (FD170BleEvent.STATE_DISCONNECTED == imp) {
            // A disconnect drops all frame progress so a new connection does not resume from stale
            // counts; the sport and file lists are left as they are.
            dailyFrame = 0;
            dailyIndexFrame = 0;
            sleepFrame = 0;
            sleepIndexFrame = 0;
            BpFrame = 0;
            BpIndexFrame = 0;
            recordIdIndex = 0;
            currIndex = 0;
            tempFrame = 0;
            tempIndexFrame = 0;
        } else if (FD170BleEvent.DAILY_DATA_FRAME == imp) {
            // A daily frame count above zero restarts the daily cursor and posts the first request
            // after 100 ms; zero frames skip straight to sleep sync.
            if (objects != null && objects.length == 1) {
                dailyFrame = (Integer) objects[0];
                if (dailyFrame > 0) {
                    LoggerUtil.i(TAG, "FD170BleEvent.DAILY_DATA_FRAME  -->  requestNextFrameDailyData()", "LogData/bleDataSync.txt", false);
                    syncHealthTime = 0;
                    dailyIndexFrame = 0;
                    handler.sendEmptyMessageDelayed(msg_health_data, 100);
                } else {
                    startSyncSleepData();
                }
            }

        } else if (FD170BleEvent.DAILY_FRAME_DATA == imp) {
            // Each daily frame reply overwrites syncHealthTime with its timestamp and queues the
            // next request after 3 ms.
            LoggerUtil.i(TAG, "FD170BleEvent.DAILY_FRAME_DATA  -->  requestNextFrameDailyData()", "LogData/bleDataSync.txt", false);
            if (objects != null && objects.length == 1) {
                syncHealthTime = (Long) objects[0];
            }
            handler.sendEmptyMessageDelayed(msg_health_data, 3);
        } else if (FD170BleEvent.SLEEP_DATA_FRAME == imp) {
            // Sleep frames are requested directly rather than through the handler. With zero
            // frames, sync moves on to blood pressure if the stored device name has it, otherwise
            // to sport.
            if (objects != null && objects.length == 1) {
                sleepFrame = (Integer) objects[0];
                if (sleepFrame > 0) {
                    LoggerUtil.i(TAG, "FD170BleEvent.SLEEP_DATA_FRAME  -->  requestNextFrameDailyData()", "LogData/bleDataSync.txt", false);
                    requestNextFrameSleepData();
                } else {
                    if (BaseUtils.hasBPFunction(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME))) {
                        startSyncBpData();
                    } else {
                        startSyncSportData();
                    }
                }
            }
        } else if (FD170BleEvent.SLEEP_FRAME_DATA == imp) {
            LoggerUtil.i(TAG, "FD170BleEvent.SLEEP_FRAME_DATA  -->  requestNextFrameSleepData()", "LogData/bleDataSync.txt", false);
            requestNextFrameSleepData();
        } else if (FD170BleEvent.BP_DATA_FRAME == imp) {
            // Blood-pressure frames follow the same pattern; zero frames go straight to sport
            // sync.
            if (objects != null && objects.length == 1) {
                BpFrame = (Integer) objects[0];
                if (BpFrame > 0) {
                    LoggerUtil.i(TAG, "FD170BleEvent.BP_DATA_FRAME  -->  requestNextFrameBPData()", "LogData/bleDataSync.txt", false);
                    requestNextFrameBPData();
                } else {
                    startSyncSportData();
                }
            }
        } else if (FD170BleEvent.BP_FRAME_DATA == imp) {
            LoggerUtil.i(TAG, "FD170BleEvent.BP_FRAME_DATA  -->  requestNextFrameBPData()", "LogData/bleDataSync.txt", false);
            requestNextFrameBPData();
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == imp) {
            if (objects == null || objects.length != 1) {

            }
        } else if (FD170BleEvent.BLE_INFO == imp) {
            if (objects != null && objects.length == 1) {
                String name = (String) objects[0];
            }
        } else if (FD170BleEvent.RUN_ERROR_DATA == imp) {
            // Any sport error ends the sport sync, adding the device's error code to the log text
            // when one is supplied.
            if (objects != null && objects.length == 1) {
                endSyncSportData("获取运动数据错误，错误码：" + ((Integer) objects[0]).intValue());
            } else {
                endSyncSportData("获取运动数据错误");
            }
        } else if (FD170BleEvent.RUN_RECORD_DATA == imp) {
            // Starts a fresh sport pass: stores the four parallel lists, clears the results and
            // restarts the record cursor. For example, ids [5, 9] with detail counts [3, 1] means
            // record 5 has detail pages 0 to 2 and record 9 has page 0.
            if (objects != null && objects.length == 4) {
                recordIdLis = (List<Integer>) objects[0];
                indexCountList = (List<Integer>) objects[1];
                paceIndexList = (List<Integer>) objects[2];
                gpsIndexList = (List<Integer>) objects[3];
                sportTotalInfoList.clear();
                sportChartInfoList.clear();
                sportPace1InfoList.clear();
                sportTrackInfoList.clear();
                recordIdIndex = 0;
                syncSportTime = 0;
                handler.sendEmptyMessageDelayed(msg_sport_total, 100);
            }
        } else if (FD170BleEvent.RUN_TOTAL_DATA == imp) {
            // Keeps the newest end time seen. For example, bt_time 1000 and duration 600 give
            // 1600, which replaces a syncSportTime of 1200 but not one of 2000. The detail stage
            // then starts whether or not a summary arrived.
            if (objects != null && objects.length == 1) {
                sportTotalInfo = (SportTotalInfo) objects[0];
                sportTotalInfoList.add(sportTotalInfo);
                long specotsEndTime = sportTotalInfo.getBt_time() + sportTotalInfo.getDuration();
                if (syncSportTime < specotsEndTime) {
                    syncSportTime = specotsEndTime;
                }
            }
            handler.sendEmptyMessageDelayed(msg_sport_detail, 100);
        } else if (FD170BleEvent.RUN_DETAIL_DATA == imp) {
            // The first detail batch becomes the list and later batches are appended. Posting
            // msg_sport_detail lets sendRunDetailData request the next page or move on to pace.
            if (objects != null && objects.length == 1) {
                if (sportChartInfoList == null || sportChartInfoList.size() == 0) {
                    sportChartInfoList = (List<SportChartInfo>) objects[0];
                } else {
                    List<SportChartInfo> list = (List<SportChartInfo>) objects[0];
                    sportChartInfoList.addAll(list);
                }
            }
            handler.sendEmptyMessageDelayed(msg_sport_detail, 100);
        } else if (FD170BleEvent.RUN_PACE_DATA == imp) {
            // Adds the received pace page to the results and posts msg_sport_pace so
            // sendRunPaceData asks for the next page or moves on to GPS.
            if (objects != null && objects.length == 1) {
                if (sportPace1InfoList == null && sportChartInfoList.size() == 0) {
                    sportPace1InfoList = (List<SportPace1Info>) objects[0];
                } else {
                    List<SportPace1Info> list = (List<SportPace1Info>) objects[0];
                    sportPace1InfoList.addAll(list);
                }
            }
            handler.sendEmptyMessageDelayed(msg_sport_pace, 100);
        } else if (FD170BleEvent.RUN_GPS_DATA == imp) {
            // Adds the received GPS page to the results and posts msg_sport_gps so sendRunGpsData
            // asks for the next page or moves to the next record.
            if (objects != null && objects.length == 1) {
                if (sportTrackInfoList == null && sportTrackInfoList.size() == 0) {
                    sportTrackInfoList = (List<SportTrackInfo>) objects[0];
                } else {
                    List<SportTrackInfo> list = (List<SportTrackInfo>) objects[0];
                    sportTrackInfoList.addAll(list);
                }
            }
            handler.sendEmptyMessageDelayed(msg_sport_gps, 100);
        } else if (FD170BleEvent.BLE_SYNC_DATA == imp) {
            // The payload is a bit mask from the watch saying which kinds of data have changed.
            if (objects == null || objects.length != 1) {
                return;
            }
            int info = (Integer) objects[0];
            boolean hasHealthDataChange = (info & 0x01) == 1;                           //健康数据变更
            // Bit 1 marks changed sport data. For example, info 3 sets both flags, info 2 sets
            // only this one.
            boolean hasSportDataChange = (info >> 1 & 0x01) == 1;
            if (hasHealthDataChange) {
                FD170DataSendUtil.getInstance().getTodayHealthData();
            }
            if (hasSportDataChange) {
                // Skips starting a full sync while a sport sync or a temperature sync is marked as
                // running.
                if (SharedPreferencesBles.getSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA)) {
                    return;
                }
                if (SharedPreferencesBles.getSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA)) {
                    return;
                }
                if (FD170BleManager.getInstance().isConnection() && !SharedPreferencesBles.getSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA)) {
                    String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
                    LoggerUtil.i(TAG, "发送4.4.3指令,BleDataSyncService:", "LogData/bleDataSync.txt", false);
                    // The health window starts 60 seconds before the last stored daily sync when
                    // that time lies within the past 7 days (604800 s). Otherwise it covers the
                    // full 7 days. For example, with now 1,000,000 and lastTime 900,000, the
                    // request covers 899,940 to 1,000,000.
                    long lastTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.DAILY_SYNC_TIME + FD170BleManager.getMac() + userId);
                    long currentEndTime = System.currentTimeMillis() / 1000;
                    // Stores the window end so requestNextFrameDailyData can compare against it
                    // when the daily frames finish.
                    SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.DAILY_SYNC_END_TIME + FD170BleManager.getMac() + userId, currentEndTime);
                    if (lastTime >= currentEndTime - 7 * 24 * 3600 && lastTime <= currentEndTime) {
                        FD170DataSendUtil.getInstance().getHealthData(lastTime - 60, currentEndTime);
                    } else {
                        FD170DataSendUtil.getInstance().getHealthData(currentEndTime - 7 * 24 * 3600, currentEndTime);
                    }
                }
            }
        } else if (FD170BleEvent.BLE_ALL_FILE_INFO == imp) {
            LoggerUtil.i(TAG, "FD170BleEvent.INFO_FRAME_DATA  -->  requestFileFrameData()");
            // Four parallel lists indexed by file position: name, size, frame count and id.
            // Transfer starts again from the first file.
            if (objects != null && objects.length == 4) {
                fileNameList = (List<String>) objects[0];
                fileSizeList = (List<Long>) objects[1];
                fileFrameList = (List<Integer>) objects[2];
                fileIdList = (List<Integer>) objects[3];
                fileFrame = 0;
                fileIndex = 0;
                requestNextFile();
            }
        } else if (FD170BleEvent.BLE_FILE_FRAME_INFO == imp) {
            // Each frame reply is logged and the next frame of the same file is requested, so the
            // transfer advances one frame per reply.
            if (objects != null && objects.length == 3) {
                int fileId = (int) objects[0];
                int nextFrame = (int) objects[1];
                byte[] fileData = (byte[]) objects[2];
                // The raw frame goes to a log named after the current file with slashes removed,
                // which turns the device path into a flat file name; the hex dump below uses the
                // same name.
                ToolUtils.writeLogToSDForLog(fileData, fileNameList.get(fileIndex).replace("/", ""));
                if (fileData != null && fileData.length > 0) {
                    int length = fileData.length;
                    int pos = 0;
                    // Writes the frame as hex lines of 12 bytes each. For example, 30 bytes give
                    // two lines (bytes 0 to 11 and 12 to 23), and the last 6 bytes do not appear
                    // in the hex log.
                    while (length >= 12) {
                        byte logData[] = new byte[12];
                        System.arraycopy(fileData, pos, logData, 0, 12);
                        String hexString = SdkUtils.byteArrayToHexString(logData);
                        FileUtils.writeToFileInRoot("parseLog/", fileNameList.get(fileIndex).replace("/", ""), hexString, false);
                        length = length - 12;
                        pos = pos + 12;
                    }
                }
                fileFrame = fileFrame + 1;
                requestFileFrameData(fileFrame);
            }
        } else if (FD170BleEvent.TEMP_DATA_FRAME == imp) {
            // Resets temperature progress and results, then requests the first frame; with a count
            // of 0, requestTempDetailData finishes at once.
            if (objects != null && objects.length == 1) {
                tempFrame = (int) objects[0];
                tempIndexFrame = 0;
                tempInfoList.clear();
                requestTempDetailData();
            }
        } else if (FD170BleEvent.TEMP_DETAIL_DATA == imp) {
            // Appends a received temperature batch when present and asks for the next frame either
            // way.
            if (objects != null && objects.length == 1) {
                List<FD170TempInfo> list = (List<FD170TempInfo>) objects[0];
                if (list != null) {
                    tempInfoList.addAll(list);
                }
            }
            requestTempDetailData();
        }
    }

    /**
     * Parallel lists indexed by fileIndex; fileFrame is the next frame to request within the
     * current file.
     */
    private List<String> fileNameList = new ArrayList<>();
    private List<Long> fileSizeList = new ArrayList<>();
    private List<Integer> fileFrameList = new ArrayList<>();
    private List<Integer> fileIdList = new ArrayList<>();
    private int fileIndex = 0;
    private int fileFrame = 0;

    /**
     * Moves to the current file or, once fileIndex is past the last file, reports the log upload
     * as complete; an empty file list completes at once.
     */
    private void requestNextFile() {
        if (fileIndex < fileNameList.size()) {
            fileFrame = 0;
            requestFileFrameData(0);
        } else {
            LoggerUtil.d(TAG, "手表侧log日志上传完成");
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_LOG_DATE_SYNC_SUCCESS, FD170BleManager.getInstance().getMac());
        }
    }

    /**
     * Here the local fileFrame is the current file's total frame count, not the cursor field. With
     * 3 frames, frames 0, 1 and 2 are requested and frame 3 sends the end marker and moves to the
     * next file.
     */
    private void requestFileFrameData(int frame) {
        LoggerUtil.e(TAG, "请求log文件：" + frame);
        if (fileNameList == null || fileIdList == null) {
            return;
        }
        int fileId = fileIdList.get(fileIndex);
        int fileFrame = fileFrameList.get(fileIndex);
        // Files with id -1 or no frames are skipped without any request to the device.
        if (fileId == -1 || fileFrame == 0) {
            fileIndex++;
            requestNextFile();
            return;
        }
        if (frame < fileFrame) {
            FD170DataSendUtil.getInstance().getFileInfo(fileId, fileFrame, frame);
        } else {
            FD170DataSendUtil.getInstance().sendSyncFileEnd(fileId);
            fileIndex++;
            requestNextFile();
        }

    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the service. Each case first removes other queued messages with the same code, so a burst of
     * posts produces one request.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_sport_total:
                    handler.removeMessages(msg_sport_total);
                    sendRunTotalData(recordIdIndex);
                    break;
                case msg_sport_detail:
                    handler.removeMessages(msg_sport_detail);
                    sendRunDetailData(recordIdIndex);
                    break;
                case msg_sport_pace:
                    handler.removeMessages(msg_sport_pace);
                    sendRunPaceData(recordIdIndex);
                    break;
                case msg_sport_gps:
                    handler.removeMessages(msg_sport_gps);
                    sendRunGpsData(recordIdIndex);
                    break;
                case msg_health_data:
                    handler.removeMessages(msg_health_data);
                    requestNextFrameDailyData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the sport-summary step for the current record. An empty record list emits empty
     * results and ends the sync. Otherwise it requests one summary and reports progress as a
     * zero-based index over the total, such as 0/2.
     */
    private void sendRunTotalData(int recordIdIndex) {
        if (recordIdLis == null || recordIdLis.size() <= 0) {
            saveSportData();
            endSyncSportData("recordIdLis == null sendRunTotalData()");
            return;
        }
        if (recordIdIndex < recordIdLis.size()) {
            int recordId = recordIdLis.get(recordIdIndex);
            FD170DataSendUtil.getInstance().getSportTotalData(recordId);
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_sport_data)
                    + (recordIdIndex) + "/"
                    + recordIdLis.size());

        } else {
            // All records done: publishes the results, then advances the stored sport sync time,
            // but only while connected.
            saveSportData();
            String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
            if (FD170BleManager.getInstance().isConnection()) {
                long syncEndTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SPORT_SYNC_END_TIME + FD170BleManager.getInstance().getMac() + userId);
                long lastTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SPORT_SYNC_TIME + FD170BleManager.getInstance().getMac() + userId);
                // Stores syncSportTime if it is newer than the stored time and still before the
                // window end; otherwise it stores the window end. For example, with stored 1000
                // and end 5000, a syncSportTime of 3000 is stored, while 6000 stores 5000.
                if (syncSportTime > lastTime && syncEndTime > syncSportTime) {
                    SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SPORT_SYNC_TIME + FD170BleManager.getInstance().getMac() + userId, syncSportTime);
                } else {
                    SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SPORT_SYNC_TIME + FD170BleManager.getInstance().getMac() + userId, syncEndTime);
                }
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, false);
            }
            // Cancels the pending sync timeout before announcing that the sport sync has finished.
            FD170DataParseUtil.getInstance().cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SPORT_DATE_SYNC_FINISH, FD170BleManager.getMac());
        }
    }

    /**
     * Requests detail pages currIndex = 0 up to count minus 1, one per reply, and increments the
     * cursor after each request. With a count of 2, it requests pages 0 and 1, then resets the
     * cursor and posts the pace stage. A count of 0 goes straight to pace.
     */
    private void sendRunDetailData(int recordIdIndex) {
        if (recordIdLis == null || recordIdLis.size() <= 0) {
            saveSportData();
            endSyncSportData("recordIdLis == null sendRunDetailData()");
            return;
        }
        if (recordIdIndex < recordIdLis.size()) {
            int indexCount = indexCountList.get(recordIdIndex);
            int recordId = recordIdLis.get(recordIdIndex);
            if (indexCount > currIndex) {
                FD170DataSendUtil.getInstance().getSportDetailData(recordId, currIndex);
                currIndex++;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_sport_data)
                        + (recordIdIndex) + "/"
                        + recordIdLis.size() + "," + currIndex + "/" + String.valueOf(indexCountList.get(recordIdIndex)));
            } else {
                currIndex = 0;
                handler.sendEmptyMessageDelayed(msg_sport_pace, 100);
            }
        } else {
            saveSportData();
            endSyncSportData("sendRunDetailData()");
        }
    }

    /**
     * Same cursor pattern as the detail stage, driven by the record's pace page count; when the
     * pages run out it resets the cursor and posts the GPS stage.
     */
    private void sendRunPaceData(int recordIdIndex) {
        if (recordIdLis == null || recordIdLis.size() <= 0) {
            saveSportData();
            endSyncSportData("recordIdLis == null sendRunPaceData()");
            return;
        }
        if (recordIdIndex < recordIdLis.size()) {
            int pageIndex = paceIndexList.get(recordIdIndex);
            int recordId = recordIdLis.get(recordIdIndex);
            if (pageIndex > currIndex) {
                FD170DataSendUtil.getInstance().getSportPaceData(recordId, currIndex);
                currIndex++;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_sport_data)
                        + (recordIdIndex) + "/"
                        + recordIdLis.size());
            } else {
                currIndex = 0;
                handler.sendEmptyMessageDelayed(msg_sport_gps, 100);
            }
        } else {
            saveSportData();
            endSyncSportData("sendRunPaceData()");
        }
    }

    /**
     * Last stage for a record; when its GPS pages are done it moves the shared cursor on to the
     * next record.
     */
    private void sendRunGpsData(int recordIdIndex) {
        if (recordIdLis == null || recordIdLis.size() <= 0) {
            saveSportData();
            endSyncSportData("recordIdLis == null sendRunGpsData()");
            return;
        }
        if (recordIdIndex < recordIdLis.size()) {
            int pageIndex = gpsIndexList.get(recordIdIndex);
            int recordId = recordIdLis.get(recordIdIndex);
            if (pageIndex > currIndex) {
                FD170DataSendUtil.getInstance().getSportGPSData(recordId, currIndex);
                currIndex++;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_sport_data)
                        + (recordIdIndex) + "/"
                        + recordIdLis.size());
            } else {
                currIndex = 0;
                // Advances the field, not the shadowing parameter, then posts the summary stage
                // for the next record; sendRunTotalData finishes the pass when the index reaches
                // the list size.
                this.recordIdIndex++;
                handler.sendEmptyMessageDelayed(msg_sport_total, 100);
            }
        } else {
            saveSportData();
            endSyncSportData("sendRunGpsData()");
        }
    }

    /**
     * Ends a sport sync early: cancels the timeout, announces that the sync has finished and
     * clears the running flag even when disconnected. The reason text is logged.
     */
    private void endSyncSportData(String s) {
        FD170DataParseUtil.getInstance().cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SPORT_DATE_SYNC_FINISH, FD170BleManager.getInstance().getMac());
        SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, false);
        LoggerUtil.i(TAG, s + "SharedPreferencesBles.IS_SYNC_DATA:false", "LogData/bleDataSync.txt", false);
    }

    /**
     * Hands the four gathered lists to listeners in one event; persisting them is left to whoever
     * handles that event.
     */
    private void saveSportData() {
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SPORT_DATE_SYNC_SUCCESS, FD170BleManager.getInstance().getMac(), sportTotalInfoList, sportChartInfoList, sportPace1InfoList, sportTrackInfoList);
    }

    /**
     * Requests daily frame dailyIndexFrame, then increments it, so the progress text is one-based
     * (1/5 after the first request). When every frame has been requested it updates the stored
     * daily sync time and moves on to sleep.
     */
    private void requestNextFrameDailyData() {
        LoggerUtil.i(TAG, "请求下一帧数据,dailyFrame:" + dailyFrame + "   dailyIndexFrame:" + dailyIndexFrame, "LogData/bleDataSync.txt", false);
        if (dailyFrame > dailyIndexFrame) {
            FD170DataSendUtil.getInstance().getHealthFrameData(dailyIndexFrame);
            dailyIndexFrame++;
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_health_data) + dailyIndexFrame + "/" + dailyFrame);
        } else {
            dailyIndexFrame = 0;
            dailyFrame = 0;
            String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
            long lastTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.DAILY_SYNC_TIME + FD170BleManager.getMac() + userId);
            long currentEndTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.DAILY_SYNC_END_TIME + FD170BleManager.getMac() + userId);
            // Stores syncHealthTime only if it is newer than the last sync and later than the
            // window end; otherwise it stores the window end. For example, with stored 100 and end
            // 500, a value of 600 is stored, while 400 stores 500.
            if (syncHealthTime > lastTime && currentEndTime < syncHealthTime) {
                SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.DAILY_SYNC_TIME + FD170BleManager.getMac() + userId, syncHealthTime);
            } else {
                SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.DAILY_SYNC_TIME + FD170BleManager.getMac() + userId, currentEndTime);
            }
            startSyncSleepData();
        }
    }

    /**
     * Same frame pattern for sleep. When finished, the stored sleep sync time becomes the window
     * end recorded by startSyncSleepData, and sync moves on to blood pressure or sport.
     */
    private void requestNextFrameSleepData() {
        LoggerUtil.i(TAG, "请求下一帧数据,sleepFrame:" + sleepFrame + "   sleepIndexFrame:" + sleepIndexFrame, "LogData/bleDataSync.txt", false);
        if (sleepFrame > sleepIndexFrame) {
            FD170DataSendUtil.getInstance().getSleepFrameData(sleepIndexFrame);
            sleepIndexFrame++;
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_sleep_data) + sleepIndexFrame + "/" + sleepFrame);
        } else {
            sleepIndexFrame = 0;
            String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
            long syncEndTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SLEEP_SYNC_END_TIME + FD170BleManager.getMac() + userId);
            SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SLEEP_SYNC_TIME + FD170BleManager.getInstance().getMac() + userId, syncEndTime);
            if (BaseUtils.hasBPFunction(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME))) {
                startSyncBpData();
            } else {
                startSyncSportData();
            }
        }
    }

    /**
     * Records the current time as the sleep window end and always asks for the last 7 days. For
     * example, now 1,000,000 requests 395,200 to 1,000,000.
     */
    private void startSyncSleepData() {
        String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        long lastTime = SharedPreferencesBles.getSharedLongData(AppConfig.mContext, SharedPreferencesBles.SLEEP_SYNC_TIME + FD170BleManager.getInstance().getMac() + userId);
        long currentTime = System.currentTimeMillis() / 1000;
        SharedPreferencesBles.setSharedLongData(AppConfig.mContext, SharedPreferencesBles.SLEEP_SYNC_END_TIME + FD170BleManager.getInstance().getMac() + userId, currentTime);
        FD170DataSendUtil.getInstance().getSleepData(currentTime - 7 * 24 * 3600, currentTime);
    }

    /**
     * Same fixed 7-day window as sleep, stored under the blood-pressure end key that
     * requestNextFrameBPData later copies into the sync time.
     */
    private void startSyncBpData() {
        String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        long lastTime = SharedPreferencesBles.getSharedLongData(AppConfig.mContext, SharedPreferencesBles.BP_SYNC_TIME + FD170BleManager.getInstance().getMac() + userId);
        long currentTime = System.currentTimeMillis() / 1000;
        SharedPreferencesBles.setSharedLongData(AppConfig.mContext, SharedPreferencesBles.BP_SYNC_END_TIME + FD170BleManager.getInstance().getMac() + userId, currentTime);
        FD170DataSendUtil.getInstance().getBPData(currentTime - 7 * 24 * 3600, currentTime);
    }

    /**
     * Requests blood-pressure frames one per reply. When done, it copies the window end into the
     * stored sync time and starts sport sync.
     */
    private void requestNextFrameBPData() {
        LoggerUtil.i(TAG, "请求下一帧数据,BpFrame:" + BpFrame + "   BpIndexFrame:" + BpIndexFrame, "LogData/bleDataSync.txt", false);
        if (BpFrame > BpIndexFrame) {
            FD170DataSendUtil.getInstance().getBPFrameData(BpIndexFrame);
            BpIndexFrame++;
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNCING, FD170BleManager.getInstance().getMac(), getString(R.string.sync_bp_data) + BpIndexFrame + "/" + BpFrame);
        } else {
            BpIndexFrame = 0;
            String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
            long syncEndTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.BP_SYNC_END_TIME + FD170BleManager.getMac() + userId);
            SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.BP_SYNC_TIME + FD170BleManager.getMac() + userId, syncEndTime);
            startSyncSportData();
        }
    }

    /**
     * Resumes from 60 seconds before the last sport sync when that time lies within the past 7
     * days; otherwise it asks for 14 days. For example, now 2,000,000 with no stored time (0)
     * requests 790,400 to 2,000,000.
     */
    private void startSyncSportData() {
        String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        long lastTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SPORT_SYNC_TIME + FD170BleManager.getMac() + userId);
        long currentTime = System.currentTimeMillis() / 1000;
        SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.SPORT_SYNC_END_TIME + FD170BleManager.getMac() + userId, currentTime);
        if (lastTime >= currentTime - 7 * 24 * 3600 && lastTime <= currentTime) {
            FD170DataSendUtil.getInstance().getSportFrameData(lastTime - 60, currentTime);
        } else {
            FD170DataSendUtil.getInstance().getSportFrameData(currentTime - 7 * 24 * 3600 * 2, currentTime);
        }
    }

    /**
     * Temperature readings gathered over one frame run, cleared when a new frame count arrives.
     */
    private List<FD170TempInfo> tempInfoList = new ArrayList<>();

    /**
     * Requests temperature frames while frames remain. After the last one, it copies the stored
     * end time into the temperature sync time, cancels the timeout and clears the temperature-sync
     * flag. Readings are published only if at least one arrived.
     */
    private void requestTempDetailData() {
        LoggerUtil.i(TAG, "请求下一帧温度数据,tempFrame:" + tempFrame + "   tempIndexFrame:" + tempIndexFrame, "LogData/bleDataSync.txt", false);
        if (tempFrame != 0 && tempIndexFrame < tempFrame) {
            FD170DataSendUtil.getInstance().getTempFrameData(tempIndexFrame);
            tempIndexFrame++;
        } else {
            tempIndexFrame = 0;
            String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);

            long syncEndTime = SharedPreferencesBles.getSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.TEMP_SYNC_END_TIME + FD170BleManager.getMac() + userId);
            SharedPreferencesBles.setSharedLongData(FD170BleDataSyncService.this, SharedPreferencesBles.TEMP_SYNC_TIME + FD170BleManager.getMac() + userId, syncEndTime);
            FD170DataParseUtil.getInstance().cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA, false);
            if (tempInfoList != null && tempInfoList.size() > 0) {
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_TEMP_DATE_SYNC_SUCCESS, FD170BleManager.getInstance().getMac(), tempInfoList);
            }
        }


    }

}
