package com.zensatix.common.function.editcard.info;

/**
 * One bar of the pressure card's chart: the reading, its height as a fraction of the chart (rate)
 * and the colour of its pressure level.
 */
public class PressViewInfo {

    private int value;
    private float rate;
    private int color;

    public void setValue(int value) {
        this.value = value;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
