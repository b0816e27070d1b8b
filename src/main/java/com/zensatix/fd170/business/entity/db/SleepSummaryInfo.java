/*
 * Summarises one sleep period: four stage durations as ints, start and end as longs, the awake
 * count and the average breath. Every field is set separately. Nothing checks that the stages add
 * up to endTime minus startTime or that endTime is after startTime.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_sleep_summary")
public class SleepSummaryInfo extends BaseInfo {
    public int deep; //深睡时间
    public int light; //浅睡时间
    public int awake; //清醒时间
    public int sporadic; //零星时间
    /**
     * Declared long, unlike the int stage durations, so values beyond the int range fit here.
     */
    public long startTime;
    public long endTime;
    /**
     * Kept apart from awake; setting one does not change the other.
     */
    public int awakeNum;
    public int avgBreath; // 呼吸均值

    public int getAvgBreath() {
        return avgBreath;
    }

    public void setAvgBreath(int avgBreath) {
        this.avgBreath = avgBreath;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getAwake() {
        return awake;
    }

    public void setAwake(int awake) {
        this.awake = awake;
    }

    public int getSporadic() {
        return sporadic;
    }

    public void setSporadic(int sporadic) {
        this.sporadic = sporadic;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAwakeNum() {
        return awakeNum;
    }

    public void setAwakeNum(int awakeNum) {
        this.awakeNum = awakeNum;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order except avgBreath, which comes last, then the
        // BaseInfo string after "} ".
        return "SleepSummaryInfo{" +
                "deep=" + deep +
                ", light=" + light +
                ", awake=" + awake +
                ", sporadic=" + sporadic +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", awakeNum=" + awakeNum +
                ", avgBreath=" + avgBreath +
                "} " + super.toString();
    }
}
