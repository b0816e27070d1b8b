package com.amap.api.maps.model;

/**
 * Stand-in for AMap's com.amap.api.maps.model.LatLng (see com.amap.api.maps.MapView here): a point
 * in degrees, latitude first.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
