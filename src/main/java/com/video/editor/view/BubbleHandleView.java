/*
 * Draws a rounded handle filling its own bounds in the theme accent colour, with a small white
 * grip at its centre, and can carry the picture view it belongs to.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.video.editor.cool.R;

/**
 * One drag handle of a trim range bar: a rounded bar in the accent colour with a white grip. On a
 * panel's timeline it holds the picture whose time range it drags.
 */
public class BubbleHandleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null when built with the context-only constructor.
     */
    private BaseImageView baseImageView;

    public BubbleHandleView(Context context) {
        super(context);
    }

    public BubbleHandleView(Context context, BaseImageView baseImageView) {
        super(context);
        this.baseImageView = baseImageView;
    }

    public BaseImageView getBaseImageView() {
        return baseImageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width as corner radius makes the short ends fully round; for a 24 px wide
        // handle the radius is 12.
        float radius = getWidth() / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme_default_accent_color));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The grip spans a quarter radius each side of the centre and the middle third of the
        // height: at width 24, x runs from 9 to 15.
        canvas.drawRect(radius - radius / 4, getHeight() / 3f, radius + radius / 4, getHeight() * 2 / 3f, paint);
    }
}
