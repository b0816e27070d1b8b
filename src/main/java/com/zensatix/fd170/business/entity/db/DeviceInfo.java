/*
 * Describes one device in a list: id, name, MAC text, icon number, description, connection value,
 * battery and temperature. All numbers are boxed (Integer, Double), so each may be null until set.
 * No field is derived from another, and toString joins them with the BaseInfo string.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("t_device_list")
public class DeviceInfo extends BaseInfo {
    public String deviceId;//设备ID
    public String deviceName;//设备名称
    public String deviceMac;//设备mac地址
    public Integer devicesIcon;//设备图标
    public String deviceText;//设备信息描述
    /**
     * Stored as an Integer rather than a boolean, so any number or null is accepted; nothing here
     * limits its range.
     */
    public Integer isConnection;//是否连接
    public Integer battery;//电量
    /**
     * Double allows null and fractional values; unboxing a null temp into a double throws
     * NullPointerException.
     */
    public Double temp; //温度

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public Integer getDevicesIcon() {
        return devicesIcon;
    }

    public void setDevicesIcon(Integer devicesIcon) {
        this.devicesIcon = devicesIcon;
    }

    public String getDeviceText() {
        return deviceText;
    }

    public void setDeviceText(String deviceText) {
        this.deviceText = deviceText;
    }

    public Integer getIsConnection() {
        return isConnection;
    }

    public void setIsConnection(Integer isConnection) {
        this.isConnection = isConnection;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Double getTemp() {
        return temp;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }

    @Override
    public String toString() {
        // Prints deviceText before deviceMac, unlike the field order. Strings are quoted and
        // numbers are not, and a null string prints as 'null' inside the quotes.
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceText='" + deviceText + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", devicesIcon=" + devicesIcon +
                ", isConnection=" + isConnection +
                ", battery=" + battery +
                ", temp=" + temp +
                "} " + super.toString();
    }
}
