/*
 * Stores and queries blood-oxygen summaries in fd170_t_spo2_summary, offering most reads across
 * all devices or filtered by a caller-given bt_mac. Interval reads include both bounds, latest
 * reads sort by bt_time descending and keep the first row, and getNeedUpload with setUpload moves
 * rows from isupload 0 to 1. SQL strings are built by concatenation, with single quotes in the MAC
 * doubled. They are handed to the inherited getCursor and getResult to produce Spo2SummaryInfo
 * lists.
 */
package com.zensatix.fd170.business.dao;

import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170Spo2SummaryDao extends BaseUserDao<Spo2SummaryInfo> {
    private static final String TAG = "FD170Spo2SummaryDao";

    @Override
    public String createTable() {
        // The logged text and the returned text are fetched by separate lookups of the same table
        // name.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_spo2_summary", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_spo2_summary", false);
    }

    @Override
    public List<Spo2SummaryInfo> query(String whereCause) {
        // Anything the caller passes is placed after WHERE unchanged, including trailing clauses.
        String querySql = "select * from fd170_t_spo2_summary where " + whereCause;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new Spo2SummaryInfo());
    }

    @Override
    public boolean insertOrReplace(Spo2SummaryInfo info) {
        return super.insertOrReplace(info);
    }

    /**
     * insert or replace infoList
     */
    public void insertInfoList(List<Spo2SummaryInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    // query
    // all
    public List<Spo2SummaryInfo> getAll() {
        // An empty result is reported as null.
        List<Spo2SummaryInfo> infoList = query(new Spo2SummaryInfo());
        if (infoList != null && infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    /**
     * 某个手表的数据
     */
    public List<Spo2SummaryInfo> getAll(String bt_mac) {
        // Only the MAC is set on the entity given to the inherited query; an empty MAC or no rows
        // gives null.
        if (!TextUtils.isEmpty(bt_mac)) {
            Spo2SummaryInfo info = new Spo2SummaryInfo();
            info.setBt_mac(bt_mac);
            List<Spo2SummaryInfo> infoList = query(info);
            if (infoList != null && infoList.size() > 0) {
                return infoList;
            }
        }
        return null;

    }

    /**
     * delete all
     */
    public int deleteAll() {
        return delete(new Spo2SummaryInfo());
    }


    /**
     * time 间隔数据(包含beginTime和endTime)
     */
    public List<Spo2SummaryInfo> getInfoIntervalList(long beginTime, long endTime) {
        // The range is inclusive on both ends, so bounds 0 and 86400 match rows at 0 and at 86400.
        // Adjacent ranges that share an endpoint therefore both return a row stamped at that
        // point.
        return query(" bt_time >= " + beginTime + " and bt_time <= " + endTime);
    }

    public List<Spo2SummaryInfo> getInfoIntervalList(long beginTime, long endTime, String bt_mac) {
        // A null or empty MAC returns null, unlike the empty-range case, where the query result is
        // passed through.
        if (!TextUtils.isEmpty(bt_mac)) {
            return query(" bt_time >= " + beginTime + " and bt_time <= " + endTime + " and bt_mac = '" + bt_mac.replace("'", "''") + "'");
        }
        return null;
    }

    /**
     * 某个设备最新的数据
     */
    public Spo2SummaryInfo getLastInfo(String bt_mac) {

        if (!TextUtils.isEmpty(bt_mac)) {
            // The newest row for this MAC is at index 0 after the descending sort.
            List<Spo2SummaryInfo> infoList = getResult(getCursor("select * from fd170_t_spo2_summary where bt_mac = '" + bt_mac.replace("'", "''") + "' order by bt_time desc"), new Spo2SummaryInfo());
            if (infoList.size() > 0) {
                return infoList.get(0);
            }
        }
        return null;
    }

    public Spo2SummaryInfo getLastInfo() {
        List<Spo2SummaryInfo> infoList = getResult(getCursor("select * from fd170_t_spo2_summary order by bt_time desc"), new Spo2SummaryInfo());
        if (infoList.size() > 0) {
            return infoList.get(0);
        }
        return null;
    }

    public List<Spo2SummaryInfo> getNeedUpload() {
        // Pending rows of every device are returned together; none gives null.
        List<Spo2SummaryInfo> infoList = getResult(getCursor("select * from fd170_t_spo2_summary where isupload == 0"), new Spo2SummaryInfo());
        if (infoList.size() > 0) {
            return infoList;
        }
        return null;
    }

    public void setUpload(List<Spo2SummaryInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            // The flagged objects are the caller's own, collected and rewritten in one batch
            // through insertInfoList.
            List<Spo2SummaryInfo> uploadList = new ArrayList<>();
            for (int i = 0; i < infoList.size(); i++) {
                Spo2SummaryInfo info = infoList.get(i);
                info.setIsupload(1);
                uploadList.add(info);
            }
            insertInfoList(uploadList);
        }
    }

}
