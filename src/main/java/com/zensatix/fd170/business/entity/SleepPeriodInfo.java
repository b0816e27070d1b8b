/*
 * Summarises one sleep period: a dateTime, a list of chart points, and integer totals for light,
 * deep, awake and nap sleep, the night total and a breath quality value. The class only stores
 * these values, so nothing here keeps sleepAtNightTotal equal to any sum of the other totals.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

import java.util.List;

public class SleepPeriodInfo extends BaseInfo {
    private long dateTime;

    /**
     * setSleepChartViewDataList stores the given reference without copying, so later changes to
     * the caller's list show up here.
     */
    private List<SleepChartViewData> sleepChartViewDataList;

    private int sleep_light;
    private int sleep_deep;
    private int sleep_awake;
    private int sleep_nap;
    /**
     * Stored separately from the per-stage totals and set only through its own setter.
     */
    private int sleepAtNightTotal;
    private int breathQuality;

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public List<SleepChartViewData> getSleepChartViewDataList() {
        return sleepChartViewDataList;
    }

    public void setSleepChartViewDataList(List<SleepChartViewData> sleepChartViewDataList) {
        this.sleepChartViewDataList = sleepChartViewDataList;
    }

    public int getSleep_light() {
        return sleep_light;
    }

    public void setSleep_light(int sleep_light) {
        this.sleep_light = sleep_light;
    }

    public int getSleep_deep() {
        return sleep_deep;
    }

    public void setSleep_deep(int sleep_deep) {
        this.sleep_deep = sleep_deep;
    }

    public int getSleep_awake() {
        return sleep_awake;
    }

    public void setSleep_awake(int sleep_awake) {
        this.sleep_awake = sleep_awake;
    }

    public int getSleep_nap() {
        return sleep_nap;
    }

    public void setSleep_nap(int sleep_nap) {
        this.sleep_nap = sleep_nap;
    }

    public int getSleepAtNightTotal() {
        return sleepAtNightTotal;
    }

    public void setSleepAtNightTotal(int sleepAtNightTotal) {
        this.sleepAtNightTotal = sleepAtNightTotal;
    }

    public int getBreathQuality() {
        return breathQuality;
    }

    public void setBreathQuality(int breathQuality) {
        this.breathQuality = breathQuality;
    }

    /**
     * Leaves out sleep_nap and sleepAtNightTotal, then appends BaseInfo's toString output after
     * the closing brace. Logs of this object therefore do not show those two totals.
     */
    @Override
    public String toString() {
        return "SleepPeriodInfo{" +
                "dateTime=" + dateTime +
                ", sleepChartViewDataList=" + sleepChartViewDataList +
                ", sleep_light=" + sleep_light +
                ", sleep_deep=" + sleep_deep +
                ", sleep_awake=" + sleep_awake +
                ", breathQuality=" + breathQuality +
                "} " + super.toString();
    }
}
