// Stand-in for the GL pipeline's decoder output surface: keeps the filter lists and sizes it is
// given, waits for frames like the real one and draws nothing. It has no input Surface, so the
// player decodes without showing frames.
package com.util.egl;

import android.content.Context;
import android.view.Surface;

import com.bean.VideoBean;
import com.filter.more.EFramebufferObject;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.more.filter.TestFliter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.composer.FrameBufferObjectOutputSurface;

import java.util.Map;
import java.util.Vector;

/**
 * Only the output size is kept: setOutputResolution, setSurfaceSize and updateSurfaceSize replace
 * it, and getWidth and getHeight report it, 0 by 0 until one of them runs.
 */
public class DecoderOutputSurface extends FrameBufferObjectOutputSurface {
    private final TestFliter renderFilter = new TestFliter();
    private Resolution outputResolution = new Resolution(0, 0);

    public DecoderOutputSurface(GlFilter filter, GlFilterList filterList) {
    }

    public void attachStickerFilterList(GlFilterList list) {
    }

    public void attachOverlayFilterList(GlFilterList list) {
    }

    public void attachFxFilterList(GlFxFilterList list) {
    }

    public void attachArtFxFilterList(GlFxFilterList list) {
    }

    public void attachImageFilterList(GlImageFilterList list) {
    }

    public void attachAdjustFilterList(GlAdjustmentFilterList list) {
    }

    public void attachTransitionFilterList(GlFilterList list) {
    }

    public void setOutputResolution(Resolution resolution) {
        outputResolution = resolution;
    }

    public void setInputResolution(Resolution resolution) {
    }

    public void setFillMode(FillMode fillMode) {
    }

    public void setContext(Context context) {
    }

    public void setup() {
        setupAll();
    }

    public void setSurfaceSize(int width, int height) {
        outputResolution = new Resolution(width, height);
    }

    public void updateSurfaceSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    public TestFliter getRenderFilter() {
        return renderFilter;
    }

    public Surface getInputSurface() {
        return null;
    }

    public void pollFrame(boolean skip) {
        awaitFrame(skip);
    }

    public void drawFrame(int position, Vector<VideoBean> videoBeans, boolean playing, float ratio) {
    }

    @Override
    protected int getWidth() {
        return outputResolution.width();
    }

    @Override
    protected int getHeight() {
        return outputResolution.height();
    }

    /**
     * renderFrame and renderSavingFrame draw nothing and always return 0.
     */
    @Override
    public int renderFrame(EFramebufferObject fbo, long timestampUs, Map<String, Integer> map, float offset, int index) {
        return 0;
    }

    @Override
    public int renderSavingFrame(EFramebufferObject fbo, long timestampUs, Map<String, Integer> map, int index) {
        return 0;
    }

    @Override
    protected void onSetup() {
    }
}
