/*
 * Mutable holder for two float draw rates, an int draw type and a low and height pair of doubles,
 * set and read through plain accessors with no checks or defaults beyond Java's zero values.
 */
package com.zensatix.fd170.temperature.entity;

public class FD170TempWeekInfo {

    float drawTopRate;
    float drawBottomRate;
    int drawType;

    /**
     * These two are doubles, unlike the float rates above, and nothing here keeps low at or below
     * height.
     */
    double low;
    double height;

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

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
