/*
 * Callback receiving the position of the selected wheel item.
 */
package com.zensatix.common.wheel.listener;

/**
 * 滚轮条目选择监听
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
