/*
 * Wraps Android SharedPreferences in static setters and getters for int, long, float, boolean and
 * String values. In each method dataTag names the preferences file, opened in MODE_PRIVATE, and
 * fileName is the key inside it; overloads without dataTag forward to the file named by
 * TMEP_USERID. Every setter opens the file, writes one key and calls commit, which writes to disk
 * on the calling thread before returning.
 */
package com.zensatix.utilslibrary.shared;

import android.content.Context;

public class SharedPreferencesUtils {

    private static final String TAG = "SharedPreferencesUtils";

    /**
     * Public and not final: reassigning it redirects every overload without dataTag, and
     * clearDataTmp(Context), to another file.
     */
    public static String TMEP_USERID = "tempUserId";

    public static void setSharedIntData(Context context,String dataTag, String fileName, int value){
        // commit's boolean result is discarded, so a failed disk write is not reported to the
        // caller.
        context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .edit().putInt(fileName, value).commit();
    }

    public static void setSharedIntData(Context context, String fileName, int value) {
        setSharedIntData(context,TMEP_USERID, fileName, value);
    }

    public static int getSharedIntData(Context context, String dataTag,String fileName) {
        // Missing keys read as 0 here; the four-argument form lets callers pick another default.
        return getSharedIntData(context, dataTag, fileName, 0);
    }

    public static int getSharedIntData(Context context, String dataTag,String fileName, int defValue) {
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE).getInt(
                fileName, defValue);
    }

    public static int getSharedIntData(Context context,String fileName) {
        return getSharedIntData(context, TMEP_USERID,fileName);
    }

    public static int getSharedIntData(Context context,String fileName, int defValue) {
        return getSharedIntData(context,TMEP_USERID, fileName, defValue);
    }


    public static void setSharedLongData(Context context, String dataTag,String fileName, long value) {
        context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .edit().putLong(fileName, value).commit();
    }

    public static void setSharedLongData(Context context, String fileName, long value) {
        setSharedLongData(context,TMEP_USERID, fileName, value);
    }

    public static long getSharedLongData(Context context, String dataTag, String fileName) {
        // Long and float getters take no default and return 0 for a missing key.
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE).getLong(
                fileName, 0);
    }

    public static long getSharedLongData(Context context, String fileName) {
        return getSharedLongData(context, TMEP_USERID,fileName);
    }

    public static void setSharedFloatData(Context context, String dataTag,String fileName, float value) {
        context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .edit().putFloat(fileName, value).commit();
    }

    public static void setSharedFloatData(Context context, String fileName, float value) {
        setSharedFloatData(context, TMEP_USERID,fileName, value);
    }

    /**
     * Returns a boxed Float auto-boxed from getFloat's primitive, so the result is not null.
     */
    public static Float getSharedFloatData(Context context, String dataTag,String fileName) {
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE).getFloat(
                fileName, 0);
    }

    public static Float getSharedFloatData(Context context,String fileName) {
        return getSharedFloatData(context, TMEP_USERID,fileName);
    }

    public static void setSharedBooleanData(Context context, String dataTag, String fileName, boolean value) {
        context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .edit().putBoolean(fileName, value).commit();
    }

    public static void setSharedBooleanData(Context context, String fileName, boolean value) {
        setSharedBooleanData(context,TMEP_USERID, fileName, value);
    }

    /**
     * Reading a key with a getter of another type than it was stored with throws
     * ClassCastException from SharedPreferences.
     */
    public static Boolean getSharedBooleanData(Context context, String dataTag,String fileName) {
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .getBoolean(fileName, false);
    }

    public static Boolean getSharedBooleanData(Context context, String dataTag,String fileName,boolean defValue) {
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .getBoolean(fileName, defValue);
    }

    public static Boolean getSharedBooleanData(Context context, String fileName) {
        return getSharedBooleanData(context, TMEP_USERID,fileName);
    }

    public static Boolean getSharedBooleanData(Context context, String fileName,boolean defValue) {
        return getSharedBooleanData(context, TMEP_USERID,fileName,defValue);
    }

    /**
     * Same as getSharedBooleanData except that a missing key reads as true instead of false.
     */
    public static Boolean getSharedBooleanTrue(Context context, String dataTag, String fileName) {
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .getBoolean(fileName, true);
    }

    public static Boolean getSharedBooleanTrue(Context context, String fileName) {
        return getSharedBooleanTrue(context,TMEP_USERID, fileName);
    }


    public static void setSharedStringData(Context context, String dataTag, String fileName, String value) {
        context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .edit().putString(fileName, value).commit();
    }

    public static void setSharedStringData(Context context, String fileName, String value) {
        setSharedStringData(context, TMEP_USERID,fileName, value);
    }

    public static String getSharedStringData(Context context, String dataTag, String fileName) {
        // A missing key returns null; setSharedStringData with null removes the key, which then
        // reads back as null too.
        return context.getSharedPreferences(dataTag, Context.MODE_PRIVATE)
                .getString(fileName, null);
    }

    public static String getSharedStringData(Context context, String fileName) {
        return getSharedStringData(context,TMEP_USERID, fileName);
    }


    public static void clearDataTmp(Context context){
        // Removes every key in the default file, including each SharedPreferencesUser key that was
        // saved without a dataTag.
        context.getSharedPreferences(TMEP_USERID,Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void clearDataTmp(Context context, String dataTag){
        // Clears only the named file; other preference files are untouched.
        context.getSharedPreferences(dataTag,Context.MODE_PRIVATE).edit().clear().commit();
    }
}
