/*
 * Records connected BLE devices in t_device_list, matched by deviceMac. Lookups and deletes fill a
 * DeviceInfo example and go through BaseUserDao. An empty mac short-circuits to null or 0 instead
 * of running with an unfilled example.
 */
package com.zensatix.fd170.business.dao;

import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/***
 * 连接过的蓝牙设备表
 *
 */

public class FD170DeviceListDao extends BaseUserDao<DeviceInfo> {
    private static final String TAG = "FD170DeviceListDao";

    @Override
    public String createTable() {
        String sql = DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "t_device_list", false);
        LoggerUtil.i(TAG, "createTable: sql--->" + sql);
        return sql;
    }

    @Override
    public List<DeviceInfo> query(String where) {
        // where is required, as the prefix already ends in "where ".
        String sql = "select * from t_device_list where " + where;
        Log.i(TAG, "query: querySql--->" + sql);
        return getResult(getCursor(sql), new DeviceInfo());
    }


    public void insertInfoList(List<DeviceInfo> deviceInfoList) {
        super.insertOrReplace(deviceInfoList);
    }

    /**
     * 插入单个设备信息
     */
    public boolean insertInfo(DeviceInfo deviceInfo) {
        // A plain pass-through to insertOrReplace that returns its result.
        return insertOrReplace(deviceInfo);
    }

    public DeviceInfo getDeviceInfo(String mac) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // An empty mac, as judged by CommonUtils.isEmtype, returns null without querying;
        // otherwise only the first matching row is returned.
        if (!CommonUtils.isEmtype(mac)) {
            deviceInfo.setDeviceMac(mac);
        } else {
            return null;
        }
        List<DeviceInfo> deviceInfoList = query(deviceInfo);
        return deviceInfoList != null && deviceInfoList.size() > 0 ? deviceInfoList.get(0) : null;
    }

    public List<DeviceInfo> getAll() {
        // An unfilled example goes to the base query; no rows yields null.
        List<DeviceInfo> deviceInfoList = query(new DeviceInfo());
        return deviceInfoList != null && deviceInfoList.size() > 0 ? deviceInfoList : null;
    }

    /**
     * 清除表
     *
     * @return
     */
    public int deleteAll() {
        return delete(new DeviceInfo());
    }

    /**
     * 删除单个设备信息
     *
     * @param addr
     * @return
     */
    public int deleteDeviceInfo(String addr) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // An empty addr deletes nothing and returns 0 instead of deleting with an unfilled example.
        if (!CommonUtils.isEmtype(addr)) {
            deviceInfo.setDeviceMac(addr);
        } else {
            return 0;
        }
        return delete(deviceInfo);
    }
}
