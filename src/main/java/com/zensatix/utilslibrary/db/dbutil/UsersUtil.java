package com.zensatix.utilslibrary.db.dbutil;

import android.text.TextUtils;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

/**
 * Keeps track of the signed-in user whose own database (PrivateDataBaseEnums.getUserDBFile) the
 * per-user DAOs work on.
 */
public class UsersUtil {

    private static UsersUtil instance;
    /**
     * The user whose database this process has in use, or null before the first initOnLogin.
     */
    private String userId;

    private UsersUtil() {
    }

    public static synchronized UsersUtil getInstance() {
        if (instance == null) {
            instance = new UsersUtil();
        }
        return instance;
    }

    /**
     * Makes userId the current user: it is stored under SharedPreferencesUser.USER_ID, which
     * names the user's database file. When it replaces another user, that user's database is
     * closed so that the next DAO opens the new user's. An empty id changes nothing.
     */
    public synchronized void initOnLogin(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String previous = this.userId;
        if (previous == null) {
            previous = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        }
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, userId);
        if (!TextUtils.isEmpty(previous) && !previous.equals(userId)) {
            BaseDaoFactory.getInstance().closeUserHelper();
        }
        this.userId = userId;
    }
}
