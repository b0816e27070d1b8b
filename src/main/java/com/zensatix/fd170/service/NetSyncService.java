/*
 * Keeps the app's health records in step with a server in both directions, running as a started
 * Android service. A pull goes through getDataStart, which acts only when the stored IS_SYN_DATA
 * preference is false and no pull is running. It fires a start event, clears the result flags and
 * queues ten download requests on the shared thread pool. The presenters report back through
 * updataView, which records success or failure per request code and calls isAllDataSyn; that fires
 * the end event once all ten have answered, and sets the preference only if every one succeeded.
 * Uploads are started by broadcasts: detail and summary uploads separately, or both with the
 * summaries delayed five seconds.
 */
package com.zensatix.fd170.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.net.tool.NetThreadPool;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.fd170.business.presenters.FD170HRSummaryPresenter;
import com.zensatix.fd170.business.presenters.FD170PressSummaryPresenter;
import com.zensatix.fd170.business.presenters.FD170PressurePresenter;
import com.zensatix.fd170.business.presenters.FD170SleepPresenter;
import com.zensatix.fd170.business.presenters.FD170SleepSummaryPresenter;
import com.zensatix.fd170.business.presenters.FD170Spo2Presenter;
import com.zensatix.fd170.business.presenters.FD170Spo2SummaryPresenter;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.business.presenters.FD170TempDaoPresenter;
import com.zensatix.fd170.business.presenters.FD170TempSummaryPresenter;
import com.zensatix.fd170.business.presenters.ZY017BPSummaryPresenter;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.fd170.constant.NetConst;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implementing ViewListCallback makes the service the receiver of every presenter result; of the
 * callback methods, only updataView does any work here.
 */
public class NetSyncService extends Service implements ViewListCallback {

    private final int interval = 5;

    public static final String TAG = "NetSyncService";
    private FD170StepPresenter stepPresenter;
    private FD170StepSummaryPresenter stepSummaryPresenter;
    private FD170HRPresenter hrPresenter;
    private FD170HRSummaryPresenter hrSummaryPresenter;
    private FD170Spo2Presenter spo2Presenter;
    private FD170Spo2SummaryPresenter spo2SummaryPresenter;
    private FD170PressurePresenter pressurePresenter;
    private FD170PressSummaryPresenter pressSummaryPresenter;
    private FD170SleepPresenter sleepPresenter;
    private FD170SleepSummaryPresenter sleepSummaryPresenter;
    private FD170TempDaoPresenter tempDaoPresenter;
    private FD170TempSummaryPresenter tempSummaryPresenter;
    private ZY017BpPresenter bpPresenter;
    private ZY017BPSummaryPresenter bpSummaryPresenter;
    private FD170SportPresenter sportPresenter;
    private NetSyncReceiver netSyncReceiver;
    /**
     * Broadcast action strings that the receiver registered in onCreate listens for; a sender must
     * use exactly these values, and onReceive maps each one to a single upload or download
     * routine.
     */
    public static final String ACTION_GET_ALL_DATA = "get_all_data";
    public static final String ACTION_SET_ALL_DATA = "set_all_data";
    public static final String ACTION_SET_DETAIL_DATA = "set_detail_data";
    public static final String ACTION_SET_SUMMARY_DATA = "set_summary_data";

    private LoginPresenter loginPresenter;
    /**
     * True from the moment getDataStart begins a pull until isAllDataSyn sees all ten awaited
     * answers; while it is true, further pull requests only log. It is read and written only
     * inside getDataStart and updataView, which both hold the service's lock.
     */
    private boolean syning;

    /**
     * Each result flag has three states: null means no answer yet in the current pull, true means
     * a successful request and false a failed one. getDataStart resets them all to null, and
     * updataView sets the one matching each request code.
     */
    private Boolean isSynStepData = null;
    private Boolean isSynStepSummaryData = null;
    private Boolean isSynHrData = null;
    private Boolean isSynHrSummaryData = null;
    private Boolean isSynPressData = null;
    private Boolean isSynPressSummaryData = null;
    private Boolean isSynSpo2Data = null;
    private Boolean isSynSpo2SummaryData = null;
    private Boolean isSynBpData = null;
    private Boolean isSynBpSummaryData = null;
    private Boolean isSynSleepData = null;
    private Boolean isSynSleepSummaryData = null;
    private Boolean isSynTempData = null;
    private Boolean isSynTempSummaryData = null;
    private Boolean isSynWorkoutData = null;

    /**
     * Presenters are created once here and kept for the service's lifetime. Each receives the
     * service as both its first argument and its callback, so their answers come back through
     * updataView.
     */
    public NetSyncService() {
        stepPresenter = new FD170StepPresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
        hrPresenter = new FD170HRPresenter(this, this);
        hrSummaryPresenter = new FD170HRSummaryPresenter(this, this);
        pressurePresenter = new FD170PressurePresenter(this, this);
        pressSummaryPresenter = new FD170PressSummaryPresenter(this, this);
        spo2Presenter = new FD170Spo2Presenter(this, this);
        spo2SummaryPresenter = new FD170Spo2SummaryPresenter(this, this);
        sportPresenter = new FD170SportPresenter(this, this);
        tempDaoPresenter = new FD170TempDaoPresenter(this, this);
        tempSummaryPresenter = new FD170TempSummaryPresenter(this, this);
        sleepPresenter = new FD170SleepPresenter(this, this);
        sleepSummaryPresenter = new FD170SleepSummaryPresenter(this, this);
        bpPresenter = new ZY017BpPresenter(this, this);
        bpSummaryPresenter = new ZY017BPSummaryPresenter(this, this);
        loginPresenter = new LoginPresenter(this, this);
    }

    /**
     * The loading hooks of ViewListCallback are left empty; progress is signalled instead by the
     * start and end events fired around a pull.
     */
    @Override
    public void showLoading(int what, Object... objects) {

    }

    @Override
    public void hideLoading(int what, Object... objects) {

    }

    /**
     * Returning null means the service cannot be bound; it is driven only by start commands and by
     * the broadcasts its receiver accepts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // The receiver is registered for the whole lifetime of the service and unregistered in
        // onDestroy. The filter admits only the four action constants, so onReceive sees no other
        // action.
        netSyncReceiver = new NetSyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GET_ALL_DATA);
        intentFilter.addAction(ACTION_SET_ALL_DATA);
        intentFilter.addAction(ACTION_SET_DETAIL_DATA);
        intentFilter.addAction(ACTION_SET_SUMMARY_DATA);
        registerReceiver(netSyncReceiver, intentFilter);
        super.onCreate();
        LoggerUtil.i(TAG, "onCreate...");
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerUtil.i(TAG, "onStartCommand...");
        // The age is measured against the current time in seconds, so the stored value is treated
        // as epoch seconds. Example: stored 1,000,000 and now 1,200,000 give an age of 200,000,
        // which is above 172,800 (48 hours), so the branch is taken; a stored 0 takes it as well.
        long refresh_token_timestamp = SharedPreferencesUser.getSharedLongData(AppConfig.mContext, SharedPreferencesUser.REFRESH_TOKEN_TIMESTAMP);
        long nowSeconds = System.currentTimeMillis() / 1000;
        long tokenAge = nowSeconds - refresh_token_timestamp;
        // Test users skip both the age check and the pull, so a start command does nothing else
        // for them.
        boolean test_user = SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.TEST_USER);
        if (!test_user) {
            // older than two days, or never stored
            if (tokenAge > 172800 || refresh_token_timestamp == 0) {
                NetThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LoginPresenter presenter = loginPresenter;
                    }
                });
            }

            //下拉数据
           getDataStart();
        }
        // The pull decision for other users has already been made inside getDataStart, which
        // checks the stored flag and syning itself, so this method sends requests without waiting
        // for any of them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the service is destroyed.
        unregisterReceiver(netSyncReceiver);
        super.onDestroy();
        LoggerUtil.i(TAG, "onDestroy...");

    }

    /**
     * 上传数据
     */
    private void setAllDataToNet() {
        LoggerUtil.e(TAG, "开始上传数据.....");
        // Detail uploads are queued first. Because they run asynchronously on the shared pool, the
        // five-second delay below spaces the summary uploads after them in time but does not wait
        // for them to finish.
        setAllDetailDataToNet();
        // A one-thread scheduler is made on each call just for the delayed task. Calling shutdown
        // right after schedule does not cancel that task, because a scheduled executor by default
        // still runs delayed tasks already queued; its thread ends after that.
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.schedule(() -> {
            setAllSummaryDataToNet();
        }, 5, TimeUnit.SECONDS);
        scheduledExecutorService.shutdown();

    }

    /**
     * 上传总数据
     */
    private void setAllSummaryDataToNet() {
        // Six summary uploads (step, heart rate, pressure, SpO2, temperature, sleep) are each
        // queued as a separate task, so they may run in parallel and in any order. Each passes its
        // own request code to its presenter, and the null checks guard fields that the constructor
        // sets and nothing shown reassigns.
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (stepSummaryPresenter != null) {
                    stepSummaryPresenter.setStepSummaryToNet(NetConst.SET_STEP_SUMMARY);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (hrSummaryPresenter != null) {
                    hrSummaryPresenter.setHrSummaryToNet(NetConst.SET_HR_SUMMARY);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (pressSummaryPresenter != null) {
                    pressSummaryPresenter.setPressSummaryToNet(NetConst.SET_PRESS_SUMMARY);

                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (spo2SummaryPresenter != null) {
                    spo2SummaryPresenter.setSpo2SummaryToNet(NetConst.SET_SPO2_SUMMARY);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (tempSummaryPresenter != null) {
                    tempSummaryPresenter.setTempSummaryToNet(NetConst.SET_ALL_TEMP_SUMMARY);

                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (sleepSummaryPresenter != null) {
                    sleepSummaryPresenter.setSleepSummaryToNet(NetConst.SAVE_SLEEP_SUMMARY);

                }
            }
        });

    }

    /**
     * 上传详细数据
     */
    private void setAllDetailDataToNet() {
        // Eight detail uploads (step, heart rate, pressure, SpO2, workout, blood pressure,
        // temperature, sleep) are queued one task each. None depends on another, so the pool
        // decides their order and overlap.
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (stepPresenter != null) {
                    stepPresenter.setStepDetailToNet(NetConst.SET_STEP_DETAIL);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (hrPresenter != null) {
                    hrPresenter.setHrDetailToNet(NetConst.SET_HR_DETAIL);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (pressurePresenter != null) {
                    pressurePresenter.setPressDetailToNet(NetConst.SET_PRESS_DETAIL);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (spo2Presenter != null) {
                    spo2Presenter.setSpo2DetailToNet(NetConst.SET_SPO2_DETAIL);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (sportPresenter != null) {
                    sportPresenter.setWorkoutDetailToNet(NetConst.SAVE_WORKOUT_DETAIL);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (bpPresenter != null) {
                    bpPresenter.saveBloodPressureDetailToNet(NetConst.SAVE_ALL_BP_DETAIL);
                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (tempDaoPresenter != null) {
                    tempDaoPresenter.setTempDetailToNet(NetConst.SET_ALL_TEMP_DETAIL);

                }
            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (sleepPresenter != null) {
                    sleepPresenter.setSleepDetailToNet(NetConst.SAVE_SLEEP_DETAIL);
                }
            }
        });
    }

    /**
     * 下拉数据
     */
    private void getAllDataFromNet() {
        // Ten download requests go out as separate tasks. The codes passed here are exactly the
        // ten whose results isAllDataSyn waits for. Adding or removing a request here needs the
        // same change there and a matching branch in updataView; otherwise the pull either never
        // reaches the end event or reaches it before all answers are in.
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (stepPresenter != null) {
                    stepPresenter.getStepDetailFromNet(NetConst.GET_ALL_STEP_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (hrPresenter != null) {
                    hrPresenter.getHrDetailFromNet(NetConst.GET_ALL_HR_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (pressurePresenter != null) {
                    pressurePresenter.getPressDetailFromNet(NetConst.GET_ALL_PRESS_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (spo2Presenter != null) {
                    spo2Presenter.getSpo2DetailFromNet(NetConst.GET_ALL_SPO2_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (tempDaoPresenter != null) {
                    tempDaoPresenter.getTempDetailFromNet(NetConst.GET_ALL_TEMP_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (tempSummaryPresenter != null) {
                    tempSummaryPresenter.getTempSummaryFromNet(NetConst.GET_ALL_TEMP_SUMMARY);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (sleepPresenter != null) {
                    sleepPresenter.getSleepDetailFromNet(NetConst.GET_ALL_SLEEP_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (sleepSummaryPresenter != null) {
                    sleepSummaryPresenter.getSleepSummaryFromNet(NetConst.GET_ALL_SLEEP_SUMMARY);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (bpPresenter != null) {
                    bpPresenter.getBpListFromNet(NetConst.GET_ALL_BP_DETAIL);
                }

            }
        });
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (sportPresenter != null) {
                    sportPresenter.getWorkoutListFromNet(NetConst.GET_ALL_WORKOUT_SUMMARY);
                }

            }
        });

    }

    /**
     * Synchronized on the service, the same lock getDataStart uses, so a result cannot be written
     * while the flags are being reset, and the completeness check sees a consistent set. Each
     * branch records true only when the flag equals HTTP_REQUEST_SUCCESS and false for any other
     * value, then rechecks completeness; a code matching no branch changes nothing.
     */
    @Override
    public synchronized void updataView(int requestCode, long flag, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoList, Object... objects) {
        // flag 10 means the server call succeeded
        if (requestCode == NetConst.GET_ALL_STEP_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynStepData = true;
            } else {
                isSynStepData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_STEP_SUMMARY) {

            // The step, heart-rate, pressure, SpO2 and blood-pressure summary codes are stored in
            // their own flags, but isAllDataSyn does not read those flags, so they do not affect
            // when a pull ends or whether it counts as successful.
            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynStepSummaryData = true;
            } else {
                isSynStepSummaryData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_HR_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynHrData = true;
            } else {
                isSynHrData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_HR_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynHrSummaryData = true;
            } else {
                isSynHrSummaryData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_PRESS_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynPressData = true;
            } else {
                isSynPressData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_PRESS_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynPressSummaryData = true;
            } else {
                isSynPressSummaryData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_SPO2_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynSpo2Data = true;
            } else {
                isSynSpo2Data = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_SPO2_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynSpo2SummaryData = true;
            } else {
                isSynSpo2SummaryData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_SLEEP_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynSleepSummaryData = true;
            } else {
                isSynSleepSummaryData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_SLEEP_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynSleepData = true;
            } else {
                isSynSleepData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_BP_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynBpSummaryData = true;
            } else {
                isSynBpSummaryData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_BP_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynBpData = true;
            } else {
                isSynBpData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_WORKOUT_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynWorkoutData = true;
            } else {
                isSynWorkoutData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_TEMP_DETAIL) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynTempData = true;
            } else {
                isSynTempData = false;
            }
            isAllDataSyn();
        } else if (requestCode == NetConst.GET_ALL_TEMP_SUMMARY) {

            if (flag == StateCode.HTTP_REQUEST_SUCCESS) {
                isSynTempSummaryData = true;
            } else {
                isSynTempSummaryData = false;
            }
            isAllDataSyn();
        }
    }


    /**
     * An inner, non-static class, so onReceive can call the service's private routines directly.
     * It runs on the main thread, and each routine it calls only queues tasks or schedules them,
     * so it returns quickly.
     */
    public class NetSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SET_DETAIL_DATA)) {
                setAllDetailDataToNet();
            } else if (action.equals(ACTION_SET_SUMMARY_DATA)) {
                setAllSummaryDataToNet();
            } else if (action.equals(ACTION_GET_ALL_DATA)) {
                // Goes through the same gates as onStartCommand, so this broadcast only logs if it
                // arrives while a pull is running or after a fully successful one.
                getDataStart();
            } else if (action.equals(ACTION_SET_ALL_DATA)) {
                setAllDataToNet();
            }
        }
    }

    /**
     * 下拉数据start
     */
    private synchronized void getDataStart() {
        // Once a pull has fully succeeded this stored flag is true, and every later call only
        // logs; no shown code sets it back to false.
        boolean is_syn_data = SharedPreferencesUser.getSharedBooleanData(NetSyncService.this, SharedPreferencesUser.IS_SYN_DATA);
        LoggerUtil.i(TAG, "getDataStart: is_syn_data--->" + is_syn_data);
        if (!is_syn_data) {
            if (!syning) {
                //发送腕表下拉数据开始的消息
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.SYN_CLOUD_DATA_START, null);
                // Marks the pull as running and clears every result before the requests go out,
                // so neither values of an earlier pull nor early answers of this one are lost.
                syning = true;
                isSynStepData = null;
                isSynStepSummaryData = null;
                isSynHrData = null;
                isSynHrSummaryData = null;
                isSynPressData = null;
                isSynPressSummaryData = null;
                isSynSpo2Data = null;
                isSynSpo2SummaryData = null;
                isSynBpData = null;
                isSynBpSummaryData = null;
                isSynSleepData = null;
                isSynSleepSummaryData = null;
                isSynTempData = null;
                isSynTempSummaryData = null;
                isSynWorkoutData = null;
                getAllDataFromNet();
            } else {
                LoggerUtil.e(TAG, "下拉正在执行中...");
            }
        } else {
            LoggerUtil.e(TAG, "下拉数据已经同步过了...");
        }
    }

    /**
     * 是否同步完数据
     */
    private void isAllDataSyn() {
        // The log prints the ten awaited flags, though not in the order the checks below use.
        LoggerUtil.i(TAG, "isAllDataSyn..." + isSynStepData + "-" + isSynHrData + "-" + isSynPressData + "-" + isSynSpo2Data + "-" + isSynSleepData + "-" + isSynSleepSummaryData + "-" + isSynWorkoutData + "-" + isSynBpData + "-" + isSynTempData + "-" + isSynTempSummaryData);

        // First gate: every awaited request has answered, with success or failure. Until then
        // nothing happens, so a single callback that never arrives keeps syning true and blocks
        // any new pull.
        if (isSynStepData != null &&
                isSynHrData != null &&
                isSynPressData != null &&
                isSynSpo2Data != null &&
                isSynSleepSummaryData != null &&

                isSynSleepData != null &&
                isSynWorkoutData != null &&
                isSynBpData != null &&
                isSynTempData != null &&
                isSynTempSummaryData != null
        ) {

            // Clearing syning and firing the end event happen even when some requests failed, so a
            // later start command or broadcast can start a new pull.
            syning = false;
            //发送腕表下拉数据结束的消息
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.SYN_CLOUD_DATA_END, null);
            LoggerUtil.e(TAG, "下拉结束消息发出...");
            // Second gate: only a pull where all ten succeed stores IS_SYN_DATA. Example: nine
            // true and sleep detail false still give the end event and syning false, but the flag
            // stays false, so the next getDataStart repeats all ten downloads, not only the failed
            // one.
            if (isSynStepData &&
                    isSynHrData &&
                    isSynPressData &&
                    isSynSpo2Data &&
                    isSynSleepSummaryData &&

                    isSynSleepData &&
                    isSynWorkoutData &&
                    isSynBpData &&
                    isSynTempData &&
                    isSynTempSummaryData
            ) {
                SharedPreferencesUser.setSharedBooleanData(NetSyncService.this, SharedPreferencesUser.IS_SYN_DATA, true);

            }
        }
    }
}
