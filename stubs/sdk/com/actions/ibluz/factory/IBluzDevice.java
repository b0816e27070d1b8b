package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the Actions Bluetooth SDK's IBluzDevice (see BluzDeviceFactory here): a Bluetooth
 * SPP connection to the band, with only the members and listeners the app uses.
 */
public interface IBluzDevice {

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    IBluzIO getIO();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void release();

    interface OnConnectionListener {

        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {

        void onDiscoveryStarted();

        void onFound(BluetoothDevice device, int foundType);

        void onDiscoveryFinished();

        void onConnectionStateChanged(BluetoothDevice device, int reason);
    }
}
