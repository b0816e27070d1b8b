/*
 * Stores, reads and syncs daily pressure summary records through FD170PressureSummaryDao, and
 * reports results through a ViewListCallback keyed by the caller's request id. Local queries
 * return lists for a week, a month or a year, and the year query averages each month into one
 * record. The network pull writes received records into the DAO and reports only the status code,
 * so the view must query the DAO again to see the data. The upload sends the DAO's pending records
 * and marks them uploaded on success.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170PressureSummaryDao;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.interfaces.PressSummaryInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170PressSummaryPresenter extends BasePresenter {
    private static final String TAG = "FD170PressSummaryPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private FD170PressureSummaryDao pressureSummaryDao;

    public FD170PressSummaryPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        // If the factory returns no DAO, every local method becomes a no-op or reports a null
        // list.
        pressureSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170PressureSummaryDao.class, PressSummaryInfo.class);
    }

    //本地增
    public void insertOrReplaceToDB(PressSummaryInfo info) {
        if (pressureSummaryDao != null) {
            pressureSummaryDao.insertOrReplace(info);
        }
    }

    //本地批量增
    public void insertOrReplaceToDB(List<PressSummaryInfo> list) {
        if (pressureSummaryDao != null) {
            pressureSummaryDao.insertInfoList(list);
        }
    }

    //本地查日周
    public void getPressWeekFromDB(int id, long time) {
        List<PressSummaryInfo> list = null;
        if (pressureSummaryDao != null) {
            // Uses the first and seventh entries of the list returned for the given time as the
            // interval bounds, so that list must hold at least seven values.
            List<Long> longList = DateTools.getThisWeekTime(time);
            list = pressureSummaryDao.getInfoIntervalList(longList.get(0), longList.get(6));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getPressWeekFromDB: list.size--->" + list.size());
            }
        }
        // The list passed here is null when the DAO is missing. The callback is used without a
        // null check, so local queries must not run after onDestroy.
        callback.updataView(id, 0, null, list);
    }

    //本地查日月
    public void getPressMonthFromDB(int id, int year, int month) {
        List<PressSummaryInfo> list = null;
        if (pressureSummaryDao != null) {
            list = pressureSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getHrMonthFromDB: list.size--->" + list.size());
            }
        }
        callback.updataView(id, 0, null, list);
    }

    //本地查日年
    public void getPressYearFromDB(int id, int year) {
        // Months with no records are skipped, so the result holds 0 to 12 monthly averages in
        // month order.
        List<PressSummaryInfo> list = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            PressSummaryInfo info = getMonthData(year, i);
            if (info != null) {
                list.add(info);
            }
        }
        callback.updataView(id, 0, null, list);
    }

    //年-计算月数据
    private PressSummaryInfo getMonthData(int year, int month) {
        if (pressureSummaryDao != null) {
            List<PressSummaryInfo> list = pressureSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (list != null && list.size() > 0) {
                PressSummaryInfo monthInfo = new PressSummaryInfo();
                int pressSum = 0;//月压力总和
                for (int i = 0; i < list.size(); i++) {
                    pressSum += list.get(i).getAverPressure();
                }
                monthInfo.setBt_time(DateTools.getFirstDayOfMonth1(year, month));//当月的时间
                // pressSum and size are both int, so the average is truncated. For example, daily
                // values 3, 4 and 4 give 11 / 3 = 3.
                monthInfo.setAverPressure(pressSum / list.size());//月平均压力值
                return monthInfo;
            }
        }
        return null;
    }

    //远程查
    public void getPressSummaryFromNet(final int id) {
        if (mContext != null && callback != null) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            String startDate = DEFAULT_START_DATE;
            PressSummaryInterface pressSummaryInterface = new PressSummaryInterface(mContext);
            // The start date comes from DEFAULT_START_DATE in BasePresenter, and the last two
            // query arguments are null.
            pressSummaryInterface.getPressSummary(token, userId, startDate, null, null, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int ac, int rc, int cc, String rm, List list) {
                    if (ac == StateCode.HTTP_REQUEST_SUCCESS) {
                        if (list != null && list.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-压力-概要-成功-" + list.size());
                        } else {
                            LoggerUtil.e(TAG, "下拉-压力-概要-成功-" + 0);
                        }
                    } else {
                        LoggerUtil.e(TAG, "下拉-压力-概要-失败");
                    }
                    // Received records are stored whenever the list is non-empty, even if ac is
                    // not HTTP_REQUEST_SUCCESS.
                    if (list != null && list.size() > 0) {
                        if (pressureSummaryDao != null) {
                            LoggerUtil.i(TAG, "getPressSummaryFromNet: list size--->" + list.size());
                            pressureSummaryDao.insertInfoList(list);
                        }
                    }
                    if (callback != null) {
                        // Only the status code is reported, and no list is attached.
                        callback.updataView(id, ac, null, null);
                    }
                }
            });
        }
    }

    //远程增
    public void setPressSummaryToNet(final int id) {
        if (mContext != null && callback != null && pressureSummaryDao != null) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            // The same list is captured for the response, so only the records that were sent get
            // marked as uploaded.
            final List<PressSummaryInfo> list = pressureSummaryDao.getNeedUpload();
            if (list != null && list.size() > 0) {
                LoggerUtil.e(TAG, "上传-压力-概要-" + list.size());
                LoggerUtil.i(TAG, "setPressSummaryToNet: list--->" + list.size());
                PressSummaryInterface pressSummaryInterface = new PressSummaryInterface(mContext);
                pressSummaryInterface.setPressSummary(token, userId, list, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int ac, int rc, int cc, String rm, String rm1) {
                        // The view is notified before setUpload runs, so a query made in
                        // updataView can still see these records as pending.
                        if (callback != null) {
                            callback.updataView(id, ac, null, null);
                        }
                        if (ac == StateCode.HTTP_REQUEST_SUCCESS) {
                            LoggerUtil.e(TAG, "上传-压力-概要-成功");
                            if (list != null && list.size() > 0) {
                                if (pressureSummaryDao != null) {
                                    pressureSummaryDao.setUpload(list);
                                }
                            }
                        } else {
                            LoggerUtil.e(TAG, "上传-压力-概要-失败");
                        }
                    }
                });
            } else {
                // With nothing to upload, no request is made and the callback is never called.
                LoggerUtil.e(TAG, "上传-压力-概要-" + 0);
                LoggerUtil.i(TAG, "setPressSummaryToNet: list null");
            }

        }
    }

    //销毁
    public void onDestroy() {
        // Network responses that arrive after this skip the view update, but they still write to
        // the DAO.
        callback = null;
    }
}
