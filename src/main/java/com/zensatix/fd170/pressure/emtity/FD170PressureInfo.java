/*
 * Mutable holder for one per-minute pressure slot. The day fragment fills one per minute of the
 * day, with press 0 meaning no reading, rate as the value over 99, and both colours set to the
 * same band colour.
 */
package com.zensatix.fd170.pressure.emtity;

public class FD170PressureInfo {
    int press;
    int pressSelectColor;
    int pressNormalColor;
    float pressRate;
    public float getPressRate() {
        return pressRate;
    }

    public void setPressRate(float pressRate) {
        this.pressRate = pressRate;
    }
    public int getPressSelectColor() {
        return pressSelectColor;
    }

    public void setPressSelectColor(int pressSelectColor) {
        this.pressSelectColor = pressSelectColor;
    }

    public int getPressNormalColor() {
        return pressNormalColor;
    }

    public void setPressNormalColor(int pressNormalColor) {
        this.pressNormalColor = pressNormalColor;
    }

    public int getPress() {
        return press;
    }

    public void setPress(int press) {
        this.press = press;
    }

}
