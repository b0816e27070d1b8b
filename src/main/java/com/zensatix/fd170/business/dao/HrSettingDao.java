/*
 * Stores heart-rate range settings in t_hr_range through the inherited base DAO, taking the table
 * definition from DBUpdate by name. It offers only whole-table reads and deletes plus single and
 * list inserts.
 */
package com.zensatix.fd170.business.dao;

import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.HrRangeInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class HrSettingDao extends BaseUserDao<HrRangeInfo> {
    private static final String TAG = "HrSettingDao";

    /**
     * 获取建表的sql
     */
    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "t_hr_range", false));
        // The DBUpdate lookup runs twice, once for the log line and once for the returned SQL.
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "t_hr_range", false);
    }

    @Override
    public List<HrRangeInfo> query(String where) {
        // The where argument is appended verbatim and must be a complete condition.
        String querySql = "select * from t_hr_range where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new HrRangeInfo());
    }

    @Override
    public boolean insertOrReplace(HrRangeInfo entity) {
        return super.insertOrReplace(entity);
    }

    /**
     * Passes the list to the base list overload of insertOrReplace.
     */
    public void insertInfoList(List<HrRangeInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * 获取所有的心率设置
     */
    public List<HrRangeInfo> getAll() {
        // A blank entity is handed to the inherited query; an empty result is returned as null
        // rather than an empty list.
        HrRangeInfo info = new HrRangeInfo();
        List<HrRangeInfo> list = query(info);
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 删除所有的心率设置
     */
    public int deleteAll() {
        HrRangeInfo info = new HrRangeInfo();
        return delete(info);
    }
}
