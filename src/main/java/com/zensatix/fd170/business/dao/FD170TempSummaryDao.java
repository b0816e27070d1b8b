/*
 * Stores temperature summaries in fd170_t_temp_summary through the inherited base DAO. getAll,
 * getInfoIntervalList and getLastInfo take no MAC argument: they read the current device from the
 * DB_MAC preference in SharedPreferencesUser and return null when it is empty. Interval queries
 * include both bt_time bounds. getNeedUpload lists isupload 0 rows across all devices, and
 * setUpload flags them as uploaded.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.TempSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170TempSummaryDao extends BaseUserDao<TempSummaryInfo> {
    private static final String TAG = "FD170TempSummaryDao";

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
        // Table definition comes from DBUpdate by name, fetched once for the log and once for the
        // return.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_temp_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_temp_summary", false);
    }

    @Override
    public List<TempSummaryInfo> query(String where) {
        // The where text is appended as is and must be a full condition.
        String querySql = "select * from fd170_t_temp_summary where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new TempSummaryInfo());
    }

    @Override
    public boolean insertOrReplace(TempSummaryInfo entity) {
        return super.insertOrReplace(entity);
    }

    public void insertInfoList(List<TempSummaryInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * 获取当前设备所有的体温总结
     */
    public List<TempSummaryInfo> getAll() {
        // The entity passed to the inherited query carries the preference MAC; an empty preference
        // or an empty result gives null.
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            TempSummaryInfo temp = new TempSummaryInfo();
            temp.setBt_mac(bt_mac);
            List<TempSummaryInfo> list = query(temp);
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * 删除所有的体温总结记录
     */
    public int deleteAll() {
        TempSummaryInfo info = new TempSummaryInfo();
        return delete(info);
    }

    /**
     * 获取某段时间的体温总结
     **/
    public List<TempSummaryInfo> getInfoIntervalList(long startTime, long endTime) {
        // Inclusive on both ends, so a range of 0 to 86400 also returns a row stamped 86400.
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (TextUtils.isEmpty(bt_mac)) {
            return null;
        } else {
            String whereString = " bt_time >= " + startTime + " and "
                    + "bt_time <= " + endTime
                    + " and bt_mac = " + quote(bt_mac);
            return query(whereString);
        }
    }

    /**
     * 获取当前设备的最后一条记录
     */
    public TempSummaryInfo getLastInfo() {
        // Newest summary for the preference MAC, taken as the first row in descending bt_time
        // order.
        String regiestMacAdress = SharedPreferencesUser.getSharedStringData(AppConfig.mContext,
                SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(regiestMacAdress)) {

            String sql = "select * from fd170_t_temp_summary" +
                    " where bt_mac = " + quote(regiestMacAdress)
                    + " order by bt_time desc";
            List<TempSummaryInfo> list = getResult(getCursor(sql), new TempSummaryInfo());
            if (list.size() > 0)
                return list.get(0);
        }
        return null;
    }


    /**
     * 获取需要上传的信息
     */
    public List<TempSummaryInfo> getNeedUpload() {
        // Not limited to the preference device: every unuploaded row is returned, or null if none.
        String sql = "select * from fd170_t_temp_summary where isupload == 0";
        List<TempSummaryInfo> list = getResult(getCursor(sql), new TempSummaryInfo());
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 设置体温总结的上传状态
     */
    public void setUpload(List<TempSummaryInfo> list) {
        // Each entity is flagged isupload 1 and written back one by one; a null or empty list does
        // nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TempSummaryInfo info = list.get(i);
                info.setIsupload(1);
                super.insertOrReplace(info);
            }
        }
    }
}
