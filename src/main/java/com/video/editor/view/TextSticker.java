/*
 * Draws the text itself inside a padded box placed at x, y and clamped to the parent size on every
 * draw and touch down. Touch down decides what the gesture does: a handle hit deletes or raises
 * the sticker at once, a hit inside the box starts a drag, and a miss lets the touch through to
 * views below. Moves shift x and y by the finger's delta, and the up event asks for an edit only
 * when the sticker was already in edit and the finger stayed within the touch slop. Every outcome
 * goes to the OperationListener, which must be set before the first touch.
 */
package com.video.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A line of text drawn over its parent at a position the user drags. While in edit it is framed,
 * with a delete handle at the frame's top left and a bring-to-front handle at its top right; a tap
 * on it then asks for its text to be edited, a tap outside edit selects it.
 */
@SuppressLint("ViewConstructor")
public class TextSticker extends View {
    public boolean isDeleted;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * handle is the drawn radius of the corner circles (10 dp), pad the space between the text and
     * the frame (6 dp).
     */
    private final float handle, pad;
    private String text;
    private float x, y;
    private int parentWidth, parentHeight;
    /**
     * tapToEdit records at touch down whether the sticker was already in edit, so the first tap
     * only selects it.
     */
    private boolean inEdit, tapToEdit, dragged;
    private float lastX, lastY, downX, downY;
    private OperationListener operationListener;
    private long startTime, endTime, timeStamp;

    public interface OperationListener {
        void onSelect(TextSticker sticker);

        void onEdit(TextSticker sticker);

        void onTop(TextSticker sticker);

        void onDelete(TextSticker sticker);
    }

    public TextSticker(Context context, String text, int x, int y) {
        super(context);
        this.text = text;
        this.x = x;
        this.y = y;
        float density = getResources().getDisplayMetrics().density;
        handle = 10 * density;
        pad = 6 * density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * density);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
    }

    /** The size of the picture the sticker stays on. */
    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
        invalidate();
    }

    public void setFontPathFromAsset(String path) {
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** Places the text box at x, y, kept inside the parent's size once that is known. */
    private void layoutBox() {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float w = Math.max(bounds.width(), textPaint.measureText(text)) + 2 * pad, h = textPaint.getFontSpacing() + 2 * pad;
        // Until setParentSize gives a size, the view's own size is the bound.
        int pw = parentWidth > 0 ? parentWidth : getWidth(), ph = parentHeight > 0 ? parentHeight : getHeight();
        // The clamped values are written back, so a drag past an edge stops there. Example: parent
        // 1080 wide, box 300, x 900 gives x 780; a box wider than the parent gets x 0.
        x = Math.max(0, Math.min(x, pw - w));
        y = Math.max(0, Math.min(y, ph - h));
        box.set(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutBox();
        // ascent is negative, so subtracting it puts the baseline one ascent below the padded top.
        canvas.drawText(text, box.left + pad, box.top + pad - textPaint.ascent(), textPaint);
        if (inEdit) {
            framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(box, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(box.left, box.top, handle, framePaint);
            canvas.drawCircle(box.right, box.top, handle, framePaint);
        }
    }

    private boolean onHandle(float hx, float hy, MotionEvent event) {
        // Touches count within 1.5 times the drawn radius, which is 15 dp.
        return Math.hypot(event.getX() - hx, event.getY() - hy) <= handle * 1.5;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recomputed first so the box matches the current text and position before hit
                // testing.
                layoutBox();
                // The delete handle is checked before the front handle and before the box, so a
                // touch on a corner never starts a drag.
                if (inEdit && onHandle(box.left, box.top, event)) {
                    operationListener.onDelete(this);
                    return true;
                }
                if (inEdit && onHandle(box.right, box.top, event)) {
                    bringToFront();
                    operationListener.onTop(this);
                    return true;
                }
                if (!box.contains(event.getX(), event.getY())) {
                    // Returning false lets views below receive the gesture; no later events of it
                    // come here.
                    return false;
                }
                tapToEdit = inEdit;
                dragged = false;
                if (!inEdit) {
                    operationListener.onSelect(this);
                }
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                }
                // Moves by the delta since the last event; the edge clamp is applied at the next
                // layoutBox.
                x += event.getX() - lastX;
                y += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A drag beyond the touch slop never counts as a tap.
                if (tapToEdit && !dragged) {
                    operationListener.onEdit(this);
                }
                return true;
            default:
                return true;
        }
    }
}
