/*
 * Reads and writes per-user settings rows in t_user_setting. It defines its own create statement,
 * with userId as the primary key, so there is at most one row per user id. Lookups follow the same
 * pattern as FDUserDao: the first match or null, with quotes in the id doubled before it goes into
 * the condition.
 */
package com.zensatix.common.business.dao;

import android.database.Cursor;
import android.util.Log;

import com.zensatix.common.business.entity.UserSettingInfo;
import com.zensatix.utilslibrary.db.BaseDataDao;

import java.util.List;

public class FDUserSettingDao extends BaseDataDao<UserSettingInfo> {
    private static final String TAG = "UserSettingDao";

    @Override
    public List<UserSettingInfo> query(String where) {
        // The condition is appended unchanged and must be a non-empty, valid SQL condition.
        String querySql = "select * from t_user_setting where " + where;
        Log.i(TAG, "query: querySql--->"+querySql);
        Cursor cursor = getCursor(querySql);
        return getResult(cursor, new UserSettingInfo());
    }

    public void insertInfoList(List<UserSettingInfo> infoList){
        super.insertOrReplace(infoList);
    }
    public boolean insertInfo(UserSettingInfo info){
        return insertOrReplace(info);
    }

    public List<UserSettingInfo> getAll(){
        // An empty table gives null rather than an empty list.
        List<UserSettingInfo> userSettingInfo = query(new UserSettingInfo());
        if(userSettingInfo!=null && userSettingInfo.size()>0){
            return userSettingInfo;
        }
        return null;
    }

    public UserSettingInfo getUserSettingByUserId(String userId){
        // escape quotes so the id cannot break out of the SQL literal
        String safeId = userId == null ? null : userId.replace("'", "''");
        // A null id becomes the literal text 'null' in the condition.
        String where="userId ='" + safeId+"'";
        List<UserSettingInfo> list=query(where);
        if(list!=null && list.size()>0){
            return list.get(0);
        }
        return null;
    }

    public int deleteAll(){
        return super.delete(new UserSettingInfo());
    }

    @Override
    public String createTable() {
        // Column names match the fields of UserSettingInfo; each setting is stored as an Integer
        // column.
        return "create table if not exists t_user_setting(downloadUpgradePackageAuto Integer,messagePush Integer,unitSetting Integer," +
                "syncPersonalInf Integer,syncSportData Integer,syncHealthData Integer,weightUpdateAuto Integer,shareUsageData Integer," +
                "userId Text primary key);";

    }


}
