/*
 * Stores daily step summaries (steps, calories, distance) in a DAO obtained from BaseDaoFactory,
 * reads them back by day, week, month or year, and syncs them with a server. Query methods pass
 * their rows to ViewListCallback.updataView, with the caller's vId and a status of 0. The year
 * queries fold each month's rows into one summary row per month. The network methods read the user
 * id and token from SharedPreferencesUser. They either download rows into the DAO or upload the
 * rows from getNeedUpload and mark them with setUpload, then report the returnCode through the
 * callback. onDestroy clears the callback.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170StepSummaryDao;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.interfaces.StepSummaryInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FD170StepSummaryPresenter extends BasePresenter {
    private static final String TAG = "StepSummaryPresenter";
    private Context mContext;
    /**
     * Set to null by onDestroy; the network entry points and their response handlers check it
     * before notifying the view.
     */
    private ViewListCallback callback;
    /**
     * May be null if the factory gives no helper; every use in this class sits behind a null
     * check, so a missing DAO yields null results or no-ops instead of exceptions.
     */
    private FD170StepSummaryDao stepSummaryDao;

    public FD170StepSummaryPresenter(Context context, ViewListCallback callback) {
        mContext = context;
        this.callback = callback;
        //获取FD170StepSummaryDao实例
        stepSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170StepSummaryDao.class,
                StepSummaryInfo.class);
    }

    /**
     * 插入(更新)DB
     * 按 bt_time, bt_mac
     *
     * @param info StepSummaryInfo
     */
    public void insertOrReplaceToDB(StepSummaryInfo info) {
        // A null info or missing DAO is ignored silently, with no error or callback.
        if (stepSummaryDao != null && info != null) {
            stepSummaryDao.insertOrReplace(info);
        }
    }

    /**
     * 插入(更新)DB
     * 按 bt_time, bt_mac
     *
     * @param list List<StepSummaryInfo>
     */
    public void insertOrReplaceToDB(List<StepSummaryInfo> list) {
        if (stepSummaryDao != null && list != null) {
            stepSummaryDao.insertInfoList(list);
        }
    }

    /**
     * DB取当天的数据
     *
     * @param bt_time 时间戳 bt_time=System.currentTimeMillis()/1000
     */
    public StepSummaryInfo getStepDayFromDB(long bt_time) {
        StepSummaryInfo stepSummaryInfo = null;
        if (stepSummaryDao != null) {
            // Unlike the three-argument overload, bt_time is passed to the DAO unchanged and no
            // bt_mac filter is applied; the result is returned directly instead of going through
            // the callback.
            stepSummaryInfo = stepSummaryDao.getInfo(bt_time);
            if (stepSummaryInfo != null) {
                Log.i(TAG, "getStepDayFromDB: stepSummaryInfo--->" + stepSummaryInfo);
            } else {
                Log.i(TAG, "getStepDayFromDB: stepSummaryInfo null");
            }
        }
        return stepSummaryInfo;
    }

    /**
     * 单天--数据库获取数据
     */
    public void getStepDayFromDB(int vId, long bt_time, String bt_mac) {
        StepSummaryInfo stepSummaryInfo = null;

        if (stepSummaryDao != null) {
            // The timestamp is replaced by DateConvertUtils.getTimesmorning's result before the
            // lookup, so the query key differs from the raw bt_time the caller passed.
            bt_time = DateConvertUtils.getTimesmorning(bt_time);
            stepSummaryInfo = stepSummaryDao.getInfo(bt_time, bt_mac);
        }

        // The view is always notified, with a null info when the DAO is missing or no row matches.
        callback.updataView(vId, 0, stepSummaryInfo, null);
    }

    /**
     * 返回一周数据(List<StepSummaryInfo>)
     */
    public void getStepWeekFromDB(int vId, long bt_time) {
        List<StepSummaryInfo> list = null;
        if (stepSummaryDao != null) {
            // The week's range runs from the first to the seventh entry of getThisWeekTime's list,
            // so that list must hold at least seven values.
            List<Long> listWeek = DateTools.getThisWeekTime(bt_time);
            list = stepSummaryDao.getInfoIntervalList(listWeek.get(0), listWeek.get(6));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getStepWeekFromDB: list.size--->" + list.size());
            }
        }
        callback.updataView(vId, 0, null, list);
    }

    /**
     * 获取月数据（方法一）
     */
    public void getStepMonthFromDB(int vId, int year, int month) {
        List<StepSummaryInfo> list = null;
        if (stepSummaryDao != null) {
            // Rows are selected between the first-day and last-day values that DateTools gives for
            // the month; month is passed through as the caller gave it.
            list = stepSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getStepMonthFromDB: list.size--->" + list.size());
            }
        }
        callback.updataView(vId, 0, null, list);
    }

    /**
     * 年数据
     */
    public void getStepYearFromDB(int vId, int year) {
        List<StepSummaryInfo> list = new ArrayList<>();
        // Months 1 through 12 are queried one by one; months with no rows add nothing, so the list
        // can hold fewer than 12 entries and its index need not equal month - 1.
        for (int month = 1; month < 13; month++) {
            StepSummaryInfo stepSummaryInfo = getStepMonthData(year, month);
            if (stepSummaryInfo != null) {
                list.add(stepSummaryInfo);
            }
        }

        callback.updataView(vId, 0, null, list);
    }

    /**
     * 年数据--方法2（按月汇总，含有效天数与最大步数）
     *
     * @param vId
     * @param year
     */
    public void getStepYearFromDB2(int vId, int year) {
        List<StepSummaryInfo> list = new ArrayList<>();
        for (int month = 1; month < 13; month++) {
            StepSummaryInfo stepSummaryInfo = getStepYearData(year, month);
            if (stepSummaryInfo != null) {
                list.add(stepSummaryInfo);
            }
        }

        callback.updataView(vId, 0, null, list);
    }

    /**
     * Folds one month's rows into a single StepSummaryInfo whose bt_time is the month's first-day
     * value. For example, daily steps 3000, 8000 and 5000 give steps = 16000. Returns null when
     * the DAO is missing or the month has no rows.
     */
    private StepSummaryInfo getStepMonthData(int year, int month) {
        StepSummaryInfo stepSummaryInfo = null;

        if (stepSummaryDao != null) {
            List<StepSummaryInfo> list = stepSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));

            if (list != null && list.size() > 0) {
                stepSummaryInfo = new StepSummaryInfo();
                stepSummaryInfo.setBt_time(DateTools.getFirstDayOfMonth1(year, month));

                // Totals are kept in long so that a month of daily values does not overflow while
                // summing.
                long steps = 0;
                long calories = 0;
                long distance = 0;

                for (int i = 0; i < list.size(); i++) {
                    steps += list.get(i).getSteps();
                    calories += list.get(i).getCalories();
                    distance += list.get(i).getDistance();
                }
                stepSummaryInfo.setSteps(steps);
                stepSummaryInfo.setCalories(calories);
                stepSummaryInfo.setDistance(distance);
            }
        }

        return stepSummaryInfo;
    }

    /**
     * 获取某月的汇总数据（总步数、卡路里、距离、有效天数、最大步数）
     *
     * @param year
     * @param month
     * @return
     */
    private StepSummaryInfo getStepYearData(int year, int month) {
        StepSummaryInfo stepSummaryInfo = null;
        if (stepSummaryDao != null) {
            List<StepSummaryInfo> list = stepSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            LoggerUtil.e(TAG, "==>" + list.size());

            // validDay is the number of stored rows in the month; with daily steps 3000, 8000 and
            // 5000 it is 3, steps is 16000 and maxSteps is 8000.
            int validDay = list.size();
            if (list != null && list.size() > 0) {
                stepSummaryInfo = new StepSummaryInfo();
                stepSummaryInfo.setBt_time(DateTools.getFirstDayOfMonth1(year, month));

                long steps = 0;
                // Starting at 0 means a month whose rows all have zero or negative steps reports a
                // maxSteps of 0.
                long maxSteps = 0;
                long calories = 0;
                long distance = 0;

                for (int i = 0; i < list.size(); i++) {
                    long everyday_steps = list.get(i).getSteps();
                    if (everyday_steps > maxSteps) {
                        maxSteps = everyday_steps;
                    }
                    steps += list.get(i).getSteps();
                    calories += list.get(i).getCalories();
                    distance += list.get(i).getDistance();
                }

                stepSummaryInfo.setValidDay(validDay);
                stepSummaryInfo.setMaxSteps(maxSteps);
                stepSummaryInfo.setSteps(steps);
                stepSummaryInfo.setCalories(calories);
                stepSummaryInfo.setDistance(distance);
            }
        }

        return stepSummaryInfo;
    }

    /**
     * Returns the number of days in a month given as 1 to 12; month 2 of a leap year yields 29.
     */
    public static int getMonthDays(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 2 is stored as 1.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        // getActualMaximum depends only on the year and month already set, not on the day that
        // roll left in the calendar.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    /**
     * 请求服务器--下拉服务器的数据(bt_time传null)
     *
     * @param vId
     */
    public void getStepSummaryFromNet(int vId) {
        // Nothing is requested once callback is null, so no download starts after onDestroy.
        if (mContext != null && callback != null) {
            String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            String start_date = this.DEFAULT_START_DATE;
            // start_date comes from BasePresenter's DEFAULT_START_DATE; end_date and the second
            // request argument are sent as null.
            String end_date = null;

            StepSummaryInterface stepSummaryInterface = new StepSummaryInterface(mContext);
            stepSummaryInterface.getStepSummary(user_id, null, start_date, end_date, token, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int returnCode, int total, int total_page, String error, List list) {
                    if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                        if (list != null && list.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-步数-概要-成功-" + list.size());
                        } else {
                            LoggerUtil.e(TAG, "下拉-步数-概要-成功-0");
                        }
                    } else {
                        LoggerUtil.e(TAG, "下拉-步数-概要-失败");
                    }

                    // Storing depends only on the list being non-empty, not on returnCode, so rows
                    // are inserted whenever the response carries any.
                    if (list != null && list.size() > 0) {
                        if (stepSummaryDao != null) {
                            stepSummaryDao.insertInfoList(list);
                        }
                        LoggerUtil.i(TAG, "getStepSummaryFromNet: list size--->" + list.size());
                    } else {
                        LoggerUtil.i(TAG, "getStepSummaryFromNet: list null");
                    }

                    if (callback != null) {
                        // The view is notified once insertInfoList has stored the rows.
                        callback.updataView(vId, returnCode, null, null);
                    }
                }
            });
        }
    }

    /**
     * 请求服务器--上传服务器
     *
     * @param vId
     */
    public void setStepSummaryToNet(int vId) {
        // Upload needs the DAO as well, because the pending rows are read from it and later marked
        // through it.
        if (mContext != null && callback != null && stepSummaryDao != null) {
            String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);

            // The same list instance is captured by the response handler, so exactly these rows
            // are marked after success even if others become pending meanwhile.
            List<StepSummaryInfo> list = stepSummaryDao.getNeedUpload();//需要上传的数据

            if (list != null && list.size() > 0) {
                LoggerUtil.e(TAG, "上传-步数-概要-" + list.size());
                LoggerUtil.i(TAG, "setStepSummaryToNet: list--->" + list.size());

                StepSummaryInterface stepSummaryInterface = new StepSummaryInterface(mContext);
                stepSummaryInterface.setStepSummary(list, user_id, token, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int returnCode, int total, int total_page, String error, String data) {
                        // The view learns the outcome before the rows are marked, so a refresh
                        // triggered by this call may still see them as pending.
                        if (callback != null) {
                            callback.updataView(vId, returnCode, null, null);
                        }
                        // On any other returnCode setUpload is not called, so these rows are not
                        // marked.
                        if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                            LoggerUtil.e(TAG, "上传-步数-概要-成功");
                            if (list != null && list.size() > 0) {
                                if (stepSummaryDao != null) {
                                    stepSummaryDao.setUpload(list);
                                }
                            }
                        } else {
                            LoggerUtil.e(TAG, "上传-步数-概要-失败");
                        }
                    }
                });
            } else {
                LoggerUtil.e(TAG, "上传-步数-概要-0");
                LoggerUtil.i(TAG, "setStepSummaryToNet: list null");
            }
        }
    }

    /**
     * Drops the view reference so that late network responses skip their view update; the DB query
     * methods call callback without this check.
     */
    public void onDestroy() {
        callback = null;
    }
}
