/*
 * Listens on the shared BLE observable for band events and reacts to each one from a single
 * dispatch method. When the band connects, it pushes the stored settings to the device and may ask
 * for up to a week of health history. When the band asks for weather, it looks up a location and
 * fetches a seven-day forecast. When a sync finishes, it writes the received records through DAOs
 * or per-metric presenters, whose save callbacks then rebuild the daily summaries. A lazily
 * created singleton registers itself as listener in its constructor and unregisters in clean,
 * which also drops the static reference so the next getInstance starts fresh with newly fetched
 * DAOs.
 */
package com.zensatix.fd170.business.presenters;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.dao.FDUserDao;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.business.interfaces.WeatherFromNetInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.dao.FD170AlarmDao;
import com.zensatix.fd170.business.dao.FD170HrvDao;
import com.zensatix.fd170.business.dao.FD170SportChartDao;
import com.zensatix.fd170.business.dao.FD170SportPace1Dao;
import com.zensatix.fd170.business.dao.FD170SportTotalDao;
import com.zensatix.fd170.business.dao.FD170SportTrackDao;
import com.zensatix.fd170.business.dao.FD170StepDao;
import com.zensatix.fd170.business.dao.FD170StepSummaryDao;
import com.zensatix.fd170.business.dao.FD170TempDao;
import com.zensatix.fd170.business.dao.ZY017BpDao;
import com.zensatix.fd170.business.entity.DrinkInfo;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.utils.LocationListenerUtil;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.notification.NotifyPermission;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Implements BleEvent so BlePropertyObservable can call updateView with an event id, a title and a
 * payload array whose shape depends on the event.
 */
public class FD170BackstagePresenter extends BasePresenter implements BleEvent {

    /**
     * Null until the first getInstance call, and null again after clean.
     */
    private static FD170BackstagePresenter instance;
    private final String TAG = "FD170BackstagePresenter";
    /**
     * Comes from getDataHelper, while the other DAOs come from getUserHelper. It is read only when
     * sending personal info during the connect sync.
     */
    private final FDUserDao userDao;
    /**
     * Receives the single StepSummaryInfo carried by SPORT_TOTAL_DATA.
     */
    private final FD170StepSummaryDao stepSummaryDao;
    /**
     * Its table is wiped and refilled whenever a non-empty alarm list arrives, so it holds the
     * device's latest list.
     */
    private final FD170AlarmDao alarmDao;
    private final FD170StepDao stepDao;
    /**
     * HRV rows are written through this DAO directly, with no presenter and no summary step.
     */
    private final FD170HrvDao hrvDao;

    /**
     * The four sport DAOs map by position to the four lists of the sport sync payload: total,
     * chart, pace, then track.
     */
    private final FD170SportTotalDao sportTotalDao ;
    private final FD170SportChartDao sportChartDao ;
    private final FD170SportPace1Dao sportPace1Dao ;
    private final FD170SportTrackDao sportTrackDao ;
    /**
     * Written only by the temperature sync handler, which also clears the temperature-sync flag.
     */
    private final FD170TempDao tempDao;
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();
    private final ZY017BpDao zy017BpDao;


    /**
     * 获取要监听的接口集合
     */
    BleEventImp[] bleIDs = new BleEventImp[]{
            FD170BleEvent.BLE_SYNC_DATA_TO_DEVICE,
            FD170BleEvent.BLE_DEVICE_GET_WEATHER,
            FD170BleEvent.SPORT_TOTAL_DATA,
            FD170BleEvent.BLE_ALARM_DATE_SYNC_SUCCESS,
            FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS,
            FD170BleEvent.BLE_SLEEP_DATE_SYNC_SUCCESS,
            FD170BleEvent.BLE_SPORT_DATE_SYNC_SUCCESS,
            FD170BleEvent.BLE_SLEEP_DATE_SYNC_FINISH,
            FD170BleEvent.BLE_TEMP_DATE_SYNC_SUCCESS,
            FD170BleEvent.BLE_LOG_DATE_SYNC_SUCCESS,
            FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS,
    };


    /**
     * The first call builds the presenter, which registers it as BLE listener through the
     * constructor, and logs the creation to the sync log file. Later calls return that same object
     * until clean resets the field.
     */
    public static FD170BackstagePresenter getInstance() {
        if (instance == null) {
            instance = new FD170BackstagePresenter();
            LoggerUtil.i("FD170BackstagePresenter", "getInstance()", "LogData/bleDataSync.txt", false);
        }
        return instance;
    }

    /**
     * Every DAO field is assigned before the listener is added on the last line, so events
     * delivered right after registration find the fields set.
     */
    private FD170BackstagePresenter() {
        userDao = BaseDaoFactory.getInstance().getDataHelper(FDUserDao.class, UserInfo.class);
        stepSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170StepSummaryDao.class, StepSummaryInfo.class);
        alarmDao = BaseDaoFactory.getInstance().getUserHelper(FD170AlarmDao.class, AlarmInfo.class);
        stepDao = BaseDaoFactory.getInstance().getUserHelper(FD170StepDao.class, StepInfo.class);
        hrvDao = BaseDaoFactory.getInstance().getUserHelper(FD170HrvDao.class, HrvInfo.class);
        sportTotalDao = BaseDaoFactory.getInstance().getUserHelper(FD170SportTotalDao.class, SportTotalInfo.class);
        sportChartDao = BaseDaoFactory.getInstance().getUserHelper(FD170SportChartDao.class, SportChartInfo.class);
        sportPace1Dao = BaseDaoFactory.getInstance().getUserHelper(FD170SportPace1Dao.class, SportPace1Info.class);
        sportTrackDao = BaseDaoFactory.getInstance().getUserHelper(FD170SportTrackDao.class, SportTrackInfo.class);
        tempDao = BaseDaoFactory.getInstance().getUserHelper(FD170TempDao.class, FD170TempInfo.class);
        zy017BpDao = BaseDaoFactory.getInstance().getUserHelper(ZY017BpDao.class, ZY017BpInfo.class);


        // Subscribes only to the ids in bleIDs. updateView has a branch for each of them and does
        // nothing for any other event.
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
    }

    /**
     * 初始化
     */
    public void init(){
        // The notification presenter and the media module start only when notification access is
        // granted. Without it, init has no effect.
        if (NotifyPermission.isEnabled(AppConfig.mContext)) {
            // Only the call matters; the returned instance is not kept here.
            FD170NotificationPresenter.getInstance();
            //初始化音乐模块
            MediaUtil.getInstance().initMedia();
        }
    }

    /**
     * 当连接上的时候同步数据
     */
    private void SyncDataToBleDevice() {
        //同步时间
        FD170DataSendUtil.getInstance().setDeviceTime();
        //同步闹钟和提醒
        FD170DataSendUtil.getInstance().getAlarmData();
        //同步设备信息
        FD170DataSendUtil.getInstance().getDeviceInfo();
        //同步电量信息
        FD170DataSendUtil.getInstance().getPower(1);
        //同步时制
        //判断是否是24小时时制
        boolean is24HourFormat = DateFormat.is24HourFormat(AppConfig.mContext.getApplicationContext());
        // The phone's system clock setting picks the code sent as the second argument: 2 for
        // 24-hour, 1 for 12-hour.
        if (is24HourFormat) {
            //24小时制
            FD170DataSendUtil.getInstance().setTimeType(1, 2);
        } else {
            //12小时制
            FD170DataSendUtil.getInstance().setTimeType(1, 1);
        }
        //同步温度开关
        boolean temp_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, SharedPreferencesSet.TEMP_SWITCH, false);
        // A temperature switch that was never saved is sent as off.
        FD170DataSendUtil.getInstance().setTempSwitch(temp_switch);
        //同步血氧开关
        int blood_oxygen_switch = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "blood_oxygen_switch");
        // Only a stored 1 turns the blood oxygen switch on. Any other stored value is sent as 0.
        FD170DataSendUtil.getInstance().setBloodSugarSwitch(blood_oxygen_switch == 1 ? 1 : 0);
        //同步压力开关
        int pressure_switch = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "pressure_switch");
        // Same mapping as above: a stored 1 sends 1, anything else sends 0.
        FD170DataSendUtil.getInstance().setPressureSwitch(pressure_switch == 1 ? 1 : 0);
        //同步来电信息和通知开关
        boolean notification = SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        // The notification master switch defaults to off when it was never saved.
        FD170DataSendUtil.getInstance().setMessageSwitch(notification);
        //同步是否支持睡眠监测功能
        String ble_name = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        // With no saved device name, the sleep switch falls back to 1 and the blood pressure unit
        // is not requested.
        if (!TextUtils.isEmpty(ble_name)) {
            // Only for these three name checks does the user's saved sleep switch (default on)
            // reach the device. Any other name always gets 1.
            if (BaseUtils.checkISZY016BleName(ble_name) ||
                    BaseUtils.checkISZY023BleName(ble_name)||
                    BaseUtils.checkISZY017BleName(ble_name)
            ) {
                // A missing preference counts as on, so these devices monitor sleep until the user
                // turns it off.
                boolean sleep_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "sleep_switch", true);
                FD170DataSendUtil.getInstance().setSleepSwitch(sleep_switch ? 1 : 0);
            } else {
                //手环默认开始睡眠监测功能
                FD170DataSendUtil.getInstance().setSleepSwitch(1);
            }

            //同步血压单位
            if (BaseUtils.checkISZY017BleName(ble_name)){
                // Only names passing the ZY017 check ask the device for its blood pressure unit.
                // The reply is handled elsewhere.
                FD170DataSendUtil.getInstance().getDeviceBPUnit();
            }

        } else {
            //手环默认开始睡眠监测功能
            FD170DataSendUtil.getInstance().setSleepSwitch(1);
        }
        // Sits outside the non-empty name block, so this check also runs when no name is saved.
        // Drink settings go out only when it passes.
        if (BaseUtils.checkISZY023BleName(ble_name)) {
            //同步喝水模式
            int drink_switch = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "drink_switch",
                    AppConfig.mContext.getResources().getInteger(R.integer.drink_switch));
            int drink_start_time = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "drink_start_time",
                    AppConfig.mContext.getResources().getInteger(R.integer.default_drink_start_time));
            int drink_end_time = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "drink_end_time",
                    AppConfig.mContext.getResources().getInteger(R.integer.default_drink_end_time));
            int drink_interval = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "drink_interval",
                    AppConfig.mContext.getResources().getInteger(R.integer.default_drink_interval));
            // Each drink value falls back to an integer resource when not saved, and all four
            // travel to the device together in one DrinkInfo.
            DrinkInfo drinkInfo = new DrinkInfo();
            drinkInfo.setStartTime(drink_start_time);
            drinkInfo.setEndTime(drink_end_time);
            drinkInfo.setIntervalTime(drink_interval);
            drinkInfo.setDrinkSwitch(drink_switch);
            FD170DataSendUtil.getInstance().setDrinkRemind(drinkInfo);
        }
        //静坐提醒
        boolean sedentary_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "sedentary_switch", false);
        // The sedentary reminder defaults to off and is sent as 1 or 0.
        FD170DataSendUtil.getInstance().setSitRemind(sedentary_switch ? 1 : 0);

        //同步心率开关
        boolean hr_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "hr_switch", true);
        // The heart rate switch defaults to on, unlike most switches here, which default to off.
        FD170DataSendUtil.getInstance().setHRSwitch(hr_switch ? 1 : 0);
        //同步心率告警阈值
        int hr_high_remind = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "hr_high_remind", 0);
        // A saved threshold of 0 means the high alarm is off, and the pair sent is (0, 0).
        // Otherwise the flag is 1 with the stored value: a saved 120 sends (1, 120).
        if (hr_high_remind == 0) {
            FD170DataSendUtil.getInstance().setHRHighRemind(0, 0x00);
        } else {
            FD170DataSendUtil.getInstance().setHRHighRemind(1, hr_high_remind);
        }

        int hr_low_remind = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "hr_low_remind", 0);
        // Same rule for the low alarm: 0 sends (0, 0), while a saved 45 sends (1, 45).
        if (hr_low_remind == 0x00) {
            FD170DataSendUtil.getInstance().setHRLowRemind(0, 0x00);
        } else {
            FD170DataSendUtil.getInstance().setHRLowRemind(1, hr_low_remind);
        }
        //同步血氧告警阈值
        int blood_oxygen_low_limit = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, SharedPreferencesSet.BLOOD_OXYGEN_LOW_LIMIT_VAlUE, 0);
        // The blood oxygen lower limit is sent as stored, 0 when never set, with no separate
        // on/off flag.
        FD170DataSendUtil.getInstance().setBloodSugarLowRemind(blood_oxygen_low_limit);

        //蓝牙断开提醒
        boolean disconnect_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "ble_disconnect_switch", false);
        // The disconnect reminder defaults to off.
        FD170DataSendUtil.getInstance().setBleDisconnectSwitch(disconnect_switch ? 1 : 0);
        //抬腕亮屏
        boolean rw_bright_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "rw_bright_switch",AppConfig.mContext.getResources().getBoolean(R.bool.rw_bright_switch));
        // The raise-to-wake default comes from a boolean resource, so it can differ per build,
        // while the turn-wrist switch below always defaults to off.
        FD170DataSendUtil.getInstance().setRaiseWrist(rw_bright_switch ? 1 : 0);
        //翻腕熄屏
        boolean rw_cut_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "rw_cut_switch", false);
        FD170DataSendUtil.getInstance().setTurnWrist(rw_cut_switch ? 1 : 0);
        //公英制开关 0：公制；1：英制
        int metric_british_system = SharedPreferencesBles.getSharedIntData(AppConfig.mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0);
        // Collapses the stored unit to 0 or 1: 0 stays metric and any other value becomes 1.
        FD170DataSendUtil.getInstance().setUnit(metric_british_system == 0 ? 0 : 1);
        //音乐控制开关 0：关闭 1：开启
        boolean ai_voice_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "music_control_switch", false);
        // The music control switch defaults to off. The variable name does not match the key it
        // reads.
        FD170DataSendUtil.getInstance().setMusicSwitch(ai_voice_switch ? 1 : 0);
        //天气开关
        int weather_switch = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "weather_switch",
                AppConfig.mContext.getResources().getInteger(R.integer.weather_switch));
        //摄氏度/华氏度
        int weather_c_or_f = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "weather_c_or_f");
        //设置摄氏度/华氏度的单位
        FD170DataSendUtil.getInstance().setTempIUnit(weather_c_or_f == 0 ? 0 : 1);
        //1:天气打开
        FD170DataSendUtil.getInstance().setWeather_switch(weather_switch == 1 ? 1 : 0, weather_c_or_f == 0 ? 0 : 1);
        //勿扰模式
        boolean disturb_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "disturb_switch", false);
        // Four do-not-disturb flags and a time window go out in one setNoDisturb call. The window
        // defaults are 23*60 = 1380 and 7*60 = 420, which are 23:00 and 07:00 counted in minutes
        // of the day.
        boolean wear_disturb_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "wear_disturb_switch", false);
        // Read from the timing_disturb_switch key and passed as the third flag.
        boolean sleep_model_disturb_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "timing_disturb_switch", false);
        // Despite its time-like name this is a boolean read with default false. It is passed last
        // to setNoDisturb.
        boolean rw_bright_disturb_end_time = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "rw_bright_disturb_end_time", false);
        int timing_disturb_start_time = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "timing_disturb_start_time", 23 * 60);
        int timing_disturb_end_time = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "timing_disturb_end_time", 7 * 60);
        // Argument order matters: the three flags first, then the start and end minutes, then the
        // last flag.
        FD170DataSendUtil.getInstance().setNoDisturb(disturb_switch, wear_disturb_switch, sleep_model_disturb_switch, timing_disturb_start_time, timing_disturb_end_time, rw_bright_disturb_end_time);
        //同步运动目标步数
        int goal_sport = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "goal_sport", AppConfig.mContext.getResources().getInteger(R.integer.default_goal_step));
        // The step goal defaults to an integer resource when the user never set one.
        FD170DataSendUtil.getInstance().setGoal(goal_sport);
        //同步个人信息
        String user_id = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        // user_id may be null or empty if it was never saved. Whether any personal info is sent
        // depends on the lookup finding a row.
        if (userDao != null) {
            LoggerUtil.i(TAG, "getUserInfo: ...", "net/status.txt", false);
            UserInfo userInfo = userDao.getUserByUserId(user_id);
            // No personal info is sent when no user row matches the saved id.
            if (userInfo != null) {
                FD170DataSendUtil.getInstance().setPersonalInfo(userInfo);
            }
        }
        //同步语言
        FD170DataSendUtil.getInstance().setLanguage(Locale.getDefault().getLanguage().replace("-", "_"), Locale.getDefault().toString().replace("-", "_"), Locale.getDefault().getCountry().replace("-", "_"));
        //设置预警
        FD170DataSendUtil.getInstance().setHealthThreshold(500, 500, 500, 60 * 60);
        //延迟同步数据
        final boolean issyncdata = SharedPreferencesBles.getSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA);
        //还没同步过历史数据，需要同步7天数据。
        if (!issyncdata) {
            // History is requested only while the IS_SYNC_DATA flag is false. The two-second sleep
            // blocks the calling thread first, so the request goes out at least two seconds after
            // the settings commands above.
            try {
                Thread.sleep(2000);
                //同步小时数据
                LoggerUtil.i(TAG, "发送4.4.3指令,BackstagePresenter:", "LogData/bleDataSync.txt", false);
                // The last daily sync time is stored per device MAC plus user id, and it is
                // compared below with bounds in seconds.
                long daily_sync_time = SharedPreferencesBles.getSharedLongData(AppConfig.mContext, SharedPreferencesBles.DAILY_SYNC_TIME + FD170BleManager.getInstance().getMac() + user_id);
                //同步截止时间为当前时间
                long sync_time_end = System.currentTimeMillis() / 1000;
                // The end of this request window is saved under the same MAC-plus-user key scheme
                // before the device is asked for data.
                SharedPreferencesBles.setSharedLongData(AppConfig.mContext, SharedPreferencesBles.DAILY_SYNC_END_TIME + FD170BleManager.getInstance().getMac() + user_id, sync_time_end);
                //7天前的时间
                long week_sync_time = sync_time_end - 7 * 24 * 60 * 60;
                // A last sync time outside [now − 7 days, now], either older than a week or in the
                // future, falls back to the full week. Example: now = 1,000,000 gives a week start
                // of 1,000,000 − 604,800 = 395,200. A saved 900,000 lies inside, so the request
                // starts at 899,940, sixty seconds earlier.
                if (daily_sync_time < week_sync_time || daily_sync_time > sync_time_end) {
                    //同步七天的每日数据
                    FD170DataSendUtil.getInstance().getHealthData(week_sync_time, sync_time_end);
                } else {
                    //从上次同步时间开始同步数据
                    FD170DataSendUtil.getInstance().getHealthData(daily_sync_time - 60, sync_time_end);
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep jumps here, and no history request is sent for
                // this connection.
                e.printStackTrace();
            }
        }

    }


    /**
     * 天气信息推送
     */
    public void sendWeatherInfo() {
        // Weather goes out only after LocationListenerUtil reports back. The forecast request and
        // the device commands both run inside its updataView callback.
        LoggerUtil.i(TAG, "sendWeatherInfo...");
        new LocationListenerUtil(AppConfig.mContext, new ViewListCallback() {
            @Override
            public void showLoading(int i, Object... objects) {

            }

            @Override
            public void updataView(int type, long listFlag, BaseInfo image, Collection<? extends BaseInfo> list, Object... objects) {
                String location = "";

                // listFlag 1 means the callback carries a fresh location in objects[0]. Any other
                // flag uses the last location string saved under the location key.
                if (listFlag == 1) {
                    location = String.valueOf(objects[0]);
                }else{
                    location = SharedPreferencesSet.getSharedStringData(AppConfig.mContext, "location");
                }
                LoggerUtil.i(TAG, "sendWeatherInfo getWeather7D: location--->"+location);
                // String.valueOf never returns null, so a fresh location always goes on to the
                // request. Only a null saved location skips it, and then the device gets no
                // network status at all.
                if (location != null) {
                    WeatherFromNetInterface.getInstance(AppConfig.mContext).getWeather7dFromNet(location, new HttpResponseEntyCallBack<WeatherInfo>() {
                        @Override
                        public void onResponse(int flag, int id, int falg, String s, WeatherInfo responseEntity) {
                            // Success needs a parsed WeatherInfo and CommonUtils.isEmtype(s) to
                            // hold. The device is told the network is up before the forecast is
                            // sent.
                            if (responseEntity != null && CommonUtils.isEmtype(s)) {
                                //网络查询天气
                                FD170DataSendUtil.getInstance().sendNetworkStatus(true);
                                //设置天气信息
                                FD170DataSendUtil.getInstance().setWeather(responseEntity);
                            } else {
                                // Any other outcome reports the network as down and sends no
                                // weather.
                                FD170DataSendUtil.getInstance().sendNetworkStatus(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void hideLoading(int i, Object... objects) {

            }
        });
    }

    /**
     * Dispatches on event identity. Each data branch checks the payload shape before casting, and
     * a mismatch returns without storing anything or firing follow-up events.
     */
    @Override
    public void updateView(BleEventImp event, String title, Object... obj) {
        // The whole settings push runs on the thread that delivers this event, including the
        // two-second sleep when history is due.
        if (event == FD170BleEvent.BLE_SYNC_DATA_TO_DEVICE) {
            //当连接上的时候同步数据
            SyncDataToBleDevice();

        } else if (event == FD170BleEvent.BLE_DEVICE_GET_WEATHER) {
            //设备天气获取
            int weather_switch = SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "weather_switch",
                    AppConfig.mContext.getResources().getInteger(R.integer.weather_switch));
            // The device's weather request is honoured only when the saved weather switch is 1.
            // Its default comes from a resource.
            if (weather_switch == 1) {
                LoggerUtil.i(TAG, "BLE_DEVICE_GET_WEATHER getWeather7D:");
                sendWeatherInfo();
            }
        } else if (event == FD170BleEvent.SPORT_TOTAL_DATA) {
            // Needs at least one element. Only obj[0] is used, and it must be a StepSummaryInfo or
            // the cast throws.
            if (obj == null || obj.length <= 0) {
                return;
            } else {
                StepSummaryInfo stepSummaryInfo = (StepSummaryInfo) obj[0];
                if (stepSummaryDao != null) {
                    // Stored with insertOrReplace, unlike the list inserts used by the other DAOs
                    // here.
                    stepSummaryDao.insertOrReplace(stepSummaryInfo);
                }
            }


        } else if (event == FD170BleEvent.BLE_ALARM_DATE_SYNC_SUCCESS) {
            if (obj == null || obj.length <= 0) {
                return;
            } else {
                List<AlarmInfo> alarmInfoList = (List<AlarmInfo>) obj[0];
                // A null or empty list returns without touching the table or firing
                // GET_ALARM_SUCCESS.
                if (alarmInfoList != null && alarmInfoList.size() > 0) {
                    // Delete comes before insert, so the table ends up equal to the received list.
                    // GET_ALARM_SUCCESS fires only after both, and it passes the incoming title
                    // along.
                    if (alarmDao != null) {
                        //删除所有
                        alarmDao.deleteAll();
                        //插入所有
                        alarmDao.insertInfoList(alarmInfoList);
                        //闹钟同步成功
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.GET_ALARM_SUCCESS, title);
                    }

                }

            }


        } else if (event == FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS) {

            // The health payload must have exactly five slots: steps, heart rate, pressure, blood
            // oxygen and HRV. Any other length drops the whole batch.
            if (obj == null || obj.length != 5) {
                return;
            } else {
                LoggerUtil.i(TAG, "start save health data", "LogData/bleDataSync.txt", false);
                // Each metric is handled on its own. A null or empty slot is skipped without
                // affecting the other four.
                List<StepInfo> stepInfoList = (List<StepInfo>) obj[0];//步数
                if (stepInfoList != null && stepInfoList.size() > 0) {
                    // The step summary is recounted inside the save callback, after the insert
                    // reports back. A second presenter with a null callback does the counting.
                    new FD170StepPresenter(AppConfig.mContext, new ViewListCallback() {

                        @Override
                        public void showLoading(int what, Object... params) {
                        }

                        @Override
                        public void hideLoading(int what, Object... params) {
                        }

                        @Override
                        public void updataView(int what, long statue, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... params) {
                            LoggerUtil.i(TAG, "step save success", "LogData/bleDataSync.txt", false);
                            //存储成功后计算今日的步数并且同步到数据库
                            new FD170StepPresenter(AppConfig.mContext, null).countTodayStep();
                        }
                    }).insertOrReplaceToDB(stepInfoList);
                }

                // The element type is not checked here. The heart rate presenter receives the raw
                // list as it is.
                List hrInfoList = (List) obj[1];//心率
                if (hrInfoList != null && hrInfoList.size() > 0) {
                    // Same pattern as steps: save first, then count today's heart rate into the
                    // summary from the callback.
                    new FD170HRPresenter(AppConfig.mContext, new ViewListCallback() {

                        @Override
                        public void showLoading(int what, Object... params) {
                        }

                        @Override
                        public void hideLoading(int what, Object... params) {
                        }

                        @Override
                        public void updataView(int what, long statue, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... params) {
                            LoggerUtil.i(TAG, "hr save success", "LogData/bleDataSync.txt", false);
                            //存储成功后计算今日的心率并同步到数据库
                            new FD170HRPresenter(AppConfig.mContext, null).countTodayHrToHRSummary();
                        }
                    }).insertOrReplaceToDB(hrInfoList);
                }
                List prInfoList = (List) obj[2];//压力
                if (prInfoList != null && prInfoList.size() > 0) {
                    // Pressure follows the same save-then-summarize order through its own
                    // presenter.
                    new FD170PressurePresenter(AppConfig.mContext, new ViewListCallback() {

                        @Override
                        public void showLoading(int what, Object... params) {
                        }

                        @Override
                        public void hideLoading(int what, Object... params) {
                        }

                        @Override
                        public void updataView(int what, long statue, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... params) {
                            LoggerUtil.i(TAG, "press save success", "LogData/bleDataSync.txt", false);
                            //存储成功后计算今日的压力并同步到数据库
                            new FD170PressurePresenter(AppConfig.mContext, null).countPressToSummary();
                        }
                    }).insertOrReplaceToDB(prInfoList);
                }

                List spo2InfoList = (List) obj[3];//血氧
                if (spo2InfoList != null && spo2InfoList.size() > 0) {
                    // Blood oxygen follows the same save-then-summarize order through its own
                    // presenter.
                    new FD170Spo2Presenter(AppConfig.mContext, new ViewListCallback() {

                        @Override
                        public void showLoading(int what, Object... params) {
                        }

                        @Override
                        public void hideLoading(int what, Object... params) {
                        }

                        @Override
                        public void updataView(int what, long statue, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... params) {
                            LoggerUtil.i(TAG, "spo save success", "LogData/bleDataSync.txt", false);
                            //存储成功后计算今日的血氧并同步到数据库
                            new FD170Spo2Presenter(AppConfig.mContext, null).countSpo2ToSummary();
                        }
                    }).insertOrReplaceToDB(spo2InfoList);
                }

                // HRV goes straight into its DAO with no summary step, unlike the four metrics
                // above.
                List<HrvInfo> hrvInfos = (List<HrvInfo>) obj[4];
                if (hrvInfos != null && hrvInfos.size() > 0) {
                    if (hrvDao != null) {
                        hrvDao.insertInfoList(hrvInfos);
                    }
                }
            }


        } else if (event == FD170BleEvent.BLE_SLEEP_DATE_SYNC_SUCCESS) {
            // The sleep payload must be exactly one list. Any other length is ignored.
            if (obj == null || obj.length != 1) {
                return;
            } else {
                List sleepInfoList = (List) obj[0];
                if (sleepInfoList != null && sleepInfoList.size() > 0) {
                    LoggerUtil.e(TAG, "BLE_SLEEP_DATE_SYNC_SUCCESS..." + sleepInfoList.size());
                    new FD170SleepPresenter(AppConfig.mContext, new ViewListCallback() {
                        @Override
                        public void showLoading(int i, Object... objects) {

                        }

                        @Override
                        public void hideLoading(int i, Object... objects) {

                        }

                        @Override
                        public void updataView(int i, long l, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... objects) {
                            LoggerUtil.e(TAG, "BLE_SLEEP_DATE_SYNC_SUCCESS...");
                            LoggerUtil.i(TAG, "sleep save success", "LogData/bleDataSync.txt", false);
                            // The sleep summary is computed for the MAC of the currently connected
                            // device, read when the save callback fires.
                            new FD170SleepPresenter(AppConfig.mContext, null).countSleepToSummary(FD170BleManager.getInstance().getMac());
                        }
                    }).insertOrReplaceToDB(sleepInfoList);
                }
            }

        } else if (event == FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS) {
            // The blood pressure payload must be exactly one list of ZY017BpInfo.
            if (obj == null || obj.length != 1) {
                return;
            } else {
                List<ZY017BpInfo> zy017BpInfos = (List<ZY017BpInfo>) obj[0];
                if (zy017BpInfos != null && zy017BpInfos.size() > 0) {
                    LoggerUtil.e(TAG, "BLE_BP_DATE_SYNC_SUCCESS..." + zy017BpInfos.size());
                    new ZY017BpPresenter(AppConfig.mContext, new ViewListCallback() {
                        @Override
                        public void showLoading(int i, Object... objects) {

                        }

                        @Override
                        public void hideLoading(int i, Object... objects) {

                        }

                        @Override
                        public void updataView(int i, long l, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... objects) {
                            LoggerUtil.i(TAG, "BP save success", "LogData/bleDataSync.txt", false);
                            // The blood pressure summary is rebuilt only from the save callback,
                            // after the records are stored.
                            new ZY017BpPresenter(AppConfig.mContext, null).countBPToSummary();
                        }
                    }).insertOrReplaceToDB(zy017BpInfos);
                    LoggerUtil.e(TAG, "BLE_BP_DATE_SYNC_SUCCESS_data"+zy017BpInfos.toString());
                }
            }

        } else if (event == FD170BleEvent.BLE_SPORT_DATE_SYNC_SUCCESS) {
            // The sport payload must hold exactly four lists, matched by position to the four
            // sport DAOs.
            if (obj == null || obj.length != 4) {
                return;
            } else {
                LoggerUtil.i(TAG, "start save sport data", "LogData/bleDataSync.txt", false);
                List<SportTotalInfo>  sportTotalInfoList = (List<SportTotalInfo>) obj[0];
                // Each list is written only when its DAO and list are present and non-empty. A
                // missing one does not stop the rest.
                if (sportTotalDao!=null&&sportTotalInfoList!=null&&sportTotalInfoList.size()>0){
                    LoggerUtil.i(TAG, "sportTotalInfoList: " + sportTotalInfoList.toString());
                    LoggerUtil.i(TAG, "sportTotalInfoList:"+sportTotalInfoList.size(),"LogData/bleDataSync.txt", false);
                    sportTotalDao.insertInfoList(sportTotalInfoList);
                }

                List<SportChartInfo>  sportChartInfoList = (List<SportChartInfo>) obj[1];
                if (sportChartDao!=null&&sportChartInfoList!=null&&sportChartInfoList.size()>0){
                    LoggerUtil.i(TAG, "sportChartInfoList: " + sportChartInfoList.toString());
                    LoggerUtil.i(TAG, "sportChartInfoList:"+sportChartInfoList.size(),"LogData/bleDataSync.txt", false);
                    sportChartDao.insertInfoList(sportChartInfoList);
                }

                List<SportPace1Info>  sportPace1InfoList = (List<SportPace1Info>) obj[2];
                if (sportPace1Dao!=null&&sportPace1InfoList!=null&&sportPace1InfoList.size()>0){
                    LoggerUtil.i(TAG, "sportPace1InfoList: " + sportPace1InfoList.toString());
                    LoggerUtil.i(TAG, "sportPace1InfoList:"+sportPace1InfoList.size(),"LogData/bleDataSync.txt", false);
                    sportPace1Dao.insertInfoList(sportPace1InfoList);
                }

                List<SportTrackInfo>  sportTrackInfoList = (List<SportTrackInfo>) obj[3];
                if (sportTrackDao!=null&&sportTrackInfoList!=null&&sportTrackInfoList.size()>0){
                    LoggerUtil.i(TAG, "sportTrackInfoList: " + sportTrackInfoList.toString());
                    LoggerUtil.i(TAG, "sportTrackInfoList:"+sportTrackInfoList.size(),"LogData/bleDataSync.txt", false);
                    sportTrackDao.insertInfoList(sportTrackInfoList);
                }
            }
        }else if (event == FD170BleEvent.BLE_TEMP_DATE_SYNC_SUCCESS){
            if (obj == null || obj.length != 1) {
                return;
            } else {
                List<FD170TempInfo> tempInfos = (List<FD170TempInfo>) obj[0];
                // The temperature-sync flag is cleared before the list is checked, so it resets
                // even when no records arrive.
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA, false);
                // BLE_TEMP_DATE_SYNC_FINISH fires after the block below whether or not any records
                // were stored, so listeners always get a finish signal for a well-formed payload.
                if (tempInfos != null && tempInfos.size() > 0) {
                    if (tempDao != null) {
                        tempDao.insertInfoList(tempInfos);
                    }
                }
                //温度同步完成
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_TEMP_DATE_SYNC_FINISH, title);

            }

        }else if (event == FD170BleEvent.BLE_LOG_DATE_SYNC_SUCCESS){
            LoggerUtil.e(TAG,"读取日志完成，开始上传日志");
            // The field gets a new empty list on the calling thread. The pool thread then replaces it with the
            // result of getBandLog. Only the first band log entry is uploaded, and the app log is
            // handled even when no band log is found.
            mBandUrlList = new ArrayList<>();
            // Reading the band log and uploading both run on the HTTP pool rather than on the
            // thread that delivered the event.
            HttpThreadPoolUtil.getInstands().getPool().execute(()->{
                // The two band file paths come from fields of FDUploadLog. size() is called on the
                // result with no null check, so getBandLog must return a list.
                List<BandFileUrlBean> bandUrlList = FDUploadLog.getInstance().getBandLog(AppConfig.mContext,FDUploadLog.getInstance().bandfilePath_1,FDUploadLog.getInstance().bandfilePath_2);
                mBandUrlList = bandUrlList;
                LoggerUtil.e(TAG,"获取文件长度："+bandUrlList.size());
                if (bandUrlList.size() > 0){
                    FDUploadLog.getInstance().postBandLogFile(AppConfig.mContext,bandUrlList.get(0));
                }
                FDUploadLog.getInstance().getAPPLogFile(AppConfig.mContext);
            });




        }
    }

    /**
     * Unregisters this presenter's BLE listener and resets the static reference. The next
     * getInstance builds a new presenter.
     */
    public void clean() {
        LoggerUtil.i(TAG, "FD170BackstagePresenter clean()", "LogData/bleDataSync.txt", false);
        // Removing the listener before clearing the field stops further events from reaching this
        // object once it is no longer the singleton.
        BlePropertyObservable.getInstance().removeListener(this);
        // The next getInstance also fetches every DAO again through the constructor.
        instance = null;
    }
}
