/*
 * Connects an ItemTouchHelper to an ItemTouchAdapter. When the user drags a row over another,
 * onMove gives the adapter both adapter positions to reorder. A swipe would call removeItem, but
 * the swipe flags are 0, so no swipe direction is enabled.
 */
package com.video.editor.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user drag a row of a list to another place; the adapter moves its items to match.
 */
public class MyItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter adapter;

    public MyItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed in all four directions, so it works in grids as well as lists. The
        // second argument, 0, enables no swipe direction.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter must move the item and notify the change itself. Returning true tells
        // ItemTouchHelper the move took place.
        adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the position the row has at swipe time to the adapter for removal.
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    public interface ItemTouchAdapter {
        void onMove(int fromPosition, int toPosition);

        void removeItem(int position);
    }
}
