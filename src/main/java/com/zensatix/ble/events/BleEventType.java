package com.zensatix.ble.events;

/**
 * Events fired by the BLE layer itself (adapter state, link state, bonding, MTU, battery).
 */
public enum BleEventType implements BleEventImp {
    BLUETOOTH_ON, //系统蓝牙打开
    BLUETOOTH_OFF, //系统蓝牙关闭
    BLE_OFF_ON_END, //系统蓝牙重启完成
    STATE_CONNECTED, //已连接并且通知已打开
    STATE_DISCONNECTED, //已断开
    BLE_CONNECTED_NO_NOTIFY, //已连接，通知还未打开
    BLE_CONNECT_TIME_OUT, //连接超时
    BLE_BONDING, //配对中
    BLE_BONDED, //已配对
    BLE_ERROR, //错误：message, errorCode, param
    BatteryValue, //电量
    MTU //MTU 协商结果
}
