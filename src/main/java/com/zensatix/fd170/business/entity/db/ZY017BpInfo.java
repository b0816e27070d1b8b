/*
 * Holds one blood-pressure measurement: two pressure values, plus, a status, start and end times,
 * an average, a user type, a source and an id. Unlike the other classes, its fields are private,
 * so other code reaches them only through the getters and setters. toString prints them all with
 * source_id and the BaseInfo string.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * value = "..." is the explicit form of a single-value annotation and means the same as the bare
 * string the other classes use.
 */
@DbTable(value = "zy017_t_bp")
public class ZY017BpInfo extends BaseInfo {

    private int highValue;              // 收缩压（高压）
    private int lowValue;              // 舒张压（低压）
    private int plus;       // 脉率
    private int status;         // 血压状态
    private long startTime;  // 测量数据开始时间
    private long endTime;         // 测量数据结束时间
    /**
     * A long while highValue and lowValue are int; nothing here computes it from them, so it holds
     * whatever the caller sets.
     */
    private long average;      // 平均血压
    private long userStatus;       // 用户类型
    private int source;    // 测量来源
    private long id; // 数据主键

    /**
     * Each setter stores its argument unchecked, so lowValue may exceed highValue and negative
     * values are kept as given.
     */
    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlus() {
        return plus;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public long getAverage() {
        return average;
    }

    public void setAverage(long average) {
        this.average = average;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(long userStatus) {
        this.userStatus = userStatus;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, then source_id from the inherited fields, then the
        // BaseInfo string directly after '}'.
        return "ZY017BpInfo{" +
                "highValue=" + highValue +
                ", lowValue=" + lowValue +
                ", plus=" + plus +
                ", status=" + status +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", average=" + average +
                ", userStatus=" + userStatus +
                ", source=" + source +
                ", id=" + id +
                ", source_id='" + source_id + '\'' +
                '}' + super.toString();
    }
}
