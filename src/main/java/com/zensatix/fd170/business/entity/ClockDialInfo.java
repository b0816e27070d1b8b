/*
 * Holds one clock dial's data as plain fields behind getters and setters: several name and info
 * variants, logo, download address, size, version, download count, price and state flags. It
 * extends BaseInfo, so that class's fields travel with it. The only logic is toString, which
 * prints a fixed subset of the fields.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

/**
 * A clock dial from the dial store, or a dial already on the band (isNet 0). id is the store
 * record, clockId the dial's number on the band.
 */
public class ClockDialInfo extends BaseInfo {

    private long id;
    private long clockId;
    /**
     * name, name_ch and name_en are three separate fields. No method here derives one from
     * another, so each must be set on its own.
     */
    private String name;
    private String name_ch;
    private String name_en;
    private String info;
    private String info_ch;
    private String info_en;
    private String logo;
    private String resorce; // 表盘文件下载地址
    /**
     * size and version are kept as strings, so this class does no numeric comparison or unit
     * handling on them.
     */
    private String size;
    private String version;
    private int count; // 下载次数
    /**
     * isFree is an int, not a boolean, so callers compare it against numeric codes.
     */
    private int isFree;
    private double price;
    /**
     * status, isNet and is_use are plain ints. Their setters store any value without checks.
     */
    private int status;
    private int isNet;
    private int is_use;
    private long createtime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getClockId() {
        return clockId;
    }

    public void setClockId(long clockId) {
        this.clockId = clockId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_ch() {
        return name_ch;
    }

    public void setName_ch(String name_ch) {
        this.name_ch = name_ch;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo_ch() {
        return info_ch;
    }

    public void setInfo_ch(String info_ch) {
        this.info_ch = info_ch;
    }

    public String getInfo_en() {
        return info_en;
    }

    public void setInfo_en(String info_en) {
        this.info_en = info_en;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getResorce() {
        return resorce;
    }

    public void setResorce(String resorce) {
        this.resorce = resorce;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsNet(int isNet) {
        this.isNet = isNet;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    /**
     * Builds its text only from id, clockId, name, version, size, isFree, price, status, isNet and
     * is_use. Logo, resorce, count, createtime and the name and info variants are left out.
     * Strings are quoted, and a null string prints as null.
     */
    @Override
    public String toString() {
        return "ClockDialInfo{" +
                "id=" + id +
                ", clockId=" + clockId +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", size='" + size + '\'' +
                ", isFree=" + isFree +
                ", price=" + price +
                ", status=" + status +
                ", isNet=" + isNet +
                ", is_use=" + is_use +
                '}';
    }
}
