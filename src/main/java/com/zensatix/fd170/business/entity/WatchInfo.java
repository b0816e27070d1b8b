package com.zensatix.fd170.business.entity;

import java.io.Serializable;

/**
 * A clock dial installed on the band, as the band lists it. watchId is -1 until the band names
 * one; num and max are the band's dial count and dial limit.
 */
public class WatchInfo implements Serializable {

    private long watchId;
    private String name;
    private boolean preInstalled;
    private boolean ableDelete;
    private int num;
    private int max;

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreInstalled(boolean preInstalled) {
        this.preInstalled = preInstalled;
    }

    public boolean isAbleDelete() {
        return ableDelete;
    }

    public void setAbleDelete(boolean ableDelete) {
        this.ableDelete = ableDelete;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
