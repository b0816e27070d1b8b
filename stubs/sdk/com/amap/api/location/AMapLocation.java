package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocation (see AMapLocationClient here): a location
 * fix with AMap's error code; the stand-in only ever makes failed ones.
 */
public class AMapLocation extends Location {

    /** No location source: no GPS fix, no Wi-Fi and no cell information. */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** How the fix was made; 0 when there is none. */
    public int getLocationType() {
        return 0;
    }

    public int getGpsAccuracyStatus() {
        return GPS_ACCURACY_UNKNOWN;
    }
}
