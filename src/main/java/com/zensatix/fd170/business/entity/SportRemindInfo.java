/*
 * Carries one sport reminder: an integer reminder type with distance, duration and calorie values.
 * The three measures are long integers and are stored without any unit conversion.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

/**
 * 运动信息
 */

public class SportRemindInfo extends BaseInfo {

    /**
     * Plain int; this class gives no fixed set of values.
     */
    public int remindType;  // 提醒类型
    public long distances;  // 里程值
    public long durationTime;   // 时间值
    public long calories;   // 热量值

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public long getDistances() {
        return distances;
    }

    public void setDistances(long distances) {
        this.distances = distances;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }

    /**
     * Prints all four fields on a single line, for logging.
     */
    @Override
    public String toString() {
        return "SportRemindInfo{" +
                "remindType=" + remindType +
                ", distances=" + distances +
                ", durationTime=" + durationTime +
                ", calories=" + calories +
                '}';
    }
}
