/*
 * Handles HRV rows in fd170_t_hrv. Each convenience lookup except getNeedUpload filters by the
 * device mac read from SharedPreferencesUser under DB_MAC, and returns null when that value is
 * empty. There are two kinds of day window. getInfoListOneDay takes its bounds from
 * DateConvertUtils, while the getOneDay methods use time itself as the start and add 86400
 * seconds. getNeedUpload lists pending rows, and setUpload marks each one and writes it back
 * individually.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170HrvDao extends BaseUserDao<HrvInfo> {
    private static final String TAG = "FD170HrvDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_hrv", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_hrv", false);
    }

    @Override
    public List<HrvInfo> query(String querySql) {
        // The caller supplies only the condition after where.
        querySql = "select * from fd170_t_hrv where " + querySql;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new HrvInfo());
    }

    @Override
    public boolean insertOrReplace(HrvInfo infoDB) {
        return super.insertOrReplace(infoDB);
    }

    public void insertInfoList(List<HrvInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    public List<HrvInfo> getAll() {
        // With no stored mac the method returns null instead of every row.
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)) {
            HrvInfo infoDB = new HrvInfo();
            infoDB.setBt_mac(mac);
            // The probe entity passed to the inherited query has only bt_mac set.
            List<HrvInfo> result = query(infoDB);
            if (result != null && result.size() > 0)
                return result;
        }
        return null;
    }

    public int deleteAll() {
        return delete(new HrvInfo());
    }

    /**
     * 获得某一天带有时间前0点-0点的测量数据
     *
     * @param time 时间（单位秒）
     */
    public List<HrvInfo> getInfoListOneDay(long time) {
        long morningTime = DateConvertUtils.getTimesmorning(time);
        long nightTime = DateConvertUtils.getTimesnight(time);
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)) {
            // The window is half-open between the DateConvertUtils bounds. No order by is added.
            String sql = " bt_time >= " + morningTime +
                    " and bt_time < " + nightTime +
                    " and bt_mac = " + DatabaseUtils.sqlEscapeString(mac);
            return query(sql);
        }
        return null;
    }

    /**
     * 获得某一天带有时间前0点-0点的测量数据
     *
     * @param time 时间（单位秒）
     */
    public List<HrvInfo> getOneDayViewInfo(long time) {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)) {
            // time is used as given, not rounded to a day start. 24 * 60 * 60 is 86400, so time
            // 1000 covers bt_time 1000 through 87399, oldest first.
            String sql = "select * from fd170_t_hrv where bt_time >= " + time +
                    " and bt_time < " + (time + 24 * 60 * 60) +
                    " and bt_mac = " + DatabaseUtils.sqlEscapeString(mac) +
                    " order by bt_time asc";
            List<HrvInfo> result = getResult(getCursor(sql), new HrvInfo());
            if (result.size() > 0)
                return result;
        }
        return null;
    }

    /**
     * 获得某一天带有时间前0点-0点的最早的测量数据
     *
     * @param time 时间（单位秒）
     */
    public HrvInfo getOneDayFirstInfo(long time) {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)) {
            String sql = "select * from fd170_t_hrv where bt_time >= " + time +
                    " and bt_time < " + (time + 24 * 60 * 60) +
                    " and bt_mac = " + DatabaseUtils.sqlEscapeString(mac) +
                    " order by bt_time asc";
            // The same window in ascending order, so element 0 is the earliest reading in it.
            List<HrvInfo> result = getResult(getCursor(sql), new HrvInfo());
            if (result.size() > 0)
                return result.get(0);
        }
        return null;
    }

    /**
     * 获得某一天带有时间前0点-0点的最近的测量数据
     *
     * @param time 时间（单位秒）
     */
    public HrvInfo getOneDayLastInfo(long time) {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)) {
            String sql = "select * from fd170_t_hrv where bt_time >= " + time +
                    " and bt_time < " + (time + 24 * 60 * 60) +
                    " and bt_mac = " + DatabaseUtils.sqlEscapeString(mac) +
                    " order by bt_time desc";
            // Descending order makes element 0 the latest reading within the 86400-second window.
            List<HrvInfo> result = getResult(getCursor(sql), new HrvInfo());
            if (result.size() > 0)
                return result.get(0);
        }
        return null;
    }

    /**
     * 获得最后一条记录值
     */
    public HrvInfo getLastInfo() {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)) {
            // Gives the newest reading for the stored mac, with no time limit.
            String sql = "select * from fd170_t_hrv where bt_mac = " + DatabaseUtils.sqlEscapeString(mac) + " order by bt_time desc";
            List<HrvInfo> result = getResult(getCursor(sql), new HrvInfo());
            if (result.size() > 0)
                return result.get(0);
        }
        return null;
    }

    /**
     * 获取未上传的记录
     */
    public List<HrvInfo> getNeedUpload() {
        // This lookup has no mac filter, so pending rows from every device are returned.
        String sql = "select * from fd170_t_hrv where isupload == 0";
        List<HrvInfo> result = getResult(getCursor(sql), new HrvInfo());
        if (result.size() > 0)
            return result;
        else
            return null;
    }

    /**
     * 批量更新为已经上传
     */
    public void setUpload(List<HrvInfo> sourceList) {
        if (sourceList != null && sourceList.size() > 0) {
            for (int i = 0; i < sourceList.size(); i++) {
                HrvInfo dbInfo = sourceList.get(i);
                // The caller's objects are flagged in place.
                dbInfo.setIsupload(1);
                // Each row gets its own single-row insertOrReplace call, so a list of n rows makes
                // n writes.
                super.insertOrReplace(dbInfo);
            }
        }
    }
}
