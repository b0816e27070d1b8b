package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's com.amap.api.location.AMapLocation (see AMapLocationClient here): a location
 * fix with AMap's error code: the phone's own position (error 0), or a failed one.
 */
public class AMapLocation extends Location {

    /** No location source: no GPS fix, no Wi-Fi and no cell information. */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;

    /** A fix from the phone's position: GPS (type 1) or network (type 6, as AMap's cell fixes). */
    AMapLocation(Location position) {
        super(position);
        this.errorCode = 0;
        this.errorInfo = "success";
    }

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
        return errorCode != 0 ? 0 : "gps".equals(getProvider()) ? 1 : 6;
    }

    public int getGpsAccuracyStatus() {
        return errorCode == 0 && "gps".equals(getProvider()) ? 1 : GPS_ACCURACY_UNKNOWN;
    }
}
