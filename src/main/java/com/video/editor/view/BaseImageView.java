/*
 * Stores the time window as plain ints. Nothing here shows or hides the view by time, so callers
 * compare the playback position with getStartTime and getEndTime. Only a Context constructor
 * exists, so the view is built in code and can't be inflated from XML. The frame is drawn after
 * the image, so it lies on top of it.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A picture over the preview that shows from startTime to endTime (ms of the whole video), with a
 * frame around it while it is being edited.
 */
public class BaseImageView extends ImageView {
    private final Paint frame = new Paint();
    private int startTime;
    private int endTime;
    private boolean inEdit;

    public BaseImageView(Context context) {
        super(context);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        // The 2 dp stroke is centred on the view's edge, so half of it lies outside the view's
        // bounds.
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        // Redraws so the frame shows or goes at once; the time setters don't redraw because the
        // times play no part in drawing.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), frame);
        }
    }
}
