package com.zensatix.fd170.sleep.fragment.emtity;

/**
 * One day's bar of the week and month HRV charts: the day's value and its height as a fraction of
 * the chart (rate).
 */
public class FD170HrvDayInfo {

    private int value;
    private float rate;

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
}
