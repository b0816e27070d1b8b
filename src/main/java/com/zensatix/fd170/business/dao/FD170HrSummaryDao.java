/*
 * Stores heart-rate summary rows in fd170_t_hr_summary. Range lookups pass an inclusive bt_time
 * condition through query(String). getLastInfo takes the device mac from the DB_MAC value in
 * SharedPreferencesUser rather than from a parameter. getNeedUpload and setUpload form the upload
 * cycle: pending rows have isupload 0, and setUpload writes them back as a batch with the flag set
 * to 1.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170HrSummaryDao extends BaseUserDao<HrSummaryInfo> {
    private static final String TAG = "FD170HrSummaryDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->"+ DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"fd170_t_hr_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,"fd170_t_hr_summary", false);
    }

    @Override
    public List<HrSummaryInfo> query(String querySql) {
        // Callers pass only the condition that follows where.
        querySql= "select * from fd170_t_hr_summary where "+querySql;
        Log.i(TAG, "query: querySql--->"+querySql);
        return getResult(getCursor(querySql),new HrSummaryInfo() );
    }

    @Override
    public boolean insertOrReplace(HrSummaryInfo infoDB) {
        return super.insertOrReplace(infoDB);
    }

    public void insertInfoList(List<HrSummaryInfo> infoList){
        super.insertOrReplace(infoList);
    }
    public List<HrSummaryInfo> getAll(){
        List<HrSummaryInfo> result=query(new HrSummaryInfo());
        // Null is returned in place of an empty list.
        if (result!=null&&result.size()>0)
            return result;
        else
            return null;
    }
    public List<HrSummaryInfo> getAll(String mac){
        // A null or empty mac returns null without touching the database.
        if(!TextUtils.isEmpty(mac)){
            HrSummaryInfo infoDB=new HrSummaryInfo();
            infoDB.setBt_mac(mac);
            List<HrSummaryInfo> result=query(infoDB);
            if (result!=null&&result.size()>0)
                return result;
        }
        return null;
    }
    public int deleteAll(){
        return delete(new HrSummaryInfo());
    }
    public List<HrSummaryInfo> getInfoIntervalList(long min,long max){
        // Both bounds are inclusive: min 100 and max 200 match bt_time 100 and 200. No order is
        // applied, and rows of every mac are included.
        String sql=" bt_time >= "+min+" and bt_time <= "+max;
        return query(sql);
    }
    public List<HrSummaryInfo> getInfoIntervalList(long min,long max,String mac){
        if (!TextUtils.isEmpty(mac)){
            String sql=" bt_time >= "+min+
                    " and bt_time <= "+max +
                    " and bt_mac = "+DatabaseUtils.sqlEscapeString(mac);
            return query(sql);
        }
        return null;
    }

    public HrSummaryInfo getLastInfo(){
        // The result depends on the value currently stored under DB_MAC. If nothing is stored, the
        // method returns null.
        String mac=SharedPreferencesUser.getSharedStringData(AppConfig.mContext,SharedPreferencesUser.DB_MAC);
        if (!TextUtils.isEmpty(mac)){
            // Rows come newest first, and only element 0 is used.
            String sql="select * from fd170_t_hr_summary where bt_mac = "+DatabaseUtils.sqlEscapeString(mac)+" order by bt_time desc";
            List<HrSummaryInfo> result=getResult(getCursor(sql),new HrSummaryInfo() );
            if (result.size()>0)
                return result.get(0);
        }
        return null;
    }
    /**
     * 获取未上传的记录
     */
    public List<HrSummaryInfo> getNeedUpload(){
        // SQLite treats == as =, so this selects rows with isupload equal to 0 across all macs.
        String sql="select * from fd170_t_hr_summary where isupload == 0";
        List<HrSummaryInfo> result=getResult(getCursor(sql),new HrSummaryInfo() );
        if (result.size()>0)
            return result;
        else
            return null;
    }
    /**
     * 批量更新为已经上传
     */
    public void setUpload(List<HrSummaryInfo> sourceList){
        if (sourceList!=null&&sourceList.size()>0){
            List<HrSummaryInfo> dbInfoList=new ArrayList<>();
            for(int i=0;i<sourceList.size();i++){
                HrSummaryInfo dbInfo=sourceList.get(i);
                // The caller's objects are changed in place before the batch write.
                dbInfo.setIsupload(1);
                dbInfoList.add(dbInfo);
            }
            insertInfoList(dbInfoList);
        }
    }

}
