/*
 * Only overrides onLayoutChildren, wrapping the standard linear layout in a catch.
 */
package com.base.common.music;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The music lists are refilled on worker threads while the RecyclerView may be laying out the old
 * rows; such a layout pass is dropped instead of crashing, and the next notify lays the list out.
 */
public class MusicLinearLayoutManager extends LinearLayoutManager {
    public MusicLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException leaves the rows as they were for this pass; any other
            // exception still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
