/*
 * Moves temperature summary records between a local database table, a remote service and a list
 * view. A DAO fetched once in the constructor backs every method, and each one does nothing, or
 * returns null or 0, when that DAO is null. Week and month queries pass the stored rows straight
 * to the view callback, while the year query folds each month into one row holding that month's
 * highest high and lowest low. Network pulls store the received rows and then signal the view with
 * only the return code. Uploads send the rows the DAO reports as pending and mark them uploaded
 * once the server accepts them.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170TempSummaryDao;
import com.zensatix.fd170.business.entity.db.TempSummaryInfo;
import com.zensatix.fd170.business.interfaces.TempSummaryInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FD170TempSummaryPresenter extends BasePresenter {

    private static final String TAG = "TempSummaryPresenter";
    private Context mContext;
    /**
     * Receives every result through updataView; onDestroy clears it, after which network responses
     * skip notification.
     */
    private ViewListCallback callback;
    //DAO
    private FD170TempSummaryDao tempSummaryDao;
    //排序器
    private Comparator<TempSummaryInfo> mComparator = (a1, a2) -> new Double(a1.getHight()).compareTo(new Double(a2.getHight()));

    public FD170TempSummaryPresenter(Context context, ViewListCallback listener) {
        mContext = context;
        callback = listener;
        // This lookup can leave the field null, which is why every method checks the DAO before
        // using it.
        tempSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170TempSummaryDao.class, TempSummaryInfo.class);
    }

    /**
     * 保存数据
     */
    public void insertOrReplaceToDB(TempSummaryInfo info) {
        if (tempSummaryDao != null) {
            tempSummaryDao.insertOrReplace(info);
        }
    }

    public void insertOrReplaceToDB(List<TempSummaryInfo> info) {
        if (tempSummaryDao != null) {
            tempSummaryDao.insertInfoList(info);
        }
    }

    /**
     * 全部展示
     */
    public List<TempSummaryInfo> getAllFromDB() {
        if (tempSummaryDao != null) {
            return tempSummaryDao.getAll();
        }
        return null;
    }

    /**
     * 删除全部
     */
    public int deleteAllToDB() {
        if (tempSummaryDao != null) {
            return tempSummaryDao.deleteAll();
        }
        return 0;
    }

    /**
     * 展示来自最后一天
     */
    public TempSummaryInfo getLastInfo() {
        if (tempSummaryDao != null) {
            return tempSummaryDao.getLastInfo();
        }
        return null;
    }

    /**
     * 获取一段时间的温度概要
     *
     * @param vId     uiID
     * @param timeMil 毫秒
     */
    public void getTempWeekFromDB(int vId, long timeMil) {
        List<TempSummaryInfo> list = null;
        if (tempSummaryDao != null) {
            List<Long> thisWeekTime = DateTools.getThisWeekTime(timeMil);
            // Indices 0 and 6 serve as the range bounds, so getThisWeekTime must return at least
            // seven timestamps, the first and seventh bounding the queried week.
            list = tempSummaryDao.getInfoIntervalList(thisWeekTime.get(0), thisWeekTime.get(6));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getTempWeekFromDB: list.size--->" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    Log.i(TAG, "getTempWeekFromDB: TempSummaryInfo--->" + list.get(i).toString());
                }
            }
        }
        // Runs even when the DAO is null, handing the view a null list; the callback is used here
        // without a null check, so this must not be called after onDestroy.
        callback.updataView(vId, 0, null, list);
    }

    /**
     * 获取某月的温度概要
     *
     * @param vId      uiID
     * @param dateTime 年
     * @param monthId  月
     */
    public void getTempMonthFromDB(int vId, int dateTime, int monthId) {
        List<TempSummaryInfo> list = null;
        if (tempSummaryDao != null) {
            // The same month bounds are used by getMonthData, so month and year views cover
            // identical ranges.
            list = tempSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(dateTime, monthId), DateTools.getLastDayOfMonth1(dateTime, monthId));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getTempMonthFromDB: list.size--->" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    Log.i(TAG, "getTempMonthFromDB: TempSummaryInfo--->" + list.get(i).toString());
                }
            } else {
                Log.i(TAG, "getTempMonthFromDB: list null");
            }
        }
        callback.updataView(vId, 0, null, list);
    }

    /**
     * Builds one aggregated row per month of the given year, in month order, skipping months
     * without data; the result can be empty but is never null.
     */
    public void getHrYearFromDB(int vId, int dateTime) {
        List<TempSummaryInfo> list = new ArrayList<>();
        // Covers months 1 through 12, each triggering its own range query.
        for (int i = 1; i < 13; i++) {
            TempSummaryInfo info = getMonthData(dateTime, i);
            if (info != null)
                list.add(info);
        }
        Log.i(TAG, "getTempYearFromDB: list--->" + list.size());
        for (int i = 0; i < list.size(); i++) {
            Log.i(TAG, "getTempYearFromDB: TempSummaryInfo--->" + list.get(i).toString());
        }
        callback.updataView(vId, 0, null, list);
    }

    /**
     * Collapses one month's rows into a single row dated the first day of that month; returns null
     * when the DAO is missing or the month has no rows.
     */
    private TempSummaryInfo getMonthData(int dateTime, int monthId) {
        if (tempSummaryDao != null) {
            List<TempSummaryInfo> list = tempSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(dateTime, monthId), DateTools.getLastDayOfMonth1(dateTime, monthId));
            if (list != null && list.size() > 0) {
                TempSummaryInfo infoNew = new TempSummaryInfo();
                infoNew.setBt_time(DateTools.getFirstDayOfMonth1(dateTime, monthId));
                // Sorts the queried list in place by high value; for example highs 36.5, 37.2,
                // 36.9 become 36.5, 36.9, 37.2, and the last, 37.2, becomes the month's high.
                Collections.sort(list, mComparator);
                infoNew.setHight(list.get(list.size() - 1).getHight());
                // The low is found by a separate minimum search, so it can come from a different
                // row than the high; with lows 35.8 and 36.0 the month low is 35.8.
                infoNew.setLow(Collections.min(list, (a1, a2) -> new Double(a1.getLow()).compareTo(new Double(a2.getLow()))).getLow());
                return infoNew;
            }
        }
        return null;
    }

    /**
     * 获取需要上传数据
     */
    public List<TempSummaryInfo> getNeedUpload() {
        if (tempSummaryDao != null) {
            return tempSummaryDao.getNeedUpload();
        }
        return null;
    }

    /**
     * 将上传成功的数据状态改为上传成功
     */
    public void setUpload(List<TempSummaryInfo> needUpload) {
        if (tempSummaryDao != null) {
            tempSummaryDao.setUpload(needUpload);
        }
    }
    /**
     * Without both a context and a callback it returns before any request. Credentials are read
     * from shared preferences at call time, and the date range is fixed rather than taken from the
     * caller.
     */
    public void getTempSummaryFromNet(final int vId) {
        if (mContext == null || callback == null) {
            return;
        }
        String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String accessToken = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        String startTime = DEFAULT_START_DATE;
        String endTime = DEFAULT_END_DATE;
        TempSummaryInterface tempSummaryInterface = new TempSummaryInterface(mContext);
        tempSummaryInterface.getTempSummary(userId, accessToken, endTime, startTime, new HttpResponseEntyCallBack<List<TempSummaryInfo>>() {
            @Override
            public void onResponse(int returnCode, int currentCount, int pageCount, String serviceTime, List<TempSummaryInfo> data) {
                if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (data != null && data.size() > 0) {
                        LoggerUtil.e(TAG, "下拉-温度-概要-成功-" + data.size());
                        // Rows are written before the view is notified, so a view that reloads
                        // from the database on this signal sees them.
                        if (tempSummaryDao != null)
                            tempSummaryDao.insertInfoList(data);
                    } else {
                        LoggerUtil.e(TAG, "下拉-温度-概要-成功-" + 0);
                    }
                } else {
                    LoggerUtil.e(TAG, "下拉-温度-概要-失败");
                }
                // Only the return code reaches the view, never the data, on success and failure
                // alike; the null check skips notification once onDestroy has run.
                if (callback != null)
                    callback.updataView(vId, returnCode, null, null);
            }
        });
    }

    /**
     * 上传温度概要列表到服务器
     *
     * @param vId 上传自定义标识
     */
    public void setTempSummaryToNet(final int vId) {
        // Unlike the download path this also needs the DAO, because the pending rows are read
        // before any request is made.
        if (mContext == null || callback == null || tempSummaryDao == null) {
            return;
        }
        String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        String accessToken = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        // Only rows the DAO reports as not yet uploaded are sent.
        List<TempSummaryInfo> list = tempSummaryDao.getNeedUpload();
        if (list != null && list.size() > 0) {
            LoggerUtil.e(TAG, "上传-温度-概要-" + list.size());
            LoggerUtil.i(TAG, "setTempSummaryToNet: list --->" + list.size());
            TempSummaryInterface tempSummaryInterface = new TempSummaryInterface(mContext);
            tempSummaryInterface.saveTempSummary(userId, accessToken, list, new HttpResponseEntyCallBack<String>() {

                @Override
                public void onResponse(int returnCode, int currentCount, int pageCount, String serviceTime, String data) {
                    // The view is notified before the rows are marked uploaded.
                    if (callback != null)
                        callback.updataView(vId, returnCode, null, null);
                    if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                        LoggerUtil.e(TAG, "上传-温度-概要-成功");
                        // On failure the rows stay pending, so the next call sends them again.
                        if (list != null && list.size() > 0) {
                            if (tempSummaryDao != null)
                                tempSummaryDao.setUpload(list);
                        }
                    } else {
                        LoggerUtil.e(TAG, "上传-温度-概要-失败");
                    }
                }
            });
        } else {
            // With nothing pending, no request is made and the view receives no notification.
            LoggerUtil.e(TAG, "上传-温度-概要-" + 0);
            LoggerUtil.i(TAG, "setTempSummaryToNet: list null");
        }
    }

    /**
     * Only the view reference is dropped; the DAO stays usable, but the database query methods
     * that call the callback directly must not run after this.
     */
    public void onDestroy() {
        callback = null;
    }
}
