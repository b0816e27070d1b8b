/*
 * Keeps temperature readings in fd170_t_temp through the inherited base DAO. Day queries bound
 * bt_time to the window from getTimesmorning to getTimesnight of the given timestamp and keep only
 * temp values in [34, 42), filtered by bt_type, where 0 means automatic and 1 manual per the
 * parameter doc. The latest-record lookup reads the current device MAC from the DB_MAC preference
 * in SharedPreferencesUser, so it returns null until that preference is non-empty. Rows with
 * isupload 0 are listed for upload and then rewritten with isupload 1.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/**
 * 体温记录
 */
public class FD170TempDao extends BaseUserDao<FD170TempInfo>{
    private static final String TAG = "FD170TempDao";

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
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_temp", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_temp", false);
    }

    @Override
    public List<FD170TempInfo> query(String where) {
        // The where argument is appended verbatim, so any order by must come inside it.
        String querySql = "select * from fd170_t_temp where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new FD170TempInfo());
    }

    @Override
    public boolean insertOrReplace(FD170TempInfo entity) {
        return super.insertOrReplace(entity);
    }

    public void insertInfoList(List<FD170TempInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * 获取所有的体温
     */
    public List<FD170TempInfo> getAll() {
        FD170TempInfo info = new FD170TempInfo();
        List<FD170TempInfo> list = query(info);
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 删除所有的体温记录
     */
    public int deleteAll() {
        FD170TempInfo info = new FD170TempInfo();
        return delete(info);
    }

    /**
     * 获取时间戳所在那一天某一设备的自动体温记录（34~42度），按时间升序
     */
    public List<FD170TempInfo> getInfoListOneDay(long time,String mac) {
        // bt_type is compared with the quoted text '0', so only automatic readings match; 42 and
        // above and anything below 34 are dropped, and results run oldest first.
        String whereString = " bt_time >= " + DateConvertUtils.getTimesmorning(time) + "" +
                " and bt_time < " + DateConvertUtils.getTimesnight(time) + "" +
                " and temp >= 34 and temp < 42 and bt_type = " +"'0'"
                + " and bt_mac = " + quote(mac)
                + " order by bt_time asc";
        return query(whereString);
    }

    /**
     * 获取时间戳所在那一天的体温记录（34~42度），按时间降序
     * @param type 0 自动体温 1 手动体温
     */
    public List<FD170TempInfo> getInfoListOneDayDesc(long time,long type) {
        // type is placed between quotes, so type 1 yields bt_type = '1'. No MAC filter is applied,
        // and results run newest first.
        String whereString = " bt_time >= " + DateConvertUtils.getTimesmorning(time) + "" +
                " and bt_time < " + DateConvertUtils.getTimesnight(time) + "" +
                " and temp >= 34 and temp < 42 and bt_type = " +"'"+ type + "'"
                + " order by bt_time desc";
        return query(whereString);
    }

    /**
     * 获取当前设备最新的一条自动体温记录
     */
    public FD170TempInfo getLastInfo() {
        // The device comes from the DB_MAC preference rather than a parameter.
        String bt_mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(bt_mac)) {
            String sql = "select * from fd170_t_temp"
                    + " where bt_mac = " + quote(bt_mac)
                    + " order by bt_time desc";
            // All rows for the device are loaded newest first and scanned for the first with
            // bt_type 0, so newer manual readings are skipped; no temperature range applies here.
            List<FD170TempInfo> list = getResult(getCursor(sql), new FD170TempInfo());
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).getBt_type() == 0){
                        return list.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取需要上传的信息
     */
    public List<FD170TempInfo> getNeedUpload() {
        // Uses a single = where the sibling DAOs use ==; SQLite treats both as equality.
        String sql = "select * from fd170_t_temp where isupload = 0";
        List<FD170TempInfo> list = getResult(getCursor(sql), new FD170TempInfo());
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 设置体温的上传状态
     */
    public void setUpload(List<FD170TempInfo> list) {
        // Flags each entity with isupload 1 and writes it back individually; a null or empty list
        // does nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FD170TempInfo info = list.get(i);
                info.setIsupload(1);
                super.insertOrReplace(info);
            }
        }
    }

}
