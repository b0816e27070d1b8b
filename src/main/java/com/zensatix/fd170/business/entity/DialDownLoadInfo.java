/*
 * Tracks one dial download entry: an int id, a long clockId, integer state and progress, and a
 * list position. The setters store values without checking ranges, so progress is not held between
 * 0 and 100 here.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

public class DialDownLoadInfo extends BaseInfo {
    private int id;
    /**
     * Long rather than int, unlike id, so it can hold identifiers beyond the int range.
     */
    private long clockId;
    private int state;//下载状态
    private int progress;//下载进度
    /**
     * Position in a list; it starts at 0 until setPosition is called.
     */
    private int position;

    public void setId(int id) {
        this.id = id;
    }

    public void setClockId(long clockId) {
        this.clockId = clockId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public long getClockId() {
        return clockId;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Prints all five fields on one line.
     */
    @Override
    public String toString() {
        return "DialDownLoadInfo{" +
                "id=" + id +
                ", clockId=" + clockId +
                ", state=" + state +
                ", progress=" + progress +
                ", position=" + position +
                '}';
    }
}
