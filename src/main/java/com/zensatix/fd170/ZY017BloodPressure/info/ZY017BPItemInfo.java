/*
 * Carries one blood pressure reading as an entity for a node-based list from
 * BaseRecyclerViewAdapterHelper, with its time span, readings, source details and flags as plain
 * properties. It extends BaseNode but has no child list, so each instance is a leaf in the node
 * tree. Accessors store and return values as given, with no checks.
 */
package com.zensatix.fd170.ZY017BloodPressure.info;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * 周期数据展示真实数据
 */
public class ZY017BPItemInfo extends BaseNode {

    private long startTime;
    private long endTime;
    private int highValue;
    private int lowValue;
    private int status;
    private int plus;
    private long average;
    /**
     * Held as long here, unlike the int userStatus in BpInfo, so callers pass and read a long.
     */
    private long userStatus;
    private int source;
    private boolean isLastData;

    public boolean isLastData() {
        return isLastData;
    }

    public void setLastData(boolean lastData) {
        isLastData = lastData;
    }

    public String getBt_mac() {
        return bt_mac;
    }

    public void setBt_mac(String bt_mac) {
        this.bt_mac = bt_mac;
    }

    public Integer getIsupload() {
        return isupload;
    }

    public void setIsupload(Integer isupload) {
        this.isupload = isupload;
    }

    /**
     * Public and also reachable through getBt_mac and setBt_mac, so it can be changed either way.
     */
    public String bt_mac;
    /**
     * A boxed Integer, so it can be null and getIsupload then returns null; unboxing that result
     * into an int would throw a NullPointerException.
     */
    public Integer isupload;
    private String source_id;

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

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Returning null means there is no child list, which keeps this node a leaf that nothing
        // expands.
        return null;
    }
}
