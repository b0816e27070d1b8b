package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Actions Bluetooth SDK's BluzDeviceFactory (com.actions.*: the chip vendor's SDK
 * for music transfer and firmware update over Bluetooth SPP, not published in any package
 * registry). A device SDK: this host has no Bluetooth SPP link to a band, so connect never
 * connects. It answers on the main thread with a connection error (reason 14) and
 * onDisconnected, as the SDK does when the link cannot be made, so the app's failure path runs.
 */
public class BluzDeviceFactory {

    /** Reason given to OnDiscoveryListener.onConnectionStateChanged: the connection failed. */
    public static final int REASON_CONNECTION_ERROR = 14;

    /** The band's SPP service; no link is made, so it is not kept. */
    public static void setUUID(UUID sppUuid) {
    }

    public static IBluzDevice getDevice(Context context, String connectionType) {
        return new Device();
    }

    private static class Device implements IBluzDevice, IBluzIO {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnConnectionListener connectionListener;
        private OnDiscoveryListener discoveryListener;

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        @Override
        public IBluzIO getIO() {
            return this;
        }

        @Override
        public void connect(final BluetoothDevice device) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (discoveryListener != null) {
                        discoveryListener.onConnectionStateChanged(device, REASON_CONNECTION_ERROR);
                    }
                    if (connectionListener != null) {
                        connectionListener.onDisconnected(device);
                    }
                }
            });
        }

        /** Nothing is connected, so there is nothing to close. */
        @Override
        public void disconnect(BluetoothDevice device) {
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            connectionListener = null;
            discoveryListener = null;
        }
    }
}
