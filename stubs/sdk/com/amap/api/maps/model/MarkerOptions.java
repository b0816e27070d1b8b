package com.amap.api.maps.model;

/**
 * Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (see com.amap.api.maps.MapView here):
 * the stand-in map draws no markers, so the options are accepted and not kept.
 */
public class MarkerOptions {

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
