package com.amap.api.maps;

/**
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate (see MapView here): a camera move for a map
 * that draws nothing.
 */
public class CameraUpdate {

    CameraUpdate() {
    }
}
