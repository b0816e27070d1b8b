/*
 * Keeps per-sample chart rows in the fd170_t_sport_chart table, where a session is picked out by
 * the pair bt_time and bt_mac and its samples are ordered by currentUtcTime. The table's DDL comes
 * from DBUpdate by table name. Reads build SQL strings for the inherited getCursor and turn rows
 * into SportChartInfo either through getResult or, in getSportChartInfoAllList, by column
 * position. Writes go through insertOrReplace, and setUpload writes rows back after setting
 * isupload to 1.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170SportChartDao extends BaseUserDao<SportChartInfo> {

    private static final String TAG = "FD170SportChartDao";

    @Override
    public String createTable() {
        // The DDL is looked up twice, once for the log and once for the return, so both calls must
        // keep the same table name and flag.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_chart", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_chart", false);
    }

    @Override
    public List<SportChartInfo> query(String where) {
        // The where text is appended unchanged after the where keyword, so callers pass a complete
        // condition such as bt_time = 5 and quote any string values themselves.
        String querySql = "select * from fd170_t_sport_chart where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new SportChartInfo());
    }

    /**
     * 插入数据
     *
     * @param list
     */
    public void insertInfoList(List<SportChartInfo> list) {
        super.insertOrReplace(list);
    }

    /**
     * 获取SportInfo
     * @param bt_time
     * @param bt_mac
     * @return
     */
    public List<SportChartInfo> getSportChartInfoList(long bt_time, String bt_mac) {
        // An empty or null mac returns null rather than a list, so callers must check for null
        // before iterating.
        if (!TextUtils.isEmpty(bt_mac)) {
            String querySql = "select * from fd170_t_sport_chart where bt_time = " + bt_time + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by currentUtcTime";
            Cursor cursor = getCursor(querySql);
            return getResult(cursor, new SportChartInfo());
        } else {
            return null;
        }
    }

    /**
     * Selects the same rows as getSportChartInfoList but reads the cursor directly; no matching
     * rows gives an empty list, while an empty mac still gives null.
     */
    public List<SportChartInfo> getSportChartInfoAllList(long bt_time, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            String querySql = "select * from fd170_t_sport_chart where bt_time = " + bt_time + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by currentUtcTime";
            Cursor cursor = getCursor(querySql);
            List<SportChartInfo> sportChartInfos = new ArrayList<>();
            // columns are read by position in table order
            while (cursor.moveToNext()) {
                SportChartInfo sportChartInfo = new SportChartInfo();
                // Indexes 0 to 9 must match the column order of the DDL from createTable; adding
                // or moving a column there shifts every field read here.
                sportChartInfo.setIsupload(cursor.getInt(0));
                sportChartInfo.setCurrentUtcTime(cursor.getLong(1));
                sportChartInfo.setBt_time(cursor.getLong(2));
                sportChartInfo.setBt_mac(cursor.getString(3));
                sportChartInfo.setPace(cursor.getInt(4));
                sportChartInfo.setSpeed(cursor.getInt(5));
                sportChartInfo.setHr(cursor.getInt(6));
                sportChartInfo.setStepFrequency(cursor.getInt(7));
                sportChartInfo.setStepStride(cursor.getInt(8));
                sportChartInfo.setCalories(cursor.getInt(9));
                sportChartInfos.add(sportChartInfo);
            }
            // Closed here because this method reads the cursor itself instead of passing it to
            // getResult.
            cursor.close();
            return sportChartInfos;
        } else {
            return null;
        }
    }

    /**
     * Returns true both when nothing matches and when the mac is empty; for example three matching
     * rows give a count of 3 and the result false.
     */
    public boolean isSportChartInfoEmpty(long bt_time, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            String querySql = "select * from fd170_t_sport_chart where bt_time = " + bt_time + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by currentUtcTime";
            Cursor cursor = getCursor(querySql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return false;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 设置已上传,isupload = 1
     *
     * @param list
     */
    public void setUpload(List<SportChartInfo> list) {
        // Each bean in the caller's list is set to isupload 1 in place and then written on its
        // own, so the caller's objects also show the new flag; a null or empty list does nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SportChartInfo bean = list.get(i);
                bean.setIsupload(1);
                super.insertOrReplace(bean);
            }
        }
    }
}
