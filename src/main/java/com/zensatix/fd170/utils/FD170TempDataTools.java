/*
 * Converts Celsius readings into the unit stored under SharedPreferencesUser.TEMP_C_OR_F, where 0
 * means Celsius and any other value means Fahrenheit, and cuts the result to one decimal place.
 * Each call reads the preference again through AppConfig.mContext, so a change of unit takes
 * effect on the next call. The class keeps no state of its own beyond its single, eagerly built
 * instance. Its methods return a plain number, a number with a unit symbol, or write the number
 * and a unit letter into two TextViews.
 */
package com.zensatix.fd170.utils;

import android.widget.TextView;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.math.BigDecimal;

public class FD170TempDataTools {
    private static final String TAG = "TempDataTools";
    private static FD170TempDataTools instance = new FD170TempDataTools();

    private FD170TempDataTools() {


    }

    public static FD170TempDataTools getInstance() {
        return instance;
    }

    public int getTempUnit() {
        return SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.TEMP_C_OR_F);
    }

    public String getTempUnitCF() {
        int tempUnit = SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.TEMP_C_OR_F);
        String temUnit;
        if (tempUnit == 0) {
            temUnit = "℃";
        } else {
            temUnit = "℉";
        }
        return temUnit;
    }

    public String getTempUnitCF2() {
        int tempUnit = SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.TEMP_C_OR_F);
        String temUnit;
        if (tempUnit == 0) {
            temUnit = "C";
        } else {
            temUnit = "F";
        }
        return temUnit;
    }

    public double getTempDate(double temp) {
        int unit = getTempUnit();
        double converted;
        // Unit 0 keeps the Celsius value as it is. The int cast below cuts toward zero instead of
        // rounding, so 36.67 gives 36.6 and -0.15 gives -0.1.
        if (unit == 0) {
            converted = temp;
        } else {
            converted = (1.8 * temp) + 32;
        }
        // 截断保留一位小数
        return (int) (converted * 10.0) * 1.0 / 10.0;
    }

    public double getTempDate(float temp) {

        double converted;
        int unit = getTempUnit();
        if (unit == 0) {
            // Here the multiply by 10 runs in float arithmetic before the cast, while the
            // Fahrenheit branch works in double.
            converted = (int) (temp * 10.0F) * 1.0 / 10.0;

        } else {
            converted = (int) (((1.8 * temp) + 32) * 10.0) * 1.0 / 10.0;
        }

        return converted;
    }

    //华氏度和摄氏度
    public String getTempDateCF(double temp) {
        int unit = getTempUnit();
        String text;
        if (unit == 0) {
            text = (int) (temp * 10.0) * 1.0 / 10.0 + "℃";
        } else {
            text = (int) (((1.8 * temp) + 32) * 10.0) * 1.0 / 10.0 + "℉";
        }
        return text;
    }

    public String getTempDateCF(float temp) {
        int unit = getTempUnit();
        String text;
        if (unit == 0) {
            // Shifts the decimal digits that Float.toString prints, not the float's binary value,
            // and then drops everything after the first decimal.
            text = new BigDecimal(Float.toString(temp)).movePointRight(1).intValue() * 1.0 / 10.0 + "℃";
        } else {
            text = (int) (((1.8 * temp) + 32) * 10.0) * 1.0 / 10.0 + "℉";
        }

        return text;
    }

    //华氏度和摄氏度
    public void getTempDateCF(TextView tempS, TextView tempE, double temp) {
        int unit = getTempUnit();

        if (unit == 0) {
            double truncated = (int) (temp * 10.0) * 1.0 / 10.0;
            tempS.setText(String.valueOf(truncated));
            tempE.setText("C");
        } else {

            // This uses the same formula and truncation as getTempDate, so 20 puts 68.0 in tempS
            // and F in tempE.
            double truncated = (int) (((1.8 * temp) + 32) * 10.0) * 1.0 / 10.0;
            tempS.setText(String.valueOf(truncated));
            tempE.setText("F");
        }

    }


}
