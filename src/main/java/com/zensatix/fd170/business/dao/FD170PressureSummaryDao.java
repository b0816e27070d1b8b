/*
 * Reads and writes pressure summary rows in fd170_t_press_summary on top of BaseUserDao, whose
 * getCursor and getResult turn raw SQL into PressSummaryInfo lists. Range and latest-row lookups
 * build their SQL by concatenating bt_time bounds with a bt_mac value. Single quotes in that value
 * are doubled so it stays inside the quoted literal. Unlike the sleep DAOs, device filtering here
 * comes from the caller's bt_mac argument rather than a stored preference. Upload tracking runs
 * getNeedUpload to find rows still flagged 0, then setUpload to flag them 1 and write them back
 * through the inherited insertOrReplace.
 */
package com.zensatix.fd170.business.dao;

import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170PressureSummaryDao extends BaseUserDao<PressSummaryInfo> {
    private static final String TAG = "FD170PressureSummaryDao";

    @Override
    public String createTable() {
        // The logged SQL and the returned SQL come from two separate getSqlByTablename lookups of
        // the same table name.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_press_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_press_summary", false);
    }

    @Override
    public List<PressSummaryInfo> query(String whereCause) {
        // whereCause is appended verbatim after WHERE, so callers must pass a complete, already
        // escaped condition and may add trailing clauses such as ORDER BY.
        String querySql = "select * from fd170_t_press_summary where " + whereCause;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new PressSummaryInfo());
    }
    @Override
    public boolean insertOrReplace(PressSummaryInfo info) {
        return super.insertOrReplace(info);
    }
    /**
     * insert or replace infoList
     */
    public void insertInfoList(List<PressSummaryInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    // query
    // all
    public List<PressSummaryInfo> getAll() {
        // An empty result is turned into null, so callers must check for null rather than for an
        // empty list.
        List<PressSummaryInfo> infoList = query(new PressSummaryInfo());
        if (infoList != null && infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    /**
     * 某个设备的数据
     */
    public List<PressSummaryInfo> getAll(String bt_mac) {
        // A null or empty MAC skips the query and yields null, the same answer as a MAC that has
        // no rows.
        if (!TextUtils.isEmpty(bt_mac)) {
            PressSummaryInfo info = new PressSummaryInfo();
            info.setBt_mac(bt_mac);
            List<PressSummaryInfo> infoList = query(info);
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
        return delete(new PressSummaryInfo());
    }

    /**
     * time 间隔数据(包含beginTime和endTime)
     */
    public List<PressSummaryInfo> getInfoIntervalList(long beginTime, long endTime) {
        // Both bounds are inclusive: beginTime 100 and endTime 200 match rows with bt_time 100 and
        // bt_time 200.
        return query(" bt_time >= " + beginTime + " and bt_time <= " + endTime);
    }

    public List<PressSummaryInfo> getInfoIntervalList(long beginTime, long endTime, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            return query(" bt_time >= " + beginTime + " and bt_time <= " + endTime + " and bt_mac = '" + bt_mac.replace("'", "''") + "'");
        }
        return null;
    }

    /**
     * 所有设备最新的数据
     */
    public PressSummaryInfo getLastInfo() {
        // Every row is read in descending bt_time order and only the first is kept, so the newest
        // row across all devices wins.
        List<PressSummaryInfo> infoList = getResult(getCursor("select * from fd170_t_press_summary order by bt_time desc"), new PressSummaryInfo());
        if (infoList.size() > 0) {
            return infoList.get(0);
        }
        return null;
    }

    public PressSummaryInfo getLastInfo(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            List<PressSummaryInfo> infoList = getResult(getCursor("select * from fd170_t_press_summary where bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc"), new PressSummaryInfo());
            if (infoList.size() > 0) {
                return infoList.get(0);
            }
        }
        return null;
    }

    public List<PressSummaryInfo> getNeedUpload() {
        // The == operator compares for equality here, so this selects rows still flagged 0; no
        // such rows gives null rather than an empty list.
        List<PressSummaryInfo> infoList = getResult(getCursor("select * from fd170_t_press_summary where isupload == 0"), new PressSummaryInfo());
        if (infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    public void setUpload(List<PressSummaryInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            // The caller's own objects are flagged, so the caller's list also shows isupload 1
            // afterwards, and the batch is then rewritten in one insertInfoList call.
            List<PressSummaryInfo> uploadList = new ArrayList<>();
            for (int i = 0; i < infoList.size(); i++) {
                PressSummaryInfo info = infoList.get(i);
                info.setIsupload(1);
                uploadList.add(info);
            }
            insertInfoList(uploadList);
        }
    }

}
