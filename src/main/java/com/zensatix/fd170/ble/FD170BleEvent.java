package com.zensatix.fd170.ble;

import com.zensatix.ble.events.BleEventImp;

/**
 * Event keys used through BleEventImp. Constant order fixes ordinal() and values(), so add new
 * events at the end to keep existing ordinals.
 */
public enum  FD170BleEvent implements BleEventImp {
    BLUETOOTH_ON, //蓝牙打开
    BLUETOOTH_OFF,// 蓝牙关闭
    STATE_DISCONNECTING, //断开
    STATE_CONNECTING, //连接中
    STATE_CONNECTED, //已连接
    OTA_CONNECTION, //ota连接
    STATE_DISCONNECTED, //连接失败
    STATE_CONNECT_TIME_OUT, //连接超时
    BLE_SCAN, //扫描结果
    REV_OTA_DATA, //OTA数据
    BLE_DATA,  // 手环上报数据
    BLE_SEND_DATA, // 写入数据
    BLE_OTA_CONNECT_PARAMETERS, //ota连接
    BLE_IS_ENABLE_OTA , //是否允许ota
    BLE_OTA_PARAMETERS, //ota配置
    BLE_OTA_DATA , //ota数据
    BLE_OTA_PROGRESS , //ota 进度
    BLE_OTA_SUCCESS , //ota 更新成功
    BLE_OTA_STATE , //ota 状态
    BLE_OTA_SEND_DATA, //ota 写入数据


    /**
     * These events carry no description here; their meaning lies with the code that posts and
     * handles them.
     */
    BLE_DATA_CHECK ,
    BLE_BOND_STATUS ,
    BLE_BOND_RESULT,
    BLE_DATA_FRAME , // 心率，血氧，温度，呼吸
    BLE_ALGORITHM_ID,
    STATE_CONNECT_FAIL ,
    BLE_MTU,
    BLE_AF_HEARD_DATA ,
    BLE_AF_DATA ,
    BLE_PARAMETER_NEGOTIATION ,
    /**
     * The OTA_* events are a separate set from the BLE_OTA_* events above.
     */
    OTA_START, //OTA开始升级
    OTA_END,//OTA升级结束
    OTA_Progress,//OTA进度
    OTA_ERROR,//OTA升级异常
    OTA_CODE,//OTA升级异常

    // 日常分包
    DAILY_DATA_FRAME , //数据
    /**
     * Per-day summary of the split daily packets. It differs from DAILY_DATA_FRAME only in word
     * order, so check which one is meant.
     */
    DAILY_FRAME_DATA, //日常每日数据汇总
    // 睡眠分包
    SLEEP_DATA_FRAME , //数据
    /**
     * Sleep summary; same word-order pairing as the daily events.
     */
    SLEEP_FRAME_DATA, //睡眠每日数据汇总

    // 血压分包
    BP_DATA_FRAME , //数据
    /**
     * Blood pressure summary; same word-order pairing as the daily events.
     */
    BP_FRAME_DATA, //血压每日数据汇总

    SPORT_TOTAL_DATA , // 活动

    BLE_INFO, //版本信息


    //运动记录
    RUN_ERROR_DATA, //运动记录异常
    RUN_RECORD_DATA, //运动记录汇总
    RUN_TOTAL_DATA,//运动记录汇总链接
    RUN_DETAIL_DATA,//运动记录详情
    RUN_PACE_DATA, // 配速
    RUN_GPS_DATA, // GPS


    RUN_STATUS, // 运动状态 ,暂停，结束，开始
    REQUEST_RUN_STATUS, // 请求运动状态
    RUN_TYPE, // 获取当前运动模式

    RUN_REAL_DATA, // 开始运动数据
    RUN_REAL_DETAIL_DATA, // 开始运动环数据
    BLE_RESET , // 重置设备
    //NFC相关
    NFC_FRAME,//nfc


    NFC_INFO ,//nfc 返回的UID 基础信息

    REQUEST_NFC_INFO,
    GET_ACCESS_CARD_LIST ,
    ACCESS_COPY_INFO ,
    BLE_SYNC_DATA , //数据包同步写入
    /**
     * SUCCESS and FINISH constants exist side by side for sport and temperature sync, and they are
     * distinct events.
     */
    BLE_SPORT_DATE_SYNC_FINISH , //根据按日期同步活动运动列表， 活动和运动独立
    BLE_SLEEP_DATE_SYNC_FINISH , //根据按日期同步睡眠列表

    DEVICE_GET_MUSIC,
    MUSIC_DELAYED,
    DEVICE_VOLUME_CHANGEDC,
    BLE_ALL_FILE_INFO,
    BLE_FILE_FRAME_INFO,
    PRESSURE_VALUE, //压力
    PRESSURE_FAIL, //压力检测失败

    OTA_INFO , // 获取设备OTA信息 ,
    BLE_OTA_RESULT, //更新结果，断开连接。
    BLE_ERROR_CODE , // 蓝牙错误码



    TIME_OUT_CODE,// timeout operation

    GET_ALARM_SUCCESS,

    FILE_CHECK, //文件检查
    FILE_OK, //文件校验ok
    FILE_ERROR, //文件错误
    FILE_PROGRESS, //文件传输进度

    DEVICE_DIALS, // 设备端表盘列表
    CURRENT_DIAL, // 设备端当前表盘顺序和 顺序的获取
    DEVICE_CURRENT_DIAL , // 当前手环UI的表盘
    BLE_FILE_CHECK_DEVICE , // 文件传输和升级 等待同步断开 ,
    BLE_FILE_INFO_DEVICE,
    BLE_FILE_ERROR,
    BLE_FILE_RECEIVED_OK , // 接收回复表盘成功
    BLE_CANCEL_FILE ,

    BLE_ASK_DAOLOW ,
    BLE_GET_ASK , // 获取app断点文件id,给设备断点续传
    BLE_ASK_DOWNLOAD_OK , // 断点续传file完成
    BLE_ASK_DOWNLOAD_ERROE , // 断点续传file异常

    BLE_SYNC_DATA_TO_DEVICE , // 同步数据
    BLE_DEVICE_GET_WEATHER , // 发送天气 数据，
    DEL_BAND_REFRESH, // 删除设备成功后刷新列表
    DEL_BAND_UPDATE, // 更改设备后立刻生效
    BLE_REAL_TIME_TEMP_DATA, // 实时体温数据


    BLE_DEVICE_INFO,  // 设备信息获取
    BLE_FIND_DEVICE, //查找设备


    BLE_ALARM_DATE_SYNC_SUCCESS ,
    BLE_HEALTH_DATE_SYNC_SUCCESS , // 日常数据同步
    BLE_SLEEP_DATE_SYNC_SUCCESS ,
    BLE_BP_DATE_SYNC_SUCCESS ,
    BLE_SPORT_DATE_SYNC_SUCCESS ,

    TEMP_DATA_FRAME , // 日常体温数据分页包回显
    TEMP_DETAIL_DATA , // 日常体温数据分页包回显

    BLE_TEMP_DATE_SYNC_SUCCESS , // 体温测量数据同步
    BLE_LOG_DATE_SYNC_SUCCESS , //数据同步完成
    BLE_TEMP_DATE_SYNC_FINISH,// 体温测量数据同步结束

    BLE_DATA_SYNCING , // 数据同步中控制蓝牙断开
    BLE_DATA_SYNC_FAIL, // 数据同步失败


    // 消息相关
    MAP_INFO , //地图信息
    SEND_MAP_INFO,
    SYNC_DISTURB , // 同步免打扰
    MUSIC_INFO ,// 音乐开关 播放状态
    MUSIC_NEW_ADD_INFO ,// 音乐新增

    BP_START_STATUS ,
    BP_TEST_SIGNAL_VALUE, //信号包

    BP_DATA, // 血压数据包

    CONTACTS_FRAME , //联系人
    CONTACTS_CODE , // 联系人异常

    BP_MEASURE_INFO , // 血压 单双测 信息
    BP_UNIT, // 血压单位
    DELETE_DIAL_SUCCESS , // 删除表盘成功
    SET_CURRENT_DIAL , // 设置当前表盘
    SORT_DIAL_OK , // 表盘排序成功
    }
