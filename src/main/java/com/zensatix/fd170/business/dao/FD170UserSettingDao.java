/*
 * Persists one settings row per user in t_user_setting. Its schema is written inline here rather
 * than looked up from DBUpdate, with userId as the primary key. It extends BaseDataDao instead of
 * BaseUserDao, and reads go through query with a raw where clause or through an entity.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.util.Log;

import com.zensatix.common.business.entity.UserSettingInfo;
import com.zensatix.utilslibrary.db.BaseDataDao;

import java.util.List;

public class FD170UserSettingDao extends BaseDataDao<UserSettingInfo> {
    private static final String TAG = "UserSettingDao";

    /**
     * Quotes and escapes the value; a null userId becomes the quoted text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    @Override
    public List<UserSettingInfo> query(String where) {
        // The where argument is appended verbatim after the table name.
        String querySql = "select * from t_user_setting where " + where;
        Log.i(TAG, "query: querySql--->"+querySql);
        return getResult(getCursor(querySql), new UserSettingInfo());
    }

    public void insertInfoList(List<UserSettingInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * Delegates to the inherited insertOrReplace and returns its result.
     */
    public boolean insertInfo(UserSettingInfo info) {
        return insertOrReplace(info);
    }

    /**
     * 获取所有的用户设置
     */
    public List<UserSettingInfo> getAll() {
        List<UserSettingInfo> list = query(new UserSettingInfo());
            if (list != null && list.size() > 0) {
                return list;
            }
        return null;
    }

    /**
     * 根据用户id获取用户设置
     */
    public UserSettingInfo getUserSettingByUserId(String userId) {
        // The quoted userId is matched exactly; because userId is the primary key, at most one row
        // can match, and no match returns null.
        List<UserSettingInfo> list = query("userId =" + quote(userId));
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 删除所有的用户设置
     */
    public int deleteAll() {
        UserSettingInfo info = new UserSettingInfo();
        return delete(info);
    }

    /**
     * 获取建表的sql
     */
    @Override
    public String createTable() {
        // Eight flag columns typed Integer plus the Text primary key userId; if not exists keeps
        // repeated calls from failing when the table is already there.
        String sql = "create table if not exists t_user_setting(" +
                "downloadUpgradePackageAuto Integer," +
                "messagePush Integer," +
                "unitSetting Integer," +
                "syncPersonalInf Integer," +
                "syncSportData Integer," +
                "syncHealthData Integer," +
                "weightUpdateAuto Integer," +
                "shareUsageData Integer," +
                "userId Text primary key);";
        return sql;
    }
}
