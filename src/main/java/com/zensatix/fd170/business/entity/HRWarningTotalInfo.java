package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

import java.util.List;

/**
 * One heart-rate warning episode from the band: its time span, the threshold that raised it, the
 * lowest and highest rate and the single readings.
 */
public class HRWarningTotalInfo extends BaseInfo {

    private long startTime;
    private long endTime;
    private int hrThreshold;
    private boolean hrHighRemind;
    private int minHR;
    private int maxHR;
    private List<HRWarningInfo> hrWarningInfoList;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHrThreshold(int hrThreshold) {
        this.hrThreshold = hrThreshold;
    }

    public void setHrHighRemind(boolean hrHighRemind) {
        this.hrHighRemind = hrHighRemind;
    }

    public int getMinHR() {
        return minHR;
    }

    public void setMinHR(int minHR) {
        this.minHR = minHR;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    public void setHrWarningInfoList(List<HRWarningInfo> hrWarningInfoList) {
        this.hrWarningInfoList = hrWarningInfoList;
    }
}
