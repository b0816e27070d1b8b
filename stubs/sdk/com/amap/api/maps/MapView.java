package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for AMap's com.amap.api.maps.MapView: the published map SDK (com.amap.api:3dmap) draws
 * through Android-only native libraries, so a map renderer cannot run on this host. This view
 * draws no map; its AMap accepts the app's calls and shows nothing. The other com.amap.api.maps
 * stand-ins here (AMapUtils, CoordinateConverter, model.LatLng) compute as the SDK does.
 */
public class MapView extends FrameLayout {

    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
