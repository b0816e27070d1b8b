/*
 * Maps a short trace name to a numeric code string, and holds the code used for band log upload
 * callbacks.
 */
package com.zensatix.common.fendalog;

public class FDLogId {

    public static final String APP_TEST = "10000";//app测试跟踪ID
    public static final String APP_CRASH = "10001";//app bug崩溃跟踪ID
    public static final int UPLOAD_LOG_BAND = 1500;

    public static String getCode(String traceId) {
        // Fallback for any name other than "test" or "crash"; a null traceId throws
        // NullPointerException from the string switch.
        String resultCode = "00000";

        switch (traceId) {
            case "test":
                resultCode = APP_TEST;
                break;
            case "crash":
                resultCode = APP_CRASH;
                break;
            default:
                break;
        }
        return resultCode;
    }
}
