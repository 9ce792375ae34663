/*
 * Overlays a trim selector on a horizontally scrolling RecyclerView track. The selector is a panel
 * between a left and a right handle, with shadows outside it and a progress marker and a split
 * marker on top. Every position is held as a pixel offset (panelLeft, panelRight,
 * progressPosition, splitPosition). Offsets convert to and from milliseconds using a 40dp head
 * offset, rangePixelWidth and durationMs, so setRangeWidth and setDuration belong before the time
 * setters and setPlayPosition. onTouchEvent hit-tests against rectangles captured in the last
 * onLayout, and the move helpers rewrite the offsets and request layout. onMeasure and onLayout
 * then size and place the overlay views from those offsets, and drag changes are reported through
 * IAudioTrimRangeBarListener. inflateViews must run before the first measure, layout or touch,
 * since those paths dereference the overlay views.
 */
package com.hw.photomovie.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.hw.photomovie.R;

public class MusicCropRangeBar extends RecyclerView {
    private int topMargin = ConvertUtils.dp2px(5f);
    private int editMode = 0;
    /**
     * Message 2 is posted 400 ms after a down inside the scroll panel; when it fires it turns on
     * longPressed and clears dragReady. Message 3 sets dragReady. The no-argument Handler binds to
     * the looper of the thread that builds this view.
     */
    private Handler touchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    longPressed = true;
                    dragReady = false;
                }
                break;
                case 3: {
                    dragReady = true;
                }
                break;
                default: {
                }
            }
        }
    };
    /**
     * Snapshots taken at ACTION_DOWN. Each move handler adds the total offset event.getX() - downX
     * to these start values instead of accumulating per-event deltas, so every MOVE recomputes
     * positions from the touch origin.
     */
    float downX = 0;
    float downY = 0;
    int panelLeftStart = 0;
    int panelRightStart = 0;
    int scrollPanelStartWidth = 0;
    int progressStart = 0;
    int splitStart = 0;
    /**
     * Set once per gesture on ACTION_DOWN; they choose which drag branch every later ACTION_MOVE
     * of that gesture takes.
     */
    boolean hitScrollPanel = false;
    boolean hitLeftHandle = false;
    boolean hitRightHandle = false;
    boolean hitProgress = false;
    boolean hitSplit = false;
    private boolean longPressed = false;
    private boolean dragReady = false;
    private boolean panelScrolled = false;
    private boolean handleScrolled = false;
    private boolean progressScrolled = false;
    /**
     * Scrolls 45 px and reposts itself every 100 ms until it is removed; ACTION_UP and both handle
     * movers remove both auto-scroll runnables.
     */
    private Runnable autoScrollRight = new Runnable() {
        @Override
        public void run() {
            MusicCropRangeBar.this.smoothScrollBy(45, 0);
            MusicCropRangeBar.this.postDelayed(MusicCropRangeBar.this.autoScrollRight, 100);
        }
    };
    private Runnable autoScrollLeft = new Runnable() {
        @Override
        public void run() {
            MusicCropRangeBar.this.smoothScrollBy(-45, 0);
            MusicCropRangeBar.this.postDelayed(MusicCropRangeBar.this.autoScrollLeft, 100);
        }
    };
    /**
     * Refreshed from the children's getHitRect at the end of each onLayout, so they are in this
     * view's coordinates and match the last layout pass.
     */
    Rect scrollPanelRect = new Rect();
    Rect leftHandleRect = new Rect();
    Rect rightHandleRect = new Rect();
    Rect progressRect = new Rect();
    Rect splitRect = new Rect();
    Rect spareRect = new Rect();
    //测量参数
    private int lastWidthSpec;
    private int lastHeightSpec;
    //区域拖动位置
    private int panelLeft = ConvertUtils.dp2px(0f);
    private int panelRight = ConvertUtils.dp2px(180f);
    //播放位置
    private int progressPosition = 0;
    private int splitPosition = 0;
    //屏幕宽度
    private int screenWidth =
            getContext().getResources().getDisplayMetrics().widthPixels;//屏幕宽度
    //子View
    private RelativeLayout scrollPanel;
    private RelativeLayout leftHandle;
    private RelativeLayout rightHandle;
    private RelativeLayout progressView;
    private RelativeLayout leftShadow;
    private RelativeLayout rightShadow;
    private RelativeLayout shadowView;
    private RelativeLayout splitView;

    /**
     * Together these define the scale: durationMs milliseconds span rangePixelWidth pixels,
     * starting at getHeadPosition().
     */
    private int rangePixelWidth;//进度条长度对应的像素
    private long durationMs;//进度条长度对应的时间
    private long trimStartTime;//起始位置对应的时间
    private long trimEndTime;//结束位置对应的时间
    private IAudioTrimRangeBarListener rangeListener;
    private boolean progressDragging;
    private boolean touching;

    public MusicCropRangeBar(Context context) {
        super(context);
    }

    public MusicCropRangeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicCropRangeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each overlay is inflated with attachToRoot false, so none becomes a RecyclerView child. They
     * are measured in onMeasure, placed in onLayout and drawn in drawHandles by hand. The three
     * shadow views share one layout resource.
     */
    public void inflateViews() {
        RelativeLayout scrollPanelContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_scroll_panel_layout, this, false);
        progressView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_trim_progress_layout, this, false);
        scrollPanel = scrollPanelContainer;
        leftHandle = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_trim_left_handle_layout, this, false);
        rightHandle = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_trim_right_handle_layout, this, false);
        leftShadow = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_shadow_view_layout, this, false);
        rightShadow = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_shadow_view_layout, this, false);
        shadowView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_shadow_view_layout, this, false);
        splitView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_crop_split_view_layout, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Marks a touch in progress; only ACTION_UP clears it.
        touching = true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragReady = false;
                downX = event.getX();
                downY = event.getY();

                // Hit tests use rectangles from the previous layout, so a view that moved since
                // then is tested at its old place.
                hitScrollPanel = scrollPanelRect.contains((int) downX, (int) downY);
                hitLeftHandle = leftHandleRect.contains((int) downX, (int) downY);
                hitRightHandle = rightHandleRect.contains((int) downX, (int) downY);
                hitProgress = progressRect.contains((int) downX, (int) downY);
                hitSplit = splitRect.contains((int) downX, (int) downY);


                panelLeftStart = panelLeft;
                panelRightStart = panelRight;
                scrollPanelStartWidth = scrollPanel.getMeasuredWidth();
                progressStart = progressPosition;
                splitStart = splitPosition;

                // Only a down on the scroll panel arms the long press; handles and progress are
                // draggable at once.
                if (hitScrollPanel) {
                    touchHandler.removeMessages(2);
                    touchHandler.sendEmptyMessageDelayed(2, 400);
                }
            }
            break;
            // Ends the gesture by clearing drag flags, stopping both auto-scroll runnables and
            // cancelling a long press that already fired. The final range is reported only when a
            // handle was dragged. Example, with a head of 120 px, rangePixelWidth 900 and 30000
            // ms: panelLeft 420 gives (420 - 120) / 900 * 30000 = 10000 ms.
            case MotionEvent.ACTION_UP: {
                progressDragging = false;
                touching = false;
                panelScrolled = false;
                removeCallbacks(autoScrollLeft);
                removeCallbacks(autoScrollRight);
                if (longPressed) {
                    touchHandler.removeMessages(2);
                    longPressed = false;
                }
                if ((hitLeftHandle || hitRightHandle) && rangeListener != null) {
                    rangeListener.onRangeChanged(pixelToTime(panelLeft), pixelToTime(panelRight));
                }
                requestLayout();
                invalidate();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                panelScrolled = false;
                handleScrolled = false;
                progressScrolled = false;
                // Cancels the pending long press once the horizontal distance, passed through
                // ConvertUtils.px2dp, goes past 7.
                if (Math.abs(ConvertUtils.px2dp(event.getX() - downX)) > 7) {
                    touchHandler.removeMessages(2);
                }
                // Branches are checked in order, so a panel drag (only after the long press fired)
                // wins over the handles. Returning false skips super.onTouchEvent, which keeps the
                // list from scrolling while an overlay is dragged; otherwise the event falls
                // through to normal RecyclerView scrolling.
                if (hitScrollPanel && longPressed) {
                    onPanelDrag(event);
                    return false;
                } else if (hitLeftHandle) {
                    moveLeftHandle(event);
                    return false;
                } else if (hitRightHandle) {
                    moveRightHandle(event);
                    return false;
                } else if (hitProgress) {
                    moveProgress(event);
                    return false;
                }
            }
            break;
            default: {
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    private void onPanelDrag(MotionEvent event) {

    }


    /**
     * The listener receives the time of the position before this move, since it is called before
     * panelLeft is recomputed. Moving left clamps at the head, e.g. a start of 300 with delta -250
     * gives 50, which snaps to a head of 120. Crossing the right edge while moving right snaps to
     * rightHandle.getLeft(), which equals panelRight as of the last layout. The panel width is
     * then reset to the new span.
     */
    private void moveLeftHandle(MotionEvent event) {
        removeCallbacks(autoScrollRight);
        removeCallbacks(autoScrollLeft);
        if (rangeListener != null) {
            rangeListener.onLeftChanged(pixelToTime(panelLeft));
        }

        float deltaX = event.getX() - downX;
        panelLeft = panelLeftStart + (int) deltaX;
        if (panelLeft <= getHeadPosition() && deltaX < 0) {
            panelLeft = getHeadPosition();
            deltaX = 0;
        }
        if (panelRight - panelLeft <= 0 && deltaX > 0) {
            panelLeft = rightHandle.getLeft();
        }
        ViewGroup.LayoutParams lp = scrollPanel.getLayoutParams();
        lp.width = panelRight - panelLeft;
        scrollPanel.setLayoutParams(lp);
        scrollPanel.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Mirrors moveLeftHandle. Moving right clamps at getEndPosition() (head plus rangePixelWidth).
     * Crossing the left edge while moving left snaps to leftHandle.getRight(), which is panelLeft
     * as of the last layout. The listener gets the time before this move.
     */
    private void moveRightHandle(MotionEvent event) {
        removeCallbacks(autoScrollRight);
        removeCallbacks(autoScrollLeft);
        if (rangeListener != null) {
            rangeListener.onRightChanged(pixelToTime(panelRight));
        }
        float deltaX = event.getX() - downX;
        panelRight = panelRightStart + (int) deltaX;
        if (panelRight >= getEndPosition() && deltaX > 0) {
            panelRight = getEndPosition();
            deltaX = 0;
        }
        if (panelRight - panelLeft <= 0 && deltaX < 0) {
            panelRight = leftHandle.getRight();
        }
        ViewGroup.LayoutParams lp = scrollPanel.getLayoutParams();
        lp.width = panelRight - panelLeft;
        scrollPanel.setLayoutParams(lp);
        scrollPanel.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * progressDragging makes setPlayPosition ignore playback updates until ACTION_UP, so the
     * marker does not jump under the finger. The position is clamped into [panelLeft, panelRight]
     * depending on drag direction. The listener gets the time from before this move.
     */
    private void moveProgress(MotionEvent event) {
        progressDragging = true;
        if (rangeListener != null) {
            rangeListener.onProgressChanged2(pixelToTime(progressPosition));
        }
        float deltaX = event.getX() - downX;
        progressPosition = progressStart + (int) deltaX;
        if (progressPosition >= panelRight && deltaX > 0) {
            progressPosition = panelRight;
            deltaX = 0;
        }
        if (progressPosition < panelLeft && deltaX < 0) {
            progressPosition = panelLeft;
        }
        requestLayout();
        invalidate();
    }

    /**
     * The panel width is forced to panelRight - panelLeft before measuring, so the panel always
     * spans the selection. The overlays are measured with the parent's own specs because they are
     * not real children.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        ViewGroup.LayoutParams lp = scrollPanel.getLayoutParams();
        lp.width = panelRight - panelLeft;
        scrollPanel.setLayoutParams(lp);
        lastWidthSpec = widthSpec;
        lastHeightSpec = heightSpec;
        measureChild(scrollPanel, widthSpec, heightSpec);
        measureChild(progressView, widthSpec, heightSpec);
        measureChild(leftHandle, widthSpec, heightSpec);
        measureChild(rightHandle, widthSpec, heightSpec);
        measureChild(splitView, widthSpec, heightSpec);
        measureChild(leftShadow, widthSpec, heightSpec);
        measureChild(rightShadow, widthSpec, heightSpec);
    }

    /**
     * Runs after RecyclerView lays out its items and places the overlays from the pixel offsets.
     * The left handle ends at panelLeft and the right handle starts at panelRight, so both sit
     * outside the panel. The split view is centred on splitPosition. The shadows cover
     * head..panelLeft and panelRight..end. The hit rectangles are captured last, so the next touch
     * tests against these positions.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollPanel.layout(panelLeft, topMargin, panelRight, scrollPanel.getMeasuredHeight());
        progressView.layout(progressPosition, topMargin, progressPosition + progressView.getMeasuredWidth(), topMargin + progressView.getMeasuredHeight());
        leftHandle.layout(panelLeft - leftHandle.getMeasuredWidth(), 0, panelLeft, leftHandle.getMeasuredHeight());
        rightHandle.layout(panelRight, 0, panelRight + rightHandle.getMeasuredWidth(), rightHandle.getMeasuredHeight());
        splitView.layout(splitPosition - splitView.getMeasuredWidth() / 2, 0, splitPosition + splitView.getMeasuredWidth() / 2, splitView.getMeasuredHeight());
        leftShadow.layout(getHeadPosition(), topMargin, panelLeft, topMargin + leftShadow.getMeasuredHeight());
        rightShadow.layout(panelRight, topMargin, getEndPosition(), topMargin + rightShadow.getMeasuredHeight());

        scrollPanel.getHitRect(scrollPanelRect);
        leftHandle.getHitRect(leftHandleRect);
        rightHandle.getHitRect(rightHandleRect);
        progressView.getHitRect(progressRect);
        splitView.getHitRect(splitRect);
    }

    /**
     * Overlays are drawn after the item views, so they paint over the thumbnails.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawHandles(canvas);
    }

    /**
     * Drawing order sets stacking: shadows first, then handles, with the progress marker on top.
     */
    private void drawHandles(Canvas canvas) {
        drawChild(canvas, leftShadow, getDrawingTime());
        drawChild(canvas, rightShadow, getDrawingTime());
        drawChild(canvas, leftHandle, getDrawingTime());
        drawChild(canvas, rightHandle, getDrawingTime());
        drawChild(canvas, progressView, getDrawingTime());
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }

    /**
     * Inverse of timeToPixel; e.g. pixel 570 with head 120, width 900 and 30000 ms gives 15000.
     * The result is truncated to int.
     */
    private int pixelToTime(int pixel) {
        return (int) ((pixel - getHeadPosition() + 0f) / rangePixelWidth * getmDuration());
    }

    /**
     * Example: 15000 ms of 30000 with width 900 and head 120 gives 0.5 * 900 + 120 = 570. The
     * result is truncated to int.
     */
    private int timeToPixel(int time) {
        return (int) (time / (durationMs + 0f) * rangePixelWidth + getHeadPosition());
    }


    //外部设置播放位置，更新进度条
    public void setPlayPosition(int ms) {
        if (!progressDragging) {
            ConvertUtils.dp2px(20f);
            progressPosition = timeToPixel(ms);
            splitPosition = timeToPixel(ms);
            requestLayout();
            invalidate();
        }
    }

    //获取当前滚动的位置
    private int getScrollXDistance() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager;
            layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            int itemWidth = firstVisibleChildView.getWidth();
            return (position) * itemWidth - firstVisibleChildView.getLeft() + screenWidth / 2;
        }
        return 0;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    //进度条头部的位置
    private int getHeadPosition() {
        return ConvertUtils.dp2px(40f);
    }

    //进度条尾部的位置
    private int getEndPosition() {
        return ConvertUtils.dp2px(40f) + rangePixelWidth;
    }

    /**
     * Right edge of the last visible item, capped at the screen width; 0 for other layout
     * managers.
     */
    private int getEndVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager;
            layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            if (firstVisibleChildView.getRight() > screenWidth) {
                return screenWidth;
            } else {
                return firstVisibleChildView.getRight();
            }
        }
        return 0;
    }


    //设置进度条长度对应的像素
    public void setRangeWidth(int width) {
        this.rangePixelWidth = width;
    }


    //进度条长度对应的时间
    public long getmDuration() {
        return durationMs;
    }

    public void setDuration(long mDuration) {
        this.durationMs = mDuration;
    }

    //开头位置指向的时间
    public long getTrimStartTime() {
        return trimStartTime;
    }

    /**
     * Only updates panelLeft, with no layout request; the panel moves at the next layout pass. The
     * long is narrowed to int for the conversion.
     */
    public void setTrimStartTime(long startTime) {
        this.trimStartTime = startTime;
        panelLeft = timeToPixel((int) startTime);
    }

    //结尾位置指向的时间
    public long getTrimEndTime() {
        return trimEndTime;
    }

    /**
     * Also moves the progress marker to the new end. Like the start setter, it waits for the next
     * layout.
     */
    public void setTrimEndTime(long endTime) {
        this.trimEndTime = endTime;
        panelRight = (timeToPixel((int) endTime));
        progressPosition = panelRight;
    }

    //左侧位置
    public int getScrollPanelLeft() {
        return panelLeft;
    }

    //右侧位置
    public int getScrollPanelRight() {
        return panelRight;
    }


    public int getEditMode() {
        return editMode;
    }

    //设置编辑状态
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        requestLayout();
        invalidate();
    }

    //设置拖动监听
    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener rangeListener) {
        this.rangeListener = rangeListener;
    }


    /**
     * onLeftChanged, onRightChanged and onProgressChanged2 fire on every drag move with the value
     * before that move. onRangeChanged fires once on ACTION_UP after a handle drag.
     */
    public interface IAudioTrimRangeBarListener {
        void onRangeChanged(int startMs, int endMs);

        void onLeftChanged(int ms);

        void onRightChanged(int ms);

        void onProgressChanged2(int ms);
    }
}
