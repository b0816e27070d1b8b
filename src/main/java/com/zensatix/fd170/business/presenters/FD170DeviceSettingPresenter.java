/*
 * Reads and saves the current user's device detail record through FD170DeviceSettingDao, with the
 * user id taken from shared preferences under USER_ID. Both getAllFromDB variants do the same
 * lookup: one reports to the view, the other returns the record directly. Neither looks anything
 * up when the DAO or the stored id is null.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.business.dao.FD170DeviceSettingDao;
import com.zensatix.fd170.business.entity.db.DeviceDetailInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

/**
 * 设备信息详情
 */

public class FD170DeviceSettingPresenter extends BasePresenter {
    private Context mContext;
    private ViewListCallback callback;
    private FD170DeviceSettingDao deviceSettingDao;
    private static final String TAG = "DeviceSettingPresenter";

    public FD170DeviceSettingPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        // Per-user DAO from the factory; it may be null, so each access checks it.
        deviceSettingDao = BaseDaoFactory.getInstance().
                getUserHelper(FD170DeviceSettingDao.class, DeviceDetailInfo.class);

    }


    //获取当前用户的设备详情
    public void getAllFromDB(int vid) {
        // The record is looked up by the stored user id rather than by device address.
        String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        DeviceDetailInfo info = null;
        if (deviceSettingDao != null && user_id != null) {
            info = deviceSettingDao.getDeviceDetailInfoByUserId(user_id);
        }
        if (callback != null) {
            // Always sent with status 1, so a null info means no record was found or the lookup
            // was skipped.
            callback.updataView(vid, 1, info, null);
        }
    }

    //获取当前用户的设备详情
    public DeviceDetailInfo getAllFromDB() {
        String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        DeviceDetailInfo info = null;
        if (deviceSettingDao != null && user_id != null) {
            info = deviceSettingDao.getDeviceDetailInfoByUserId(user_id);
        }
        // Null when the DAO or the user id is missing, or when no record exists.
        return info;
    }

    // 添加手环设备信息
    public void insertInfoToDB(DeviceDetailInfo info) {
        if (deviceSettingDao != null && info != null) {
            // Null records are ignored rather than inserted.
            deviceSettingDao.insertInfo(info);
        }
    }


    public void addDeviceDetailInfo(int vid, DeviceDetailInfo info) {


    }

    public void getDeviceDetailInfo(int vid, String userId) {


    }


    public void onDestroy() {
        callback = null;
    }
}
