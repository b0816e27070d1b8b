package com.zensatix.common.event;

import com.zensatix.ble.events.BleEventImp;

/**
 * BLE event keys sent through the BleEventImp channel. Each constant is its own event, so reorder
 * them only if no code relies on ordinals.
 */
public enum BaseBleEvent implements BleEventImp {

    //蓝牙连接状态
    BLE_POWER,
    //刷新电量
    POWER_REFRESH,
    //启动server
    START_SERVICE,
    //设置个人信息
    SET_PERSONAL,
    //设置目标
    SET_GOAL,
    //退出APP
    EXIT_APP,
    //同步时间
    TIME_CHANGED,
    //单位选择
    UNIT_CHANGED,

    //手环存储的历史数据同步云端通知 -- 开始
    SYN_CLOUD_DATA_START,
    //手环存储的历史数据同步云端通知 -- 进行 (实时显示百分比)
    SYN_CLOUD_DATA_PROCESS,
    //手环存储的历史数据同步云端通知 -- 结束
    SYN_CLOUD_DATA_END,

    //蓝牙连接状态监测
    CHECK_CONNECTION,
    //同步设备日志信息
    SYNC_DEVICE_LOG,
    //血压 的时间通知
    BP_TIME,
    //血压设备状态改变 增加 或者 减少
    BP_CHANGED,
    //退出登录
    LOGIN_OUT

}
