package com.zensatix.fd170.heartrate.fragment.entity;

/**
 * One day's bar of the week and month heart rate charts: the day's highest (height) and lowest
 * rate, the bar's top and bottom as fractions of the chart's height, and its draw type (-1 no
 * data).
 */
public class FD170HrDayInfo {

    private int height;
    private int low;
    private float drawTopRate;
    private float drawBottomRate;
    private int drawType;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public float getDrawTopRate() {
        return drawTopRate;
    }

    public void setDrawTopRate(float drawTopRate) {
        this.drawTopRate = drawTopRate;
    }

    public float getDrawBottomRate() {
        return drawBottomRate;
    }

    public void setDrawBottomRate(float drawBottomRate) {
        this.drawBottomRate = drawBottomRate;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }
}
