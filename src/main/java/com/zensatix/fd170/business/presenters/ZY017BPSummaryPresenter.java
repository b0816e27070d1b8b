/*
 * Moves blood pressure summary records between a local database table, a remote statistics service
 * and a list view. The DAO fetched in the constructor backs the store and query methods, which
 * skip their work when it is null, and the week and month queries hand stored rows to the view
 * callback unchanged. Both network methods request statistics, store any returned rows and then
 * signal the view with only the return code, so the view has to read the rows back from the
 * database. A private helper averages one month's rows into a single row, truncating with integer
 * division.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.ZY017BPSummaryDao;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.fd170.business.interfaces.ZY017BloodPressureInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ZY017BPSummaryPresenter extends BasePresenter {
    private static final String TAG = "ZY017BPSummaryPresenter";

    private Context mContext;
    private ViewListCallback callback;
    //DAO
    private ZY017BPSummaryDao bpSummaryDao;

    public ZY017BPSummaryPresenter(Context context, ViewListCallback listener ) {
        mContext = context;
        callback = listener;
        // This lookup can leave the field null, which each database method checks first.
        bpSummaryDao = BaseDaoFactory.getInstance().getUserHelper(ZY017BPSummaryDao.class,ZY017BpSummaryInfo.class);
    }
    /**
     * 保存数据
     */
    public void insertOrReplaceToDB(ZY017BpSummaryInfo info) {
        if (bpSummaryDao != null) {
            bpSummaryDao.insertOrReplace(info);
        }
    }
    /**
     * 保存数据
     */
    public void insertOrReplaceToDB(List<ZY017BpSummaryInfo> info) {
        if (bpSummaryDao != null) {
            bpSummaryDao.insertInfoList(info);
        }
    }
    /**
     * 获取一段时间的血压概要
     * @param vId  uiID
     * @param timeMil 毫秒
     */
    public void getBPWeekFromDB( int vId,long timeMil) {
        List<ZY017BpSummaryInfo> list = null;
        if (bpSummaryDao != null) {
            List<Long> thisWeekTime = DateTools.getThisWeekTime(timeMil);
            // Indices 0 and 6 serve as the range bounds, so getThisWeekTime must return at least
            // seven timestamps.
            list = bpSummaryDao.getInfoIntervalList(thisWeekTime.get(0), thisWeekTime.get(6));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getBPWeekFromDB: list.size--->" + list.size());
            }
        }
        // A missing DAO still reaches here with a null list; the callback has no null check, so
        // this must not be called after onDestroy.
        callback.updataView(vId,0,null,list);
    }
    /**
     * 获取某月的血压概要
     * @param vId  uiID
     * @param year 年
     * @param monthId 月
     */
    public void getBPMonthFromDB( int vId,int year, int monthId) {
        List<ZY017BpSummaryInfo> list = null;
        if (bpSummaryDao != null) {
            // The same month bounds feed getMonthData, so both cover identical ranges.
            list = bpSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year,monthId),DateTools. getLastDayOfMonth1(year,monthId));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getBPMonthFromDB: list.size--->" + list.size());
            }
        }
        // Like the week query, this uses the callback without a null check.
        callback.updataView(vId,0,null,list);
    }

    /**
     * Returns null when the DAO is missing or the month has no rows, otherwise one row dated the
     * first day of the month.
     */
    private ZY017BpSummaryInfo getMonthData(int year, int month) {
        if(bpSummaryDao!=null){
            List<ZY017BpSummaryInfo> list = bpSummaryDao.getInfoIntervalList( DateTools.getFirstDayOfMonth1(year,month),DateTools. getLastDayOfMonth1(year,month));
            if (list != null && list.size()>0){
                ZY017BpSummaryInfo infoNew = new ZY017BpSummaryInfo();
                // The three running sums are ints, so every average below is an integer.
                int averhightTotal = 0;
                int avderlowTotal = 0;
                int avderplusTotal = 0;
                for (int i = 0; i < list.size(); i++) {
                    averhightTotal+=list.get(i).getAverhighValue();
                    avderlowTotal+=list.get(i).getAverlowValue();
                    avderplusTotal+=list.get(i).getAverplus();
                }
                infoNew.setBt_time(DateTools.getFirstDayOfMonth1(year, month));
                // Division of two ints truncates: rows with 120 and 121 give 241 / 2 = 120, not
                // 120.5.
                infoNew.setAverhighValue(averhightTotal/list.size());
                infoNew.setAverlowValue(avderlowTotal/list.size());
                infoNew.setAverplus(avderplusTotal/list.size());
                return infoNew;
            }
        }
        return null;
    }
    /**
     * Takes a caller-chosen statistics type and date range and passes them to the service
     * unchanged; only a null context stops the request, while a null callback just suppresses the
     * final notification.
     */
    public void getBpSummaryFromNet(int vId, String type, String beginTime, String endTime) {
        if (mContext == null) return;
        final String accessToken = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        ZY017BloodPressureInterface interfaceBp = new ZY017BloodPressureInterface(mContext);
        interfaceBp.getBloodPressureStatistics(type, beginTime, endTime, accessToken, new HttpResponseEntyCallBack<List<ZY017BpSummaryInfo>>() {
            @Override
            public void onResponse(int returnCode, int currentCount, int pageCount, String serviceTime, List<ZY017BpSummaryInfo> data) {
                if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (data != null && data.size() > 0) {
                        LoggerUtil.e(TAG, "下拉-血压-概要-成功-" + data.size());
                        if (bpSummaryDao != null) {
                            LoggerUtil.i(TAG, "getBpSummaryFromNet: list size--->" + data.size());
                            // Stored before the view is signalled, so a reload from the database
                            // sees the new rows.
                            bpSummaryDao.insertInfoList(data);
                        }
                    } else {
                        LoggerUtil.e(TAG, "下拉-血压-概要-成功-" + 0);
                    }
                } else {
                    LoggerUtil.e(TAG, "下拉-血压-概要-失败");
                }

                // The view gets only the return code and never the downloaded list.
                if (callback != null)
                    callback.updataView(vId, returnCode, null, null);
            }
        });
    }
    /**
     * Follows the same flow as the other overload but with fixed arguments: the "month" type, the
     * default start date, and today as the end date.
     */
    public void getBpSummaryFromNet(final int vId) {
        if (mContext == null) {
            return;
        }
        final String accessToken = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        String startTime = DEFAULT_START_DATE;
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted with the device's default time zone and locale, so the end date follows the
        // local calendar day.
        String endTime = dateFormat.format(instance.getTime());
        ZY017BloodPressureInterface interfaceBp = new ZY017BloodPressureInterface(mContext);
        interfaceBp.getBloodPressureStatistics("month", startTime, endTime, accessToken, new HttpResponseEntyCallBack<List<ZY017BpSummaryInfo>>() {
            @Override
            public void onResponse(int returnCode, int currentCount, int pageCount, String serviceTime, List<ZY017BpSummaryInfo> data) {
                if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (data != null && data.size() > 0) {
                        LoggerUtil.e(TAG, "下拉-血压-概要-成功-" + data.size());
                        if (bpSummaryDao != null) {
                            LoggerUtil.i(TAG, "getBpSummaryFromNet: list size--->" + data.size());
                            bpSummaryDao.insertInfoList(data);
                        }
                    } else {
                        LoggerUtil.e(TAG, "下拉-血压-概要-成功-" + 0);
                    }
                } else {
                    LoggerUtil.e(TAG, "下拉-血压-概要-失败");
                }

                if (callback != null)
                    callback.updataView(vId, returnCode, null, null);
            }
        });
    }
    /**
     * Drops the view reference so pending network responses skip notification; the database query
     * methods would fail if called afterwards.
     */
    public void onDestroy() {
        callback = null;
    }
}
