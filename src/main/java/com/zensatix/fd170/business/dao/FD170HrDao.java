/*
 * Reads and writes heart-rate rows in fd170_t_hr. Most lookups are built as condition strings and
 * sent through query(String), which adds the select and where. getAll and deleteAll instead go
 * through the inherited entity-based query and delete. The day queries take their bounds from
 * DateConvertUtils. Each mac overload escapes the mac with sqlEscapeString and returns null for an
 * empty mac. The upload pair works together: getNeedUpload finds rows with isupload 0, and
 * setUpload sets them to 1 and writes them back.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170HrDao extends BaseUserDao<HrInfo> {
    private static final String TAG = "FD170HrDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_hr", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_hr", false);
    }

    @Override
    public List<HrInfo> query(String querySql) {
        // The caller's text is appended straight after where, so it must be a valid condition,
        // optionally followed by order by.
        querySql = "select * from fd170_t_hr where " + querySql;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new HrInfo());
    }

    @Override
    public boolean insertOrReplace(HrInfo infoDB) {
        return super.insertOrReplace(infoDB);
    }

    public void insertInfoList(List<HrInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    public List<HrInfo> getAll() {
        // An empty result becomes null, so callers need a null check rather than an isEmpty check.
        List<HrInfo> result = query(new HrInfo());
        if (result != null && result.size() > 0)
            return result;
        else
            return null;
    }

    public List<HrInfo> getAll(String mac) {
        // A null or empty mac skips the query and yields null instead of matching every row.
        if (!TextUtils.isEmpty(mac)) {
            HrInfo infoDB = new HrInfo();
            // The probe entity passed to the inherited query carries only bt_mac.
            infoDB.setBt_mac(mac);
            List<HrInfo> result = query(infoDB);
            if (result != null && result.size() > 0)
                return result;
        }
        return null;
    }

    public int deleteAll() {
        return delete(new HrInfo());
    }

    /**
     * 获得某一天带有时间前0点-0点的测量数据
     *
     * @param time 时间（单位秒）
     */
    public List<HrInfo> getInfoListOneDay(long time) {
        long morningTime = DateConvertUtils.getTimesmorning(time);
        long nightTime = DateConvertUtils.getTimesnight(time);
        // The window is half-open: a row at exactly morningTime is included, and a row at exactly
        // nightTime is not. Rows from every mac are returned, newest first.
        String sql = " bt_time >= " + morningTime +
                " and bt_time < " + nightTime +
                " order by bt_time desc";
        return query(sql);
    }

    /**
     * 获得某一天带有时间前0点-0点的测量数据
     *
     * @param time 时间（单位秒）
     */
    public List<HrInfo> getInfoListOneDay(long time, String mac) {
        long morningTime = DateConvertUtils.getTimesmorning(time);
        long nightTime = DateConvertUtils.getTimesnight(time);
        if (!TextUtils.isEmpty(mac)) {
            String sql = " bt_time >= " + morningTime +
                    " and bt_time < " + nightTime +
                    " and bt_mac = " + DatabaseUtils.sqlEscapeString(mac);
            return query(sql);
        }
        return null;
    }

    /**
     * 获得某一天带有时间前0点-0点的测量数据 时间排序 降序
     *
     * @param time 时间（单位秒）
     */
    public List<HrInfo> getInfoListOneDayDesc(long time) {
        long morningTime = DateConvertUtils.getTimesmorning(time);
        long nightTime = DateConvertUtils.getTimesnight(time);
        // The window bounds match getInfoListOneDay; newest rows come first and no mac filter
        // applies.
        String sql = " bt_time >= " + morningTime +
                " and bt_time < " + nightTime +
                " order by bt_time desc";
        return query(sql);
    }

    /**
     * 获得某一天带有时间前0点-0点的测量数据 时间排序 降序
     *
     * @param time 时间（单位秒）
     */
    public List<HrInfo> getInfoListOneDayDesc(long time, String mac) {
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
    public HrInfo getLastInfo() {
        // Rows are sorted newest first, so element 0 is the latest reading from any device.
        String sql = "select * from fd170_t_hr order by bt_time desc";
        List<HrInfo> result = getResult(getCursor(sql), new HrInfo());
        if (result.size() > 0)
            return result.get(0);
        else
            return null;
    }

    /**
     * 获得最后一条记录值
     */
    public HrInfo getLastInfo(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            // The same lookup restricted to one device; an empty mac returns null before any query
            // runs.
            String sql = "select * from fd170_t_hr where bt_mac = " + DatabaseUtils.sqlEscapeString(mac) + " order by bt_time desc";
            List<HrInfo> result = getResult(getCursor(sql), new HrInfo());
            if (result.size() > 0)
                return result.get(0);
        }
        return null;
    }

    /**
     * 获取未上传的记录
     */
    public List<HrInfo> getNeedUpload() {
        // Rows whose isupload is 0 are still pending. The method returns null once none remain.
        String sql = "select * from fd170_t_hr where isupload = 0";
        List<HrInfo> result = getResult(getCursor(sql), new HrInfo());
        if (result.size() > 0)
            return result;
        else
            return null;
    }

    /**
     * 批量更新为已经上传
     */
    public void setUpload(List<HrInfo> sourceList) {
        if (sourceList != null && sourceList.size() > 0) {
            List<HrInfo> dbInfoList = new ArrayList<>();
            for (int i = 0; i < sourceList.size(); i++) {
                HrInfo dbInfo = sourceList.get(i);
                // The flag is set on the caller's own objects, so the list passed in shows
                // isupload 1 after the call.
                dbInfo.setIsupload(1);
                dbInfoList.add(dbInfo);
            }
            // The whole batch goes through the inherited list insertOrReplace in one call.
            insertInfoList(dbInfoList);
        }
    }
}
