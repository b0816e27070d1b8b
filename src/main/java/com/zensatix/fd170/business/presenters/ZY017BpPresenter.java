/*
 * Presenter that links a blood-pressure record DAO, a summary presenter and a network interface to
 * a view callback. Database reads return lists directly or push them through
 * callback.updataView(vId, status, null, list). Month and year queries keep only records with
 * status 2 or only those with status 3 or 4. Daily statistics average one day's readings and store
 * them as summary records through ZY017BPSummaryPresenter. Network methods upload pending records
 * and mark them uploaded on success, or download pages into the DAO, using the shared page counter
 * and bpInfoList accumulator until an empty page arrives.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.ZY017BpDao;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.fd170.business.interfaces.ZY017BloodPressureInterface;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds a context for tokens and network interfaces, a view callback that onDestroy clears, and
 * the DAO every database method reads.
 */
public class ZY017BpPresenter extends BasePresenter {

    private static final String TAG = "BpPresenter";

    private Context mContext;
    /**
     * Receives every result as updataView(viewId, status, null, list). Network responses check it
     * for null, but getBpMonthFromDB and the year and month view methods call it directly, so they
     * need it still set.
     */
    private ViewListCallback callback;

    /**
     * Every method that touches the DAO first checks it for null and otherwise returns null, -1,
     * an empty list or nothing.
     */
    private ZY017BpDao bpDao;

    public ZY017BpPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
        // Fetched once per presenter, so all methods of one instance share the same DAO.
        bpDao = BaseDaoFactory.getInstance().getUserHelper(ZY017BpDao.class, ZY017BpInfo.class);
    }

    /**
     * 数据库相关
     */
    public void insertOrReplaceToDB(ZY017BpInfo info) {
        if (bpDao != null) {
            // Single inserts do not notify the view, unlike the list overload below.
            bpDao.insertOrReplace(info);
        }
    }

    public void insertOrReplaceToDB(List<ZY017BpInfo> list) {
        if (bpDao != null) {
            bpDao.insertInfoList(list);
        }
        // The view is told id 0, status 1 even when no DAO was available and nothing was written.
        if (callback != null) {
            callback.updataView(0, 1L, null, null);
        }
    }

    /**
     * 这是要替换的参数，第一个参数，第二个参数，现在把第一个替换成第2个
     */
    public int updateBpInfo(ZY017BpInfo info, ZY017BpInfo info2) {
        // Returns whatever updateBp returns, or -1 when there is no DAO.
        if (bpDao != null) {
            return bpDao.updateBp(info, info2);
        }
        return -1;
    }

    public ZY017BpInfo getLastInfo() {
        if (bpDao != null) {
            return bpDao.getLastInfo();
        }
        return null;
    }

    /**
     * Returns null when there is no DAO. Otherwise it returns the DAO's result for that day, which
     * may be null or empty; logging is the only branch.
     */
    public List<ZY017BpInfo> getBpFromDB(long date) {
        List<ZY017BpInfo> list = null;
        if (bpDao != null) {
            list = bpDao.getInfoListOneDay(date);
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getBpMeasureFromDB: list--->" + list.size());
            } else {
                Log.i(TAG, "getBpMeasureFromDB: list null");
            }
        }
        return list;
    }

    public List<ZY017BpInfo> getWeekBpInfoFromDB(long today) {
        // The one-element array only holds the DAO result for the return; nothing else captures
        // it.
        final List<ZY017BpInfo>[] list = new List[]{null};
        if (bpDao != null) {
            list[0] = bpDao.getWeekInfoList(today);
            if (list[0] != null && list[0].size() > 0) {
                Log.i(TAG, "getWeekBpInfoList: list--->" + list[0].size());
            } else {
                Log.i(TAG, "getWeekBpInfoList: list null");
            }
        }
        return list[0];
    }

    /**
     * Same as the week query but over the month the DAO derives from today.
     */
    public List<ZY017BpInfo> getMonthBpInfoFromDB(long today) {
        final List<ZY017BpInfo>[] list = new List[]{null};
        if (bpDao != null) {
            list[0] = bpDao.getMonthInfoList(today);
            if (list[0] != null && list[0].size() > 0) {
                Log.i(TAG, "getMonthBpInfoList: list--->" + list[0].size());
            } else {
                Log.i(TAG, "getMonthBpInfoList: list null");
            }
        }
        return list[0];
    }

    public void getBpMonthFromDB(int vId, int oclock, int month) {
        List<ZY017BpInfo> list = null;
        if (bpDao != null) {
            // This window runs to getLastDayOfMonth1 exactly, without the extra day that
            // getMonthNormalBpData adds.
            long first = DateTools.getFirstDayOfMonth1(oclock, month);
            long last = DateTools.getLastDayOfMonth1(oclock, month);
            list = bpDao.getInfoIntervalList(first, last);
            if (list != null && list.size() > 0) {
                Log.i(TAG, "getBpMonthFromDB: list.size--->" + list.size());
            }
        }
        // The list is delivered even when it is null because no DAO exists.
        callback.updataView(vId, 0, null, list);
    }

    /**
     * Scans months 12 down to 1, so the result is in descending order. With status-2 data only in
     * March and July, it returns [7, 3].
     */
    public List<Integer> getMonthNormal(int oclock) {
        List<Integer> monthList = new ArrayList<>();
        for (int m = 12; m > 0; m--) {
            List<ZY017BpInfo> list = getMonthNormalBpData(oclock, m);
            // The size check matters because getMonthNormalBpData returns an empty, non-null list
            // when a month has rows but none with status 2.
            if (list != null && list.size() > 0) {
                monthList.add(m);
            }
        }
        if (monthList.size() > 0) {
            return monthList;
        }
        // Returns null rather than an empty list when no month qualifies.
        return null;
    }

    /**
     * Mirrors getMonthNormal but counts months that contain status 3 or 4 records.
     */
    public List<Integer> getMonthAbnormal(int oclock) {
        List<Integer> monthList = new ArrayList<>();
        for (int m = 12; m > 0; m--) {
            List<ZY017BpInfo> list = getMonthAbnormalBpData(oclock, m);
            if (list != null && list.size() > 0) {
                monthList.add(m);
            }
        }
        if (monthList.size() > 0) {
            return monthList;
        }
        return null;
    }

    /**
     * 数据展示到界面--数据在回调中处理
     */
    public void getYearNormalBpFromDB(int vId, int oclock) {
        // Merges the filtered months from December down to January, so the combined list is
        // grouped by month in descending order. Months returning null add nothing.
        List<ZY017BpInfo> yearList = new ArrayList<>();
        List<Integer> monthList = new ArrayList<>();
        for (int m = 12; m > 0; m--) {
            List<ZY017BpInfo> list = getMonthNormalBpData(oclock, m);
            if (list != null) {
                yearList.addAll(list);
                monthList.add(m);
            }
        }
        callback.updataView(vId, 0, null, yearList);
    }

    public void getYearAbnormalBpFromDB(int vId, int oclock) {
        // Same year merge using the status 3 or 4 filter.
        List<ZY017BpInfo> yearList = new ArrayList<>();
        for (int m = 12; m > 0; m--) {
            List<ZY017BpInfo> list = getMonthAbnormalBpData(oclock, m);
            if (list != null) {
                yearList.addAll(list);
            }
        }
        callback.updataView(vId, 0, null, yearList);
    }

    /**
     * Returns null when there is no DAO or the month has no rows at all, and an empty list when
     * rows exist but none has status 2.
     */
    public List<ZY017BpInfo> getMonthNormalBpData(int oclock, int m) {
        List<ZY017BpInfo> normalList = new ArrayList<>();
        if (bpDao != null) {
            long first = DateTools.getFirstDayOfMonth1(oclock, m);
            // Timestamps here are in seconds, as countBPToSummary shows by dividing milliseconds
            // by 1000, so adding 86400 extends the upper bound by one day.
            long last = DateTools.getLastDayOfMonth1(oclock, m) + 24 * 60 * 60;
            List<ZY017BpInfo> list = bpDao.getInfoIntervalList(first, last);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    int status = list.get(i).getStatus();
                    int hgiValue = list.get(i).getHighValue();
                    int lowValue = list.get(i).getLowValue();
                    // Only status 2 is kept; the high and low values read above do not affect the
                    // choice.
                    if (status == 2) {
                        normalList.add(list.get(i));
                    }
                }
                return normalList;
            }
        }
        return null;
    }

    /**
     * Same window and return rules as getMonthNormalBpData, but keeps records whose status is 3 or
     * 4.
     */
    public List<ZY017BpInfo> getMonthAbnormalBpData(int oclock, int m) {
        List<ZY017BpInfo> abnormalList = new ArrayList<>();
        if (bpDao != null) {
            long first = DateTools.getFirstDayOfMonth1(oclock, m);
            long last = DateTools.getLastDayOfMonth1(oclock, m) + 24 * 60 * 60;
            List<ZY017BpInfo> list = bpDao.getInfoIntervalList(first, last);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    int status = list.get(i).getStatus();
                    int hgiValue = list.get(i).getHighValue();
                    int lowValue = list.get(i).getLowValue();
                    if (status == 3 || status == 4) {
                        abnormalList.add(list.get(i));
                    }
                }
                return abnormalList;
            }
        }
        return null;
    }

    /**
     * Unlike getMonthNormalBpData, this has no extra day on the upper bound and always sends a
     * non-null list, possibly empty, to the view.
     */
    public void monthNormalBpData(int vId, int oclock, int m) {
        List<ZY017BpInfo> normalList = new ArrayList<>();
        if (bpDao != null) {
            long first = DateTools.getFirstDayOfMonth1(oclock, m);
            long last = DateTools.getLastDayOfMonth1(oclock, m);
            List<ZY017BpInfo> list = bpDao.getInfoIntervalList(first, last);
            // The null check in the loop condition lets a null DAO result pass through as an empty
            // list.
            for (int i = 0; list != null && i < list.size(); i++) {
                int status = list.get(i).getStatus();
                int hgiValue = list.get(i).getHighValue();
                int lowValue = list.get(i).getLowValue();
                if (status == 2) {
                    normalList.add(list.get(i));
                }
            }
        }
        callback.updataView(vId, 0, null, normalList);
    }

    public void monthAbnormalBpData(int vId, int oclock, int m) {
        // Despite its name, this list collects status 3 or 4 records.
        List<ZY017BpInfo> normalList = new ArrayList<>();
        if (bpDao != null) {
            long first = DateTools.getFirstDayOfMonth1(oclock, m);
            long last = DateTools.getLastDayOfMonth1(oclock, m);
            List<ZY017BpInfo> list = bpDao.getInfoIntervalList(first, last);
            for (int i = 0; list != null && i < list.size(); i++) {
                int status = list.get(i).getStatus();
                int hgiValue = list.get(i).getHighValue();
                int lowValue = list.get(i).getLowValue();
                if (status == 3 || status == 4) {
                    normalList.add(list.get(i));
                }
            }
        }
        callback.updataView(vId, 0, null, normalList);
    }

    //获取bp最后一次测量值
    public List<ZY017BpInfo> getLastDayBpInfo() {
        List<ZY017BpInfo> list = null;
        if (bpDao != null) {
            // Passes straight through to the DAO, and returns null without one.
            list = bpDao.getLastDayBpInfo();
        }
        return list;
    }

    public void onDestroy() {
        // After this, network responses skip the view, but methods that call callback directly
        // would fail.
        callback = null;
    }

    /**
     * 统计相关
     */
    //计算bp并存入BpSummary
    public void countBPToSummary(String mac) {
        // Converts milliseconds to the seconds the DAO day queries use.
        countBP(System.currentTimeMillis() / 1000, mac);
    }

    //计算bp并存入BpSummary
    public void countBPToSummary() {
        // Without a mac, countBP stores the summary under DEFAULT_MAC.
        countBP(System.currentTimeMillis() / 1000);
    }

    public void countBPToSummary(long date) {
        // date should be in seconds, like the values the other overloads pass.
        countBP(date);
    }

    public void countTodayBefore6DayData(String mac) {
        //获取最近7天，之后全部计算
        List<Long> sevenTimeList = DateTools.todayBefore6DayTime();
        if (sevenTimeList != null && sevenTimeList.size() > 0) {
            for (int i = 0; i < sevenTimeList.size(); i++) {
                countBP(sevenTimeList.get(i), mac);
            }
        }
    }

    public void countTodayBefore6DayData() {
        //获取最近7天，之后全部计算
        List<Long> sevenTimeList = DateTools.todayBefore6DayTime();
        if (sevenTimeList != null && sevenTimeList.size() > 0) {
            for (int i = 0; i < sevenTimeList.size(); i++) {
                countBP(sevenTimeList.get(i));
            }
        }
    }


    /**
     * Averages one day's readings into a summary. Readings 120/80 pulse 70 and 131/85 pulse 75
     * give sums 251, 165, 145 and truncated averages 125, 82, 72.
     */
    private void countBP(Long aLong, String mac) {
        if (bpDao != null) {
            if (aLong != null) {
                List<ZY017BpInfo> list = bpDao.getInfoListOneDay(aLong);
                if (list != null && list.size() > 0) {
                    Log.i(TAG, "countBPToSummary: list--->" + list.size());
                    int highCount = 0;
                    int lowCount = 0;
                    int plusCount = 0;

                    for (int i = 0; i < list.size(); i++) {
                        highCount = highCount + list.get(i).getHighValue();
                        lowCount = lowCount + list.get(i).getLowValue();
                        plusCount = plusCount + list.get(i).getPlus();
                    }

                    // Division is safe because the size check above guarantees at least one
                    // record.
                    int highAverage = highCount / list.size();
                    int lowAverage = lowCount / list.size();
                    int plusAverage = plusCount / list.size();

                    // The summary presenter gets a null callback, so storing a summary never
                    // updates a view.
                    ZY017BPSummaryPresenter mPresenter = new ZY017BPSummaryPresenter(mContext, null);

                    ZY017BpSummaryInfo zy017BpSummaryInfo = new ZY017BpSummaryInfo();
                    // The summary is keyed to getTimesmorning of the day, so recomputing a day
                    // writes the same time and mac again through insertOrReplace.
                    zy017BpSummaryInfo.setBt_time(DateTools.getTimesmorning(aLong));
                    zy017BpSummaryInfo.setBt_mac(mac);
                    zy017BpSummaryInfo.setAverhighValue(highAverage);
                    zy017BpSummaryInfo.setAverlowValue(lowAverage);
                    zy017BpSummaryInfo.setAverplus(plusAverage);
                    // Every recompute sets the upload flag back to 0.
                    zy017BpSummaryInfo.setIsupload(0);
                    mPresenter.insertOrReplaceToDB(zy017BpSummaryInfo);
                } else {
                    Log.i(TAG, "countBPToSummary: list null");
                }
            }
        }
    }

    /**
     * Same averaging as the mac overload, storing DEFAULT_MAC as the device.
     */
    private void countBP(Long aLong) {
        if (bpDao != null) {
            if (aLong != null) {
                List<ZY017BpInfo> list = bpDao.getInfoListOneDay(aLong);
                if (list != null && list.size() > 0) {
                    Log.i(TAG, "countBPToSummary: list--->" + list.size());
                    int highCount = 0;
                    int lowCount = 0;
                    int plusCount = 0;

                    for (int i = 0; i < list.size(); i++) {
                        highCount = highCount + list.get(i).getHighValue();
                        lowCount = lowCount + list.get(i).getLowValue();
                        plusCount = plusCount + list.get(i).getPlus();
                    }

                    int highAverage = highCount / list.size();
                    int lowAverage = lowCount / list.size();
                    int plusAverage = plusCount / list.size();

                    ZY017BPSummaryPresenter mPresenter = new ZY017BPSummaryPresenter(mContext, null);

                    ZY017BpSummaryInfo zy017BpSummaryInfo = new ZY017BpSummaryInfo();
                    zy017BpSummaryInfo.setBt_time(DateTools.getTimesmorning(aLong));
                    zy017BpSummaryInfo.setBt_mac(DEFAULT_MAC);
                    zy017BpSummaryInfo.setAverhighValue(highAverage);
                    zy017BpSummaryInfo.setAverlowValue(lowAverage);
                    zy017BpSummaryInfo.setAverplus(plusAverage);
                    zy017BpSummaryInfo.setIsupload(0);
                    mPresenter.insertOrReplaceToDB(zy017BpSummaryInfo);
                } else {
                    Log.i(TAG, "countBPToSummary: list null");
                }
            }
        }
    }

    /**
     * Used after a full download: DataTools.BPDataCount turns a mixed list into summary records,
     * which are stored in one batch.
     */
    private void countBP(List<ZY017BpInfo> list) {
        if (list != null && list.size() > 0) {
            ZY017BPSummaryPresenter mPresenter = new ZY017BPSummaryPresenter(mContext, null);
            List<ZY017BpSummaryInfo> zy017BpSummaryInfo = DataTools.BPDataCount(list);
            mPresenter.insertOrReplaceToDB(zy017BpSummaryInfo);
        } else {
            Log.i(TAG, "countBPToSummary: list null");
        }
    }

    /**
     * 网络相关--start
     */
    private int page = 1;

    /**
     * Needs context, callback and DAO all present, otherwise it does nothing. The records from
     * getNeedUpload are sent with the stored user token.
     */
    public void saveBloodPressureDetailToNet(int vId) {
        if (mContext != null && callback != null && bpDao != null) {
            final String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            List<ZY017BpInfo> list = bpDao.getNeedUpload();
            if (list != null && list.size() > 0) {
                LoggerUtil.e(TAG, "上传-血压-详细-" + list.size());
                LoggerUtil.i(TAG, "setBloodPreesureDetailToNet: list--->" + list.size());
                new ZY017BloodPressureInterface(mContext).saveBloodPressureDetailToNet(token, list, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int status, int codeFirst, int codeSecond, String message, String object) {
                        if (callback != null) {
                            // The view hears the status before the DAO is updated.
                            callback.updataView(vId, status, null, null);
                        }
                        if (status == StateCode.HTTP_REQUEST_SUCCESS) {
                            LoggerUtil.e(TAG, "上传-血压-详细-成功");
                            // Marks exactly the records that were sent, so records added during
                            // the request stay pending.
                            bpDao.setUpload(list);
                        } else {
                            LoggerUtil.e(TAG, "上传-血压-详细-失败");
                        }
                    }
                });
            } else {
                LoggerUtil.e(TAG, "上传-血压-详细-" + 0);
                LoggerUtil.i(TAG, "setBloodPreesureDetailToNet: list is null");
            }
        }
    }

    /**
     * One-shot page query with caller-chosen range, type and page size. The list is forwarded only
     * on success; on failure the view gets null.
     */
    public void getBpListFromNet(int vId, String begin, String end, int type, int page, int size) {
        if (mContext != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            new ZY017BloodPressureInterface(mContext).getBpDetailListFromNet(begin, end, type, page, size, token, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int status, int codeFirst, int codeSecond, String message, List object) {
                    if (callback != null) {
                        if (status == StateCode.HTTP_REQUEST_SUCCESS) {
                            callback.updataView(vId, status, null, object);
                        } else {
                            callback.updataView(vId, status, null, null);
                        }
                    }

                }
            });
        }
    }

    /**
     * Collects every downloaded page of one getBpListFromNet run, for the final summary.
     */
    private List<ZY017BpInfo> bpInfoList;

    /**
     * Downloads pages of 8 from DEFAULT_START_DATE to today, calling itself after each non-empty
     * page. With 20 records, pages 1 to 3 return 8, 8 and 4, and page 4 is empty. The 20 records
     * are then summarized, page goes back to 1 and the view is notified once.
     */
    public void getBpListFromNet(int vId) {
        if (mContext != null) {
            String start = DEFAULT_START_DATE;//起始时间
            Calendar mCal = Calendar.getInstance();//获取当前日期
            // The end date is today as yyyy-MM-dd in the default time zone.
            String end = new SimpleDateFormat("yyyy-MM-dd").format(mCal.getTime());//结束时间
            // The accumulator is replaced only at page 1, so recursive calls append to it.
            if (page == 1) {
                bpInfoList = new ArrayList<>();
                bpInfoList.clear();
            }
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            new ZY017BloodPressureInterface(mContext).getBpDetailListFromNet(start, end, 0, page, 8, token, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int status, int codeFirst, int codeSecond, String message, List object) {
                    if (status == StateCode.HTTP_REQUEST_SUCCESS) {
                        if (object != null && object.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-血压-详细-页码-" + page + "-成功-" + object.size());
                            if (bpDao != null) {
                                LoggerUtil.i(TAG, "getBpListDetailFromNet: list size--->" + object.size());
                                // Each page is stored as it arrives, so pages fetched before a
                                // failure stay in the database.
                                bpDao.insertInfoList(object);
                            }
                            bpInfoList.addAll(object);
                            // The increment must come before the recursive call, which reads page
                            // to request the next one.
                            page = page + 1;
                            getBpListFromNet(vId);
                        } else {
                            // Resetting page lets the next call start a fresh download.
                            page = 1;
                            countBP(bpInfoList);
                            LoggerUtil.e(TAG, "下拉-血压-详细-成功-" + 0);
                            if (callback != null) {
                                callback.updataView(vId, status, null, null);
                            }
                        }
                    } else {
                        // A failed page also resets page. Earlier pages stay in the DAO but are
                        // not summarized.
                        page = 1;
                        LoggerUtil.e(TAG, "下拉-血压-详细-失败");
                        if (callback != null) {
                            callback.updataView(vId, status, null, null);
                        }
                    }
                }
            });
        }
    }

    public void editBpDetailToNet(int vId, long id, ZY017BpInfo info) {
        if (mContext != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            // Sends the edited record for the given id; the view receives only the status.
            new ZY017BloodPressureInterface(mContext).editBpDetailToNet(id, token, info, new HttpResponseEntyCallBack<String>() {
                @Override
                public void onResponse(int status, int codeFirst, int codeSecond, String message, String object) {
                    if (callback != null) {
                        callback.updataView(vId, status, null, null);
                    }
                }
            });
        }
    }

    public void getBpMeasureDateFromNet(int vId, int year) {
        if (mContext != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            // Asks for the measurement dates of a year; the list is forwarded only on success.
            new ZY017BloodPressureInterface(mContext).getBpMeasureDateFromNet(year, token, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int status, int codeFirst, int codeSecond, String message, List object) {
                    if (callback != null) {
                        if (status == StateCode.HTTP_REQUEST_SUCCESS) {
                            callback.updataView(vId, status, null, object);
                        } else {
                            callback.updataView(vId, status, null, null);
                        }
                    }
                }
            });
        }
    }

    public void getSingleBpDetailFromNet(int vId, long needDate) {
        if (mContext != null) {
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            // Fetches details for needDate; on failure the view gets the status with a null list.
            new ZY017BloodPressureInterface(mContext).getSingleBpDetailFromNet(needDate, token, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int status, int codeFirst, int codeSecond, String message, List object) {
                    if (callback != null) {
                        if (status == StateCode.HTTP_REQUEST_SUCCESS) {
                            callback.updataView(vId, status, null, object);
                        } else {
                            callback.updataView(vId, status, null, null);
                        }
                    }
                }
            });
        }
    }
    /**
     * 网络相关--end
     */
}
