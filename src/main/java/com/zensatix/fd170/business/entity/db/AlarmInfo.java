/*
 * Maps one alarm to the fd170_t_alarm table through @DbTable. The fields are public and also
 * exposed by getters and setters, so both paths read and write the same value. toString lists
 * every field of this class.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * One alarm of the band. time is minutes since midnight, frequency the repeat days as bits,
 * isOpen 1 when the alarm is on.
 */
@DbTable("fd170_t_alarm")
public class AlarmInfo extends BaseInfo {

    /**
     * alarmId is a boxed Integer, so it can be null, unlike the int fields, which default to 0.
     */
    public Integer alarmId;
    public String name;
    /**
     * For example, 7:30 is stored as 7 * 60 + 30 = 450. Nothing here keeps the value below 1440.
     */
    public int time;
    public int frequency;
    public int interval; // 贪睡间隔
    public int isOpen;

    public Integer getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(Integer alarmId) {
        this.alarmId = alarmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public String toString() {
        return "AlarmInfo{" +
                "alarmId=" + alarmId +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", frequency=" + frequency +
                ", interval=" + interval +
                ", isOpen=" + isOpen +
                '}';
    }
}
