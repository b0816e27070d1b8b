package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK listener (see AMapLocationClient here).
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
