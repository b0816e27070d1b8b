/*
 * Wraps the system Bluetooth adapter, which is fetched once in the constructor. Call isBleValid
 * first, because isBluetoothEnable and enable use the adapter without a null check.
 */
package com.zensatix.ble.bleutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleHelper {

    /**
     * context
     */
    protected Context mContext;
    /**
     * bluetooth adapter
     */
    protected BluetoothAdapter mAdapter;
    /**
     * BleHelper Constructor
     * @param context context
     */
    public BleHelper(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // This is null on hardware without Bluetooth, and isBleValid reports that case as invalid.
        mAdapter = manager.getAdapter();
    }

    /**
     * check bluetooth hardware
     * @return
     */
    public boolean isBleValid() {
        // A device without the BLE feature is rejected even when an adapter exists.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        if (mAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * check bluetooth on or off
     * @return
     */
    public boolean isBluetoothEnable() {
        return mAdapter.isEnabled();
    }

    /**
     * open bluetooth
     * @return
     */
    public boolean enable() {
        // This only requests power-on. The adapter turns on asynchronously, so a true result does
        // not mean it is already on.
        return mAdapter.enable();
    }

}
