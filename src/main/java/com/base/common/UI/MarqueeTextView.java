/*
 * A text view that always reports itself focused, so marquee scrolling keeps running while another
 * view holds focus.
 */
package com.base.common.UI;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView{
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * TextView animates a marquee only while it is focused or selected.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
