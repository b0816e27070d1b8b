/*
 * Stores per-device step summaries in fd170_t_step_summary through the inherited base DAO. Lookups
 * are either SQL strings run through getCursor and getResult, or an entity carrying bt_mac passed
 * to the inherited query. Interval queries include both bt_time endpoints, and single-day lookups
 * match bt_time exactly, so callers must pass the same timestamp value the summary was saved
 * under. MAC strings go through quote, except in the two-argument interval query, which uses a
 * fixed MAC literal. getNeedUpload finds isupload 0 rows and setUpload rewrites them with isupload
 * 1.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/**
 * 步数总结
 */
public class FD170StepSummaryDao extends BaseUserDao<StepSummaryInfo> {
    private static final String TAG = "FD170StepSummaryDao";

    /**
     * Quotes and escapes the value for splicing into SQL; a null becomes the quoted text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 获取建表的sql
     */
    @Override
    public String createTable() {
        // Table definition is fetched by name from DBUpdate, once for logging and once for the
        // return.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_step_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_step_summary", false);
    }

    @Override
    public List<StepSummaryInfo> query(String where) {
        // The where text is appended as is and must be a full SQL condition.
        String querySql = "select * from fd170_t_step_summary where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new StepSummaryInfo());
    }

    @Override
    public boolean insertOrReplace(StepSummaryInfo entity) {
        return super.insertOrReplace(entity);
    }

    public void insertInfoList(List<StepSummaryInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * 获取所有的步数总结
     */
    public List<StepSummaryInfo> getAll() {
        // No bt_mac is set on the entity passed to the inherited query; an empty result becomes
        // null.
        List<StepSummaryInfo> list = query(new StepSummaryInfo());
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 返回某一设备的所有步数总结
     */
    public List<StepSummaryInfo> getAll(String regiestMacAdress) {
        // A null or empty MAC returns null without querying.
        if (!TextUtils.isEmpty(regiestMacAdress)) {
            StepSummaryInfo info = new StepSummaryInfo();
            info.setBt_mac(regiestMacAdress);
            List<StepSummaryInfo> list = query(info);
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * 删除所有的步数总结
     */
    public int deleteAll() {
        StepSummaryInfo info = new StepSummaryInfo();
        return delete(info);
    }

    /**
     * 获取某段时间默认设备的步数总结
     **/
    public List<StepSummaryInfo> getInfoIntervalList(long startTime, long endTime) {
        // Both bounds are inclusive: startTime 100 and endTime 200 return rows stamped 100 and
        // 200. The device is a fixed MAC literal rather than a parameter.
        String whereString = " " +
                "bt_time >= " + startTime + " and bt_time <= " + endTime + " and bt_mac = '"
                + "00:00:00:00:00:00" + "'";
        return query(whereString);
    }

    /**
     * 获取某段时间的步数总结
     **/
    public List<StepSummaryInfo> getInfoIntervalList(long startTime, long endTime, String regiestMacAdress) {
        // Inclusive bounds like the two-argument form, for the quoted MAC; an empty MAC yields
        // null rather than an empty list.
        if (!TextUtils.isEmpty(regiestMacAdress)) {
            String whereString = " bt_time >= " + startTime + " and " +
                    "bt_time <= " + endTime + "" + " and bt_mac = " + quote(regiestMacAdress);
            return query(whereString);
        }
        return null;
    }

    /**
     * 获取某一天的步数总结
     */
    public StepSummaryInfo getInfo(long time) {
        // Exact match on bt_time with no MAC filter; if several devices share that timestamp, the
        // first row getResult lists is returned.
        String whereString = " bt_time = " + time;
        List<StepSummaryInfo> list = query(whereString);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取某一天某一设备的步数总结
     */
    public StepSummaryInfo getInfo(long time, String mac) {
        // Exact bt_time match limited to the quoted MAC; an empty MAC or no match gives null.
        if (!TextUtils.isEmpty(mac)) {
            String whereString = " bt_time = " + time + " and bt_mac = " + quote(mac);
            List<StepSummaryInfo> list = query(whereString);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * 获取最后一条记录
     */
    public StepSummaryInfo getLastInfo() {
        // Newest summary across all devices, taken as the first row after sorting bt_time
        // descending.
        String sql = "select * from fd170_t_step_summary" +
                " order by bt_time desc";
        List<StepSummaryInfo> list = getResult(getCursor(sql), new StepSummaryInfo());
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取某一设备的最后一条记录
     */
    public StepSummaryInfo getLastInfo(String deviceMacAdress) {
        // Newest summary for one device; an empty MAC returns null without querying.
        if (!TextUtils.isEmpty(deviceMacAdress)) {

            String sql = "select * from fd170_t_step_summary" +
                    " where bt_mac = "
                    + quote(deviceMacAdress) + " order by bt_time desc";

            List<StepSummaryInfo> list = getResult(getCursor(sql), new StepSummaryInfo());
            if (list.size() > 0)
                return list.get(0);
        }
        return null;
    }

    /**
     * 获取需要上传的信息
     */
    public List<StepSummaryInfo> getNeedUpload() {
        // Unuploaded rows across all devices, null when there are none.
        String sql = "select * from fd170_t_step_summary where isupload == 0";
        List<StepSummaryInfo> list = getResult(getCursor(sql), new StepSummaryInfo());
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 设置步数总结信息的上传状态
     */
    public void setUpload(List<StepSummaryInfo> list) {
        // Each entity is flagged and written back one at a time through the base single-entity
        // insertOrReplace, whose boolean result is ignored; a null or empty list does nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                StepSummaryInfo info = list.get(i);
                info.setIsupload(1);
                super.insertOrReplace(info);
            }
        }
    }
}
