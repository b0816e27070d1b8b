/*
 * Builds display text in which a number and its unit sit side by side but take different text
 * appearances from style resources, plus one plain hh:mm:ss formatter. Each builder concatenates
 * its parts, then places TextAppearanceSpans over character ranges computed from the part lengths.
 * SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at a span edge does not take that span's
 * style. Most builders return null when value or unit is null, so callers must handle a null
 * result.
 */
package com.zensatix.common.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.zensatix.common.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextSpannableUtils {

    private static final String TAG = "TextSpannableUtils";

    //生成二级页，主值与单位不同字体样式
    public static SpannableString createDetailValueForm(Context context, String value, String unit) {
        // Returns null instead of building text that contains the word "null".
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        // For value "72" and unit "bpm" the text is "72bpm": the value style covers characters 0
        // to 2 and the unit style covers 2 to 5.
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Same layout as createDetailValueForm; only the two style resources differ.
     */
    public static SpannableString createValueForm(Context context, String value, String unit) {
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_25), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit_12), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    public static SpannableString createHealthValueForm(Context context, String value, String unit) {
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_20), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit_12), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Only value1 and unit are checked, and value.length() is called below, so value must not be
     * null.
     */
    public static SpannableString createHealthValue1Form(Context context, String value, String value1, String unit) {
        if (value1 == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + value1 + unit);
        // The outer parts, value and unit, share the unit style, and only the middle part, value1,
        // gets the larger value style.
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit_12), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_20), value.length(), value.length() + value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For "≈", "98", "%" the text is "≈98%": [0,1) and [3,4) get the unit style, [1,3) gets
        // the value style.
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit_12), value1.length() + value.length(), ret.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    //z 为单个分隔字符，其后的值从 value.length()+1 开始
    public static SpannableString createHealthValue2Form(Context context, String value, String value1, String z,String unit) {
        // value1 and z are not checked, so a null one appears as the text "null".
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + z+value1 + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_20), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span starts one character after value, so z must be exactly one character; z
        // and unit get no span and keep the view's own appearance. For "120", "/", "80", "mmHg"
        // the styled ranges are [0,3) and [4,6).
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_20), value.length()+1, ret.length()-unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }


    //生成主界面卡片各项值，主值与单位不同字体样式
    public static SpannableString createMainCardForm(Context context, String value, String unit) {
        // Same pattern as the builders above, using the main card styles.
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.main_card_value), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.main_card_value_unit), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    //生成评分展示界面分值与单位不同字体样式
    public static SpannableString createScoreDetailForm(Context context, String value, String unit) {
        // Same pattern, using the score detail styles.
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.score_detail_value), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.score_detail_value_unit), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    public static SpannableString createScoreDetailShareForm(Context context, String value, String unit) {
        // Same pattern, using the score detail share styles.
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.score_detail_share_value), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.score_detail_share_value_unit), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    //主值使用70号样式，单位使用16号样式
    public static SpannableString createValue70Form(Context context, String value, String unit) {
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_70), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit_16), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    //主值使用50号样式，单位使用16号样式
    public static SpannableString createValue50Form(Context context, String value, String unit) {
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_50), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit_16), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Returns a plain String with no spans; the context argument is not read.
     */
    public static String CreateMainSleepDetailValueForm(Context context, int totalseconds){
        // Locale.US symbols keep the digits ASCII whatever the device locale is, and the "00"
        // pattern pads each field to at least two digits.
        DecimalFormat decimalFormat = new DecimalFormat("00", new DecimalFormatSymbols(Locale.US));
        // Hours are not wrapped at 24, so 3725 seconds gives "01:02:05", 90000 gives "25:00:00",
        // and 360000 gives "100:00:00".
        String hour = decimalFormat.format(totalseconds/3600);
        String min = decimalFormat.format(totalseconds%3600/60);
        String sec = decimalFormat.format(totalseconds%60);

        return hour+":"+min+":"+sec;
    }

    //生成折线图数值，单位使用12号样式
    public static SpannableString createSportChartValueForm(Context context, String value, String unit) {
        // Same pattern, using the sport chart styles.
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_sport_chart_value_15), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.detail_sport_chart_unit_12), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    //生成zy017血压数值与单位的不同样式
    public static SpannableString createZY017BPForm(Context context, String value, String unit) {
        // Same pattern, using the zy017 blood pressure styles.
        if (value == null || unit == null) return null;
        SpannableString ret = new SpannableString(value + unit);
        ret.setSpan(new TextAppearanceSpan(context, R.style.zy017_bp_pulse_value), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(context, R.style.zy017_bp_pulse_value_unit), value.length(), value.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

}
