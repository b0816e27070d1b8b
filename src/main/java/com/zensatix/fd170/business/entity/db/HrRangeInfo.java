/*
 * Stores a user's heart-rate settings: a switch, a limit, a maximum and five zone values, all
 * plain ints, plus the user id. Nothing here computes or checks the values, so the zones need not
 * be in any order and unset fields read 0.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("t_hr_range")
public class HrRangeInfo extends BaseInfo {

    /**
     * An int, so any number is stored; this class gives no meaning to particular values.
     */
    public int hrSwitch;
    public int hrLimit;
    public int maxHr;
    public int warmUp;
    public int fatBurning;
    public int aerobic;
    public int anaerobic;
    public int limitValue;
    /**
     * The only nullable field; every int field defaults to 0 when the object is created.
     */
    public String userId;

    public int getHrSwitch() {
        return hrSwitch;
    }

    public void setHrSwitch(int hrSwitch) {
        this.hrSwitch = hrSwitch;
    }

    public int getHrLimit() {
        return hrLimit;
    }

    public void setHrLimit(int hrLimit) {
        this.hrLimit = hrLimit;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getWarmUp() {
        return warmUp;
    }

    public void setWarmUp(int warmUp) {
        this.warmUp = warmUp;
    }

    public int getFatBurning() {
        return fatBurning;
    }

    public void setFatBurning(int fatBurning) {
        this.fatBurning = fatBurning;
    }

    public int getAerobic() {
        return aerobic;
    }

    public void setAerobic(int aerobic) {
        this.aerobic = aerobic;
    }

    public int getAnaerobic() {
        return anaerobic;
    }

    public void setAnaerobic(int anaerobic) {
        this.anaerobic = anaerobic;
    }

    public int getLimitValue() {
        return limitValue;
    }

    public void setLimitValue(int limitValue) {
        this.limitValue = limitValue;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // userId prints without quotes, and the BaseInfo string is not appended, so inherited
        // fields never show in this text.
        return "HrRangeInfo{" +
                "userId=" + userId +
                ", hrSwitch=" + hrSwitch +
                ", hrLimit=" + hrLimit +
                ", maxHr=" + maxHr +
                ", warmUp=" + warmUp +
                ", fatBurning=" + fatBurning +
                ", aerobic=" + aerobic +
                ", anaerobic=" + anaerobic +
                ", limitValue=" + limitValue +
                '}';
    }
}
