/*
 * Stores device setting rows in fd170_t_device_setting, created from DBUpdate's SQL. Reads go
 * through BaseUserDao, either by example or by raw where, and the userId lookup returns the first
 * match or null.
 */
package com.zensatix.fd170.business.dao;

import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.DeviceDetailInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170DeviceSettingDao extends BaseUserDao<DeviceDetailInfo> {
    private static final String TAG = "FD170DeviceSettingDao";

    @Override
    public String createTable() {
        String createSql = DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_device_setting", false);
        LoggerUtil.i(TAG, "createTable: sql--->" + createSql);
        return createSql;
    }

    @Override
    public List<DeviceDetailInfo> query(String where) {
        // where is required, as the prefix already ends in "where ".
        String querySql = "select * from fd170_t_device_setting where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new DeviceDetailInfo());
    }


    public void insertInfoList(List<DeviceDetailInfo> weatherList) {
        super.insertOrReplace(weatherList);
    }

    /**
     * 插入单个设备设置信息
     */
    public boolean insertInfo(DeviceDetailInfo deviceInfo) {
        return insertOrReplace(deviceInfo);
    }

    public List<DeviceDetailInfo> getAll() {
        List<DeviceDetailInfo> deviceDetailInfoList = query(new DeviceDetailInfo());
        return deviceDetailInfoList != null && deviceDetailInfoList.size() > 0 ? deviceDetailInfoList : null;
    }

    public DeviceDetailInfo getDeviceDetailInfoByUserId(String userId) {
        // A null userId becomes the text null via String.valueOf. Single quotes are doubled, and
        // only the first matching row is returned.
        String where = "userId ='" + String.valueOf(userId).replace("'", "''") + "'";
        List<DeviceDetailInfo> deviceDetailInfoList = query(where);
        return deviceDetailInfoList != null && deviceDetailInfoList.size() > 0 ? deviceDetailInfoList.get(0) : null;

    }

    /**
     * 删除所有
     *
     * @return
     */
    public int deleteAll() {

        // Hands an unfilled example to the base delete and returns its count.
        return delete(new DeviceDetailInfo());
    }
}
