/*
 * Callback that asks for a drag to start on a RecyclerView row.
 */
package com.zensatix.common.function.editcard;

import androidx.recyclerview.widget.RecyclerView;

public interface startDragListener {
    void startDragItem(RecyclerView.ViewHolder viewHolder);
}
