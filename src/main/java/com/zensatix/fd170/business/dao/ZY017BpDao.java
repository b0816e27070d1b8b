/*
 * Stores and reads ZY017BpInfo rows in the SQLite table zy017_t_bp through BaseUserDao's cursor
 * and entity-match helpers. Most reads build a WHERE clause over startTime, and sometimes bt_mac,
 * then pass it to query(String), which adds the select and maps rows, newest first. Many lookups
 * return null instead of an empty list. Upload state lives in the isupload column: getNeedUpload
 * collects rows flagged 0, and setUpload rewrites them with 1, so call it once those rows have
 * been sent.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Calendar;
import java.util.List;

public class ZY017BpDao extends BaseUserDao<ZY017BpInfo> {

    private static final String TAG = "ZY017BpDao";

    /**
     * Builds the CREATE statement for zy017_t_bp with DBUpdate, once for the log line and once for
     * the return value.
     */
    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"zy017_t_bp",false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"zy017_t_bp",false);
    }

    /**
     * The argument must be a complete condition and may carry its own order by clause, as the
     * time-window methods pass; getResult maps each row onto ZY017BpInfo.
     */
    @Override
    public List<ZY017BpInfo> query(String where) {
        String querySql = "select * from zy017_t_bp where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        Cursor cursor = getCursor(querySql);
        return getResult(cursor,new ZY017BpInfo());
    }

    /**
     * Only delegates; setUpload calls super.insertOrReplace directly and bypasses this override.
     */
    @Override
    public boolean insertOrReplace(ZY017BpInfo bpHrDetailsResultInfo) {

        return super.insertOrReplace(bpHrDetailsResultInfo);
    }

    public void insertInfoList(List<ZY017BpInfo> bpHrDetailsInfos) {
        super.insertOrReplace(bpHrDetailsInfos);
    }


    /**
     * Matches with an entity that has no fields set and turns an empty result into null, so
     * callers must check for null.
     */
    public List<ZY017BpInfo> getAll() {
        List<ZY017BpInfo> listBp = query(new ZY017BpInfo());
        if (listBp != null && listBp.size() > 0) {
            return listBp;
        }
        return null;
    }

    /**
     * Matches on bt_mac alone; an empty mac or no match gives null.
     */
    public List<ZY017BpInfo> getAll(String mac) {
        if(!TextUtils.isEmpty(mac)){
            ZY017BpInfo bInfo = new ZY017BpInfo();
            bInfo.setBt_mac(mac);
            List<ZY017BpInfo> listBp = query(bInfo);
            if (listBp != null && listBp.size() > 0) {
                return listBp;
            }
        }

        return null;
    }

    public int deleteAll() {
        return delete(new ZY017BpInfo());
    }



    /**
     * Returns -1 both for a null argument and when no row changed; otherwise it returns the
     * updated row count.
     */
    public int updateBp(ZY017BpInfo whereInfo, ZY017BpInfo resultInfo) {
        if (whereInfo == null || resultInfo == null) {
            return -1;
        }
        int count = update(whereInfo, resultInfo);
        if(count == 0){
            return  -1;
        }
        return count;
    }


    /**
     * Half-open window from the day's morning bound up to, but excluding, its night bound, both
     * taken from DateConvertUtils.
     */
    public List<ZY017BpInfo> getInfoListOneDay(long time) {
        String sql = " startTime >= " + DateConvertUtils.getTimesmorning(time) + " and startTime < " + DateConvertUtils.getTimesnight(time) + " order by startTime desc";
        return query(sql);
    }

    public List<ZY017BpInfo> getWeekInfoList(long time) {
        long Timesmorning = DateConvertUtils.getTimesmorning(time);
        // 604800 is 7 × 86400 seconds, a fixed span from the start of the given day that does not
        // follow calendar days.
        long Weekday = 604800L/*24 * 60 * 60 * 7*/;
        String sql =" startTime >= " + Timesmorning + " and startTime < " + (Timesmorning + Weekday) + " order by startTime desc";
        return query(sql);
    }

    public List<ZY017BpInfo> getMonthInfoList(long time) {
        long Timesmorning = DateConvertUtils.getTimesmorning(time);
        // The window starts at the start of the given day, not the first of the month, and is as
        // long as that month in local calendar days, so a clock change inside it is counted.
        long month = DateTools.addToTime(Timesmorning, Calendar.DATE, getDaysOfMonth(time)) - Timesmorning;
        String sql =" startTime >= " + Timesmorning + " and startTime < " + (Timesmorning + month) + " order by startTime desc";
        return query(sql);
    }

    /**
     * Single quotes in mac are doubled so it stays one SQL string literal; an empty mac returns
     * null rather than all rows.
     */
    public List<ZY017BpInfo> getInfoListOneDay(long time,String mac) {
        long timesNight = DateConvertUtils.getTimesnight(time);
        long timesmorning = DateConvertUtils.getTimesmorning(time);

        if(!TextUtils.isEmpty(mac)) {
            String sql = " startTime >= " + timesmorning + " and startTime < " + timesNight + " and bt_mac = '"+ mac.replace("'", "''") +"' order by startTime desc";

            return query(sql);
        }else {
            return null;
        }
    }

    /**
     * Unlike the day window, both ends are inclusive, so a row exactly at endTime is returned.
     */
    public List<ZY017BpInfo> getInfoIntervalList(long starTime, long endTime) {
        String sql = " startTime >= " + starTime + " and startTime <= " + endTime + " order by startTime desc";
        return query(sql);
    }


    /**
     * Sorts the whole table newest first and keeps row 0; an empty table gives null.
     */
    public ZY017BpInfo getLastInfo() {
        String sql = "select * from zy017_t_bp order by startTime desc";
        List<ZY017BpInfo> bpHrDetailsInfos = getResult(getCursor(sql), new ZY017BpInfo());
        if (bpHrDetailsInfos.size() > 0) {
            return bpHrDetailsInfos.get(0);
        } else {
            return null;
        }
    }

    public ZY017BpInfo getLastInfo(String mac) {
        if(!TextUtils.isEmpty(mac)) {
            String sql = "select * from zy017_t_bp where bt_mac = '"+ mac.replace("'", "''") +"' order by startTime desc";
            List<ZY017BpInfo> bpHrDetailsInfos = getResult(getCursor(sql), new ZY017BpInfo());
            if (bpHrDetailsInfos.size() > 0) {
                return bpHrDetailsInfos.get(0);
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Reads only startTime to find the newest record, then returns every record from that record's
     * day. If the newest record is from late on some day, the result holds all of that day's rows.
     * An empty table gives null.
     */
    public List<ZY017BpInfo> getLastDayBpInfo() {
        String sql = "select startTime from zy017_t_bp order by startTime desc";
        List<ZY017BpInfo> infoList = getResult(getCursor(sql), new ZY017BpInfo());
        if (infoList.size() > 0) {
            return getInfoListOneDay(infoList.get(0).getStartTime());
        } else {
            return null;
        }
    }

    public List<ZY017BpInfo> getLastDayBpInfo(String mac) {

        if(!TextUtils.isEmpty(mac)) {

            String sql = "select startTime from zy017_t_bp where bt_mac = '"+ mac.replace("'", "''") +"' order by startTime desc";
            List<ZY017BpInfo> infoList = getResult(getCursor(sql), new ZY017BpInfo());
            if (infoList.size() > 0) {
                return getInfoListOneDay(infoList.get(0).getStartTime(), mac);
            } else {
                return null;
            }
        }

        return null;

    }






    public List<ZY017BpInfo> getNeedUpload() {
        List<ZY017BpInfo> bpHrDetailsInfoList = null;
        String querySql = "select * from zy017_t_bp where isupload == 0";
        Cursor cursor = getCursor(querySql);
        bpHrDetailsInfoList = getResult(cursor,new ZY017BpInfo());
        if (bpHrDetailsInfoList.size() > 0){
            return bpHrDetailsInfoList;
        }else {
            return null;
        }
    }

    /**
     * Each row is flagged 1 and written back one at a time, so a later getNeedUpload leaves it
     * out; a null or empty list does nothing.
     */
    public void setUpload(List<ZY017BpInfo> bpHrDetailsInfoList) {

        if (bpHrDetailsInfoList != null && bpHrDetailsInfoList.size() > 0){
            for (int i = 0; i < bpHrDetailsInfoList.size(); i++){
                ZY017BpInfo bpHrDetailsInfo = bpHrDetailsInfoList.get(i);
                bpHrDetailsInfo.setIsupload(1);
                super.insertOrReplace(bpHrDetailsInfo);
            }
        }
    }

    // time为时间戳，单位 秒
    public int getDaysOfMonth(long time) {

        // Seconds become milliseconds for Calendar, and the month is judged in the default time
        // zone. For example, a time in February of a leap year gives 29.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    }

}
