/*
 * Reads and writes blood-pressure records in zy017_t_bp through BaseUserDao. Most lookups build
 * raw SQL, run it with getCursor and getResult, and find the newest row by ordering on endTime
 * descending; mac values are quoted with single quotes doubled. getAll, getLastInfo and
 * getNeedUpload return null rather than an empty list when nothing matches. getNeedUpload pairs
 * with setUpload, which marks records synced by writing them back.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压数据
 */
public class BpDao extends BaseUserDao<ZY017BpInfo> {
    private static final String TAG = "BpDao";
    @Override
    public String createTable() {
        String sql = DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "zy017_t_bp",false);
        LoggerUtil.i(TAG, "createTable: sql--->" + sql);
        return sql;
    }

    @Override
    public List<ZY017BpInfo> query(String where) {
        // where is appended as given after "where ", so it must be a non-empty condition with any
        // values already escaped.
        String querySql = "select * from zy017_t_bp where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new ZY017BpInfo());
    }

    @Override
    public boolean insertOrReplace(ZY017BpInfo pressInfo) {
        return super.insertOrReplace(pressInfo);
    }
    public void insertInfoList(List<ZY017BpInfo> weatherList) {
        super.insertOrReplace(weatherList);
    }

    /**
     * 获取所有血压信息
     */
    public List<ZY017BpInfo> getAll() {
        // An example with no fields set goes to the base query, and an empty result becomes null.
        ZY017BpInfo pressInfo = new ZY017BpInfo();
        List<ZY017BpInfo> pressInfoList = query(pressInfo);
        if (pressInfoList != null && pressInfoList.size() > 0) {
            return pressInfoList;
        }
        return null;
    }
    /**
     * 根据传入mac获取数据
     *
     * @param mac
     * @return
     */
    public List<ZY017BpInfo> getAll(String mac) {
        // An empty or null mac returns null without querying; otherwise the example filters on
        // bt_mac.
        if (!TextUtils.isEmpty(mac)) {
            ZY017BpInfo pressInfo = new ZY017BpInfo();
            pressInfo.setBt_mac(mac);
            List<ZY017BpInfo> pressInfoList = query(pressInfo);
            if (pressInfoList != null && pressInfoList.size() > 0) {
                return pressInfoList;
            }
        }
        return null;
    }



    /**
     * 删除所有
     *
     * @return
     */
    public int deleteAll() {
        // Hands an unfilled example to the base delete and returns its count.
        return delete(new ZY017BpInfo());
    }
    /**
     * 查询某一天的血压数据
     *
     * @param time
     * @return
     */
    public List<ZY017BpInfo> getInfoListOneDay(long time) {
        // Rows with endTime in [getTimesmorning, getTimesnight) come back newest first. The list
        // from query is returned as is, not turned into null.
        long timesmorning = DateConvertUtils.getTimesmorning(time);
        long timesnight = DateConvertUtils.getTimesnight(time);
        String where = " endTime >= " + timesmorning + " and endTime < " + timesnight + " order by endTime desc";
        return query(where);
    }
    /**
     * 查询某一天的血压数据
     *
     * @param time
     * @return
     */
    public List<ZY017BpInfo> getInfoListOneDay(long time, String mac) {
        long timesmorning = DateConvertUtils.getTimesmorning(time);
        long timesnight = DateConvertUtils.getTimesnight(time);
        if (!TextUtils.isEmpty(mac)) {
            // Single quotes are doubled, so a'b is matched as 'a''b'; an empty mac returns null.
            String where = " endTime >= " + timesmorning + " and endTime < " + timesnight + " and bt_mac = '" + mac.replace("'", "''") + "' order by endTime desc";
            return query(where);
        } else {
            return null;
        }
    }

    /**
     * 获取最后一项血压对象
     * @return 无则null
     */
    public ZY017BpInfo getLastInfo() {
        // All rows are loaded, and after sorting on endTime descending the first is the newest.
        String querySql = "select * from zy017_t_bp order by endTime desc";
        Cursor cursor = getCursor(querySql);
        List<ZY017BpInfo> list = getResult(cursor, new ZY017BpInfo());
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
    /**
     * 获取最后一项血压对象
     * @return 无则null
     */
    public ZY017BpInfo getLastInfo(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            String querySql = "select * from zy017_t_bp where bt_mac = '" + mac.replace("'", "''") + "' order by endTime desc";
            Cursor cursor = getCursor(querySql);
            List<ZY017BpInfo> list = getResult(cursor, new ZY017BpInfo());
            if (list.size() > 0) {
                return list.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }
    /**
     * 获取最新的一天血压数据
     *
     * @return
     */
    public List<ZY017BpInfo> getLastDayBpInfo() {
        // Only endTime is selected, enough to find the newest timestamp, whose whole day is then
        // read via getInfoListOneDay.
        String querySql = "select endTime from zy017_t_bp order by endTime desc";
        Cursor cursor = getCursor(querySql);
        List<ZY017BpInfo> list = getResult(cursor, new ZY017BpInfo());
        if (list.size() > 0) {
            return getInfoListOneDay(list.get(0).getEndTime());
        }
        return null;
    }
    /**
     * 获取最新的一天血压数据
     *
     * @return
     */
    public List<ZY017BpInfo> getLastDayBpInfo(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            // The mac filter applies both to finding the newest endTime and to the day query.
            String querySql = "select endTime from zy017_t_bp where bt_mac = '" + mac.replace("'", "''") + "' order by endTime desc";
            Cursor cursor = getCursor(querySql);
            List<ZY017BpInfo> list = getResult(cursor, new ZY017BpInfo());
            if (list.size() > 0) {
                return getInfoListOneDay(list.get(0).getEndTime(),mac);
            }

            return null;
        } else {
            return null;
        }

    }

    /**
     * 获取所有没有同步的血压数据
     *
     * @return
     */
    public List<ZY017BpInfo> getNeedUpload() {
        // isupload 0 marks unsynced rows; SQLite accepts == as equality.
        String querySql = "select * from zy017_t_bp where isupload == 0";
        Cursor cursor = getCursor(querySql);
        List<ZY017BpInfo> list = getResult(cursor, new ZY017BpInfo());
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 将本地数据库中的数据设置成已经同步
     *
     * @param machineList
     */
    public void setUpload(List<ZY017BpInfo> machineList) {
        // Sets isupload to 1 on the caller's own objects and writes them back through
        // insertOrReplace. Null or empty input does nothing.
        if (machineList != null && machineList.size() > 0) {
            List<ZY017BpInfo> updates = new ArrayList<>();
            for (int i = 0; i < machineList.size(); i++) {
                ZY017BpInfo info = machineList.get(i);
                info.setIsupload(1);
                updates.add(info);
            }
            insertInfoList(updates);
        }
    }


}
