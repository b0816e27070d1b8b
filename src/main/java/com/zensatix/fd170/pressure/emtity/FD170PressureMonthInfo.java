/*
 * Mutable holder for one pressure value, a single display colour and a rate fraction, with plain
 * getters and setters and no checks or derived values.
 */
package com.zensatix.fd170.pressure.emtity;

public class FD170PressureMonthInfo {
    int press;
    int pressColor;
    float pressRate;
    public float getPressRate() {
        return pressRate;
    }

    public void setPressRate(float pressRate) {
        this.pressRate = pressRate;
    }
    public int getPressColor() {
        return pressColor;
    }

    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
    }


    public int getPress() {
        return press;
    }

    public void setPress(int press) {
        this.press = press;
    }

}
