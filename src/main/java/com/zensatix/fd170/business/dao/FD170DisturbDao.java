/*
 * Data access for heart-rate rows in the fd170_t_disturb table, built on BaseUserDao. The table's
 * create SQL comes from DBUpdate by table name. query(String) puts a select and where in front of
 * the caller's condition, and the helpers turn empty results into null.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.DisturbInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170DisturbDao extends BaseUserDao<DisturbInfo> {
   private static final String TAG="FD170DisturbDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->"+ DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"fd170_t_disturb", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"fd170_t_disturb", false);
    }

    @Override
    public List<DisturbInfo> query(String querySql) {
        // The argument is only the condition placed after where, for example userId = 'abc', not a
        // full statement.
        querySql= "select * from fd170_t_disturb where "+querySql;
        Log.i(TAG, "query: querySql--->"+querySql);
        return getResult(getCursor(querySql),new DisturbInfo() );
    }

    public void insertInfoList(List<DisturbInfo> infoList){
        super.insertOrReplace(infoList);
    }
    public boolean insertInfo(DisturbInfo info){

        return insertOrReplace(info);
    }
    public List<DisturbInfo> getAll(){
        // Returns null rather than an empty list when the table has no rows, so callers must check
        // for null.
        List<DisturbInfo> result=query(new DisturbInfo());
        if (result!=null&&result.size()>0)
            return result;
        else
            return null;
    }

    public DisturbInfo getDisturbInfoByUserId(String userId){
        // String.valueOf turns a null userId into the text null, which sqlEscapeString quotes as
        // 'null'. Only the first matching row is returned.
        List<DisturbInfo> result=query("userId ="+DatabaseUtils.sqlEscapeString(String.valueOf(userId)));
        if (result!=null&&result.size()>0)
            return result.get(0);
        else
            return null;
    }
    public int deleteAll(){
        return delete(new DisturbInfo());
    }

}
