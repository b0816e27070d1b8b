package com.actions.bluetooth.ota;

import com.actions.ibluz.factory.IBluzIO;

import java.io.File;

/**
 * Stand-in for the Actions Bluetooth SDK's OTAManager (see com.actions.ibluz.factory.
 * BluzDeviceFactory here): firmware update over the SPP link. The stand-in's link never opens, so
 * prepare and upgrade answer onError; setOTAFile only checks that the file can be read.
 */
public class OTAManager {

    /** Error given to OTAListener.onError: there is no open link to the band. */
    public static final int ERROR_NOT_CONNECTED = -1;

    private OTAListener listener;

    public OTAManager(IBluzIO io) {
    }

    public void setListener(OTAListener listener) {
        this.listener = listener;
    }

    public boolean setOTAFile(String path) {
        return path != null && new File(path).canRead();
    }

    /** The version the band reports for the file; unknown without a link. */
    public String getOTAVersion() {
        return null;
    }

    public void prepare() {
        notConnected();
    }

    public void upgrade() {
        notConnected();
    }

    public void cancel() {
    }

    public void release() {
        listener = null;
    }

    private void notConnected() {
        if (listener != null) {
            listener.onError(ERROR_NOT_CONNECTED, "not connected");
        }
    }

    public interface OTAListener {

        void onStatus(int status);

        void onAudioDataReceived(int type, int length, byte[] data);

        void onRemoteStatusReceived(RemoteStatus status);

        void onProgress(int current, int total);

        void onWriteBytes(int total);

        void onError(int errcode, String message);
    }
}
