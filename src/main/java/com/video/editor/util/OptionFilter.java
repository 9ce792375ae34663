/*
 * Adds nothing to GlFilter's drawing. It only holds index and option, both fixed at construction,
 * so a filter read back from the preview shows which panel entry made it.
 */
package com.video.editor.util;

import com.filter.more.filter.GlFilter;
import com.video.editor.view.BottomDialogFragment;

/**
 * The filter a filter, FX or art panel puts on the preview, with the option it was chosen as (its
 * index in the panel's list and the option), so options can be told apart and saved in a draft.
 */
public class OptionFilter extends GlFilter {
    public final int index;
    public final BottomDialogFragment.Option option;

    public OptionFilter(int index, BottomDialogFragment.Option option) {
        this.index = index;
        this.option = option;
    }
}
