/*
 * Displays edited video through a texture view placed in a black, centered container, and drives
 * the GL pipeline that draws each frame with the editor's filter lists. The first time the
 * texture's surface becomes available, a render thread makes an encoder surface on it current and
 * builds a decoder output surface with the filter lists attached. The ExoPlayer is given that
 * decoder surface's input surface. The thread then loops: it polls a decoded frame, draws it at
 * the play position read from the hosting VideoEditActivity, and swaps buffers. On the main
 * thread, updateVideoLayout and updateTextureViewSizeCenter resize the container to a target
 * aspect ratio and set the render filter's crop and display regions, while requestRender sets the
 * decoder surface's frameAvailable flag. The video list and player should be set, and start()
 * called to attach the texture view, before that surface appears; the static currentVideoIndex and
 * displayRatio are shared by every instance.
 */
package com.video.editor.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.destureview.GestureViewManager;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.ColorUtils;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.more.filter.TestFliter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.composer.FrameBufferObjectOutputSurface;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.util.egl.DecoderOutputSurface;
import com.util.egl.EncoderSurface;
import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;
import com.util.egl.GlFxFilterList;
import com.util.egl.GlImageFilterList;
import com.util.egl.GlStickerFilterList;
import com.util.egl.GlTransitionFilterList;
import com.util.egl.Resolution;
import com.video.editor.VideoEditActivity;
import com.video.editor.adapter.RecyclerAdapter;
import com.video.editor.util.DraftConfig;

import java.util.Vector;

public abstract class MPlayerView extends FrameLayout implements TextureView
        .SurfaceTextureListener, MediaPlayer.OnPreparedListener {
    /**
     * Static, so one value serves every instance; updateTextureViewSizeCenter reads it as an index
     * into videoBeanList to get the clip's original ratio.
     */
    public static int currentVideoIndex;
    /**
     * Passed to drawFrame on every render-loop pass; the setup runnable sets it to 1 for
     * multi-clip lists, to the draft ratio for a restored draft, or to the clip's original ratio
     * otherwise.
     */
    public static float displayRatio;
    /**
     * Handed to pollFrame on each loop pass and reset to false by stopRendering.
     */
    public boolean passFirstFrame = false;
    /**
     * Created lazily by ensureTextureView, with this view registered as its
     * SurfaceTextureListener, so the surface callbacks below fire only once start() has put it in
     * the container.
     */
    public CustomTextureView textureView;
    /**
     * Supplied through setPlayer; finishLoading connects it to the decoder's input surface, and
     * release() releases it and sets it to null.
     */
    public SimpleExoPlayer player;
    /**
     * The decoder surface's input surface, assigned on the render thread once setup finishes and
     * released first in release().
     */
    public Surface surface;
    public Vector<VideoBean> videoBeanList;
    /**
     * The decoder surface is given the list object held here when the render thread runs setup;
     * setAdjustFilterList afterwards replaces only this field.
     */
    public GlAdjustmentFilterList adjustFilterList = new GlAdjustmentFilterList();
    /**
     * A boxed Boolean set to false just before the render thread starts; the thread checks it
     * after setup and returns without entering the loop when it is true.
     */
    Boolean stop;
    float videoScale = 0.0F;
    /**
     * Label passed to updateVideoLayout when a draft is restored; it keeps this default when the
     * draft ratio matches none of the mapped values.
     */
    String aspectRatio = "9:16";
    /**
     * Written by the render loop on every drawn frame from the activity's current play position,
     * then passed to drawFrame.
     */
    protected int playbackPosition = 0;
    /**
     * Volatile because release() clears it from the caller's thread while the render thread reads
     * it as its loop condition.
     */
    protected volatile boolean running = true;
    /**
     * Copied into the render filter once during render-thread setup.
     */
    private volatile boolean keepFrames;
    private Context appContext;
    private RecyclerAdapter sectionVideoAdapter;
    private ConcatenatingMediaSource concatenatingMediaSource;
    private FrameLayout containerLayout;
    private FrameLayout loadingView;
    /**
     * viewWidth and viewHeight are first set from the texture size, where the height may include
     * the navigation bar, and then from getWidth and getHeight in updateVideoLayout; the
     * container's layout params are computed from them.
     */
    private int viewWidth;
    private int viewHeight;
    private int textureWidth;
    private int textureHeight;
    private float videoOrgRatio;
    /**
     * surfaceWidth and surfaceHeight hold the container size chosen by the last layout pass and
     * are handed to the decoder surface's updateSurfaceSize.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private DecoderOutputSurface decoderSurface;
    private EncoderSurface encoderSurface;
    private SurfaceTexture surfaceTexture;
    /**
     * Built on the render thread but bound to the main looper; a message with what == 1 pauses the
     * player, and the layout methods post delayed work through it, so it is null until the render
     * thread has started.
     */
    private Handler handler;
    private GlFilterList filterList = null;
    private GlFxFilterList fxFilterList = null;
    private GlFxFilterList artFxFilterList = null;
    private GlImageFilterList imageTypeVideoFilterList = null;
    private GlFilterList stickerFilterList = null;
    private GlFilterList overlayFilterList = null;
    /**
     * Created here rather than in initViews, and bound to videoBeanList during render-thread setup
     * before the decoder surface receives it.
     */
    private GlFilterList transitionFilterList = new GlTransitionFilterList();
    /**
     * Set when the texture is destroyed, so the next onSurfaceTextureAvailable puts the saved
     * SurfaceTexture back on the texture view.
     */
    private boolean surfaceDestroyed = false;
    /**
     * Created at most once from onSurfaceTextureAvailable; later availability callbacks see it
     * non-null and only refresh the stored sizes.
     */
    Thread renderThread = null;
    /**
     * Volatile flag set by start(); until then each render-loop pass skips polling and drawing.
     */
    private volatile boolean frameReady = false;
    /**
     * Reset at the start of each updateVideoLayout call and scaled about the view center by the
     * same factor applied to the container.
     */
    private Matrix transformMatrix = new Matrix();
    private int videoRotation;

    /**
     * Keeps the application context for child views, broadcasts and the decoder surface, then
     * builds the container and the filter lists that the add methods and render setup depend on.
     */
    public MPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context.getApplicationContext();
        this.initViews();
    }

    /**
     * Returns true only when the device reports neither a permanent menu key nor a hardware back
     * key; onSurfaceTextureAvailable uses it to decide whether to add the navigation bar height to
     * the texture height.
     */
    public static boolean hasNoHardwareKeys(Context context) {
        boolean hasNoPermanentKey = !ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasNoPhysicalHardwareKey = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return hasNoPermanentKey && hasNoPhysicalHardwareKey;
    }

    /**
     * Unwraps the view's context through successive getBaseContext calls until it reaches an
     * Activity; it returns null for a null view or when the chain ends at a context that is not a
     * ContextWrapper.
     */
    public static Activity getActivity(View view) {
        Context context;
        if (view != null) {
            for (context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
        }

        return null;
    }

    /**
     * Checks only that the system bool resource config_showNavigationBar exists (non-zero id), not
     * its value; when it exists the system navigation_bar_height dimension is returned in pixels,
     * otherwise 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Builds the black container filled to this view and centered, then creates the filter lists
     * so the add methods and the render thread find them non-null.
     */
    private void initViews() {
        this.containerLayout = new FrameLayout(this.appContext);
        containerLayout.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        this.addView(this.containerLayout, params);
        this.filterList = new GlFilterList();
        this.fxFilterList = new GlFxFilterList();
        this.artFxFilterList = new GlFxFilterList();
        this.imageTypeVideoFilterList = new GlImageFilterList();
        this.stickerFilterList = new GlStickerFilterList();
    }

    /**
     * Points the player's video output at the decoder's input surface, then after 600 ms hides the
     * loading view and broadcasts load_video_finish so listeners know the first layout is done.
     */
    private void finishLoading() {
        if (this.player != null) {
            this.player.setVideoSurface(surface);
        }

        postDelayed(new Runnable() {
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("load_video_finish"));
                // Both branches enable gestures on the container and texture view; only the
                // pinch-to-zoom flag differs, being true just in template editing.
                if (ConfigUtils.sIsTemplateEdit) {
                    GestureViewManager.getInstance(appContext, containerLayout, textureView).setGestureEnabled(true);
                    ConfigUtils.sIsCanPinchScreenToZoom = true;
                } else {
                    GestureViewManager.getInstance(appContext, containerLayout, textureView).setGestureEnabled(true);
                    ConfigUtils.sIsCanPinchScreenToZoom = false;
                }
            }
        }, 600L);
    }

    /**
     * Creates the texture view once and reuses it on later start() calls.
     */
    private void ensureTextureView() {
        if (this.textureView == null) {
            this.textureView = new CustomTextureView(this.appContext);
            this.textureView.setSurfaceTextureListener(this);
        }

    }

    // Polls the decoder and pushes each frame to the encoder surface while running.
    private void renderLoop() {
        // Spins for as long as running stays true; until start() sets frameReady, each pass does
        // no work.
        while (this.running) {
            if (this.frameReady) {
                try {
                    Log.d("MPlayerView", "poll: passFirstFrame = " + passFirstFrame);
                    // Any exception or Error while polling ends renderLoop, and with it the render
                    // thread, since the return leaves the loop.
                    decoderSurface.pollFrame(passFirstFrame);
                } catch (Exception | Error e) {
                    return;
                }

                try {
                    // Casts the host activity to VideoEditActivity to read the play position; if
                    // the cast fails or the activity is missing, the exception is caught and this
                    // frame is skipped without drawing.
                    this.playbackPosition = (int) ((VideoEditActivity) getActivity(MPlayerView.this)).getCurrentPlayPosition();
                    // Drawing uses the position just read, the video list, the control view's
                    // static play state and the shared displayRatio, then the encoder gets a
                    // wall-clock presentation time in milliseconds before its buffers are swapped.
                    this.decoderSurface.drawFrame(this.playbackPosition, videoBeanList, CustomPlayerControlView.playState, displayRatio);
                    this.encoderSurface.setPresentationTime(System.currentTimeMillis());
                    this.encoderSurface.swapBuffers();
                } catch (Exception | Error e) {
                }
            }
        }

    }

    /**
     * Sizes the container to the current clip's own ratio, taken from videoBeanList at
     * currentVideoIndex, and resets the decoder's crop and display regions to the whole frame,
     * since the container already matches the clip. Ratios use getWidth and getHeight while the
     * params use viewWidth and viewHeight. Any exception, such as an empty list or a null handler
     * before render setup, is swallowed, leaving changes made up to that point in place.
     */
    private void updateTextureViewSizeCenter() {

        try {
            final ViewGroup.LayoutParams params = this.containerLayout.getLayoutParams();
            videoOrgRatio = videoBeanList.get(currentVideoIndex).getOriginalRatio();
            Matrix matrix = new Matrix();

            float w = getWidth() * 1.0F;
            float h = getHeight() * 1.0F;
            Log.d("MPlayerView", "updateTextureViewSizeCenter: w = " + w);
            Log.d("MPlayerView", "updateTextureViewSizeCenter: h = " + h);
            float screenRatio = w / h;
            float scale;

            // Landscape clip: the full width is kept and the height becomes width divided by the
            // ratio; for a 1080 x 1920 view and a 16:9 clip, scale = 1080 / 1.778 / 1920 ≈ 0.316,
            // giving a 1080 x 607 container.
            if (videoOrgRatio > 1) {
                scale = w / videoOrgRatio / h;

                params.width = viewWidth;
                params.height = (int) (viewHeight * scale);

                surfaceWidth = params.width;
                surfaceHeight = params.height;
                containerLayout.setLayoutParams(params);
                matrix.preScale(1, scale, w / 2, h / 2);
            } else if (videoOrgRatio == 1) {
                if (w >= h) {
                    scale = h / w;

                    params.width = (int) (viewWidth * scale);
                    params.height = viewHeight;

                    surfaceWidth = params.width;
                    surfaceHeight = params.height;
                    containerLayout.setLayoutParams(params);
                    matrix.preScale(scale, 1, w / 2, h / 2);
                } else if (w < h) {
                    params.width = viewWidth;
                    params.height = (int) (viewHeight * screenRatio);

                    surfaceWidth = params.width;
                    surfaceHeight = params.height;
                    containerLayout.setLayoutParams(params);
                    matrix.preScale(1, screenRatio, w / 2, h / 2);
                }

            } else if (videoOrgRatio < 1) {
                // Portrait clip: when the view is as narrow as the clip or narrower, width is kept
                // and height is width / ratio; otherwise height is kept and width is height *
                // ratio. For a 1080 x 2000 view (0.54) and a 0.5625 clip, scale = 1080 / 0.5625 /
                // 2000 = 0.96, giving 1080 x 1920.
                Log.d("MPlayerView", "setRatio123: ratio = " + videoOrgRatio);
                Log.d("MPlayerView", "setRatio123: viewRatio = " + screenRatio);
                if (screenRatio <= videoOrgRatio) {
                    scale = w / videoOrgRatio / h;
                    params.width = viewWidth;
                    params.height = (int) (viewHeight * scale);

                    surfaceWidth = params.width;
                    surfaceHeight = params.height;
                    containerLayout.setLayoutParams(params);
                    matrix.preScale(1, scale, w / 2, h / 2);
                } else {
                    scale = h * videoOrgRatio / w;
                    params.width = (int) (viewWidth * scale);
                    params.height = viewHeight;

                    surfaceWidth = params.width;
                    surfaceHeight = params.height;
                    containerLayout.setLayoutParams(params);
                    matrix.preScale(scale, 1, w / 2, h / 2);
                }
            }



            // Whole-frame crop and display regions, because the container already has the clip's
            // shape.
            if (this.decoderSurface != null) {
                this.decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.0f, 1.0f, 1.0f);
                this.decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.0f, 1.0f, 1.0f);
                this.decoderSurface.updateSurfaceSize(surfaceWidth, surfaceHeight);
            }

            this.handler.postDelayed(new Runnable() {
                public void run() {
                }
            }, 50L);

            postInvalidate();


        } catch (Exception e) {

        }
    }

    /**
     * Wraps the filter in a time period and adds it to the main filter list. Unlike the other add
     * methods here, it also requests a render so the change is drawn without waiting for playback.
     */
    public GlFilterPeriod addFilter(long beginTime, long endTime, GlFilter filter) {
        GlFilterPeriod filterPeriod = new GlFilterPeriod(beginTime, endTime, filter);
        this.filterList.addFilterPeriod(filterPeriod);
        this.requestRender();
        return filterPeriod;
    }

    /**
     * Adds a timed period to the effects list; no render is requested here.
     */
    public GlFilterPeriod addFxFilter(long beginTime, long endTime, GlFilter filter) {
        GlFilterPeriod filterPeriod = new GlFilterPeriod(beginTime, endTime, filter);
        this.fxFilterList.addFilterPeriod(filterPeriod);
        return filterPeriod;
    }

    public GlFilterPeriod addArtFxFilter(long beginTime, long endTime, GlFilter filter) {
        GlFilterPeriod filterPeriod = new GlFilterPeriod(beginTime, endTime, filter);
        this.artFxFilterList.addFilterPeriod(filterPeriod);
        return filterPeriod;
    }

    /**
     * Uses addPeriod on the adjustment list, which the decoder surface received at setup if this
     * list object was in place then.
     */
    public GlFilterPeriod addAdjustFilter(long beginTime, long endTime, GlFilter filter) {
        GlFilterPeriod filterPeriod = new GlFilterPeriod(beginTime, endTime, filter);
        this.adjustFilterList.addPeriod(filterPeriod);
        return filterPeriod;
    }

    public GlFilterPeriod addImageFilter(long beginTime, long endTime, GlFilter filter) {
        GlFilterPeriod filterPeriod = new GlFilterPeriod(beginTime, endTime, filter);
        this.imageTypeVideoFilterList.addFilterPeriod(filterPeriod);
        return filterPeriod;
    }

    /**
     * Detaches and re-adds the texture view to the container, centered and filling it; a null
     * texture view makes addView throw, and that exception is swallowed.
     */
    public void resetTextureView() {
        try {
            this.containerLayout.removeView(this.textureView);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            this.containerLayout.addView(this.textureView, params);
        } catch (Exception e) {
        }
    }

    public GlFilterPeriod addTransitionFilter(long beginTime, long endTime, GlFilter filter) {
        GlFilterPeriod filterPeriod = new GlFilterPeriod(beginTime, endTime, filter);
        transitionFilterList.addFilterPeriod(filterPeriod);
        return filterPeriod;
    }

    /**
     * Leaves exactly one entry: a default GlFilter over a period from 0 to a very large end time,
     * so the list is never left empty after a reset.
     */
    public void resetImageFilters() {
        this.imageTypeVideoFilterList.clear();
        GlFilterPeriod filterPeriod = new GlFilterPeriod(0, 10000000000L, new GlFilter());
        this.imageTypeVideoFilterList.addFilterPeriod(filterPeriod);
    }

    /**
     * Same reset as resetImageFilters, applied to the transition list: one default GlFilter
     * spanning from 0 to a very large end time.
     */
    public void resetTransitionFilters() {
        transitionFilterList.clear();
        GlFilterPeriod filterPeriod = new GlFilterPeriod(0, 10000000000L, new GlFilter());
        transitionFilterList.addFilterPeriod(filterPeriod);
    }

    /**
     * Reads the clip's rotation metadata in degrees. On Android Q and later, paths outside the
     * app's own package are opened through the content URI from SaveBitmapUtils; earlier versions
     * open the path directly. Missing metadata, a non-numeric value or any exception yields 0.
     */
    public int getVideoRotation(Context context, String videoPath) {

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (videoPath.contains(context.getPackageName())) {
                    media.setDataSource(videoPath);
                } else {
                    media.setDataSource(context, SaveBitmapUtils.getVideoContentUri(context, videoPath));
                }
            } else {
                    media.setDataSource(videoPath);
            }
            String rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotation == "null") {
                return 0;
            } else if (rotation == null) {
                return 0;
            } else {
                media.release();
                return Integer.valueOf(rotation);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public void moveVideoBean(final Vector<VideoBean> list, final int from, final int to) {
        try {
            // Moves the item in the ExoPlayer playlist; the callback runs through a Handler built
            // on the calling thread's looper, so this must be called from a thread with a Looper,
            // otherwise the exception is swallowed and nothing moves.
            concatenatingMediaSource.moveMediaSource(from, to, new Handler(), new Runnable() {
                @Override
                public void run() {
                    try {
                        // Mirrors the move in the list: with [A, B, C], from = 0 and to = 2,
                        // removing A gives [B, C] and inserting at 2 gives [B, C, A].
                        VideoBean fromVideo = list.get(from);
                        VideoBean toVideo = list.get(to);
                        list.remove(from);
                        list.add(to, fromVideo);
                        long startValue = 0;
                        // Rebuilds the back-to-back timeline from durations: durations 3, 5 and 2
                        // give start times 0, 3, 8 and end times 3, 8, 10.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setStartTime(startValue);
                            list.get(i).setEndTime(startValue + list.get(i).getDuration());
                            startValue += list.get(i).getDuration();
                        }
                        if (player != null) {
                            try {
                                // Seeks to the start of the moved clip's window; an out-of-range
                                // window index is ignored.
                                player.seekTo(to, 0L);
                            } catch (IllegalSeekPositionException ik) {

                            }
                        }
                        if (sectionVideoAdapter != null) {
                            sectionVideoAdapter.notifyDataSetChanged();
                        }

                        // Lays out for the moved clip's ratio name and value, then flags a redraw.
                        updateVideoLayout(list.get(to).getRatioName(), list.get(to).getRatioValue(), list.get(to));
                        requestRender();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Clears playWhenReady, which pauses while keeping the current position.
     */
    public void pause() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }

    }

    /**
     * Has an effect only when the player is not already playing, and then starts again from
     * position 0 rather than resuming.
     */
    public void play() {
        if (this.player != null) {
            if (!this.player.isPlaying()) {
                this.player.seekTo(0L);
                this.player.setPlayWhenReady(true);
            }


        }

    }

    /**
     * Tears down in order: releases the player's surface, clears running so the loop exits on its
     * next check, releases the player, pauses the decoder surface, releases the encoder surface
     * and interrupts the render thread. A null render thread makes interrupt throw, which is
     * logged.
     */
    public void release() {
        if (this.surface != null) {
            this.surface.release();
        }

        this.running = false;
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        if (this.decoderSurface != null) {
            this.decoderSurface.activate();
            this.decoderSurface.setPaused(true);
        }

        if (this.encoderSurface != null) {
            this.encoderSurface.releaseSurface();
        }

        try {
            renderThread.interrupt();
        } catch (Exception e) {
            Log.d("GlPlayer", "Exception e = " + e);
        }
    }

    /**
     * Sets the decoder's frameAvailable flag while holding its frameSyncObject lock, so the flag
     * change is seen by the render thread; it does nothing before the render thread has built the
     * decoder surface.
     */
    public void requestRender() {
        if (this.decoderSurface != null) {
            synchronized (decoderSurface.frameSyncObject) {
                this.decoderSurface.frameAvailable = true;
            }
        }
    }

    /**
     * Pauses the player and stops the decoder from waiting for frames.
     */
    public void stopPlayback() {
        // Pauses the player first, then deactivates the decoder and resets passFirstFrame through
        // stopRendering.
        pause();
        stopRendering();
    }

    /**
     * Only seeks to 0, leaving playWhenReady unchanged; the player must already be set.
     */
    public void restartPlayback() {
        player.seekTo(0L);
    }

    /**
     * Rewinds to 0 and sets whether playback proceeds at once.
     */
    public void replay(boolean isPlayWhenReady) {
        if (this.player != null) {
            this.player.seekTo(0L);
            this.player.setPlayWhenReady(isPlayWhenReady);
        }

    }

    /**
     * Puts the texture view's scale back to 1 and its translation back to 0; the texture view must
     * exist.
     */
    public void resetTextureTransform() {
        this.textureView.setScaleX(1.0F);
        this.textureView.setScaleY(1.0F);
        this.textureView.setTranslationX(0.0F);
        this.textureView.setTranslationY(0.0F);
    }

    public int getDuration() {
        return 0;
    }

    /**
     * Fits the container to a target aspect ratio and chooses crop and display regions on the
     * render filter from the clip's original ratio, the target ratio and the clip rotation. It
     * returns at once until both the texture view and decoder surface exist. The name original
     * delegates to updateTextureViewSizeCenter and returns before the delayed redraws. Other names
     * size the container as in that method but by the target ratio, and afterwards the ratio and
     * surface size go to the decoder.
     */
    public void updateVideoLayout(String aspectRatioName, float ratio, VideoBean currentVideoBean) {

        try {
            if (textureView == null || decoderSurface == null) {
                return;
            }
            videoOrgRatio = currentVideoBean.getOriginalRatio();
            videoRotation = currentVideoBean.getRotation();

            if (transformMatrix != null) {
                transformMatrix.reset();
            } else {
                transformMatrix = new Matrix();
            }

            // Takes the current measured size as the base for this pass, replacing the
            // texture-derived values.
            viewWidth = getWidth();
            viewHeight = getHeight();

            float w = viewWidth * 1.0F;
            float h = viewHeight * 1.0F;


            if (aspectRatioName == "original") {
                updateTextureViewSizeCenter();
                return;
            } else {
                ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
                float scale = 0;
                float screenRatio = w / h;

                // Container sizing by target ratio: with a 1080 x 1920 view and ratio 1, w < h
                // gives scale = 0.5625 and a 1080 x 1080 container; with 16:9, scale ≈ 0.316 and
                // 1080 x 607. Only exact ratio == 1 takes the square branch.
                if (ratio > 1) {
                    scale = w / ratio / h;
                    params.width = viewWidth * 1;
                    params.height = (int) (viewHeight * scale);

                    surfaceWidth = params.width;
                    surfaceHeight = params.height;
                    containerLayout.setLayoutParams(params);
                    transformMatrix.preScale(1, scale, w / 2, h / 2);
                } else if (ratio == 1) {
                    if (w >= h) {
                        scale = h / w;

                        params.width = (int) (viewWidth * scale);
                        params.height = viewHeight;

                        surfaceWidth = params.width;
                        surfaceHeight = params.height;
                        containerLayout.setLayoutParams(params);
                        transformMatrix.preScale(scale, 1, w / 2, h / 2);

                    } else if (w < h) {
                        scale = screenRatio;

                        params.width = viewWidth;
                        params.height = (int) (viewHeight * scale);

                        surfaceWidth = params.width;
                        surfaceHeight = params.height;
                        containerLayout.setLayoutParams(params);
                        transformMatrix.preScale(1, scale, w / 2, h / 2);
                    }
                } else if (ratio < 1) {
                    if (screenRatio <= ratio) {
                        scale = w / ratio / h;
                        params.width = viewWidth;
                        params.height = (int) (viewHeight * scale);

                        surfaceWidth = params.width;
                        surfaceHeight = params.height;
                        containerLayout.setLayoutParams(params);
                        transformMatrix.preScale(1, scale, w / 2, h / 2);
                    } else {
                        scale = h * ratio / w;
                        params.width = (int) (viewWidth * scale);
                        params.height = viewHeight;

                        surfaceWidth = params.width;
                        surfaceHeight = params.height;
                        containerLayout.setLayoutParams(params);
                        transformMatrix.preScale(scale, 1, w / 2, h / 2);
                    }
                }
                // Asks for a new layout and redraw so the changed params take effect.
                containerLayout.requestLayout();
                containerLayout.invalidate();
                invalidate();

                float widthValue = 0, heightValue = 0;

                // Fit the crop and display regions to the clip's ratio and rotation.
                if (videoOrgRatio < 1) {
                    // Worked case for a 9:16 clip (0.5625) shown at 4:5 (0.8) in a 1080 x 1920
                    // view: screenRatio 0.5625 ≤ 0.8, scale = 1080 / 0.8 / 1920 ≈ 0.703,
                    // widthValue = 1080 * 0.703 / 0.5625 / 1920 ≈ 0.703 and heightValue = 1920 *
                    // 0.703 * 0.5625 / 1080 ≈ 0.703. At rotation 0 the crop gets 0.148 to 0.852 in
                    // its first and third arguments and 0 to 1 in the others; the display gets the
                    // same span in its second and fourth.
                    if (ratio >= videoOrgRatio) {
                        if (ratio < 1) {
                            if (screenRatio <= ratio) {
                                widthValue = (w * scale / videoOrgRatio / h);
                                heightValue = (h * scale * videoOrgRatio / w);
                                // A 90 or 270 rotation moves the narrowed span to the other pair
                                // of arguments, because the decoded frame's axes are turned. A
                                // rotation other than 0, 90, 180 or 270 matches neither test and
                                // leaves the regions from the previous call.
                                if (videoRotation == 90 || videoRotation == 270) {
                                    decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                                    decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                                }
                                if (videoRotation == 0 || videoRotation == 180) {
                                    decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                                    decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                                }
                            } else {
                                // Here the view is wider than the target ratio, so the container
                                // was height-limited and the heightValue divides by scale instead
                                // of multiplying by it.
                                widthValue = (w * scale / videoOrgRatio / h);
                                heightValue = (h * videoOrgRatio / w / scale);

                                if (videoRotation == 90 || videoRotation == 270) {
                                    decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                                    decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                                }
                                if (videoRotation == 0 || videoRotation == 180) {
                                    decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                                    decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                                }
                            }

                        } else if (ratio >= 1) {
                            // A portrait clip at a target ratio of 1 or wider: the crop narrows on
                            // the clip's height span and the display narrows on its width span.
                            heightValue = (h * scale * videoOrgRatio / w);
                            widthValue = (w / videoOrgRatio / h / scale);

                            if (videoRotation == 90 || videoRotation == 270) {
                                decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                            }
                            if (videoRotation == 0 || videoRotation == 180) {
                                decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                            }
                        }

                    } else if (ratio < videoOrgRatio) {
                        // Target narrower than the clip: compared with the branches above, the
                        // narrowed span sits on the opposite argument pairs for each rotation.
                        widthValue = (h * videoOrgRatio / w / scale);
                        heightValue = (w * scale / videoOrgRatio / h);

                        if (videoRotation == 90 || videoRotation == 270) {
                            decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                        }
                        if (videoRotation == 0 || videoRotation == 180) {
                            decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                        }
                    }

                } else if (videoOrgRatio == 1) {
                    // Square clip: targets of 1 or wider narrow like the portrait case, and
                    // narrower targets use the opposite argument pairs depending on whether the
                    // view is as narrow as the target.
                    if (ratio >= 1) {

                        heightValue = (h * scale * videoOrgRatio / w);
                        widthValue = (w / videoOrgRatio / h / scale);

                        if (videoRotation == 90 || videoRotation == 270) {
                            decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                        }
                        if (videoRotation == 0 || videoRotation == 180) {
                            decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                        }

                    } else if (ratio < 1) {
                        if (screenRatio <= ratio) {
                            widthValue = (w / videoOrgRatio / h / scale);
                            heightValue = (h * videoOrgRatio / w / scale);

                            if (videoRotation == 90 || videoRotation == 270) {
                                decoderSurface.getRenderFilter().setCropRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                            }
                            if (videoRotation == 0 || videoRotation == 180) {
                                decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                            }
                        } else {
                            widthValue = (h * videoOrgRatio / w / scale);
                            heightValue = (w * scale / videoOrgRatio / h);
                            if (videoRotation == 90 || videoRotation == 270) {
                                decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                            }
                            if (videoRotation == 0 || videoRotation == 180) {
                                decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                            }
                        }

                    }

                } else if (videoOrgRatio > 1) {
                    // Landscape clip at a landscape target: the formulas match the portrait-clip
                    // branch for targets of 1 or wider.
                    if (ratio > 1) {
                        heightValue = (h * scale * videoOrgRatio / w);
                        widthValue = (w / videoOrgRatio / h / scale);
                        if (videoRotation == 90 || videoRotation == 270) {
                            decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                        }
                        if (videoRotation == 0 || videoRotation == 180) {
                            decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                        }
                    } else if (ratio < 1) {
                        // Landscape clip at a portrait target: when the view is as narrow as the
                        // target, widthValue goes to the crop and heightValue to the display;
                        // otherwise the pairs swap.
                        if (screenRatio <= ratio) {
                            widthValue = (w / videoOrgRatio / h / scale);
                            heightValue = (h * videoOrgRatio / w / scale);

                            if (videoRotation == 90 || videoRotation == 270) {
                                decoderSurface.getRenderFilter().setCropRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                            }
                            if (videoRotation == 0 || videoRotation == 180) {
                                decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                            }
                        } else {
                            widthValue = (h * videoOrgRatio / w / scale);
                            heightValue = (w * scale / videoOrgRatio / h);
                            if (videoRotation == 90 || videoRotation == 270) {
                                decoderSurface.getRenderFilter().setCropRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                            }
                            if (videoRotation == 0 || videoRotation == 180) {
                                decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                                decoderSurface.getRenderFilter().setDisplayRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                            }
                        }

                    } else if (ratio == 1) {

                        // Landscape clip at a square target in a 1080 x 1920 view: scale = 0.5625,
                        // and for a 16:9 clip widthValue = 1080 / 1.778 / 1920 / 0.5625 ≈ 0.5625,
                        // so the crop spans about 0.219 to 0.781. heightValue is the clip ratio
                        // itself, so the display spans about -0.389 to 1.389.
                        widthValue = (w / videoOrgRatio / h / scale);
                        heightValue = videoOrgRatio;

                        if (videoRotation == 90 || videoRotation == 270) {
                            decoderSurface.getRenderFilter().setCropRegion(0.5f - widthValue / 2.0f, 0.0f, 0.5f + widthValue / 2.0f, 1.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.5f - heightValue / 2.0f, 1.0f, 0.5f + heightValue / 2.0f);
                        }
                        if (videoRotation == 0 || videoRotation == 180) {
                            decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.5f - widthValue / 2.0f, 1.0f, 0.5f + widthValue / 2.0f);
                            decoderSurface.getRenderFilter().setDisplayRegion(0.5f - heightValue / 2.0f, 0.0f, 0.5f + heightValue / 2.0f, 1.0f);
                        }
                    }

                }

                // Sends the target ratio and the new container size to the decoder once the
                // regions are set.
                if (decoderSurface != null) {
                    decoderSurface.getRenderFilter().setRatio(ratio);
                    decoderSurface.updateSurfaceSize(surfaceWidth, surfaceHeight);
                }
            }

            // Requests two redraws, about 20 ms and 40 ms later, the first through the main-looper
            // handler and the second through this view, so a frame is drawn with the new regions
            // after the layout change.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    MPlayerView.this.requestRender();
                    MPlayerView.this.postDelayed(new Runnable() {
                        public void run() {
                            MPlayerView.this.requestRender();
                        }
                    }, 20L);
                }
            }, 20L);

        } catch (Exception e) {

        }
    }

    /**
     * Resets the crop and display regions to the whole frame and resizes the decoder's output to
     * the given size without touching the container; it does nothing before render setup.
     */
    public void updateDecoderSize(int width, int height) {
        if (this.decoderSurface != null) {
            this.decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.0f, 1.0f, 1.0f);
            this.decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.0f, 1.0f, 1.0f);
            this.decoderSurface.updateSurfaceSize(width, height);
        }
    }

    public void resumeIfDestroyed() {
        if (!surfaceDestroyed) {

        }
    }

    /**
     * Sets the render filter's background mode and bitmap; before render setup the null decoder
     * surface throws, and the exception is swallowed.
     */
    public void setOverlayBitmap(Bitmap bitmap, int type) {
        try {
            this.decoderSurface.getRenderFilter().setBackgroundMode(type);
            this.decoderSurface.getRenderFilter().setBackgroundBitmap(bitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Converts the color int's channels to 0 to 1 floats with alpha fixed at 1: 0xFF336699 gives
     * 51, 102 and 153, which become 0.2, 0.4 and 0.6. Exceptions, including a call before render
     * setup, are swallowed.
     */
    public void setClearColor(int color, int type) {
        try {
            float r = Color.red(color) * 1.0f;
            float g = Color.green(color) * 1.0f;
            float b = Color.blue(color) * 1.0f;
            this.decoderSurface.getRenderFilter().setBackgroundMode(type);
            this.decoderSurface.getRenderFilter().setBackgroundColor(r / 255.0f, g / 255.0f, b / 255.0f, 1.0F);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the flag straight to the decoder surface's paused state once it exists.
     */
    public void setDestroy(boolean destroy) {
        if (this.decoderSurface != null) {
            this.decoderSurface.setPaused(destroy);
        }

    }

    public void setOnMediaPlayerPreParedListener(MPlayerView.OnMediaPlayerPreParedListener listener) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    /**
     * Stores the reference itself; the render loop passes this field to drawFrame on every frame.
     * It must be set before the surface appears, since render setup binds it to the transition
     * list and the setup runnable reads its size.
     */
    public void setVideoBeanList(Vector<VideoBean> list) {
        this.videoBeanList = list;
    }

    /**
     * Attaches the texture view so its surface can be created, then lets the render loop start
     * drawing.
     */
    public void start() {
        this.ensureTextureView();
        this.resetTextureView();
        this.frameReady = true;
    }

    /**
     * Deactivates the decoder surface and clears passFirstFrame for the next poll.
     */
    public void stopRendering() {
        if (this.decoderSurface != null) {
            this.decoderSurface.deactivate();
        }
        this.passFirstFrame = false;

    }

    public int getPlayerCurrentPosition() {
        return 0;
    }

    /**
     * Seeks within the current window; nothing happens without a player.
     */
    public void setPlayVideoPosition(long position) {
        if (this.player != null) {
            this.player.seekTo(position);
        }
    }

    /**
     * Applies the speed, rewinds to 0 and pauses; a speed of 2.0 plays twice as fast once resumed.
     * The player must already be set.
     */
    public void setPlayVideoSpeed(float speed) {
        PlaybackParameters playbackParameters = new PlaybackParameters(speed);
        this.player.setPlaybackParameters(playbackParameters);
        this.player.seekTo(0L);
        this.player.setPlayWhenReady(false);
    }

    /**
     * Applies the speed only, keeping the current position and play state.
     */
    public void setPlayVideoSpeedAtRange(float speed) {
        PlaybackParameters playbackParameters = new PlaybackParameters(speed);
        this.player.setPlaybackParameters(playbackParameters);
    }

    public void setPlayerWhenReady(boolean val) {
        if (this.player != null) {
            this.player.setPlayWhenReady(val);
        }

    }

    /**
     * Applies the mode to the render filter when it exists, and requests a render either way.
     */
    public void setRatioMode(int mode) {
        if (getTestFilter() != null) {
            getTestFilter().applyRatioMode(mode);
        }
        requestRender();
    }

    /**
     * Calls activate on the decoder surface, the counterpart of the deactivate in stopRendering;
     * it does nothing before render setup.
     */
    public void pauseDecoder() {
        if (this.decoderSurface != null) {
            this.decoderSurface.activate();
        }

    }

    /**
     * Writes the static index, so it changes the value seen by every instance.
     */
    public void setCurrentVideoIndex(int index) {
        currentVideoIndex = index;
    }

    /**
     * Writes the static frameWaitMs on FrameBufferObjectOutputSurface, so the value reaches every
     * such surface; the write is made only after this view's decoder surface exists.
     */
    public void setDecodeMode(int mode) {
        if (this.decoderSurface != null) {
            FrameBufferObjectOutputSurface.frameWaitMs = mode;
        }

    }

    /**
     * Sets the player's volume, where 0 is silent and 1 is full; ignored without a player.
     */
    public void setVoice(float volume) {
        if (this.player != null) {
            this.player.setVolume(volume);
        }

    }

    public GlFxFilterList getArtFxFilterList() {
        return this.artFxFilterList;
    }

    public FrameLayout getContainerLayout() {
        return this.containerLayout;
    }

    public DecoderOutputSurface getDecoderSurface() {
        return this.decoderSurface;
    }

    public GlFilterList getFilterList() {
        return this.filterList;
    }

    public GlFxFilterList getFxFilterList() {
        return this.fxFilterList;
    }

    public GlFilterList getTransitionFilterList() {
        return this.transitionFilterList;
    }

    public GlImageFilterList getImageTypeVideoFilterList() {
        return this.imageTypeVideoFilterList;
    }

    /**
     * Returns null until the render thread has built the decoder surface.
     */
    public TestFliter getTestFilter() {
        return this.decoderSurface != null ? this.decoderSurface.getRenderFilter() : null;
    }

    public float getVideoOrgRatio() {
        return this.videoOrgRatio;
    }

    public float getVideoScale() {
        return this.videoScale;
    }

    public void setConcatenatingMediaSource(ConcatenatingMediaSource concatenatingMediaSource) {
        this.concatenatingMediaSource = concatenatingMediaSource;
    }

    public void setLoadingView(FrameLayout loadingView) {
        this.loadingView = loadingView;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setSectionVideoAdapter(RecyclerAdapter adapter) {
        this.sectionVideoAdapter = adapter;
    }

    /**
     * Unguarded: it needs the decoder surface to exist.
     */
    public void setSegValue(int segValue) {
        this.decoderSurface.getRenderFilter().applySegValue(segValue);
    }

    public void setAdjustFilterList(GlAdjustmentFilterList adjustFilterList) {
        this.adjustFilterList = adjustFilterList;
    }

    /**
     * Releases a SurfaceTexture kept after onSurfaceTextureDestroyed, so a later reattach makes a
     * new one instead of reusing it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }

    }

    /**
     * Records the texture size and builds the render pipeline on first availability. If the
     * texture was destroyed earlier, the saved SurfaceTexture is set back on the texture view. The
     * render thread makes the encoder context current, sets up the decoder surface with every
     * filter list, publishes its input surface, posts the first layout to the main thread, then
     * enters the render loop.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        if (this.surfaceDestroyed && this.textureView != null && this.surfaceTexture != null) {
            this.textureView.setSurfaceTexture(this.surfaceTexture);
        }

        this.textureWidth = width;
        // With hardware keys the reported height is used as is; otherwise the navigation bar
        // height from getNavigationBarHeight is added.
        if (!hasNoHardwareKeys(this.getContext())) {
            this.textureHeight = height;
        } else {
            this.textureHeight = height + getNavigationBarHeight(this.getContext());
        }

        this.viewWidth = this.textureWidth;
        this.viewHeight = this.textureHeight;

        this.surfaceWidth = textureWidth;
        this.surfaceHeight = textureHeight;

        // Later callbacks, such as after the texture is recreated, update only the sizes above and
        // keep the existing render thread.
        if (this.renderThread != null) {
            return;
        }

        this.renderThread = new Thread(new Runnable() {
            public void run() {
                // Created on the render thread but tied to the main looper, so its messages and
                // delayed posts run on the UI thread.
                MPlayerView.this.handler = new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            MPlayerView.this.pause();
                        }

                    }
                };
                // Wraps this SurfaceTexture in a Surface for the encoder and makes its EGL context
                // current on this thread, so the GL setup and drawing that follow run here.
                MPlayerView.this.encoderSurface = new EncoderSurface(new Surface(surfaceTexture));
                MPlayerView.this.encoderSurface.makeCurrent();
                // Built with a default GlFilter and the main filter list; the other lists are
                // attached before setup() is called.
                MPlayerView.this.decoderSurface = new DecoderOutputSurface(new GlFilter(), MPlayerView.this.filterList);
                MPlayerView.this.decoderSurface.attachStickerFilterList(MPlayerView.this.stickerFilterList);
                MPlayerView.this.decoderSurface.attachOverlayFilterList(MPlayerView.this.overlayFilterList);
                MPlayerView.this.decoderSurface.attachFxFilterList(MPlayerView.this.fxFilterList);
                MPlayerView.this.decoderSurface.attachArtFxFilterList(MPlayerView.this.artFxFilterList);
                MPlayerView.this.decoderSurface.attachImageFilterList(MPlayerView.this.imageTypeVideoFilterList);
                MPlayerView.this.decoderSurface.attachAdjustFilterList(MPlayerView.this.adjustFilterList);
                // Binds the transition list to the current video list, which must already be set.
                transitionFilterList.bindVideoBeans(videoBeanList);
                MPlayerView.this.decoderSurface.attachTransitionFilterList(transitionFilterList);
                // Output starts at the texture size and the input at a fixed 540 x 960; the output
                // is replaced with the current surface size after the layout runnable is posted.
                MPlayerView.this.decoderSurface.setOutputResolution(new Resolution(MPlayerView.this.textureWidth, MPlayerView.this.textureHeight));
                MPlayerView.this.decoderSurface.setInputResolution(new Resolution(540, 960));
                MPlayerView.this.decoderSurface.setFillMode(FillMode.CUSTOM);
                MPlayerView.this.decoderSurface.setContext(MPlayerView.this.appContext.getApplicationContext());
                MPlayerView.this.decoderSurface.setup();
                MPlayerView.this.decoderSurface.setSurfaceSize(MPlayerView.this.textureWidth, MPlayerView.this.textureHeight);
                MPlayerView.this.decoderSurface.getRenderFilter().setCropRegion(0.0f, 0.0f, 1.0f, 1.0f);
                MPlayerView.this.decoderSurface.getRenderFilter().setBackgroundColor(0.223f, 0.235f, 0.29f, 1.0f);
                MPlayerView.this.decoderSurface.getRenderFilter().setDisplayRegion(0.0f, 0.0f, 1.0f, 1.0f);


                // Template editing and ordinary editing each set their own color string as the
                // background color, both with mode 1.
                if (ConfigUtils.sIsTemplateEdit) {
                    setClearColor(ColorUtils.string2Int("#1e1e1e"), 1);
                } else {
                    setClearColor(ColorUtils.string2Int("#ffffff"), 1);
                }


                decoderSurface.getRenderFilter().applyRatioMode(1);
                decoderSurface.getRenderFilter().setHandler(handler);
                decoderSurface.getRenderFilter().setKeepFrames(keepFrames);

                // Published for finishLoading, which hands it to the player on the main thread.
                surface = MPlayerView.this.decoderSurface.getInputSurface();
                // Runs on the main thread. With several clips, displayRatio becomes 1 and the
                // layout follows the first clip's ratio name and value. With one clip, a restored
                // draft uses the draft ratio; otherwise the clip's original ratio is used. Each
                // layout is repeated after 200 or 300 ms. An empty list gets no layout.
                post(new Runnable() {
                    public void run() {
                        MPlayerView.this.finishLoading();

                        if (MPlayerView.this.videoBeanList.size() > 1) {
                            Log.d("MPlayerView", "run: mVideoBeanList.get(0) = " + MPlayerView.this.videoBeanList.get(0).getRatioName());
                            displayRatio = 1;
                            final VideoBean bean = videoBeanList.get(0);
                            updateVideoLayout(bean.getRatioName(), bean.getRatioValue(), bean);
                            postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        updateVideoLayout(bean.getRatioName(), bean.getRatioValue(), bean);
                                    } catch (Exception e) {

                                    }
                                }
                            }, 300L);
                        } else if (videoBeanList.size() == 1) {
                            if (DraftConfig.isFromDraft) {

                                // Exact float comparisons map 1 to 1:1, 0.8 to 4:5, 16/9 to 16:9
                                // and 9/16 to 9:16. A ratio matching none keeps the current label,
                                // while displayRatio still takes the draft value.
                                if (DraftConfig.draftRatio == 1) {
                                    aspectRatio = "1:1";
                                } else if (DraftConfig.draftRatio == 0.8f) {
                                    aspectRatio = "4:5";
                                } else if (DraftConfig.draftRatio == 16 / 9f) {
                                    aspectRatio = "16:9";
                                } else if (DraftConfig.draftRatio == 9 / 16f) {
                                    aspectRatio = "9:16";
                                }
                                final VideoBean bean = videoBeanList.get(0);
                                displayRatio = DraftConfig.draftRatio;
                                updateVideoLayout(aspectRatio, displayRatio, bean);
                                postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            updateVideoLayout(aspectRatio, displayRatio, bean);
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 200L);
                            } else {
                                final VideoBean bean = videoBeanList.get(0);
                                displayRatio = bean.getOriginalRatio();
                                updateVideoLayout("original", displayRatio, bean);
                                postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            updateVideoLayout("original", displayRatio, bean);
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 200L);
                            }
                        }
                    }
                });
                // Runs on the render thread right after the post, so it reads surfaceWidth and
                // surfaceHeight as they stand at that moment, which may be before the posted
                // layout has changed them.
                if (decoderSurface != null) {
                    decoderSurface.setOutputResolution(new Resolution(surfaceWidth, surfaceHeight));
                }

                Log.d("MPlayerView", "run: stop = " + stop);

                // Lets the thread finish setup without entering the loop when stop is true.
                if (stop) {
                    return;
                }

                MPlayerView.this.renderLoop();
            }
        });

        // Cleared before the thread starts so its check after setup sees false.
        stop = false;
        this.renderThread.start();
        // The immediate request does nothing if the new thread has not yet built the decoder
        // surface; the request 200 ms later covers that case.
        requestRender();

        postDelayed(new Runnable() {
            public void run() {
                requestRender();
            }
        }, 200L);

    }

    /**
     * Returns false, which per the TextureView contract keeps the SurfaceTexture alive. It is
     * saved for reuse by onSurfaceTextureAvailable and released in onDetachedFromWindow.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            this.surfaceDestroyed = true;
            this.surfaceTexture = surface;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        Log.d("MPlayerView", "onSurfaceTextureSizeChanged: height = " + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface OnMediaPlayerPreParedListener {
    }
}
