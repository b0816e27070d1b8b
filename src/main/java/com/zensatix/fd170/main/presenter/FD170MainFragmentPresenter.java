/*
 * Fills one shared MainCardInfo model with the newest records from the per-metric presenters so
 * the main screen can draw its summary cards. initSharedPreferences writes default settings and
 * heart-rate zone bounds, which it derives from an age-based maximum heart rate. Each change*Data
 * method reads one metric and writes its fields into cardInfo. clickType later reads those fields
 * back to choose a detail activity and the day timestamp to send to it. The sync methods run each
 * presenter's counting on a pool thread, keyed by the stored device MAC, and the helpers at the
 * end turn wall-clock times into day-boundary timestamps in seconds.
 */
package com.zensatix.fd170.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.function.editcard.CardTypeConstant;
import com.zensatix.common.function.editcard.MainCardInfo;
import com.zensatix.common.function.editcard.info.AirPumpBPViewInfo;
import com.zensatix.common.function.editcard.info.HrViewInfo;
import com.zensatix.common.function.editcard.info.PressViewInfo;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.ZY017BloodPressureActivity;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.fd170.business.presenters.FD170PressurePresenter;
import com.zensatix.fd170.business.presenters.FD170SleepPresenter;
import com.zensatix.fd170.business.presenters.FD170Spo2Presenter;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170TempDaoPresenter;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.heartrate.FD170HeartRateActivity;
import com.zensatix.fd170.oxygensaturation.FD170OxygenSaturationActivity;
import com.zensatix.fd170.pressure.FD170PressureActivity;
import com.zensatix.fd170.sleep.FD170SleepActivity;
import com.zensatix.fd170.temperature.FD170TemperatureActivity;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FD170MainFragmentPresenter extends BasePresenter {

    private static final String TAG = "FD170MainFragmentPresenter";

    /**
     * Used for preference access, colors, toasts and starting activities. Several calls below use
     * the global AppConfig.mContext instead.
     */
    private Context mContext;
    /**
     * Kept from the activity passed to initSharedPreferences; it stays null when that activity is
     * null.
     */
    private Intent mIntent = null;
    private ViewListCallback callback;
    /**
     * Stays null until initSharedPreferences finds a UserInfo, so getUserInfo returns null before
     * then.
     */
    private UserInfo userInfo = null;
    /**
     * The same instance the caller passed in. The change*Data methods update it in place, so a
     * holder of this reference sees their writes without calling getMainCardInfo.
     */
    private MainCardInfo cardInfo;

    public FD170MainFragmentPresenter(Context mContext, ViewListCallback callback, MainCardInfo cardInfo) {

        this.mContext = mContext;
        this.callback = callback;
        this.cardInfo = cardInfo;
    }

    /**
     * 初始化SharedPreferences
     */
    public void initSharedPreferences(Activity activity, UserInfo mUserInfoTemp) {
        //是否是老人模式
        SharedPreferencesUser.setSharedBooleanData(mContext, SharedPreferencesUser.IS_OLDER, true);

        // Only this write checks mContext; the other preference writes in this method pass it
        // unchecked.
        if (mContext != null) {
            //是否已授权
            SharedPreferencesUser.setSharedBooleanData(mContext, SharedPreferencesUser.ALLOW_AUTHORIZATION, true);
        }

        //表盘显示顺序
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER, "1234568");
        //表盘显示：1----显示，0----不显示
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY, "1111111");

        //默认呼吸训练是3分钟
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.BREATH_TRAIN_TIME, "3");
        //默认呼吸训练是缓慢频率---默认
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.BREATH_TRAIN_RHYTHM, AppConfig.mContext.getResources().getString(R.string.text_huanman));

        // A UserInfo sent as the "info" extra of the activity's intent takes priority, and
        // mUserInfoTemp is the fallback.
        if (activity != null) {
            mIntent = activity.getIntent();
        }

        if (mIntent != null && mIntent.getSerializableExtra("info") != null) {
            userInfo = (UserInfo) mIntent.getSerializableExtra("info");
        } else if (mUserInfoTemp != null) {
            userInfo = mUserInfoTemp;
        }

        //出生年月，默认"1995-10"
        String birth = "1995-10";
        // With no UserInfo, goal_sport and goal_weight are not written and keep their stored
        // values. Birth stays "1995-10".
        if (userInfo != null) {
            if (!CommonUtils.isEmtype(userInfo.getBirth())) {
                birth = userInfo.getBirth();
            }

            // A goal of zero or less is stored as the default of 10000 instead.
            if (userInfo.getGoalStep() > 0) {
                SharedPreferencesSet.setSharedIntData(mContext, "goal_sport", userInfo.getGoalStep());
            } else {
                SharedPreferencesSet.setSharedIntData(mContext, "goal_sport", 10000);
            }

            // A goal weight of zero or less is stored as the default of 60 instead.
            if (userInfo.getGoalWeight() > 0) {
                SharedPreferencesSet.setSharedIntData(mContext, "goal_weight", userInfo.getGoalWeight());
            } else {
                SharedPreferencesSet.setSharedIntData(mContext, "goal_weight", 60);
            }

        }

        //设置最大心率
        int maxValue = 220 - ToolUtils.birthToAge(birth);

        // Each bound is maxValue times a float factor, rounded half-up to a whole number. For
        // example, if birthToAge returns 30, maxValue is 190, giving 171, 152, 133, 114, 95, 57
        // and 10 for the factors 0.9 down to 0.05. The last is 9.5, which rounds up.
        BigDecimal precent_90_bigDecimal = new BigDecimal(maxValue * 0.9f);
        int percent_90 = precent_90_bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        BigDecimal percent_80_bigDecimal = new BigDecimal(maxValue * 0.8f);
        int percent_80 = percent_80_bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        BigDecimal percent_70_bigDecimal = new BigDecimal(maxValue * 0.7f);
        int percent_70 = percent_70_bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        BigDecimal percent_60_bigDecimal = new BigDecimal(maxValue * 0.6f);
        int percent_60 = percent_60_bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        BigDecimal percent_50_bigDecimal = new BigDecimal(maxValue * 0.5f);
        int percent_50 = percent_50_bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        BigDecimal MinHROneDecimal = new BigDecimal(maxValue * 0.3f);
        int MinHROne = MinHROneDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        BigDecimal settingDistanceDecimal = new BigDecimal(maxValue * 0.05f);
        int settingDistance = settingDistanceDecimal.setScale(0, RoundingMode.HALF_UP).intValue();


        // These three values are fixed constants and do not depend on the computed maxValue.
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.SWITCH_FLAG, "1");
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.HR_UPPER_LIMIT, "190");
        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.LIMIT_PRECENT, 90);


        // The stored percentages match the factors used above: 80, 70, 60 and 50.
        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.NO_OXYGEN_PRECENT, 80);
        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.HAVE_OXYGEN_PRECENT, 70);
        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.FAT_BURNING_PRECENT, 60);
        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.WARM_UP_PRECENT, 50);

        // The zones are contiguous, with each upper bound one below the next zone's lower bound.
        // With maxValue 190 they are: limit 171–190, no-oxygen 152–170, have-oxygen 133–151,
        // fat-burning 114–132 and warm-up 95–113.
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.MAX_HR, String.valueOf(maxValue));
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.HR_LIMIT_UP, String.valueOf(maxValue));
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.HR_LIMIT_DOWN, String.valueOf(percent_90));

        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.NO_OXYGEN_UP, String.valueOf(percent_90 - 1));
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.NO_OXYGEN_DOWN, String.valueOf(percent_80));

        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.HAVE_OXYGEN_UP, String.valueOf(percent_80 - 1));
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.HAVE_OXYGEN_DOWN, String.valueOf(percent_70));

        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.FAT_BURNING_UP, String.valueOf(percent_70 - 1));
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.FAT_BURNING_DOWN, String.valueOf(percent_60));

        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.WARM_UP_UP, String.valueOf(percent_60 - 1));
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.WARM_UP_DOWN, String.valueOf(percent_50));

        // MIN_HR is stored as a string, but SETTING_DISTANCE is stored as an int; readers must use
        // the matching getter.
        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.MIN_HR, String.valueOf(MinHROne));
        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.SETTING_DISTANCE, settingDistance);

        //默认温度阈值
        SharedPreferencesUser.setSharedFloatData(mContext, SharedPreferencesUser.MAX_TEMP, 37.5f);
        SharedPreferencesUser.setSharedFloatData(mContext, SharedPreferencesUser.MIN_TEMP, 34f);
    }

    //检查app是否可更新
    public boolean checkAppUpdata() {
        // Returns true when the stored last-check time is at or before today's local midnight in
        // seconds. A value equal to midnight still counts as due.
        long lastAppCheckTimeStap = SharedPreferencesUser.getSharedLongData(mContext, SharedPreferencesUser.APP_CHECK_UPDATA);
        long timeStapNow = initTimeStap();
        return lastAppCheckTimeStap <= timeStapNow;
    }

    //检查固件是否需要更新
    public boolean checkFwUpdata(){
        // Same rule as checkAppUpdata, but compared against the firmware check time stored under
        // FW_CHECK_UPDATA.
        long lastFwCheckTimeStap = SharedPreferencesUser.getSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA);
        long timeStapNow = initTimeStap();
        return lastFwCheckTimeStap<=timeStapNow;
    }

    /**
     * Copies the newest sport total into the motion-record card fields. When the presenter returns
     * null, nothing is written, and the card keeps any earlier values, including MROpen.
     */
    public void changeMRData(FD170SportPresenter fd170SportPresenter){
        SportTotalInfo sportTotalInfo = fd170SportPresenter.getSportTotalInfo();
        if (sportTotalInfo != null) {
            cardInfo.setMROpen(true);
            long timeStamp = sportTotalInfo.getBt_time();//开启运动的时间戳
            int type = sportTotalInfo.getType();         //运动类型
            // Divides the raw distance by 1000 as a double. For example, 2350 becomes "2.35" and 0
            // becomes "0.0".
            String distance = String.valueOf(sportTotalInfo.getDistance() * 1.0 / 1000);
            String calories = sportTotalInfo.getCalories() + "";
            String sportType;
            // Each known type sets its own label and mrType. Any other type falls back to the
            // free-training label with SPORT_OTHER_TYPE, so mrType is always one of the listed
            // constants.
            if (type == SportConst.SPORT_OUTDOOR_RUN) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_outdoor_running);
                cardInfo.setMrType(SportConst.SPORT_OUTDOOR_RUN);
            } else if (type == SportConst.SPORT_INDOOR_RUN) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_indoor_running);
                cardInfo.setMrType(SportConst.SPORT_INDOOR_RUN);
            } else if (type == SportConst.SPORT_OUTDOOR_WALK) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_outdoor_walk);
                cardInfo.setMrType(SportConst.SPORT_OUTDOOR_WALK);
            } else if (type == SportConst.SPORT_INDOOR_WALK) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_indoor_walk);
                cardInfo.setMrType(SportConst.SPORT_INDOOR_WALK);
            }else if (type == SportConst.SPORT_CYCLE) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_outdoor_riding);
                cardInfo.setMrType(SportConst.SPORT_CYCLE);
            }else if (type == SportConst.SPORT_INDOOR_CYCLE) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_indoor_riding);
                cardInfo.setMrType(SportConst.SPORT_INDOOR_CYCLE);
            } else if (type == SportConst.SPORT_ROWING_MACHINE) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_rowing);
                cardInfo.setMrType(SportConst.SPORT_ROWING_MACHINE);
            } else if (type == SportConst.SPORT_OTHER_TYPE) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_free_training);
                cardInfo.setMrType(SportConst.SPORT_OTHER_TYPE);
            } else if (type == SportConst.SPORT_ELLIPTICAL_MACHINE) {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_elliptical_machine);
                cardInfo.setMrType(SportConst.SPORT_ELLIPTICAL_MACHINE);
            } else {
                sportType = AppConfig.mContext.getResources().getString(R.string.activity_mr_free_training);
                cardInfo.setMrType(SportConst.SPORT_OTHER_TYPE);
            }
            // bt_time is in seconds and is multiplied by 1000 for the converter. The label is the
            // "M/d" day, a space, then the sport name.
            cardInfo.setMrDateType(DateConvertUtils.convertUTCToUser(timeStamp * 1000, "M/d") + " " + sportType);
            cardInfo.setMrDistance(distance);
            cardInfo.setMrCalorie(calories);
        }
    }

    /**
     * Uses the newest heart-rate record only to choose its day. It then loads that whole day's
     * records into a dense list of 1440 minute slots and a sparse list of the real readings.
     */
    public void changeHRData(FD170HRPresenter fd170HRPresenter){
        HrInfo lastInfo = fd170HRPresenter.getLastInfo();
        if (lastInfo != null) {
            cardInfo.setHROpen(true);
            // Local midnight, in seconds, of the day holding the newest reading. All minute
            // indexes below are measured from this value.
            long timeStamp = getTodayZeroTimeStap(lastInfo.getBt_time());//最新心率所在当天0点的时间戳
            int value = lastInfo.getValue();
            cardInfo.setHrDate(DateConvertUtils.convertUTCToUser(timeStamp * 1000, "M/d"));
            // clickType sends this value as the "timestamp" extra, but only when it is greater
            // than zero.
            cardInfo.setHrDateTimestamp(DateConvertUtils.getTimesmorning(timeStamp));
            cardInfo.setHrValue(String.valueOf(value));
            //判断最新的一个心率值是位于一天的第几分钟

            int lastHrIndex = -1;
            // The minute of the day is (bt_time - midnight) / 60 with integer division. For
            // example, a reading 30645 s after midnight falls in minute 510. A value of -1 means
            // no record was found.
            HrInfo lastHrInfo = fd170HRPresenter.getLastHrInfo(timeStamp);
            if (lastHrInfo != null){
                long time_temp = lastHrInfo.getBt_time();
                int index = (int) ((time_temp - timeStamp) / 60);
                lastHrIndex = index;
            }
            cardInfo.setLastHrIndex(lastHrIndex);

            int firstHrIndex = -1;
            // Uses the same minute arithmetic as the last index, applied to the day's earliest
            // record.
            HrInfo firstHrInfo = fd170HRPresenter.getFirstHrInfo(timeStamp);
            if (firstHrInfo != null){
                long time_temp = firstHrInfo.getBt_time();
                int index = (int) ((time_temp - timeStamp) / 60);
                firstHrIndex = index;
            }
            cardInfo.setFirstHrIndex(firstHrIndex);

            List<HrViewInfo> hrInfoList = new ArrayList<>();
            List<HrViewInfo> dataHrInfoList = new ArrayList<>();

            // One placeholder per minute of the day, 24 × 60 = 1440 slots, each starting with
            // value 0 and rate 0.
            for (int j = 0; j < 24 * 60; j++) {
                HrViewInfo temp = new HrViewInfo();
                temp.setRate(0);
                temp.setValue(0);
                hrInfoList.add(temp);
            }


            //获取数据，初始化
            List<HrInfo> hrFromDB = fd170HRPresenter.getHRFromDB(timeStamp);
            // getHRFromDB must return a non-null list, because size() is called on it directly.
            if (hrFromDB.size() > 0) {
                for (int k = 0; k < hrFromDB.size(); k++) {
                    HrInfo info = hrFromDB.get(k);
                    long bt_time = info.getBt_time();
                    int value1 = info.getValue();
                    // Each record's minute becomes its slot index, so records must fall within
                    // this day for the index to stay in 0..1439. Two records in the same minute
                    // overwrite one slot, while dataHrInfoList keeps both.
                    int index = (int) ((bt_time - timeStamp) / 60);
                    hrInfoList.get(index).setValue(value1);
                    // Maps 40–220 bpm onto 0–1. For example, 130 gives (130 − 40) / 180 = 0.5, and
                    // readings below 40 give a negative rate.
                    hrInfoList.get(index).setRate((value1 - 40) / 180f);
                    hrInfoList.get(index).setTimestamp(bt_time);
                    hrInfoList.get(index).setRealIndex(index);

                    // Holds only the real readings, each carrying its minute as realIndex, so a
                    // chart can use them without scanning all 1440 slots.
                    HrViewInfo dataHrViewInfo = new HrViewInfo();
                    dataHrViewInfo.setValue(value1);
                    dataHrViewInfo.setRealIndex(index);
                    dataHrViewInfo.setRate((value1 - 40) / 180f);
                    dataHrViewInfo.setTimestamp(bt_time);
                    dataHrInfoList.add(dataHrViewInfo);
                }
            }

            cardInfo.setHrInfoList(hrInfoList);
            cardInfo.setDataHrInfoList(dataHrInfoList);
        }
    }

    /**
     * Copies the newest sleep summary into the sleep card. When no summary exists, nothing is
     * written.
     */
    public void changeSleepData(FD170SleepPresenter fd170SleepPresenter){
        SleepSummaryInfo sleepSummaryInfo = fd170SleepPresenter.getNewest();
        if (sleepSummaryInfo != null) {
            cardInfo.setSleepOpen(true);
            long timeStamp = sleepSummaryInfo.getBt_time();//开启睡眠的时间戳
            int deepTime = sleepSummaryInfo.getDeep();  //深睡
            int lightTime = sleepSummaryInfo.getLight();//浅睡
            int awakeTime = sleepSummaryInfo.getAwake();//清醒
            int napTime = sleepSummaryInfo.getSporadic();//小睡

            // timeStampT is the start-of-day of the sleep start. timeStamp_night is the end-of-day
            // value from getTimesnight for that same day.
            long timeStampT = DateConvertUtils.getTimesmorning(timeStamp);
            long timeStamp_night = DateConvertUtils.getTimesnight(timeStampT);

            //晚于当天结束前4小时的睡眠算作第二天
            if (timeStamp > (timeStamp_night - 4 * 3600)) {
                // The date moves to the next day's midnight. With a day end at 24:00, a sleep
                // starting after 20:00 is therefore labelled with the following day.
                timeStamp = timeStampT + 24 * 3600;
            }

            cardInfo.setSleepDate(DateConvertUtils.convertUTCToUser(timeStamp*1000, "M/d"));
            cardInfo.setSleepDateTimestamp(DateConvertUtils.getTimesmorning(timeStamp));
            // The total is the sum of all four stage values, in whatever unit the summary stores
            // them.
            cardInfo.setSleepTime(deepTime + lightTime + awakeTime + napTime);
            cardInfo.setDeepTime(deepTime);
            cardInfo.setLightTime(lightTime);
            cardInfo.setAwakeTime(awakeTime);
            cardInfo.setNapTime(napTime);
        }
    }

    /**
     * Unlike the other cards, this one resets PressOpen to false and rebuilds all 13 slots on
     * every call. A missing list therefore clears earlier pressure data.
     */
    public void changePressData(FD170PressurePresenter fd170PressurePresenter){
        cardInfo.setPressOpen(false);
        int displayIndex = 0;
        int pressValue = -1;
        long pressTimeStampPre = 0l;
        List<PressViewInfo> pressInfoList = new ArrayList<>();
        // Thirteen bar slots, where value -1 and color 0 mark an empty slot.
        for (int j = 0; j < 13 ; j++) {
            PressViewInfo viewInfo = new PressViewInfo();
            viewInfo.setColor(0);
            viewInfo.setRate(0);
            viewInfo.setValue(-1);
            pressInfoList.add(viewInfo);
        }

        List<PressInfo> lastDayPressInfo = fd170PressurePresenter.getLastDayPressInfo();
        if (lastDayPressInfo != null && lastDayPressInfo.size() > 0) {
            cardInfo.setPressOpen(true);
            int listSize = lastDayPressInfo.size();
            // Walks the first min(size, 13) entries backwards into slots 0 upward. For example,
            // with 5 entries, entries 4..0 fill slots 0..4. With 20 entries, only entries 12..0
            // are used. Entry 0 always lands in the last filled slot.
            for (int i = Math.min(listSize, 13) - 1; i >= 0; i--) {

                Log.i("List中13条数据---》", String.valueOf(lastDayPressInfo.get(i)));

                PressInfo pressInfo = lastDayPressInfo.get(i);
                int press = pressInfo.getPressure();
                PressViewInfo viewInfo = pressInfoList.get(displayIndex);
                viewInfo.setValue(press);
                // A pressure of 99 gives rate 1.0, the top of the scale.
                viewInfo.setRate(press / 99f);
                //压力---分段标识颜色
                if (press >= 1 && press <= 29) {
                    viewInfo.setColor(mContext.getColor(R.color.colorFF16D614));
                } else if (press >= 30 && press <= 59) {
                    viewInfo.setColor(mContext.getColor(R.color.colorFF14CFD6));
                } else if (press >= 60 && press <= 79) {
                    viewInfo.setColor(mContext.getColor(R.color.colorFFFCE500));
                } else if (press >= 80 && press <= 99) {
                    viewInfo.setColor(mContext.getColor(R.color.colorFFEF570C));
                }
                displayIndex++;

                if (i == 0) {
                    // Entry 0 supplies the value and time shown on the card.
                    pressValue = press;
                    pressTimeStampPre = pressInfo.getBt_time();
                }
            }
        }

        // With no records, the card still receives "-1" and dates derived from timestamp 0.
        // clickType skips sending a timestamp when that value is not positive.
        this.cardInfo.setPressValue(String.valueOf(pressValue));
        this.cardInfo.setPressDate(DateConvertUtils.convertUTCToUser(pressTimeStampPre*1000, "M/d"));
        this.cardInfo.setPreDateTimestamp(DateConvertUtils.getTimesmorning(pressTimeStampPre));
        this.cardInfo.setPressViewInfoList(pressInfoList);
    }

    public void changeZY017BpData(ZY017BpPresenter zy017BpPresenter){
        // Like the pressure card, this one resets first, so a missing record leaves -1 values,
        // zero times and an empty AirPumpBPViewInfo.
        cardInfo.setBpOpen_zy017(false);
        AirPumpBPViewInfo airPumpBPViewInfo = new AirPumpBPViewInfo();
        ZY017BpInfo zy017BpInfo = zy017BpPresenter.getLastInfo();

        long bt_start = 0L;
        long bt_end = 0l;
        int highvalue = -1;
        int lowvalue = -1;
        int status = -1;
        if (zy017BpInfo != null) {
            cardInfo.setBpOpen_zy017(true);
            bt_end =  zy017BpInfo.getEndTime();
            bt_start =  zy017BpInfo.getStartTime();
            highvalue = zy017BpInfo.getHighValue();
            lowvalue = zy017BpInfo.getLowValue();
            status = zy017BpInfo.getStatus();

            airPumpBPViewInfo.setStartTimeStamp(bt_start);
            airPumpBPViewInfo.setEndTimeStamp(bt_end);
            airPumpBPViewInfo.setHighValue(highvalue);
            airPumpBPViewInfo.setLowValue(lowvalue);
            airPumpBPViewInfo.setStatus(status);
        }

        cardInfo.setBpStatus_zy017(status);
        cardInfo.setBpHighValue_zy017(String.valueOf(highvalue));
        cardInfo.setBpLowValue_zy017(String.valueOf(lowvalue));
        // The card's date label comes from the end time, while both start and end are also stored
        // as day-start values. clickType uses the end value.
        cardInfo.setBpDate_zy017(DateConvertUtils.convertUTCToUser(bt_end*1000, "M/d"));
        cardInfo.setBpStartDateTimeStamp_zy017(DateConvertUtils.getTimesmorning(bt_start));
        cardInfo.setBpEndDateTimeStamp_zy017(DateConvertUtils.getTimesmorning(bt_end));
        cardInfo.setBpViewInfo_zy017(airPumpBPViewInfo);

    }


    /**
     * The presenter may be null. With no presenter or no record, the card is left untouched.
     */
    public void changeOSData(FD170Spo2Presenter fd170Spo2Presenter){
        Spo2Info lastInfo = null;
        if (fd170Spo2Presenter!=null) {
            lastInfo = fd170Spo2Presenter.getLastInfo();
        }
        if (lastInfo != null) {
            cardInfo.setOSOpen(true);
            long timeStamp = lastInfo.getBt_time();
            int value = lastInfo.getSaturation();
            cardInfo.setOsDate(DateConvertUtils.convertUTCToUser(timeStamp*1000, "M/d"));
            cardInfo.setOsDateTimestamp(DateConvertUtils.getTimesmorning(timeStamp));
            cardInfo.setOsValue(String.valueOf(value));
        }
    }

    public void changeTempData(FD170TempDaoPresenter fd170TempDaoPresenter){
        FD170TempInfo lastInfo = null;
        if (fd170TempDaoPresenter != null) {
            // The latest temperature is looked up by the stored device MAC. If that value is
            // empty, nothing is read and the card is left untouched.
            String dbMac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
            if (!TextUtils.isEmpty(dbMac)){
                lastInfo = fd170TempDaoPresenter.getLastInfo(dbMac);
            }
        }
        if (lastInfo != null) {
            cardInfo.setTPOpen(true);
            long timeStamp = lastInfo.getBt_time();
            double temp = lastInfo.getTemp();
            cardInfo.setTPDate(DateConvertUtils.convertUTCToUser(timeStamp*1000, "M/d"));
            cardInfo.setTPDateTimestamp(DateConvertUtils.getTimesmorning(timeStamp));
            // String.valueOf(double) always shows a decimal part. For example, 37 becomes "37.0".
            cardInfo.setTPValue(String.valueOf(temp));
        }
    }

    public MainCardInfo getMainCardInfo(){
        return cardInfo;
    }

    public UserInfo getUserInfo(){
        return userInfo;
    }


    public String getUtilStr(){
        // A stored value of 1 selects the mile label; any other value, including the default,
        // selects kilometre.
        int type = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        if (type == 1) {
            //当前为英制单位
            return AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            //当前为公制单位
            return AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
    }

    /**
     * The cardInfo parameter hides the field of the same name, so the timestamps come from
     * whichever model the caller passes. A day timestamp is sent only when it is positive. The
     * physiological-period card shows a toast instead of navigating, and unknown types do nothing.
     */
    public void clickType(int type, MainCardInfo cardInfo){
        Intent intent = null;
        if (type == CardTypeConstant.MOTION_RECORD) {
            //运动记录
            ARouter.getInstance()
                    .build("/fd170/FD170MotionRecordActivity")
                    .withInt("sport_type", SportConst.SPORT_ALL_TYPE)
                    .navigation();
        } else if (type == CardTypeConstant.HEART_RATE) {
            //心率
            if (cardInfo.getHrDateTimestamp() > 0){
                intent = new Intent(mContext, FD170HeartRateActivity.class);
                intent.putExtra("timestamp", cardInfo.getHrDateTimestamp());
            }else{
                intent = new Intent(mContext, FD170HeartRateActivity.class);
            }
        } else if (type == CardTypeConstant.SLEEP) {
            //睡眠
            if (cardInfo.getSleepDateTimestamp() > 0){
                intent = new Intent(mContext, FD170SleepActivity.class);
                intent.putExtra("timestamp", cardInfo.getSleepDateTimestamp());
            }else {
                intent = new Intent(mContext, FD170SleepActivity.class);
            }
        } else if (type == CardTypeConstant.PRESSURE) {
            //压力
            if (cardInfo.getPreDateTimestamp() > 0){
                intent = new Intent(mContext, FD170PressureActivity.class);
                intent.putExtra("timestamp", cardInfo.getPreDateTimestamp());
            }else {
                intent = new Intent(mContext, FD170PressureActivity.class);
            }
        } else if (type == CardTypeConstant.OXYGEN_SATURATION) {
            //血氧
            if (cardInfo.getOsDateTimestamp() > 0){
                intent = new Intent(mContext, FD170OxygenSaturationActivity.class);
                intent.putExtra("timestamp", cardInfo.getOsDateTimestamp());
            }else {
                intent = new Intent(mContext, FD170OxygenSaturationActivity.class);
            }
        } else if (type == CardTypeConstant.TEMPERATURE_PASTE) {
            //体温
            if (cardInfo.getTPDateTimestamp() > 0){
                intent = new Intent(mContext, FD170TemperatureActivity.class);
                intent.putExtra("timestamp", cardInfo.getTPDateTimestamp());
            }else {
                intent = new Intent(mContext, FD170TemperatureActivity.class);
            }
        } else if (type == CardTypeConstant.PHYSIOLOGICAL_PERIOD) {
            Toast.makeText(mContext, AppConfig.mContext.getResources().getString(R.string.fragment_main_card_type_pp), Toast.LENGTH_LONG).show();
        }else if (type == CardTypeConstant.AIR_PUMP_BLOOD_PRESSURE){
            //血压
            if (cardInfo.getBpEndDateTimeStamp_zy017() > 0){
                intent = new Intent(mContext, ZY017BloodPressureActivity.class);
                intent.putExtra("timestamp", cardInfo.getBpEndDateTimeStamp_zy017());
            }else {
                intent = new Intent(mContext, ZY017BloodPressureActivity.class);
            }
        }
        // The motion-record branch and the toast branch leave intent null, so this only starts the
        // activity-based cards.
        if (null != intent){
            mContext.startActivity(intent);
        }
    }

    /**
     * 同步数据统计---每日的历史数据
     */
    public void syncDataSummary() {
        // Runs on the shared HTTP pool, so callers return at once. It reads DB_MAC when the task
        // runs and uses the global context with fresh presenters that have null callbacks. The six
        // counts run one after another on the same thread.
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            String dbMac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
            if (!TextUtils.isEmpty(dbMac)) {
                new FD170StepPresenter(AppConfig.mContext, null).countTodayBefore6DayData();
                new FD170HRPresenter(AppConfig.mContext, null).countTodayBefore6DayData();
                new FD170PressurePresenter(AppConfig.mContext, null).countTodayBefore6DayData();
                new FD170Spo2Presenter(AppConfig.mContext, null).countTodayBefore6DayData(dbMac);
                new FD170SleepPresenter(AppConfig.mContext, null).countTodayBefore6DayData(dbMac);
                new ZY017BpPresenter(AppConfig.mContext, null).countTodayBefore6DayData(dbMac);
            }
        });
    }

    public void syncTempDataSummary() {
        // Same scheduling pattern as syncDataSummary, but only for temperature, which is keyed by
        // the stored MAC.
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            String dbMac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
            if (!TextUtils.isEmpty(dbMac)) {
                new FD170TempDaoPresenter(AppConfig.mContext, null).countTodayBefore6DayData(dbMac);
            }
        });
    }

    /**
     * 获取当天0点的时间戳
     */
    public long initTimeStap() {
        // Zeroes hours, minutes and seconds in the default time zone. Milliseconds are not
        // cleared, but dividing by 1000 drops them, so the result is exactly local midnight in
        // seconds.
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime().getTime()/1000;
    }

    /**
     * 获取某一时间当前天的0点时间戳
     * @param dayTimeStap
     * @return
     */
    public long getTodayZeroTimeStap(long dayTimeStap){
        // Takes seconds, works in milliseconds, and returns seconds. For example, midnight + 30645
        // maps back to that midnight.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(dayTimeStap*1000);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND,0);
        return c1.getTime().getTime()/1000;
    }

    /**
     * 获取当天24点的时间戳
     */
    public long initTodayEndTime() {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Adds 86400 − 1 seconds to today's midnight. For example, midnight M becomes M + 86399,
        // which is 23:59:59 on a 24-hour day.
        return (calendar.getTime().getTime() / 1000) + 1 * 60 * 60 * 24 - 1;  //当天23:59:59的时间戳
    }
}
