/*
 * Wraps Android SharedPreferences in static typed getters and setters for int, long, float,
 * boolean and String values. Each method opens the named store in MODE_PRIVATE, and each write
 * commits synchronously. The overloads without a store name delegate to the named ones, passing
 * TMEP_USERID as the store name. Since TMEP_USERID is a mutable static, reassigning it redirects
 * all of those later calls to another store, including clearDataTmp(Context).
 */
package com.zensatix.common.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String TAG = "SharedPreferencesUtils";
    /**
     * Default store name for the short overloads. It starts as "tempUserId" and is shared by every
     * caller and every subclass.
     */
    public static String TMEP_USERID = "tempUserId";

    public static void setSharedIntData(Context context, String STORE_NAME, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // commit() writes before returning and reports success as a boolean, which is not passed
        // on to the caller.
        sp.edit().putInt(key, value).commit();
    }

    public static void setSharedIntData(Context context, String key, int value) {
        setSharedIntData(context, TMEP_USERID, key, value);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getSharedIntData(Context context, String STORE_NAME, String key) {
        return getSharedIntData(context, STORE_NAME, key, 0);
    }

    public static int getSharedIntData(Context context, String STORE_NAME, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // SharedPreferences.getInt throws ClassCastException if the key holds a value of another
        // type, for example one saved by the boolean setter.
        return sp.getInt(key, defaultValue);
    }

    public static int getSharedIntData(Context context, String key) {
        return getSharedIntData(context, TMEP_USERID, key);
    }

    public static int getSharedIntData(Context context, String key, int defaultValue) {
        return getSharedIntData(context, TMEP_USERID, key, defaultValue);
    }

    public static void setSharedLongData(Context context, String STORE_NAME, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    public static void setSharedLongData(Context context, String key, long value) {
        setSharedLongData(context, TMEP_USERID, key, value);
    }

    public static long getSharedLongData(Context context, String STORE_NAME, String key) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0L, and there is no overload taking a caller default.
        return sp.getLong(key, 0);
    }

    public static long getSharedLongData(Context context, String key) {
        return getSharedLongData(context, TMEP_USERID, key);
    }

    public static void setSharedFloatData(Context context, String STORE_NAME, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        sp.edit().putFloat(key, value).commit();
    }

    public static void setSharedFloatData(Context context, String key, float value) {
        setSharedFloatData(context, TMEP_USERID, key, value);
    }

    public static Float getSharedFloatData(Context context, String STORE_NAME, String key) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0f, boxed into the Float return value.
        return sp.getFloat(key, 0f);
    }

    public static Float getSharedFloatData(Context context, String key) {
        return getSharedFloatData(context, TMEP_USERID, key);
    }

    public static void setSharedBooleanData(Context context, String STORE_NAME, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        setSharedBooleanData(context, TMEP_USERID, key, value);
    }

    public static Boolean getSharedBooleanData(Context context, String STORE_NAME, String key) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false. getSharedBooleanTrue is the variant for settings that
        // should count as on when absent.
        return sp.getBoolean(key, false);
    }

    public static Boolean getSharedBooleanData(Context context, String STORE_NAME, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static Boolean getSharedBooleanData(Context context, String key) {
        // The cast unboxes the Boolean and the return reboxes it. getBoolean returns a primitive,
        // so the result is never null.
        return (boolean) getSharedBooleanData(context, TMEP_USERID, key);
    }

    public static Boolean getSharedBooleanData(Context context, String key, boolean defaultValue) {
        return getSharedBooleanData(context, TMEP_USERID, key, defaultValue);
    }

    public static Boolean getSharedBooleanTrue(Context context, String STORE_NAME, String key) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Same read as getSharedBooleanData, but an absent key yields true.
        return sp.getBoolean(key, true);
    }

    public static Boolean getSharedBooleanTrue(Context context, String key) {
        return (boolean) getSharedBooleanTrue(context, TMEP_USERID, key);
    }


    public static void setSharedStringData(Context context, String STORE_NAME, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static void setSharedStringData(Context context, String key, String value) {
        setSharedStringData(context, TMEP_USERID, key, value);
    }

    public static String getSharedStringData(Context context, String STORE_NAME, String key) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Returns null when the key is missing, so callers must handle null.
        return sp.getString(key, null);
    }

    public static String getSharedStringData(Context context, String key) {
        return getSharedStringData(context, TMEP_USERID, key);
    }

    public static void clearDataTmp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TMEP_USERID, Context.MODE_PRIVATE);
        // clear() removes every key in the default store. This includes keys from every constants
        // class that shares that store, not just one.
        sp.edit().clear().commit();
    }

    public static void clearDataTmp(Context context, String userId) {
        // Clears the store named by userId instead of the default one.
        SharedPreferences sp = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
}
