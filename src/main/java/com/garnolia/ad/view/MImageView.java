/*
 * An ImageView subclass that adds no behaviour; its two-argument constructor lets layouts inflate
 * it.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// The native ad layout's image (cover and icon).
public class MImageView extends ImageView {
    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
