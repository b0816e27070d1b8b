package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient: location is a device service (GPS,
 * Wi-Fi and cell positioning through AMap's servers), and this host has none of them. Each
 * startLocation answers once, on the main thread, with a failed fix (error 13, no location source),
 * as the SDK does on a device that cannot locate itself, so the app's own failure path runs.
 */
public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP,
                            "no location source: no GPS, Wi-Fi or cell information"));
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }
}
