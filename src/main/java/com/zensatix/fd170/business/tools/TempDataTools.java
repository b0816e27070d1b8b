/*
 * Formats body temperatures in the unit stored in shared preferences, with 0 meaning Celsius and
 * any other value Fahrenheit. A single eager instance serves all callers and holds no state of its
 * own, so each call reads the preference afresh. Conversions use F = C × 1.8 + 32 and keep one
 * decimal by truncating toward zero, not by rounding.
 */
package com.zensatix.fd170.business.tools;

import android.widget.TextView;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.math.BigDecimal;

public class TempDataTools {

    private static final String TAG = "TempDataTools";

    private static TempDataTools instance = new TempDataTools();

    private TempDataTools() {
    }

    public static TempDataTools getInstance() {
        return instance;
    }


    /**
     * 获取当前选中的是摄氏度还是华氏度
     * 0：摄氏度
     * 1：华氏度
     */
    public int getTempUnit() {
        return SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.TEMP_C_OR_F);
    }

    public String getTempUnitCF() {
        if (SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.TEMP_C_OR_F) == 0) {
            return "℃";
        } else {
            return "℉";
        }
    }

    public String getTempUnitCF2() {
        if (SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.TEMP_C_OR_F) == 0) {
            return "C";
        } else {
            return "F";
        }
    }


    /**
     * 获取当前显示摄氏度后还是华氏度后的数值
     */
    public double getTempDate(double temp) {
        int CorF = getTempUnit();
        if (CorF != 0) {
            // Truncating after scaling by 10 drops the second decimal, so 36.58 gives 365 and then
            // 36.5.
            return (int) ((temp * 1.8 + 32) * 10) * 1.0 / 10;
        } else {
            return (int) (temp * 10) * 1.0 / 10;
        }
    }

    public double getTempDate(float temp) {
        int CorF = getTempUnit();
        if (CorF == 0) {
            return (int) (temp * 10) * 1.0 / 10;
        } else {
            return (int) ((temp * 1.8 + 32) * 10) * 1.0 / 10;
        }
    }

    public String getTempDateCF(double temp) {
        int CorF = getTempUnit();
        if (CorF == 0) {
            return String.valueOf((int) (temp * 10) * 1.0 / 10) + "℃";
        } else {
            return String.valueOf((int) ((temp * 1.8 + 32) * 10) * 1.0 / 10) + "℉";
        }
    }

    public String getTempDateCF(float temp) {
        int CorF = getTempUnit();
        if (CorF == 0) {
            // Building the BigDecimal from Float.toString avoids float-to-double widening error:
            // 36.6f widens to about 36.5999985, which plain truncation would turn into 36.5, but
            // this path gives 36.6.
            return String.valueOf(new BigDecimal(Float.toString(temp)).movePointRight(1).intValue() * 1.0 / 10) + "℃";
        } else {
            return String.valueOf((int) ((temp * 1.8 + 32) * 10) * 1.0 / 10) + "℉";
        }
    }

    /**
     * Writes the number and the unit letter into two separate views; the caller must pass non-null
     * views.
     */
    public void getTempDateCF(TextView textView1, TextView textView2, double temp) {
        int CorF = getTempUnit();
        if (CorF == 0) {
            textView1.setText(String.valueOf((int) (temp * 10) * 1.0 / 10));
            textView2.setText("C");
        } else {
            textView1.setText(String.valueOf((int) ((temp * 1.8 + 32) * 10) * 1.0 / 10));
            textView2.setText("F");
        }
    }

}
