/*
 * Holds one device's display values: its id, name, MAC, icon number, hint text, connection state,
 * battery and temperature. It is a plain data holder extending BaseInfo. Every field is public and
 * also has a getter and a setter that only read or assign it, so callers may use either path. All
 * fields are boxed types, so any of them may be null, and toString then prints null for it.
 */
package com.zensatix.common.manage.device.info;

import com.zensatix.common.BaseInfo;

public class DeviceViewInfo extends BaseInfo {

    /** * 设备id */
    public String deviceId;
    public String deviceName;
    /** * 设备mac */
    public String deviceMac;
    /** * 设备icon */
    public Integer devicesIcon;


    /** * 设备提示内容 */
    public String deviceText;


    /** * 是否连接 */
    public Integer isConnection;

    /** * 设备电量 */
    public Integer battery;

    /** * 设备温度 */
    public Double temp;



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
        // Prints under the label DeviceInfo, with deviceText placed before deviceMac unlike the
        // field order, then appends BaseInfo's own text after the closing brace.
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
