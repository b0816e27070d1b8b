package com.amap.api.maps.model;

/**
 * Stand-in for AMap's com.amap.api.maps.model.CameraPosition (see com.amap.api.maps.MapView here):
 * a camera position for a map that draws nothing.
 */
public class CameraPosition {

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    }
}
