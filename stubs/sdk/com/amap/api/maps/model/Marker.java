package com.amap.api.maps.model;

/**
 * Stand-in for AMap's com.amap.api.maps.model.Marker (see com.amap.api.maps.MapView here): an overlay
 * of a map that draws nothing, so removing it has nothing to undo.
 */
public class Marker {

    public void remove() {
    }
}
