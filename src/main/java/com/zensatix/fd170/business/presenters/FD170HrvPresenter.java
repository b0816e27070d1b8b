/*
 * Wraps the HRV record DAO from BaseDaoFactory so callers can store, query and upload-mark HrvInfo
 * rows, and rolls one day's readings up into an FD170HrvSummaryInfo. Every DAO-backed method
 * checks the DAO for null and otherwise returns null or 0, or does nothing. Results reach the
 * caller either as return values or through ViewListCallback.updataView, and onDestroy clears that
 * callback. countHrvToSummary and countTodayBefore6DayData both feed countHrv, which averages a
 * day's values and writes the result through a separate FD170HrvSummaryPresenter.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170HrvDao;
import com.zensatix.fd170.business.entity.db.FD170HrvSummaryInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;

import java.util.List;

public class FD170HrvPresenter extends BasePresenter {

    private static final String TAG = "HrvPresenter";

    //--------------------
    // 参数变量
    //--------------------
    private Context mContext;

    /**
     * Receives updataView notifications; it may be null from the constructor and is set to null by
     * onDestroy.
     */
    private ViewListCallback callback;

    private FD170HrvDao hrvDao;

    //--------------------
    // 构造方法
    //--------------------

    public FD170HrvPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
        // The DAO is looked up once here; if the factory yields null, the DAO-backed methods below
        // fall back to null, 0 or doing nothing.
        hrvDao = BaseDaoFactory.getInstance().getUserHelper(FD170HrvDao.class, HrvInfo.class);
    }


    /**
     * ******************** 事件触发 ********************
     */

    /**
     * 删除所有数据
     *
     * @return 执行的条数
     */
    public int deleteAllToDB() {
        if (hrvDao != null) {
            return hrvDao.deleteAll();
        }
        return 0;
    }

    /**
     * 更新或插入数据
     */
    public void insertOrReplaceToDB(HrvInfo hrvInfo) {
        if (hrvDao != null) {
            hrvDao.insertOrReplace(hrvInfo);
        }
    }

    /**
     * 插入list
     */
    public void insertOrReplaceToDB(List<HrvInfo> hrvInfoList) {
        if (hrvDao != null) {
            hrvDao.insertInfoList(hrvInfoList);
        }
        // The view is notified with what 0 and arg 1 after the list insert, and this happens even
        // when the DAO is missing and nothing was written.
        if (callback != null) {
            callback.updataView(0, 1, null, null);
        }
    }


    /**
     * 获取最后一条数据
     */
    public HrvInfo getLastInfo() {
        if (hrvDao != null) {
            return hrvDao.getLastInfo();
        }
        return null;
    }

    /**
     * 获取某天的实时数据
     */
    public List<HrvInfo> getOneDayViewInfo(long day) {
        if (hrvDao != null) {
            return hrvDao.getOneDayViewInfo(day);
        }
        return null;
    }

    /**
     * 获取某天第一条数据
     */
    public HrvInfo getOneDayFirstInfo(long day) {
        // This asks the DAO directly, unlike getFirstHrvInfo, which loads the whole day's list and
        // picks its first element.
        if (hrvDao != null) {
            return hrvDao.getOneDayFirstInfo(day);
        }
        return null;
    }

    /**
     * 获取某天最后一条数据
     */
    public HrvInfo getOneDayLastInfo(long day) {
        if (hrvDao != null) {
            return hrvDao.getOneDayLastInfo(day);
        }
        return null;
    }

    public List<HrvInfo> getAllFromDB() {
        if (hrvDao != null) {
            return hrvDao.getAll();
        }
        return null;
    }

    /**
     * 更新FD170HrvSummaryInfo
     */
    public void countHrvToSummary() {
        // Converts the current time from milliseconds to seconds, the unit countHrv passes on to
        // the DAO and to DateTools.
        long day = System.currentTimeMillis() / 1000;
        countHrv(day);
    }

    public void countTodayBefore6DayData() {
        // Each timestamp from DateTools is summarised on its own through countHrv; a null or empty
        // list does nothing.
        List<Long> list = DateTools.todayBefore6DayTime();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                countHrv(list.get(i));
            }
        }
    }


    private void countHrv(Long day) {
        if (hrvDao != null && day != null) {
            Log.i(TAG, "countHrv: time--->" + day);
            // This is the same per-day query that getHRVFromDB, getFirstHrvInfo and getLastHrvInfo
            // use, so all of them see the same rows.
            List<HrvInfo> list = hrvDao.getInfoListOneDay(day);
            if (list != null && list.size() > 0) {
                Log.i(TAG, "countHrvToSummary: list--->" + list.size());
                // Readings 50, 61 and 64 sum to 175, and 175 / 3 is integer division, so the
                // stored dayAver is 58, truncated.
                int sum = 0;
                for (int i = 0; i < list.size(); i++) {
                    sum += list.get(i).getValue();
                }
                // A new summary presenter with no callback is made on each call, so writing the
                // summary notifies no view.
                FD170HrvSummaryPresenter hrvSummaryPresenter = new FD170HrvSummaryPresenter(mContext, null);
                FD170HrvSummaryInfo hrvSummaryInfo = new FD170HrvSummaryInfo();
                // bt_time is taken from DateTools.getTimesmorning(day), and isupload is set to 0
                // each time a day is recomputed.
                hrvSummaryInfo.setBt_time(DateTools.getTimesmorning(day));
                hrvSummaryInfo.setDayAver(sum / list.size());
                hrvSummaryInfo.setIsupload(0);
                hrvSummaryPresenter.insertOrReplaceToDB(hrvSummaryInfo);
            } else {
                // If the day has no rows, no summary is written and any existing summary for that
                // day is left as it was.
                Log.i(TAG, "countHrvToSummary: null");
            }
        }
    }

    public void getHRVFromDB(int what, long dayTime) {
        List<HrvInfo> list = null;
        if (hrvDao != null) {
            list = hrvDao.getInfoListOneDay(dayTime);
        }
        // Delivers the day's rows with arg 0; the list stays null when the DAO is missing.
        callback.updataView(what, 0, null, list);
    }

    public List<HrvInfo> getHRVFromDB(long day) {
        if (hrvDao != null) {
            return hrvDao.getInfoListOneDay(day);
        }
        return null;
    }

    /**
     * Returns the last element of the day's list, or null when the DAO is missing or the day has
     * no rows.
     */
    public HrvInfo getLastHrvInfo(long day) {
        List<HrvInfo> list = null;
        if (hrvDao != null) {
            list = hrvDao.getInfoListOneDay(day);
        }
        if (list != null && list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Returns the first element of the day's list, or null when the DAO is missing or the day has
     * no rows.
     */
    public HrvInfo getFirstHrvInfo(long day) {
        List<HrvInfo> list = null;
        if (hrvDao != null) {
            list = hrvDao.getInfoListOneDay(day);
        }
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public List<HrvInfo> getNeedUpload() {
        if (hrvDao != null) {
            return hrvDao.getNeedUpload();
        }
        return null;
    }

    public void setUpload(List<HrvInfo> list) {
        if (hrvDao != null) {
            hrvDao.setUpload(list);
        }
    }

    /**
     * ******************** 生命周期管理 ********************
     */


    public void onDestroy() {
        // Only drops the view reference; the DAO is kept, so the store and query methods still
        // work afterwards.
        callback = null;
    }
}
