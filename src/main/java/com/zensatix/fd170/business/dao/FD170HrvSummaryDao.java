/*
 * Data access for HRV summary rows. The create SQL comes from DBUpdate. getInfoIntervalList passes
 * a bt_time range condition through query(String). getLastInfo and getNeedUpload build full
 * statements and hand them directly to getResult. setUpload sets isupload to 1 on each given row
 * and writes each one back individually.
 */
package com.zensatix.fd170.business.dao;

import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.FD170HrvSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/**
 * Table fd170_t_hrv_summary. None of the methods here filter by mac.
 */
public class FD170HrvSummaryDao extends BaseUserDao<FD170HrvSummaryInfo> {
    private static final String TAG = "FD170HrvSummaryDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->"+ DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"fd170_t_hrv_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"fd170_t_hrv_summary", false);
    }

    @Override
    public List<FD170HrvSummaryInfo> query(String querySql) {
        // The argument must be only the condition that follows where.
        querySql= "select * from fd170_t_hrv_summary where "+querySql;
        Log.i(TAG, "query: querySql--->"+querySql);
        return getResult(getCursor(querySql),new FD170HrvSummaryInfo() );
    }

    @Override
    public boolean insertOrReplace(FD170HrvSummaryInfo infoDB) {
        return super.insertOrReplace(infoDB);
    }

    public void insertInfoList(List<FD170HrvSummaryInfo> infoList){
        super.insertOrReplace(infoList);
    }
    /**
     * 获得所有记录
     */
    public List<FD170HrvSummaryInfo> getAll(){
        // Empty results come back as null, so callers must check for null.
        List<FD170HrvSummaryInfo> result=query(new FD170HrvSummaryInfo());
        if (result!=null&&result.size()>0)
            return result;
        else
            return null;
    }
    public int deleteAll(){
        // Deletes through the inherited entity-based delete, passing a freshly constructed entity.
        return delete(new FD170HrvSummaryInfo());
    }
    public List<FD170HrvSummaryInfo> getInfoIntervalList(long min, long max){
        // Both bounds are inclusive. For example, min 100 and max 200 matches bt_time 100 and
        // 200.
        String sql=" bt_time >= "+min+
                " and bt_time <= "+max;
        return query(sql);
    }
    /**
     * 获得最后一条记录值
     */
    public FD170HrvSummaryInfo getLastInfo(){
        // Sorts all rows by bt_time descending and keeps only the first, the newest.
        String sql="select * from fd170_t_hrv_summary order by bt_time desc";
        List<FD170HrvSummaryInfo> result=getResult(getCursor(sql),new FD170HrvSummaryInfo() );
        if (result.size()>0)
            return result.get(0);
        else
            return null;
    }
    /**
     * 获取未上传的记录
     */
    public List<FD170HrvSummaryInfo> getNeedUpload(){
        // SQLite treats == as =, so this matches rows with isupload 0. The method returns null
        // when there are none.
        String sql="select * from fd170_t_hrv_summary where isupload == 0";
        List<FD170HrvSummaryInfo> result=getResult(getCursor(sql),new FD170HrvSummaryInfo() );
        if (result.size()>0)
            return result;
        else
         return null;
    }
    /**
     * 批量更新为已经上传
     */
    public void setUpload(List<FD170HrvSummaryInfo> sourceList){
        if (sourceList!=null&&sourceList.size()>0){
            for(int i=0;i<sourceList.size();i++){
                FD170HrvSummaryInfo dbInfo=sourceList.get(i);
                // The flag is changed on the caller's objects, so the list passed in reflects the
                // uploaded state afterwards.
                dbInfo.setIsupload(1);
                // One single-row write per element rather than one batch call.
                super.insertOrReplace(dbInfo);
            }
        }
    }
}
