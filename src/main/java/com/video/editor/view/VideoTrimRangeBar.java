/*
 * A thumbnail RecyclerView that draws a trim overlay on top of its rows and turns touches into
 * trim and seek events. Times map linearly onto rangePixelWidth pixels, starting at a fixed 40 dp
 * head. Setters store pixel positions and invalidate, and dispatchDraw paints the overlay after
 * the children. onTouchEvent picks a drag target on ACTION_DOWN, moves it with clamping on
 * ACTION_MOVE while reporting to the listener, and clears it on release. Touches it does not claim
 * go on to normal scrolling. The listener is called without a null check, so it must be set before
 * any claimed drag.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.video.editor.cool.R;

import java.util.function.IntConsumer;

/**
 * Range bar drawn over a RecyclerView of thumbnails, in the design of MusicCropRangeBar: two
 * handles mark the kept range, a marker shows the play position and the range length is written
 * between the handles. Positions are pixels in this view's coordinates; getHeadPosition() stands
 * for time 0 and getEndPosition() for the duration.
 */
public class VideoTrimRangeBar extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sets both the handle's drawn width and the size of its touch zone.
     */
    private final int handleWidth = ConvertUtils.dp2px(12f);
    private BubbleHandleView leftHandle;
    private BubbleHandleView rightHandle;
    /**
     * Null when no handle is dragged. It is compared by identity with leftHandle and rightHandle.
     */
    private BubbleHandleView draggedHandle;
    /**
     * True while the play marker is dragged. It also stops updatePlayPosition from moving the
     * marker under the finger.
     */
    private boolean seeking;
    private boolean canTouchMove = true;
    /**
     * A handle moves by the finger's offset from downX, starting from downPosition. It does not
     * jump to the finger.
     */
    private float downX;
    private int downPosition;
    private int rangePixelWidth;
    private long durationMs;
    private int panelLeft;
    private int panelRight;
    private int progressPosition;
    private String trimTimeText = "";
    private IVideoTrimRangeBarListener rangeListener;

    public VideoTrimRangeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the first draw or touch, which use the handles without null checks.
     */
    public void initRangeBar() {
        leftHandle = new BubbleHandleView(getContext());
        rightHandle = new BubbleHandleView(getContext());
        paint.setTextSize(ConvertUtils.sp2px(12f));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRangeWidth(int width) {
        rangePixelWidth = width;
    }

    public void setDuration(long duration) {
        durationMs = duration;
    }

    /**
     * This also moves the marker to the new start. setRangeWidth and setDuration must come first,
     * or the pixel lands on the head.
     */
    public void setTrimStartTime(long startTime) {
        panelLeft = timeToPixel(startTime);
        progressPosition = panelLeft;
        invalidate();
    }

    public void setTrimEndTime(long endTime) {
        panelRight = timeToPixel(endTime);
        invalidate();
    }

    public void setTrimTimeText(String text) {
        trimTimeText = text;
        invalidate();
    }

    /**
     * Moves the marker to the given time, except while the user drags it.
     */
    public void updatePlayPosition(int time) {
        if (!seeking) {
            progressPosition = timeToPixel(time);
            invalidate();
        }
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        rangeListener = listener;
    }

    /**
     * With false, touches only scroll the thumbnails; the handles and the marker stay put.
     */
    public void setCanTouchMove(boolean canTouchMove) {
        this.canTouchMove = canTouchMove;
    }

    /**
     * For bars whose host hears starts, ends and handle releases under names of its own.
     */
    protected void setVideoTrimRangeBarListener(IntConsumer onStart, IntConsumer onEnd, Runnable onRelease) {
        setVideoTrimRangeBarListener(new IVideoTrimRangeBarListener() {
            @Override
            public void onTrimStartChanged(int time) {
                onStart.accept(time);
            }

            @Override
            public void onTrimEndChanged(int time) {
                onEnd.accept(time);
            }

            @Override
            public void onBubbleHandleReleased(BubbleHandleView handle) {
                onRelease.run();
            }

            @Override
            public void onTrimSeek(int time) {
            }
        });
    }

    /**
     * A touch near a handle drags it, a touch between the handles drags the marker; anything else
     * scrolls the thumbnails.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!canTouchMove) {
                    break;
                } else if (x > panelLeft - 2 * handleWidth && x < panelLeft + handleWidth / 2) {
                    draggedHandle = leftHandle;
                    downPosition = panelLeft;
                } else if (x > panelRight - handleWidth / 2 && x < panelRight + 2 * handleWidth) {
                    draggedHandle = rightHandle;
                    downPosition = panelRight;
                } else if (x > panelLeft && x < panelRight) {
                    seeking = true;
                } else {
                    break;
                }
                downX = x;
                // Keeps the parent from taking the gesture while something is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedHandle == null && !seeking) {
                    break;
                }
                // Only the handles use this. The marker follows the raw x, so downPosition is not
                // read while seeking.
                int position = downPosition + (int) (x - downX);
                if (draggedHandle == leftHandle) {
                    // The left handle stays between the head and the right handle. The two may
                    // meet but never cross. Example: head 120, panelRight 500, position 80 gives
                    // 120.
                    panelLeft = Math.max(getHeadPosition(), Math.min(position, panelRight));
                    rangeListener.onTrimStartChanged(pixelToTime(panelLeft));
                } else if (draggedHandle == rightHandle) {
                    panelRight = Math.min(getEndPosition(), Math.max(position, panelLeft));
                    rangeListener.onTrimEndChanged(pixelToTime(panelRight));
                } else {
                    // The marker stays inside the kept range.
                    progressPosition = Math.max(panelLeft, Math.min(x, panelRight));
                    rangeListener.onTrimSeek(pixelToTime(progressPosition));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Taken before the state is cleared. A cancel also reports the handle as released.
                boolean handled = draggedHandle != null || seeking;
                if (draggedHandle != null) {
                    rangeListener.onBubbleHandleReleased(draggedHandle);
                }
                draggedHandle = null;
                seeking = false;
                if (handled) {
                    return true;
                }
                break;
            default:
                break;
        }
        // Unclaimed events reach RecyclerView's scrolling. This includes every down while
        // canTouchMove is false.
        return super.onTouchEvent(event);
    }

    /**
     * Drawn after the thumbnails: the parts left out are shaded, the kept range is framed.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        // A quarter of the handle width sets the thickness of the frame lines and the width of the
        // marker.
        int frame = handleWidth / 4;
        paint.setColor(0x99000000);
        canvas.drawRect(getHeadPosition(), 0, panelLeft, height, paint);
        canvas.drawRect(panelRight, 0, getEndPosition(), height, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme_default_accent_color));
        canvas.drawRect(panelLeft, 0, panelRight, frame, paint);
        canvas.drawRect(panelLeft, height - frame, panelRight, height, paint);
        // The left handle is drawn just left of panelLeft and the right one just right of
        // panelRight, so both sit outside the kept range.
        drawHandle(canvas, leftHandle, panelLeft - handleWidth);
        drawHandle(canvas, rightHandle, panelRight);
        paint.setColor(Color.WHITE);
        canvas.drawRect(progressPosition - frame / 2f, 0, progressPosition + frame / 2f, height, paint);
        // A third of the text size, added to the middle, roughly centres the baseline text
        // vertically.
        canvas.drawText(trimTimeText, (panelLeft + panelRight) / 2f, height / 2f + paint.getTextSize() / 3, paint);
    }

    private void drawHandle(Canvas canvas, BubbleHandleView handle, int left) {
        // The handles are never added as children, so this layout gives them a size. The translate
        // is needed because View.draw paints at the view's own origin.
        handle.layout(left, 0, left + handleWidth, getHeight());
        canvas.save();
        canvas.translate(left, 0);
        handle.draw(canvas);
        canvas.restore();
    }

    private int getHeadPosition() {
        return ConvertUtils.dp2px(40f);
    }

    private int getEndPosition() {
        return getHeadPosition() + rangePixelWidth;
    }

    /**
     * setRangeWidth and setDuration must come first. Example: 600 px over 30000 ms puts 15000 ms
     * at head + 300.
     */
    private int timeToPixel(long time) {
        // Integer arithmetic truncates toward the head. A duration of zero or less maps every time
        // to the head.
        return durationMs <= 0 ? getHeadPosition() : (int) (getHeadPosition() + time * rangePixelWidth / durationMs);
    }

    private int pixelToTime(int pixel) {
        // This is the inverse of timeToPixel. Example: head + 300 over 600 px and 30000 ms gives
        // 15000 ms. A width of zero or less gives 0.
        return rangePixelWidth <= 0 ? 0 : (int) ((pixel - getHeadPosition()) * durationMs / rangePixelWidth);
    }

    /**
     * Times are ms from the start of the video. Start, end and seek are reported on every move,
     * onBubbleHandleReleased when a dragged handle is let go.
     */
    public interface IVideoTrimRangeBarListener {
        void onTrimStartChanged(int time);

        void onTrimEndChanged(int time);

        void onBubbleHandleReleased(BubbleHandleView handle);

        void onTrimSeek(int time);
    }
}
