/*
 * Stores and queries blood-oxygen readings in fd170_t_spo2, with most lookups offered either
 * across all devices or for a caller-supplied bt_mac. Day lookups bound bt_time by getTimesmorning
 * and getTimesnight of the given time, with the lower bound included and the upper excluded. The
 * descending variants pass ORDER BY inside the where text, which query appends after WHERE. Rows
 * come back through the inherited getCursor and getResult as Spo2Info lists, and upload state
 * flips from 0 to 1 via getNeedUpload and then setUpload.
 */
package com.zensatix.fd170.business.dao;

import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170Spo2Dao extends BaseUserDao<Spo2Info> {
    private static final String TAG = "FD170Spo2Dao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_spo2", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_spo2", false);
    }

    @Override
    public List<Spo2Info> query(String whereCause) {
        // Because whereCause is appended raw, a trailing ORDER BY inside it also takes effect,
        // which the Desc lookups rely on.
        String querySql = "select * from fd170_t_spo2 where " + whereCause;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new Spo2Info());
    }

    @Override
    public boolean insertOrReplace(Spo2Info info) {
        return super.insertOrReplace(info);
    }
    /**
     * insert or replace infoList
     */
    public void insertInfoList(List<Spo2Info> infoList) {
        super.insertOrReplace(infoList);
    }

    // query
    // all
    public List<Spo2Info> getAll() {
        // A fresh Spo2Info with nothing set is passed to the inherited query; an empty result
        // becomes null.
        List<Spo2Info> infoList = query(new Spo2Info());
        if (infoList != null && infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    /**
     * 某个手表的数据
     */
    public List<Spo2Info> getAll(String bt_mac) {
        // A null or empty MAC returns null without touching the database.
        if (!TextUtils.isEmpty(bt_mac)) {
            Spo2Info info = new Spo2Info();
            info.setBt_mac(bt_mac);
            List<Spo2Info> infoList = query(info);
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
        return delete(new Spo2Info());
    }

    /**
     * 某天所有设备数据
     */
    public List<Spo2Info> getInfoListOneDay(long time) {
        // The day's end is excluded, so a reading stamped exactly at getTimesnight belongs to the
        // next day's call.
        return query(" bt_time >= " + DateConvertUtils.getTimesmorning(time) + " and bt_time < " + DateConvertUtils.getTimesnight(time));
    }

    /**
     * 某天数据
     */
    public List<Spo2Info> getInfoListOneDay(long time, String bt_mac) {
        long beginTime = DateConvertUtils.getTimesmorning(time);
        long endTime = DateConvertUtils.getTimesnight(time);
        if (!TextUtils.isEmpty(bt_mac)) {
            return query(" bt_time >= " + beginTime + " and bt_time < " + endTime + " and bt_mac = '" + bt_mac.replace("'", "''") + "'");
        }
        return null;
    }

    /**
     * 某天所有设备数据，倒序
     */
    public List<Spo2Info> getInfoListOneDayDesc(long time) {
        return query(" bt_time >= " + DateConvertUtils.getTimesmorning(time) + " and bt_time < " + DateConvertUtils.getTimesnight(time) + " order by bt_time desc");
    }

    /**
     * 某天某个设备数据，倒序
     */
    public List<Spo2Info> getInfoListOneDayDesc(long time, String bt_mac) {
        long beginTime = DateConvertUtils.getTimesmorning(time);
        long endTime = DateConvertUtils.getTimesnight(time);

        if (!TextUtils.isEmpty(bt_mac)) {
            // The MAC's single quotes are doubled so the value cannot close the literal early, and
            // ORDER BY follows the condition so the newest reading of the day comes first.
            return query(" bt_time >= " + beginTime + " and bt_time < " + endTime + " and bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc");
        }
        return null;
    }

    /**
     * 获取所有设备最新的数据
     */
    public Spo2Info getLastInfo() {
        // The whole table is read in descending bt_time order just to return its first row; an
        // empty table gives null.
        List<Spo2Info> infoList = getResult(getCursor("select * from fd170_t_spo2 order by bt_time desc"), new Spo2Info());
        if (infoList.size() > 0) {
            return infoList.get(0);
        }
        return null;
    }

    public Spo2Info getLastInfo(String bt_mac) {

        if (!TextUtils.isEmpty(bt_mac)) {
            List<Spo2Info> infoList = getResult(getCursor("select * from fd170_t_spo2 where bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc"), new Spo2Info());
            if (infoList.size() > 0) {
                return infoList.get(0);
            }
        }
        return null;
    }

    public List<Spo2Info> getNeedUpload() {
        // No pending rows yields null, not an empty list.
        List<Spo2Info> infoList = getResult(getCursor("select * from fd170_t_spo2 where isupload == 0"), new Spo2Info());
        if (infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    public void setUpload(List<Spo2Info> infoList) {
        if (infoList != null && infoList.size() > 0) {
            List<Spo2Info> uploadList = new ArrayList<>();
            for (int i = 0; i < infoList.size(); i++) {
                Spo2Info info = infoList.get(i);
                // The caller's objects are flagged in place and then written back together through
                // insertInfoList.
                info.setIsupload(1);
                uploadList.add(info);
            }
            insertInfoList(uploadList);
        }
    }

}
