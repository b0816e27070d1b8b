/*
 * Stores blood-pressure summaries in zy017_t_bp_summary through the inherited base DAO. Lookups
 * come in all-device and per-device pairs: the per-device forms take a MAC, return null when it is
 * empty, and splice it in through quote. Interval queries include both bt_time bounds, and
 * latest-record queries sort by bt_time descending and take the first row. getNeedUpload returns
 * isupload 0 rows, and setUpload rewrites them with isupload 1 in one batch.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class ZY017BPSummaryDao extends BaseUserDao<ZY017BpSummaryInfo> {
    private static final String TAG = "ZY017BPSummaryDao";

    /**
     * Quotes and escapes the value; a null becomes the quoted text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 获取建表的sql
     */
    @Override
    public String createTable() {
        // Table definition is looked up by name from DBUpdate, once for the log and once for the
        // return.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "zy017_t_bp_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "zy017_t_bp_summary", false);
    }

    @Override
    public List<ZY017BpSummaryInfo> query(String where) {
        // The where text is appended as is, so it must be a complete SQL condition.
        String querySql = "select * from zy017_t_bp_summary where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new ZY017BpSummaryInfo());
    }

    @Override
    public boolean insertOrReplace(ZY017BpSummaryInfo entity) {
        return super.insertOrReplace(entity);
    }

    /**
     * Passes the whole list to the base list overload of insertOrReplace.
     */
    public void insertInfoList(List<ZY017BpSummaryInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * 返回所有血压总结
     */
    public List<ZY017BpSummaryInfo> getAll() {
        // A blank entity is passed to the inherited query; an empty result becomes null.
        ZY017BpSummaryInfo info = new ZY017BpSummaryInfo();
        List<ZY017BpSummaryInfo> list = query(info);
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 返回某个设备的血压总结
     */
    public List<ZY017BpSummaryInfo> getAll(String regiestMacAdress) {
        // A null or empty MAC returns null; otherwise the entity passed to the inherited query
        // carries that MAC.
        if (!TextUtils.isEmpty(regiestMacAdress)) {
            ZY017BpSummaryInfo info = new ZY017BpSummaryInfo();
            info.setBt_mac(regiestMacAdress);
            List<ZY017BpSummaryInfo> list = query(info);
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * 删除所有的血压总结记录
     */
    public int deleteAll() {
        ZY017BpSummaryInfo info = new ZY017BpSummaryInfo();
        return delete(info);
    }

    /**
     * 获取某段时间的血压总结
     **/
    public List<ZY017BpSummaryInfo> getInfoIntervalList(long startTime, long endTime) {
        // No MAC filter, and both bounds are inclusive, so a row stamped exactly endTime is
        // included.
        String whereString = " bt_time >= " + startTime + " and bt_time <= " + endTime;
        return query(whereString);
    }

    /**
     * 获取某段时间某一设备的血压总结
     **/
    public List<ZY017BpSummaryInfo> getInfoIntervalList(long startTime, long endTime, String regiestMacAdress) {
        // Same inclusive window limited to the quoted MAC; an empty MAC gives null.
        if (!TextUtils.isEmpty(regiestMacAdress)) {
            String whereString = " bt_time >= " + startTime + " and " +
                    "bt_time <= " + endTime + " and bt_mac = " + quote(regiestMacAdress);
            return query(whereString);
        }
        return null;
    }

    /**
     * 获取最后一条记录
     */
    public ZY017BpSummaryInfo getLastInfo() {
        // Newest summary across all devices, or null when the table is empty.
        String sql = "select * from zy017_t_bp_summary" +
                " order by bt_time desc";
        List<ZY017BpSummaryInfo> list = getResult(getCursor(sql), new ZY017BpSummaryInfo());
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取某一设备的最后一条记录
     */
    public ZY017BpSummaryInfo getLastInfo(String deviceMacAdress) {
        // Newest summary for one device; an empty MAC returns null without querying.
        if (!TextUtils.isEmpty(deviceMacAdress)){
            String sql = "select * from zy017_t_bp_summary" +
                    " where bt_mac = " + quote(deviceMacAdress) + " order by bt_time desc";
            List<ZY017BpSummaryInfo> list = getResult(getCursor(sql), new ZY017BpSummaryInfo());
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * 获取需要上传的信息
     */
    public List<ZY017BpSummaryInfo> getNeedUpload() {
        // Every unuploaded row regardless of device, null when none remain.
        String sql = "select * from zy017_t_bp_summary where isupload == 0";
        List<ZY017BpSummaryInfo> list = getResult(getCursor(sql), new ZY017BpSummaryInfo());
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 设置血压总结的上传状态
     */
    public void setUpload(List<ZY017BpSummaryInfo> list) {
        // A null or empty list does nothing. Entities are flagged in place, so the caller's
        // objects change too, then saved together through insertInfoList.
        if(list != null && list.size()>0){
            List<ZY017BpSummaryInfo> UploadList =  new ArrayList<>();
            for(int i=0;i<list.size();i++){
                ZY017BpSummaryInfo info = list.get(i);
                info.setIsupload(1);
                UploadList.add(info);
            }
            insertInfoList(UploadList);
        }


    }
}
