// Stand-in for IndicatorSeekBar's IndicatorSeekBar (com.warkiz.widget, not served): a SeekBar with one stop per tick text.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * This widget is built on the platform SeekBar, while the real IndicatorSeekBar is a custom View.
 */
public class IndicatorSeekBar extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] tickTexts = new String[0];

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void customTickTexts(String[] texts) {
        if (tickTexts.length == 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) Math.ceil(textPaint.getFontSpacing()));
        }
        tickTexts = texts;
        // Max is the number of stops minus one, and at least 1: five texts give a range of 0..4,
        // and one text gives 0..1. The real widget sets max and tick count separately.
        setMax(Math.max(texts.length - 1, 1));
        invalidate();
    }

    public void setProgress(float progress) {
        // The progress is rounded to a whole stop, so 2.6 becomes 3, whereas the real widget keeps
        // the float.
        setProgress(Math.round(progress));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), width = getWidth() - left - getPaddingRight();
        for (int i = 0; i < tickTexts.length; i++) {
            float x = tickTexts.length == 1 ? left + width / 2 : left + width * i / (tickTexts.length - 1);
            canvas.drawText(tickTexts[i], x, getHeight() - textPaint.descent(), textPaint);
        }
    }
}
