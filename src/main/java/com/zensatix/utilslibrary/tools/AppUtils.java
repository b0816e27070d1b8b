/*
 * Reads the debuggable flag from the app's ApplicationInfo, and answers false when that lookup
 * throws.
 */
package com.zensatix.utilslibrary.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /**
     * True when the installed apk is a debuggable build.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE is a single bit of flags, so a nonzero mask result means it is set.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
