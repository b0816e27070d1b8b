/*
 * Holds one step record: steps, distance and calories as longs and a sport type as a nullable
 * Integer, beside the BaseInfo fields.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_step")
public class StepInfo extends BaseInfo {

    public long steps; // 步数
    public long distance; //距离
    public long calories; //卡路里
    /**
     * The only boxed field: it stays null until set, and unboxing it while null throws
     * NullPointerException.
     */
    public Integer sporttype; //运动类型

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

    public Integer getSporttype() {
        return sporttype;
    }

    public void setSporttype(Integer sporttype) {
        this.sporttype = sporttype;
    }

    @Override
    public String toString() {
        // For example, steps 1200 with nothing else set prints StepInfo{steps=1200, distance=0,
        // calories=0, sporttype=null} followed by the base string.
        return "StepInfo{" +
                "steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", sporttype=" + sporttype +
                "} " + super.toString();
    }
}
