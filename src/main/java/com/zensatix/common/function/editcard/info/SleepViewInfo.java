/*
 * Holds four sleep-stage ratios for a view, each a float starting at 0.
 */
package com.zensatix.common.function.editcard.info;

public class SleepViewInfo {

    /**
     * The explicit 0 matches the float default, and no setter checks that the four ratios sum to 1
     * or stay in range.
     */
    private float deepRate = 0;//深睡比
    private float lightRate = 0;//浅睡比
    private float awakeRate = 0;//清醒比率
    private float napRate = 0;//小睡比率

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

}
