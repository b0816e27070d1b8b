/*
 * Wraps the HRV summary DAO to store and read FD170HrvSummaryInfo daily averages and to serve them
 * to a view as week, month or year series. Week and month reads fetch a bt_time range from the DAO
 * and pass the daily rows unchanged to ViewListCallback.updataView. The year read instead builds
 * one in-memory summary per month by averaging that month's daily averages. FD170HrvPresenter
 * writes here through an instance with a null callback, so only instances created with a callback
 * report results.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170HrvSummaryDao;
import com.zensatix.fd170.business.entity.db.FD170HrvSummaryInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;

import java.util.ArrayList;
import java.util.List;

public class FD170HrvSummaryPresenter extends BasePresenter {

    private static final String TAG = "HRSummaryPresenter";

    //--------------------
    // 参数变量
    //--------------------
    private Context mContext;

    /**
     * Every updataView call in this class checks this for null first, so reads after onDestroy
     * return silently.
     */
    private ViewListCallback callback;

    private FD170HrvSummaryDao hrvSummaryDao;

    //--------------------
    // 构造方法
    //--------------------

    public FD170HrvSummaryPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
        hrvSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170HrvSummaryDao.class, FD170HrvSummaryInfo.class);
    }

    /**
     * ******************** 事件触发 ********************
     */

    /**
     * 更新或插入数据
     */
    public void insertOrReplaceToDB(FD170HrvSummaryInfo hrvSummaryInfo) {
        if (hrvSummaryDao != null) {
            hrvSummaryDao.insertOrReplace(hrvSummaryInfo);
        }
    }

    /**
     * 插入list
     */
    public void insertOrReplaceToDB(List<FD170HrvSummaryInfo> hrvSummaryInfos) {
        if (hrvSummaryDao != null) {
            hrvSummaryDao.insertInfoList(hrvSummaryInfos);
        }
    }

    public List<FD170HrvSummaryInfo> getAllFromDB() {
        if (hrvSummaryDao != null) {
            return hrvSummaryDao.getAll();
        }
        return null;
    }

    public int deleteAllToDB() {
        if (hrvSummaryDao != null) {
            return hrvSummaryDao.deleteAll();
        }
        return 0;
    }

    public FD170HrvSummaryInfo getLastInfo() {
        if (hrvSummaryDao != null) {
            return hrvSummaryDao.getLastInfo();
        }
        return null;
    }

    public void getHrvWeekFromDB(int what, long day) {
        List<FD170HrvSummaryInfo> list = null;
        if (hrvSummaryDao != null) {
            // getThisWeekTime must return at least seven timestamps, because the first and seventh
            // bound the range query.
            List<Long> times = DateTools.getThisWeekTime(day);
            list = hrvSummaryDao.getInfoIntervalList(times.get(0), times.get(6));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getHrvWeekFromDB: list.size--->" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    Log.i(TAG, "getHrvWeekFromDB: HrvSummaryInfo--->" + list.get(i).toString());
                }
            }
        }
        // Sends what with arg 0; the list is null when the DAO is missing, otherwise it is
        // whatever the range query returned.
        if (callback != null) {
            callback.updataView(what, 0, null, list);
        }
    }

    public void getHrvMonthFromDB(int what, int year, int month) {
        List<FD170HrvSummaryInfo> list = null;
        if (hrvSummaryDao != null) {
            // The month is bounded by the getFirstDayOfMonth1 and getLastDayOfMonth1 values for
            // the given year and month.
            list = hrvSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getHrvMonthFromDB: list.size--->" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    Log.i(TAG, "getHrvMonthFromDB: HrvSummaryInfo--->" + list.get(i).toString());
                }
            }else{
                Log.i(TAG, "getHrvMonthFromDB: list null");
            }
        }
        if (callback != null) {
            callback.updataView(what, 0, null, list);
        }
    }

    public void getHrvYearFromDB(int what, int year) {
        // Starts as an empty list, so the view always gets a non-null list, unlike the week and
        // month reads.
        List<FD170HrvSummaryInfo> list = new ArrayList<>();
        // Covers months 1 through 12; months without rows are skipped, so the list can hold fewer
        // than twelve entries and an entry's index need not equal month - 1.
        for (int i = 1; i < 13; i++) {
            FD170HrvSummaryInfo hrvSummaryInfo = getHrvMonthData(year, i);
            if (hrvSummaryInfo != null) {
                list.add(hrvSummaryInfo);
            }
        }
        if (callback != null) {
            callback.updataView(what, 0, null, list);
        }
    }

    private FD170HrvSummaryInfo getHrvMonthData(int year, int month) {
        if (hrvSummaryDao != null) {
            // Runs the same range query as getHrvMonthFromDB, once for each month of the year.
            List<FD170HrvSummaryInfo> list = hrvSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (list != null && list.size() > 0) {
                FD170HrvSummaryInfo hrvSummaryInfo = new FD170HrvSummaryInfo();
                // bt_time is the month's first-day value and marks which month this entry stands
                // for; the object is only returned and never stored.
                hrvSummaryInfo.setBt_time(DateTools.getFirstDayOfMonth1(year, month));
                int aver = 0;
                // Averages the daily averages with integer division: days at 60, 61 and 64 give
                // 185 / 3 = 61, and days without a row don't count toward the mean.
                for (int i = 0; i < list.size(); i++) {
                    aver += list.get(i).getDayAver();
                }
                hrvSummaryInfo.setDayAver(aver / list.size());
                return hrvSummaryInfo;
            }
        }
        return null;
    }

    public List<FD170HrvSummaryInfo> getNeedUpload() {
        if (hrvSummaryDao != null) {
            return hrvSummaryDao.getNeedUpload();
        }
        return null;
    }

    public void setUpload(List<FD170HrvSummaryInfo> list) {
        if (hrvSummaryDao != null) {
            hrvSummaryDao.setUpload(list);
        }
    }

    /**
     * ******************** 生命周期管理 ********************
     */


    public void onDestroy() {
        // Only clears the callback; the DAO stays usable for writes from other code.
        callback = null;
    }
}
