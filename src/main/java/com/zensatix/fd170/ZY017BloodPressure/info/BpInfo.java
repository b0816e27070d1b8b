/*
 * Holds the fields of one blood pressure record as plain mutable properties, each read and written
 * through its own getter and setter with no checks or conversion. No setter validates a value or
 * updates another field, and toString prints them all for logging.
 */
package com.zensatix.fd170.ZY017BloodPressure.info;

@Deprecated
public class BpInfo {
    /**
     * A single point in time, kept apart from the start and end pair below; no code here relates
     * the three.
     */
    private long timeStamp;

    private int highValue;
    private int lowValue;
    private int status;
    private int plus;
    /**
     * Declared long, while the high, low and pulse readings are int.
     */
    private long average;

    private long end_timeStamp;
    private long start_timeStamp;
    private int userStatus;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlus() {
        return plus;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public long getAverage() {
        return average;
    }

    public void setAverage(long average) {
        this.average = average;
    }

    public long getEnd_timeStamp() {
        return end_timeStamp;
    }

    public void setEnd_timeStamp(long end_timeStamp) {
        this.end_timeStamp = end_timeStamp;
    }

    public long getStart_timeStamp() {
        return start_timeStamp;
    }

    public void setStart_timeStamp(long start_timeStamp) {
        this.start_timeStamp = start_timeStamp;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Prints plus before status and the start before the end time, an order that differs from the
     * field declarations.
     */
    @Override
    public String toString() {
        return "BpInfo{" +
                "timeStamp=" + timeStamp +
                ", highValue=" + highValue +
                ", lowValue=" + lowValue +
                ", plus=" + plus +
                ", status=" + status +
                ", start_timeStamp=" + start_timeStamp +
                ", end_timeStamp=" + end_timeStamp +
                ", average=" + average +
                ", userStatus=" + userStatus +
                '}';
    }
}
