/*
 * Holds one pace entry as six ints (two indexes, distance, pace, unit and a distance tail) beside
 * the BaseInfo fields. No field is computed from another, and none is range-checked.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_sport_pace1")
public class SportPace1Info extends BaseInfo {
    /**
     * paceIndex and pointIndex are separate numbers; nothing here ties one to the other.
     */
    public int paceIndex;
    public int distance;
    public int pace;
    public int unit;
    public int pointIndex;
    public int distanceTail;

    public int getPaceIndex() {
        return paceIndex;
    }

    public void setPaceIndex(int paceIndex) {
        this.paceIndex = paceIndex;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getDistanceTail() {
        return distanceTail;
    }

    public void setDistanceTail(int distanceTail) {
        this.distanceTail = distanceTail;
    }

    @Override
    public String toString() {
        // '}' is a char, but the expression is already a String by then, so it is appended as the
        // character and not added as the number 125.
        return "SportPace1Info{" +
                "paceIndex=" + paceIndex +
                ", distance=" + distance +
                ", pace=" + pace +
                ", unit=" + unit +
                ", pointIndex=" + pointIndex +
                ", distanceTail=" + distanceTail +
                '}' + super.toString();
    }
}
