/*
 * A TextView subclass with no added behaviour, which has the constructor that layout inflation
 * needs.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// The native ad layout's texts.
public class MTextView extends TextView {
    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
