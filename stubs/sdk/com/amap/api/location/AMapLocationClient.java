package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient: location is a device service (GPS,
 * Wi-Fi and cell positioning through AMap's servers). A started client answers at once and then every
 * option interval until stopped, on the main thread, with the phone's last known position (GPS, else
 * network) from its LocationManager, or, when the phone has none, with a failed fix (error 13, no
 * location source), as the SDK does on a device that cannot locate itself.
 */
public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AMapLocationListener listener;
    private long interval = 2000;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        interval = Math.max(1000, option.getInterval());
    }

    public void startLocation() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, interval);
                if (listener != null) {
                    listener.onLocationChanged(fix());
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location last = manager == null ? null : manager.getLastKnownLocation(provider);
                if (last != null) {
                    return new AMapLocation(last);
                }
            } catch (SecurityException e) {
                break;
            }
        }
        return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP,
                "no location source: no GPS, Wi-Fi or cell information");
    }
}
