/*
 * Lets a data type choose its own text for a picker.
 */
package com.zensatix.common.wheel.interfaces;

/**
 * 用来规定数据类型自定义显示文字方式
 */
public interface IPickerViewData {
    String getPickerViewText();
}
