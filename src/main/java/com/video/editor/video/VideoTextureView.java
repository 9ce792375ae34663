/*
 * Shows one video overlay on an editing canvas: a TextureView inside an inflated content layout
 * that the user can drag, scale and rotate by touch. A Matrix (buttonsMatrix) and a corner-point
 * array are kept in step with the layout's margins, scale and rotation, so that
 * VideoControlButtons can draw its icons at the transformed corners and touches can be hit-tested.
 * The first onLayout posts a one-time task. It reads a frame and the duration with
 * MediaMetadataRetriever, sizes the content, then either centres it or restores the saved position
 * and transform. Once the TextureView's surface exists, it is handed to the ExoVideoPlayer and the
 * controls are shown. Touch handling picks one mode on ACTION_DOWN, applies small deltas on each
 * ACTION_MOVE, and reports a tap, edit or delete to the listener on release.
 */
package com.video.editor.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.video.editor.adapter.VideoStickerRvAdapter;
import com.video.editor.cool.R;
import com.video.editor.view.OverlayCenterHelpView;
import com.video.editor.view.TextureVideoViewOutlineProvider;

/**
 * Registers itself as the TextureView's SurfaceTextureListener in initView, so surface lifecycle
 * callbacks arrive here.
 */
public class VideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private Context context;

    /**
     * Holds the texture, back view and sticker image. Its margins set the position, and its
     * scaleX/scaleY and rotation (around the default centre pivot) set the transform that
     * buttonsMatrix mirrors.
     */
    private FrameLayout contentLayout;
    private TextureView textureView;
    private View backView;
    private ImageView stickerImage;
    private OverlayCenterHelpView centerHelpView;

    //当前文件路径
    private String filePath;

    //视频的宽高比
    private float videoRatio;

    /**
     * Taken from the decoded frame bitmap's size in onLayout, not from metadata keys.
     */
    private int videoWidth, videoHeight;

    //视频界面的缩放倍数
    private float scaleFactor;

    //视频界面的透明度
    private float videoOpacity = 1.0f;

    //视频信息
    private VideoBean videoBean;

    /**
     * Mirrors contentLayout's leftMargin in pixels, and textureTop mirrors its topMargin; both are
     * updated on every drag and snap.
     */
    private int textureLeft;
    private int textureTop;
    private int lastIndex;
    /**
     * Running product of every per-move scale step, starting at 1.0.
     */
    private float textureScale;
    /**
     * Running sum of every rotation step in degrees; it is not wrapped into any range.
     */
    private float textureDegree;
    /**
     * When true, the first layout reuses textureLeft, textureTop, textureScale and textureDegree
     * instead of centring, so these must be set before that layout runs.
     */
    private boolean recover;

    /**
     * Created when the view is built, so posted work runs on that thread's looper, after the
     * current layout pass finishes.
     */
    private Handler handler = new Handler();
    /**
     * Guards the one-time media load in onLayout; the four-argument constructor also presets it to
     * true when the file is missing.
     */
    private boolean posted = false;
    /**
     * Container size passed to the constructor. It drives the sizing choice in onLayout and the
     * centre lines used for snapping.
     */
    private int containerWidth;
    private int containerHeight;

    /**
     * Callbacks fired from onTouchEvent; a listener must be set before touches reach the view,
     * because it is dereferenced without a null check.
     */
    public interface onVideoActionListener {
        void onEdit();

        void onTap(VideoTextureView view);

        void onDelete(VideoTextureView view);

        void onGestureStart(VideoTextureView view);
    }

    private onVideoActionListener actionListener;

    private ExoVideoPlayer videoPlayer;
    private Surface surface;
    /**
     * Set on down and cleared after the first move that reports onGestureStart, so that callback
     * fires once per gesture.
     */
    private boolean touchActive;
    /**
     * Last seen pointer position, overwritten at the end of every move, so each move applies only
     * the change since the previous event.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Position at touch down, kept for the whole gesture to measure the tap slop.
     */
    private float tapOriginX;
    private float tapOriginY;
    private boolean tapCandidate;
    private boolean dragging;
    private boolean scaling;
    private boolean rotating;
    private boolean editPending;
    private boolean deletePending;
    private VideoControlButtons controlButtons;
    private StickerActionIcon rotateIcon;
    private StickerActionIcon editIcon;
    private StickerActionIcon deleteIcon;
    /**
     * Fraction of the texture size used by setMask; maskVertical picks height over width, and
     * maskFromEnd keeps the far part instead of the near part.
     */
    private float maskRatio;
    private boolean maskVertical;
    private boolean maskFromEnd;
    /**
     * While true, onTouchEvent defers to the default View handling and no gesture state changes.
     */
    private boolean locked;
    /**
     * Latches that keep the centre snap from repeating while the content stays inside the snap
     * band.
     */
    private boolean horizontallyCentered;
    private boolean verticallyCentered;

    /**
     * Maps baseCornerPoints, in the content's unscaled local pixels, into this view's coordinates.
     * It must be changed together with contentLayout's margins, scale and rotation, or the icons
     * and hit tests drift away from the video.
     */
    private Matrix buttonsMatrix;
    /**
     * Ten floats: x,y of the top-left, top-right, bottom-right and bottom-left corners, then the
     * centre at indices 8 and 9.
     */
    private float[] baseCornerPoints;
    /**
     * Output of buttonsMatrix.mapPoints. The same array is passed to controlButtons, so refilling
     * it and invalidating is enough to move the icons.
     */
    private float[] cornerPoints;

    public VideoTextureView(Context context){
        super(context);
        initView(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Inflated with a null parent, so the layout params are assigned later in onLayout once
        // the video size is known.
        this.contentLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.overlay_video_layout, null);
        setBackgroundColor(Color.TRANSPARENT);
        textureScale = 1.0f;
        textureDegree = 0.0f;
        textureView = contentLayout.findViewById(R.id.textureview);
        textureView.setSurfaceTextureListener(this);
        stickerImage=contentLayout.findViewById(R.id.imageview);
        backView = contentLayout.findViewById(R.id.backview);
        backView.setOutlineProvider(new TextureVideoViewOutlineProvider(ConvertUtils.dp2px(15f)));
        backView.setClipToOutline(true);
        // Index 0 keeps the content below controlButtons, which is added afterwards and therefore
        // draws on top.
        addView(contentLayout, 0);
        buttonsMatrix = new Matrix();
        baseCornerPoints = new float[10];
        cornerPoints = new float[10];
        this.rotateIcon = new StickerActionIcon(context);
        rotateIcon.setIconResource(R.drawable.ic_rotate);
        editIcon = new StickerActionIcon(context);
        editIcon.setIconResource(R.drawable.text_editing);
        deleteIcon = new StickerActionIcon(context);
        deleteIcon.setIconResource(R.drawable.text_delete);
        controlButtons = new VideoControlButtons(context);
        controlButtons.setCornerPoints(cornerPoints);
        controlButtons.setZoomIcon(rotateIcon);
        controlButtons.setEditIcon(editIcon);
        controlButtons.setDeleteIcon(deleteIcon);
        addView(controlButtons);
        // Stays hidden until onSurfaceTextureAvailable attaches the surface to the player.
        controlButtons.setVisibility(GONE);
    }

    /**
     * Maps the four corners of contentLayout's unscaled size through the affine entries of
     * buttonsMatrix, then tests the first pointer. The point order x0, x1, x3, x2 walks top-left,
     * top-right, bottom-right, bottom-left, which isPointInQuad needs. Example: a matrix that only
     * translates by (100,50), with a 200x100 content, gives the corners (100,50), (300,50),
     * (300,150), (100,150).
     */
    private boolean hitsContent(MotionEvent event) {
        float[] values = new float[9];
        buttonsMatrix.getValues(values);
        float x0 = values[Matrix.MSCALE_X] * 0.0F + values[Matrix.MSKEW_X] * 0.0F + values[Matrix.MTRANS_X];
        float y0 = values[Matrix.MSKEW_Y] * 0.0F + values[Matrix.MSCALE_Y] * 0.0F + values[Matrix.MTRANS_Y];
        float x1 = values[Matrix.MSCALE_X] * contentLayout.getWidth() + values[Matrix.MSKEW_X] * 0.0F + values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MSKEW_Y] * contentLayout.getWidth() + values[Matrix.MSCALE_Y] * 0.0F + values[Matrix.MTRANS_Y];
        float x2 = values[Matrix.MSCALE_X] * 0.0F + values[Matrix.MSKEW_X] * contentLayout.getHeight() + values[Matrix.MTRANS_X];
        float y2 = values[Matrix.MSKEW_Y] * 0.0F + values[Matrix.MSCALE_Y] * contentLayout.getHeight() + values[Matrix.MTRANS_Y];
        float x3 = values[Matrix.MSCALE_X] * contentLayout.getWidth() + values[Matrix.MSKEW_X] * contentLayout.getHeight() + values[Matrix.MTRANS_X];
        float y3 = values[Matrix.MSKEW_Y] * contentLayout.getWidth() + values[Matrix.MSCALE_Y] * contentLayout.getHeight() + values[Matrix.MTRANS_Y];

        return isPointInQuad(new float[]{x0, x1, x3, x2}, new float[]{y0, y1, y3, y2}, event.getX(0), event.getY(0));
    }

    /**
     * Returns atan2 in degrees, from -180 to 180, measured from the mapped centre. Screen y grows
     * downward, so a point right of the centre gives 0 and a point directly below gives 90.
     */
    private float angleToCenter(float x, float y) {
        double dy = y - cornerPoints[9];
        double dx = x - cornerPoints[8];
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    //点与四条边组成的四个三角形面积之和不大于四边形面积时，点在四边形内
    private boolean isPointInQuad(float[] quadPointsX, float[] quadPointsY, float px, float py) {
        // a and b are adjacent sides, so a*b is the area only because the quad is a rectangle;
        // uniform scale and rotation keep it one.
        double a = Math.hypot(quadPointsX[0] - quadPointsX[1], quadPointsY[0] - quadPointsY[1]);
        double b = Math.hypot(quadPointsX[1] - quadPointsX[2], quadPointsY[1] - quadPointsY[2]);
        double c = Math.hypot(quadPointsX[3] - quadPointsX[2], quadPointsY[3] - quadPointsY[2]);
        double d = Math.hypot(quadPointsX[0] - quadPointsX[3], quadPointsY[0] - quadPointsY[3]);
        double pa = Math.hypot(px - quadPointsX[0], py - quadPointsY[0]);
        double pb = Math.hypot(px - quadPointsX[1], py - quadPointsY[1]);
        double pc = Math.hypot(px - quadPointsX[2], py - quadPointsY[2]);
        double pd = Math.hypot(px - quadPointsX[3], py - quadPointsY[3]);
        // Heron's formula for each triangle made of the point and one edge. Example: for the
        // rectangle 0..200 by 0..100, the point (50,50) gives 5000+7500+5000+2500 = 20000, equal
        // to the area, so it is inside. The point (250,50) gives 5000+2500+5000+12500 = 25000, so
        // it is outside.
        double tri1 = Math.sqrt(((a + pa + pb) / 2) * ((a + pa + pb) / 2 - a) * ((a + pa + pb) / 2 - pa) * ((a + pa + pb) / 2 - pb));
        double tri2 = Math.sqrt(((b + pb + pc) / 2) * ((b + pb + pc) / 2 - b) * ((b + pb + pc) / 2 - pb) * ((b + pb + pc) / 2 - pc));
        double tri3 = Math.sqrt(((c + pc + pd) / 2) * ((c + pc + pd) / 2 - c) * ((c + pc + pd) / 2 - pc) * ((c + pc + pd) / 2 - pd));
        double tri4 = Math.sqrt(((d + pd + pa) / 2) * ((d + pd + pa) / 2 - d) * ((d + pd + pa) / 2 - pd) * ((d + pd + pa) / 2 - pa));
        double quadArea = a * b;
        double sumArea = tri1 + tri2 + tri3 + tri4;
        if (sumArea < quadArea) {
            return true;
        } else return Math.abs(quadArea - sumArea) < 0.5;
    }

    /**
     * Releases the player given through setVideoPlayer, if any, when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!posted) {
            posted = true;
            // Posting delays the work until after this layout pass, so getMeasuredWidth and
            // getMeasuredHeight hold real sizes.
            handler.post(() -> {
                try {
                    MediaMetadataRetriever mds = new MediaMetadataRetriever();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // On Android Q and later, paths inside the app's package directory are
                        // opened directly; other paths go through a content Uri from
                        // SaveBitmapUtils.
                        if (filePath.contains(context.getPackageName())) {
                            mds.setDataSource(filePath);
                        } else {
                            mds.setDataSource(context, SaveBitmapUtils.getVideoContentUri(context, filePath));
                        }
                    } else {
                        mds.setDataSource(filePath);
                    }
                    mds.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    // If no frame is returned, it retries at 3000 microseconds. A null from both
                    // calls makes bitmap.getWidth throw, which ends in the catch block below.
                    Bitmap bitmap = mds.getFrameAtTime();
                    if (bitmap == null) {
                        bitmap = mds.getFrameAtTime(3000L);
                    }
                    int videoWidth = bitmap.getWidth();
                    int videoHeight = bitmap.getHeight();
                    this.videoWidth = videoWidth;
                    this.videoHeight = videoHeight;
                    // The duration metadata is a millisecond string; a missing or non-numeric
                    // value throws and takes the error path.
                    int duration = Integer.valueOf(mds.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mds.release();
                    videoRatio = videoWidth * 1.0f / videoHeight;
                    videoBean.setPath(filePath);
                    videoBean.setDuration(duration);
                    videoBean.setStartTime(0L);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Matching orientations of container and video divide the measured width by
                    // 1.5. A landscape container with a portrait or square video divides by 3.5,
                    // and every other case divides by 1.5. Example: a portrait container, a
                    // measured width of 1080 and a 1920x1080 video reach the last branch, giving a
                    // width of 720 and a height of round(720/1.777...) = 405.
                    if (containerWidth > containerHeight && videoWidth > videoHeight || containerHeight > containerWidth && videoHeight > videoWidth) {
                        params.width = Math.round(getMeasuredWidth() / 1.5f);
                        scaleFactor = 1.5f;
                    } else if (containerWidth > containerHeight) {
                        if (videoHeight > videoWidth) {
                            params.width = Math.round(getMeasuredWidth() / 3.5f);
                            scaleFactor = 3.5f;
                        } else {
                            params.width = Math.round(getMeasuredWidth() / 3.5f);
                            scaleFactor = 3.5f;
                        }
                    } else {
                        if (videoWidth > videoHeight) {
                            params.width = Math.round(getMeasuredWidth() / 1.5f);
                            scaleFactor = 1.5f;
                        } else {
                            params.width = Math.round(getMeasuredWidth() / 1.5f);
                            scaleFactor = 1.5f;
                        }
                    }
                    params.height = Math.round(params.width / this.videoRatio);

                    // Centres the content; with the example above, leftMargin = (1080-720)/2 =
                    // 180.
                    params.leftMargin = (getMeasuredWidth() - params.width) / 2;
                    params.topMargin = (getMeasuredHeight() - params.height) / 2;

                    baseCornerPoints[0] = 0.0f;
                    baseCornerPoints[1] = 0.0f;
                    baseCornerPoints[2] = params.width;
                    baseCornerPoints[3] = 0.0f;
                    baseCornerPoints[4] = params.width;
                    baseCornerPoints[5] = params.height;
                    baseCornerPoints[6] = 0.0f;
                    baseCornerPoints[7] = params.height;
                    baseCornerPoints[8] = params.width / 2f;
                    baseCornerPoints[9] = params.height / 2f;
                    // For a fresh overlay, buttonsMatrix starts as identity from initView and only
                    // gains the centring translation. In recover mode the matrix is left
                    // untouched, so it must already hold the saved values, for example from
                    // setButtonsMatrix, for the corners to match the restored layout.
                    if (!recover) {
                        buttonsMatrix.postTranslate(params.leftMargin, params.topMargin);
                    } else {
                        params.leftMargin = this.textureLeft;
                        params.topMargin = this.textureTop;
                        contentLayout.setScaleX(this.textureScale);
                        contentLayout.setScaleY(this.textureScale);
                        contentLayout.setRotation(this.textureDegree);
                    }
                    // Refreshes cornerPoints so the shared array gives controlButtons the new
                    // corners before it redraws.
                    buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                    textureLeft = params.leftMargin;
                    textureTop = params.topMargin;
                    contentLayout.setLayoutParams(params);
                    controlButtons.invalidate();
                } catch (Exception e) {
                    // On any failure, a local "add_overlay_error" broadcast is sent and a toast is
                    // shown on the top activity's decor view; a failure of the toast itself is
                    // ignored.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("add_overlay_error"));
                    try {
                        ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception e1) {
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            // The Surface wraps the TextureView's SurfaceTexture and becomes the player's video
            // output. If videoPlayer is still null the call throws, the exception is caught, and
            // the controls stay hidden.
            surface = new Surface(surfaceTexture);
            videoPlayer.exoPlayer.setVideoSurface(surface);
            controlButtons.setVisibility(VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (centerHelpView != null) {
            centerHelpView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            // A primary or secondary pointer lifting ends the whole mode, so the remaining finger
            // moves nothing until a new down. A transform gesture that never moved past the slop
            // counts as a tap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                boolean handled = true;
                if (dragging || scaling || rotating) {
                    if (tapCandidate) {
                        actionListener.onTap(this);
                    }
                } else if (editPending) {
                    actionListener.onEdit();
                } else if (deletePending) {
                    actionListener.onDelete(this);
                } else {
                    handled = false;
                }
                if (centerHelpView != null) {
                    centerHelpView.setIsShowRotateValue(false);
                    centerHelpView.setIsCenterHorizontal(false);
                    centerHelpView.setIsCenterVertical(false);
                }
                dragging = false;
                scaling = false;
                rotating = false;
                editPending = false;
                deletePending = false;
                return handled;
            // Checks run in order: rotate icon, content, edit icon, delete icon. An icon lying
            // over the content therefore wins only if it is the rotate icon.
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                tapOriginX = touchDownX;
                tapOriginY = touchDownY;
                touchActive = true;
                tapCandidate = true;
                if (rotateIcon.contains(event)) {
                    scaling = true;
                } else if (hitsContent(event)) {
                    long time = System.currentTimeMillis();
                    dragging = true;
                    controlButtons.setDraw(true);
                } else if (editIcon.contains(event)) {
                    editPending = true;
                } else if (deleteIcon.contains(event)) {
                    deletePending = true;
                } else {
                    tapCandidate = false;
                    touchActive = false;
                    controlButtons.setDraw(false);
                    // Returning false for a miss means this view gets no further events of this
                    // gesture, so they can reach views underneath.
                    return false;
                }
                return true;
            // A second finger switches to scaling. The reference stays on pointer 0, and moves
            // read pointer 0, so scale and rotation follow the first finger around the centre
            // rather than the distance between two fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchDownX = event.getX(0);
                touchDownY = event.getY(0);
                tapOriginX = touchDownX;
                tapOriginY = touchDownY;
                touchActive = true;
                tapCandidate = true;
                scaling = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the amount returned by ConvertUtils.dp2px(3.0f) or more cancels the tap.
                if (Math.abs(event.getX() - tapOriginX) >= ConvertUtils.dp2px(3.0f) || (Math.abs(event.getY() - tapOriginY) >= ConvertUtils.dp2px(3.0f))) {
                    tapCandidate = false;
                }
                // Tells the listener once per gesture, on the first move, that a transform has
                // begun.
                if (touchActive && (scaling || rotating || dragging)) {
                    actionListener.onGestureStart(this);
                    touchActive = false;
                }

                if (scaling) {
                    // Scale is the ratio of the finger's distance from the centre now to its
                    // distance at the last event. Example: 100 px before and 120 px now gives 1.2,
                    // which is multiplied into textureScale.
                    float v1x = touchDownX - cornerPoints[8];
                    float v1y = touchDownY - cornerPoints[9];
                    float hypot = (float) Math.sqrt(v1x * v1x + v1y * v1y);
                    float v2x = event.getX() - cornerPoints[8];
                    float v2y = event.getY() - cornerPoints[9];
                    float scale = (float) Math.sqrt(v2x * v2x + v2y * v2y) / hypot;
                    textureScale = textureScale * scale;
                    contentLayout.setScaleX(textureScale);
                    contentLayout.setScaleY(textureScale);
                    // Scales about the mapped centre to match contentLayout, whose default pivot
                    // is its centre, so the matrix and the view stay aligned.
                    buttonsMatrix.postScale(scale, scale, cornerPoints[8], cornerPoints[9]);
                    buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                    // Angles are taken after the rescale; the centre is unchanged because scaling
                    // is about the centre. Example: the finger moving from 0 to 10 degrees around
                    // the centre rotates both the matrix and the view by 10.
                    float angle1 = angleToCenter(touchDownX, touchDownY);
                    float angle2 = angleToCenter(event.getX(), event.getY());
                    float angleDiff = angle2 - angle1;
                    buttonsMatrix.postRotate(angleDiff, cornerPoints[8], cornerPoints[9]);
                    buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                    textureDegree += angleDiff;
                    contentLayout.setRotation(textureDegree);
                    controlButtons.invalidate();
                    if (centerHelpView != null) {
                        centerHelpView.setIsShowRotateValue(true);
                        centerHelpView.setRotateValue(textureDegree);
                    }
                } else if (rotating) {
                    float angle1 = angleToCenter(touchDownX, touchDownY);
                    float angle2 = angleToCenter(event.getX(), event.getY());
                    float angleDiff = angle2 - angle1;

                    buttonsMatrix.postRotate(angleDiff, cornerPoints[8], cornerPoints[9]);
                    buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                    textureDegree += angleDiff;
                    contentLayout.setRotation(textureDegree);

                    controlButtons.invalidate();
                } else if (dragging) {
                    // Deltas are cut to whole pixels because margins are ints. The same int values
                    // go into the matrix, so the two stay equal even though the fraction of each
                    // move is dropped.
                    int xx = (int) (event.getX() - touchDownX);
                    int yy = (int) (event.getY() - touchDownY);
                    buttonsMatrix.postTranslate(xx, yy);
                    buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                    FrameLayout.LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
                    int left = params.leftMargin + xx;
                    int top = params.topMargin + yy;
                    textureLeft = left;
                    textureTop = top;
                    params.leftMargin = left;
                    params.topMargin = top;
                    contentLayout.setLayoutParams(params);

                    controlButtons.invalidate();
                    // The midpoint between the top-left and top-right x values, minus the
                    // container's centre x. Example: top-left at 183 and top-right at 903 in a
                    // 1080-wide container give 360 + 183 - 540 = 3.
                    int space = Math.round(cornerPoints[2] - cornerPoints[0]) / 2 + (int) cornerPoints[0] - containerWidth / 2;
                    // Snaps to centre only once per approach: horizontallyCentered latches until
                    // the gap again reaches ConvertUtils.dp2px(5f). This keeps it from snapping and
                    // vibrating on every move while inside the band.
                    if (Math.abs(space) < ConvertUtils.dp2px(5f) && !horizontallyCentered) {
                        // Equal to -space; in the example it is -3. It is applied to both the
                        // matrix and the margins so they stay together.
                        int moveSpace = containerWidth / 2 - (Math.round(cornerPoints[2] - cornerPoints[0]) / 2 + (int) cornerPoints[0]);
                        buttonsMatrix.postTranslate(moveSpace, 0);
                        buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                        left = params.leftMargin + moveSpace;
                        top = params.topMargin + 0;
                        textureLeft = left;
                        textureTop = top;
                        params.leftMargin = left;
                        params.topMargin = top;
                        contentLayout.setLayoutParams(params);
                        controlButtons.invalidate();
                        if (centerHelpView != null) {
                            centerHelpView.setIsCenterHorizontal(true);
                            VibrateUtils.vibrate(10);
                        }
                        horizontallyCentered = true;
                    } else if (Math.abs(space) >= ConvertUtils.dp2px(5f)) {
                        if (centerHelpView != null) {
                            centerHelpView.setIsCenterHorizontal(false);
                        }
                        horizontallyCentered = false;
                    }
                    // Uses the top-left and bottom-right y values, whose midpoint is the centre y
                    // when the content is not rotated, compared with the container's centre y.
                    space = Math.round(cornerPoints[5] - cornerPoints[1]) / 2 + (int) cornerPoints[1] - containerHeight / 2;
                    if (Math.abs(space) < ConvertUtils.dp2px(5f) && !verticallyCentered) {
                        int moveSpace = containerHeight / 2 - (Math.round(cornerPoints[5] - cornerPoints[1]) / 2 + (int) cornerPoints[1]);
                        buttonsMatrix.postTranslate(0, moveSpace);
                        buttonsMatrix.mapPoints(cornerPoints, baseCornerPoints);
                        left = params.leftMargin + 0;
                        top = params.topMargin + moveSpace;
                        textureLeft = left;
                        textureTop = top;
                        params.leftMargin = left;
                        params.topMargin = top;
                        contentLayout.setLayoutParams(params);
                        controlButtons.invalidate();
                        if (centerHelpView != null) {
                            centerHelpView.setIsCenterVertical(true);
                            VibrateUtils.vibrate(10);
                        }
                        verticallyCentered = true;
                    } else if (Math.abs(space) >= ConvertUtils.dp2px(5f)) {
                        if (centerHelpView != null) {
                            centerHelpView.setIsCenterVertical(false);
                        }
                        verticallyCentered = false;
                    }
                }
                // Resets the reference so the next move applies only the new change.
                touchDownX = event.getX();
                touchDownY = event.getY();
                return true;
        }
        // Other actions, such as a cancel, are consumed without resetting the gesture flags.
        return true;
    }

    public void clearSurface() {
        // Drops this view's reference to the Surface; nothing else is changed here.
        this.surface=null;
    }

    public void clearMask() {
        this.maskRatio = 0.0f;
        this.maskVertical = false;
        this.maskFromEnd = false;
        // Restores a clip covering the full current texture size, undoing setMask.
        textureView.setClipBounds(new Rect(0, 0, textureView.getWidth(), textureView.getHeight()));
        textureView.setClipToOutline(true);
        requestLayout();
    }

    /**
     * Returns the live matrix, so changes made by the caller affect hit testing and icon placement
     * directly.
     */
    public Matrix getButtonsMatrix() {
        return buttonsMatrix;
    }

    /**
     * Returns the array shared with controlButtons, not a copy.
     */
    public float[] getCornerPoints() {
        return cornerPoints;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public float getMaskRatio() {
        return maskRatio;
    }

    /**
     * A copy of the nine matrix values, in the form setButtonsMatrix accepts for a later restore.
     */
    public float[] getMatrixValue() {
        float[] matrixValue = new float[9];
        this.buttonsMatrix.getValues(matrixValue);
        return matrixValue;
    }

    public Bitmap getBitmap(){
        // TextureView.getBitmap returns null while no surface texture is available.
        return this.textureView.getBitmap();
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getTextureDegree() {
        return textureDegree;
    }

    public int getTextureLeft() {
        return textureLeft;
    }

    public float getTextureScale() {
        return textureScale;
    }

    public int getTextureTop() {
        return textureTop;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public int getVideoHieght() {
        return videoHeight;
    }

    public float getVideoOpacity() {
        return videoOpacity;
    }

    public float getVideoRatio() {
        return videoRatio;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isMaskFromEnd() {
        return maskFromEnd;
    }

    public boolean isMaskVertical() {
        return maskVertical;
    }

    public boolean isTextureTransformed() {
        // Exact comparison: any drift of the scale from 1.0 or of the angle from 0 counts as
        // transformed.
        return (this.textureScale != 1.0d || this.textureDegree != 0.0d);
    }

    public void resetMask() {
        // Resets only the stored mask values; unlike clearMask, it leaves the texture's clip
        // bounds as they are.
        maskRatio = 0.0f;
        maskVertical = false;
        maskFromEnd = false;
    }

    public void setButtonsMatrix(float[] matrixValue) {
        // Expects nine values, as from getMatrixValue. cornerPoints is not remapped here; that
        // happens on the next onLayout or move.
        this.buttonsMatrix.setValues(matrixValue);
    }

    public void setEdit(boolean edit) {
        this.controlButtons.setDraw(edit);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setLock(boolean lock) {
        // Checked at the start of every onTouchEvent.
        locked = lock;
    }

    /**
     * The ratio is a fraction of the current texture size, so this only clips as intended after
     * the texture has been laid out. Example: height 400 and ratio 0.25 keep rows 100 to 400 when
     * vertical and end are both true, and rows 0 to 100 when vertical is true and end is false.
     */
    public void setMask(boolean vertical, boolean end, float ratio) {
        maskRatio = ratio;
        maskVertical = vertical;
        maskFromEnd = end;
        if (vertical) {
            if (end) {
                textureView.setClipBounds(new Rect(0, Math.round(textureView.getHeight() * maskRatio), textureView.getWidth(), textureView.getHeight()));
                textureView.setClipToOutline(true);
                requestLayout();
            } else {
                textureView.setClipBounds(new Rect(0, 0, textureView.getWidth(), Math.round(textureView.getHeight() * maskRatio)));
                textureView.setClipToOutline(true);
                requestLayout();
            }
        } else {
            if (end) {
                textureView.setClipBounds(new Rect(Math.round(textureView.getWidth() * maskRatio), 0, textureView.getWidth(), textureView.getHeight()));
                textureView.setClipToOutline(true);
                requestLayout();
            } else {
                textureView.setClipBounds(new Rect(0, 0, Math.round(textureView.getWidth() * maskRatio), textureView.getHeight()));
                textureView.setClipToOutline(true);
                requestLayout();
            }
        }
    }

    public void setOverlayCenterHelpView(OverlayCenterHelpView view) {
        // The view must not be null. Attaching it shows it and clears both centre guides.
        centerHelpView = view;
        centerHelpView.setVisibility(VISIBLE);
        centerHelpView.setIsCenterHorizontal(false);
        centerHelpView.setIsCenterVertical(false);
    }

    public void setRecover(boolean recover) {
        // Only has effect if set before the first onLayout's posted task runs.
        this.recover = recover;
    }

    /**
     * A non-zero resId insets the texture by ConvertUtils.dp2px(10f) and the back view by
     * ConvertUtils.dp2px(2f) so the sticker image shows around them. A resId of 0 restores full size
     * and hides the back view.
     */
    public void setStickerPath(int resId) {
        if(stickerImage!=null){
            stickerImage.setImageResource(resId);
            if(resId!=0){
                FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) textureView.getLayoutParams();
                lp.width=-1;
                lp.height=-1;
                lp.setMargins(ConvertUtils.dp2px(10f),ConvertUtils.dp2px(10f),ConvertUtils.dp2px(10f),ConvertUtils.dp2px(10f));
                lp.gravity= Gravity.CENTER;
                textureView.setLayoutParams(lp);
                FrameLayout.LayoutParams lp1=(FrameLayout.LayoutParams) backView.getLayoutParams();
                lp1.width=-1;
                lp1.height=-1;
                lp1.setMargins(ConvertUtils.dp2px(2f),ConvertUtils.dp2px(2f),ConvertUtils.dp2px(2f),ConvertUtils.dp2px(2f));
                lp1.gravity= Gravity.CENTER;
                backView.setLayoutParams(lp1);
                backView.setVisibility(VISIBLE);
                // The back view's corner radius follows a static flag on VideoStickerRvAdapter:
                // 15dp when it is true, 5dp when it is false.
                if(VideoStickerRvAdapter.roundedCorners){
                    backView.setOutlineProvider(new TextureVideoViewOutlineProvider(ConvertUtils.dp2px(15f)));
                }else{
                    backView.setOutlineProvider(new TextureVideoViewOutlineProvider(ConvertUtils.dp2px(5f)));
                }
                backView.setClipToOutline(true);
                requestLayout();
            }else{
                FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) textureView.getLayoutParams();
                lp.width=-1;
                lp.height=-1;
                lp.setMargins(0,0,0,0);
                lp.gravity= Gravity.CENTER;
                textureView.setLayoutParams(lp);
                FrameLayout.LayoutParams lp1=(FrameLayout.LayoutParams) backView.getLayoutParams();
                lp1.width=-1;
                lp1.height=-1;
                lp1.setMargins(0,0,0,0);
                lp1.gravity= Gravity.CENTER;
                backView.setLayoutParams(lp1);
                backView.setVisibility(GONE);
                requestLayout();
            }
        }
    }

    public void setTextureDegree(float textureAngle) {
        // Only stored; it reaches contentLayout in onLayout when recover is set. The same holds
        // for the other texture setters.
        this.textureDegree = textureAngle;
    }

    public void setTextureLeft(int left) {
        this.textureLeft = left;
    }

    public void setTextureScale(float textureScale) {
        this.textureScale = textureScale;
    }

    public void setTextureTop(int top) {
        this.textureTop = top;
    }

    public void setVideoActionListener(onVideoActionListener listener) {
        this.actionListener = listener;
    }

    public void setVideoOpacity(float videoOpacity) {
        this.videoOpacity = videoOpacity;
        // Alpha on contentLayout also fades the sticker image and the back view, not only the
        // video.
        contentLayout.setAlpha(videoOpacity);
    }

    public void setVideoPlayer(ExoVideoPlayer videoPlayer) {
        // Must be set before the surface becomes available, since onSurfaceTextureAvailable reads
        // it.
        this.videoPlayer = videoPlayer;
    }

    /**
     * this(context) runs initView first, so the views exist before the fields are set. When
     * FileUtils.isFileExists returns false, posted starts true and onLayout never loads the video.
     */
    public VideoTextureView(Context context, String filePath, int width, int height) {
        this(context);
        // Container dimensions used for the sizing choice and for the centre snap lines.
        this.containerWidth = width;
        this.containerHeight =height;
        this.filePath = filePath;
        posted = !FileUtils.isFileExists(this.filePath);
        // Filled with path, duration and start time by the onLayout task.
        this.videoBean = new VideoBean();
    }
}
