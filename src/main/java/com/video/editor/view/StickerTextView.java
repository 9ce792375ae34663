/*
 * Keeps the chosen font, bold, skew, size and alignment in fields and reapplies them to the
 * TextView when one changes, so the getters return the settings rather than values read back from
 * the widget. Touch moves the view by setting its translation from raw screen coordinates, while
 * the TextView's own click handling turns a tap into an edit request.
 */
package com.video.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text sticker on the preview: its text in a font, colour, size (sp), letter and line spacing,
 * alignment, bold and italic (a skew). Dragging moves it; a tap tells the action listener that it is
 * to be edited.
 */
@SuppressLint("ViewConstructor")
public class StickerTextView extends AppCompatTextView {
    private OnStickerTextActionListener actionListener;
    private Typeface font = Typeface.DEFAULT;
    private String fontPath;
    private String align = "center";
    private boolean bold;
    private float skewX;
    private float fontSize;
    private float downX, downY;
    private float downRawX, downRawY;
    private boolean dragged;

    public interface OnStickerTextActionListener {
        void onStickerTextEdit(StickerTextView view);
    }

    public StickerTextView(Context context, OnStickerTextActionListener listener) {
        super(context);
        actionListener = listener;
        // Starts at 40 sp, centred and white.
        setFontSize(40);
        setAlign(align);
        setTextColor(Color.WHITE);
        setOnClickListener(v -> actionListener.onStickerTextEdit(this));
    }

    public OnStickerTextActionListener getOnStickerTextActionListener() {
        return actionListener;
    }

    public void setFontColor(String color) {
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
        // an unknown colour.
        setTextColor(Color.parseColor(color));
    }

    /** A font file's path, or the path of a font in the assets. */
    public void setFontPath(String path) {
        // A leading slash means a file on disk, anything else an asset path.
        font = path.startsWith("/") ? Typeface.createFromFile(path) : Typeface.createFromAsset(getContext().getAssets(), path);
        fontPath = path;
        // Reapplies the current bold with the new font, since the typeface is rebuilt from font.
        setBold(bold);
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getAlign() {
        return align;
    }

    /** "left", "center" or "right". */
    public void setAlign(String align) {
        this.align = align;
        setGravity(align.equals("left") ? Gravity.START : align.equals("right") ? Gravity.END : Gravity.CENTER_HORIZONTAL);
    }

    public boolean getIsBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        // Builds the typeface from the stored font and sets the stored skew again, so bold and the
        // slant stay combined.
        setTypeface(Typeface.create(font, bold ? Typeface.BOLD : Typeface.NORMAL));
        getPaint().setTextSkewX(skewX);
    }

    public float getSkewX() {
        return skewX;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
        getPaint().setTextSkewX(skewX);
        requestLayout();
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float size) {
        fontSize = size;
        // setTextSize(float) takes sp.
        setTextSize(size);
    }

    public void setspacingMult(float mult) {
        // No extra spacing is added; mult scales the line height.
        setLineSpacing(0, mult);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stores the finger's offset from the translation so the view moves by the finger's
            // delta. Example: translation 100, raw x 300 gives 200; at raw x 350 the translation
            // becomes 150.
            downX = event.getRawX() - getTranslationX();
            downY = event.getRawY() - getTranslationY();
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            dragged = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Past the touch slop on either axis the gesture counts as a drag.
            if (Math.abs(event.getRawX() - downRawX) > slop || Math.abs(event.getRawY() - downRawY) > slop) {
                dragged = true;
            }
            setTranslationX(event.getRawX() - downX);
            setTranslationY(event.getRawY() - downY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && dragged) {
            // After a drag the up is passed on as a cancel, so the TextView reports no click and
            // no edit is requested.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            boolean handled = super.onTouchEvent(cancel);
            // The obtained copy is recycled; the original event is left as it was.
            cancel.recycle();
            return handled;
        }
        return super.onTouchEvent(event);
    }
}
