package com.google.zxing.client.android;

/**
 * Stand-in for com.google.zxing.client.android.CommonUtils, a helper of the same unpublished scanner
 * module as CaptureActivity here: only the double-tap guard the app calls.
 */
public class CommonUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when the previous call came less than 500 ms ago; otherwise remembers this call's time.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime >= 0 && time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
