/*
 * A mutable record for one blood-pressure entry in the plain bp chart list: a colour, high and low
 * values with their shares, a status code, and insert, start and end times. Its only logic is
 * toString.
 */
package com.zensatix.common.function.editcard.info;

public class BPViewInfo {

    /**
     * An int colour; the code sets no format or default beyond 0.
     */
    private int color;//对应颜色
    private float highRate;//高压的占比
    private float lowRate;//低压的占比
    private int lowValue;//低压的值
    private int highValue;//高压的值
    private int status;//std_para
    /**
     * Three independent longs defaulting to 0; no order is kept between startTime and endTime.
     */
    private long updateTime;//插入的时间
    private long startTime;//开始的时间
    private long endTime;//结束的时间

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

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

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Lists every field except color, and labels highRate as "HighRate".
     */
    @Override
    public String toString() {
        return "BPViewInfo{" +
                "HighRate=" + highRate +
                ", lowRate=" + lowRate +
                ", lowValue=" + lowValue +
                ", highValue=" + highValue +
                ", status=" + status +
                ", updateTime=" + updateTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
