/*
 * Keeps track-point rows in the fd170_t_sport_track table, where a session is picked out by
 * bt_time and bt_mac and points are ordered by currentUtcTime. Reads build SQL strings for the
 * inherited getCursor and map rows to SportTrackInfo with getResult. getNeedUpload lists rows
 * still at isupload 0, and setUpload marks them 1 and writes them back through insertOrReplace.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170SportTrackDao extends BaseUserDao<SportTrackInfo> {

    private static final String TAG = "FD170SportTrackDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_track", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_track", false);
    }

    @Override
    public List<SportTrackInfo> query(String where) {
        String querySql = "select * from fd170_t_sport_track where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new SportTrackInfo());
    }

    /**
     * 插入数据
     *
     * @param list
     */
    public void insertInfoList(List<SportTrackInfo> list) {
        super.insertOrReplace(list);
    }

    /**
     * 获取SportInfo
     * @param bt_time
     * @param bt_mac
     * @return
     */
    public List<SportTrackInfo> getSportTrackInfoList(long bt_time, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Points come back in currentUtcTime order; an empty or null mac returns null rather
            // than a list.
            String querySql = "select * from fd170_t_sport_track where bt_time = " + bt_time + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by currentUtcTime";
            Cursor cursor = getCursor(querySql);
            return getResult(cursor, new SportTrackInfo());
        } else {
            return null;
        }
    }

    /**
     * 获取需要上传的运动数据
     * @return
     */
    public List<SportTrackInfo> getNeedUpload() {
        // Reads pending rows from all macs and sessions at once; when none are pending it returns
        // null, not an empty list.
        String needSql = "select * from fd170_t_sport_track where isupload == 0";
        Cursor cursor = getCursor(needSql);
        List<SportTrackInfo> trackInfoList =  getResult(cursor, new SportTrackInfo());
        if (trackInfoList.size() > 0) {
            return trackInfoList;
        } else {
            return null;
        }
    }

    /**
     * 设置已上传,isupload = 1
     *
     * @param list
     */
    public void setUpload(List<SportTrackInfo> list) {
        // Each bean in the caller's list is changed to isupload 1 and written back on its own, so
        // the rows leave the getNeedUpload result; a null or empty list does nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SportTrackInfo bean = list.get(i);
                bean.setIsupload(1);
                super.insertOrReplace(bean);
            }
        }
    }
}
