/*
 * Stores blood-oxygen readings in the local database, syncs them with the cloud, and rolls each
 * day's readings into a summary row. Readings arrive through insertOrReplaceToDB or
 * getSpo2DetailFromNet. countSpo2ToSummary and countTodayBefore6DayData then summarize today or
 * the listed recent days, writing low and high saturation through a separate
 * FD170Spo2SummaryPresenter built with a null callback. Detail rows fetched from the network are
 * summarized right away through DataTools. Upload sends the rows the DAO reports as pending and
 * marks them uploaded on success, and onDestroy clears the callback so later replies no longer
 * reach the view.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170Spo2Dao;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.fd170.business.interfaces.Spo2Interface;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 血氧表现层
 */
public class FD170Spo2Presenter extends BasePresenter {

    private static final String TAG = "FD170Spo2Presenter";

    private Context mContext;
    /**
     * Cleared by onDestroy, and every use in this class checks it for null.
     */
    private ViewListCallback callback;

    /**
     * Null if the factory returns no helper, in which case the methods skip the database.
     */
    private FD170Spo2Dao spo2Dao;

    public FD170Spo2Presenter(Context context,ViewListCallback callback){
        mContext = context;
        this.callback = callback;
        spo2Dao = BaseDaoFactory.getInstance().getUserHelper(FD170Spo2Dao.class, Spo2Info.class);
    }


    //************************ db
    /*
     存储新数据集合
     */
    public void insertOrReplaceToDB(List<Spo2Info> list){
        if(spo2Dao != null){
            spo2Dao.insertInfoList(list);
        }
        if(callback != null){
            // Always sends view id 0 and code 1, and it does so even when no DAO is present.
            callback.updataView(0,1,null,null);
        }
    }

    public void countSpo2ToSummary(String mac){
        if(spo2Dao != null){
            // Today's time is passed in seconds, taken as milliseconds divided by 1000.
            countSpo2(System.currentTimeMillis()/1000,mac);
        }
    }

    public void countSpo2ToSummary(){
        // Without a mac, the summary is tagged with DEFAULT_MAC.
        countSpo2(System.currentTimeMillis()/1000);
    }

    public void countTodayBefore6DayData(String mac){
        // Each time in the list is summarized in turn, each writing its own summary row. A null or
        // empty list does nothing.
        List<Long> times = DateTools.todayBefore6DayTime();
        if(times != null && times.size() > 0){
            for (int i = 0; i < times.size(); i++) {
                countSpo2(times.get(i),mac);
            }
        }
    }

    public void countTodayBefore6DayData(){
        List<Long> times = DateTools.todayBefore6DayTime();
        if(times != null && times.size() > 0){
            for (int i = 0; i < times.size(); i++) {
                countSpo2(times.get(i));
            }
        }
    }

    /*
     对一天数据进行统计 同步成功后或一天结束后
     */
    private void countSpo2(Long time,String mac){
        if(spo2Dao != null && time != null){
            List<Spo2Info> list = spo2Dao.getInfoListOneDayDesc(time);
            // Sorting ascending by saturation puts the lowest reading first and the highest last,
            // whatever order the DAO returned.
            Collections.sort(list,mComparator);
            if(list != null && list.size() > 0){
                Log.i(TAG, "countSpo2ToSummary: list--->" + list.size());

                FD170Spo2SummaryPresenter presenter = new FD170Spo2SummaryPresenter(mContext,null);

                Spo2SummaryInfo spo2SummaryInfo = new Spo2SummaryInfo();
                spo2SummaryInfo.setBt_time(DateTools.getTimesmorning(time));
                spo2SummaryInfo.setBt_mac(mac);
                // For example, saturations 97, 94 and 99 sort to 94, 97, 99, giving low 94 and
                // hight 99.
                spo2SummaryInfo.setLow(list.get(0).getSaturation());
                spo2SummaryInfo.setHight(list.get(list.size() - 1).getSaturation());
                // Each recount of a day sets the upload flag back to 0.
                spo2SummaryInfo.setIsupload(0);

                // The summary presenter is built with a null callback, so no view is tied to this
                // write.
                presenter.insertOrReplaceToDB(spo2SummaryInfo);
            }
        }
    }

    /*
    对一天数据进行统计 同步成功后或一天结束后
    */
    private void countSpo2(Long time){
        if(spo2Dao != null && time != null){
            List<Spo2Info> list = spo2Dao.getInfoListOneDayDesc(time);
            // Same steps as the mac overload; only the stored mac differs.
            Collections.sort(list,mComparator);
            if(list != null && list.size() > 0){
                Log.i(TAG, "countSpo2ToSummary: list--->" + list.size());

                FD170Spo2SummaryPresenter presenter = new FD170Spo2SummaryPresenter(mContext,null);

                Spo2SummaryInfo spo2SummaryInfo = new Spo2SummaryInfo();
                spo2SummaryInfo.setBt_time(DateTools.getTimesmorning(time));
                spo2SummaryInfo.setBt_mac(DEFAULT_MAC);
                spo2SummaryInfo.setLow(list.get(0).getSaturation());
                spo2SummaryInfo.setHight(list.get(list.size() - 1).getSaturation());
                spo2SummaryInfo.setIsupload(0);

                presenter.insertOrReplaceToDB(spo2SummaryInfo);
            }
        }
    }

    /*
     对一天数据进行统计 从网络获取详细后及一天结束后
     */
    private void countSpo2(List<Spo2Info> list){
        if(list != null && list.size() > 0){
            Log.i(TAG, "countSpo2ToSummary: list--->" + list.size());

            FD170Spo2SummaryPresenter presenter = new FD170Spo2SummaryPresenter(mContext,null);

            // DataTools.Spo2DataCount decides how these rows are summarized, and its result is
            // stored as is.
            presenter.insertOrReplaceToDB(DataTools.Spo2DataCount(list));
        }
    }

    /*
     比较器
     */
    private Comparator<Spo2Info> mComparator = new Comparator<Spo2Info>(){
        public int compare(Spo2Info info1, Spo2Info info2) {
            // Compares saturation as Double in ascending order; Double ordering places NaN after
            // all numbers.
            return new Double(info1.getSaturation()).compareTo(new Double(info2.getSaturation()));
        }
    };

    /*
    返回一天数据
     */
    public List<Spo2Info> getSpo2FromDB(long timestamp){
        // Uses getInfoListOneDay rather than the Desc query used for summaries, and returns null
        // when the DAO is missing.
        return (spo2Dao != null ? spo2Dao.getInfoListOneDay(timestamp) : null);
    }

    /*
    返回本地数据库最后一条数据
    */
    public Spo2Info getLastInfo(){
        return (spo2Dao != null ? spo2Dao.getLastInfo() : null);
    }


    //********************************【网络业务】

    public void onDestroy(){
        callback = null;
    }

    /*
     请求详细血氧
     */
    public void getSpo2DetailFromNet(int viewId){

        // No request is made without a context or a callback.
        if(mContext == null || callback == null){ return;}

        String accessToken = SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_TOKEN);
        String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);

        String date = DEFAULT_START_DATE;

        //请求-详细血氧
        Spo2Interface spo2Interface = new Spo2Interface(mContext);
        // Requests detail for the fixed DEFAULT_START_DATE, with null as the fourth argument.
        spo2Interface.getSpo2Detail(accessToken, userId, date, null, new HttpResponseEntyCallBack<List>() {
            @Override
            public void onResponse(int code,int responseCode,int page,String msg, List response) {

                if(code == StateCode.HTTP_REQUEST_SUCCESS){
                    if(response != null && response.size() > 0){
                        LoggerUtil.e(TAG,"下拉-血氧-详细-成功-" + response.size());
                    }else {
                        LoggerUtil.e(TAG,"下拉-血氧-详细-成功-" + 0);
                    }
                }else {
                    LoggerUtil.e(TAG,"下拉-血氧-详细-失败");
                }

                // A non-empty reply is stored and summarized whatever the code, and only after
                // that is the view told.
                if(response != null && response.size() > 0 && spo2Dao != null){
                    LoggerUtil.i(TAG, "getSpo2DetailFromNet: list size--->" + response.size());
                    spo2Dao.insertInfoList(response);
                    // Summarizes exactly the fetched rows, not whatever the database holds for
                    // those days.
                    countSpo2(response);
                }
                if(callback != null){ callback.updataView(viewId,code,null,null); }
            }
        });
    }


    /*
     将DB数据设置上传
     */
    public void setSpo2DetailToNet(int viewId){
        // Returns without notifying the view when the context, callback or DAO is missing.
        if(mContext == null || callback == null || spo2Dao == null){ return; }
        String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String accessToken = SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_TOKEN);
        // Final so the reply handler marks the same rows that were sent.
        final List<Spo2Info> list = spo2Dao.getNeedUpload();
        if(list != null && list.size() > 0){
            LoggerUtil.e(TAG,"上传-血氧-详细-" + list.size());
            LoggerUtil.i(TAG, "setSpo2DetailToNet: list--->" + list.size());
            Spo2Interface spo2Interface = new Spo2Interface(mContext);
            spo2Interface.setSpo2Detail(accessToken, userId, list, new HttpResponseEntyCallBack<String>() {
                @Override
                public void onResponse(int code,int responseCode,int page, String msg, String s) {
                    // The view is told before the rows are marked, so updataView still sees them
                    // as pending.
                    if(callback != null){ callback.updataView(viewId,code,null,null); }
                    if(code == StateCode.HTTP_REQUEST_SUCCESS ){
                        LoggerUtil.e(TAG,"上传-血氧-详细-成功");
                        if(list != null && list.size() > 0 && spo2Dao != null){
                            // On failure the rows stay pending for the next upload.
                            spo2Dao.setUpload(list);
                        }
                    }else {
                        LoggerUtil.e(TAG,"上传-血氧-详细-失败");
                    }
                }
            });
        }else {
            // With nothing pending, no request is made and the view is not updated.
            LoggerUtil.e(TAG,"上传-血氧-详细-" + 0);
            LoggerUtil.i(TAG, "setSpo2DetailToNet: list null");
        }
    }

}
