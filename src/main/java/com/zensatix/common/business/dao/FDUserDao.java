/*
 * Reads and writes user rows in tb_user. The create statement comes from DBUpdate, and query
 * builds its SQL by appending a caller's condition after "where". The lookup methods return the
 * first matching row, or null when there is none. Single inserts need a user id and then call
 * UsersUtil.initOnLogin with that id.
 */
package com.zensatix.common.business.dao;

import android.database.Cursor;

import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.db.DBUpdate;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDataDao;
import com.zensatix.utilslibrary.db.dbutil.UsersUtil;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FDUserDao extends BaseDataDao<UserInfo> {

    private static final String TAG="FDUserDao";


    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->"+ DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "tb_user",true));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "tb_user",true);
    }

    @Override
    public List<UserInfo> query(String where) {
        // The condition is appended as is, so it must be a non-empty, valid SQL condition.
        String querySql="select * from tb_user where "+where;
        LoggerUtil.i(TAG, "query: querySql--->"+querySql);
        Cursor cursor = getCursor(querySql);
        return getResult(cursor, new UserInfo());
    }

    @Override
    public boolean insertOrReplace(UserInfo data) {
        // A null record or one without a user id writes nothing and returns false.
        if(data!=null && data.getUserId()!=null){
            boolean flag = super.insertOrReplace(data);
            // Called after every accepted write, whatever flag the base insert returned.
            UsersUtil.getInstance().initOnLogin(data.getUserId());
            return flag;
        }
        return false;
    }

    public void insertInfoList(List<UserInfo> infoList) {
        // Bulk insert skips both the user id check and initOnLogin.
        super.insertOrReplace(infoList);
    }

    public boolean insertInfo(UserInfo userInfo) {
        return insertOrReplace(userInfo);
    }

    public List<UserInfo> getAll_backup() {

        // Uses the base class's query by example; an empty result becomes null, not an empty list.
        List<UserInfo> userInfoList=query(new UserInfo());
        if(userInfoList!=null && userInfoList.size()>0){
            return userInfoList;
        }
        return null;

    }

    public List<UserInfo> getAll() {
        String sql="select * from tb_user";
        Cursor cursor = getCursor(sql);
        List<UserInfo> results = getResult(cursor, new UserInfo());
        // Returns null for an empty table, so callers must check for null rather than size.
        if(results.size()>0){
            return results;
        }
        return null;
    }

    public UserInfo getUserByUserId(String userId) {

        // escape quotes so the id cannot break out of the SQL literal
        String safeId = userId == null ? null : userId.replace("'", "''");
        // Quotes are doubled, so O'Brien becomes O''Brien. A null id becomes the literal text
        // 'null' and matches only a row whose userId is that text.
        String where="userId = '" + safeId+"'";
        List<UserInfo> list=query(where);
        if(list!=null && list.size()>0){
            return list.get(0);
        }
        return null;
    }

    public int deleteAll() {
        UserInfo userInfo=new UserInfo();
        return super.delete(userInfo);
    }

    /**
     * select current user data
     */
    public UserInfo getCurrentUserInfo(){
        // The current user is the row with status 1; if several match, only the first is returned.
        List<UserInfo> alluser = query("status = 1");
        if(alluser.size()>0){
            return alluser.get(0);
        }
        return null;
    }
    /**
     * Same lookup and quote escaping as getUserByUserId.
     */
    public UserInfo getCurrentUserIDInfo(String userId){
        // escape quotes so the id cannot break out of the SQL literal
        String safeId = userId == null ? null : userId.replace("'", "''");
        List<UserInfo> alluser = query("userId ='" + safeId+"'");
        if(alluser.size()>0){
            return alluser.get(0);
        }
        return null;
    }
}
