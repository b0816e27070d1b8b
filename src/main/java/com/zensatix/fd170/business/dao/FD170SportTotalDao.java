/*
 * Stores and queries one summary row per session in fd170_t_sport_total, where a session is picked
 * out by bt_time and bt_mac. Each query is built as an SQL string, run through the inherited
 * getCursor and mapped to SportTotalInfo by getResult. Most list methods return null instead of an
 * empty list, and single-value sums and maxima return 0 when nothing comes back. Upload tracking
 * works as a pair: getNeedUpload selects rows with isupload 0, and setUpload sets the flag to 1
 * and writes the rows back with insertOrReplace.
 */
package com.zensatix.fd170.business.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170SportTotalDao extends BaseUserDao<SportTotalInfo> {

    private static final String TAG = "FD170SportTotalDao";

    @Override
    public String createTable() {
        LoggerUtil.i(TAG, "createTable: sql--->" + DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_total", false));
        return DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "fd170_t_sport_total", false);
    }

    @Override
    public List<SportTotalInfo> query(String where) {
        // The where text is appended unchanged, so callers pass a full condition and quote string
        // values themselves.
        String querySql = "select * from fd170_t_sport_total where " + where;
        Log.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new SportTotalInfo());
    }

    /**
     * 插入数据
     *
     * @param list
     */
    public void insertInfoList(List<SportTotalInfo> list) {
        super.insertOrReplace(list);
    }

    /**
     * 插入数据
     *
     * @param totalInfo
     */
    public boolean insertInfo(SportTotalInfo totalInfo) {
        // Passes on the boolean result of the inherited insertOrReplace for a single row.
        return super.insertOrReplace(totalInfo);
    }

    /**
     * 获取所有运动数据
     * @return
     */
    public List<SportTotalInfo> getAll() {
        // The upper bound is the current time in whole seconds, truncated by integer division; for
        // example 12345 ms gives 12, so bt_time 0 to 11 qualify and a row stamped with the current
        // second is left out.
        List<SportTotalInfo> totalInfoList = query(" bt_time >= " + 0 + " and bt_time < " + System.currentTimeMillis() / 1000);
        if (totalInfoList != null && totalInfoList.size() > 0) {
            return totalInfoList;
        } else {
            return null;
        }
    }

    /**
     * 获取所有运动数据
     *
     * @param asc 是否按时间顺序列举，true为从远古到现在顺序
     * @return
     */
    public List<SportTotalInfo> getAll(boolean asc) {
        // Unlike most lookups here, this one is not limited to one mac, so it returns rows for
        // every device; no rows gives null.
        String order;
        if (asc) {
            order = "select * from fd170_t_sport_total order by bt_time";
        } else {
            order = "select * from fd170_t_sport_total order by bt_time desc";
        }
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        } else {
            return null;
        }
    }

    /**
     * 获取最近一次运动数据
     * @param bt_mac
     * @return
     */
    public SportTotalInfo getLastInfo(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Sorting by bt_time descending puts the newest session first, and only that first row
            // is returned.
            String querySql = "select * from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by bt_time desc";
            Cursor cursor = getCursor(querySql);
            List<SportTotalInfo> totalInfos = getResult(cursor, new SportTotalInfo());
            if (totalInfos.size() > 0) {
                return totalInfos.get(0);
            }
        }
        return null;
    }

    /**
     * 获取所有时间戳数据
     *
     * @param asc 是否按时间顺序列举，true为从远古到现在顺序
     * @return
     */
    public List<SportTotalInfo> getTimestamp(boolean asc, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            String timestamps;
            if (asc) {
                // Only the bt_time column is selected, so callers should read just that field from
                // each returned object.
                timestamps = "select bt_time from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by bt_time";
            } else {
                timestamps = "select bt_time from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by bt_time desc";
            }
            Log.i(TAG, "query: querySql--->" + timestamps);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(timestamps), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList;
            }
        }
        return null;
    }

    /**
     * 获取所有运动数据
     *
     * @param asc 是否按时间顺序列举，true为从远古到现在顺序
     * @param startTimestamp 起始时间戳
     * @param endTimestamp 截止时间戳
     * @return
     */
    public List<SportTotalInfo> getMotionRecord(boolean asc, long startTimestamp, long endTimestamp, String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            String order;
            if (asc) {
                // Both bounds are inclusive: start 100 and end 200 match bt_time 100 and 200 as
                // well as the values between.
                order = "select * from fd170_t_sport_total where bt_time >= " + startTimestamp + " and bt_time <= " + endTimestamp + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by bt_time";
            } else {
                order = "select * from fd170_t_sport_total where bt_time >= " + startTimestamp + " and bt_time <= " + endTimestamp + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by bt_time desc";
            }
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList;
            }
        }
        return null;
    }

    /**
     * 获取每项运动的运动距离
     *
     * @param startTimestamp 起始时间戳
     * @param endTimestamp 截止时间戳
     * @return
     */
    public List<SportTotalInfo> getSportDistance(long startTimestamp, long endTimestamp) {
        // Selects only type and distance over an inclusive bt_time range across all macs, so the
        // other fields of each result carry no stored values.
        String order = "select type, distance from fd170_t_sport_total where bt_time >= " + startTimestamp + " and bt_time <= " + endTimestamp;
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        }
        return null;
    }

    /**
     * 获取每项运动的运动卡路里
     *
     * @param startTimestamp 起始时间戳
     * @param endTimestamp 截止时间戳
     * @return
     */
    public List<SportTotalInfo> getSportCalories(long startTimestamp, long endTimestamp) {
        // Works the same way as getSportDistance but reads the calories column.
        String order = "select type, calories from fd170_t_sport_total where bt_time >= " + startTimestamp + " and bt_time <= " + endTimestamp;
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        }
        return null;
    }

    public List<SportTotalInfo> getAllWalk() {
        // Type values 2 and 6 form the group that queryMaxDistanceByWalk, queryMaxStepByWalk and
        // getAllWalkDistance also use; results cover all macs in ascending bt_time.
        String order = "select * from fd170_t_sport_total where type = 2 or type = 6 order by bt_time";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        }
        return null;
    }

    public List<SportTotalInfo> getAllRun() {
        // Uses the type pair 1 and 4, the same pair used by the run maxima and getAllRunDistance.
        String order = "select * from fd170_t_sport_total where type = 4 or type = 1 order by bt_time";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        }
        return null;
    }

    public List<SportTotalInfo> getAllRide() {
        // Uses the type pair 3 and 5, the same pair used by the ride maxima and
        // getAllCycleDistance.
        String order = "select * from fd170_t_sport_total where type = 3 or type = 5 order by bt_time";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        }
        return null;
    }

    public SportTotalInfo queryMaxDistanceByWalk() {
        // The first row after sorting is the largest distance, and a tie goes to the most recent
        // bt_time; for example two rows of distance 500 at bt_time 10 and 20 return the one at 20.
        String order = "select * from fd170_t_sport_total where type = 2 or type = 6 order by distance desc, bt_time desc";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0);
        }
        return null;
    }

    public SportTotalInfo queryMaxStepByWalk() {
        // Same tie rule as the distance query, ranked by the step column.
        String order = "select * from fd170_t_sport_total where type = 2 or type = 6 order by step desc, bt_time desc";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0);
        }
        return null;
    }

    public SportTotalInfo queryMaxDistanceByRun() {
        String order = "select * from fd170_t_sport_total where type = 1 or type = 4 order by distance desc, bt_time desc";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0);
        }
        return null;
    }

    public SportTotalInfo queryMaxSpeedByRun() {
        // Picks the highest averPace value, with a tie going to the latest bt_time.
        String order = "select * from fd170_t_sport_total where type = 1 or type = 4 order by averPace desc, bt_time desc";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0);
        }
        return null;
    }

    public SportTotalInfo queryMaxDistanceByRide() {
        String order = "select * from fd170_t_sport_total where type = 3 or type = 5 order by distance desc, bt_time desc";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0);
        }
        return null;
    }

    public SportTotalInfo queryMaxSpeedByRide() {
        // Same ranking as queryMaxSpeedByRun but over type values 3 and 5.
        String order = "select * from fd170_t_sport_total where type = 3 or type = 5 order by averPace desc, bt_time desc";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0);
        }
        return null;
    }

    /**
     * 获取SportInfo
     * @param bt_time
     * @param bt_mac
     * @return
     */
    public SportTotalInfo getSportTotalInfo(long bt_time, String bt_mac) {
        SportTotalInfo totalInfo = null;
        if (!TextUtils.isEmpty(bt_mac)) {
            // SQLite treats == as equality; if several rows share this bt_time and mac, only the
            // first returned row is used.
            List<SportTotalInfo> totalInfoList = query(" bt_time == " + bt_time + " and bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac));
            if (totalInfoList != null && totalInfoList.size() > 0) {
                totalInfo = totalInfoList.get(0);
            }
        }
        return totalInfo;
    }

    /**
     * 获取最新的SportInfo
     * @param bt_mac
     * @return
     */
    public SportTotalInfo getLastSportTotalInfo(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Runs the same query as getLastInfo and returns the newest row for the mac, or null.
            String lastSql = "select * from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " order by bt_time desc";
            Cursor cursor = getCursor(lastSql);
            List<SportTotalInfo> totalInfoList =  getResult(cursor, new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return  totalInfoList.get(0);
            }
        }
        return null;
    }

    /**
     * 删除所有运动记录
     */
    public int deleteAll() {
        // Hands a new SportTotalInfo to the inherited delete and returns its integer result.
        return delete(new SportTotalInfo());
    }

    /**
     * 获取需要上传的运动数据
     * @return
     */
    public List<SportTotalInfo> getNeedUpload() {
        // Rows stay in this result until setUpload writes them back with isupload 1; none pending
        // gives null.
        String needSql = "select * from fd170_t_sport_total where isupload == 0";
        Cursor cursor = getCursor(needSql);
        List<SportTotalInfo> totalInfoList =  getResult(cursor, new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList;
        } else {
            return null;
        }
    }

    /**
     * 设置已上传,isupload = 1
     *
     * @param list
     */
    public void setUpload(List<SportTotalInfo> list) {
        // Each bean is changed in place, so the caller's list also shows isupload 1 after the
        // call.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SportTotalInfo bean = list.get(i);
                bean.setIsupload(1);
                super.insertOrReplace(bean);
            }
        }
    }

    public void setUpload(SportTotalInfo info) {
        // A null info is ignored; otherwise the flag is set and the row is written back.
        if (info != null) {
            info.setIsupload(1);
            super.insertOrReplace(info);
        }
    }

    public long getAllRunDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // The sum is aliased as distance so that getResult can map it into the distance field.
            // An aggregate without GROUP BY returns one row even when nothing matches, so the size
            // check passes and the value comes from SQLite's NULL sum as mapped by getResult; only
            // an empty mac gives 0 directly.
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 1 or type = 4)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllOutdoorRunDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Limits the sum to type 1 alone, one half of the pair summed in getAllRunDistance.
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 1)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllIndoorRunDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Limits the sum to type 4 alone, the other half of that pair.
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 4)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllWalkDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 2 or type = 6)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllOutdoorWalkDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Type 2 alone, from the 2 and 6 pair used in getAllWalkDistance.
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 2)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllIndoorWalkDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Type 6 alone, from that same pair.
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 6)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllCycleDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 3 or type = 5)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getAllOutdoorCycleDistance(String bt_mac) {
        if (!TextUtils.isEmpty(bt_mac)) {
            // Type 3 alone, from the 3 and 5 pair summed in getAllCycleDistance.
            String order = "select sum(distance) as distance from fd170_t_sport_total where bt_mac = " + DatabaseUtils.sqlEscapeString(bt_mac) + " and (type = 3)";
            Log.i(TAG, "query: querySql--->" + order);
            List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
            if (totalInfoList.size() > 0) {
                return totalInfoList.get(0).getDistance();
            }
        }
        return 0;
    }

    public long getMaxDistances() {
        // Takes the maximum over every row and mac, aliased as distance so that getResult maps it
        // into that field; an empty table still returns one row holding NULL.
        String order = "select max(distance) as distance from fd170_t_sport_total";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0).getDistance();
        }
        return 0;
    }

    public long getMaxDuration() {
        // Same pattern, aliased as duration and read back with getDuration.
        String order = "select max(duration) as duration from fd170_t_sport_total";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0).getDuration();
        }
        return 0;
    }

    public long getMaxCalorie() {
        // Same pattern, aliased as calories and read back with getCalories.
        String order = "select max(calories) as calories from fd170_t_sport_total";
        Log.i(TAG, "query: querySql--->" + order);
        List<SportTotalInfo> totalInfoList =  getResult(getCursor(order), new SportTotalInfo());
        if (totalInfoList.size() > 0) {
            return totalInfoList.get(0).getCalories();
        }
        return 0;
    }
}
