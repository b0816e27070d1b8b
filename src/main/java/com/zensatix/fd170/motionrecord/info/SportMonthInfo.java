/*
 * Holds one month's sport summary: a display label, distance totals kept apart per activity and
 * per indoor/outdoor split, and a list of detail records. Each field is only stored and returned
 * by its getter and setter pair, with no checks, conversion or derived totals, so any sum across
 * activities must be done by the caller. The fields have package access, so classes in this
 * package can also read or write them without the accessors.
 */
package com.zensatix.fd170.motionrecord.info;

import java.util.List;

public class SportMonthInfo {
    /**
     * Long fields default to 0, and the text and list fields default to null, until a setter or
     * same-package code assigns them.
     */
    String timeText;
    long walkDistance;
    long inWalkDistance;

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public long getInRunDistance() {
        return inRunDistance;
    }

    public void setInRunDistance(long inRunDistance) {
        this.inRunDistance = inRunDistance;
    }

    public long getOutRunDistance() {
        return outRunDistance;
    }

    public void setOutRunDistance(long outRunDistance) {
        this.outRunDistance = outRunDistance;
    }

    long inRunDistance;
    long outRunDistance;
    long rideDistance;

    public long getRideDistance() {
        return rideDistance;
    }

    public void setRideDistance(long rideDistance) {
        this.rideDistance = rideDistance;
    }

    public long getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(long walkDistance) {
        this.walkDistance = walkDistance;
    }

    public long getInWalkDistance() {
        return inWalkDistance;
    }

    public void setInWalkDistance(long inWalkDistance) {
        this.inWalkDistance = inWalkDistance;
    }

    public long getOutWalkDistance() {
        return outWalkDistance;
    }

    public void setOutWalkDistance(long outWalkDistance) {
        this.outWalkDistance = outWalkDistance;
    }

    long outWalkDistance;

    public long getInRideDistance() {
        return inRideDistance;
    }

    public void setInRideDistance(long inRideDistance) {
        this.inRideDistance = inRideDistance;
    }

    public long getOutRideDistance() {
        return outRideDistance;
    }

    public void setOutRideDistance(long outRideDistance) {
        this.outRideDistance = outRideDistance;
    }

    long inRideDistance;
    long outRideDistance;

    public long getRowMachineDistance() {
        return rowMachineDistance;
    }

    public void setRowMachineDistance(long rowMachineDistance) {
        this.rowMachineDistance = rowMachineDistance;
    }

    public long getOtherTypeDistance() {
        return otherTypeDistance;
    }

    public void setOtherTypeDistance(long otherTypeDistance) {
        this.otherTypeDistance = otherTypeDistance;
    }

    long rowMachineDistance;
    long otherTypeDistance;

    /**
     * Returns the list object held by this instance, not a copy, so changes made through it are
     * seen by every holder of this summary.
     */
    public List<SportDetailInfo> getSportDetailInfoList() {
        return sportDetailInfoList;
    }

    public void setSportDetailInfoList(List<SportDetailInfo> sportDetailInfoList) {
        this.sportDetailInfoList = sportDetailInfoList;
    }

    List<SportDetailInfo> sportDetailInfoList;
}
