/*
 * Reads and writes step records in fd170_t_step through the inherited base DAO. Writes go through
 * insertOrReplace. Reads either build a SQL string and pass it to getCursor and getResult, or hand
 * an entity with bt_mac set to the inherited query. Time filters compare bt_time as a number, and
 * MAC text is escaped through quote before being spliced in. Rows are marked uploaded by setting
 * isupload to 1 and writing them back, so getNeedUpload, which selects isupload 0, stops returning
 * them.
 */
package com.zensatix.fd170.business.dao;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数详情
 */
public class FD170StepDao extends BaseUserDao<StepInfo> {
    private static final String TAG = "FD170StepDao";

    /**
     * Wraps the value in single quotes with inner quotes doubled by sqlEscapeString.
     * String.valueOf first turns a null into the text null, so a null MAC is compared as the
     * string 'null' rather than failing. Numeric values are concatenated directly elsewhere
     * because they carry no quotes.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 获取建表的sql
     */
    @Override
    public String createTable() {
        // The table definition is looked up by table name from DBUpdate; the lookup runs twice,
        // once for the log line and once for the return value.
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext,
                "fd170_t_step", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_step", false);
    }

    @Override
    public List<StepInfo> query(String where) {
        // The where argument is appended verbatim, so callers must pass a complete SQL condition;
        // it may end with an order by clause, as getInfoListOneDay does.
        String querySql = "select * from fd170_t_step where " + where;
        LoggerUtil.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new StepInfo());
    }

    @Override
    public boolean insertOrReplace(StepInfo entity) {
        return super.insertOrReplace(entity);
    }

    /**
     * Hands the whole list to the base class's list overload of insertOrReplace rather than
     * looping over the single-entity override.
     */
    public void insertInfoList(List<StepInfo> infoList) {
        super.insertOrReplace(infoList);
    }

    /**
     * 获取某一设备的所有步数记录
     */
    public List<StepInfo> getAll(String regiestMacAdress) {
        // A null or empty MAC skips the lookup, and both that case and an empty result come back
        // as null, so callers must null-check rather than test for an empty list.
        if (!TextUtils.isEmpty(regiestMacAdress)) {
            StepInfo info = new StepInfo();
            info.setBt_mac(regiestMacAdress);
            List<StepInfo> list = query(info);
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * 获取所有的步数
     */
    public List<StepInfo> getAll() {
        // A blank entity is passed to the inherited query; an empty result is turned into null.
        StepInfo info = new StepInfo();
        List<StepInfo> list = query(info);
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 删除所有的步数记录
     */
    public int deleteAll() {
        // Passes a blank entity to the inherited delete and returns the count it reports.
        StepInfo info = new StepInfo();
        return delete(info);
    }

    /**
     * 获取时间戳所在那一天的步数记录
     */
    public List<StepInfo> getInfoListOneDay(long time) {
        // Window runs from getTimesmorning(time) inclusive to getTimesnight(time) exclusive,
        // oldest first; there is no MAC filter, so rows from every device in that window are
        // returned.
        String whereString = " bt_time >= " + DateConvertUtils.getTimesmorning(time) + "" +
                " and bt_time < " + DateConvertUtils.getTimesnight(time) + "" +
                " order by bt_time";
        return query(whereString);
    }

    /**
     * @param startTime 最小时间 包含该时间
     * @param endTime   最大时间 不包含该时间
     */
    public long getAllDistances(long startTime, long endTime, String mac) {
        // Sums distance over bt_time in [startTime, endTime) for one device; the alias distance
        // lets getResult map the sum onto the entity's distance field, read back through
        // getDistance. Example: startTime 1000 and endTime 2000 include a row at 1000 but not one
        // at 2000.
        String sql = "select sum(distance) as distance from fd170_t_step" +
                " where bt_time >= " + startTime + " and bt_time < " + endTime +
                " and bt_mac = " + quote(mac);//获取时间段内距离
        List<StepInfo> list = getResult(getCursor(sql), new StepInfo());
        if (list.size() > 0) {
            return list.get(0).getDistance();
        }
        return 0;
    }

    /**
     * Same as the three-argument form with an extra sporttype = sportMode condition, so only rows
     * of that mode are summed.
     */
    public long getAllDistances(long startTime, long endTime, int sportMode,  String mac) {
        String sql = "select sum(distance) as distance from fd170_t_step" +
                " where bt_time >= " + startTime + " and bt_time < " + endTime +
                " and sporttype = " + sportMode + " and bt_mac = " + quote(mac);//获取时间段内距离
        List<StepInfo> list = getResult(getCursor(sql), new StepInfo());
        if (list.size() > 0) {
            return list.get(0).getDistance();
        }
        return 0;
    }

    /**
     * 某一时间段的热量
     */
    public long getAllCalorie(long startTime, long endTime, String mac) {
        // Calorie counterpart of getAllDistances: the sum is aliased calories so it lands in the
        // entity's calories field, over bt_time in [startTime, endTime) for the quoted MAC.
        String sql = "select sum(calories) as calories from fd170_t_step" +
                " where bt_time >= " + startTime + " and bt_time < " + endTime +
                " and bt_mac = " + quote(mac);//获取时间段内热量
        List<StepInfo> list = getResult(getCursor(sql), new StepInfo());
        if (list.size() > 0) {
            return list.get(0).getCalories();
        }
        return 0;
    }

    /**
     * Adds sporttype = sportMode to the calorie sum; the time window and MAC condition match the
     * three-argument form.
     */
    public long getAllCalorie(long startTime, long endTime, int sportMode,  String mac) {
        String sql = "select sum(calories) as calories from fd170_t_step" +
                " where bt_time >= " + startTime + " and bt_time < " + endTime +
                " and sporttype = " + sportMode + " and bt_mac = " + quote(mac);//获取时间段内热量
        List<StepInfo> list = getResult(getCursor(sql), new StepInfo());
        if (list.size() > 0) {
            return list.get(0).getCalories();
        }
        return 0;
    }

    public List<StepInfo> getInfoListOneDay(long time, String mac) {
        long oneDayBegin = DateConvertUtils.getTimesmorning(time);
        long oneDayEnd = DateConvertUtils.getTimesnight(time);
        // Only a null MAC returns null without querying; an empty non-null MAC is still quoted and
        // queried. Unlike the single-argument overload, no order by is appended.
        if (mac != null) {
            String whereString = " bt_time >= " + oneDayBegin + "" +
                    " and bt_time < " + oneDayEnd + "" +
                            " and bt_mac = " + quote(mac);
            return query(whereString);
        } else {
            return null;
        }

    }

    /**
     * 获取某一设备最新的一条步数记录
     */
    public StepInfo getLastInfo(String deviceMac) {
        // Sorting by bt_time descending and taking the first row gives the newest record for that
        // device; null when it has none.
        String sql = "select * from fd170_t_step where bt_mac = " + quote(deviceMac) +
                " order by bt_time desc";
        List<StepInfo> list = getResult(getCursor(sql), new StepInfo());
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取需要上传的信息
     */
    public List<StepInfo> getNeedUpload() {
        // Selects every row not yet uploaded, across all devices; returns null instead of an empty
        // list.
        String sql = "select * from fd170_t_step where isupload == 0";
        List<StepInfo> list = getResult(getCursor(sql), new StepInfo());
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 设置步数信息的上传状态
     */
    public void setUploadState(List<StepInfo> list) {
        // A null or empty list does nothing. Each entity is flagged isupload = 1 in place, so the
        // caller's objects change too, and the batch is written back in one call through
        // insertInfoList.
        if (list != null && list.size() > 0) {
            List<StepInfo> UploadList =  new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                StepInfo info = list.get(i);
                info.setIsupload(1);
                UploadList.add(info);
            }
            insertInfoList(UploadList);
        }
    }
}
