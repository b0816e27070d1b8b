/*
 * Stores and reads workout records for the paired device in four local tables: one summary row per
 * workout, plus its track points, chart samples and pace splits. The sub-rows and many lookups are
 * tied together by a bt_time and bt_mac pair. Many read methods fetch the current device MAC from
 * user preferences on every call and pass it with the time to the matching DAO; when that DAO is
 * missing they return null, zero or true, or do nothing. The network methods exchange the same
 * data with the server through WorkoutInterface. The list download inserts summaries and then
 * requests each record's detail, which is parsed from JSON into the three sub-tables; the upload
 * serialises each pending record's sub-rows with Gson and marks them uploaded on success. Network
 * results and distance totals go to the ViewListCallback, which onDestroy clears.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.dao.FD170SportChartDao;
import com.zensatix.fd170.business.dao.FD170SportPace1Dao;
import com.zensatix.fd170.business.dao.FD170SportTotalDao;
import com.zensatix.fd170.business.dao.FD170SportTrackDao;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.interfaces.WorkoutInterface;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:运动业务帮助类
 */
public class FD170SportPresenter extends BasePresenter {

    /**
     * Log tag for the logcat messages and for the entry that setSportTotalInfoList writes to the
     * bleDataSync log file.
     */
    private final static String TAG = "FD170SportPresenter";

    /**
     * Each DAO comes from BaseDaoFactory.getUserHelper, keyed by its DAO class and entity class.
     * Every method null-checks the DAO it uses, so a missing helper turns a call into a no-op or a
     * default result rather than an exception.
     */
    private FD170SportTotalDao sportTotalDao;
    private FD170SportChartDao sportChartDao;
    private FD170SportPace1Dao sportPace1Dao;
    private FD170SportTrackDao sportTrackDao;

    /**
     * Used only by the network methods, for the token lookup and to build WorkoutInterface. Local
     * queries read DB_MAC through the global AppConfig.mContext, so they work even when this field
     * is null.
     */
    private Context mContext;
    /**
     * Receives network results and distance totals. onDestroy sets it to null; after that, network
     * callbacks that are still pending skip their view update, and new network requests return at
     * once.
     */
    private ViewListCallback callback;

    /**
     * Resolves all four DAOs once, here. Later calls reuse these references and never query the
     * factory again.
     */
    public FD170SportPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
        sportTotalDao = BaseDaoFactory.getInstance().getUserHelper(FD170SportTotalDao.class, SportTotalInfo.class);
        sportChartDao = BaseDaoFactory.getInstance().getUserHelper(FD170SportChartDao.class, SportChartInfo.class);
        sportPace1Dao = BaseDaoFactory.getInstance().getUserHelper(FD170SportPace1Dao.class, SportPace1Info.class);
        sportTrackDao = BaseDaoFactory.getInstance().getUserHelper(FD170SportTrackDao.class, SportTrackInfo.class);
    }

    /**
     * 存储运动总数据
     */
    public void setSportTotalInfo(SportTotalInfo sportTotalInfo) {
        // With no DAO the record is dropped silently, and the caller gets no error.
        if (sportTotalDao != null) {
            sportTotalDao.insertInfo(sportTotalInfo);
        }
    }

    /**
     * 获取运动所有类型的总数据
     */
    public List<SportTotalInfo> getSportTotalInfoList() {
        // Stays null when there is no DAO, so callers must handle both null and an empty list.
        List<SportTotalInfo> list = null;
        if (sportTotalDao != null) {
            list = sportTotalDao.getAll();
        }
        return list;
    }

    /*图表数据*/
    public void setSportChartInfoList(List<SportChartInfo> sportChartInfos) {
        if (sportChartDao != null) {
            sportChartDao.insertInfoList(sportChartInfos);
        }
    }

    public List<SportChartInfo> getSportChartInfoList(long bt_time) {
        if (sportChartDao != null) {
            // The MAC is read from preferences on every call, so changing DB_MAC at once changes
            // which device's rows come back. bt_time alone does not select a workout here.
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            return sportChartDao.getSportChartInfoAllList(bt_time, bt_mac);
        }
        return null;
    }

    /**
     * 判断该条运动记录的图表数据是否为空
     */
    public boolean isSportChartInfoEmpty(long bt_time) {
        // Returns true when the DAO is missing, so a caller treats a missing table the same as a
        // record with no chart samples.
        if (sportChartDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            return sportChartDao.isSportChartInfoEmpty(bt_time, bt_mac);
        }
        return true;
    }

    /*配速数据*/
    public void setSportPaceInfoList(List<SportPace1Info> sportPace1Infos) {
        if (sportPace1Dao != null) {
            sportPace1Dao.insertInfoList(sportPace1Infos);
        }
    }

    /**
     * Same lookup as the chart query above, but for pace splits, using the same bt_time and DB_MAC
     * pair.
     */
    public List<SportPace1Info> getSportPace1InfoList(long bt_time) {
        if (sportPace1Dao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            return sportPace1Dao.getSportPace1InfoList(bt_time, bt_mac);
        }
        return null;
    }

    /*轨迹点*/
    public void setSportTrackInfoList(List<SportTrackInfo> sportTrackInfos) {
        if (sportTrackDao != null) {
            sportTrackDao.insertInfoList(sportTrackInfos);
        }
    }

    /**
     * Track points are looked up by the same bt_time and DB_MAC pair, and the method returns null
     * when the DAO is absent.
     */
    public List<SportTrackInfo> getSportTrackInfoList(long bt_time) {
        if (sportTrackDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            return sportTrackDao.getSportTrackInfoList(bt_time, bt_mac);
        }
        return null;
    }


    // 下面是查询的接口

    /**
     * 获取运动记录
     */
    public List<SportTotalInfo> getSportTotalInfoList(boolean more) {
        // more is passed unchanged to the DAO's getAll(boolean), whereas the no-argument overload
        // above calls getAll() with no filter flag.
        List<SportTotalInfo> sportStepInfoList = null;

        if (sportTotalDao != null) {
            sportStepInfoList = sportTotalDao.getAll(more);
        }
        return sportStepInfoList;
    }

    /**
     * 获取运动时间戳记录
     */
    public List<SportTotalInfo> getSportTimestamp(boolean sort) {
        List<SportTotalInfo> sportStepInfoList = null;

        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            // sort is passed to the DAO together with the current MAC, so only timestamps of the
            // selected device are returned.
            sportStepInfoList = sportTotalDao.getTimestamp(sort, bt_mac);
        }
        return sportStepInfoList;
    }

    /**
     * @return 根据类型查询运动记录
     */
    public List<SportTotalInfo> getMotionRecord(boolean more, long type, long mType) {
        List<SportTotalInfo> sportInfoList = null;
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            // more, type and mType are forwarded unchanged, and the stored MAC is added as the
            // last argument.
            sportInfoList = sportTotalDao.getMotionRecord(more, type, mType, bt_mac);
        }
        return sportInfoList;
    }

    /**
     * @return 查询健走最大步数纪录
     */
    public SportTotalInfo getMaxStepByWalk() {
        // Unlike the time-based lookups, this and the personal-record queries below pass no MAC
        // from here. Each returns null when the DAO is missing.
        SportTotalInfo walkInfo = null;
        if (sportTotalDao != null) {
            walkInfo = sportTotalDao.queryMaxStepByWalk();
        }
        return walkInfo;
    }

    /**
     * @return 查询运动健走最大记录
     */
    public SportTotalInfo getMaxDistanceByWalk() {
        SportTotalInfo walkInfo = null;
        if (sportTotalDao != null) {
            walkInfo = sportTotalDao.queryMaxDistanceByWalk();
        }
        return walkInfo;
    }

    /**
     * @return 查询运动跑步最大记录
     */
    public SportTotalInfo getMaxDistanceByRun() {
        SportTotalInfo runInfo = null;
        if (sportTotalDao != null) {
            runInfo = sportTotalDao.queryMaxDistanceByRun();
        }
        return runInfo;
    }

    /**
     * @return 查询运动跑步最大平均速度纪录
     */
    public SportTotalInfo getMaxSpeedByRun() {
        SportTotalInfo runInfo = null;
        if (sportTotalDao != null) {
            runInfo = sportTotalDao.queryMaxSpeedByRun();
        }
        return runInfo;
    }

    /**
     * @return 查询运动骑行最大记录
     */
    public SportTotalInfo getMaxDistanceByRide() {
        SportTotalInfo runInfo = null;
        if (sportTotalDao != null) {
            runInfo = sportTotalDao.queryMaxDistanceByRide();
        }
        return runInfo;
    }

    /**
     * @return 查询运动骑行最大平均速度纪录
     */
    public SportTotalInfo getMaxSpeedByRide() {
        SportTotalInfo runInfo = null;
        if (sportTotalDao != null) {
            runInfo = sportTotalDao.queryMaxSpeedByRide();
        }
        return runInfo;
    }

    /**
     * type and sportType go straight to the DAO, and no MAC filter is added here; the same holds
     * for getSportCalories below.
     */
    public List<SportTotalInfo> getSportDistance(long type, long sportType) {
        List<SportTotalInfo> sportDistanceList = null;
        if (sportTotalDao != null) {
            sportDistanceList = sportTotalDao.getSportDistance(type, sportType);
        }
        return sportDistanceList;
    }

    public List<SportTotalInfo> getSportCalories(long type, long sportType) {
        List<SportTotalInfo> sportCaloriesList = null;
        if (sportTotalDao != null) {
            sportCaloriesList = sportTotalDao.getSportCalories(type, sportType);
        }
        return sportCaloriesList;
    }

    /**
     * 获取运动所有健走记录
     */
    public List<SportTotalInfo> getAllWalk() {
        // This walk list, and the run and ride lists below, are fetched without a MAC argument and
        // are null when there is no DAO.
        List<SportTotalInfo> sportTotalInfos = null;
        if (sportTotalDao != null) {
            sportTotalInfos = sportTotalDao.getAllWalk();
        }
        return sportTotalInfos;
    }

    /**
     * 获取运动所有跑步记录
     */
    public List<SportTotalInfo> getAllRun() {
        List<SportTotalInfo> sportTotalInfos = null;
        if (sportTotalDao != null) {
            sportTotalInfos = sportTotalDao.getAllRun();
        }
        return sportTotalInfos;
    }

    /**
     * 获取运动所有骑车记录
     */
    public List<SportTotalInfo> getAllRide() {
        List<SportTotalInfo> sportTotalInfos = null;
        if (sportTotalDao != null) {
            sportTotalInfos = sportTotalDao.getAllRide();
        }
        return sportTotalInfos;
    }

    /**
     * Inserts the batch, then announces that sync has finished: it fires
     * BLE_SPORT_DATE_SYNC_FINISH with the MAC currently held by FD170BleManager (not the DB_MAC
     * preference) and sets IS_SYNC_DATA to false. All three steps run only when the DAO exists;
     * without it, neither the event nor the flag change happens.
     */
    public void setSportTotalInfoList(List<SportTotalInfo> sports) {
        if (sportTotalDao != null) {
            sportTotalDao.insertInfoList(sports);
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SPORT_DATE_SYNC_FINISH, FD170BleManager.getInstance().getMac());
            //同步完成
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, false);
            LoggerUtil.i(TAG, "setSportTotalInfoList() SharedPreferencesBles.IS_SYNC_DATA:false", "LogData/bleDataSync.txt", false);
        }
    }

    /**
     * 根据运动时间获取运动总数据
     */
    public SportTotalInfo getSportTotalInfo(long bt_time) {
        // Looks up one summary by its workout time and the current DB_MAC. Returns null when
        // nothing matches or there is no DAO.
        SportTotalInfo info = null;
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            info = sportTotalDao.getSportTotalInfo(bt_time, bt_mac);
        }
        return info;
    }

    /**
     * The no-argument overload asks the DAO for the latest summary of the current MAC through
     * getLastSportTotalInfo.
     */
    public SportTotalInfo getSportTotalInfo() {
        SportTotalInfo info = null;
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            info = sportTotalDao.getLastSportTotalInfo(bt_mac);
        }
        return info;
    }

    /**
     * Returns the count reported by deleteAll, or 0 without a DAO. Only the summary table is
     * cleared by this method; track, chart and pace rows stay.
     */
    public int deleteAllDB() {
        int count = 0;
        if (sportTotalDao != null) {
            count = sportTotalDao.deleteAll();
        }
        return count;
    }


    /**
     * 获取需要上传的运动数据
     */
    public List<SportTotalInfo> getTotalInfoNeedUpload() {
        // Supplies the pending list that setWorkoutDetailToNet walks through. Which rows count as
        // pending is decided by the DAO's getNeedUpload.
        List<SportTotalInfo> info = null;
        if (sportTotalDao != null) {
            info = sportTotalDao.getNeedUpload();
        }
        return info;
    }

    /**
     * 设置上传状态
     */
    public void setUpload(List<SportTotalInfo> list) {
        // Marks a whole list through the DAO. The upload callback below instead marks one record
        // at a time with the single-record setUpload.
        if (sportTotalDao != null) {
            sportTotalDao.setUpload(list);
        }
    }

    /**
     * 获取最后一条运动数据
     */
    public SportTotalInfo getLastInfo() {
        // Calls the DAO's getLastInfo with the current MAC. This is a separate DAO query from
        // getLastSportTotalInfo, which getSportTotalInfo() uses.
        SportTotalInfo info = null;
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            info = sportTotalDao.getLastInfo(bt_mac);
        }
        return info;
    }


    /**
     * 存储运动总数据到DB
     */
    public void insertOrReplaceToDB(List<SportTotalInfo> sporTotalInfos) {
        // Same insertInfoList call as setSportTotalInfoList, but without the sync-finish event or
        // the IS_SYNC_DATA change, so sync state is left untouched.
        if (sportTotalDao != null) {
            sportTotalDao.insertInfoList(sporTotalInfos);
        }
    }

    /**
     * Reports the total through the callback instead of returning it. updataView gets msgId, 0L as
     * the status, two nulls, and the distance as the fifth argument. Nothing is sent when the DAO
     * is missing. callback is used here without a null check, so this must not run after
     * onDestroy.
     */
    public void getAllRunDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllRunDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }


    /**
     * This method and the five below have the same shape and the same precondition as
     * getAllRunDistance; only the DAO query changes, here to outdoor runs for the stored MAC.
     */
    public void getAllOutDoorRunDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllOutdoorRunDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }

    public void getAllInDoorRunDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllIndoorRunDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }

    public void getAllOutDoorWalkDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllOutdoorWalkDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }

    public void getAllWalkDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllWalkDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }

    public void getAllCycleDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllCycleDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }

    public void getAllOutdoorCycleDistance(int msgId) {
        if (sportTotalDao != null) {
            String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                    SharedPreferencesUser.DB_MAC);
            long distance = sportTotalDao.getAllOutdoorCycleDistance(bt_mac);
            callback.updataView(msgId, 0L, null, null, distance);
        }
    }

    /**
     * 获取记录中的最大的运动距离
     */
    public long getMaxDistance() {
        // Returns 0 when the DAO is missing, which a caller cannot tell apart from an empty table.
        // The same applies to getMaxDuration and getMaxCalories, and none of the three filters by
        // MAC.
        long distance = 0;
        if (sportTotalDao != null) {
            distance = sportTotalDao.getMaxDistances();
        }
        return distance;
    }

    public long getMaxDuration() {
        long duration = 0;
        if (sportTotalDao != null) {
            duration = sportTotalDao.getMaxDuration();
        }
        return duration;
    }

    public long getMaxCalories() {
        long calories = 0;
        if (sportTotalDao != null) {
            calories = sportTotalDao.getMaxCalorie();
        }
        return calories;
    }


    /**
     * 从网络下拉运动（锻炼）记录列表，并逐条下拉详情
     */
    public void getWorkoutListFromNet(int msgId) {
        // Both mContext and callback are required, so after onDestroy the request is not even
        // sent.
        if (mContext == null || callback == null) {
            return;
        }
        // The token is read from preferences on every call and passed to the server as stored.
        String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        final WorkoutInterface workoutInterface = new WorkoutInterface(mContext);
        // Requests the list over the fixed DEFAULT_START_DATE to DEFAULT_END_DATE range, with null
        // as the second argument. The anonymous callback runs when WorkoutInterface delivers the
        // response.
        workoutInterface.getWorkoutListFromNet(token, null, DEFAULT_START_DATE, DEFAULT_END_DATE, new WorkoutInterface.CallbackForSportRecordList() {
            @Override
            public void callbackForSportRecordList(int arg0, int arg1, int arg2,
                                                   String message, List<SportTotalInfo> list) {
                // On success with items, the summaries are inserted first, then one detail request
                // is made per item. Example: three records give one insert of three rows and three
                // detail requests, and the view gets four updataView calls with this msgId: one
                // here and one per detail response.
                if (arg0 == StateCode.HTTP_REQUEST_SUCCESS) {//请求成功
                    if (list != null && list.size() > 0) {
                        com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "下拉-运动（锻炼）记录-列表-成功-" + list.size());
                        //插入
                        if (sportTotalDao != null) {
                            sportTotalDao.insertInfoList(list);
                        }
                        // Each record's getId() is passed as the btTime argument of the detail
                        // request.
                        for (int i = 0; i < list.size(); i++) {
                            //开始下拉详情
                            getWorkoutDetailFromNet(msgId, list.get(i).getId());
                        }
                    } else {
                        com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "下拉-运动（锻炼）记录-列表-成功-0");
                    }
                } else {
                    com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "下拉-运动（锻炼）记录-列表-失败");
                }
                // Sends the status code arg0 for success and failure alike. The null check matters
                // because onDestroy can clear callback before the response arrives.
                if (callback != null) {
                    callback.updataView(msgId, arg0, null, null);
                }
            }
        });
    }

    /**
     * Called once per downloaded record by getWorkoutListFromNet, and can also be called on its
     * own with a single btTime.
     */
    public void getWorkoutDetailFromNet(int msgId, long btTime) {
        if (mContext == null || callback == null) {
            return;
        }
        String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        final WorkoutInterface workoutInterface = new WorkoutInterface(mContext);
        workoutInterface.getWorkoutDetailFromNet(token, btTime, new WorkoutInterface.CallbackForSportRecordDetail() {
            @Override
            public void callbackForSportRecordDetail(int arg0, int arg1, int arg2, String message, Map<String, String> map) {
                if (arg0 == StateCode.HTTP_REQUEST_SUCCESS) {//请求成功
                    if (map != null && !map.isEmpty()) {
                        com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "下拉-运动（锻炼）记录-详情-成功");
                        // track, pace and chart hold JSON array strings; mac and bt_time are
                        // stamped on every parsed row so the rows join back to their summary.
                        String track = map.get("track");
                        String pace = map.get("pace");
                        String chart = map.get("chart");
                        String bt_mac = map.get("mac");
                        // bt_time stays 0 when the map lacks it. A non-numeric value makes
                        // Long.parseLong throw NumberFormatException inside this callback, before
                        // anything is inserted and before the view is notified.
                        long bt_time = 0;
                        if (!CommonUtils.isEmtype(map.get("bt_time"))) {
                            bt_time = Long.parseLong(map.get("bt_time"));
                        }
                        //转换
                        List<SportTrackInfo> sportTrackInfos = getTrackInfoFromJson(track, bt_mac, bt_time);
                        // The parsers never return null. They do call bt_mac.toUpperCase() for
                        // each element, so when the response has no mac they return empty lists
                        // and nothing is stored.
                        List<SportChartInfo> sportChartInfos = getChartInfoFromJson(chart, bt_mac, bt_time);
                        List<SportPace1Info> sportPace1Infos = getPaceInfoFromJson(pace, bt_mac, bt_time);
                        //插入
                        if (sportTrackDao != null && sportTrackInfos != null && !sportTrackInfos.isEmpty()) {
                            // Each sub-table is written only when its list is non-empty, so a
                            // record with no pace data leaves the pace table unchanged instead of
                            // calling insert with an empty list.
                            sportTrackDao.insertInfoList(sportTrackInfos);
                        }
                        if (sportPace1Dao != null && sportPace1Infos != null && !sportPace1Infos.isEmpty()) {
                            sportPace1Dao.insertInfoList(sportPace1Infos);
                        }
                        if (sportChartDao != null && sportChartInfos != null && !sportChartInfos.isEmpty()) {
                            sportChartDao.insertInfoList(sportChartInfos);
                        }
                    } else {
                        com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "下拉-运动（锻炼）记录-详情-成功-0");
                    }
                } else {
                    com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "下拉-运动（锻炼）记录-详情-失败");
                }
                if (callback != null) {
                    // Runs once per detail response, carrying its status, whether the parse stored
                    // anything or not.
                    callback.updataView(msgId, arg0, null, null);
                }
            }
        });
    }

    /**
     * 上传运动记录
     *
     * @param msgId 消息
     */
    public void setWorkoutDetailToNet(int msgId) {
        // Unlike the download methods, this also requires the summary DAO, because it drives both
        // the pending list and the flag updates.
        if (mContext == null || callback == null || sportTotalDao == null) {
            return;
        }
        String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);

        // Pending records come from getTotalInfoNeedUpload. Each record is sent in its own
        // request, and the requests are issued in list order from this loop.
        final List<SportTotalInfo> list = getTotalInfoNeedUpload();
        if (list != null && list.size() > 0) {
            com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "上传-运动（锻炼）-详细-总数-" + list.size());
            String track = "", chart = "", pace = "";
            for (int i = 0; i < list.size(); i++) {
                final SportTotalInfo sportTotalInfo = list.get(i);
                long bt_time = sportTotalInfo.getBt_time();
                // Reset on every pass so that a record with no track, pace or chart rows sends
                // empty strings instead of the previous record's JSON.
                track = "";
                chart = "";
                pace = "";
                //从数据库中获取分数据
                final List<SportTrackInfo> sportTrackInfos = getSportTrackInfoList(bt_time);
                // Sub-rows are fetched with the record's bt_time but with the current DB_MAC
                // preference, through the getters above, not with any MAC stored on the summary.
                final List<SportPace1Info> sportPace1Infos = getSportPace1InfoList(bt_time);
                final List<SportChartInfo> sportChartInfos = getSportChartInfoList(bt_time);
                //json化
                if (sportTrackInfos != null && sportTrackInfos.size() > 0) {
                    // A new Gson serialises each whole entity list, so the server receives the
                    // local rows as a JSON array string. A missing or empty list stays an empty
                    // string.
                    track = new Gson().toJson(sportTrackInfos);
                }
                if (sportPace1Infos != null && sportPace1Infos.size() > 0) {
                    pace = new Gson().toJson(sportPace1Infos);
                }
                if (sportChartInfos != null && sportChartInfos.size() > 0) {
                    chart = new Gson().toJson(sportChartInfos);
                }
                //开始上传
                com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "上传-运动（锻炼）-详细-" + i);
                final WorkoutInterface workoutInterface = new WorkoutInterface(mContext);
                // sportTotalInfo and the three lists are final locals, so this callback marks
                // exactly the rows that were sent with this request.
                workoutInterface.setWorkoutDetail(token, sportTotalInfo, track, pace, chart, new WorkoutInterface.CallbackForSportSetRecordDetail() {
                    @Override
                    public void callbackForSportSetRecordDetail(int arg0, int arg1,
                                                                int arg2, String message, String data) {
                        //回调接口
                        if (callback != null) {
                            // Notified before any database update and for every response. With N
                            // pending records, the view therefore sees N updates, each with its
                            // request's status.
                            callback.updataView(msgId, arg0, null, null);
                        }
                        // Only a success marks the summary and its sub-rows as uploaded. A failure
                        // leaves every upload flag as it was.
                        if (arg0 == StateCode.HTTP_REQUEST_SUCCESS) {//请求成功
                            com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "上传-运动（锻炼）-详细-成功");
                            //运动总数据
                            if (sportTotalInfo != null) {
                                if (sportTotalDao != null) {
                                    sportTotalDao.setUpload(sportTotalInfo);
                                }
                            }
                            //轨迹
                            if (sportTrackInfos != null && sportTrackInfos.size() > 0) {
                                if (sportTrackDao != null) {
                                    sportTrackDao.setUpload(sportTrackInfos);
                                }
                            }
                            //图表
                            if (sportChartInfos != null && sportChartInfos.size() > 0) {
                                if (sportChartDao != null) {
                                    sportChartDao.setUpload(sportChartInfos);
                                }
                            }
                            //配速
                            if (sportPace1Infos != null && sportPace1Infos.size() > 0) {
                                if (sportPace1Dao != null) {
                                    sportPace1Dao.setUpload(sportPace1Infos);
                                }
                            }
                        } else {
                            com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "上传-运动（锻炼）-详细-失败");
                        }
                    }
                });
            }
        } else {
            // With nothing pending, no request is made and the view gets no callback at all.
            com.zensatix.utilslibrary.tools.LoggerUtil.e(TAG, "上传-运动（锻炼）-详细-0");
        }
    }


    /**
     * 从json中取出轨迹数据，封装到List
     */
    private List<SportTrackInfo> getTrackInfoFromJson(String jsonStr, String bt_mac, long bt_time) {
        // Always returns a list, never null. It is empty for blank input, for unparsable JSON, or
        // when the first element fails. Because the try wraps the whole loop, a later failure
        // (such as a non-object entry or a null bt_mac) keeps the elements parsed before it and
        // drops the rest.
        List<SportTrackInfo> infoList = new ArrayList<>();
        if (!CommonUtils.isEmtype(jsonStr)) {
            try {
                JSONArray jArray = new JSONArray(jsonStr);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jArray.get(i);
                        long currentUtcTime = 0;
                        double latitude = 0, longitude = 0;
                        int speed = 0;
                        String source_id = "";
                        // The time falls back to sportStart when currentUtcTime is blank. An
                        // element with neither gets 0 from optLong.
                        if (CommonUtils.isEmtype(jsonObject.optString("currentUtcTime"))) {
                            currentUtcTime = jsonObject.optLong("sportStart");
                        } else {
                            currentUtcTime = jsonObject.optLong("currentUtcTime");
                        }
                        // optDouble gives NaN for a missing coordinate, while a missing speed
                        // becomes 0 through optInt.
                        latitude = jsonObject.optDouble("latitude");
                        longitude = jsonObject.optDouble("longitude");
                        speed = jsonObject.optInt("speed");
                        if (!CommonUtils.isEmtype(jsonObject.optString("source_id"))) {
                            source_id = jsonObject.optString("source_id");
                        }
                        //插入到list
                        SportTrackInfo sportTrackInfo = new SportTrackInfo();
                        // Rows built from server data are stored with isupload 1 and GPSStatus 0.
                        sportTrackInfo.setIsupload(1);
                        sportTrackInfo.setCurrentUtcTime(currentUtcTime);
                        sportTrackInfo.setGPSStatus(0);
                        sportTrackInfo.setLatitude(latitude);
                        sportTrackInfo.setLongitude(longitude);
                        sportTrackInfo.setSpeed(speed);
                        // The MAC is uppercased for every row, and this is where a null bt_mac
                        // throws and ends the parse.
                        sportTrackInfo.setBt_mac(bt_mac.toUpperCase());
                        sportTrackInfo.setBt_time(bt_time);
                        sportTrackInfo.setSource_id(source_id);
                        //add
                        infoList.add(sportTrackInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infoList;
    }

    /**
     * 从json中取出配速数据，封装到List
     */
    private List<SportPace1Info> getPaceInfoFromJson(String jsonStr, String bt_mac, long bt_time) {
        // Follows the same list rules as the track parser: never null, empty on bad input, and a
        // failing element stops the loop.
        List<SportPace1Info> infoList = new ArrayList<>();
        if (!CommonUtils.isEmtype(jsonStr)) {
            try {
                JSONArray jArray = new JSONArray(jsonStr);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jArray.get(i);
                        int distance = 0, unit = 0, pace = 0, point_index = 0, distance_tail = 0, pace_index = 0;
                        String source_id = "";
                        distance = jsonObject.optInt("distance");
                        unit = jsonObject.optInt("unit");
                        pace = jsonObject.optInt("pace");
                        // camelCase keys win over their snake_case twins: distanceTail is used
                        // when present, otherwise distance_tail, and the same holds for pointIndex
                        // and point_index. A key missing in both forms becomes 0.
                        if (CommonUtils.isEmtype(jsonObject.optString("distanceTail"))) {
                            distance_tail = jsonObject.optInt("distance_tail");
                        } else {
                            distance_tail = jsonObject.optInt("distanceTail");
                        }
                        if (CommonUtils.isEmtype(jsonObject.optString("pointIndex"))) {
                            point_index = jsonObject.optInt("point_index");
                        } else {
                            point_index = jsonObject.optInt("pointIndex");
                        }
                        // 无paceIndex时按位置推算，尾段距离不为0时距离置0
                        if (CommonUtils.isEmtype(jsonObject.optString("paceIndex"))) {
                            // Example without paceIndex: the fourth element (i = 3) with distance
                            // 2 and distance_tail 450 is stored with paceIndex 2 and distance 0.
                            // The first element (i = 0) gets paceIndex -1.
                            if (distance_tail != 0) {
                                distance = 0;
                            }
                            pace_index = (i - 1);
                        } else {
                            // When the server supplies paceIndex, it is used as given and distance
                            // is kept whatever distance_tail is.
                            pace_index = jsonObject.optInt("paceIndex");
                        }
                        if (!CommonUtils.isEmtype(jsonObject.optString("source_id"))) {
                            source_id = jsonObject.optString("source_id");
                        }
                        SportPace1Info sportPace1Info = new SportPace1Info();
                        sportPace1Info.setPaceIndex(pace_index);
                        sportPace1Info.setPace(pace);
                        sportPace1Info.setDistance(distance);
                        sportPace1Info.setIsupload(1);
                        // Uppercased like the track rows; bt_time is the workout time taken from
                        // the detail response.
                        sportPace1Info.setBt_mac(bt_mac.toUpperCase());
                        sportPace1Info.setBt_time(bt_time);
                        sportPace1Info.setDistanceTail(distance_tail);
                        sportPace1Info.setPointIndex(point_index);
                        sportPace1Info.setUnit(unit);
                        sportPace1Info.setSource_id(source_id);
                        //add
                        infoList.add(sportPace1Info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infoList;
    }

    /**
     * 从json中取出图表数据，封装到List
     */
    private List<SportChartInfo> getChartInfoFromJson(String jsonStr, String bt_mac, long bt_time) {
        // Uses the same time fallback and the same list rules as the track parser. Any missing
        // numeric field (pace, hr, speed, calories, step frequency or stride) becomes 0.
        List<SportChartInfo> infoList = new ArrayList<>();
        if (!CommonUtils.isEmtype(jsonStr)) {
            try {
                JSONArray jArray = new JSONArray(jsonStr);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jArray.get(i);
                        long currentUtcTime = 0;
                        int pace = 0, hr = 0, speed = 0, calories = 0, stepFrequency = 0, stepStride = 0;
                        String source_id = "";
                        if (CommonUtils.isEmtype(jsonObject.optString("currentUtcTime"))) {
                            currentUtcTime = jsonObject.optLong("sportStart");
                        } else {
                            currentUtcTime = jsonObject.optLong("currentUtcTime");
                        }
                        pace = jsonObject.optInt("pace");
                        hr = jsonObject.optInt("hr");
                        speed = jsonObject.optInt("speed");
                        calories = jsonObject.optInt("calories");
                        stepFrequency = jsonObject.optInt("stepFrequency");
                        stepStride = jsonObject.optInt("stepStride");
                        if (!CommonUtils.isEmtype(jsonObject.optString("source_id"))) {
                            source_id = jsonObject.optString("source_id");
                        }
                        // Each chart row is stored with isupload 1 and carries the detail
                        // response's uppercased MAC and bt_time.
                        SportChartInfo sportChartInfo = new SportChartInfo();
                        sportChartInfo.setCalories(calories);
                        sportChartInfo.setHr(hr);
                        sportChartInfo.setIsupload(1);
                        sportChartInfo.setBt_time(bt_time);
                        sportChartInfo.setSpeed(speed);
                        sportChartInfo.setPace(pace);
                        sportChartInfo.setCurrentUtcTime(currentUtcTime);
                        sportChartInfo.setBt_mac(bt_mac.toUpperCase());
                        sportChartInfo.setStepFrequency(stepFrequency);
                        sportChartInfo.setStepStride(stepStride);
                        sportChartInfo.setSource_id(source_id);
                        //add
                        infoList.add(sportChartInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infoList;
    }

    /**
     * Only drops the callback; the DAOs and context stay referenced. Requests already in flight
     * still insert downloaded rows or mark uploads when they complete, and they only skip the view
     * update.
     */
    public void onDestroy() {
        callback = null;
    }
}
