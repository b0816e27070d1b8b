/*
 * Integer codes for Bluetooth events and commands, such as bonding, connection parameters, data
 * sync and starting a pressure test.
 */
package com.zensatix.fd170.constant;

public class BleCodeConst {

    public static final int CONNECT_PARAMETER = 101;
    public static final int BLE_BOND_STATUS = 102;
    public static final int BLE_BOND_REQUEST = 103;
    public static final int SYNC_BLE_DATA = 403;

    public static final int START_PRESSURE_TEST = 703;
}
