package com.zensatix.common.view.wheel;

/**
 * Wheel adapter over an array; each item shows its toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;
    private final int length;

    public ArrayWheelAdapter(T[] items) {
        this(items, -1);
    }

    /**
     * @param length the maximum item length used to size the wheel; -1 measures the items
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }

    @Override
    public int getMaximumLength() {
        if (length >= 0) {
            return length;
        }
        int max = 0;
        for (T item : items) {
            if (item != null) {
                max = Math.max(max, item.toString().length());
            }
        }
        return max;
    }
}
