/*
 * Manages single body-temperature readings in a DAO and turns each day's readings into a
 * TempSummaryInfo row. countTemp reads one day's readings, orders them by temperature and derives
 * the low, high and average values. It stores that row through an FD170TempSummaryPresenter.
 * countTodayTemp, countTodayBefore6DayData and getLastInfo drive this recount for today or earlier
 * days. The network methods download readings into the DAO on success, or upload getNeedUpload
 * rows and mark them with setUpload after success, reporting returnCode through the callback.
 * onDestroy clears the callback.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170TempDao;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.entity.db.TempSummaryInfo;
import com.zensatix.fd170.business.interfaces.TempInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FD170TempDaoPresenter extends BasePresenter {
    private static final String TAG = "TempPresenter";
    private Context mContext;
    /**
     * May be null if the factory gives no helper; the methods check it and otherwise return null,
     * 0 or do nothing.
     */
    private FD170TempDao tempDao;
    private ViewListCallback callback;
    // 按体温升序排序
    private Comparator<FD170TempInfo> mComparator = (o1, o2) -> {
        // Boxing into Double makes the comparison follow Double.compareTo, which orders NaN above
        // every other value and -0.0 below 0.0.
        Double num1 = new Double(o1.getTemp());
        Double num2 = new Double(o2.getTemp());
        return num1.compareTo(num2);
    };

    public FD170TempDaoPresenter(Context context, ViewListCallback callback) {
        mContext = context;
        this.callback = callback;
        //获取FD170TempDao实例
        tempDao = BaseDaoFactory.getInstance().getUserHelper(FD170TempDao.class,
                FD170TempInfo.class);
    }

    /**
     * 体温数据信息（当前只记录日志，不写入DB）
     *
     * @param info FD170TempInfo
     * @return boolean
     */
    public boolean setTempInfo(FD170TempInfo info) {
        boolean flag = false;

        if (tempDao != null && info != null) {
            Log.i(TAG, "setUserInfo: flag--->" + flag);
            LoggerUtil.i(TAG, "setUserInfo: flag--->" + flag, "net/status.txt", false);
        }
        return flag;
    }

    public int deleteAllToDB() {
        if (tempDao != null) {
            // The returned count is whatever the DAO reports; 0 is returned when there is no DAO.
            return tempDao.deleteAll();
        }
        return 0;
    }

    /**
     * 插入(更新)DB
     * 按 bt_time, bt_mac
     *
     * @param info FD170TempInfo
     */
    public void insertOrReplaceToDB(FD170TempInfo info) {
        if (tempDao != null) {
            tempDao.insertOrReplace(info);
        }
    }

    /**
     * 插入(已存在表可以更新)DB
     *
     * @param list List<FD170TempInfo>
     */
    public void insertOrReplaceToDB(List<FD170TempInfo> list) {
        if (tempDao != null && list != null) {
            Log.i(TAG, "insertOrReplaceToDB: TempInfos--->" + list.size());
            tempDao.insertInfoList(list);
            // For a non-empty batch, one line is written to LogData/TempInsertDB.txt with the
            // current time, the first row's bt_mac and the batch size.
            if (list.size() > 0) {
                FileUtils.writeToFileInRoot("LogData/", "TempInsertDB.txt",
                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis())
                                + "mac:" + list.get(0).getBt_mac() + "size:" + list.size() + "\n"
                        , false);
            }
        }
        // The view is notified with id 0 and status 1 whenever a callback is set, even when the
        // DAO or the list is null.
        if (callback != null) {
            callback.updataView(0, 1, null, null);
        }
    }

    /**
     * 获取DB体温数据信息
     *
     * @return List<FD170TempInfo>
     */
    public List<FD170TempInfo> getAllFromDB() {
        List<FD170TempInfo> list = null;
        if (tempDao != null) {
            list = tempDao.getAll();
        }
        return list;
    }

    /**
     * 单天
     */
    public void getTempFromDB(int vId, long bt_time, String bt_mac) {
        List<FD170TempInfo> list = null;
        if (tempDao != null) {
            list = tempDao.getInfoListOneDay(bt_time, bt_mac);
        }
        // The view is always notified, with a null list when there is no DAO.
        callback.updataView(vId, 0, null, list);
    }

    /**
     * 单天
     */
    public List<FD170TempInfo> getTempFromDB(long bt_time, String bt_mac) {
        List<FD170TempInfo> list = null;
        if (tempDao != null) {
            list = tempDao.getInfoListOneDay(bt_time, bt_mac);
        }
        return list;
    }

    /**
     * 统计今天之前最近的6天数据
     */
    public void countTodayBefore6DayData(String bt_mac) {
        // Each returned timestamp is summarised separately through countTemp; an empty or null
        // list does nothing.
        List<Long> bt_time = DateTools.todayBefore6DayTime();
        if (bt_time != null && bt_time.size() > 0) {
            for (int i = 0; i < bt_time.size(); i++) {
                countTemp(bt_time.get(i), bt_mac);
            }
        }
    }

    /**
     * 统计今天的数据
     */
    public void countTodayTemp(String bt_mac) {
        // bt_time is in seconds, matching countTemp, which multiplies it by 1000 to format the
        // date.
        Long bt_time = System.currentTimeMillis() / 1000;
        countTemp(bt_time, bt_mac);
    }

    /**
     * 统计每天体温数据--基于数据库
     */
    private void countTemp(Long bt_time, String bt_mac) {
        if (tempDao != null && bt_time != null) {
            // The day's readings are queried with 0 as the second argument; bt_mac is only stored
            // on the resulting summary row.
            List<FD170TempInfo> list = tempDao.getInfoListOneDayDesc(bt_time, 0);
            // After the ascending sort, index 0 holds the lowest temperature and the last index
            // holds the highest, which the low and high fields rely on.
            Collections.sort(list, mComparator);
            if (list != null && list.size() > 0) {
                Log.i(TAG, "countTodayTempToTempSummary: list--->" + list.size());
                // The summary presenter is built with a null callback, so storing the summary does
                // not notify any view.
                FD170TempSummaryPresenter tempSummaryPresenter = new FD170TempSummaryPresenter(mContext, null);
                String todayTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(bt_time * 1000));//当前遍历日期
                TempSummaryInfo tempSummaryInfo = new TempSummaryInfo();
                // The summary's bt_time is the DateTools.getTimesmorning result for the day, while
                // date is the yyyy-MM-dd text of the raw timestamp.
                tempSummaryInfo.setBt_time(DateTools.getTimesmorning(bt_time));
                tempSummaryInfo.setBt_mac(bt_mac);
                tempSummaryInfo.setDate(todayTime);
                tempSummaryInfo.setLow(list.get(0).getTemp());
                tempSummaryInfo.setHight(list.get(list.size() - 1).getTemp());
                double sum = 0;
                for (FD170TempInfo info : list) {
                    sum += info.getTemp();
                }
                // Readings of 36.5, 36.8 and 37.1 give low 36.5, high 37.1 and avg 110.4 / 3 =
                // 36.8.
                tempSummaryInfo.setAvg(sum / list.size());
                // Every recount sets isupload back to 0 on the summary row it writes.
                tempSummaryInfo.setIsupload(0);
                tempSummaryPresenter.insertOrReplaceToDB(tempSummaryInfo);
            }
        }
    }


    public FD170TempInfo getLastInfo(String bt_mac) {
        if (tempDao != null) {
            // Today's summary is recounted as a side effect before the last reading is returned.
            countTodayTemp(bt_mac);
            return tempDao.getLastInfo();
        }
        return null;
    }

    public List<FD170TempInfo> getNeedUpload() {
        if (tempDao != null) {
            return tempDao.getNeedUpload();
        }
        return null;
    }

    public void setUpload(List<FD170TempInfo> list) {
        if (tempDao != null) {
            tempDao.setUpload(list);
        }
    }

    /**
     * 请求服务器--下拉服务器的数据
     *
     * @param vId
     */
    public void getTempDetailFromNet(int vId) {
        if (mContext != null && callback != null) {
            String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            String bt_mac = null;
            String start_date = this.DEFAULT_START_DATE;
            // The download range uses BasePresenter's DEFAULT_START_DATE and DEFAULT_END_DATE, and
            // bt_mac is sent as null.
            String end_date = this.DEFAULT_END_DATE;

            TempInterface tempInterface = new TempInterface(mContext);
            tempInterface.getTempDetail(user_id, token, bt_mac, start_date, end_date,
                    new HttpResponseEntyCallBack<List>() {
                        @Override
                        public void onResponse(int returnCode, int total, int total_page, String error, List list) {
                            // Unlike the step download, rows are stored only when returnCode is
                            // HTTP_REQUEST_SUCCESS and the list is non-empty.
                            if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                                if (list != null && list.size() > 0) {
                                    LoggerUtil.e(TAG, "下拉-温度-详细-成功-" + list.size());
                                    if (tempDao != null) {
                                        LoggerUtil.i(TAG, "getTempDetailFromNet: list size--->" + list.size());
                                        tempDao.insertInfoList(list);
                                    }
                                } else {
                                    LoggerUtil.e(TAG, "下拉-温度-详细-成功-0");
                                }
                            } else {
                                LoggerUtil.e(TAG, "下拉-温度-详细-失败");
                            }

                            if (callback != null) {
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
    public void setTempDetailToNet(int vId) {
        if (mContext != null && callback != null && tempDao != null) {
            String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);

            // The captured list is the one marked after success, so only rows read here are
            // flagged as uploaded.
            List<FD170TempInfo> list = tempDao.getNeedUpload();
            if (list != null && list.size() > 0) {
                LoggerUtil.e(TAG, "上传-温度-详细-" + list.size());
                LoggerUtil.i(TAG, "setTempDetailToNet: list --->" + list.size());

                TempInterface tempInterface = new TempInterface(mContext);
                tempInterface.saveTempDetail(user_id, token, list, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int returnCode, int total, int total_page, String error, String data) {
                        // The view is told the result before setUpload runs, so an immediate
                        // refresh may still see these rows as pending.
                        if (callback != null) {
                            callback.updataView(vId, returnCode, null, null);
                        }

                        if (returnCode == StateCode.HTTP_REQUEST_SUCCESS) {
                            LoggerUtil.e(TAG, "上传-温度-详细-成功");
                            if (list != null && list.size() > 0) {
                                if (tempDao != null) {
                                    tempDao.setUpload(list);
                                }
                            }
                        } else {
                            LoggerUtil.e(TAG, "上传-温度-详细-失败");
                        }
                    }
                });
            } else {
                LoggerUtil.e(TAG, "上传-温度-详细-0");
                LoggerUtil.i(TAG, "setTempDetailToNet: list null");
            }
        }
    }

    /**
     * Drops the view reference; network handlers and insertOrReplaceToDB check for null, but
     * getTempFromDB with a vId calls it directly.
     */
    public void onDestroy() {
        callback = null;
    }
}
