/*
 * Holds one minute slot of the day chart: the raw reading, its scaled position and a display
 * color, all left at zero when that minute has no data.
 */
package com.zensatix.fd170.temperature.entity;

public class FD170TemperatureInfo {

    /**
     * The day fragment sets this to (reading - 34) / 8, so 34 maps to 0 and 42 maps to 1.
     */
    float tempRate;
    int tempColor;
    double tempturation;

    public float getTempRate() {
        return tempRate;
    }

    public void setTempRate(float tempRate) {
        this.tempRate = tempRate;
    }

    public int getTempColor() {
        return tempColor;
    }

    public void setTempColor(int tempColor) {
        this.tempColor = tempColor;
    }

    public double getTempturation() {
        return tempturation;
    }

    public void setTempturation(double tempturation) {
        this.tempturation = tempturation;
    }
}
