/*
 * Draws one bitmap scaled to fit inside a box of showWidth by showHeight pixels, keeping its
 * aspect ratio, centred in that box and shifted by transX and transY. Only setBitmap triggers a
 * redraw, so the size and offset setters should be called before it for the new values to show.
 */
package com.video.editor.themetemplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ShowSquareView  extends View {

    private Bitmap bitmap;
    private int transX;
    private int transY;
    private int showWidth;
    private int showHeight;

    public ShowSquareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a bitmap, nothing is drawn beyond what View itself draws.
        if(bitmap !=null) {

            //原图的宽高
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            //需要展示的宽高
            int viewWidth = showWidth;
            int viewHeight = showHeight;
            //宽度缩放比例
            float widthScale = viewWidth / (float) bmpWidth;
            //高度缩放比例
            float heightScale = viewHeight / (float) bmpHeight;
            //取较小的一个来做为缩放图片的缩放比例
            float mScale = widthScale > heightScale ? heightScale : widthScale;

            int realWidth = Math.round(bmpWidth * mScale);
            int realHeight = Math.round(bmpHeight * mScale);
            // The leftover space is split evenly on both sides: in that example left is transX + 0
            // and top is transY + (100 - 50) / 2 = transY + 25.
            int left = transX + (viewWidth - realWidth) / 2;
            int top = transY + (viewHeight - realHeight) / 2;
            // A null source rect draws the entire bitmap into dst.
            Rect src = null;
            Rect dst = new Rect(left, top, realWidth + left, realHeight + top);
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setShowHeight(int showHeight) {
        this.showHeight = showHeight;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    public void setTransX(int transX) {
        this.transX = transX;
    }

    public void setTransY(int transY) {
        this.transY = transY;
    }
}
