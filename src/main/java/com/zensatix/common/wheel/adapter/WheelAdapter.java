/*
 * Supplies a wheel's item count, items by position and reverse lookup.
 */
package com.zensatix.common.wheel.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);

}
