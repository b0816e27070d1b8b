/*
 * Turns raw step rows into daily summaries and moves step data between the database, the server
 * and a ViewListCallback. Rows come in from the caller or from a download. The download,
 * countTodayStep and countTodayBefore6DayData sum rows with DataTools.SportDataCount and store the
 * result through a new FD170StepSummaryPresenter built without a callback. Local reads return
 * today's summary, a day split into periods, a device's last row, or distance and calorie totals
 * for a range. Uploads send pending rows and mark them on success, while the three statistics
 * calls only pass the server list to the view.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170StepDao;
import com.zensatix.fd170.business.entity.SportPeriodInfo;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.interfaces.StepInterface;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/**
 * ClassName    : FD170StepPresenter
 * PackageName  : com.zensatix.fd170.business.presenters
 */

public class FD170StepPresenter extends BasePresenter {
    private static final String TAG = "FD170StepPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private FD170StepDao stepDao;

    public FD170StepPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;

        // The DAO may be null. Each method checks it, and then the totals fall back to 0 and the
        // reads to null.
        stepDao = BaseDaoFactory.getInstance().getUserHelper(FD170StepDao.class, StepInfo.class);
    }

    /**
     * Stores the rows without recomputing any summary. It then always notifies the view with id 0
     * and code 1, even when nothing was stored because the list or the DAO was null.
     */
    public void insertOrReplaceToDB(List<StepInfo> stepInfos) {
        if (stepDao != null && stepInfos != null) {
            LoggerUtil.i(TAG, "insertOrReplaceToDB: StepInfos size--->" + stepInfos.size());
            stepDao.insertInfoList(stepInfos);
        }

        if (callback != null) {
            callback.updataView(0, 1, null, null);
        }
    }

    /**
     * Passes the current time in epoch seconds, not the day's midnight. For 1,700,000,000,123 ms
     * the value is 1,700,000,000, and it goes to getInfoListOneDay unchanged.
     */
    public void countTodayStep() {
        long currentDayZeroTamp = System.currentTimeMillis() / 1000;
        countStep(currentDayZeroTamp);
    }

    /**
     * Recomputes the summary of each day stamp DateTools.todayBefore6DayTime returns, one
     * countStep call per stamp. A null or empty list does nothing.
     */
    public void countTodayBefore6DayData() {//把前6天的都统计一次;
        List<Long> todayBefore6DayTamp = DateTools.todayBefore6DayTime();
        if (todayBefore6DayTamp != null && todayBefore6DayTamp.size() > 0) {
            for (int i = 0; i < todayBefore6DayTamp.size(); i++) {
                countStep(todayBefore6DayTamp.get(i));
            }
        }
    }

    /**
     * 统计步数详细数据并将结果存入db;
     * @param stepInfos
     */
    private void countStep(List<StepInfo> stepInfos) {
        if (stepInfos != null && stepInfos.size() > 0) {
            // The list overload of SportDataCount yields several summaries, and they are stored as
            // returned. Unlike the per-day overload, mac and isupload are not set here.
            List<StepSummaryInfo> stepSummaryInfos = DataTools.SportDataCount(stepInfos);

            if (stepSummaryInfos != null) {
                // Each call builds its own FD170StepSummaryPresenter with no callback and uses it
                // only to store the summaries.
                FD170StepSummaryPresenter summaryPresenter = new FD170StepSummaryPresenter(mContext, null);
                summaryPresenter.insertOrReplaceToDB(stepSummaryInfos);
            }
        } else {
            LoggerUtil.i(TAG, "countStep: getInfoListOneDay is null");
        }
    }

    /**
     * Sums one day's rows into a single summary for the given stamp, tags it with DEFAULT_MAC and
     * isupload 0, and stores it through insert-or-replace. A day with no rows writes nothing, and
     * a null stamp or DAO is skipped.
     */
    private void countStep(Long currentDayZeroTamp) {
        if (stepDao != null && currentDayZeroTamp != null) {
            List<StepInfo> stepInfos = stepDao.getInfoListOneDay(currentDayZeroTamp);
            if (stepInfos != null && stepInfos.size() > 0) {
                StepSummaryInfo stepSummaryInfo = DataTools.SportDataCount(stepInfos, currentDayZeroTamp);
                if (stepSummaryInfo != null) {
                    stepSummaryInfo.setBt_mac(DEFAULT_MAC);
                    stepSummaryInfo.setIsupload(0);

                    FD170StepSummaryPresenter summaryPresenter = new FD170StepSummaryPresenter(mContext, null);
                    summaryPresenter.insertOrReplaceToDB(stepSummaryInfo);
                }
            } else {
                LoggerUtil.i(TAG, "countStep: getInfoListOneDay is null");
            }
        }
    }

    public StepSummaryInfo getStepFromDB(String mac) {
        if (stepDao != null) {
            // DateTools.initTimeStap is called once for the query and again for the summary. An
            // empty list still goes to SportDataCount; only a null list or a missing DAO gives
            // null. The row count also goes to the named log file.
            List<StepInfo> stepInfoList = stepDao.getInfoListOneDay(DateTools.initTimeStap(), mac);
            if (stepInfoList != null) {
                LoggerUtil.i(TAG, "getStepFromDB: mac--->" + mac + "; list.size()-->" + stepInfoList.size(), "LogData/bleDataSync.txt", false);
                return DataTools.SportDataCount(stepInfoList, DateTools.initTimeStap());
            }
        }
        return null;
    }

    public StepSummaryInfo getStepFromDB() {
        if (stepDao != null) {
            // Same as the device overload but with no mac filter and no file log.
            List<StepInfo> stepInfoList = stepDao.getInfoListOneDay(DateTools.initTimeStap());
            if (stepInfoList != null) {
                return DataTools.SportDataCount(stepInfoList, DateTools.initTimeStap());
            }
        }
        return null;
    }

    /**
     * Splits the day of timeStamp into periods with DataTools.divideSportByHour, passing 30, and
     * sends them to the view with code 0. The list is null when there is no DAO or the query
     * returned null.
     */
    public void getStepFromDB(int vId, long timeStamp) {
        List<SportPeriodInfo> sportPeriodInfos = null;
        if (stepDao != null) {
            List<StepInfo> stepInfoList = stepDao.getInfoListOneDay(timeStamp);
            if (stepInfoList != null) {
                sportPeriodInfos = DataTools.divideSportByHour(stepInfoList, 30);
            }
        }

        callback.updataView(vId, 0, null, sportPeriodInfos);
    }

    /**
     * Same periods as the view variant, returned to the caller instead.
     */
    public List<SportPeriodInfo> getStepFromDB(long timeStamp) {
        if (stepDao != null) {
            List<StepInfo> stepInfoList = stepDao.getInfoListOneDay(timeStamp);
            if (stepInfoList != null) {
                return DataTools.divideSportByHour(stepInfoList, 30);
            }
        }

        return null;
    }

    public StepInfo getLastInfo(String mac) {
        if (stepDao != null) {
            return stepDao.getLastInfo(mac);
        }
        return null;
    }

    /**
     * 获取时间段内的总里程
     * @param startStamp
     * @param endStamp
     * @param mac
     * @return
     */
    public long getAllDistances(long startStamp, long endStamp, String mac) {
        // A missing DAO yields 0, which a caller cannot tell apart from a range with no distance;
        // the calorie totals below behave the same.
        if (stepDao != null) {
            return stepDao.getAllDistances(startStamp, endStamp, mac);
        }
        return 0;
    }

    /**
     * Same total, but filtered by currentVersion and currentDeviceAddress in place of a mac.
     */
    public long getAllDistances(long startStamp, long endStamp, int currentVersion, String currentDeviceAddress) {
        if (stepDao != null) {
            return stepDao.getAllDistances(startStamp, endStamp, currentVersion, currentDeviceAddress);
        }
        return 0;
    }

    /**
     * 获取时间段内的总卡路里
     * @param startStamp
     * @param endStamp
     * @param mac
     * @return
     */
    public long getAllCalorie(long startStamp, long endStamp, String mac) {
        if (stepDao != null) {
            return stepDao.getAllCalorie(startStamp, endStamp, mac);
        }
        return 0;
    }

    public long getAllCalorie(long startStamp, long endStamp, int currentVersion, String currentDeviceAddress) {
        if (stepDao != null) {
            return stepDao.getAllCalorie(startStamp, endStamp, currentVersion, currentDeviceAddress);
        }
        return 0;
    }

    /**
     * Requests nothing unless the context and the callback are set. The start is the BasePresenter
     * default date, and the user id and token are read from shared preferences.
     */
    public void getStepDetailFromNet(int vId) {
        if (mContext != null && callback != null) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);

            String startTime = DEFAULT_START_DATE;

            StepInterface stepInterface = new StepInterface(mContext);
            stepInterface.getStepDetail(userId, null, startTime, token, new HttpResponseEntyCallBack<List<StepInfo>>() {
                @Override
                public void onResponse(int code, int index, int requestCount, String msg, List<StepInfo> object) {
                    if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                        if (object != null && object.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-步数-详细-成功-" + object.size());
                        } else {
                            LoggerUtil.e(TAG, "下拉-步数-详细-成功-" + 0);
                        }
                    } else {
                        LoggerUtil.e(TAG, "下拉-步数-详细-失败");
                    }

                    if (object != null && object.size() > 0 && stepDao != null) {
                        LoggerUtil.i(TAG, "getStepDetailFromNet: list size--->" + object.size());
                        // The rows are stored first. countStep then works on the downloaded list
                        // itself, not on a fresh read of each day, so the summaries cover only the
                        // rows in this response.
                        stepDao.insertInfoList(object);
                        countStep(object);
                    }

                    if (callback != null) {
                        callback.updataView(vId, code, null, null);
                    }
                }
            });
        }
    }

    /**
     * With no pending rows no request is sent and the view is not notified. The handler keeps the
     * list it sent, so rows stored while the request runs stay pending.
     */
    public void setStepDetailToNet(int vId) {
        if (mContext != null && callback != null && stepDao != null) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);

            List<StepInfo> stepInfoList = stepDao.getNeedUpload();
            if (stepInfoList != null && stepInfoList.size() > 0) {
                LoggerUtil.e(TAG, "上传-步数-详细-" + stepInfoList.size());
                LoggerUtil.i(TAG, "setStepDetailToNet: list--->" + stepInfoList.size());
                StepInterface stepInterface = new StepInterface(mContext);
                stepInterface.setStepDetail(userId, token, stepInfoList, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int code, int index, int requestCount, String msg, String object) {
                        if (callback != null) {
                            // The view gets the raw code, unlike the statistics calls, which
                            // turn it into 1 or 0.
                            callback.updataView(vId, code, null, null);
                        }

                        if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                            LoggerUtil.e(TAG, "上传-步数-详细-成功");
                            if (stepInfoList != null && stepInfoList.size() > 0 && stepDao != null) {
                                // Only the list that was sent is marked, and only when code
                                // is 10. After a failure the rows stay pending for the next
                                // upload.
                                stepDao.setUploadState(stepInfoList);
                            }
                        } else {
                            LoggerUtil.e(TAG, "上传-步数-详细-失败");
                        }
                    }
                });
            } else {
                LoggerUtil.e(TAG, "上传-步数-详细-" + 0);
                LoggerUtil.i(TAG, "setStepDetailToNet: list null");
            }
        }
    }

    /**
     * Sends only the token with the range and cycle. The DAO goes unused here but must be non-null
     * for the request to go out. On success the view gets code 1 and the server list; on any other
     * code it gets 0 and null.
     */
    public void getStepStatistics(int vId, String startTime, String endTime, String cycle) {
        if (mContext != null && callback != null && stepDao != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            StepInterface stepInterface = new StepInterface(mContext);

            stepInterface.getStepStatistics(startTime, endTime, cycle, token, new HttpResponseEntyCallBack<List<StepInfo>>() {
                @Override
                public void onResponse(int code, int index, int requestCount, String msg, List<StepInfo> object) {
                    if (callback != null) {
                        if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                            callback.updataView(vId, 1, null, object);
                        } else {
                            callback.updataView(vId, 0, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow and 1 or 0 mapping as the step statistics, for calories.
     */
    public void getCaloriesStatistics(int vId, String startTime, String endTime, String cycle) {
        if (mContext != null && callback != null && stepDao != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            StepInterface stepInterface = new StepInterface(mContext);

            stepInterface.getCaloriesStatistics(startTime, endTime, cycle, token, new HttpResponseEntyCallBack<List<StepInfo>>() {
                @Override
                public void onResponse(int code, int index, int requestCount, String msg, List<StepInfo> object) {
                    if (callback != null) {
                        if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                            callback.updataView(vId, 1, null, object);
                        } else {
                            callback.updataView(vId, 0, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow and 1 or 0 mapping as the step statistics, for distance.
     */
    public void getDistanceStatistics(int vId, String startTime, String endTime, String cycle) {
        if (mContext != null && callback != null && stepDao != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            StepInterface stepInterface = new StepInterface(mContext);

            stepInterface.getDistanceStatistics(startTime, endTime, cycle, token, new HttpResponseEntyCallBack<List<StepInfo>>() {
                @Override
                public void onResponse(int code, int index, int requestCount, String msg, List<StepInfo> object) {
                    if (callback != null) {
                        if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                            callback.updataView(vId, 1, null, object);
                        } else {
                            callback.updataView(vId, 0, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears only the callback. Requests in flight still write to the database and mark uploads,
     * but their handlers skip the view.
     */
    public void onDestroy() {
        if (callback != null) callback = null;
    }
}
