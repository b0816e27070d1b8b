/*
 * Holds one point for the day chart: a rate giving the dot's height as a fraction of the chart,
 * the dot colour, and a saturation value where zero means no reading.
 */
package com.zensatix.fd170.oxygensaturation.fragment.entity;

/**
 * 描述：血氧饱和值
 */
public class FD170OsInfo {
    //所占百分比
    float osRate;
    //血氧数据颜色
    int osColor;

    //血氧饱和度数值
    int saturation;

    public float getOsRate() {
        return osRate;
    }

    public void setOsRate(float osRate) {
        this.osRate = osRate;
    }

    public int getOsColor() {
        return osColor;
    }

    public void setOsColor(int osColor) {
        this.osColor = osColor;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }
}
