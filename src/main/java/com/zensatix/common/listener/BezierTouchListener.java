/*
 * Callback that receives a touch gesture's direction as an int.
 */
package com.zensatix.common.listener;

public interface BezierTouchListener {
    void touchDirection(int direction);
}
