package com.zensatix.common.view.picker;

/**
 * Told the picker's height once it is laid out, so that the caller can fit a number of rows into it.
 */
public interface DialogCallBack {

    void itemHeight(int height);
}
