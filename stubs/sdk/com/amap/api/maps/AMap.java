package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

/**
 * Stand-in for AMap's com.amap.api.maps.AMap (see MapView here): the map of a MapView that draws no
 * map. Settings and overlays are accepted and not drawn; a screenshot is the view as drawn.
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMapLanguage(String language) {
    }

    public void setMapType(int type) {
    }

    public void showMapText(boolean show) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    /**
     * Answers on the main thread with the view drawn into a bitmap, and status 0: no map tiles were
     * rendered.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 0);
            }
        });
    }

    public interface OnMapScreenShotListener {

        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
