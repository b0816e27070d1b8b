package com.zensatix.ble.scan;

import android.bluetooth.BluetoothDevice;

public interface IScanListener
{
    /**
     * 扫描中。
     */
    void OnScanning();

    /**
     * 扫描到新设备。
     *
     * @param device the device
     * @param name   the name
     * @param rssi   the rssi
     */
    void OnScanNewDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord);

    /**
     * These are the reasons passed to OnScanEnd. They mean devices were found before the timeout,
     * none were found, or stopScanDevice was called.
     */
    static final int RESULT_SCAN_TIME_OUT = 0;
    static final int RESULT_SCAN_NO_DEVICE = 1;
    static final int RESULT_STOP_BY_HUMAN = 2;

    /**
     * 扫描结束。
     */
    void OnScanEnd(int reason);

}
