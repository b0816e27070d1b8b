package com.zensatix.ble.ble;

/**
 * 蓝牙的各种状态
 */
enum BleEnum {
    // 请求中
    nextRequest_no_Progress,
    // 请求为空
    nextRequest_is_null,
    // 下一个需要处理的请求
    nextRequest_next,
}
