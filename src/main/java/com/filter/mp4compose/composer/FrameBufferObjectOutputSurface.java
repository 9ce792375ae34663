/*
 * Waits for decoded frames from a SurfaceTexture, has a subclass render each one into an offscreen
 * framebuffer, and draws the resulting texture to the default framebuffer through a GlFilter.
 * onFrameAvailable sets frameAvailable under frameSyncObject. awaitFrame polls that flag, and
 * awaitNewImageForSaving waits on the lock. Each wait ends by clearing the flag and latching the
 * frame with updateTexImage. The flags active and paused change how long these waits last.
 * setupAll must run before drawImage or drawSavingFrame, because it creates the framebuffer and
 * filter that both use.
 */
package com.filter.mp4compose.composer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.bean.VideoBean;
import com.filter.more.EFramebufferObject;
import com.filter.more.filter.GlFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class FrameBufferObjectOutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Static, so every instance shares it. awaitFrame sleeps for this value and then resets it to
     * 10, so a changed value lasts for one call.
     */
    public static int frameWaitMs = 10;
    /**
     * 视频剪辑的宽
     */
    protected int width;
    /**
     * 视频剪辑的高
     */
    protected int height;
    //SurfaceTexture纹理对象
    public SurfaceTexture surfaceTexture;
    private EFramebufferObject framebufferObject;
    //滤镜
    private GlFilter filter;
    /**
     * Texture returned by the latest render call, which the filter then draws to framebuffer 0.
     */
    private int outputTexture;
    protected Vector<VideoBean> videoBeans;
    /**
     * Entry after the current index. It keeps its earlier value when the current index is the last
     * one.
     */
    protected VideoBean nextVideo;
    protected int offsetX = 0, offsetY = 0;
    /**
     * 多变参数map
     */
    private Map<String, Integer> uniformMap = new HashMap<>();

    /**
     * SurfaceTexture是否有可用的帧
     */
    public boolean frameAvailable;

    /**
     * 同步锁
     */
    public Object frameSyncObject = new Object();
    /**
     * While this is set, awaitFrame keeps polling, and awaitNewImageForSaving skips both its wait
     * and its texture update.
     */
    private volatile boolean active = false;

    /**
     * Only the first awaitNewImageForSaving call waits on frameSyncObject.
     */
    private boolean firstFrame = true;
    /**
     * 是否暂停开关
     */
    private boolean paused = false;

    /**
     * 线程等待是否有新的帧数据
     *
     * @param isSkip 是否跳帧
     */
    public void awaitFrame(boolean isSkip) {//获取新的图像并选择性地等待
        // Polls every 5 ms without taking the lock. The loop ends once a frame arrives or the
        // surface is paused or inactive, so an inactive surface does not wait here at all.
        if (!isSkip) {
            //处于活动状态时，等待新帧到达或暂停
            while (active && !frameAvailable && !paused) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException ignored) {
                }
            }
        }
        try {
            Thread.sleep(frameWaitMs);
        } catch (InterruptedException ignored) {
        }
        // Cleared before updateTexImage latches the newest frame, so any frame signalled after
        // this point counts toward the next wait.
        frameAvailable = false;
        if (surfaceTexture != null)
            surfaceTexture.updateTexImage();
        frameWaitMs = 10;
    }

    /**
     * The parameter shadows the static frameWaitMs, so this sleep neither uses nor resets the
     * shared value.
     */
    public void awaitNewImageForSaving(int frameWaitMs) {
        Log.d("FBOOutputSurface", "awaitNewImageForSaving: isFirstFrame1 = " + firstFrame);
        if (firstFrame) {
            firstFrame = false;
            synchronized (frameSyncObject) {
                // Waits in 20 ms slices until onFrameAvailable sets the flag. An active surface
                // breaks out at once, and an interrupt sets the flag itself to end the loop.
                while (!frameAvailable) {
                    if (active) {
                        break;
                    }
                    Log.d("FBOOutputSurface", "awaitNewImageForSaving: isFirstFrame2 = " + firstFrame);
                    try {
                        firstFrame = false;
                        // Wait for onFrameAvailable() to signal us; the timeout avoids
                        // stalling if no frame arrives.
                        frameSyncObject.wait(20);

                    } catch (InterruptedException ie) {
                        firstFrame = false;
                        frameAvailable = true;
                        frameSyncObject.notifyAll();
                    }
                }
                frameAvailable = false;
            }
        }
        try {
            Thread.sleep(frameWaitMs);
        } catch (InterruptedException ignored) {
        }
        // An active surface returns here without calling updateTexImage, so the texture is latched
        // only while inactive.
        if (active) {
            return;
        }

        Log.d("FBOOutputSurface", "awaitNewImage:frameSyncObject ");
        if (surfaceTexture != null)
            surfaceTexture.updateTexImage();

    }

    public void drawImage(long presentationTimeUs, Vector<VideoBean> videoBeans, int index, float offset) {
        this.videoBeans = videoBeans;
        // Example: with three beans and index 2, nextVideo keeps its previous value.
        if ((index + 1) < videoBeans.size()) {
            nextVideo = videoBeans.get(index + 1);
        }
        Log.d("FBOOutputSurface", "drawImage: presentationTimeUs = " + presentationTimeUs);
        // The subclass renders into the offscreen framebuffer and returns the texture to show.
        // Binding framebuffer 0 afterwards makes the filter draw to the default surface.
        outputTexture = renderFrame(framebufferObject, presentationTimeUs, uniformMap, offset, index);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        this.filter.draw(outputTexture, null, null);

    }

    public void drawSavingFrame(long presentationTimeUs, Vector<VideoBean> videoBeans, int index) {
        this.videoBeans = videoBeans;
        if (index >= 0) {
            VideoBean videoBean = videoBeans.get(index);
        }
        outputTexture = renderSavingFrame(framebufferObject, presentationTimeUs, uniformMap, index);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The viewport grows 6 pixels along the longer side, so 1280x720 becomes 1286x720. A
        // square frame takes the else branch and grows in height.
        if (width > height) {
            GLES20.glViewport(0, 0, width + 6, height);
        } else {
            GLES20.glViewport(0, 0, width, height + 6);
        }
        this.filter.draw(outputTexture, null, null);

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.d("FBOOutputSurface", "onFrameAvailable: ");
        Log.d("FBOOutputSurface", "new frame available");
        // Held so that notifyAll can wake a thread waiting in awaitNewImageForSaving. awaitFrame
        // sees the flag by polling instead.
        synchronized (frameSyncObject) {
            frameAvailable = true;
            Log.d("FBOOutputSurface", "onFrameAvailable: Thread 1 = " + Thread.currentThread().getId());
            frameSyncObject.notifyAll();
        }

    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Creates the framebuffer and filter that every later draw call uses.
     */
    public final void setupAll() {
        width = getWidth();
        height = getHeight();
        Log.d("FBOOutputSurface", "setupAll: mHeight = " + height);

        framebufferObject = new EFramebufferObject();
        filter = new GlFilter();
        filter.initTextures();
        framebufferObject.setup(width, height);
        filter.setFrameSize(width, height);

        // Runs last, so subclass setup sees a framebuffer and filter already sized to width and
        // height.
        onSetup();
    }

    protected abstract int getWidth();

    protected abstract int getHeight();

    public abstract int renderFrame(EFramebufferObject fbo, long timestampUs, Map<String, Integer> map, float offset, int index);

    public abstract int renderSavingFrame(EFramebufferObject fbo, long timestampUs, Map<String, Integer> map, int index);

    protected abstract void onSetup();


    public void deactivate() {
        active = false;
    }

    public void activate() {
        active = true;
    }
}
