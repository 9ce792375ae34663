/*
 * Shows an image stretched to fill its bounds at half opacity, ignoring its aspect ratio.
 */
package com.video.editor.view;

import android.content.Context;

/**
 * A blend pattern laid half transparent over the whole preview.
 */
public class BlendView extends BaseImageView {
    public BlendView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setAlpha(0.5f);
    }
}
