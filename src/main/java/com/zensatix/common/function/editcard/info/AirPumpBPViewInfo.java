/*
 * A mutable record for one blood-pressure reading in the zy017 chart: high and low values with
 * their shares, a status code, and a start and end timestamp. Its only logic is toString.
 */
package com.zensatix.common.function.editcard.info;

public class AirPumpBPViewInfo {

    /**
     * Floats with no range check; the class does not require them to add up to anything.
     */
    private float highRate;//高压的占比
    private float lowRate;//低压的占比
    private int lowValue;//低压的值
    private int highValue;//高压的值
    /**
     * The comment names a std_para status but the code gives no mapping, so callers decide what
     * each int means.
     */
    private int status;//std_para

    public float getHighRate() {
        return highRate;
    }

    public void setHighRate(float highRate) {
        this.highRate = highRate;
    }

    public float getLowRate() {
        return lowRate;
    }

    public void setLowRate(float lowRate) {
        this.lowRate = lowRate;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    /**
     * Defaults to 0, and nothing checks that it falls after startTimeStamp.
     */
    private long endTimeStamp;

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    private long startTimeStamp;

    /**
     * Prints every field, with startTimeStamp before endTimeStamp whatever the declaration order.
     */
    @Override
    public String toString() {
        return "AirPumpBPViewInfo{" +
                "highRate=" + highRate +
                ", lowRate=" + lowRate +
                ", lowValue=" + lowValue +
                ", highValue=" + highValue +
                ", status=" + status +
                ", startTimeStamp=" + startTimeStamp +
                ", endTimeStamp=" + endTimeStamp +
                '}';
    }
}
