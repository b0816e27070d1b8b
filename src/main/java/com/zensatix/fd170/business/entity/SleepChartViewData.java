/*
 * Plain holder for one typed span of the sleep chart. The setters store values unchecked, so
 * keeping starttime at or before endTime is up to the caller.
 */
package com.zensatix.fd170.business.entity;

/**
 * One block of the sleep day chart: a sleep type from starttime to endTime (seconds).
 */
public class SleepChartViewData {

    /**
     * type is a raw int code with no range check here.
     */
    private int type;
    private long starttime;
    private long endTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "SleepChartViewData{" +
                "type=" + type +
                ", starttime=" + starttime +
                ", endTime=" + endTime +
                '}';
    }
}
