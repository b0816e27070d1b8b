package com.actions.bluetooth;

import com.actions.ibluz.factory.IBluzIO;

/**
 * Stand-in for the Actions Bluetooth SDK's BleSppManager (see com.actions.ibluz.factory.
 * BluzDeviceFactory here): music file transfer over the SPP link. The stand-in's link never opens,
 * so every transfer answers onError.
 */
public class BleSppManager {

    /** Error given to SppListener.onError: there is no open link to the band. */
    public static final int ERROR_NOT_CONNECTED = -1;

    private SppListener listener;

    public BleSppManager(IBluzIO io) {
    }

    public void setListener(SppListener listener) {
        this.listener = listener;
    }

    public void prepare() {
        notConnected();
    }

    public void sendSpecialData() {
        notConnected();
    }

    public void setMusicFile(String path) {
        notConnected();
    }

    /** Nothing is being sent, so there is nothing to stop. */
    public void cancelStatus(int status) {
    }

    public void cancel() {
        listener = null;
    }

    private void notConnected() {
        if (listener != null) {
            listener.onError(ERROR_NOT_CONNECTED, "not connected");
        }
    }

    public interface SppListener {

        void onData(String data);

        void onError(int code, String message);

        void onProgress(int progress, long bytes);

        void onStatus(int status);

        void onWriteBytes(int total);

        void onSuccess();

        void onEnd();
    }
}
