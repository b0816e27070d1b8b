package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * One sample of a workout's charts. bt_time is the workout's start, currentUtcTime the sample's
 * own time (seconds). The field names are the JSON keys the workout upload sends.
 */
@DbTable("fd170_t_sport_chart")
public class SportChartInfo extends BaseInfo {

    public long currentUtcTime;
    public int pace; // 配速
    public int speed; // 速度
    public int hr; // 心率
    public int stepFrequency; // 步频
    public int stepStride; // 步幅
    public int calories; // 卡路里

    public long getCurrentUtcTime() {
        return currentUtcTime;
    }

    public void setCurrentUtcTime(long currentUtcTime) {
        this.currentUtcTime = currentUtcTime;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    public void setStepStride(int stepStride) {
        this.stepStride = stepStride;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }
}
