package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient: location is a device service (GPS,
 * Wi-Fi and cell positioning through AMap's servers), and this host has none of them. The phone's
 * way through the world is given with setRoute (a run). A started client answers every option
 * interval, on the main thread, with the fix where the phone is at that moment, or without a route
 * with a failed fix (error 13, no location source), as the SDK does on a device that cannot locate
 * itself.
 */
public class AMapLocationClient {

    private static List<AMapLocation> route = new ArrayList<>();
    private static long routeStart;
    private static long routeStep;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private long interval = 2000;

    public AMapLocationClient(Context context) {
    }

    /**
     * The phone is at fixes[i] from i * stepMillis after this call on (the last one stays); no
     * fixes: no location source.
     */
    public static synchronized void setRoute(long stepMillis, AMapLocation... fixes) {
        route = new ArrayList<>(Arrays.asList(fixes));
        routeStep = Math.max(1, stepMillis);
        routeStart = SystemClock.uptimeMillis();
    }

    private static synchronized AMapLocation current() {
        if (route.isEmpty()) {
            return null;
        }
        int i = (int) Math.min(route.size() - 1, (SystemClock.uptimeMillis() - routeStart) / routeStep);
        return route.get(i);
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
                AMapLocation fix = current();
                handler.postDelayed(this, interval);
                if (listener != null) {
                    listener.onLocationChanged(fix != null ? fix : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP,
                            "no location source: no GPS, Wi-Fi or cell information"));
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }
}
