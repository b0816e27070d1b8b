/*
 * Exposes the whole numbers minValue..maxValue as wheel items, index i showing minValue + i,
 * passed through String.format when a format is given; for example, 1..12 with "%02d" gives 12
 * items, from "01" to "12".
 */
package com.zensatix.common.view.wheel;

/**
 * Wheel adapter for the whole numbers min..max (both included), optionally formatted, e.g. "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // Measures only the first and last items; for example, 5..120 without a format gives
        // max(1, 3) = 3.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
