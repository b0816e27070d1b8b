/*
 * Holds the base fields shared by stored measurement records: a source id, the device Bluetooth
 * MAC, the measurement time and the sync status. It is Serializable. isupload is a boxed Integer
 * and may be null, which toString prints as "null".
 */
package com.zensatix.common;

import java.io.Serializable;

/**
 *  数据库实体基础字段
 */
public class BaseInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    public String source_id;
    //设备蓝牙mac地址
    public String bt_mac;
    //测量的时间
    public long bt_time;
    //同步状态
    public Integer isupload;

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getBt_mac() {
        return bt_mac;
    }

    public void setBt_mac(String bt_mac) {
        this.bt_mac = bt_mac;
    }

    public long getBt_time() {
        return bt_time;
    }

    public void setBt_time(long bt_time) {
        this.bt_time = bt_time;
    }

    public Integer getIsupload() {
        return isupload;
    }

    public void setIsupload(Integer isupload) {
        this.isupload = isupload;
    }

    @Override
    public String toString() {
        return "BaseInfo{" +
                "bt_mac='" + bt_mac + '\'' +
                ", bt_time=" + bt_time +
                ", isupload=" + isupload +
                ", source_id=" + source_id +
                '}';
    }
}
