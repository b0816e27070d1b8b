/*
 * Holds one sleep record as three ints, type, breath and offsetTime, beside the BaseInfo fields.
 * Nothing is derived, and all three default to 0.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_sleep")
public class SleepInfo extends BaseInfo {
    public int type;
    public int breath;
    public int offsetTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBreath() {
        return breath;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    @Override
    public String toString() {
        // bt_mac, bt_time and isupload are inherited fields printed by name ahead of this class's
        // own fields, and the BaseInfo string is still appended after "} ".
        return "SleepInfo{" +
                "bt_mac='" + bt_mac + '\'' +
                ", bt_time=" + bt_time +
                ", isupload=" + isupload +
                ", type=" + type +
                ", breath=" + breath +
                ", offsetTime=" + offsetTime +
                "} " + super.toString();
    }
}
