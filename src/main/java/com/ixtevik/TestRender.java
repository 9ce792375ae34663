/*
 * Renders the particle effect each frame and, while recording, captures up to 120 frames as PNG
 * files in an "effect" folder under the app's external files directory. Calls from the UI side
 * (effect config, recording start) are posted with a 100 ms delay through a Handler. The flags
 * they set are read by onDrawFrame on the GL thread. A capture run ends once the static frames
 * list holds 120 bitmaps: the count goes to ConfigUtils.sEffectBitmapSize and recording stops.
 */
package com.ixtevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.ixtevik.particle.ParticleProgram;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TestRender implements GLSurfaceView.Renderer {
    private ParticleProgram program;
    private int viewWidth; // 视图宽度
    private int viewHeight; // 视图高度
    private Context context;
    /**
     * Created on the constructing thread, so posted runnables run on that thread's Looper, not on
     * the GL thread.
     */
    private Handler handler = new Handler();
    private boolean recording = false;
    private boolean recordingFinished = false;
    /**
     * Static, so other classes can reach it; each constructor replaces it with an empty list, and
     * its size numbers the saved files.
     */
    public static ArrayList<Bitmap> frames;

    public TestRender(Context context, int viewWidth, int viewHeight) {
        this.context = context;
        program = new ParticleProgram(context);
        frames = new ArrayList<>();
    }

    public TestRender(Context context) {
        this.context = context;
        program = new ParticleProgram(context);
        frames = new ArrayList<>();
    }

    private Bitmap captureFrame(int offset1, int offset2, int width, int height, GL10 gl) {
        int bitmapBuffer[] = new int[width * height];
        int bitmapSource[] = new int[width * height];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);

        try {
            gl.glReadPixels(offset1, offset2, width, height, GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset = 0;
            int stride = width;
            // opengles读出来的像素是下到上，这里需要把像素转成，上到下
            for (int i = 0; i < height; i++) {
                int row_start = offset + i * stride;
                int dst_row_start = (height - i - 1) * width;
                for (int j = 0; j < width; j++) {

                    // 把 rgba 转成 bgra
                    // 0xff00ff00 | 0x00ff0000 | 0x000000ff

                    int pix = bitmapBuffer[row_start + j];
                    // Swaps the lowest and third bytes of each int and keeps the other two, so red
                    // and blue change places: 0x11223344 becomes 0x11003300 | 0x00440000 | 0x22 =
                    // 0x11443322.
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    bitmapSource[dst_row_start + j] = pix1;
                }
            }
        } catch (GLException e) {
            // A GL read error yields null instead of a bitmap.
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_4444);
        return bmp;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program.initGl();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        ByteBuffer mBuf = ByteBuffer.allocate(width * height * 4);
        GLES20.glViewport(0, 0, width, height); // 设置视图窗口
        program.setViewSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); // 清除颜色缓冲区

            program.draw();

            // 录制
            if (frames.size() < 120) {
                if (recording) {
                    Bitmap effectBitmap = captureFrame(0, 0, viewWidth, viewHeight, gl);
                    // getExternalFilesDir can return null; the resulting exception is swallowed
                    // below and that frame is skipped.
                    String savePath = context.getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "effect" + File.separator + frames.size() + ".png";
                    ImageUtils.saveBitmap(effectBitmap,savePath , Bitmap.CompressFormat.PNG);
                    frames.add(effectBitmap);
                    effectBitmap.recycle();
                }
            } else {
                if (frames.size() >= 120 && !recordingFinished) {
                    ConfigUtils.sEffectBitmapSize = frames.size();
                    recordingFinished = true;
                    recording = false;
                }
            }
        }catch (final Exception e){
        }catch (final OutOfMemoryError e){
        }
    }

    public void setParticleParamA(int index,float value){
        if(program != null){
            program.setParticleParamA(index,value);
        }
    }

    /**
     * Stores the config right away but defers the reload by 100 ms; the first onDrawFrame after
     * the flag is set rebuilds the particles. The direct draw only runs while
     * ParticleProgram.drawnOnce is still true, that is, before any frame has been drawn.
     */
    public void setParticleConfig(int index, int[] texs, int lastWidth, int lastHeight) {
        if (texs != null) {
            program.setParticleConfig(index, texs, lastWidth, lastHeight);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    program.requestReload();
                }
            }, 100);

            if(!ParticleProgram.drawnOnce){
                program.draw();
            }
        }
    }

    public void setParticleParamB(int index,float value){
        if(program != null){
            program.setParticleParamB(index,value);
        }
    }

    public void setParticleParamC(int index,float value){
        if(program != null){
            program.setParticleParamC(index,value);
        }
    }

    /**
     * Runs 100 ms later on the Handler's thread: it clears earlier frames, makes sure the output
     * folder exists, then sets the flag onDrawFrame polls. Passing false also empties the list.
     */
    public void startRecording(boolean recording,int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(frames != null){
                    frames.clear();
                }
                String outPath =
                        context.getExternalFilesDir(null)
                                .getAbsolutePath() + File.separator + "effect";
                File file = new File(outPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                TestRender.this.recording = recording;
                recordingFinished = false;
            }
        }, 100);
    }

}
