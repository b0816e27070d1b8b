/*
 * Keeps blood-oxygen summary rows for the current user in a local DAO and moves them between the
 * database, the server and a ViewListCallback. Local reads cover a week, a month or a year. The
 * year read folds each month into one row that holds that month's highest high and lowest low. The
 * download stores whatever rows come back and then reports the code. The upload sends pending rows
 * and marks them on success, and onDestroy clears the callback that both network handlers test.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170Spo2SummaryDao;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.fd170.business.interfaces.Spo2SummaryInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ClassName    : FD170Spo2SummaryPresenter
 * PackageName  : com.zensatix.fd170.business.presenters
 * @Description : 血氧-概要数据的业务处理逻辑类;
 */

public class FD170Spo2SummaryPresenter extends BasePresenter {
    private static final String TAG = "FD170Spo2SummaryPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private FD170Spo2SummaryDao spo2SummaryDao;

    public FD170Spo2SummaryPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;

        // The DAO is taken once from the shared factory for this entity class and may be null.
        // Each method checks it, so without a DAO writes do nothing and reads yield a null or
        // empty list.
        spo2SummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170Spo2SummaryDao.class, Spo2SummaryInfo.class);
    }

    /**
     * Writes one row through the DAO's insert-or-replace; the list overload below passes a whole
     * list in one call.
     */
    public void insertOrReplaceToDB(Spo2SummaryInfo spo2SummaryInfo) {
        if (spo2SummaryDao != null) {
            spo2SummaryDao.insertOrReplace(spo2SummaryInfo);
        }
    }

    public void insertOrReplaceToDB(List<Spo2SummaryInfo> spo2SummaryInfoList) {
        if (spo2SummaryDao != null) {
            spo2SummaryDao.insertInfoList(spo2SummaryInfoList);
        }
    }

    /**
     * Bounds are entries 0 and 6 of the list DateTools.getThisWeekTime returns, so that list must
     * hold at least seven day stamps. The view always gets code 0, and the list is null when there
     * is no DAO.
     */
    public void getSpo2WeekFromDB(int vId, long timeStamp) {
        List<Spo2SummaryInfo> spo2SummaryInfos = null;
        if (spo2SummaryDao != null) {
            List<Long> weekDayBetweenTime = DateTools.getThisWeekTime(timeStamp);
            spo2SummaryInfos = spo2SummaryDao.getInfoIntervalList(weekDayBetweenTime.get(0), weekDayBetweenTime.get(6));
            if (spo2SummaryInfos != null && spo2SummaryInfos.size() > 0) {
                Log.i(TAG, "getSpo2WeekFromDB: list.size--->" + spo2SummaryInfos.size());
            }
        }
        callback.updataView(vId, 0, null, spo2SummaryInfos);
    }

    /**
     * Same flow as the week read, bounded by the first and last day of the month as DateTools
     * computes them.
     */
    public void getSpo2MonthFromDB(int vId, int year, int month) {
        List<Spo2SummaryInfo> spo2SummaryInfos = null;
        if (spo2SummaryDao != null) {
            spo2SummaryInfos = spo2SummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (spo2SummaryInfos != null && spo2SummaryInfos.size() > 0) {
                Log.i(TAG, "getSpo2MonthFromDB: list.size--->" + spo2SummaryInfos.size());
            }
        }

        callback.updataView(vId, 0, null, spo2SummaryInfos);
    }

    /**
     * Months with no stored rows are skipped, so the view gets a non-null list of zero to twelve
     * rows in calendar order, always with code 0.
     */
    public void getSpo2YearFromDB(int vId, int year) {
        List<Spo2SummaryInfo> spo2SummaryInfos = new ArrayList<Spo2SummaryInfo>();
        for (int month = 1; month < 13; month++) {
            Spo2SummaryInfo spo2SummaryInfo = getMonthData(year, month);
            if (spo2SummaryInfo != null) {
                spo2SummaryInfos.add(spo2SummaryInfo);
            }
        }

        callback.updataView(vId, 0, null, spo2SummaryInfos);
    }

    /**
     * Builds a fresh row with bt_time set to the month's first day, the largest hight and the
     * smallest low, found by sorting the queried list twice. Rows with hight 97, 99, 98 and low
     * 92, 90, 95 give hight 99 and low 90. Other fields keep their defaults, and null means no
     * rows or no DAO.
     */
    private Spo2SummaryInfo getMonthData(int year, int month) {
        if (spo2SummaryDao != null) {
            List<Spo2SummaryInfo> spo2SummaryInfos = spo2SummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
            if (spo2SummaryInfos != null && spo2SummaryInfos.size() > 0) {
                Spo2SummaryInfo spo2SummaryInfo = new Spo2SummaryInfo();
                spo2SummaryInfo.setBt_time(DateTools.getFirstDayOfMonth1(year, month));
                Collections.sort(spo2SummaryInfos, mComparator);
                spo2SummaryInfo.setHight(spo2SummaryInfos.get(0).getHight());

                Collections.sort(spo2SummaryInfos, mComparatorlow);
                spo2SummaryInfo.setLow(spo2SummaryInfos.get(0).getLow());

                return spo2SummaryInfo;
            }
        }
        return null;
    }

    /**
     * Largest hight first: comparing a 97 row with a 99 row gives 99 - 97 = 2, which is positive,
     * so the 99 row sorts ahead.
     */
    private Comparator<Spo2SummaryInfo> mComparator = new Comparator<Spo2SummaryInfo>() {
        @Override
        public int compare(Spo2SummaryInfo lhs, Spo2SummaryInfo rhs) {
            return rhs.getHight() - lhs.getHight();
        }
    };

    /**
     * Smallest low first, so element 0 carries the month's minimum.
     */
    private Comparator<Spo2SummaryInfo> mComparatorlow = new Comparator<Spo2SummaryInfo>() {
        @Override
        public int compare(Spo2SummaryInfo lhs, Spo2SummaryInfo rhs) {
            return lhs.getLow() - rhs.getLow();
        }
    };

    /**
     * Sends nothing unless the context and the callback are both set. The user id and token are
     * read from shared preferences at call time, and the start is the BasePresenter default date.
     */
    public void getSpo2SummaryFromNet(int vId) {
        if (mContext != null && callback != null) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            String startTime = DEFAULT_START_DATE;

            Spo2SummaryInterface spo2SummaryInterface = new Spo2SummaryInterface(mContext);
            spo2SummaryInterface.getSpo2Summary(token, userId, null, startTime, new HttpResponseEntyCallBack<List>() {
                @Override
                public void onResponse(int code, int index, int requestCount, String msg, List object) {
                    // A code of 10 is treated as success here and in the upload below.
                    if (code == StateCode.HTTP_REQUEST_SUCCESS) {//此处作为直接更新页面的处理;
                        if (object != null && object.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-血氧-概要-成功-" + object.size());
                        } else {
                            LoggerUtil.e(TAG, "下拉-血氧-概要-成功-" + 0);
                        }
                    } else {
                        LoggerUtil.e(TAG, "下拉-血氧-概要-失败");
                    }

                    // Rows are stored whenever the response has any, whatever code says.
                    // This still happens after onDestroy.
                    if (object != null && object.size() > 0 && spo2SummaryDao != null) {
                        LoggerUtil.i(TAG, "getSpo2SummaryFromNet: list size--->" + object.size());
                        spo2SummaryDao.insertInfoList(object);
                    }

                    if (callback != null) {
                        // The view gets the raw code once the rows are stored.
                        callback.updataView(vId, code, null, null);
                    }
                }
            });
        }
    }

    /**
     * With a null or empty pending list no request is made and the view hears nothing. Otherwise
     * the view gets the raw code before the rows are marked.
     */
    public void setSpo2SummaryToNet(int vId) {
        if (mContext != null && callback != null && spo2SummaryDao != null) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);

            List<Spo2SummaryInfo> list = spo2SummaryDao.getNeedUpload();
            if (list != null && list.size() > 0) {
                LoggerUtil.e(TAG, "上传-血氧-概要-" + list.size());
                LoggerUtil.i(TAG, "setSpo2SummaryToNet: list--->" + list.size());
                Spo2SummaryInterface spo2SummaryInterface = new Spo2SummaryInterface(mContext);
                spo2SummaryInterface.setSpo2Summary(token, userId, list, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int code, int index, int requestCount, String msg, String object) {
                        if (callback != null) {
                            callback.updataView(vId, code, null, null);
                        }

                        if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                            LoggerUtil.e(TAG, "上传-血氧-概要-成功");
                            if (list != null && list.size() > 0 && spo2SummaryDao != null) {
                                // Marks exactly the list that was sent, and only on success. After
                                // a failure those rows stay pending for the next upload.
                                spo2SummaryDao.setUpload(list);
                            }

                        } else {
                            LoggerUtil.e(TAG, "上传-血氧-概要-失败");
                        }
                    }
                });
            } else {
                LoggerUtil.e(TAG, "上传-血氧-概要-" + 0);
                LoggerUtil.i(TAG, "setSpo2SummaryToNet: list null");
            }
        }
    }

    /**
     * Only the callback is cleared, so the context and DAO stay reachable from any request still
     * in flight.
     */
    public void onDestroy() {
        callback = null;
    }
}
