/*
 * Holds a sport session's integer status and type and a long sport time, readable through public
 * fields or accessors.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

public class SportStatusInfo extends BaseInfo {
    public int sportStatus;
    public int sportType;
    public long sportTime;

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public long getSportTime() {
        return sportTime;
    }

    public void setSportTime(long sportTime) {
        this.sportTime = sportTime;
    }


    /**
     * The printed label is SportModeInfo, not the class name, so log lines for this object appear
     * under that name.
     */
    @Override
    public String toString() {
        return "SportModeInfo{" +
                "sportStatus=" + sportStatus +
                ", sportType=" + sportType +
                ", sportTime=" + sportTime +
                '}';
    }
}
