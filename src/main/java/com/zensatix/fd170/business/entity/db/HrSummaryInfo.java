/*
 * Stores a day's extremes in the fd170_t_hr_summary table via @DbTable, as public int fields that
 * are also reachable through accessors.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * One day of heart rate: its highest and lowest value.
 */
@DbTable("fd170_t_hr_summary")
public class HrSummaryInfo extends BaseInfo {

    public int hight; // 最高心率
    public int low; // 最低心率

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    /**
     * Appends BaseInfo's own text after the closing brace, so inherited fields appear in the same
     * string.
     */
    @Override
    public String toString() {
        return "HrSummaryInfo{" +
                "hight=" + hight +
                ", low=" + low +
                "} " + super.toString();
    }
}
