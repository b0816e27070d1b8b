package com.zensatix.ble.bleutil;

import com.zensatix.common.shared.SharedPreferencesBles;

/**
 * The bound band's address and name. It shares the store and the helper methods of
 * SharedPreferencesBles, so both classes read and write the same preference file.
 */
public class SharedPreferencesBle extends SharedPreferencesBles {

    public static String BLE_MAC = "ble_mac";//绑定设备的MAC地址

    public static String BLE_NAME = "ble_name";//绑定设备的蓝牙名称
}
