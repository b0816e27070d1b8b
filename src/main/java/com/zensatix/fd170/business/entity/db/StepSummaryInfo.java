/*
 * Summarises a period of activity: steps, distance, calories, sleep and sport duration, a heart
 * rate with its time, the longest step run and a count of valid days. All fields are primitives
 * that default to 0 and are set one by one; nothing here computes one from another.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_step_summary")
public class StepSummaryInfo extends BaseInfo {

    public long steps; // 步数
    public long distance; //距离
    public long calories; //卡路里
    /**
     * sleepTime is an int while sportDuration is a long, so their sum is a long and needs a cast
     * to fit back into an int.
     */
    public int sleepTime; //睡眠时长
    public long sportDuration; //运动时长
    /**
     * hr and hrDate are separate fields; setting one leaves the other unchanged.
     */
    public int hr; //心率
    public long hrDate; //心率时间
    public long maxSteps; //最大连续步数
    public long validDay; //有效天数

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getSportDuration() {
        return sportDuration;
    }

    public void setSportDuration(long sportDuration) {
        this.sportDuration = sportDuration;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public long getHrDate() {
        return hrDate;
    }

    public void setHrDate(long hrDate) {
        this.hrDate = hrDate;
    }

    public long getMaxSteps() {
        return maxSteps;
    }

    public void setMaxSteps(long maxSteps) {
        this.maxSteps = maxSteps;
    }

    public long getValidDay() {
        return validDay;
    }

    public void setValidDay(long validDay) {
        this.validDay = validDay;
    }

    @Override
    public String toString() {
        // Unlike StepInfo, this does not append the BaseInfo string, so inherited fields never
        // appear in the text.
        return "StepSummaryInfo{" +
                "steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", sleepTime=" + sleepTime +
                ", sportDuration=" + sportDuration +
                ", hr=" + hr +
                ", hrDate=" + hrDate +
                ", maxSteps=" + maxSteps +
                ", validDay=" + validDay +
                '}';
    }
}
