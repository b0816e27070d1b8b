package com.zensatix.fd170.business.entity;

/**
 * Drink-water reminder sent to the band: on/off, the daily window (minutes since midnight) and
 * the interval between reminders in minutes.
 */
public class DrinkInfo {

    private int drinkSwitch;
    private int startTime;
    private int endTime;
    private int intervalTime;

    public int getDrinkSwitch() {
        return drinkSwitch;
    }

    public void setDrinkSwitch(int drinkSwitch) {
        this.drinkSwitch = drinkSwitch;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
