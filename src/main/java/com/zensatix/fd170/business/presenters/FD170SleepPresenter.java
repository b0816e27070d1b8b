/*
 * Turns raw sleep records held by FD170SleepDao into daily SleepSummaryInfo rows and hands record
 * lists to the view through ViewListCallback. countSleepToSummary and countTodayBefore6DayData
 * pass time points to countSleep2. countSleep2 loads each day's records, totals minutes per stage
 * type, counts awake runs and writes one summary through a new FD170SleepSummaryPresenter.
 * getSleepDetailFromNet stores server records in the DAO, while setSleepDetailToNet sends pending
 * records and marks them uploaded only after a successful reply. The DAO and the callback are
 * shared by every method; onDestroy clears the callback, and the network responses check it before
 * notifying.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170SleepDao;
import com.zensatix.fd170.business.entity.SleepPeriodInfo;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.business.interfaces.SleepInterface;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170SleepPresenter extends BasePresenter {

    private static final String TAG = "FD170SleepPresenter";

    private Context mContext;
    private FD170SleepDao sleepDao;
    private ViewListCallback callback;

    public FD170SleepPresenter(Context context, ViewListCallback callback) {
        mContext = context;
        this.callback = callback;

        // The DAO comes from the shared BaseDaoFactory, and each DAO access below is guarded by a
        // null check, so without a helper these methods do nothing or return null or 0.
        sleepDao = BaseDaoFactory.getInstance()
                .getUserHelper(FD170SleepDao.class, SleepInfo.class);
    }

    public void insertOrReplaceToDB(SleepInfo info) {
        if (sleepDao != null) {
            sleepDao.insertOrReplace(info);
        }
    }

    public void insertOrReplaceToDB(List<SleepInfo> list) {
        if (sleepDao != null && list != null) {
            sleepDao.insertInfoList(list);
        }

        // The view is notified with id 0 and value 1 even when the list is null or no DAO exists,
        // so this signal does not show whether rows were written.
        if (callback != null) {
            callback.updataView(0, 1L, null, null);
        }
    }

    /**
     * Newest stored record; getNewest uses the same record as its anchor.
     */
    public SleepInfo getLastInfo() {
        if (sleepDao != null) {
            return sleepDao.getLastInfo();
        }
        return null;
    }

    public List<SleepInfo> getAllFromDB() {
        List<SleepInfo> infos = null;
        if (sleepDao != null) {
            infos = sleepDao.getAll();
        }
        return infos;
    }

    public void countSleepToSummary(String bt_mac) {
        // Current time in seconds; countSleep2 passes it to getInfoList and to getTimesmorning to
        // pick the records and key of the summary.
        long timePoint = System.currentTimeMillis() / 1000;
        LoggerUtil.e(TAG, "countSleepToSummary...");
        countSleep2(timePoint, bt_mac);
    }

    // 计算前6天的数据
    public void countTodayBefore6DayData(String bt_mac) {
        // Each time point from DateTools.todayBefore6DayTime is summarised separately, so each
        // gets its own summary row; a null or empty list does nothing.
        List<Long> list = DateTools.todayBefore6DayTime();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Long timePoint = list.get(i);
                countSleep2(timePoint, bt_mac);
            }
        }
    }

    /**
     * Counts records per stage instead of summing their offset times as countSleep2 does, and
     * takes the end time from the last record rather than deriving it.
     */
    private void countSleep(Long timePoint) {
        if (sleepDao != null && timePoint != null) {
            List<SleepInfo> list = sleepDao.getInfoList(timePoint);
            if (list != null && list.size() > 0) {
                Log.i(TAG, "countSleepToSummary: list--->" + list.size());
                int summaryDeep = 0;
                int summaryLight = 0;
                int summaryAwake = 0;
                int allBreath = 0;
                int breathCount = 0;   // 呼吸数据个数--用来计算呼吸平均值
                int awakeNum = 0;

                // temp holds the stage of the current run; seeding it with the first record's type
                // keeps the first record from counting as a change.
                int temp = list.get(0).getType();
                for (int i = 0; i < list.size(); i++) {
                    SleepInfo info = list.get(i);
                    if (7 == info.getType()) {
                        summaryDeep++;
                    } else if (6 == info.getType()) {
                        summaryLight++;
                    } else if (8 == info.getType()) {
                        summaryAwake++;
                    }

                    if (info != null && info.getBreath() > 0) {
                        allBreath += info.getBreath();
                        breathCount++;
                    }

                    // Same awake-run counting as in countSleep2.
                    if (info.getType() != temp) {
                        // 结束了觉醒
                        if (8 == temp) {
                            awakeNum++;
                        }
                        // temp 和info type 不一样 赋值
                        temp = info.getType();
                    }

                    // 最后一个数据
                    if (i == list.size() - 1) {
                        if (8 == temp) {
                            awakeNum++;
                        }
                    }
                }

                FD170SleepSummaryPresenter summaryPresenter = new FD170SleepSummaryPresenter(mContext, null);
                SleepSummaryInfo summaryInfo = new SleepSummaryInfo();
                summaryInfo.setBt_time(DateTools.getTimesmorning(timePoint));
                summaryInfo.setDeep(summaryDeep);
                summaryInfo.setLight(summaryLight);
                summaryInfo.setAwake(summaryAwake);
                if (breathCount > 0) {
                    // Integer division truncates: breath values 20, 15, 15 give 50 / 3 = 16;
                    // records with breath of 0 or less are left out of both sum and count, and
                    // with none the average is not set.
                    summaryInfo.setAvgBreath(allBreath / breathCount);
                }
                Log.i(TAG, "countSleep: awakeNum--->" + awakeNum);
                summaryInfo.setAwakeNum(awakeNum);
                summaryInfo.setStartTime(list.get(0).getBt_time());
                // Start and end come from the first and last records in the order getInfoList
                // returns them.
                summaryInfo.setEndTime(list.get(list.size() - 1).getBt_time());
                summaryInfo.setIsupload(0);     // 0  表示没有上传
                summaryPresenter.insertOrReplaceToDB(summaryInfo);
            }
        }
    }

    // 按各阶段时长(分钟)累加统计, 结束时间 = 开始时间 + 睡眠时长*60
    private void countSleep2(Long timePoint, String bt_mac) {
        if (sleepDao != null && timePoint != null) {
            List<SleepInfo> list = sleepDao.getInfoList(timePoint);
            if (list != null && list.size() > 0) {
                Log.i(TAG, "countSleepToSummary: list--->" + list.size());
                int summaryDeep = 0;
                int summaryLight = 0;
                int summaryAwake = 0;
                int summarySporadic = 0;
                int allBreath = 0;
                int breathCount = 0;   // 呼吸数据个数--用来计算呼吸平均值
                int awakeNum = 0;

                int temp = list.get(0).getType();
                // When the first record has type 0, no summary is written for that time point,
                // even if later records carry stage types.
                if (temp == 0) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    SleepInfo info = list.get(i);
                    // Offset times are summed per stage (7 deep, 6 light, 8 awake, 10 sporadic);
                    // any other type adds to no total but still takes part in the awake-run
                    // counting below.
                    if (7 == info.getType()) {
                        summaryDeep += info.getOffsetTime();
                    } else if (6 == info.getType()) {
                        summaryLight += info.getOffsetTime();
                    } else if (8 == info.getType()) {
                        summaryAwake += info.getOffsetTime();
                    } else if(10 == info.getType()) {
                        summarySporadic += info.getOffsetTime();
                    }

                    if (info != null && info.getBreath() > 0) {
                        allBreath += info.getBreath();
                        breathCount++;
                    }

                    // An awake run is counted when it ends: for types 6, 8, 8, 7, 8, temp moves
                    // from 6 to 8 at the second record, from 8 to 7 at the fourth (adding one),
                    // then from 7 to 8; the last-record check below adds the trailing run, giving
                    // awakeNum 2.
                    if (info.getType() != temp) {
                        // 结束了觉醒
                        if (8 == temp) {
                            awakeNum++;
                        }
                        // temp 和info type 不一样 赋值
                        temp = info.getType();
                    }

                    // 最后一个数据
                    if (i == list.size() - 1) {
                        // Without this check, an awake run reaching the end of the list would
                        // never see a type change and would go uncounted.
                        if (8 == temp) {
                            awakeNum++;
                        }
                    }
                }

                FD170SleepSummaryPresenter summaryPresenter = new FD170SleepSummaryPresenter(mContext, null);
                SleepSummaryInfo summaryInfo = new SleepSummaryInfo();
                // The key is DateTools.getTimesmorning(timePoint) rather than a record time, so
                // repeated calls for the same time point produce the same bt_time.
                summaryInfo.setBt_time(DateTools.getTimesmorning(timePoint));
                summaryInfo.setDeep(summaryDeep);
                summaryInfo.setLight(summaryLight);
                summaryInfo.setAwake(summaryAwake);
                if (breathCount > 0) {
                    summaryInfo.setAvgBreath(allBreath / breathCount);
                }
                Log.i(TAG, "countSleep: awakeNum--->" + awakeNum);
                summaryInfo.setAwakeNum(awakeNum);
                summaryInfo.setSporadic(summarySporadic);

                summaryInfo.setStartTime(list.get(0).getBt_time());
                // Awake minutes are left out of the span: start 1000 with deep 30, light 60,
                // sporadic 10 and awake 20 gives 1000 + 100 * 60 = 7000.
                summaryInfo.setEndTime(list.get(0).getBt_time() + (summaryDeep + summaryLight + summarySporadic)*60);

                summaryInfo.setIsupload(0);    // 0  表示没有上传
                // The device address passed by the caller is stored as given; countSleep2 does not
                // check it.
                summaryInfo.setBt_mac(bt_mac);

                summaryPresenter.insertOrReplaceToDB(summaryInfo);
            }
        }
    }

    /**
     * Returns what the DAO's deleteAll returns, or 0 when there is no DAO.
     */
    public int deleteAllDB() {
        if (sleepDao != null) {
            return sleepDao.deleteAll();
        }
        return 0;
    }

    // 通知fragment
    public void getSleepFromDB(int vId, long timePoint) {
        SleepPeriodInfo periodInfo = null;
        if (sleepDao != null) {
            List<SleepInfo> list = sleepDao.getInfoList(timePoint);
            if (list != null) {
                // 获取详情表
                Log.i(TAG, "getSleepFromDB: SleepInfo--->" + timePoint);
                // divideSleepByType4 builds the period breakdown from the day's records; an empty
                // list still reaches it, while a null list or a missing DAO leaves periodInfo null
                // for the view.
                periodInfo = DataTools.divideSleepByType4(list, timePoint);
                if (periodInfo != null) {
                    Log.i(TAG, "getSleepFromDB: sleepPeriodInfo--->" + periodInfo);
                }
            }
        }
        // The view is told with value 0 and gets either the period info or null.
        callback.updataView(vId, 0, periodInfo, null);
    }

    public void getNapSleepFormDB(int vId, long timePoint) {
        if (sleepDao != null) {
            // Nap records go to the view as the list argument; the view gets null when the DAO
            // returns no list, and no call at all when there is no DAO.
            List<SleepInfo> list = sleepDao.getNapInfoList(timePoint);
            if (list != null) {
                callback.updataView(vId, 0, null, list);
            }else{
                callback.updataView(vId, 0, null, null);
            }

        }

    }

    /**
     * 输出某一天的睡眠数据日志
     *
     * @return 始终返回null
     */
    public SleepPeriodInfo getSleepFromDB(long timePoint) {
        if (sleepDao != null) {
            List<SleepInfo> list = sleepDao.getInfoList(timePoint);
            if (list != null) {
                Log.i(TAG, "getSleepFromDB: list--->" + list.size() + "time--->" + timePoint);
                for (int i = 0; i < list.size(); i++) {
                    Log.i(TAG, "getSleepFromDB: SleepInfo--->" + list.get(i).getBt_time());
                }
            }
        }
        return null;
    }

    /**
     * 获取最新值，用来主页的进度条
     *
     * @return
     */
    public SleepSummaryInfo getNewest() {
        if (sleepDao != null) {
            // 获取最后数据
            SleepInfo lastInfo = sleepDao.getLastInfo();
            if (lastInfo != null) {
                // 返回指定的时间点
                List<SleepInfo> infoList = sleepDao.getInfoList(lastInfo.getBt_time());
                if (infoList != null && infoList.size() > 0) {
                    // 创建一个新的summary 用来返回数据
                    SleepSummaryInfo summaryInfo = new SleepSummaryInfo();

                    Log.i(TAG, "getNewest: list--->" + infoList.size());
                    int deep = 0;
                    int light = 0;
                    int awake = 0;
                    int sporadic = 0;

                    // Unlike countSleep2, this computes no awake-run count, breath average or
                    // start and end times, and the result is not stored.
                    for (int i = 0; i < infoList.size(); i++) {
                        SleepInfo info = infoList.get(i);

                        int type = info.getType();
                        if (type == 6) {    // light
                            light += info.getOffsetTime();
                        } else if (type == 7) {   // deep
                            deep += info.getOffsetTime();
                        } else if (type == 8) {   // awake
                            awake += info.getOffsetTime();
                        } else if (type == 10) {    // sporadic
                            sporadic += info.getOffsetTime();
                        }
                    }

                    // bt_time here is the last record's time, not the getTimesmorning key that
                    // countSleep2 stores.
                    summaryInfo.setBt_time(lastInfo.getBt_time());
                    summaryInfo.setDeep(deep);
                    summaryInfo.setLight(light);
                    summaryInfo.setAwake(awake);
                    summaryInfo.setSporadic(sporadic);

                    return summaryInfo;
                }
            }
        }
        return null;
    }

    public List<SleepInfo> getNeedUpload() {
        if (sleepDao != null) {
            return sleepDao.getNeedUpload();
        }
        return null;
    }

    /**
     * Marks the given records as uploaded, as setSleepDetailToNet does after a successful reply.
     */
    public void setUpload(List<SleepInfo> list) {
        if (sleepDao != null) {
            sleepDao.setUpload(list);
        }
    }

    /**
     * Network responses that arrive later find callback null and skip the view, but the DAO stays,
     * so received rows are still stored.
     */
    public void onDestroy() {
        callback = null;
    }

    /**
     * 获取后台睡眠详情数据
     */
    public void getSleepDetailFromNet(final int vItem) {
        // Nothing is requested without a context or a callback, so a presenter after onDestroy
        // starts no download.
        if (mContext == null || callback == null) {
            return;
        }
        String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String user_tk = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        // The request uses fixed default start and end timestamps, not a range computed from local
        // data.
        String startT = DEFAULT_START_TIMESTAMP;
        String endT = DEFAULT_END_TIMESTAMP;

        SleepInterface sleepInterface = new SleepInterface(mContext);
        sleepInterface.getSleepDetail(user_id, user_tk, startT, endT, null, new HttpResponseEntyCallBack<List>() {
            @Override
            public void onResponse(int res, int xx, int xxx, String msg, List bodyList) {
                if (res == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (bodyList != null && bodyList.size() > 0) {
                        LoggerUtil.e(TAG, "下拉-睡眠-详细-成功-" + bodyList.size());
                    } else {
                        LoggerUtil.e(TAG, "下拉-睡眠-详细-成功-0");
                    }
                } else {
                    LoggerUtil.e(TAG, "下拉-睡眠-详细-失败");
                }

                // Rows are stored whenever a non-empty body arrives, whether or not res reported
                // success, and the raw list goes straight to insertInfoList.
                if (bodyList != null && bodyList.size() > 0 && sleepDao != null) {
                    LoggerUtil.i(TAG, "getSleepDetailFromNet: list size--->" + bodyList.size());
                    sleepDao.insertInfoList(bodyList);
                }

                // The view hears the result once the received rows are stored.
                if(callback != null) {
                    // The result code goes to the view as the second argument, so the view can
                    // tell success from failure.
                    callback.updataView(vItem, res, null, null);
                }
            }
        });
    }

    public void setSleepDetailToNet(final int vItem) {
        if (mContext == null || callback == null || sleepDao == null) {
            return;
        }
        String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String user_tk = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        // The pending list is captured as final, so the response marks exactly the records that
        // were sent, not whatever is pending when the reply arrives.
        final List<SleepInfo> list = sleepDao.getNeedUpload();
        if (list != null && list.size() > 0) {
            LoggerUtil.e(TAG, "上传-睡眠-详细-" + list.size());
            LoggerUtil.i(TAG, "setSleepDetailToNet: list--->" + list.size());
            SleepInterface sleepInterface = new SleepInterface(mContext);
            sleepInterface.saveSleepDetail(user_tk, user_id, list, new HttpResponseEntyCallBack<String>() {
                @Override
                public void onResponse(int res, int xx, int xxx, String msg, String bodyStr) {
                    // The view is notified before the local rows are marked, with the result code
                    // as value.
                    if (callback != null) {
                        callback.updataView(vItem, res, null, null);
                    }

                    // Records are marked uploaded only on success; after a failure they stay in
                    // getNeedUpload and are sent again on the next call.
                    if (res == StateCode.HTTP_REQUEST_SUCCESS) {
                        // 存储信息到服务器成功, 更新本地
                        LoggerUtil.e(TAG, "上传-睡眠-详细-成功");
                        if (list != null && list.size() > 0 && sleepDao != null) {
                            sleepDao.setUpload(list);
                        }
                    } else {
                        LoggerUtil.e(TAG, "上传-睡眠-详细-失败");
                    }
                }
            });
        } else {
            // With nothing pending, no request is made and the view is not notified.
            LoggerUtil.e(TAG, "上传-睡眠-详细-0");
            LoggerUtil.i(TAG, "setSleepDetailToNet: list null");
        }
    }
}
