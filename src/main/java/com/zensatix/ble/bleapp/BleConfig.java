/*
 * Process-wide static settings. init stores the context, handler and log root name and reads the
 * app version name. Other classes such as BluctoothUtil and LogUtils read these fields directly,
 * so init must run before them.
 */
package com.zensatix.ble.bleapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

public class BleConfig {
    public static Context mContext;
    public static Handler mHandler;
    public static String rootFile = "zensatix";
    public static String versionName;

    /**
     * BleLOG writes to logcat only for "1", while LogUtils turns its flags off only for "0".
     */
    public static String debugLog = "1";
    public static boolean writeBleToFile = true;//默认写入log



    public static void init(Context context, Handler handler, String file) {
        rootFile = file;
        mContext = context;
        mHandler = handler;
        versionName = getAppVersionName(context);
    }

    /**
     * Returns "" when the package lookup throws or the version name is null or empty, so the
     * result is never null.
     */
    private static String getAppVersionName(Context context) {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    public static void onDistory() {

    }

}
