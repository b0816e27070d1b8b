/*
 * Reads and writes pressure rows in fd170_t_press. Conditions are passed as strings to
 * query(String), which adds the select and where. Each mac overload escapes the mac and returns
 * null for an empty one. getLastDayPressInfo chains two lookups: it first finds the newest
 * bt_time, then loads that timestamp's day through getInfoListOneDay. Pending uploads are rows
 * with isupload 0, and setUpload rewrites them as a batch with the flag set to 1.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170PressureDao extends BaseUserDao<PressInfo> {
    private static final String TAG = "FD170PressureDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_press", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_press", false);
    }

    @Override
    public List<PressInfo> query(String querySql) {
        // The caller passes only the condition, optionally followed by order by.
        querySql = "select * from fd170_t_press where " + querySql;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new PressInfo());
    }

    @Override
    public boolean insertOrReplace(PressInfo infoPressure) {
        return super.insertOrReplace(infoPressure);
    }

    public void insertInfoList(List<PressInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    public List<PressInfo> getAll() {
        // Returns null rather than an empty list.
        List<PressInfo> result = query(new PressInfo());
        if (result != null && result.size() > 0)
            return result;
        else
            return null;
    }

    public List<PressInfo> getAll(String mac) {
        // A null or empty mac yields null without a query.
        if (!TextUtils.isEmpty(mac)) {
            PressInfo infoDB = new PressInfo();
            infoDB.setBt_mac(mac);
            List<PressInfo> result = query(infoDB);
            if (result != null && result.size() > 0)
                return result;
        }
        return null;
    }

    public int deleteAll() {
        return delete(new PressInfo());
    }

    public List<PressInfo> getInfoListOneDay(long time) {
        long morningTime = DateConvertUtils.getTimesmorning(time);
        long nightTime = DateConvertUtils.getTimesnight(time);
        // The window is half-open between the DateConvertUtils bounds and includes every mac,
        // newest first.
        String sql = " bt_time >= " + morningTime +
                " and bt_time < " + nightTime +
                " order by bt_time desc";
        return query(sql);
    }

    public List<PressInfo> getInfoListOneDay(long time, String mac) {
        long morningTime = DateConvertUtils.getTimesmorning(time);
        long nightTime = DateConvertUtils.getTimesnight(time);
        if (!TextUtils.isEmpty(mac)) {
            String sql = " bt_time >= " + morningTime +
                    " and bt_time < " + nightTime +
                    " and bt_mac = " + DatabaseUtils.sqlEscapeString(mac) +
                    " order by bt_time desc";
            return query(sql);
        }
        return null;
    }

    /**
     * 获得最后一条记录值
     */
    public PressInfo getLastInfo() {
        // Sorted newest first, so element 0 is the latest row from any device.
        String sql = "select * from fd170_t_press order by bt_time desc";
        List<PressInfo> result = getResult(getCursor(sql), new PressInfo());
        if (result.size() > 0)
            return result.get(0);
        else
            return null;
    }

    /**
     * 获得最后一条记录值
     */
    public PressInfo getLastInfo(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            // The latest row for one device only.
            String sql = "select * from fd170_t_press where bt_mac = " + DatabaseUtils.sqlEscapeString(mac) + " order by bt_time desc";
            List<PressInfo> result = getResult(getCursor(sql), new PressInfo());
            if (result.size() > 0)
                return result.get(0);
        }
        return null;
    }

    /**
     * 获得最后一天的压力数据
     */
    public List<PressInfo> getLastDayPressInfo() {
        // Only bt_time is selected, because just the newest timestamp is needed. If that row's
        // time is T, the result is getInfoListOneDay(T): rows from getTimesmorning(T) up to but
        // not including getTimesnight(T), across every mac.
        String sql = "select bt_time from fd170_t_press order by bt_time desc";
        List<PressInfo> result = getResult(getCursor(sql), new PressInfo());
        if (result.size() > 0) {
            long time = result.get(0).getBt_time();
            return getInfoListOneDay(time);
        } else
            return null;
    }

    /**
     * 获得最后一天的压力数据
     */
    public List<PressInfo> getLastDayPressInfo(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            // The same mac is used for both the timestamp lookup and the day query, so the day
            // returned is that device's latest.
            String sql = "select bt_time from fd170_t_press where bt_mac = " + DatabaseUtils.sqlEscapeString(mac) + " order by bt_time desc";
            List<PressInfo> result = getResult(getCursor(sql), new PressInfo());
            if (result.size() > 0) {
                long time = result.get(0).getBt_time();
                return getInfoListOneDay(time, mac);
            }
        }
        return null;
    }

    /**
     * 获取未上传的记录
     */
    public List<PressInfo> getNeedUpload() {
        // SQLite reads == as =, and this selects pending rows from all devices.
        String sql = "select * from fd170_t_press where isupload == 0";
        List<PressInfo> result = getResult(getCursor(sql), new PressInfo());
        if (result.size() > 0)
            return result;
        else
            return null;
    }

    /**
     * 批量更新为已经上传
     */
    public void setUpload(List<PressInfo> sourceList) {
        if (sourceList != null && sourceList.size() > 0) {
            List<PressInfo> dbInfoList = new ArrayList<>();
            for (int i = 0; i < sourceList.size(); i++) {
                PressInfo dbInfo = sourceList.get(i);
                // The caller's objects are flagged in place before the batch write.
                dbInfo.setIsupload(1);
                dbInfoList.add(dbInfo);
            }
            // The flagged rows are written back in a single batch through the inherited list
            // insertOrReplace.
            insertInfoList(dbInfoList);
        }
    }
}
