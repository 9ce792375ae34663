/*
 * Keeps every finished stroke in a list, so undo can clear the layer and replay the rest, while
 * redo only draws the restored stroke on top. Touches are mapped from view pixels to picture
 * pixels through fit and offX/offY. fitLayer recomputes these whenever the view or layer size
 * changes and reports them to a MappingActivity host, so its brush preview can follow. updatePaint
 * rebuilds a fresh Paint after most setting changes, and each Stroke keeps the Paint and stamp it
 * started with. setPaintSize and the pattern selectors only store a value, so applyPaintSize or
 * another setter must follow before the next stroke uses it.
 */
package com.example.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The doodle canvas: the picture fitted in the view with a layer of strokes over it, in picture
 * pixels. Modes: 1 brush, 2 eraser, 3 dashes, 4 dots, 5 pattern stamps, 6 glow, 7 image stamps.
 */
public class MyView extends View {
    public int paintMode = 1;
    /**
     * source is the picture under the strokes, layer holds the strokes at the picture's size,
     * stampSrc is the decoded stamp drawable and stamp is its copy scaled to the brush size.
     */
    private Bitmap source, layer, stamp, stampSrc;
    private Canvas layerCanvas;
    private Paint paint;
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * strokes is the drawn history in order, and undone is the stack that redo pops from; a newly
     * finished stroke empties undone.
     */
    private final List<Stroke> strokes = new ArrayList<>(), undone = new ArrayList<>();
    private Stroke current;
    /**
     * preview is 0 for none, 1 for the white size ring and 2 for the filled alpha disc.
     */
    private int color = 0xffffffff, alpha = 255, size = 40, hardness = 100, previewSize, preview;
    /**
     * loadedRes records which drawable stampSrc came from, so a size or colour change only
     * rescales the stamp and does not decode it again.
     */
    private int stampRes, loadedRes, imageBrushIndex = 1;
    /**
     * fit scales picture pixels to view pixels, and offX/offY centre the fitted picture in the
     * view.
     */
    private float fit = 1, offX, offY;

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A paint must exist before the first touch, because each new stroke takes the current
        // one.
        updatePaint();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        if (bitmap != null) {
            // A new picture always starts an empty layer at its size, which drops all strokes and
            // the undo and redo history.
            newLayer(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private void newLayer(int w, int h) {
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        strokes.clear();
        undone.clear();
        fitLayer();
    }

    private void fitLayer() {
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (layer == null || getWidth() == 0) return;
        // Example: a 2000x1000 layer in a 1000x1000 view gives fit 0.5, offX 0 and offY (1000 -
        // 500) / 2 = 250.
        fit = Math.min((float) getWidth() / layer.getWidth(), (float) getHeight() / layer.getHeight());
        offX = (getWidth() - layer.getWidth() * fit) / 2;
        offY = (getHeight() - layer.getHeight() * fit) / 2;
        // Reports no pan and zoom 1, because a fresh fit shows the whole picture; the gesture
        // listener reports later changes.
        report(0, 0, 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With no picture set, the first real size creates a blank layer as big as the view, so
        // drawing works on an empty canvas; later size changes only refit.
        if (source == null && layer == null && w > 0 && h > 0) {
            newLayer(w, h);
        } else {
            fitLayer();
        }
    }

    public void setPaintGestureView(GestureFrameLayout gestureView) {
        // Every pan or zoom of the gesture layout goes to the host, so the brush preview ring
        // follows the moving picture.
        gestureView.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            public void onStateChanged(State state) {
                report(state.getX(), state.getY(), state.getZoom());
            }

            public void onStateReset(State oldState, State newState) {
                report(newState.getX(), newState.getY(), newState.getZoom());
            }
        });
    }

    private void report(float x, float y, float zoom) {
        // Only a MappingActivity host receives the state; in any other context the report is
        // dropped.
        if (getContext() instanceof MappingActivity) {
            ((MappingActivity) getContext()).setPaintScale(zoom);
            ((MappingActivity) getContext()).setPaintPosition(x, y, zoom, (int) offX, (int) offY);
        }
    }

    public void setPaintMode(int mode) {
        paintMode = mode;
        updatePaint();
    }

    public void setPaintColor(int color) {
        this.color = color;
        updatePaint();
    }

    public void setPaintAlpha(int alpha) {
        this.alpha = alpha;
        updatePaint();
    }

    public void setPaintSize(int size) {
        // Size is kept at least 1, so widths, dash lengths and stamp scaling never reach zero; the
        // value reaches the paint only when updatePaint runs again.
        this.size = Math.max(1, size);
    }

    public void applyPaintSize() {
        updatePaint();
    }

    public void setPaintHardness(int hardness) {
        this.hardness = hardness;
        updatePaint();
    }

    public void setImageBrushIndex(int index) {
        imageBrushIndex = index;
    }

    public void applyImageBrush() {
        // Looks up the drawable named thumbnail_ followed by the index. A name with no such
        // drawable gives 0, which leaves updatePaint without a stamp, so strokes draw as plain
        // lines.
        stampRes = getResources().getIdentifier("thumbnail_" + imageBrushIndex, "drawable", getContext().getPackageName());
        updatePaint();
    }

    /**
     * The pattern selectors only set the resource, and the stamp is loaded on the next
     * updatePaint, which setPaintMode runs, for example.
     */
    public void selectP5Pattern() { stampRes = R.drawable.doodle_pattern_5; }
    public void selectP7Pattern() { stampRes = R.drawable.doodle_pattern_7; }
    public void selectP8Pattern() { stampRes = R.drawable.doodle_pattern_8; }
    public void selectP9Pattern() { stampRes = R.drawable.doodle_pattern_9; }
    public void selectP10Pattern() { stampRes = R.drawable.doodle_pattern_10; }
    public void selectP11Pattern() { stampRes = R.drawable.doodle_pattern_11; }
    public void selectP12Pattern() { stampRes = R.drawable.doodle_pattern_12; }
    public void selectP13Pattern() { stampRes = R.drawable.doodle_pattern_13; }
    public void selectP14Pattern() { stampRes = R.drawable.doodle_pattern_14; }

    /** The glow brush: a thin line in the colour with a soft halo around it. */
    public void prepareP6Brush() {
        // Example: size 30 gives a 10 pixel line with a SOLID blur of radius 15, which keeps the
        // line itself opaque and spreads the halo outside it.
        paint.setStrokeWidth(Math.max(1, size / 3f));
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, size / 2f), BlurMaskFilter.Blur.SOLID));
    }

    private void updatePaint() {
        // A new Paint is made each time instead of changing the old one, so strokes already in the
        // history keep the settings they were drawn with.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        paint.setColor(color);
        paint.setAlpha(alpha);
        // stamp is cleared first, so only modes 5 and 7 with a resource end up with one; every
        // other mode draws paths.
        stamp = null;
        if (paintMode == 2) {
            // CLEAR wipes the layer's pixels under the eraser, and the picture shows there because
            // it is drawn separately beneath the layer.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (paintMode == 1 && hardness < 100) {
            // Softness applies to the plain brush only: hardness 75 at size 40 gives a blur radius
            // of 40 * 25 / 100 = 10.
            paint.setMaskFilter(new BlurMaskFilter(size * (100 - hardness) / 100f, BlurMaskFilter.Blur.NORMAL));
        } else if (paintMode == 3) {
            // Butt caps keep round caps from filling the gaps; size 20 gives 40 pixel dashes with
            // 20 pixel gaps.
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setPathEffect(new DashPathEffect(new float[]{size * 2, size}, 0));
        } else if (paintMode == 4) {
            Path dot = new Path();
            dot.addCircle(0, 0, size / 2f, Path.Direction.CW);
            // A circle as wide as the brush is stamped every 1.5 sizes along the path, so size 20
            // gives 20 pixel dots 30 pixels apart with 10 pixel gaps.
            paint.setPathEffect(new PathDashPathEffect(dot, size * 1.5f, 0, PathDashPathEffect.Style.TRANSLATE));
        } else if (paintMode == 6) {
            prepareP6Brush();
        } else if ((paintMode == 5 || paintMode == 7) && stampRes != 0) {
            // Decoding only when the resource has changed avoids reading the drawable again on
            // every colour or alpha change.
            if (stampRes != loadedRes) {
                stampSrc = BitmapFactory.decodeResource(getResources(), stampRes);
                loadedRes = stampRes;
            }
            // The longer side is scaled to the brush size: a 200x100 stamp at size 40 gives k 0.2
            // and a 40x20 bitmap, with each side at least 1.
            float k = (float) size / Math.max(stampSrc.getWidth(), stampSrc.getHeight());
            stamp = Bitmap.createScaledBitmap(stampSrc, Math.max(1, Math.round(stampSrc.getWidth() * k)),
                    Math.max(1, Math.round(stampSrc.getHeight() * k)), true);
        }
    }

    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
    }

    public void showSizePreview() {
        previewPaint.setStyle(Paint.Style.STROKE);
        // The ring is drawn under the canvas scale of fit, so a width of 2 / fit keeps it two view
        // pixels wide; fit comes from the last layout.
        previewPaint.setStrokeWidth(2 / fit);
        previewPaint.setColor(0xffffffff);
        preview = 1;
        invalidate();
    }

    public void showAlphaPreview() {
        // The alpha preview is a disc filled with the current colour at the current alpha, unlike
        // the white ring of the size preview.
        previewPaint.setStyle(Paint.Style.FILL);
        previewPaint.setColor(color);
        previewPaint.setAlpha(alpha);
        preview = 2;
        invalidate();
    }

    public void hidePreview() {
        preview = 0;
        invalidate();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        // Moves the last stroke to the redo stack and then rebuilds the layer from scratch,
        // because an eraser stroke or a blended stroke cannot be taken off by drawing over it.
        if (canUndo()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
            invalidate();
        }
    }

    private void redraw() {
        // Clears the layer to transparent and replays every kept stroke in order, so the layer
        // always matches the list.
        layer.eraseColor(0);
        for (Stroke s : strokes) s.draw(layerCanvas);
    }

    public void redo() {
        if (canRedo()) {
            Stroke s = undone.remove(undone.size() - 1);
            strokes.add(s);
            // Redo draws only the restored stroke, because it is the newest and belongs on top of
            // everything already on the layer.
            s.draw(layerCanvas);
            invalidate();
        }
    }

    /** The picture with the strokes on it, at the picture's size; without a picture, the strokes alone. */
    public Bitmap getResultBitmap() {
        // Null until a layer exists, which means before a picture is set or before the view is
        // laid out.
        if (layer == null) return null;
        Bitmap out = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The layer goes on top, so the picture shows wherever eraser strokes cleared earlier
        // strokes.
        if (source != null) canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layer == null) return false;
        // Maps view coordinates to picture pixels: with fit 0.5, offX 0 and offY 250, a touch at
        // (100, 300) maps to (200, 100).
        float x = (event.getX() - offX) / fit, y = (event.getY() - offY) / fit;
        MappingActivity host = getContext() instanceof MappingActivity ? (MappingActivity) getContext() : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // One finger draws; the gesture layout takes over only when a second finger comes.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The stroke keeps the paint and stamp in effect at this moment.
                current = new Stroke(paint, stamp, x, y);
                if (host != null) host.hideSidePanel();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // A second finger or a cancel abandons the stroke. The redraw restores anything an
                // eraser had already cleared, and the gesture layout is allowed to take the touch.
                current = null;
                redraw();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (host != null) host.showSidePanel();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) break;
                current.to(x, y, event.getActionMasked() == MotionEvent.ACTION_UP);
                // The eraser is applied to the layer on every move so its clearing shows live, and
                // each draw repeats the whole growing path. Other modes touch the layer only at
                // the end, and onDraw shows them until then.
                if (paintMode == 2 || event.getActionMasked() == MotionEvent.ACTION_UP) current.draw(layerCanvas);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    strokes.add(current);
                    // A newly finished stroke ends the redo history.
                    undone.clear();
                    current = null;
                    if (host != null) {
                        host.showSidePanel();
                        host.updateUndoRedo();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer == null) return;
        canvas.save();
        canvas.translate(offX, offY);
        canvas.scale(fit, fit);
        if (source != null) canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        // The stroke in progress is drawn over the layer for display only. The eraser is skipped
        // here because it has already cleared the layer, and CLEAR on this canvas would wipe the
        // picture under it too.
        if (current != null && paintMode != 2) current.draw(canvas);
        // The preview is centred on the picture, with previewSize as its radius in picture pixels.
        if (preview != 0) canvas.drawCircle(layer.getWidth() / 2f, layer.getHeight() / 2f, previewSize, previewPaint);
        canvas.restore();
    }

    /** One stroke: a smoothed path, or for a stamp brush the points where the stamp is drawn. */
    private static class Stroke {
        final Paint paint;
        final Bitmap stamp;
        final Path path = new Path();
        final List<PointF> dots = new ArrayList<>();
        /**
         * lastX/lastY hold the previous touch point for a path stroke, or the last placed stamp
         * for a stamp stroke.
         */
        float lastX, lastY;

        Stroke(Paint paint, Bitmap stamp, float x, float y) {
            this.paint = paint;
            this.stamp = stamp;
            path.moveTo(x, y);
            dots.add(new PointF(x, y));
            lastX = x;
            lastY = y;
        }

        void to(float x, float y, boolean end) {
            if (stamp == null) {
                if (end) {
                    path.lineTo(x, y);
                } else {
                    // Each move adds a quadratic curve to the midpoint of the last and new points,
                    // with the last point as control, which smooths the jagged touch samples; the
                    // end is joined with a straight line.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                lastX = x;
                lastY = y;
                return;
            }
            // Stamps are spaced at 80% of the stamp's width, and at least one pixel apart, so
            // neighbouring stamps overlap slightly.
            float step = Math.max(1, stamp.getWidth() * 0.8f);
            // Walks from the last stamp toward the touch one step at a time and leaves any shorter
            // remainder for the next move: a 40 pixel wide stamp (step 32) moved 70 pixels places
            // two stamps and leaves 6 pixels pending.
            for (float d = (float) Math.hypot(x - lastX, y - lastY); d >= step; d -= step) {
                lastX += (x - lastX) * step / d;
                lastY += (y - lastY) * step / d;
                dots.add(new PointF(lastX, lastY));
            }
        }

        void draw(Canvas canvas) {
            if (stamp == null) {
                canvas.drawPath(path, paint);
            } else {
                // Each stamp is centred on its point and drawn with the stroke's paint, which
                // supplies the alpha.
                for (PointF p : dots) canvas.drawBitmap(stamp, p.x - stamp.getWidth() / 2f, p.y - stamp.getHeight() / 2f, paint);
            }
        }
    }
}
