package com.zensatix.common.view.picker;

/**
 * Told when the user puts a finger on the picker (as opposed to a change made from code).
 */
public interface DialogTouchCallBack {

    void isTouch(Boolean touch);
}
