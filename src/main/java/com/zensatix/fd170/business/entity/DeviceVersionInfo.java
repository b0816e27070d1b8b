/*
 * Gathers the version strings reported for one device's parts (touch panel, NFC, GPS, font, image,
 * firmware, hardware, dictionary and watch face) together with its identity: serial number, MAC,
 * model, PID, VID, key and an integer type. Every field is public and also has a getter and
 * setter, so code may write fields directly and skip the setters; both ways change the same value.
 * No field is checked or derived from another.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

/**
 * 设备板子版本版本号
 */

public class DeviceVersionInfo extends BaseInfo {

    /**
     * Component version strings start as null until set; deviceType is the only int field and
     * starts at 0.
     */
    public String tpVersion;
    public String nfcVersion;
    public String GPSVersion;
    public String fontVersion;

    public String imageVersion;
    public String firmwareVersion;
    public String hardwareVersion;
    /**
     * Serial number, kept as text like the other identity fields below.
     */
    public String sn;
    public int deviceType;

    /**
     * Stored as given; nothing here normalises case or separators, so comparisons elsewhere must
     * match the reported form.
     */
    public String mac;
    public String deviceModel;
    /**
     * PID and VID are kept as Strings, not numbers, so any leading zeros or hex formatting survive
     * exactly as supplied.
     */
    public String devicePID;
    public String deviceVID;
    public String deviceKey;
    public String dictionaryVersion; // 字库版本
    /**
     * Declared last and printed last by toString, after dictionaryVersion.
     */
    public String watchfaceVersion;

    public String getTpVersion() {
        return tpVersion;
    }

    public void setTpVersion(String tpVersion) {
        this.tpVersion = tpVersion;
    }

    public String getNfcVersion() {
        return nfcVersion;
    }

    public void setNfcVersion(String nfcVersion) {
        this.nfcVersion = nfcVersion;
    }

    public String getGPSVersion() {
        return GPSVersion;
    }

    public void setGPSVersion(String GPSVersion) {
        this.GPSVersion = GPSVersion;
    }

    public String getFontVersion() {
        return fontVersion;
    }

    public void setFontVersion(String fontVersion) {
        this.fontVersion = fontVersion;
    }

    public String getImageVersion() {
        return imageVersion;
    }

    public void setImageVersion(String imageVersion) {
        this.imageVersion = imageVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDevicePID() {
        return devicePID;
    }

    public void setDevicePID(String devicePID) {
        this.devicePID = devicePID;
    }

    public String getDeviceVID() {
        return deviceVID;
    }

    public void setDeviceVID(String deviceVID) {
        this.deviceVID = deviceVID;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDictionaryVersion() {
        return dictionaryVersion;
    }

    public void setDictionaryVersion(String dictionaryVersion) {
        this.dictionaryVersion = dictionaryVersion;
    }

    public String getWatchfaceVersion() {
        return watchfaceVersion;
    }

    public void setWatchfaceVersion(String watchfaceVersion) {
        this.watchfaceVersion = watchfaceVersion;
    }

    /**
     * Lists all sixteen fields in declaration order, quoting String values, so a null field shows
     * as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "DeviceVersionInfo{" +
                "tpVersion='" + tpVersion + '\'' +
                ", nfcVersion='" + nfcVersion + '\'' +
                ", GPSVersion='" + GPSVersion + '\'' +
                ", fontVersion='" + fontVersion + '\'' +
                ", imageVersion='" + imageVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", sn='" + sn + '\'' +
                ", deviceType=" + deviceType +
                ", mac='" + mac + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", devicePID='" + devicePID + '\'' +
                ", deviceVID='" + deviceVID + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", dictionaryVersion='" + dictionaryVersion + '\'' +
                ", watchfaceVersion='" + watchfaceVersion + '\'' +
                '}';
    }
}
