/*
 * Gathers static helpers for a dotted version comparison, a GPS provider check, Bluetooth
 * device-name matching and Celsius to Fahrenheit conversion. Each name check tests substring
 * containment after a CommonUtils.isEmtype check. The feature flags and the PID and source-label
 * lookups are built from the single-model checks. The lookups test those checks in a fixed order,
 * so the first match wins.
 */
package com.zensatix.common.utils;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

/**
 * @Description: 工具类
 */
public class BaseUtils {
    private static final String TAG = "BaseUtils";

    /**
     * 版本比较 默认false
     * locationVersion<serviceVersion 返回true  否则 返回false
     *
     * @param serviceVersion  服务器上的版本号
     * @param locationVersion 当前版本号
     * @return
     */
    public static boolean compared(String serviceVersion, String locationVersion) {
        // Starts false, so null or empty input on either side reports no newer server version.
        boolean flag = false;
        if (serviceVersion != null && !"".equals(serviceVersion) && locationVersion != null && !"".equals(locationVersion)) {
            Log.i(TAG, "compared: serviceVersion--->" + serviceVersion);
            Log.i(TAG, "compared: locationVersion--->" + locationVersion);

            // 比较之前先去除“V”
            String[] serviceParts = serviceVersion.replace("V", "").replace("v", "").split("\\.");
            // Both 'V' and 'v' are removed anywhere in each string before splitting on literal
            // dots.
            String[] localParts = locationVersion.replace("V", "").replace("v", "").split("\\.");
            if (serviceParts != null && localParts != null) {
                // Only as many parts as the server version has are compared, and missing local
                // parts count as 0. So "1.3" against "1.2.5" is true at the second part, while
                // "1.2" against "1.2.1" finds two equal parts and returns false.
                int length = serviceParts.length;
                for (int i = 0; i < length; i++) { //按顺序比较大小
                    // A part that is not an integer makes Integer.valueOf throw
                    // NumberFormatException, which is not caught here.
                    int local = i < localParts.length ? Integer.valueOf(localParts[i]) : 0;
                    if (Integer.valueOf(serviceParts[i]) > local) {
                        flag = true;
                        break;
                    } else if (Integer.valueOf(serviceParts[i]).intValue() != local) {
                        // A smaller server part ends the comparison with false; for example,
                        // "1.2.9" against "1.3" stops at the second part.
                        return flag;
                    } else {
                        continue;
                    }
                }
            }

        }
        return flag;
    }

    /**
     * 描述：检查GPS是否已打开.
     */

    public static boolean checkGPSIsOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the GPS provider is enabled in the device settings, not whether a
        // position fix is available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public static boolean checkFD170BleName(String bleName) {
        // True when the name is non-empty and contains any of eight substrings. Each substring is
        // also tested by one of the single-model checks below.
        return !CommonUtils.isEmtype(bleName) && (
                bleName.contains("Alpha Watch-")
                        || bleName.contains("Alpha-Band")
                        || bleName.contains("ZY016")
                        || bleName.contains("Beta Watch-")
                        || bleName.contains("Alpha Watch Pro")
                        || bleName.contains("ZY017")
                        || bleName.contains("Gamma Watch-")
                        || bleName.contains("Beta Watch Lite")    //ZY023
        );
    }


    public static boolean checkISFD170BleName(String bleName) {
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("Alpha Watch-"));
    }


    public static boolean checkISZY008BleName(String bleName) {
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("Alpha-Band"));
    }

    public static boolean checkISZY016BleName(String bleName) {
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("ZY016"));
    }

    public static boolean checkISFD178BleName(String bleName) {
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("Beta Watch-"));
    }

    public static boolean checkIsZY025BleName(String bleName) {
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("Alpha Watch Pro"));
    }

    public static boolean checkISZY017BleName(String bleName) {
        // Accepts either of two substrings, so both name forms count as the same model in the
        // feature and ID methods.
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("ZY017") || bleName.contains("Gamma Watch-"));
    }

    public static boolean checkISZY023BleName(String bleName) {
        return !CommonUtils.isEmtype(bleName) && (bleName.contains("Beta Watch Lite"));
    }

    /**
     * 功能上是否有血压
     * @param bleName
     * @return
     */
    public static boolean hasBPFunction(String bleName){
        //zy017
        return (checkISZY017BleName(bleName));
    }

    /**
     * 功能上是否有测温
     * @param bleName
     * @return
     */
    public static boolean hasTempFunction(String bleName){
        //fd170 zy017
        return (checkISFD170BleName(bleName) || checkISZY017BleName(bleName));
    }

    /**
     * 功能上是否支持设置当前表盘
     * @param bleName
     * @return
     */
    public static boolean hasSetCurrDailFunction(String bleName){
        //fd170 zy017
        return (checkISFD170BleName(bleName) || checkISZY017BleName(bleName));
    }

    /**
     * 获取手环PID
     * @param  bleName
     * @return
     */
    public static String getPIDFromBleName(String bleName){
        // When a name contains several substrings, the first branch wins. Names matched only by
        // checkISFD178BleName or checkISZY016BleName, or by nothing, fall through to
        // AppConfig.PID.
        if(checkISZY008BleName(bleName)){
            return "23631";
        }else if(checkIsZY025BleName(bleName)){
            return "23690";
        }else if (checkISFD170BleName(bleName)) {
            return "23630";
        } else if (checkISZY017BleName(bleName)) {
            return "23673";
        } else if (checkISZY023BleName(bleName)){
            return "23691";
        } else{
            return AppConfig.PID;
        }
    }

    /**
     * 获取手环sourceID
     * @param  bleName
     * @return
     */
    public static String getSourceIDFromBleName(String bleName){
        // Unlike the PID lookup, this also maps checkISFD178BleName matches. Names matched by no
        // branch give the empty string.
        if(checkISZY008BleName(bleName)){
            return "Alpha Band";
        }else if(checkIsZY025BleName(bleName)){
            return "Alpha Watch Pro";
        }else if (checkISFD170BleName(bleName)) {
            return  "Alpha Watch";
        } else if (checkISZY017BleName(bleName)) {
            return "Gamma Watch";
        } else if (checkISZY023BleName(bleName)){
            return "Beta Watch Lite";
        } else if (checkISFD178BleName(bleName)){
            return "Beta Watch";
        } else{
            return "";
        }
    }


    //+==============华氏摄氏度转换
    // 摄氏度转换成华氏度
    public static double celsiusConvertFahrenheit(double c) {
        // Example: 37 gives 98.6, and -40 gives -40.
        return c * 9.0 / 5.0 + 32;
    }


}
