/*
 * Logging facade in which each level writes to logcat only when BleConfig.debugLog is "1". e also
 * appends to bleLogError.txt through LogUtils when writeBleToFile is set.
 */
package com.zensatix.ble.bleutil;

import android.util.Log;

import com.zensatix.ble.bleapp.BleConfig;

public class BleLOG {
    public static void i(String tag, String msg) {
        if ("1".equals(BleConfig.debugLog))
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        // Here the file write does not depend on debugLog, but LogUtils itself skips it when its
        // error flag is off.
        if (BleConfig.writeBleToFile) {
            LogUtils.writeToSDForMsg(tag, msg, "bleLogError.txt");
        }
        if ("1".equals(BleConfig.debugLog))
            Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if ("1".equals(BleConfig.debugLog))
            Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        if ("1".equals(BleConfig.debugLog))
            Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if ("1".equals(BleConfig.debugLog))
            Log.v(tag, msg);
    }

    /**
     * Behaves the same as i and logs at info level.
     */
    public static void a(String tag, String msg) {
        if ("1".equals(BleConfig.debugLog))
            Log.i(tag, msg);
    }
}
