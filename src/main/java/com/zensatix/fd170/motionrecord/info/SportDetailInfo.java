/*
 * Holds one workout row of the record list as plain fields with getters and setters. Nothing here
 * derives dateText from timestamp, or pace from duration and distance, so whoever fills the object
 * must keep them consistent.
 */
package com.zensatix.fd170.motionrecord.info;

/**
 * One workout in the sport record list. id is the workout's record id, timestamp its start in
 * seconds and dateText that start as shown in the list.
 */
public class SportDetailInfo {

    private long id;
    /**
     * type is a raw int code, stored without a range check.
     */
    private int type;
    private long timestamp;
    private String dateText;
    /**
     * duration, distance, pace and calorie are longs whose units this class does not fix. Callers
     * must use the same units when writing and reading them.
     */
    private long duration;
    private long distance;
    private long pace;
    private long calorie;
    private int hr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getPace() {
        return pace;
    }

    public void setPace(long pace) {
        this.pace = pace;
    }

    public long getCalorie() {
        return calorie;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }
}
