/*
 * Hosts the particle renderer in a translucent GLES 2.0 surface drawn above other windows, and
 * forwards effect selection, tuning values and recording requests to it. Either constructor builds
 * the renderer before setRenderer, so the forwarding methods have a renderer to call.
 * selectPosition mirrors the last effect type passed to updateEffect or setSelectPosition.
 */
package com.ixtevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TestGLSurfaceView extends GLSurfaceView {

    private TestRender renderer;

    public static Bitmap bitmap;
    public int selectPosition = 0;

    public TestGLSurfaceView(Context context, int viewWidth, int viewHeight) {
        this(context, null, viewWidth, viewHeight);
    }

    public TestGLSurfaceView(Context context, AttributeSet attrs, int viewWidth, int viewHeight) {
        super(context, attrs);
        // Must come before setRenderer, because the GL thread that setRenderer starts creates the
        // ES 2.0 context the renderer's shaders need.
        this.setEGLContextClientVersion(2);
        // 设置EGL的帧缓冲区格式为RGBA8888，16位深度缓冲
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT); // 设置背景透明
        setZOrderOnTop(true); // 在最顶层绘制
        // The width and height reach the renderer's constructor, but the drawn viewport comes from
        // onSurfaceChanged.
        renderer = new TestRender(context, viewWidth, viewHeight);
        this.setRenderer(renderer);
    }

    public TestGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEGLContextClientVersion(2);
        // 设置EGL的帧缓冲区格式为RGBA8888，16位深度缓冲
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT); // 设置背景透明
        setZOrderOnTop(true); // 在最顶层绘制
        renderer = new TestRender(context);
        this.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 返回false以不消耗触碰事件，这里如果返回true，表示在此控件上的触屏事件全部由此控件捕获，独立控制
        // 也即其父布局等控件得不到触屏事件。
        return false;
    }

    public void setParticleParamA(int index,float value){
        if(renderer != null){
            renderer.setParticleParamA(index,value);
        }
    }

    /**
     * Allocates a fresh ARGB_8888 bitmap of lastWidth by lastHeight into the static field shared
     * with other classes, then hands the effect to the renderer. createBitmap throws for a zero or
     * negative size, so in that case the renderer is not updated.
     */
    public void updateEffect(int effectType, int[] texs, int lastWidth, int lastHeight) {
        bitmap = Bitmap.createBitmap(lastWidth, lastHeight, Bitmap.Config.ARGB_8888);
        renderer.setParticleConfig(effectType, texs, lastWidth, lastHeight);
        selectPosition = effectType;
    }

    public void setParticleParamB(int index,float value){
        if(renderer != null){
            renderer.setParticleParamB(index,value);
        }
    }

    public void setParticleParamC(int index,float value){
        if(renderer != null){
            renderer.setParticleParamC(index,value);
        }
    }

    public void setRecording(boolean isRecording,int count) {
        renderer.startRecording(isRecording,count);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public TestRender getTestRender() {
        return renderer;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
