/*
 * Stores one day's temperature figures in the fd170_t_temp_summary table via @DbTable, as public
 * fields with accessors. Nothing here computes hight, low or avg from readings, so callers set
 * each one.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * One day of body temperature. date is the day as yyyy-MM-dd.
 */
@DbTable("fd170_t_temp_summary")
public class TempSummaryInfo extends BaseInfo {

    /**
     * date is kept as text, so rows sort and compare correctly by date only while every row uses
     * the same zero-padded pattern.
     */
    public String date;
    public double hight; // 最高温度
    public double low; // 最低温度
    public double avg; // 平均温度

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getHight() {
        return hight;
    }

    public void setHight(double hight) {
        this.hight = hight;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setAvg(double avg) {
        this.avg = avg;
    }

    @Override
    public String toString() {
        return "TempSummaryInfo{" +
                "date='" + date + '\'' +
                ", hight=" + hight +
                ", low=" + low +
                ", avg=" + avg +
                "} " + super.toString();
    }
}
