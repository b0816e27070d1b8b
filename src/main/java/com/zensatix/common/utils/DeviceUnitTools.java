/*
 * Formats blood-pressure values given in mmHg for display in the unit stored in the "bp_unit"
 * preference: 1 means mmHg, and any other value means kPa. Each call rereads the preference, so a
 * unit change applies at once, and the singleton holds no state. The kPa paths multiply by rate /
 * 100 and round half-up to one decimal through BigDecimal. The mmHg paths round the same way, then
 * cast to int, which truncates.
 */
package com.zensatix.common.utils;

import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.math.BigDecimal;

/**
 * 血压计单位转换工具类
 */
public class DeviceUnitTools {

    private static final String TAG = "DeviceUnitTools";

    /**
     * 13.3f is not exact in binary. BigDecimal(float) takes the exact stored value, and rounding
     * to one decimal absorbs the error. Example: 120 mmHg gives 15.96, shown as 16.0.
     */
    private static final float rate = 13.3f; //血压 1mmHg = rate / 100 kPa

    private static DeviceUnitTools instance = new DeviceUnitTools();

    /**
     * Created eagerly when the class loads. It has no instance fields, so it carries nothing
     * between calls.
     */
    public static DeviceUnitTools getInstance() {
        return instance;
    }

    /**
     * 获得毫米汞 kPa
     *
     * @return 1是毫米汞 其他是kPa
     */
    public int getBpUnit() {
        return SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "bp_unit", 1);
    }

    public boolean isBpUnit_mmHg() {
        return SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "bp_unit", 1) == 1;
    }

    /**
     * 获取血压单位字符串
     *
     * @return
     */
    public String getBpUnitStrings() {
        return SharedPreferencesSet.getSharedIntData(AppConfig.mContext, "bp_unit", 1) == 1 ? AppConfig.mContext.getString(R.string.bp_unit) : AppConfig.mContext.getString(R.string.bp_unit_kpa);
    }

    /**
     * 按当前单位获取格式化血压
     *
     * @return
     */
    public String getBpData(int systolic, int diastolic) {
        if (getBpUnit() == 1) {
            // systolic * 100f / 100 is just systolic as a float, so this branch prints the
            // integers unchanged: 120 and 80 give "120/80". The kPa branch gives "16.0/10.6" for
            // the same input.
            final float s = systolic * 100.0f * 1 / 100;
            final float p = diastolic * 100.0f * 1 / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double roundedSystolic = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(p);
            double roundedDiastolic = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return (int) roundedSystolic + "/" + (int) roundedDiastolic;
        } else {
            final float s = systolic * rate * 1 / 100;
            final float p = diastolic * rate * 1 / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double roundedSystolic = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(p);
            double roundedDiastolic = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return roundedSystolic + "/" + roundedDiastolic;
        }
    }

    /**
     * 按当前单位获取格式化血压
     *
     * @return
     */
    public String getBpData(int systolic, int diastolic, String split) {
        // Same conversion as the two-argument form, joined by split instead of "/". A null split
        // is printed as "null" by string concatenation.
        if (getBpUnit() == 1) {
            final float s = systolic * 100.0f * 1 / 100;
            final float p = diastolic * 100.0f * 1 / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double roundedSystolic = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(p);
            double roundedDiastolic = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return (int) roundedSystolic + split + (int) roundedDiastolic;
        } else {
            final float s = systolic * rate * 1 / 100;
            final float p = diastolic * rate * 1 / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double roundedSystolic = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(p);
            double roundedDiastolic = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return roundedSystolic + split + roundedDiastolic;
        }
    }

    /**
     * 按当前单位获取格式化血压
     *
     * @param systolic
     * @param diastolic
     * @return
     */
    public String getBpData(String systolic, String diastolic) {
        // Empty input gives an empty string. Otherwise each value must parse as a double, or
        // Double.parseDouble throws NumberFormatException.
        if (CommonUtils.isEmtype(systolic) || CommonUtils.isEmtype(diastolic)) {
            return "";
        }
        if (getBpUnit() == 1) {
            // Decimal input is rounded to one place before the int cast truncates. "120.96"
            // becomes 121.0 and then 121, while "120.94" becomes 120.9 and then 120.
            final double s = Double.parseDouble(systolic) * 100.0f * 1d / 100;
            final double p = Double.parseDouble(diastolic) * 100.0f * 1d / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double roundedSystolic = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(p);
            double roundedDiastolic = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return (int) roundedSystolic + "/" + (int) roundedDiastolic;
        } else {
            final double s = Double.parseDouble(systolic) * rate * 1d / 100;
            final double p = Double.parseDouble(diastolic) * rate * 1d / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double roundedSystolic = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(p);
            double roundedDiastolic = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return roundedSystolic + "/" + roundedDiastolic;
        }
    }

    /**
     * 获取格式化血压 不带单位
     *
     * @param systOrma
     * @return
     */
    public String getSingleBpValue(int systOrma) {
        // Single-value form of the same rules: 120 gives "120" in mmHg or "16.0" in kPa.
        if (getBpUnit() == 1) {
            final float s = systOrma * 100.0f * 1 / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double rounded = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return (int) rounded + "";
        } else {
            final float s = systOrma * rate * 1 / 100;
            BigDecimal b1 = new BigDecimal(s);
            final double rounded = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return rounded + "";
        }
    }

    /**
     * kPa血压值转换为毫米汞柱，向上取整
     *
     * @param systOrma
     * @return
     */
    public int getSingleBpValue_mmHg(double systOrma) {
        // Converts kPa back with the factor 7.5, rounds to one decimal, then rounds up. Examples:
        // 16.0 gives 120, and 10.64 gives 79.8, then 80.
        final double s = systOrma * 7.5 * 1;
        BigDecimal b1 = new BigDecimal(s);
        final double rounded = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return (int) Math.ceil(rounded);
    }

    public float getBpMaxValue() {
        // Returns the 200 mmHg limit in the current unit: 200 in mmHg, or 200 * 13.3 / 100 = 26.6
        // in kPa.
        if (!isBpUnit_mmHg()) {
            float bp = 200 * rate / 100;
            BigDecimal b1 = new BigDecimal(bp);
            return b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return 200;
    }
}
