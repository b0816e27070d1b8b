/*
 * Carries one period's totals as plain long fields on top of whatever BaseInfo holds. Nothing here
 * adds values up or checks that endTime follows startTime, so callers fill in each total
 * themselves.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

/**
 * Steps, distance and calories added up over one period of a day (seconds from startTime to
 * endTime).
 */
public class SportPeriodInfo extends BaseInfo {

    private long startTime;
    private long endTime;
    /**
     * The totals are longs, so summing many periods into one record does not overflow as an int
     * would.
     */
    private long totalSteps;
    private long totalDistance;
    private long totalKCal;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(long totalSteps) {
        this.totalSteps = totalSteps;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalKCal() {
        return totalKCal;
    }

    public void setTotalKCal(long totalKCal) {
        this.totalKCal = totalKCal;
    }
}
