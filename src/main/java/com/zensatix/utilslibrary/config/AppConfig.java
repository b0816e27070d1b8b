/*
 * Holds process-wide app settings in static fields and fills the runtime ones from a Context. init
 * must run before mContext, mHandler, versionName or FLAG_DEBUGGABLE are read, because until then
 * they are null or false; the other fields keep their defaults unless callers assign them.
 */
package com.zensatix.utilslibrary.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.tools.AppUtils;

public class AppConfig {
    /**
     * Set by init to the application context, so holding it statically does not keep an Activity
     * alive.
     */
    public static Context mContext;
    public static Handler mHandler;
    public static String versionName;
    /**
     * 日志级别，"1" 为详细日志
     */
    public static String debugLog = "1";

    public static String PID;
    public static String IP;

    public static String platformid;
    /**
     * FLAG_DEBUGGABLE：当前 apk 是否为可调试(debug)包，由 init 时检测得到
     */
    public static boolean FLAG_DEBUGGABLE;
    /**
     * 是否在前台  true app在前台  false 后台
     */
    public static boolean isRunFrontDesk = false;
    // app网络状态
    public static boolean is_net = true;

    public static String apkFileName;
    // ble 文件名
    public static String bleFileName;
    /**
     * 根文件夹名称
     */
    public static String rootFile = "zensatix";
    // 升级apk 日志文件log
    public static String uploadLog = null;
    // 是否存储 log-默认true
    public static boolean saveLog = true;

    //是否是海外の設定フラグ
    public static boolean isOverseasMode = false;

    public static boolean isIsRunFrontDesk() {
        return isRunFrontDesk;
    }

    public static void setIsRunFrontDesk(boolean isRunFrontDesk) {
        AppConfig.isRunFrontDesk = isRunFrontDesk;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so init must run on a thread that has
     * one, such as the main thread; the application context is stored before the version and debug
     * lookups use it.
     */
    public static void init(Context context) {
        PropertyObservable.getInstance();
        mHandler = new Handler();
        mContext = context.getApplicationContext();
        versionName = getAppVersionName(mContext);
        FLAG_DEBUGGABLE = AppUtils.isApkInDebug(mContext);
    }


    /**
     * 获取app版本名
     */
    private static String getAppVersionName(Context context) {
        // Falls back to an empty string when versionName is null or empty or when the package
        // lookup throws, so callers never get null.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }

        return versionName;
    }


}
