/*
 * Holder for a month's sleep summary with the same shape as the day summary: an amount and a rate
 * for deep, light, awake and nap sleep, a start time and a total time. It shares no base with the
 * day class, so a field added to one has to be added to the other separately; no value is derived
 * here.
 */
package com.zensatix.fd170.sleep.view.emtity;

public class FD170SleepMonthInfo {

    /**
     * Rate fields, startTime and totalTime are package-private and can be set directly from this
     * package, bypassing the setters.
     */
    float deepRate = 0.0f;
    float lightRate = 0.0f;
    float awakeRate = 0.0f;
    float napRate = 0.0f;
    private long deep = 0;
    private long light = 0;
    private long awake = 0;
    private long nap = 0;
    long startTime;

    public float getDeepRate() {
        return deepRate;
    }

    public void setDeepRate(float deepRate) {
        this.deepRate = deepRate;
    }

    public float getLightRate() {
        return lightRate;
    }

    public void setLightRate(float lightRate) {
        this.lightRate = lightRate;
    }

    public float getAwakeRate() {
        return awakeRate;
    }

    public void setAwakeRate(float awakeRate) {
        this.awakeRate = awakeRate;
    }

    public float getNapRate() {
        return napRate;
    }

    public void setNapRate(float napRate) {
        this.napRate = napRate;
    }

    public long getDeep() {
        return deep;
    }

    public void setDeep(long deep) {
        this.deep = deep;
    }

    public long getLight() {
        return light;
    }

    public void setLight(long light) {
        this.light = light;
    }

    public long getAwake() {
        return awake;
    }

    public void setAwake(long awake) {
        this.awake = awake;
    }

    public long getNap() {
        return nap;
    }

    public void setNap(long nap) {
        this.nap = nap;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    long totalTime = 0;

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

}
