/*
 * Holds one access card: its numeric id, UID string, type, name and default flag, plus the
 * protocol, ask and atqa integers, and a creation time. The class only stores and returns these
 * values; it never checks or relates them.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

/**
 * 门禁卡
 */

public class AccessCardInfo extends BaseInfo{

    // 编号
    private int carId;
    /**
     * Kept as a String, unlike the numeric carId, so the card's UID is stored in whatever text
     * form the caller supplies.
     */
    private String carUid;
    private int carType;
    private String carName;
    private boolean carDefault; //是否为默认门禁卡

    private int carProtocol;
    private int carAsk;
    private int carAtqa;
    /**
     * Not set by the full constructor, so it stays 0 until setCreatTime is called.
     */
    private long creatTime;

    public AccessCardInfo() {
    }

    /**
     * Sets every field except creatTime; the no-argument constructor leaves all fields at Java
     * defaults (0, false, null).
     */
    public AccessCardInfo(int carId, String carUid, int carType, String carName,  boolean carDefault, int carProtocol,
                          int carAsk, int carAtqa) {
        this.carId = carId;
        this.carUid = carUid;
        this.carType = carType;
        this.carName = carName;
        this.carDefault = carDefault;
        this.carProtocol = carProtocol;
        this.carAsk = carAsk;
        this.carAtqa = carAtqa;

    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getCarUid() {
        return carUid;
    }

    public void setCarUid(String carUid) {
        this.carUid = carUid;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public boolean isCarDefault() {
        return carDefault;
    }

    public void setCarDefault(boolean carDefault) {
        this.carDefault = carDefault;
    }

    public int getCarProtocol() {
        return carProtocol;
    }

    public void setCarProtocol(int carProtocol) {
        this.carProtocol = carProtocol;
    }

    public int getCarAsk() {
        return carAsk;
    }

    public void setCarAsk(int carAsk) {
        this.carAsk = carAsk;
    }

    public int getCarAtqa() {
        return carAtqa;
    }

    public void setCarAtqa(int carAtqa) {
        this.carAtqa = carAtqa;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    /**
     * Prints a dashed separator line, then one field per line with String values wrapped in single
     * quotes. creatTime is left out, so a logged card does not show when it was created.
     */
    @Override
    public String toString() {
        return "---------------"+"\n"+
                "carId=" + carId + "\n"+
                "carUid='" + carUid + "'" + "\n"+
                "carType=" + carType + "\n"+
                "carName='" + carName + "'" + "\n"+
                "carDefault=" + carDefault + "\n"+
                "carProtocol=" + carProtocol + "\n"+
                "carAsk=" + carAsk + "\n"+
                "carAtqa=" + carAtqa + "\n";
    }
}
