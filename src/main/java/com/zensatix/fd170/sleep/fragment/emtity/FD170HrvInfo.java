package com.zensatix.fd170.sleep.fragment.emtity;

/**
 * One point of the day HRV chart: the reading, its height as a fraction of the chart (rate), its
 * slot on the time axis (realIndex) and its time.
 */
public class FD170HrvInfo {

    private int value;
    private float rate;
    private int realIndex;
    private long timestamp;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getRealIndex() {
        return realIndex;
    }

    public void setRealIndex(int realIndex) {
        this.realIndex = realIndex;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
