package com.zensatix.fd170.sport.utils;

import com.amap.api.maps.model.LatLng;

/**
 * Conversion of map coordinates: AMap reports GCJ-02 (the offset system used for maps in China),
 * the band wants WGS-84 (GPS). Points outside China are the same in both.
 */
public class PositionUtil {

    private static final double PI = Math.PI;
    /**
     * Semi-major axis and eccentricity squared of the Krasovsky 1940 ellipsoid used by GCJ-02.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 point of a GCJ-02 point given longitude first. The offset is taken again at each
     * estimate, so three rounds bring the error well under a metre.
     */
    public static LatLng gcj_To_Gps84(double lon, double lat) {
        if (outOfChina(lon, lat)) {
            return new LatLng(lat, lon);
        }
        double wgsLat = lat;
        double wgsLon = lon;
        for (int i = 0; i < 3; i++) {
            double[] offset = offset(wgsLon, wgsLat);
            wgsLat = lat - offset[1];
            wgsLon = lon - offset[0];
        }
        return new LatLng(wgsLat, wgsLon);
    }

    private static boolean outOfChina(double lon, double lat) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * GCJ-02 minus WGS-84 at a WGS-84 point: {longitude offset, latitude offset} in degrees.
     */
    private static double[] offset(double lon, double lat) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLon, dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
