/*
 * Attaches a LinearSnapHelper and a scroll listener to a RecyclerView. On every scroll, and once
 * after layout, scaleCards shrinks each visible child by its distance from the list's centre.
 * currentItemPos is only changed through setCurrentItemPos and is scrolled to on every attach.
 * Callers set it before attaching to open on a chosen card.
 */
package com.video.editor.gallery.view;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal RecyclerView a row of cards: a card snaps to the middle and the cards
 * beside it are drawn smaller. Holds the position of the card the screen acts on.
 */
public class CardScaleHelper {
    /**
     * Smallest scale a card reaches, used once it is a full list width or more from the centre.
     */
    private static final float SIDE_SCALE = 0.9f;

    /**
     * One snap helper for the life of this object; it is moved to a new RecyclerView when a
     * different one is attached.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    /**
     * Not updated by scrolling; only setCurrentItemPos changes it.
     */
    private int currentItemPos;

    public void attachToRecyclerView(RecyclerView view) {
        // Attaching the same view again skips this block, so only one scroll listener is ever
        // added to it.
        if (recyclerView != view) {
            recyclerView = view;
            snapHelper.attachToRecyclerView(view);
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    scaleCards();
                }
            });
        }
        // Runs on every attach, even a repeat one, to jump to the saved card.
        view.scrollToPosition(currentItemPos);
        // Posted so the scaling runs after layout. Before then the width is 0 and scaleCards would
        // do nothing.
        view.post(new Runnable() {
            @Override
            public void run() {
                scaleCards();
            }
        });
    }

    public void setCurrentItemPos(int position) {
        currentItemPos = position;
    }

    public int getCurrentItemPos() {
        return currentItemPos;
    }

    /**
     * Only the attached children are scaled; cards scrolled off screen keep their last scale until
     * they come back.
     */
    private void scaleCards() {
        int width = recyclerView.getWidth();
        // Before the first layout the width is 0, which would make the offset divide by zero.
        if (width == 0) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            // Distance from the card's centre to the list's centre, as a fraction of the list
            // width. For a width of 1000, a card centred at 1000 gives 0.5.
            float offset = Math.abs((card.getLeft() + card.getRight()) / 2f - width / 2f) / width;
            // Straight line from 1 at the centre to SIDE_SCALE at an offset of 1 or more. An
            // offset of 0.5 gives 1 - 0.1 × 0.5 = 0.95.
            float scale = 1f - (1f - SIDE_SCALE) * Math.min(1f, offset);
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }
}
