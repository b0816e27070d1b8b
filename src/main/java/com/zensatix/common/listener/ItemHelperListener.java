/*
 * Callback for dragging items: reports each move between positions, then the finish.
 */
package com.zensatix.common.listener;

public interface ItemHelperListener {
    void onDrag(int fromPosition, int toPosition);

    void onFinished();
}
