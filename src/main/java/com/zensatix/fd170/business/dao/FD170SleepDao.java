/*
 * Stores and queries sleep records in fd170_t_sleep. The lookup methods other than query and
 * getNeedUpload are limited to the device MAC saved in SharedPreferencesUser under DB_MAC. When
 * that preference is empty they return null, or 0 in the case of getSleepLastTime. Day-based reads
 * use a sleep day that runs from four hours before midnight to four hours before the next
 * midnight, with times in seconds, so the offset 60 * 60 * 4 is 14400. getSleepLastTime derives
 * where the newest record ends, and getNeedUpload and setUpload mark uploaded rows by rewriting
 * them with isupload 1.
 */
package com.zensatix.fd170.business.dao;

import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170SleepDao extends BaseUserDao<SleepInfo> {
    private static final String TAG = "FD170SleepDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sleep", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sleep", false);
    }

    @Override
    public List<SleepInfo> query(String whereCause) {
        String querySql = "select * from fd170_t_sleep where " + whereCause;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new SleepInfo());
    }

    @Override
    public boolean insertOrReplace(SleepInfo info) {
        return super.insertOrReplace(info);
    }

    /**
     * insert or replace infoList
     */
    public void insertInfoList(List<SleepInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    // query
    // all
    public List<SleepInfo> getAll() {

        // The MAC is read again on every call, so changing DB_MAC switches which device's rows the
        // entity passed to the inherited query carries.
        String db_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(db_mac)) {
            SleepInfo info = new SleepInfo();
            info.setBt_mac(db_mac);
            List<SleepInfo> infoList = query(info);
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
        return delete(new SleepInfo());
    }

    /**
     * 获取全天数据，前一天20点到当天20点；time已过当天20点时取当天20点到第二天20点
     */
    public List<SleepInfo> getInfoList(long time) {
        // With getTimesmorning at midnight M and getTimesnight at M + 86400, the window is M -
        // 14400 to M + 72000, from the evening before through this evening.
        long beginTime = DateConvertUtils.getTimesmorning(time) - 60 * 60 * 4;//减去4小时
        long endTime = DateConvertUtils.getTimesnight(time) - 60 * 60 * 4;//减去4小时

        // Once time reaches this evening's cutoff, the window moves forward a full day. For
        // example, time M + 75600 gives M + 72000 to M + 158400, with the upper bound excluded.
        if (time >= endTime) {
            beginTime = endTime;
            endTime += 60 * 60 * 24;
        }
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            return query(" bt_time >= " + beginTime + " and bt_time < " + endTime + " and bt_mac = '" + bt_mac.replace("'", "''") + "'");
        }
        return null;
    }
    // 查询小憩数据
    public List<SleepInfo> getNapInfoList(long time) {
        // Uses the same window as getInfoList but without the roll-forward, so a time after this
        // evening's cutoff still reads the earlier window; only rows with type '10' are kept.
        long beginTime = DateConvertUtils.getTimesmorning(time) - 60 * 60 * 4;//减去4小时
        long endTime = DateConvertUtils.getTimesnight(time) - 60 * 60 * 4;//减去4小时

        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            List<SleepInfo> naps = query(" bt_time >= " + beginTime + " and bt_time < " + endTime + " and bt_mac = '" + bt_mac.replace("'", "''") + "'"+" and type = '10'");
            LoggerUtil.e(TAG,"==获取零星小睡==>"+beginTime+"===>"+endTime+"===>"+bt_mac+"===>"+naps.size());
            return naps;
        }
        return null;
    }

    /**
     * 获取当前设备Sleep数据库的最新一条数据
     */
    public SleepInfo getLastInfo() {
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            // Rows for the saved MAC are read newest first and only the head is returned; no rows
            // gives null.
            List<SleepInfo> infoList = getResult(getCursor("select * from fd170_t_sleep where bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc"), new SleepInfo());
            if (infoList.size() > 0) {
                return infoList.get(0);
            }
        }
        return null;
    }

    /***
     * 获取Sleep数据库最新一条数据的结束时间，落在当天20点到24点之间时取当天24点
     */
    public long getSleepLastTime() {
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        long sleepTime = 0;
        if (!TextUtils.isEmpty(bt_mac)) {
            List<SleepInfo> infoList = getResult(getCursor("select * from fd170_t_sleep where bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc"), new SleepInfo());
            if (infoList.size() > 0) {
                SleepInfo lastInfo = infoList.get(0);
                // offsetTime is scaled by 60 so it can be added to bt_time, whose day length
                // elsewhere in this class is 60 * 60 * 24.
                sleepTime = lastInfo.getBt_time()+lastInfo.getOffsetTime()*60L;
                long beginTime = DateConvertUtils.getTimesnight(sleepTime) - 60 * 60 * 4;//当天20点
                long endTime = DateConvertUtils.getTimesnight(sleepTime);//当天24点
                // The bounds are strict, with N as this midnight. An end at N - 3600 becomes N,
                // while N - 14400 or N itself is left unchanged. With no MAC or no rows the result
                // stays 0.
                if (sleepTime > beginTime && sleepTime < endTime) {
                    sleepTime = endTime;
                }
            }
        }
        return sleepTime;
    }

    public List<SleepInfo> getNeedUpload() {
        // Rows of every device are offered here, but only those whose type is not 0; none gives
        // null.
        List<SleepInfo> infoList = getResult(getCursor("select * from fd170_t_sleep where isupload == 0 and type != 0"), new SleepInfo());
        if (infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    public void setUpload(List<SleepInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                SleepInfo info = infoList.get(i);
                info.setIsupload(1);
                // Each row is flagged on the caller's object and rewritten on its own, instead of
                // through one batch call as in insertInfoList.
                super.insertOrReplace(info);
            }
        }
    }

}
