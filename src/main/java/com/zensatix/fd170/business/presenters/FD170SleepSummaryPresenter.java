/*
 * Keeps sleep summaries in the user's local database, moves them to and from the cloud, and
 * reports results to a ViewListCallback. Every database method goes through one DAO taken from
 * BaseDaoFactory in the constructor. When that DAO is missing, each method falls back to null, 0
 * or an empty result. Queries for a day, week, month or year pass their rows to updataView with
 * code 0, while network methods pass the HTTP state code from the reply. onDestroy drops the
 * callback, after which network replies still write to the database but no longer reach the view.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.icu.util.TimeZone;
import android.util.Log;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170SleepSummaryDao;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.business.interfaces.SleepSummaryInterface;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠数据表现层
 */
public class FD170SleepSummaryPresenter extends BasePresenter {

    private static final String TAG = "SleepSummaryPresenter";

    private Context mContext;
    /**
     * Set to null by onDestroy. Network replies check it, but the query methods call it directly,
     * so they must run before onDestroy.
     */
    private ViewListCallback callback;

    /**
     * Can be null if the factory returns no helper, so each method checks it before use.
     */
    private FD170SleepSummaryDao sleepSummaryDao;

    public FD170SleepSummaryPresenter(Context context,ViewListCallback callback){
        mContext = context;
        this.callback = callback;
        sleepSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170SleepSummaryDao.class,SleepSummaryInfo.class);
    }

    //************************ db

    /*
     存储最新数据
     */
    public void insertOrReplaceToDB(SleepSummaryInfo sleepSummaryInfo){
        if(sleepSummaryDao != null){ sleepSummaryDao.insertOrReplace(sleepSummaryInfo); }
    }

    /*
     存储最新数据列表
     */
    public void insertOrReplaceToDB(List<SleepSummaryInfo> list){
        // A null list is ignored, while an empty list is passed to the DAO as is.
        if(sleepSummaryDao != null && list != null){ sleepSummaryDao.insertInfoList(list);}
    }

    /*
     返回本地数据库全部数据
     */
    public List<SleepSummaryInfo> getAllFromDB(){
        // Returns null, not an empty list, when the DAO is missing, so callers must check for
        // null.
        return (sleepSummaryDao != null ? sleepSummaryDao.getAll() : null);
    }

    /*
     返回本地数据库最后一条数据
     */
    public SleepSummaryInfo getLastInfo(){
        return (sleepSummaryDao != null ? sleepSummaryDao.getLastInfo() : null);
    }

    /*
     请求一天睡眠数据
     */
    public void getOneDayInfo(int viewId,long timestamp){
        SleepSummaryInfo info = null;
        if(sleepSummaryDao != null){
            info = sleepSummaryDao.getInfoIntervalList(timestamp);
        }
        // The single row goes in the third argument and the list slot is null. Without a DAO, info
        // stays null and the view is still called.
        callback.updataView(viewId,0,info,null);
    }

    /*
     删除全部数据
     */
    public int deleteAllDB(){
        if(sleepSummaryDao != null){ return sleepSummaryDao.deleteAll(); }
        return 0;
    }

    /*
     获取本周睡眠数据
     */
    public void getSleepWeekFromDB(int viewId,long timestamp){
        List<SleepSummaryInfo> list = null;
        if(sleepSummaryDao != null){
            // The interval runs from the first to the seventh entry of the week list, so
            // DateTools.getThisWeekTime must return at least seven times or get(6) throws.
            List<Long> timeList = DateTools.getThisWeekTime(timestamp);
            list = sleepSummaryDao.getInfoIntervalList(timeList.get(0),timeList.get(6));
                                         if(list != null && list.size() > 0 ){
                                             Log.i(TAG, "getSleepWeekFromDB: list.size--->" + list.size());
                                         }
        }
        // The list, or null, goes in the fourth argument with code 0.
        callback.updataView(viewId,0,null,list);
    }

    /*
    获取本月睡眠数据
    */
    public void getSleepMonthFromDB(int viewId, int year, int month){
        List<SleepSummaryInfo> list = null;
        if(sleepSummaryDao != null){
            list = sleepSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year,month),DateTools.getLastDayOfMonth1(year,month));
                                         if(list != null && list.size() > 0 ){
                                             Log.i(TAG, "getSleepMonthFromDB: list.size--->" + list.size());
                                         }
        }
        callback.updataView(viewId,0,null,list);
    }

    /*
    获取本年睡眠数据
     */
    public void getSleepYearFromDB(int viewId, int year){

        // Starts empty rather than null, so the view gets an empty list when no month has rows or
        // the DAO is missing.
        List<SleepSummaryInfo> list = new ArrayList<>();
        // Covers months 1 through 12. A month with no rows is skipped, so the list holds at most
        // 12 entries and a position need not match a month number; the month must be read from
        // each entry's bt_time.
        for (int i = 1; i < 13; i++) {
            SleepSummaryInfo info = getSleepMonthData(year,i);
            if(info != null){
                list.add(info);
            }
        }

        callback.updataView(viewId,0,null,list);
    }

    /*
     一个月数据汇集成一个对象
     */
    private SleepSummaryInfo getSleepMonthData(int year, int month){
        if(sleepSummaryDao != null){
            List<SleepSummaryInfo> list = sleepSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year,month),DateTools.getLastDayOfMonth1(year,month));
            if(list != null && list.size() > 0){
                SleepSummaryInfo info = new SleepSummaryInfo();

                // Stamped with the month's first day, which is how each yearly entry is tied to
                // its month.
                info.setBt_time(DateTools.getFirstDayOfMonth1(year,month));
                // The sums are ints; for example, rows with deep 120 and 90 give a monthly deep of
                // 210. Fields of the new object not set here keep their defaults.
                int deep = 0,light = 0,awake = 0,sporadic = 0,awakeNum = 0;
                for (int i = 0; i < list.size(); i++){
                    deep += list.get(i).getDeep();
                    light += list.get(i).getLight();
                    awake += list.get(i).getAwake();
                    sporadic += list.get(i).getSporadic();
                    awakeNum += list.get(i).getAwakeNum();
                }
                info.setDeep(deep);
                info.setLight(light);
                info.setAwake(awake);
                info.setSporadic(sporadic);
                info.setAwakeNum(awakeNum);

                return info;

            }
        }
        return null;
    }

    /*
    获取需要上传云端数据
     */
    public List<SleepSummaryInfo> getNeedUpload(){
        List<SleepSummaryInfo> list = null;
        if(sleepSummaryDao != null){
            list = sleepSummaryDao.getNeedUpload();
        }
        return list;
    }

    /*
     上传成功设置为已上传
     */
    public void setUpload(List<SleepSummaryInfo> list){
        if(sleepSummaryDao != null){
            sleepSummaryDao.setUpload(list);
        }
    }

    //********************************【网络业务】

    public void onDestroy(){
        // Replies that arrive later still store their rows but skip the view.
        callback = null;
    }

    /*
    从网络获取所有的睡眠概要
     */
    public void getSleepSummaryFromNet(int viewId){

        // Nothing is requested without a context or a callback, and in that case the view is not
        // notified.
        if(mContext == null || callback == null){ return;}

        String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String accessToken = SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_TOKEN);
        String deviceNo = SharedPreferencesBle.getSharedStringData(AppConfig.mContext,SharedPreferencesBle.BLE_MAC);

        long dayCount = System.currentTimeMillis()/86400000l;
        long zoneOffset = TimeZone.getDefault().getRawOffset();

        /*
         *手机时间*单位换算
         */
        String startTimestamp = DEFAULT_START_TIMESTAMP;
        String endTimestamp = DEFAULT_END_TIMESTAMP;

        SleepSummaryInterface sleepSummaryInterface = new SleepSummaryInterface(mContext);
        // Fetches the range between the fixed start and end timestamps, with null as the fifth
        // argument; the reply is handled in onResponse.
        sleepSummaryInterface.getAllSleepSummary(accessToken, userId, startTimestamp, endTimestamp, null, new HttpResponseEntyCallBack<List>() {
            @Override
            public void onResponse(int code,int responseCode,int page,String msg, List list) {

                if(code == StateCode.HTTP_REQUEST_SUCCESS){
                    if(list != null && list.size() > 0){
                        LoggerUtil.e(TAG,"下拉-睡眠-概要-成功-" + list.size());
                    }else {
                        LoggerUtil.e(TAG,"下拉-睡眠-概要-成功-" + 0);
                    }
                }else {
                    LoggerUtil.e(TAG,"下拉-睡眠-概要-失败");
                }

                // The view is notified once the rows are stored. Rows are inserted whenever the
                // list is non-empty, whatever the code.
                if(list != null && list.size() > 0 && sleepSummaryDao != null){
                    LoggerUtil.i(TAG, "getSleepSummaryFromNet: list size--->" + list.size());
                    sleepSummaryDao.insertInfoList(list);
                }
                if(callback != null){ callback.updataView(viewId,code,null,null); }
            }
        });
    }

    /*
    将DB数据设置上传
     */
    public void setSleepSummaryToNet(int viewId){
        // Returns quietly, without notifying the view, when the context, callback or DAO is
        // missing.
        if(mContext == null || callback == null || sleepSummaryDao == null){ return; }
        String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String accessToken = SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_TOKEN);
        // Final so the reply handler marks exactly the rows that were sent, not rows that became
        // pending afterwards.
        final List<SleepSummaryInfo> list = sleepSummaryDao.getNeedUpload();
        if(list != null && list.size() > 0){
            LoggerUtil.e(TAG,"上传-睡眠-概要-" + list.size());
            LoggerUtil.i(TAG, "setSleepSummaryToNet: list--->" + list.size());
            SleepSummaryInterface sleepSummaryInterface = new SleepSummaryInterface(mContext);
            sleepSummaryInterface.setSleepSummary(accessToken, userId, list, new HttpResponseEntyCallBack<String>() {
                @Override
                public void onResponse(int code,int responseCode,int page,String msg, String s) {
                    // The view gets the code before the rows are marked uploaded, so a
                    // getNeedUpload call made inside updataView still returns them.
                    if(callback != null){ callback.updataView(viewId,code,null,null); }
                    if(code == StateCode.HTTP_REQUEST_SUCCESS ){

                        LoggerUtil.e(TAG,"上传-睡眠-概要-成功");

                        if(list != null && list.size() > 0 && sleepSummaryDao != null){
                            // Rows are marked only on success. On failure they stay pending and
                            // are sent again by the next call.
                            sleepSummaryDao.setUpload(list);
                        }
                    }else {
                        LoggerUtil.e(TAG,"上传-睡眠-概要-失败");
                    }
                }
            });
        }else {
            // With nothing pending, no request is made and the view is not notified.
            LoggerUtil.e(TAG,"上传-睡眠-概要-" + 0);
            LoggerUtil.i(TAG, "setSleepSummaryToNet: list null");
        }
    }


}
