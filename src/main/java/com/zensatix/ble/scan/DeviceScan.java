package com.zensatix.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Function: For scanning the bt device.
 */

public abstract class DeviceScan {
    /**
     * Context
     */
    protected Context mContext;

    /**
     * mAdapter
     */
    protected BluetoothAdapter mAdapter;

    public static final int SCAN_PERIOD_4S = 4000;
    public static final int SCAN_PERIOD_6S = 6000;
    public static final int SCAN_PERIOD_8S = 8000;

    /**
     * Scan periods are in milliseconds, and the default period is 8000 ms.
     */
    public static final int SCAN_PERIOD_DEFAULT = SCAN_PERIOD_8S;

    /**
     * Constructor.
     *
     * @param context the context
     */
    DeviceScan(Context context) {
        // Only the application context is kept. A scanner that outlives an Activity therefore does
        // not hold on to it.
        this.mContext = context.getApplicationContext();
        BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mAdapter = bleManager.getAdapter();
    }

    /**
     * 通过MAC地址获取BluetoothDevice
     * @param mac 要匹配的设备的MAC地址
     * @return
     */
    public abstract BluetoothDevice getDevice(String mac);

    /**
     * This method is used to return the status whether or not the scanning is in progress.
     */
    public abstract boolean isScanning();

    /**
     * scanPeriodMs is the time after which the scan ends by itself and listeners get OnScanEnd.
     */
    public abstract boolean scanDevice(long scanPeriodMs, IScanListener scanListener);

    public abstract void stopScanDevice();
}
