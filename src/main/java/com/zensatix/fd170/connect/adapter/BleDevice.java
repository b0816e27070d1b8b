/*
 * Holds one scanned Bluetooth LE device's data. Two instances are equal when their MAC strings
 * match, so repeated scans of one MAC count as one device in list lookups.
 */
package com.zensatix.fd170.connect.adapter;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;

public class BleDevice {
    public BluetoothDevice device;
    public String name;
    public String mac;
    public int rssi;
    public byte[] scanRecord;
    public long time;
    public long ant;
    public boolean isPbar = false;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BleDevice bleDevice = (BleDevice) o;
        // Two instances that both have a null mac also compare equal.
        return Objects.equals(mac, bleDevice.mac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, name, mac, rssi);
    }
}
