/*
 * Limits an Android text field to a number between two bounds, with at most one decimal digit. An
 * edit is kept only if the resulting text parses and lies within the bounds, or is a whole number
 * that more digits could still bring into them; otherwise an empty string cancels it.
 */
package com.zensatix.fd170.ZY017BloodPressure.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextInputFilter implements InputFilter {
    private float min, max;

    public EditTextInputFilter(float min, float max) {
        this.min = min;
        this.max = max;
    }


    @Override
    public CharSequence filter(CharSequence source,
                               int start, int end, Spanned dest, int dstart, int dend) {
        // dstart是光标所在的位置 dest.length()是输入框中字符串的长度
        String destStr = dest.toString();// 这是原来显示在输入框中的值
        try {
            // A single 0 typed at the start is refused, so no leading zero appears.
            if (dstart == 0 && "0".equals(source)) {
                return "";
            } else if (source.equals(".") && destStr.length() == 0) {
                // This replacement is returned before the range check below.
                return "1.0";
            } else if (destStr.contains(".")) {
                // 获取小数点所在的索引位置，如果有小数点的话
                int index = destStr.indexOf(".");
                // 截取小数点以后的字符串，已有一位小数时不再允许输入
                if (destStr.substring(index).length() == 2) {
                    return "";
                }
            }
            // The candidate is the text as it will read after this edit. A parse failure falls into
            // the catch block and is rejected.
            String result = destStr.substring(0, dstart) + source.subSequence(start, end)
                    + destStr.substring(dend);
            // An empty candidate, as after deleting the last character, throws here and returns
            // the empty string, which still lets the deletion through.
            float input = Float.valueOf(result);
            if (isInRange(min, max, input)
                    || (!result.contains(".") && canGrowIntoRange(min, max, input)))
                // 判断输入的值是否在规定的范围内
                // 如果在规定范围内，则返回null,显示输入的值(在这里return null和return source的效果是一样的)
                return null;
        } catch (Exception e) {

        }

        // 范围之外，则返回一个空的字符串，相当于把刚刚输入的内容删除
        return "";
    }

    /**
     * 判断是否在范围内
     *
     * @return 判断c是否在ab之间(包括a，b)
     */
    private boolean isInRange(float a, float b, float c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    /**
     * 判断在c后面继续输入数字能否进入范围
     */
    private boolean canGrowIntoRange(float a, float b, float c) {
        float low = Math.min(a, b), high = Math.max(a, b);
        if (c <= 0) {
            return false;
        }
        // Appending k digits to c spans c·10^k up to c·10^k + 10^k − 1. With bounds 30 and 40, 3
        // passes (30 to 39), while 5 fails because 50 is above 40.
        for (float lo = c * 10, span = 9; lo <= high; lo *= 10, span = span * 10 + 9) {
            if (lo + span >= low) {
                return true;
            }
        }
        return false;
    }
}
