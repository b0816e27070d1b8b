package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * One GPS point of a workout. bt_time is the workout's start, currentUtcTime the point's own time
 * (seconds). The field names are the JSON keys the workout upload sends.
 */
@DbTable("fd170_t_sport_track")
public class SportTrackInfo extends BaseInfo {

    public long currentUtcTime;
    public double latitude;
    public double longitude;
    public int speed;
    public int GPSStatus; // GPS信号状态

    public long getCurrentUtcTime() {
        return currentUtcTime;
    }

    public void setCurrentUtcTime(long currentUtcTime) {
        this.currentUtcTime = currentUtcTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setGPSStatus(int GPSStatus) {
        this.GPSStatus = GPSStatus;
    }
}
