// Stand-in for editlibrary's NumberProgressBar: a horizontal bar with its percentage drawn at the end.
package com.edit.editlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text), y = getHeight() / 2f;
        float end = (getWidth() - textWidth) * progress / 100f;
        paint.setColor(0xffff5a36);
        canvas.drawRect(0, y - 2, end, y + 2, paint);
        canvas.drawText(text, end, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
