/*
 * A LinearLayoutManager with no changes; it only passes orientation and reverse layout on to the
 * base class.
 */
package com.video.editor.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays out the thumbnail strip under a panel's progress indicator.
 */
public class ProgressLinearLayoutManager extends LinearLayoutManager {
    public ProgressLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
