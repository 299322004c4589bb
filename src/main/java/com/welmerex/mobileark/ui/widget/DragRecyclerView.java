/*
 * Attaches an ItemTouchHelper to itself at construction, so rows can be dragged but not swiped. A
 * row can be picked up, and dropped over, only when its adapter position lies in the range set by
 * setStartAndEndPosition. Each step of a drag passes the two adapter positions to the adapter,
 * which must implement OnItemMoveListener.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A list whose rows from start to end (adapter positions, both included) are reordered by a long
 * press and a drag. Its adapter moves its data as an OnItemMoveListener.
 */
public class DragRecyclerView extends RecyclerView {

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    private int start;
    /**
     * With start at 0 and end at -1, no position qualifies, so nothing drags until the range is
     * set.
     */
    private int end = -1;

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
                // Swipe flags are 0, so rows cannot be swiped and onSwiped does nothing.
                return isDraggable(holder) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
                // Keeps a dragged row from swapping with rows outside the range.
                return isDraggable(target);
            }

            // Casts the adapter, so an adapter that does not implement OnItemMoveListener fails on
            // the first move.
            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                ((OnItemMoveListener) getAdapter()).onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                // Returning true tells ItemTouchHelper the swap happened, so it goes on tracking
                // the row from its new position.
                return true;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(this);
    }

    public void setStartAndEndPosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    private boolean isDraggable(ViewHolder holder) {
        return holder.getAdapterPosition() >= start && holder.getAdapterPosition() <= end;
    }
}
