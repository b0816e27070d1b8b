package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocation (see AMapLocationClient here): a location
 * fix with AMap's error code, either a failed one or a GPS fix of the phone's run.
 */
public class AMapLocation extends Location {

    /** No location source: no GPS fix, no Wi-Fi and no cell information. */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int GPS_ACCURACY_UNKNOWN = -1;
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int LOCATION_TYPE_GPS = 1;

    private final int errorCode;
    private final String errorInfo;
    private final int locationType;

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = 0;
    }

    /** A GPS fix (GCJ-02 coordinates as AMap reports them), accuracy in metres, speed in m/s. */
    public AMapLocation(double latitude, double longitude, float accuracy, float speed) {
        super("gps");
        this.errorCode = 0;
        this.errorInfo = "success";
        this.locationType = LOCATION_TYPE_GPS;
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        setSpeed(speed);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** How the fix was made; 0 when there is none. */
    public int getLocationType() {
        return locationType;
    }

    public int getGpsAccuracyStatus() {
        return locationType == LOCATION_TYPE_GPS ? GPS_ACCURACY_GOOD : GPS_ACCURACY_UNKNOWN;
    }
}
