/*
 * Converts between time and screen x through the first thumbnail's left edge and
 * rangeWidth/mDuration pixels per ms, so every bar, handle and head reading follows the current
 * scroll. User scrolls reach onScrolled, which reads the time under the centre line, keeps it
 * inside the scroll range and reports it with the clip it falls in. Touches go first to hit, which
 * decides whether a handle or a bar is held; then drag and the auto-scroll runnable report new
 * times to the listener instead of scrolling. setRangeWidth and setmDuration must be set before
 * any mapping is useful, and initScrollPanel before edge scrolling works.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bean.VideoBean;
import com.video.editor.adapter.ProgressRvAdapter;
import com.video.editor.cool.R;
import com.video.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A panel's timeline: the thumbnails scroll under a head line in the middle, which marks the time
 * shown, rangeWidth pixels standing for mDuration ms. A scroll by the user reports the head's time.
 * The time ranges of the panel's pictures (bubbles) are bars along the top; the bubble in control
 * has a handle at each end to drag its start or end, and its bar drags the whole range. A handle held
 * in the scroll panel at either edge keeps the strip scrolling.
 */
public class ProgressRecyclerView extends RecyclerView {
    /**
     * What the current touch is moving: nothing, the start handle, the end handle or the whole
     * range.
     */
    private static final int NONE = 0, START = 1, END = 2, WHOLE = 3;

    public interface IProgressRecyclerViewListener {
        /** The user scrolled the head to seekTime: offset ms into the clip at position. */
        void onProgressSeek(int position, int offset, long seekTime);

        /** A bubble's drag begins (true) or ends (false). */
        void onEditStateChanged(Boolean editing);

        void onStartTimeChanged(BubbleHandleView view, int startTime);

        void onEndTimeChanged(BubbleHandleView view, int endTime);

        void onTimeRangeChanged(BubbleHandleView view, int startTime, int endTime);

        void onBubbleSelected(BubbleHandleView view);
    }

    /**
     * Insertion order fixes the drawing order and which bar a touch selects when bars overlap: the
     * one added first.
     */
    private final Map<BaseImageView, BubbleHandleView> bubbles = new LinkedHashMap<>();
    private final Paint paint = new Paint();
    /**
     * Both the drawn handle width and how close, in pixels, a touch must be to an edge to grab it.
     */
    private final int handleWidth = DisplayUtil.dp2px(12);
    private IProgressRecyclerViewListener listener;
    private BubbleHandleView inControl;
    private int rangeWidth;
    private long mDuration;
    private int headPosition;
    private int savedHeadPosition;
    private int scrollPanelLeft;
    private int scrollPanelRight;
    private int scrollStart;
    private int scrollEnd = Integer.MAX_VALUE;
    private Runnable autoScroll;
    private Vector<VideoBean> videoBeanList;
    private int videoBeanListSize = Integer.MAX_VALUE;
    private List<Rect> perVideoItemRanges = new ArrayList<>();
    /**
     * True only while scrolling comes from the user's finger or its fling; gates the seek reports
     * in onScrolled.
     */
    private boolean userScroll;
    private int dragging = NONE;
    /**
     * Last finger x during a bubble drag, read by the auto-scroll runnable between touch events.
     */
    private float touchX;
    /** Where the drag began: the touch's distance from the handle, or for WHOLE the time touched. */
    private float grab;
    /**
     * The bubble's range when the drag began; drag computes from these, not from the live values.
     */
    private int grabStart, grabEnd;

    public ProgressRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressRecyclerViewListener(IProgressRecyclerViewListener listener) {
        this.listener = listener;
    }

    public int getHeadPosition() {
        return headPosition;
    }

    public void setHeadPosition(int headPosition) {
        this.headPosition = headPosition;
    }

    public int getSavedHeadPosition() {
        return savedHeadPosition;
    }

    public void setSavedHeadPosition(int savedHeadPosition) {
        this.savedHeadPosition = savedHeadPosition;
    }

    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public void setmDuration(long duration) {
        this.mDuration = duration;
    }

    /** Keeps the head between start and end (ms). */
    public void setScrollRange(int start, int end) {
        scrollStart = start;
        scrollEnd = end;
    }

    /** After a new width or duration: the head goes back to its time once the thumbnails are laid out. */
    public void updateRange() {
        // Posted so it runs after the next layout, when the children's positions match the new
        // scale.
        post(() -> scrollToProgress(headPosition, false, false));
    }

    public void setScrollPanelLeft(int width) {
        scrollPanelLeft = width;
    }

    public void setScrollPanelRight(int width) {
        scrollPanelRight = width;
    }

    /** Makes the edge panels scroll the strip, a step a frame, while a handle is held in them. */
    public void initScrollPanel() {
        autoScroll = () -> {
            int direction = touchX < scrollPanelLeft ? -1 : touchX > getWidth() - scrollPanelRight ? 1 : 0;
            if (dragging != NONE && direction != 0) {
                // Scrolls half a handle (6 dp) and re-applies the drag at the same finger x; the
                // strip has moved under it, so the held time keeps changing. Reposts every 16 ms
                // until the finger leaves the panel or the drag ends.
                scrollBy(direction * handleWidth / 2, 0);
                drag(touchX);
                postDelayed(autoScroll, 16);
            }
        };
    }

    public void setVideoBeanList(Vector<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
    }

    /** How many clips of the list are real ones (the rest are placeholders). */
    public void setVideoBeanListSize(int size) {
        videoBeanListSize = size;
    }

    /** The strip's pixels of each clip, from the start of the thumbnails; a line marks where each later clip begins. */
    public void setPerVideoItemRanges(ArrayList<Rect> ranges) {
        perVideoItemRanges = ranges;
        invalidate();
    }

    public void setCertainBubbleHandleInControl(BaseImageView view) {
        inControl = bubble(view);
        invalidate();
    }

    public void removeBubbleHandle(BaseImageView view) {
        // Control is dropped only when the removed bubble was the one in control.
        if (inControl == bubbles.remove(view)) {
            inControl = null;
        }
        invalidate();
    }

    /** Shows the bubbles of views, current's in control. */
    public void updateBubbles(ArrayList<BaseImageView> views, BaseImageView current) {
        // Drops bubbles of views no longer listed; existing bubbles keep their handle object and
        // order, new ones go at the end.
        bubbles.keySet().retainAll(views);
        for (BaseImageView view : views) {
            bubble(view);
        }
        setCertainBubbleHandleInControl(current);
    }

    public void refreshBubbles() {
        invalidate();
    }

    /**
     * Puts the head at progress ms without reporting it, unless the user holds the strip. While the
     * player plays on its own the strip glides there over one progress tick; else it jumps.
     */
    public void scrollToProgress(int progress, boolean fromUser, boolean playing) {
        // Never fights the finger: a bubble drag or a drag of the strip keeps its place.
        if (dragging != NONE || getScrollState() == SCROLL_STATE_DRAGGING) {
            return;
        }
        // Cleared so the resulting onScrolled calls don't report the time back as a user seek.
        userScroll = false;
        int dx = distanceTo(progress);
        if (playing && !fromUser) {
            smoothScrollBy(dx, 0, new LinearInterpolator(), 50);
        } else {
            scrollBy(dx, 0);
        }
        headPosition = progress;
    }

    private BubbleHandleView bubble(BaseImageView view) {
        BubbleHandleView bubble = bubbles.get(view);
        // Creates the bubble lazily; a null view gives null, which clears control when passed
        // through setCertainBubbleHandleInControl.
        if (bubble == null && view != null) {
            bubble = new BubbleHandleView(getContext(), view);
            bubbles.put(view, bubble);
        }
        return bubble;
    }

    /** The scroll that puts the given time under the centre line. */
    private int distanceTo(int progress) {
        // The strip's start must sit at centre minus progress times scale. Example: width 1000,
        // first thumbnail at 500, scale 0.02 (600 px for 30000 ms), progress 15000: target 200, so
        // scroll by 300.
        return Math.round(firstThumbLeft() - (getWidth() / 2f - progress * scale()));
    }

    private float scale() {
        return mDuration > 0 ? rangeWidth / (float) mDuration : 0;
    }

    /** Where the first thumbnail begins on screen. */
    private float firstThumbLeft() {
        if (getChildCount() == 0 || !(getAdapter() instanceof ProgressRvAdapter)) {
            // Without children, or with another adapter, the strip is taken to start at the centre
            // line.
            return getWidth() / 2f;
        }
        // Steps back from the first visible child's left edge by widthBefore of that child's
        // adapter position.
        return getChildAt(0).getLeft() - ((ProgressRvAdapter) getAdapter()).widthBefore(getChildAdapterPosition(getChildAt(0)));
    }

    private float xOf(long time) {
        return firstThumbLeft() + time * scale();
    }

    private int timeAt(float x) {
        // Clamped to 0..mDuration, so touches beyond either end of the strip read as its ends;
        // zero scale reads as 0.
        return scale() > 0 ? (int) Math.max(0, Math.min(mDuration, (x - firstThumbLeft()) / scale())) : 0;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        headPosition = timeAt(getWidth() / 2f);
        if (userScroll && dx != 0 && listener != null) {
            // Beyond the scroll range: scroll back to the nearest limit and report nothing now,
            // since the corrective scroll comes back through onScrolled with the clamped time.
            // Example: scrollEnd 20000, head 21000, target 20000.
            if (headPosition < scrollStart || headPosition > scrollEnd) {
                int target = Math.max(scrollStart, Math.min(scrollEnd, headPosition));
                scrollBy(distanceTo(target), 0);
                return;
            }
            int position = 0;
            int offset = headPosition;
            // Picks the last real clip whose start time is at or before the head, which is the
            // clip holding it when start times ascend. Example: starts 0, 5000, 12000 and head
            // 8000 give position 1, offset 3000; with no match, position 0 and offset equal to the
            // head.
            for (int i = 0; videoBeanList != null && i < Math.min(videoBeanList.size(), videoBeanListSize); i++) {
                if (headPosition >= videoBeanList.get(i).getStartTime()) {
                    position = i;
                    offset = (int) (headPosition - videoBeanList.get(i).getStartTime());
                }
            }
            listener.onProgressSeek(position, offset, headPosition);
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE && dragging == NONE) {
            userScroll = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                dragging = hit(x, event.getY());
                if (dragging != NONE) {
                    BaseImageView view = inControl.getBaseImageView();
                    // For a handle, grab is the finger's distance from that edge so the edge
                    // doesn't jump to the finger; for the whole bar it is the time touched, and
                    // moves are measured from it.
                    grab = dragging == START ? x - xOf(view.getStartTime()) : dragging == END ? x - xOf(view.getEndTime()) : timeAt(x);
                    grabStart = view.getStartTime();
                    grabEnd = view.getEndTime();
                    // hit returns NONE without a listener, so the listener and inControl are both
                    // set whenever dragging is not NONE.
                    listener.onEditStateChanged(true);
                    return true;
                }
                userScroll = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    touchX = x;
                    drag(x);
                    if (autoScroll != null && (x < scrollPanelLeft || x > getWidth() - scrollPanelRight)) {
                        // Removed first so only one auto-scroll runnable is queued at a time.
                        removeCallbacks(autoScroll);
                        post(autoScroll);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE) {
                    dragging = NONE;
                    removeCallbacks(autoScroll);
                    listener.onEditStateChanged(false);
                    return true;
                }
                boolean handled = super.onTouchEvent(event);
                // If no fling followed, user scrolling ends now; else onScrollStateChanged ends it
                // once the fling settles.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
                return handled;
        }
        return super.onTouchEvent(event);
    }

    /** What a touch at (x, y) holds: a handle of the bubble in control, or a bubble's bar (which takes control). */
    private int hit(float x, float y) {
        if (listener == null) {
            return NONE;
        }
        if (inControl != null) {
            float start = Math.abs(x - xOf(inControl.getBaseImageView().getStartTime()));
            float end = Math.abs(x - xOf(inControl.getBaseImageView().getEndTime()));
            // Handles are tested first and over the full height, within handleWidth of either
            // edge; the nearer edge wins, a tie going to END.
            if (Math.min(start, end) <= handleWidth) {
                return start < end ? START : END;
            }
        }
        // Bars only take touches in the top third, where they are drawn.
        if (y > getHeight() / 3f) {
            return NONE;
        }
        for (BubbleHandleView bubble : bubbles.values()) {
            if (x >= xOf(bubble.getBaseImageView().getStartTime()) && x <= xOf(bubble.getBaseImageView().getEndTime())) {
                inControl = bubble;
                listener.onBubbleSelected(bubble);
                invalidate();
                return WHOLE;
            }
        }
        return NONE;
    }

    /** Moves what is held to the finger at x; a range keeps at least 100 ms and stays within the video. */
    private void drag(float x) {
        if (dragging == START) {
            // START: the edge follows the finger minus the grab offset but stays at least 100 ms
            // before the drag-start end. Example: grabEnd 5000, finger at 4950 gives 4900.
            listener.onStartTimeChanged(inControl, Math.min(timeAt(x - grab), grabEnd - 100));
        } else if (dragging == END) {
            listener.onEndTimeChanged(inControl, Math.max(timeAt(x - grab), grabStart + 100));
        } else {
            // WHOLE: the range shifts by the time moved since the touch, clamped to stay within
            // 0..mDuration. Example: grab 3000, range 2000..4000, mDuration 10000, finger at 9000:
            // shift 6000, range 8000..10000. Times are only reported here; the bars move once the
            // view returns the new times.
            int shift = (int) Math.max(-grabStart, Math.min(mDuration - grabEnd, timeAt(x) - grab));
            listener.onTimeRangeChanged(inControl, grabStart + shift, grabEnd + shift);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float left = firstThumbLeft();
        paint.setColor(Color.WHITE);
        // A 2 px white line at the start of every real clip but the first.
        for (int i = 1; i < Math.min(perVideoItemRanges.size(), videoBeanListSize); i++) {
            canvas.drawRect(left + perVideoItemRanges.get(i).left - 1, 0, left + perVideoItemRanges.get(i).left + 1, getHeight(), paint);
        }
        int accent = ContextCompat.getColor(getContext(), R.color.theme_default_accent_color);
        for (BubbleHandleView bubble : bubbles.values()) {
            paint.setColor(bubble == inControl ? accent : Color.GRAY);
            // Set after setColor, which replaces the alpha with the colour's own.
            paint.setAlpha(160);
            BaseImageView view = bubble.getBaseImageView();
            canvas.drawRect(xOf(view.getStartTime()), 0, xOf(view.getEndTime()), getHeight() / 3f, paint);
        }
        if (inControl != null) {
            // Laid out at handleWidth by full height so its onDraw sizes the handle; the one view
            // is drawn twice.
            inControl.layout(0, 0, handleWidth, getHeight());
            // The start handle sits just left of the start edge and the end handle just right of
            // the end edge, so neither covers the range.
            for (float x : new float[]{xOf(inControl.getBaseImageView().getStartTime()) - handleWidth,
                    xOf(inControl.getBaseImageView().getEndTime())}) {
                canvas.save();
                canvas.translate(x, 0);
                inControl.draw(canvas);
                canvas.restore();
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 1, getHeight(), paint);
    }
}
