/*
 * Implements the VisualizerHelper callback. onEnergyUpdate turns each byte into one point spaced
 * along the width, on alternating sides of the centre, and onDraw connects consecutive points. The
 * points list and the paint are state shared between the two methods: they are written on update
 * and read on draw.
 */
package com.base.common.musiceffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest energy frame as a zigzag line around the vertical centre. Points are rebuilt and
 * redrawn on each update.
 */
public class WaveformView extends View implements VisualizerHelper.OnVisualizerEnergyCallBack {
    private int pointSpacing = 5;//点间距
    private int offset = 0;
    private Paint paint = new Paint();
    private List<Point> points = new ArrayList<>();
    private int centerY;

    public WaveformView(Context context) {
        super(context);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Extra pixels added to the per-point spacing that is computed from the view width.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onEnergyUpdate(byte[] bytes, float energyCount) {
        paint.setStrokeWidth(3);

        paint.setColor(AppConstant.waveColor);

        // Integer division, e.g. a 1080 px width with offset 0 gives 4 px, so 256 points span 1020
        // px.
        pointSpacing = getWidth() / 256 + offset;

        centerY = getHeight() / 2;

        points.clear();
        for (int i = 0; i < bytes.length; i++) {
            if (i == 0 || i == i - 1) {
                points.add(new Point(0, centerY));
            } else {
                points.add(new Point(pointSpacing * i, centerY + getWaveOffset(i, bytes[i])));
            }
        }
        // postInvalidate can be called from any thread and schedules onDraw on the UI thread.
        postInvalidate();
    }

    //得到波的纵坐标
    private int getWaveOffset(int position, int originOffset) {
        if (position % 2 == 0) {
            return (originOffset * AppConstant.waveScale);
        } else {
            return -(originOffset * AppConstant.waveScale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < points.size(); i++) {
            if (i > 1) {
                canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y, paint);
            }
        }
    }
}
