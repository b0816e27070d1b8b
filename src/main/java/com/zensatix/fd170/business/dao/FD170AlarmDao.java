/*
 * Keeps alarm records in fd170_t_alarm. Lookups build SQL, read through getCursor and getResult,
 * and return the first match or null. Deletes run as raw DELETE statements and report a row count
 * taken beforehand by countRows.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170AlarmDao extends BaseUserDao<AlarmInfo> {
    private static final String TAG = "FD170AlarmDao";

    @Override
    public String createTable() {
        String createSql = DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_alarm", false);
        LoggerUtil.i(TAG, "createTable: sql--->" + createSql);
        return createSql;
    }

    @Override
    public List<AlarmInfo> query(String where) {
        // An empty where reads the whole table, which getAll relies on by passing "".
        String querySql = "select * from fd170_t_alarm";
        if (!TextUtils.isEmpty(where)) {
            querySql = querySql + " where " + where;
        }
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new AlarmInfo());
    }

    @Override
    public boolean insertOrReplace(AlarmInfo alarmInfo) {
        return super.insertOrReplace(alarmInfo);
    }

    public void insertInfoList(List<AlarmInfo> weatherList) {
        super.insertOrReplace(weatherList);
    }


    public List<AlarmInfo> getAll() {
        List<AlarmInfo> alarmInfoList = query("");
        return alarmInfoList != null && alarmInfoList.size() > 0 ? alarmInfoList : null;
    }

    public AlarmInfo getAlarmInfoByAlarmId(String alarmId) {
        // String.valueOf turns a null id into the text null, and single quotes are doubled before
        // quoting.
        String where = "alarmId ='" + String.valueOf(alarmId).replace("'", "''") + "'";
        List<AlarmInfo> alarmInfoList = query(where);
        return alarmInfoList != null && alarmInfoList.size() > 0 ? alarmInfoList.get(0) : null;

    }

    public AlarmInfo getAlarmInfoByTime(int time) {
        // Only alarms with alarmId above 0 match; if several share the time, the first row
        // returned wins.
        String where = "time =" + time + " and alarmId > 0";
        List<AlarmInfo> alarmInfoList = query(where);
        return alarmInfoList != null && alarmInfoList.size() > 0 ? alarmInfoList.get(0) : null;
    }

    public int deleteAlarm(AlarmInfo alarmInfo) {
        String deleteSql;
        // A DELETE yields no rows, so the number removed is counted with the same condition before
        // it runs.
        deleteSql = "delete from fd170_t_alarm where alarmId = " + alarmInfo.getAlarmId();

        int count = countRows("alarmId = " + alarmInfo.getAlarmId());
        Cursor cursor = getCursor(deleteSql);
        Log.i(TAG, "delete: delete--->" + deleteSql);
        getResult(cursor, alarmInfo);
        return count;
    }

    /**
     * Returns the first column of the count query, or 0 when the cursor is null or empty, and
     * closes the cursor in every case.
     */
    private int countRows(String where) {
        Cursor cursor = getCursor("select count(*) from fd170_t_alarm where " + where);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除所有
     *
     * @return
     */
    public int deleteAll() {
        // The sqlite_master check returns 0 without touching a table that does not exist.
        String tableIsExist = "select count(*) as c from sqlite_master where type ='table' and name ='fd170_t_alarm' ";
        if (isExistTable(tableIsExist)) {
            String deleteSql = "delete from fd170_t_alarm where 1 = 1";
            int count = countRows("1 = 1");
            Cursor cursor = getCursor(deleteSql);
            Log.i(TAG, "delete: delete--->" + deleteSql);
            List<AlarmInfo> result = getResult(cursor, new AlarmInfo());
            return count;
        } else {
            return 0;
        }
    }
}
