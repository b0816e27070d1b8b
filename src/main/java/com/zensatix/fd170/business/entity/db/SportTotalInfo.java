/*
 * Holds the totals of one sport session: duration, distance, calories, speed and pace figures,
 * steps, heart-rate average, minimum and maximum, four heart-rate zone values with a limit value,
 * and its own id. Fields mix int and long, and each is set and read on its own. Nothing here
 * computes averages from other fields or checks that a minimum is below its maximum. toString
 * lists every field, then source_id and the BaseInfo string.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_sport_total")
public class SportTotalInfo extends BaseInfo {
    /**
     * Passing an int to a setter of a long field widens it without loss, while storing a long
     * field into an int needs an explicit cast that can drop high bits.
     */
    public long duration;
    public int type;
    public long distance;
    public int source;
    public long calories;
    public long averSpeed;
    public long averPace;
    /**
     * hr, hrMax and hrMin are independent ints; nothing keeps hrMin <= hr <= hrMax.
     */
    public int hr;
    public long step;
    public int hrMax;
    public int hrMin;
    /**
     * speedMax and speedMin are int while averSpeed is long, so copying averSpeed into either of
     * them needs a narrowing cast.
     */
    public int speedMax;
    public int speedMin;
    public int averStepPace;
    public int maxStepPace;
    public long fastPace;
    /**
     * These five fields are long here but int in HrRangeInfo, which uses the same names; copying
     * from there widens without loss, and the other way round needs a cast.
     */
    public long limitValue;
    public long anaerobic;
    public long aerobic;
    public long fatBurning;
    public long warmUp;
    /**
     * The class's own id, distinct from the inherited source_id that toString also prints.
     */
    public long id;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }

    public long getAverSpeed() {
        return averSpeed;
    }

    public void setAverSpeed(long averSpeed) {
        this.averSpeed = averSpeed;
    }

    public long getAverPace() {
        return averPace;
    }

    public void setAverPace(long averPace) {
        this.averPace = averPace;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public int getHrMax() {
        return hrMax;
    }

    public void setHrMax(int hrMax) {
        this.hrMax = hrMax;
    }

    public int getHrMin() {
        return hrMin;
    }

    public void setHrMin(int hrMin) {
        this.hrMin = hrMin;
    }

    public int getSpeedMax() {
        return speedMax;
    }

    public void setSpeedMax(int speedMax) {
        this.speedMax = speedMax;
    }

    public int getSpeedMin() {
        return speedMin;
    }

    public void setSpeedMin(int speedMin) {
        this.speedMin = speedMin;
    }

    public int getAverStepPace() {
        return averStepPace;
    }

    public void setAverStepPace(int averStepPace) {
        this.averStepPace = averStepPace;
    }

    public int getMaxStepPace() {
        return maxStepPace;
    }

    public void setMaxStepPace(int maxStepPace) {
        this.maxStepPace = maxStepPace;
    }

    public long getFastPace() {
        return fastPace;
    }

    public void setFastPace(long fastPace) {
        this.fastPace = fastPace;
    }

    public long getLimitValue() {
        return limitValue;
    }

    public void setLimitValue(long limitValue) {
        this.limitValue = limitValue;
    }

    public long getAnaerobic() {
        return anaerobic;
    }

    public void setAnaerobic(long anaerobic) {
        this.anaerobic = anaerobic;
    }

    public long getAerobic() {
        return aerobic;
    }

    public void setAerobic(long aerobic) {
        this.aerobic = aerobic;
    }

    public long getFatBurning() {
        return fatBurning;
    }

    public void setFatBurning(long fatBurning) {
        this.fatBurning = fatBurning;
    }

    public long getWarmUp() {
        return warmUp;
    }

    public void setWarmUp(long warmUp) {
        this.warmUp = warmUp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The order matches the declarations; the inherited source_id is quoted, and '}' joins the
        // already built String as a character before the BaseInfo string.
        return "SportTotalInfo{" +
                "duration=" + duration +
                ", type=" + type +
                ", distance=" + distance +
                ", source=" + source +
                ", calories=" + calories +
                ", averSpeed=" + averSpeed +
                ", averPace=" + averPace +
                ", hr=" + hr +
                ", step=" + step +
                ", hrMax=" + hrMax +
                ", hrMin=" + hrMin +
                ", speedMax=" + speedMax +
                ", speedMin=" + speedMin +
                ", averStepPace=" + averStepPace +
                ", maxStepPace=" + maxStepPace +
                ", fastPace=" + fastPace +
                ", limitValue=" + limitValue +
                ", anaerobic=" + anaerobic +
                ", aerobic=" + aerobic +
                ", fatBurning=" + fatBurning +
                ", warmUp=" + warmUp +
                ", id=" + id +
                ", source_id='" + source_id + '\'' +
                '}' + super.toString();
    }
}
