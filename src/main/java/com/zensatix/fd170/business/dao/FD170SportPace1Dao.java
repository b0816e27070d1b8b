/*
 * Keeps pace rows in the fd170_t_sport_pace1 table for a session keyed by bt_time and bt_mac. SQL
 * strings go to the inherited getCursor, getResult maps rows to SportPace1Info, and writes go
 * through insertOrReplace, including the upload-flag update in setUpload.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170SportPace1Dao extends BaseUserDao<SportPace1Info> {

    private static final String TAG = "FD170SportPace1Dao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_pace1", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_pace1", false);
    }

    @Override
    public List<SportPace1Info> query(String where) {
        String querySql = "select * from fd170_t_sport_pace1 where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new SportPace1Info());
    }

    /**
     * 插入数据
     *
     * @param list
     */
    public void insertInfoList(List<SportPace1Info> list) {
        super.insertOrReplace(list);
    }

    /**
     * 获取SportInfo
     * @param bt_time
     * @param bt_mac
     * @return
     */
    public List<SportPace1Info> getSportPace1InfoList(long bt_time, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Rows come back ordered by paceIndex rather than by time, so list position follows
            // that index; an empty mac returns null instead of a list.
            String querySql = "select * from fd170_t_sport_pace1 where bt_time = " + bt_time + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by paceIndex";
            Cursor cursor = getCursor(querySql);
            return getResult(cursor, new SportPace1Info());
        } else {
            return null;
        }
    }

    /**
     * 设置已上传,isupload = 1
     *
     * @param list
     */
    public void setUpload(List<SportPace1Info> list) {
        // Changes each caller-owned bean to isupload 1 before writing it back one at a time; a
        // null or empty list is ignored.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SportPace1Info bean = list.get(i);
                bean.setIsupload(1);
                super.insertOrReplace(bean);
            }
        }
    }
}
