/*
 * Holds the settings and the runtime state for connecting to one device, identified by its
 * address. Callers tune retries, retry interval, overall timeout, scanning and system Bluetooth
 * behaviour through public setters. The connected flag, the disconnect count, the
 * timed-out-disconnect flag and the system-Bluetooth-enabled flag have package-private setters, so
 * only code in this package updates them. equals and hashCode look at the address alone, so a
 * parameter object can be found by address in hash-based collections. reopenBleAction and
 * flightMode are static and are shared by every instance.
 */
package com.zensatix.ble.ble;

import java.util.Objects;

/**
 * 设备添加连接时候的参数
 */
public class BleConnectParam {

    //连接方式
    public interface ConnectType {
    }

    //连接列表，连接地址
    private String address;
    //重连次数
    private int reconnection;
    //重连间隔时间 default 600L
    private long reconnectionIntervals = 600L;
    //是否重开系统蓝牙 default false.
    private boolean reopenSysBle;
    //连接总超时时间 default 120000L
    private long timeOut = 120000L;
    //超时时是否包含重启系统蓝牙的时间
    private boolean timeOutIncludeRestartSysBle;
    //重连搜索时间
    private long reconnectSearchTime;
    //断开次数
    private int disConnectTimes;

    /**
     * This is connection state, not a setting: only the package-private setConnceted changes it,
     * and toString labels it as whether the device has been connected.
     */
    private boolean connceted;

    /**
     * Only this package can set it, while the similar timeOutDisconnected below has a public
     * setter.
     */
    private boolean timeOutDisconnect;

    /**
     * Of the state flags, this is the one that toString does not print.
     */
    private boolean timeOutDisconnected;

    /**
     * Records whether system Bluetooth was on, and only this package writes it.
     */
    private boolean sysBleIsEnabled;

    /**
     * Static, so one value is shared by every BleConnectParam instead of being kept per address.
     */
    private static boolean reopenBleAction;

    /************以下参数手动修改**************/

    private boolean oneTimesScan = true;

    /**
     * Defaults to true, as do oneTimesScan and connectOpenSysBle, so these behaviours are on
     * unless turned off.
     */
    private boolean bleOpenConnect = true;

    private boolean connectOpenSysBle= true;

    /**
     * Stays null until setConnectType is called; ConnectType declares no methods, so any object
     * that implements it can be stored.
     */
    private ConnectType connectType;

    /**
     * Static like reopenBleAction: setFlightMode changes the value seen through every instance.
     */
    private static boolean flightMode;

    /**
     * Defaults to false, and neither toString nor equals uses it.
     */
    private boolean bondIngDiscoverServices=false;


    public boolean isBondIngDiscoverServices() {
        return bondIngDiscoverServices;
    }

    public void setBondIngDiscoverServices(boolean bondIngDiscoverServices) {
        this.bondIngDiscoverServices = bondIngDiscoverServices;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getReconnection() {
        return reconnection;
    }

    public void setReconnection(int reconnection) {
        this.reconnection = reconnection;
    }

    public long getReconnectionIntervals() {
        return reconnectionIntervals;
    }

    public void setReconnectionIntervals(long reconnectionIntervals) {
        this.reconnectionIntervals = reconnectionIntervals;
    }

    public boolean isReopenSysBle() {
        return reopenSysBle;
    }

    public void setReopenSysBle(boolean reopenSysBle) {
        this.reopenSysBle = reopenSysBle;
    }

    public long getTimeOut() {
        return timeOut;
    }

    /**
     * Enforces a 50000 ms floor: any value at or below it is stored as 50000. For example,
     * setTimeOut(30000L) and setTimeOut(50000L) both leave 50000, while setTimeOut(120000L) keeps
     * 120000. The field's own default of 120000 never passes through this check.
     */
    public void setTimeOut(long timeOut) {
        if (timeOut<=50000L) {
            this.timeOut=50000L;
        }else{
            this.timeOut = timeOut;
        }
    }

    public boolean isTimeOutIncludeRestartSysBle() {
        return timeOutIncludeRestartSysBle;
    }

    public void setTimeOutIncludeRestartSysBle(boolean timeOutIncludeRestartSysBle) {
        this.timeOutIncludeRestartSysBle = timeOutIncludeRestartSysBle;
    }

    public long getReconnectSearchTime() {
        return reconnectSearchTime;
    }

    public void setReconnectSearchTime(long reconnectSearchTime) {
        this.reconnectSearchTime = reconnectSearchTime;
    }

    public int getDisConnectTimes() {
        return disConnectTimes;
    }

    /**
     * Package-private, so callers outside com.zensatix.ble.ble can read the disconnect count but
     * cannot change it.
     */
    void setDisConnectTimes(int disConnectTimes) {
        this.disConnectTimes = disConnectTimes;
    }

    public static boolean isReopenBleAction() {
        return reopenBleAction;
    }

    /**
     * Writes the shared static field, so the new value is visible through every instance at once.
     */
    public static void setReopenBleAction(boolean reopenBleAction) {
        BleConnectParam.reopenBleAction = reopenBleAction;
    }

    public boolean isConnceted() {
        return connceted;
    }

    void setConnceted(boolean connceted) {
        this.connceted = connceted;
    }

    public boolean isTimeOutDisconnect() {
        return timeOutDisconnect;
    }

    void setTimeOutDisconnect(boolean timeOutDisconnect) {
        this.timeOutDisconnect = timeOutDisconnect;
    }

    public boolean isSysBleIsEnabled() {
        return sysBleIsEnabled;
    }

    void setSysBleIsEnabled(boolean sysBleIsEnabled) {
        this.sysBleIsEnabled = sysBleIsEnabled;
    }

    public boolean isBleOpenConnect() {
        return bleOpenConnect;
    }

    public void setBleOpenConnect(boolean bleOpenConnect) {
        this.bleOpenConnect = bleOpenConnect;
    }

    public boolean isConnectOpenSysBle() {
        return connectOpenSysBle;
    }

    public void setConnectOpenSysBle(boolean connectOpenSysBle) {
        this.connectOpenSysBle = connectOpenSysBle;
    }

    public boolean isOneTimesScan() {
        return oneTimesScan;
    }

    public void setOneTimesScan(boolean oneTimesScan) {
        this.oneTimesScan = oneTimesScan;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public static boolean isFlightMode() {
        return flightMode;
    }

    public static void setFlightMode(boolean flightMode) {
        BleConnectParam.flightMode = flightMode;
    }

    public boolean isTimeOutDisconnected() {
        return timeOutDisconnected;
    }

    public void setTimeOutDisconnected(boolean timeOutDisconnected) {
        this.timeOutDisconnected = timeOutDisconnected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BleConnectParam that = (BleConnectParam) o;
        // Only address is compared. Two parameter objects for the same address are equal even when
        // their retry, timeout or state values differ, and two null addresses also count as equal
        // through Objects.equals.
        return Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // Hashes the address alone to stay consistent with equals.
        return Objects.hash(address);
    }

    @Override
    public String toString() {
        // Builds a multi-line dump for logs, starting with a newline, with a Chinese label per
        // field. It leaves out timeOutDisconnected, bondIngDiscoverServices and the static
        // reopenBleAction, but it includes the static flightMode.
        return "\n 连接参数配置BleConnectParam\n" +
                " address = " + address + "\n" +
                " 重连次数    reconnection = " + reconnection + "\n" +
                " 重连间隔时间  reconnectionIntervals = " + reconnectionIntervals + "\n" +
                " 是否重开系统蓝牙    reopenSysBle = " + reopenSysBle + "\n" +
                " 超时时间    timeOut=" + timeOut + "\n" +
                " 超时，是否包含重启系统蓝牙的时间    timeOutIncludeRestartSysBle = " + timeOutIncludeRestartSysBle + "\n" +
                " 重连搜索时间  reconnectSearchTime = " + reconnectSearchTime + "\n" +
                " 断开次数    disConnectTimes = " + disConnectTimes + "\n" +
                " 是否连接过了  connceted = " + connceted + "\n" +
                " 是否是超时断开的  timeOutDisconnect = " + timeOutDisconnect + "\n" +
                " 系统蓝牙是否打开  sysBleIsEnabled = " + sysBleIsEnabled + "\n" +
                " 系统蓝牙打开就连接  bleOpenConnect = " + bleOpenConnect + "\n" +
                " 连接时打开系统蓝牙  connectOpenSysBle = " + connectOpenSysBle + "\n" +
                " 触发搜索一次  oneTimesScan = " + oneTimesScan + "\n" +
                " 连接方式  connectType = " + connectType + "\n" +
                " 开过飞行模式  flightMode = " + flightMode;
    }
}
