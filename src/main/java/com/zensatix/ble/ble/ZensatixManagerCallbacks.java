package com.zensatix.ble.ble;

/**
 * 蓝牙的相关回调管理
 */
interface ZensatixManagerCallbacks extends BleManagerCallbacks {
}
