/*
 * A FrameLayout with no behaviour of its own beyond the context-only constructor.
 */
package com.video.editor.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The layer that holds the text stickers over a picture. */
public class StickerContentLayout extends FrameLayout {

    public StickerContentLayout(Context context) {
        super(context);
    }
}
