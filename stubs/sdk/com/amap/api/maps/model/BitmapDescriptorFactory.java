package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (see com.amap.api.maps.MapView
 * here): the stand-in map draws no icons, so the image is not kept.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
