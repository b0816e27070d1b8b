/*
 * Stores pressure readings through a DAO, turns readings into per-day average summaries written
 * through FD170PressSummaryPresenter, and syncs readings with the server through PressInterface.
 * The DAO is fetched once in the constructor, and each method that uses it checks it for null
 * first. A missing DAO makes those methods do nothing or return null. Results reach the view
 * through ViewListCallback.updataView, which gets the caller's view id and a status. onDestroy
 * clears the callback, so replies that arrive later still write to the DAO but skip the view
 * update.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170PressureDao;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.interfaces.PressInterface;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/**
 * Keeps the context for preferences and network calls, the DAO, and the view callback; the
 * callback is null after onDestroy.
 */
public class FD170PressurePresenter extends BasePresenter {
    private static final String TAG = "FD170PressurePresenter";

    private FD170PressureDao pressureDao;
    private Context mContext;
    private ViewListCallback callback;

    public FD170PressurePresenter(Context context, ViewListCallback listCallback) {
        this.mContext = context;
        this.callback = listCallback;
        // The DAO comes from the shared BaseDaoFactory, keyed by DAO class and entity class; if
        // this is null, the inserts and queries below silently do nothing.
        pressureDao = BaseDaoFactory.getInstance(). getUserHelper(FD170PressureDao.class, PressInfo.class);
    }

    /**
     * 将压力数据组，插入本地
     */
    public void insertOrReplaceToDB(List<PressInfo> list) {
        if (pressureDao != null) {
            pressureDao.insertInfoList(list);
        }
        if (callback != null) {
            // The view gets id 0 and status 1L whether or not the insert ran, so it cannot tell a
            // missing DAO from a successful write.
            callback.updataView(0, 1L, null, null);
        }

    }

    /**
     * 获取最后一条压力数据
     */
    public PressInfo getLastInfo() {
        if (pressureDao != null) {
            return pressureDao.getLastInfo();
        }
        return null;
    }

    /**
     * 将单天的压力数据进行统计、插入数据库
     */
    public void countPressToSummary(String mac) {
        // Milliseconds are divided by 1000, so the day reference passed to countPressure is in
        // seconds.
        Long currentTime = System.currentTimeMillis() / 1000;
        countPressure(currentTime, mac);
    }

    /**
     * 将单天的压力数据进行统计、插入数据库
     */
    public void countPressToSummary() {
        Long currentTime = System.currentTimeMillis() / 1000;
        countPressure(currentTime);
    }

    /**
     * 将今天前6天的数据进行统计、插入数据库
     */
    public void countTodayBefore6DayData(String mac) {
        // Each returned time is summarized as its own day, giving at most one summary per day; a
        // day with no readings is only logged.
        List<Long> beforeTimes = DateTools.todayBefore6DayTime();
        if (beforeTimes != null && beforeTimes.size() > 0) {
            for (int i = 0; i < beforeTimes.size(); i++) {
                countPressure(beforeTimes.get(i), mac);
            }
        }

    }

    /**
     * 将今天前6天的数据进行统计、插入数据库
     */
    public void countTodayBefore6DayData() {
        List<Long> beforeTimes = DateTools.todayBefore6DayTime();
        if (beforeTimes != null && beforeTimes.size() > 0) {
            for (int i = 0; i < beforeTimes.size(); i++) {
                countPressure(beforeTimes.get(i));
            }
        }

    }

    /**
     * 压力数据统计处理
     */
    private void countPressure(Long currentTime, String mac) {
        if (pressureDao != null) {
            if (currentTime != null) {
                List<PressInfo> list = pressureDao.getInfoListOneDay(currentTime);
                if (list != null && list.size() > 0) {
                    Log.i(TAG, "countPressToSummary: list--->" + list.size());
                    // The average uses integer division on an int sum, so the fraction is dropped:
                    // readings 80, 81 and 83 sum to 244, and 244 / 3 stores 81.
                    int aver = 0;
                    for (int i = 0; i < list.size(); i++) {
                        aver = aver + list.get(i).getPressure();
                    }
                    FD170PressSummaryPresenter summaryPresenter = new FD170PressSummaryPresenter(mContext, null);
                    PressSummaryInfo info = new PressSummaryInfo();
                    // The time is taken through getTimesmorning, so every moment within the same
                    // day gives the same bt_time for the summary.
                    info.setBt_time(DateTools.getTimesmorning(currentTime));
                    info.setBt_mac(mac);
                    info.setAverPressure(aver / list.size());
                    // A value of 0 marks the summary as not yet sent to the server.
                    info.setIsupload(0);
                    summaryPresenter.insertOrReplaceToDB(info);

                } else {
                    Log.i(TAG, "countPressToSummary: list null");
                }
            }
        }
    }

    /**
     * 压力数据统计处理（默认MAC）
     */
    private void countPressure(Long currentTime) {
        if (pressureDao != null) {
            if (currentTime != null) {
                List<PressInfo> list = pressureDao.getInfoListOneDay(currentTime);
                if (list != null && list.size() > 0) {
                    Log.i(TAG, "countPressToSummary: list--->" + list.size());
                    int aver = 0;
                    for (int i = 0; i < list.size(); i++) {
                        aver = aver + list.get(i).getPressure();
                    }
                    FD170PressSummaryPresenter summaryPresenter = new FD170PressSummaryPresenter(mContext, null);
                    PressSummaryInfo info = new PressSummaryInfo();
                    info.setBt_time(DateTools.getTimesmorning(currentTime));
                    // Works the same way as the MAC overload but stores DEFAULT_MAC, for callers
                    // that have no device address.
                    info.setBt_mac(DEFAULT_MAC);
                    info.setAverPressure(aver / list.size());
                    info.setIsupload(0);
                    summaryPresenter.insertOrReplaceToDB(info);

                } else {
                    Log.i(TAG, "countPressToSummary: list null");
                }
            }
        }
    }

    /**
     * 压力数据统计处理
     */
    private void countPressure(List<PressInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            Log.i(TAG, "countPressToSummary: list--->" + infoList.size());
            FD170PressSummaryPresenter summaryPresenter = new FD170PressSummaryPresenter(mContext, null);
            // Unlike the per-day overloads, this builds summaries from the whole given list
            // through DataTools.pressDataCount, so the list may span several days; all results are
            // inserted in one call.
            List<PressSummaryInfo> summaryInfo = DataTools.pressDataCount(infoList);
            summaryPresenter.insertOrReplaceToDB(summaryInfo);
        } else {
            Log.i(TAG, "countPressToSummary: list null");
        }
    }

    /**
     * 获取指定日期的分组包含详情数据
     */
    public List<PressInfo> getPressureFromDB(long time) {
        List<PressInfo> infoList = null;
        if (pressureDao != null) {
            // Returns null when there is no DAO, otherwise whatever the DAO returns; an empty
            // result is only logged.
            infoList = pressureDao.getInfoListOneDay(time);
            if (infoList != null && infoList.size() > 0) {
                Log.i(TAG, "getPressureFromDB: list--->" + infoList.size());
            } else {
                Log.i(TAG, "getPressureFromDB: list null");
            }
        }
        return infoList;
    }

    /**
     * 从数据库获取最后一天的数据组
     */
    public List<PressInfo> getLastDayPressInfo() {
        if (pressureDao != null) {
            return pressureDao.getLastDayPressInfo();
        }
        return null;
    }


    /**
     * 从网络获取压力详细
     */
    public void getPressDetailFromNet(final int vId) {
        if (mContext != null && callback != null) {
            //1、获取用户信息
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            //2、请求服务器下拉
            String bTime = DEFAULT_START_DATE;
            String eTime = null;
            String isFirst = null;
            PressInterface pressInterface = new PressInterface(mContext);
            // The callback uses a raw List, and its elements go straight to insertInfoList and
            // countPressure as PressInfo.
            pressInterface.getPressDetail(token, userId, bTime, eTime, isFirst, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int status, int requestCode, int what, String msg, List response) {
                    if (status == StateCode.HTTP_REQUEST_SUCCESS) {//请求成功
                        if (response != null && response.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-压力-详细-成功-" + response.size());
                            if (pressureDao != null) {
                                LoggerUtil.i(TAG, "getPressDetailFromNet: list size--->" + response.size());
                                pressureDao.insertInfoList(response);
                                //将压力数据进行统计、插入数据库
                                countPressure(response);
                            }
                        } else {
                            LoggerUtil.e(TAG, "下拉-压力-详细-成功-0");
                        }

                    } else {//请求失败
                        LoggerUtil.e(TAG, "下拉-压力-详细-失败");

                    }
                    // The view is told the status for success, empty and failed replies alike,
                    // unless onDestroy cleared the callback before the reply came.
                    if (callback != null) {
                        callback.updataView(vId, status, null, null);
                    }


                }
            });
        }
    }

    /**
     * 上传压力详细到服务器
     */
    public void setPressDetailToNet(final int vId) {
        if (mContext != null && callback != null) {
            //1、获取用户信息
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            //2、读取本地需要上传的数据
            final List<PressInfo> list;
            if (pressureDao != null) {
                // The list is final so the response callback can mark exactly these rows as
                // uploaded.
                list = pressureDao.getNeedUpload();
            } else {
                return;
            }
            //3、请求服务器上传
            if (list != null && list.size() > 0) {
                LoggerUtil.e(TAG, "上传-压力-详细-" + list.size());
                LoggerUtil.i(TAG, "setPressDetailToNet: list--->" + list.size());
                PressInterface pressInterface = new PressInterface(mContext);
                pressInterface.setPressDetail(token, userId, list, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int status, int requestCode, int what, String msg, String response) {
                        if (callback != null) {
                            // The view is notified before the rows are marked, and on both success
                            // and failure.
                            callback.updataView(vId, status, null, null);
                        }
                        if (status == StateCode.HTTP_REQUEST_SUCCESS) {//请求成功
                            LoggerUtil.e(TAG, "上传-压力-详细-成功");
                            //将数据，更改为上传
                            if (list != null && list.size() > 0) {
                                if (pressureDao != null) {
                                    // Rows are marked only after a successful reply; after a
                                    // failure they stay unmarked.
                                    pressureDao.setUpload(list);
                                }
                            }

                        } else {//请求失败
                            LoggerUtil.e(TAG, "上传-压力-详细-失败");

                        }

                    }
                });
            } else {
                // With nothing to upload, the callback is never called, so the view gets no update
                // for this case.
                LoggerUtil.e(TAG, "上传-压力-详细-0");
                LoggerUtil.i(TAG, "setPressDetailToNet: list null");
            }
        }
    }

    public void onDestroy() {
        // Only the callback is dropped, and pending network replies can still insert and mark rows
        // through the DAO.
        callback = null;
    }
}
