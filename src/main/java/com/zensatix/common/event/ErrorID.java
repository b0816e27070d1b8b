/*
 * Error identifiers that implement BleEventImp, so they can be passed wherever that type is
 * accepted.
 */
package com.zensatix.common.event;

import com.zensatix.ble.events.BleEventImp;

public enum ErrorID implements BleEventImp {

    //ble ID
    Error_ble,
    //手机无蓝牙
    Error_phone_no_ble
}
