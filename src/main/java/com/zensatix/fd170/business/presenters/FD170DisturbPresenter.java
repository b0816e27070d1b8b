/*
 * Loads and saves the current user's do-not-disturb settings through FD170DisturbDao, with the
 * user id taken from shared preferences. getAllFromDB reports the record to the view with status
 * 1.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.business.dao.FD170DisturbDao;
import com.zensatix.fd170.business.entity.db.DisturbInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

public class FD170DisturbPresenter extends BasePresenter {
    private Context mContext;
    private ViewListCallback callback;
    private FD170DisturbDao disturbDao;
    private static final String TAG = "DisturbPresenter";

    public FD170DisturbPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        disturbDao = BaseDaoFactory.getInstance().
                getUserHelper(FD170DisturbDao.class, DisturbInfo.class);

    }


    public void getAllFromDB(int vid) {
        // The lookup is skipped, leaving info null, when no user id is stored or the DAO is
        // missing.
        String user_id = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        DisturbInfo info = null;
        if (disturbDao != null && user_id != null) {
            info = disturbDao.getDisturbInfoByUserId(user_id);
        }
        if (callback != null) {
            // A null info still comes with status 1, so the view must handle the case where there
            // are no saved settings.
            callback.updataView(vid, 1, info, null);
        }
    }

    // 保存勿扰设置
    public void insertInfoToDB(DisturbInfo info) {
        if (disturbDao != null && info != null) {
            // Null settings are ignored.
            disturbDao.insertInfo(info);
        }
    }

    public void onDestroy() {
        callback = null;
    }
}
