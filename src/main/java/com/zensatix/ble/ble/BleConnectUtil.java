package com.zensatix.ble.ble;

/**
 *
 * 连接工具类
 *
 */
public class BleConnectUtil {
}
