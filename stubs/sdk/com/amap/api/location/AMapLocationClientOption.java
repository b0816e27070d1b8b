package com.amap.api.location;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocationClientOption (see AMapLocationClient here):
 * the stand-in client has no location source, so the options are accepted and not used.
 */
public class AMapLocationClientOption {

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
