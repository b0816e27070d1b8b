package com.amap.api.maps.model;

/**
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (see com.amap.api.maps.MapView
 * here): an overlay icon for a map that draws nothing.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
