package com.amap.api.location;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocationClientOption (see AMapLocationClient here):
 * of the options only the interval between fixes is used.
 */
public class AMapLocationClientOption {

    private long interval = 2000;

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
