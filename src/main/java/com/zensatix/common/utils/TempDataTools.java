/*
 * Converts a Celsius reading into the unit stored in shared preferences under "weather_c_or_f",
 * where 0 selects Celsius and any other value selects Fahrenheit by x * 1.8 + 32. The preference
 * is read again on every call, so a changed setting applies from the next call on. The numeric
 * methods round half-up to one decimal, while the string and TextView methods cut the value off to
 * one decimal and then add a unit symbol or letter.
 */
package com.zensatix.common.utils;

import android.widget.TextView;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.math.BigDecimal;

public class TempDataTools {

    private static final String TAG = "TempDataTools";

    /**
     * Created once when the class loads; the class keeps no other state, so each result depends
     * only on the argument and the stored preference.
     */
    private static TempDataTools instance = new TempDataTools();

    private TempDataTools(){}

    public static TempDataTools getInstance() {
        return instance;
    }


    public int getTempUnit(){
        return SharedPreferencesUser.getSharedIntData(AppConfig.mContext, "weather_c_or_f");
    }

    public String getTempUnitCF(){
        return SharedPreferencesUser.getSharedIntData(AppConfig.mContext, "weather_c_or_f") == 0 ? "℃" : "℉";
    }

    public String getTempUnitCF2(){
        return SharedPreferencesUser.getSharedIntData(AppConfig.mContext, "weather_c_or_f") == 0 ? "C" : "F";
    }

    /**
     * In the Celsius branch, new BigDecimal(double) keeps the exact binary value before rounding,
     * so 0.15, stored as 0.14999…, rounds to 0.1 rather than 0.2.
     */
    public double getTempDate(double seventyTwoLatitude) {
        if (getTempUnit() == 0) {
            return new BigDecimal(seventyTwoLatitude * 10.0 * 1.0 /10).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            // Converted in decimal arithmetic, so 25 °C gives exactly 77.0 before rounding.
            return BigDecimal.valueOf(seventyTwoLatitude).multiply(new BigDecimal("1.8")).add(BigDecimal.valueOf(32)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * Rounds in the same way as getTempDate and only narrows the rounded result to float.
     */
    public float getTempFloatDate(double seventyTwoLatitude) {
        if (getTempUnit() == 0) {
            return new BigDecimal(seventyTwoLatitude * 10.0 * 1.0 /10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            return BigDecimal.valueOf(seventyTwoLatitude).multiply(new BigDecimal("1.8")).add(BigDecimal.valueOf(32)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
    }




    public String getTempDateCF(double seventyTwoLatitude){

        if (getTempUnit() == 0){

            // The int cast truncates toward zero rather than rounding: 23.78 becomes 237, giving
            // "23.7℃", and -3.46 becomes -34, giving "-3.4℃".
            return String.valueOf((int)(seventyTwoLatitude * 10) * 1.0 /10) + "℃";
        }else {

            return String.valueOf((int)((seventyTwoLatitude * 1.8 + 32) * 10) * 1.0 /10) + "℉";
        }
    }

    public String getTempDateCF(float seventyTwoLatitude){

        if (getTempUnit() == 0){

            // Float.toString gives the shortest decimal form of the float, so 0.7f is read as
            // "0.7", which becomes 7 and then 0.7; widening it to double would give 0.69999…,
            // which truncates to 6.
            return String.valueOf(new BigDecimal(Float.toString(seventyTwoLatitude)).movePointRight(1).intValue() * 1.0 /10) + "℃";
        }else {

            // Unlike the Celsius branch, this widens the float to double before converting, then
            // truncates the result to one decimal.
            return String.valueOf((int)((seventyTwoLatitude * 1.8 + 32) * 10) * 1.0 /10) + "℉";
        }
    }




    /**
     * Writes the truncated number and the unit letter into two separate views, so the caller can
     * style them apart.
     */
    public void getTempDateCF(TextView textView_temp, TextView textView_temp_cf, double seventyTwoLatitude){

        if (getTempUnit() == 0){

            textView_temp.setText(String.valueOf((int)(seventyTwoLatitude * 10) * 1.0 /10));
            textView_temp_cf.setText("C");
        }else {

            textView_temp.setText(String.valueOf((int)((seventyTwoLatitude * 1.8 + 32) * 10) * 1.0 /10));
            textView_temp_cf.setText("F");
        }
    }




}
