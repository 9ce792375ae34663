/*
 * A plain TextureView subclass that adds no behaviour beyond the context-only constructor.
 */
package com.video.editor.view;

import android.content.Context;
import android.view.TextureView;

/**
 * The preview's texture view, which MPlayerView creates and the controls fade per clip.
 */
public class CustomTextureView extends TextureView {
    public CustomTextureView(Context context) {
        super(context);
    }
}
