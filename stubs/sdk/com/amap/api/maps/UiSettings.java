package com.amap.api.maps;

/**
 * Stand-in for AMap's com.amap.api.maps.UiSettings (see MapView here): the map's controls and
 * gestures; the stand-in map has none, so the settings are accepted and not used.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
