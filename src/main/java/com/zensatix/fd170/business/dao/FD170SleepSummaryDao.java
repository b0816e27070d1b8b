/*
 * Stores and queries per-day sleep summaries in fd170_t_sleep_summary. The lookups other than
 * query and getNeedUpload are scoped to the device MAC saved under DB_MAC in
 * SharedPreferencesUser. SQL is assembled by string concatenation with the MAC's single quotes
 * doubled, then turned into SleepSummaryInfo lists by the inherited getCursor and getResult.
 * Lookups return null when the MAC is empty or nothing matches. Upload state moves from isupload 0
 * to 1 through getNeedUpload followed by setUpload.
 */
package com.zensatix.fd170.business.dao;

import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170SleepSummaryDao extends BaseUserDao<SleepSummaryInfo> {
    private static final String TAG = "FD170SleepSummaryDao";

    @Override
    public String createTable() {
        // Two lookups of the same table name feed the log line and the return value.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sleep_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sleep_summary", false);
    }

    @Override
    public List<SleepSummaryInfo> query(String whereCause) {
        // The caller's condition follows WHERE unchanged, so it must already be valid, escaped
        // SQL.
        String querySql = "select * from fd170_t_sleep_summary where " + whereCause;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new SleepSummaryInfo());
    }

    @Override
    public boolean insertOrReplace(SleepSummaryInfo info) {
        return super.insertOrReplace(info);
    }

    /**
     * insert or replace infoList
     */
    public void insertInfoList(List<SleepSummaryInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    // query
    // all
    public List<SleepSummaryInfo> getAll() {

        // The entity handed to the inherited query carries only the saved MAC; an empty MAC or no
        // rows returns null.
        String db_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(db_mac)) {
            SleepSummaryInfo info = new SleepSummaryInfo();
            info.setBt_mac(db_mac);
            List<SleepSummaryInfo> infoList = query(info);
            if (infoList != null && infoList.size() > 0) {
                return infoList;
            }
        }
        return null;
    }


    /**
     * delete all
     */
    public int deleteAll() {
        return delete(new SleepSummaryInfo());
    }


    public List<SleepSummaryInfo> getInfoIntervalList(long beginTime, long endTime) {

        // The stored MAC must be non-empty for the query to run. The condition compares
        // bt_time, with both bounds inclusive, and bt_mac.
        String curMac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(curMac)) {
            return query(" bt_time >= " + beginTime + " and bt_time <= " + endTime + " and bt_mac = '" + curMac.replace("'", "''") + "'");
        }
        // Null here means no MAC was stored, whereas an empty range passes through whatever query
        // returned.
        return null;
    }

    /**
     * 当前设备从time起一天内的数据
     */

    public SleepSummaryInfo getInfoIntervalList(long time) {
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            // The window is half-open, from time up to but not including time + 86400, so time 0
            // covers 0 to 86399. With no ORDER BY, which matching row comes first is left to the
            // database.
            List<SleepSummaryInfo> infoList = getResult(getCursor("select * from fd170_t_sleep_summary where bt_time >= " + time + " and bt_time < " + (time + 60 * 60 * 24) + " and bt_mac = '" + bt_mac.replace("'", "''") + "'"), new SleepSummaryInfo());
            if (infoList.size() > 0) {
                return infoList.get(0);
            }
        }
        return null;
    }

    /**
     * 某个设备最新的数据
     */
    public SleepSummaryInfo getLastInfo() {
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            // Sorting by bt_time descending puts the newest summary for this device at index 0.
            List<SleepSummaryInfo> infoList = getResult(getCursor("select * from fd170_t_sleep_summary where bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc"), new SleepSummaryInfo());
            if (infoList.size() > 0) {
                return infoList.get(0);
            }
        }
        return null;
    }

    /**
     * needUpload
     */
    public List<SleepSummaryInfo> getNeedUpload() {
        // All devices' pending rows are read, not only the saved MAC's; none gives null.
        List<SleepSummaryInfo> infoList = getResult(getCursor("select * from fd170_t_sleep_summary where isupload == 0"), new SleepSummaryInfo());
        if (infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    /**
     * update isUpload flag
     */
    public void setUpload(List<SleepSummaryInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                SleepSummaryInfo info = infoList.get(i);
                info.setIsupload(1);
                // Rows are flagged and rewritten one at a time, changing the caller's own objects.
                super.insertOrReplace(info);
            }
        }
    }

}
