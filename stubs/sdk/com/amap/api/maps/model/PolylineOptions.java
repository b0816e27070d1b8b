package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for AMap's com.amap.api.maps.model.PolylineOptions (see com.amap.api.maps.MapView here):
 * the stand-in map draws no lines, so the options are accepted and not kept.
 */
public class PolylineOptions {

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colors) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        return this;
    }
}
