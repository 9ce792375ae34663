/*
 * Previews a slideshow of the intent's photos dressed in a theme template, and renders it to an
 * MP4 with ffmpeg, optionally with a cropped music track. Setup decodes every photo on a worker
 * thread into three index-aligned bitmap lists. It then loads the selected template, whose folder
 * (downloaded and unzipped on first use) drives either a frame-overlay mode or a square-placement
 * mode. Preview runs as a chain of 100 ms ticks on playbackHandler that maps the tick count to a
 * photo index, while MediaPlayer loops the music alongside. Export stops the preview, hands
 * totalFrames to TemplateUtils to export frames, encodes and muxes them with ffmpeg, then places
 * the file in DCIM and opens the share screen.
 */
package com.video.editor.themetemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.ShareActivity;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.base.common.utils.VideoProgressDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.image.singleselector.view.imagezoom.ImageViewTouch;
import com.video.editor.gallery.view.imagezoom.ImageViewTouchBase;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.view.ThemeTemplateQualityDialog;
import com.video.music.NewMusicActivity;
import com.hw.photomovie.crop.MusicCropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Implements three callbacks: a quality choice in the dialog starts the export, a title tab click
 * refills the current template slice, and a template item click loads that template or downloads
 * it first.
 */
public class ThemeTemplatePhotoDetailActivity extends AppCompatActivity implements ThemeTemplateQualityDialog.QualitySelectListener,  ThemeTemplateTitleAdapter.OnTitleItemClickEvent, ThemeTemplateImageDetailAdapter.OnItemClickEvent {

    private ImageView cancelButton;
    private TextView saveButton;
    private ImageView playButton;
    private SeekBar videoSeekBar;
    private ImageView volumeButton;
    private ImageView addMusicButton;

    private TextView positionText;
    private TextView durationText;

    private ImageViewTouch playImage;

    private LinearLayout volumeLayout;

    private RecyclerView titleRecyclerView;
    private RecyclerView templateRecyclerView;

    /**
     * Replaced by the intent list in initViews; a photo that fails to decode is removed, so its
     * size matches the bitmap lists. Its size also sets the duration: 2000 ms per photo above 8
     * photos, 3000 ms otherwise.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * The first photo, decoded once. Its size fixes the canvas that every frame-mode composite is
     * drawn on, and outside square mode it sets the export's aspect ratio.
     */
    private Bitmap coverBitmap;
    /**
     * One blurred background per photo, shown behind the original photo in square mode and passed
     * to the square export.
     */
    private ArrayList<Bitmap> bgBitmaps = new ArrayList<>();
    /**
     * Unmodified copies of each photo, drawn by ShowSquareView in square mode. Index i in
     * bgBitmaps, originalBitmaps and foreBitmaps always refers to the same photo.
     */
    private ArrayList<Bitmap> originalBitmaps = new ArrayList<>();

    /**
     * Cover-sized composites (blurred background plus fitted photo). They are shown in foreImage
     * in frame mode and exported when there is more than one photo.
     */
    private ArrayList<Bitmap> foreBitmaps = new ArrayList<>();
    private ImageViewTouch foreImage;
    private FrameLayout frameLayout;
    private FrameLayout squareLayout;
    private ImageView frameLeftTop;
    private ImageView frameTop;
    private ImageView frameRightTop;
    private ImageView frameLeftBottom;
    private ImageView frameBottom;
    private ImageView frameRightBottom;
    private ImageView frameMiddle;
    private ImageView frameFilter;

    private RotateLoading loadingView;

    private MediaPlayer musicPlayer;
    private MusicCompletionListener musicCompletionListener;
    private LinearLayout musicVolumeLayout;
    private SeekBar musicVolumeSeekBar;
    /**
     * Set only after a cropped track has been prepared. Every music start and pause, and the
     * export's audio branch, check it.
     */
    private boolean hasMusic;
    /**
     * Track picked in the music list. onResume drops the music when this file no longer exists.
     */
    private String cropMusicPath;
    /**
     * Cropped track returned by the crop screen; it is both the player source and the ffmpeg audio
     * input.
     */
    private String musicOutputPath;
    /**
     * Length of the cropped track in ms. At export it decides whether the audio is looped to cover
     * the video.
     */
    private long musicDurationMs;

    /**
     * Tracks whether the volume panel was last opened. It flips on every tap of the volume button,
     * even when the panel stays hidden for lack of music.
     */
    private boolean volumePanelShown;

    private ThemeTemplateTitleAdapter titleAdapter;

    private ThemeTemplateImageDetailAdapter templateAdapter;

    /**
     * Starts true because loading a template starts the tick chain by itself; the play button
     * toggles it.
     */
    private boolean playing = true;
    /**
     * Count of 100 ms ticks into the current loop, where -1 means before the first tick. The
     * position text and seek bar show currentFrame * 100 ms.
     */
    private int currentFrame = -1;
    /**
     * Photo index derived from currentFrame. For example, with 5 photos at 3000 ms each, frame 45
     * gives 45 * 100 / 3000 = 1, the second photo.
     */
    private int currentProgress = -1;
    private long durationMs;
    /**
     * durationMs / 100: the number of ticks in one loop and the frame count passed to the export.
     * For example, 15000 ms gives 150.
     */
    private int totalFrames;

    /**
     * Music level from 0 to 100, as on the seek bar. It is multiplied by 0.01 for MediaPlayer and
     * for the ffmpeg volume filter.
     */
    private int musicVolume = 100;

    /**
     * True from the quality choice until the export ends or fails. It keeps the tick wrap from
     * restarting the music and keeps onResume from restarting playback.
     */
    private boolean generating = false;
    /**
     * Set once the decode thread has finished and the first template is loaded; onResume restarts
     * nothing before then.
     */
    private boolean templateLoaded = false;

    private int videoBitrate;
    private int frameRate;
    /**
     * Export resolution as WIDTHxHEIGHT for ffmpeg's -s option, built in onQualitySelected.
     */
    private String videoSize;

    /**
     * On-screen rectangle of the fitted cover in playImage, captured in the delayed layout step.
     * frameLayout, foreImage and the bg crop photo are sized from it, so frame mode needs it set
     * first.
     */
    private RectF bitmapRect;

    /**
     * Tab titles shown in the title row, one per entry of tabSizes.
     */
    private ArrayList<String> titleNames = new ArrayList<>();
    private ArrayList<Integer> tabSizes = new ArrayList<>();
    /**
     * Catalog from the intent as flat, parallel lists in blocks of 16 slots per tab; tabSizes says
     * how many slots of each block are used.
     */
    private ArrayList<String> bigTemplateNames = new ArrayList<>();
    private ArrayList<String> bigTemplateThumbUrls = new ArrayList<>();
    private ArrayList<String> bigTemplateEffectUrls = new ArrayList<>();
    private ArrayList<TemplateConfig> templateConfigs = new ArrayList<>();

    /**
     * The slice of the catalog for the selected tab, filled by onTitleClick. Template item
     * positions index into these lists.
     */
    private ArrayList<String> currentTitleNames = new ArrayList<>();
    private ArrayList<String> currentThumbUrls = new ArrayList<>();
    private ArrayList<String> currentEffectUrls = new ArrayList<>();
    private ArrayList<TemplateConfig> currentConfigs = new ArrayList<>();

    /**
     * Initial tab and item from the intent, applied once at startup.
     */
    private int selectedTitle = 0;
    private int selectedItem = 0;

    /**
     * Closes this screen with the exit animation when the local RECEIVER_FINISH_ACTIVITY broadcast
     * arrives. It is registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("RECEIVER_FINISH_ACTIVITY")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    /**
     * True when the selected template's config has a nonzero width or height. Such templates show
     * the blurred background with the original photo in a scaled rectangle; the others compose
     * frame pieces over foreImage.
     */
    private boolean squareMode;
    /**
     * Config rectangle scaled to screen pixels in loadTemplate. It is passed to ShowSquareView for
     * the preview and to the square export.
     */
    private int transX;
    private int transY;
    private int showWidth;
    private int showHeight;

    /**
     * ffmpeg's output on Android Q and later, inside app storage. The finishing UI step copies it
     * into DCIM and deletes it.
     */
    private String tempOutputPath;
    /**
     * Final DCIM path. It is assigned only below Android Q, where ffmpeg writes there directly.
     */
    private String outputPath;
    private SimpleDateFormat dateFormat;

    private VideoProgressDialog progressDialog;

    /**
     * Folder of the current template under onlineTemplate, named after the item with spaces turned
     * into underscores.
     */
    private File onlineTemplateFile;

    private ImageView squareView;

    private ImageView bgSquareView;
    private ShowSquareView showSquareView;

    /**
     * Any exception or out-of-memory error during setup closes the screen and tries to show the
     * error toast; a failure of the toast itself is ignored.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_theme_template_photo_detail);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            try {
                ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Reads the intent, wires the views and listeners, then selects the initial tab. Photo
     * decoding and the first template load happen later, from a delayed runnable and a worker
     * thread.
     */
    private void initViews() {

        // Register finish activity receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECEIVER_FINISH_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

        // A missing extra leaves its field null. The first use then throws, which onCreate's
        // handler turns into closing the screen.
        photoPaths = getIntent().getStringArrayListExtra("input_photo_path");
        titleNames = getIntent().getStringArrayListExtra("title_names");
        tabSizes = getIntent().getIntegerArrayListExtra("tab_size");
        bigTemplateNames = getIntent().getStringArrayListExtra("big_template_names");
        bigTemplateThumbUrls = getIntent().getStringArrayListExtra("big_template_thumb_urls");
        bigTemplateEffectUrls = getIntent().getStringArrayListExtra("big_template_effect_urls");
        templateConfigs = getIntent().getParcelableArrayListExtra("big_template_configs");
        selectedTitle = getIntent().getIntExtra("select_title_position", 0);
        selectedItem = getIntent().getIntExtra("select_item_position", 0);

        // Export target for Android Q and later. Creating the parent folder here lets ffmpeg write
        // into Themetemplate.
        tempOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate" + File.separator + "out_result.mp4";
        new File(tempOutputPath).getParentFile().mkdirs();

        // Only the first photo is decoded at this point; its dimensions fix the canvas for all
        // later composites.
        coverBitmap = ConfigUtils.getBitmapByPath(this, photoPaths.get(0));

        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        cancelButton = findViewById(R.id.btn_cancel);
        playButton = findViewById(R.id.btn_play);
        saveButton = findViewById(R.id.btn_save);
        volumeButton = findViewById(R.id.btn_volume);
        addMusicButton = findViewById(R.id.btn_add_music);
        videoSeekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);

        playImage = findViewById(R.id.play_image);
        foreImage = findViewById(R.id.fore_image);
        loadingView = findViewById(R.id.loading_image);

        volumeLayout = findViewById(R.id.volume_layout);
        musicVolumeLayout = findViewById(R.id.music_volume_layout);
        musicVolumeSeekBar = findViewById(R.id.music_volume_seekbar);
        // Set before the listener is attached further down, so this initial value does not reach
        // setVolume.
        musicVolumeSeekBar.setProgress(musicVolume);

        titleRecyclerView = findViewById(R.id.title_recyclerview);
        titleAdapter = new ThemeTemplateTitleAdapter();
        titleAdapter.setOnItemClickListener(this);
        titleRecyclerView.setAdapter(titleAdapter);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //Config template view
        templateRecyclerView = findViewById(R.id.template_recyclerview);
        templateAdapter = new ThemeTemplateImageDetailAdapter(this);
        templateAdapter.setOnItemClickListener(this);
        templateRecyclerView.setAdapter(templateAdapter);
        templateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        frameLayout = findViewById(R.id.frame_layout);
        frameLeftTop = findViewById(R.id.frame_left_top);
        frameTop = findViewById(R.id.frame_top);
        frameRightTop = findViewById(R.id.frame_right_top);
        frameLeftBottom = findViewById(R.id.frame_left_bottom);
        frameBottom = findViewById(R.id.frame_bottom);
        frameRightBottom = findViewById(R.id.frame_right_bottom);
        frameMiddle = findViewById(R.id.frame_middle);
        frameFilter = findViewById(R.id.frame_filter);

        squareLayout = findViewById(R.id.square_layout);

        bgSquareView = findViewById(R.id.bg_square_view);
        showSquareView = findViewById(R.id.show_view);
        squareView = findViewById(R.id.square_view);

        // Hands the views to the static TemplateUtils setters before any template load, because
        // the later load and slideshow calls pass only folder paths and indices.
        TemplateUtils.setContainerLayout(frameLayout);
        TemplateUtils.setTopLeftView(frameLeftTop);
        TemplateUtils.setTopCenterView(frameTop);
        TemplateUtils.setTopRightView(frameRightTop);
        TemplateUtils.setBottomLeftView(frameLeftBottom);
        TemplateUtils.setBottomCenterView(frameBottom);
        TemplateUtils.setBottomRightView(frameRightBottom);
        TemplateUtils.setCenterView(frameMiddle);
        TemplateUtils.setCropView(frameFilter);
        TemplateUtils.setPhotoLayout(squareLayout);

        TemplateUtils.setOverlayView(squareView);

        // Shown only while a template zip downloads; progressHandler feeds it percentages.
        progressDialog = new VideoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading, please wait ...");
        progressDialog.setProgress(0);

        // The cover is laid out invisibly with fit-to-screen so the delayed step can read where it
        // lands; the delayed step then sets it GONE.
        playImage.setImageBitmap(coverBitmap);
        playImage.setScaleEnabled(false);
        playImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        playImage.setVisibility(View.INVISIBLE);

        titleAdapter.setTitles(titleNames);
        titleAdapter.notifyDataSetChanged();

        // onTitleClick fills currentConfigs, which the squareMode check right below reads. Moving
        // this call later would make that check index an empty list.
        onTitleClick(selectedTitle);

        titleAdapter.setSelectedPosition(selectedTitle);
        titleRecyclerView.scrollToPosition(selectedTitle);

        // Both zero means frame mode. For example, a config of 0 x 0 gives frame mode, while 300 x
        // 400 gives square mode.
        if (currentConfigs.get(selectedItem).getWidth() == 0 && currentConfigs.get(selectedItem).getHeight() == 0) {
            squareMode = false;
        } else {
            squareMode = true;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        // Runs 300 ms later on the UI thread. It sizes squareLayout to a screen-width square,
        // copies the cover's fitted rectangle onto frameLayout and foreImage, then starts the
        // decode thread.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) squareLayout.getLayoutParams();
                    layoutParams.width = ScreenUtils.getScreenWidth();
                    layoutParams.height = ScreenUtils.getScreenWidth();
                    squareLayout.setLayoutParams(layoutParams);

                    // When the width is the limit, a 1600 x 900 cover on a 1080-pixel-wide view
                    // yields about 1080 x 608.
                    bitmapRect = playImage.getBitmapRect();

                    FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
                    imageParams.width = (int) bitmapRect.width();
                    imageParams.height = (int) bitmapRect.height();
                    frameLayout.setLayoutParams(imageParams);

                    playImage.setVisibility(View.GONE);

                    FrameLayout.LayoutParams imageParams1 = (FrameLayout.LayoutParams) foreImage.getLayoutParams();
                    imageParams1.width = (int) bitmapRect.width();
                    imageParams1.height = (int) bitmapRect.height();
                    foreImage.setLayoutParams(imageParams1);

                    foreImage.setScaleEnabled(false);
                    foreImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                    // Decoding runs off the UI thread. The UI reads the lists it fills only after
                    // the runOnUiThread block below, which is posted once the loop has ended.
                    new Thread(new Runnable() {
                        public void run() {
                            // Every composite uses the cover's size, so all frame-mode frames
                            // share one shape.
                            final int width = coverBitmap.getWidth();
                            final int height = coverBitmap.getHeight();
                            Bitmap bgBitmap;
                            float scaleWidth;
                            float scaleHeight;
                            Rect rect1;
                            Rect rect2;
                            Rect rect3;

                            // After a failed path is removed, i-- makes the next pass retry the
                            // same index, which now holds the following photo.
                            for (int i = 0; i < photoPaths.size(); i ++) {
                                try {
                                    final Bitmap bitmap1 = ConfigUtils.getBitmapByPath(ThemeTemplatePhotoDetailActivity.this, photoPaths.get(i));
                                    // A copy is kept because bitmap1 is recycled once it has been
                                    // drawn. The three lists grow in step per photo. A photo that
                                    // throws is trimmed from the lists and dropped from photoPaths,
                                    // so all of them keep the same length.
                                    originalBitmaps.add(bitmap1.copy(bitmap1.getConfig(), true));

                                    // RGB_565 has no alpha channel, so each composite is fully
                                    // opaque.
                                    final Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                    Canvas newCanvas = new Canvas(newBitmap);
                                    int bitmap1_width = bitmap1.getWidth();
                                    int bitmap1_height = bitmap1.getHeight();

                                    // Fit each photo inside the cover-sized canvas, centered over its processed background.
                                    if (width > height) {
                                        // Both ratios compared in each branch are long side over
                                        // short side, so like is compared with like.
                                        float ratio = width * 1.0f / height * 1.0f;
                                        if (bitmap1_width > bitmap1_height) {
                                            float bitmap1_ratio = bitmap1_width * 1.0f / bitmap1_height * 1.0f;

                                            // The background is a 20 dp square clipped 10 dp in
                                            // from the photo's top-left corner, blurred with
                                            // radius 15, then stretched over the whole canvas.
                                            Bitmap tempBitmap = ImageUtils.clip(bitmap1, ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), ConvertUtils.dp2px(20), ConvertUtils.dp2px(20), false);
                                            bgBitmap = ImageUtils.stackBlur(tempBitmap, 15);
                                            bgBitmaps.add(bgBitmap);
                                            Rect rect = new Rect(0, 0, width, height);
                                            newCanvas.drawBitmap(bgBitmap, null, rect, null);

                                            // With a 1600 x 900 cover (1.78) and a 1200 x 900
                                            // photo (1.33), the cover is wider, so the photo fills
                                            // the height: 900 * 1.33 = 1200 wide, placed from x =
                                            // 200 to 1400.
                                            if (ratio > bitmap1_ratio) {
                                                scaleWidth = height * bitmap1_ratio;
                                                rect1 = new Rect((width - Math.round(scaleWidth)) / 2, 0, Math.round(scaleWidth) + (width - Math.round(scaleWidth)) / 2, height);
                                                newCanvas.drawBitmap(bitmap1, null, rect1, null);
                                            } else {
                                                // Here the photo is wider than the cover, so it
                                                // fills the width and is centred vertically. A 2000
                                                // x 800 photo (2.5) on 1600 x 900 becomes 1600 / 2.5
                                                // = 640 tall, from y = 130 to 770.
                                                scaleHeight = width / bitmap1_ratio;
                                                rect2 = new Rect(0, (height - Math.round(scaleHeight)) / 2, width, Math.round(scaleHeight) + (height - Math.round(scaleHeight)) / 2);
                                                newCanvas.drawBitmap(bitmap1, null, rect2, null);
                                            }

                                            foreBitmaps.add(newBitmap);
                                            bitmap1.recycle();
                                        } else {
                                            float bitmap1_ratio = bitmap1_height * 1.0f / bitmap1_width * 1.0f;

                                            Bitmap tempBitmap = ImageUtils.clip(bitmap1, ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), ConvertUtils.dp2px(20), ConvertUtils.dp2px(20), false);
                                            bgBitmap = ImageUtils.stackBlur(tempBitmap, 15);
                                            bgBitmaps.add(bgBitmap);
                                            Rect rect = new Rect(0, 0, width, height);
                                            newCanvas.drawBitmap(bgBitmap, null, rect, null);

                                            // A portrait photo on a landscape cover always fills
                                            // the height. A 900 x 1200 photo (1.33) on 1600 x 900
                                            // is 900 / 1.33 = 675 wide, from x = 462 to 1137.
                                            scaleWidth = height / bitmap1_ratio;
                                            rect1 = new Rect((width - Math.round(scaleWidth)) / 2, 0, Math.round(scaleWidth) + (width - Math.round(scaleWidth)) / 2, height);
                                            newCanvas.drawBitmap(bitmap1, null, rect1, null);

                                            foreBitmaps.add(newBitmap);
                                            bitmap1.recycle();
                                        }

                                    } else {
                                        // Portrait cover; a cover with equal sides also takes this
                                        // branch.
                                        float ratio = height * 1.0f / width * 1.0f;

                                        if (bitmap1_width > bitmap1_height) {
                                            Bitmap tempBitmap = ImageUtils.clip(bitmap1, ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), ConvertUtils.dp2px(20), ConvertUtils.dp2px(20), false);
                                            bgBitmap = ImageUtils.stackBlur(tempBitmap, 15);
                                            bgBitmaps.add(bgBitmap);
                                            Rect rect = new Rect(0, 0, width, height);
                                            newCanvas.drawBitmap(bgBitmap, null, rect, null);

                                            float bitmap1_ratio = bitmap1_width * 1.0f / bitmap1_height * 1.0f;
                                            // A landscape photo on a portrait cover fills the
                                            // width. A 1200 x 900 photo (1.33) on 900 x 1600 is
                                            // 900 / 1.33 = 675 tall, from y = 462 to 1137.
                                            scaleHeight = width / bitmap1_ratio;
                                            rect3 = new Rect(0, (height - Math.round(scaleHeight)) / 2, width, Math.round(scaleHeight) + (height - Math.round(scaleHeight)) / 2);
                                            newCanvas.drawBitmap(bitmap1, null, rect3, null);

                                            foreBitmaps.add(newBitmap);
                                            bitmap1.recycle();
                                        } else {
                                            float bitmap1_ratio = bitmap1_height * 1.0f / bitmap1_width * 1.0f;

                                            Bitmap tempBitmap = ImageUtils.clip(bitmap1, ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), ConvertUtils.dp2px(20), ConvertUtils.dp2px(20), false);
                                            bgBitmap = ImageUtils.stackBlur(tempBitmap, 15);
                                            bgBitmaps.add(bgBitmap);
                                            Rect rect = new Rect(0, 0, width, height);
                                            newCanvas.drawBitmap(bgBitmap, null, rect, null);

                                            // Here scaleWidth is the drawn height. With a 900 x
                                            // 1600 cover (1.78) and a 900 x 1200 photo (1.33), the
                                            // cover is taller, so the photo spans the width and is
                                            // 900 * 1.33 = 1200 tall, from y = 200 to 1400.
                                            if (ratio > bitmap1_ratio) {
                                                scaleWidth = width * bitmap1_ratio;
                                                rect1 = new Rect(0, (height - Math.round(scaleWidth)) / 2, width, Math.round(scaleWidth) + (height - Math.round(scaleWidth)) / 2);
                                                newCanvas.drawBitmap(bitmap1, null, rect1, null);
                                            } else {
                                                // Photo taller than the cover: it fills the height
                                                // and is centred horizontally.
                                                scaleHeight = height / bitmap1_ratio;
                                                rect2 = new Rect((width - Math.round(scaleHeight)) / 2, 0, Math.round(scaleHeight) + (width - Math.round(scaleHeight)) / 2, height);
                                                newCanvas.drawBitmap(bitmap1, null, rect2, null);
                                            }

                                            foreBitmaps.add(newBitmap);
                                            bitmap1.recycle();
                                        }
                                    }
                                } catch (Exception e1) {
                                    // foreBitmaps is appended last in every branch, so its size
                                    // counts the photos that finished. The other two lists are cut
                                    // back to that count.
                                    trimBitmaps(originalBitmaps, foreBitmaps.size());
                                    trimBitmaps(bgBitmaps, foreBitmaps.size());
                                    photoPaths.remove(i);
                                    i--;
                                }
                            }

                            // Back on the UI thread, the first template is loaded through
                            // onItemClick, which needs the bitmap lists and bitmapRect already in
                            // place. templateLoaded is set last, so onResume restarts playback
                            // only after this point.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingView != null) {
                                        loadingView.stop();
                                        loadingView.setVisibility(View.GONE);
                                    }

                                    onItemClick(selectedItem);

                                    templateAdapter.setSelectedPosition(selectedItem);
                                    templateRecyclerView.scrollToPosition(selectedItem);

                                    // Both defaults are the screen width, matching the square
                                    // layout sized above.
                                    TemplateUtils.setDefaultWidth(ScreenUtils.getScreenWidth());
                                    TemplateUtils.setDefaultHeight(ScreenUtils.getScreenWidth());

                                    templateLoaded = true;
                                }
                            });
                        }
                    }).start();
                } catch (Exception | OutOfMemoryError e1) {
                    // A failure in the layout step closes the screen as onCreate does. Errors
                    // thrown later inside the decode thread do not reach this handler.
                    finish();
                    try {
                        ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception e2) {
                    }
                }
            }
        }, 300);

        //Event
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing removes the pending tick, which ends the chain. Resuming sends message 1
                // at once, continuing from currentFrame.
                if (playing) {
                    playing = false;
                    playbackHandler.removeMessages(1);
                    TemplateUtils.stopSlideshow();
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_extract_video_play);
                    }

                    if (hasMusic && musicPlayer != null) {
                        musicPlayer.pause();
                    }

                } else {
                    playing = true;
                    playbackHandler.sendEmptyMessage(1);
                    TemplateUtils.startSlideshow();
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_extract_video_stop);
                    }

                    if (hasMusic && musicPlayer != null) {
                        musicPlayer.start();
                    }
                }
            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A free-space value below 500 from ConfigUtils.getSdcardFreeSize stops the save
                // with a toast. Otherwise the quality dialog opens, and its choice reaches
                // onQualitySelected.
                if (ConfigUtils.getSdcardFreeSize() < 500) {
                    try {
                        ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Not enough storage space", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e) {
                    }
                    return;
                }

                showQualityDialog();
            }

        });

        volumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without music, both branches show the add-music toast and keep the panel hidden,
                // while the flag still flips on each tap.
                if (!volumePanelShown) {
                    volumePanelShown = true;

                    if (hasMusic) {
                        volumeLayout.setVisibility(View.VISIBLE);
                        musicVolumeLayout.setVisibility(View.VISIBLE);
                    } else {
                        volumeLayout.setVisibility(View.GONE);
                        try {
                            ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Please add music", ToastDialogUtils.Toast_LENGTH);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    volumePanelShown = false;
                    volumeLayout.setVisibility(View.GONE);

                    if (!hasMusic) {
                        try {
                            ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Please add music", ToastDialogUtils.Toast_LENGTH);
                        } catch (Exception e) {
                        }
                    }
                }
            }

        });

        addMusicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request 2002 starts a two-step music flow; onActivityResult forwards the picked
                // track to the crop screen as request 2003.
                Intent intent = new Intent(ThemeTemplatePhotoDetailActivity.this, NewMusicActivity.class);
                startActivityForResult(intent, 2002);
                overridePendingTransition(R.anim.activity_in, 0);
            }

        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // SeekBar修改的值
                int progress = seekBar.getProgress();

                // Releasing the thumb always resumes playback, even if the preview was paused
                // before.
                playing = true;
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_extract_video_stop);
                }

                //Convert to frame index.
                currentFrame = progress / 100;
                TemplateUtils.setStartIndex(currentFrame);

                playbackHandler.sendEmptyMessage(1);
                TemplateUtils.startSlideshow();

                //Set music position.
                try {
                    if (hasMusic && musicPlayer != null) {
                        musicPlayer.seekTo(progress);
                    }
                } catch (Exception e) {

                }
            }

        });

        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 60 gives 0.6 on both channels; musicVolume keeps the 0 to
                // 100 value for the export and for onResume.
                float videoVolume = progress * 0.01f;
                musicVolume = progress;

                if (musicPlayer != null) {
                    musicPlayer.setVolume(videoVolume, videoVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // One player serves the whole activity. onActivityResult resets it for each new track, and
        // onResume replaces it when the picked track has vanished.
        musicPlayer = new MediaPlayer();
        musicCompletionListener = new MusicCompletionListener();
        musicPlayer.setOnCompletionListener(musicCompletionListener);

        // Consuming every touch keeps taps on the panel from reaching video_frame, whose click
        // hides the panel.
        volumeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.video_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumePanelShown = false;
                volumeLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Applies the template folder at path for the given position in the current tab. It re-derives
     * squareMode, restarts the tick chain, and recomputes the duration and the seek range. Callers
     * stop the chain and the slideshow first. currentFrame is not reset here, so playback
     * continues from its current frame.
     */
    private void loadTemplate(String path, int position) {
        String parentPath = path;

        if (currentConfigs.get(position).getWidth() == 0 && currentConfigs.get(position).getHeight() == 0) {
            squareMode = false;
        } else {
            squareMode = true;
        }

        if (squareMode) {
            foreImage.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);

            //Get first photo.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            List<File> photoFiles = FileUtils.listFilesInDir(parentPath);
            String photoPath = photoFiles.get(0).getAbsolutePath();
            BitmapFactory.decodeFile(photoPath, opts);
            final int photoWidth = opts.outWidth;

            // For example, a 1080-pixel screen and a 720-pixel-wide template image give 1.5, so a
            // config transX of 40 becomes 60.
            float resultRatio = ScreenUtils.getScreenWidth() * 1.0f / photoWidth * 1.0f;
            // Four exact ratio values are replaced by 1.5 or 2.0; any other ratio is used as
            // computed.
            if (resultRatio == 2.16f || resultRatio == 1.5428572f) {
                resultRatio = 1.5f;
            } else if (resultRatio == 2.88f || resultRatio == 2.057143f) {
                resultRatio = 2.0f;
            }

            TemplateConfig config = currentConfigs.get(position);
            transX = Math.round(config.getTransX() * resultRatio);
            transY = Math.round(config.getTransY() * resultRatio);
            showWidth = Math.round(config.getWidth() * resultRatio);
            showHeight = Math.round(config.getHeight() * resultRatio);
            showSquareView.setTransX(transX);
            showSquareView.setTransY(transY);
            showSquareView.setShowWidth(showWidth);
            showSquareView.setShowHeight(showHeight);

            squareLayout.setVisibility(View.VISIBLE);

            // The template folder supplies overlay photos, while playbackHandler draws each photo
            // into bgSquareView and showSquareView.
            TemplateUtils.loadOverlayPhotos(parentPath);

            playbackHandler.sendEmptyMessage(1);

            //Video duration.
            if (photoPaths.size() > 8) {
                durationMs = photoPaths.size() * 2000;
            } else {
                durationMs = photoPaths.size() * 3000;
            }

            //Total frames.
            totalFrames = (int) durationMs / 100;

            //Video duration.
            positionText.setText(LongToTimeUtils.timeParse(0));
            durationText.setText(LongToTimeUtils.timeParse(durationMs));

            //SeekBar max.
            videoSeekBar.setMax((int) durationMs);
            videoSeekBar.setProgress(0);

            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_extract_video_stop);
            }
        } else {
            //Config frame view.
            squareLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            frameTop.setVisibility(View.GONE);
            frameLeftTop.setVisibility(View.GONE);
            frameRightTop.setVisibility(View.GONE);
            frameLeftBottom.setVisibility(View.GONE);
            frameBottom.setVisibility(View.GONE);
            frameRightBottom.setVisibility(View.GONE);
            frameMiddle.setVisibility(View.GONE);
            frameFilter.setVisibility(View.GONE);

            // Each subfolder named for a position feeds the matching overlay view with its images.
            // A plain file whose name contains bg becomes the crop overlay, sized to bitmapRect.
            // Views with no matching entry stay hidden, since all of them were hidden just above.
            List<File> templates = FileUtils.listFilesInDir(parentPath);
            for (int j = 0; j < templates.size(); j++) {
                String itemName = FileUtils.getFileName(templates.get(j).getAbsolutePath());

                if (templates.get(j).isDirectory() && itemName.equals("top")) {
                    frameTop.setVisibility(View.VISIBLE);
                    TemplateUtils.loadTopCenterPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isDirectory() && itemName.equals("left_top")) {
                    frameLeftTop.setVisibility(View.VISIBLE);
                    TemplateUtils.loadTopLeftPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isDirectory() && itemName.equals("right_top")) {
                    frameRightTop.setVisibility(View.VISIBLE);
                    TemplateUtils.loadTopRightPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isDirectory() && itemName.equals("left_bottom")) {
                    frameLeftBottom.setVisibility(View.VISIBLE);
                    TemplateUtils.loadBottomLeftPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isDirectory() && itemName.equals("bottom")) {
                    frameBottom.setVisibility(View.VISIBLE);
                    TemplateUtils.loadBottomCenterPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isDirectory() && itemName.equals("right_bottom")) {
                    frameRightBottom.setVisibility(View.VISIBLE);
                    TemplateUtils.loadBottomRightPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isDirectory() && itemName.equals("center")) {
                    frameMiddle.setVisibility(View.VISIBLE);
                    TemplateUtils.loadCenterPhotos(templates.get(j).getAbsolutePath());
                } else if (templates.get(j).isFile() && itemName.contains("bg")) {
                    frameFilter.setVisibility(View.VISIBLE);
                    TemplateUtils.loadCropPhoto(templates.get(j).getAbsolutePath(), (int) bitmapRect.width(), (int) bitmapRect.height());
                }
            }

            foreImage.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);

            playbackHandler.sendEmptyMessage(1);

            //Video duration.

            if (photoPaths.size() > 8) {
                durationMs = photoPaths.size() * 2000;
            } else {
                durationMs = photoPaths.size() * 3000;
            }

            totalFrames = (int) durationMs / 100;

            //Video duration.
            positionText.setText(LongToTimeUtils.timeParse(0));
            durationText.setText(LongToTimeUtils.timeParse(durationMs));

            //SeekBar max.
            videoSeekBar.setMax((int) durationMs);
            videoSeekBar.setProgress(0);

            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_extract_video_stop);
            }
        }
    }

    /**
     * Opens the quality picker at the screen width minus 20 dp; the choice arrives in
     * onQualitySelected. Any failure is ignored, and no dialog appears.
     */
    private void showQualityDialog() {
        try {
            ThemeTemplateQualityDialog dialog = new ThemeTemplateQualityDialog(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setQualitySelectListener(this);
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {

        }
    }

    /**
     * Loops the track from its start whenever it ends, separately from the music restart that
     * happens at the tick wrap.
     */
    public class MusicCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            try {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Created on the UI thread, so download percentages posted from the OkGo callback are applied
     * on the main looper. Values above 100 are clamped.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        if (msg.arg1 <= 100) {
                            progressDialog.setProgress(msg.arg1);
                        } else {
                            progressDialog.setProgress(100);
                        }
                    }
                    break;

            }
        }

    };

    /**
     * Each message 1 shows the photo for the current tick, updates the position text and the bar,
     * and schedules the next tick 100 ms later.
     */
    private Handler playbackHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            try {
                if (msg.what == 1) {
                    // With totalFrames 150, the tick after frame 149 resets the count to -1, so
                    // the increment below lands on 0. It also restarts the slideshow and, unless
                    // an export is running, the music.
                    if (currentFrame >= totalFrames - 1) {
                        currentFrame = -1;
                        currentProgress = -1;

                        TemplateUtils.restartSlideshow();

                        if (!generating && hasMusic && musicPlayer != null) {
                            musicPlayer.seekTo(0);
                            musicPlayer.start();
                        }
                    }

                    currentFrame ++;
                    // Dividing the elapsed ms by the per-photo length gives the photo index. The
                    // 2000 and 3000 match the duration rule for more than 8 photos and for the
                    // rest.
                    if (photoPaths.size() > 8) {
                        currentProgress = currentFrame * 100 / 2000;
                    } else {
                        currentProgress = currentFrame * 100 / 3000;
                    }

                    // The list is empty when no photo loaded, so the index exceeds its size. The
                    // resulting exception is caught below, and the chain of ticks then stops until
                    // something sends message 1 again.
                    if (squareMode) {
                        bgSquareView.setImageBitmap(bgBitmaps.get(currentProgress));
                        showSquareView.setBitmap(originalBitmaps.get(currentProgress));
                    } else {
                        foreImage.setImageBitmap(foreBitmaps.get(currentProgress));
                    }

                    positionText.setText(LongToTimeUtils.timeParse(currentFrame * 100));
                    videoSeekBar.setProgress(currentFrame * 100);

                    // Removing before re-sending collapses duplicate pending ticks. Play, seek and
                    // template loads also send message 1, and without this the preview would run
                    // at a multiple of its pace.
                    playbackHandler.removeMessages(1);
                    playbackHandler.sendEmptyMessageDelayed(1, 100);
                }
            } catch (Exception e) {

            }
        }

    };

    /**
     * Loads the template at position in the current tab. When its folder is missing, it downloads
     * and unpacks the zip first.
     */
    @Override
    public void onItemClick(int position) {
        String itemName = currentTitleNames.get(position);
        // For example, an item named Summer Time maps to the folder onlineTemplate/Summer_Time.
        if (itemName.contains(" ")) {
            itemName = itemName.replace(" ", "_");
        }

        String parentPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate";
        onlineTemplateFile = new File(parentPath, itemName);

        if (!FileUtils.isFileExists(onlineTemplateFile)) {
            progressDialog.show();
            progressDialog.setProgress(0);

            String effectName = currentEffectUrls.get(position);
            String effectUrl = effectName;
            // The archive is saved as temp.zip in onlineTemplate. After unzipping, the code loads
            // onlineTemplateFile, so the archive must unpack into a folder of that name.
            OkGo.get(effectUrl).execute(new FileCallback(parentPath, "temp.zip") {
                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    try {
                        // For example, 3 MB received of 4 MB gives 75, which the message carries
                        // to progressHandler.
                        float value = progress.currentSize * 1.0f / progress.totalSize * 1.0f;
                        final int percent = Math.round(value * 100);
                        Message message = progressHandler.obtainMessage();
                        message.what = 0;
                        message.arg1 = percent;
                        progressHandler.sendMessage(message);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    File file = response.body();
                    if (file != null) {
                        file.delete();
                    }

                    progressHandler.removeMessages(0);
                    progressDialog.dismiss();
                    progressDialog.setProgress(0);

                    try {
                        ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onSuccess(Response<File> response) {
                    try {
                        progressHandler.removeMessages(0);
                        progressDialog.dismiss();
                        progressDialog.setProgress(0);

                        String parentPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate";
                        File file = response.body();
                        String srcPath = file.getAbsolutePath();
                        // Every entry is checked before unzipping. An entry that resolves outside
                        // onlineTemplate throws, the catch below swallows the exception, and
                        // nothing is extracted or loaded.
                        checkZipEntries(srcPath, parentPath);
                        ZipUtils.unzipFile(srcPath, parentPath);
                        FileUtils.delete(response.body().getAbsolutePath());

                        // The chain and the slideshow are stopped here because loadTemplate starts
                        // them again.
                        playbackHandler.removeMessages(1);
                        TemplateUtils.stopSlideshow();
                        loadTemplate(onlineTemplateFile.getAbsolutePath(), position);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            playbackHandler.removeMessages(1);
            TemplateUtils.stopSlideshow();
            try {
                loadTemplate(onlineTemplateFile.getAbsolutePath(), position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resolves each entry name against destPath with getCanonicalPath and requires the result to
     * start with the canonical destination plus a separator. For example, with destination
     * /x/onlineTemplate, an entry a/b.png passes and ../b.png throws. The trailing separator also
     * rejects a sibling path such as /x/onlineTemplateOther.
     */
    private static void checkZipEntries(String zipPath, String destPath) throws IOException {
        String destCanonical = new File(destPath).getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryPath = new File(destPath, entry.getName()).getCanonicalPath();
                if (!entryPath.startsWith(destCanonical)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        }
    }

    /**
     * Drops items from the end until at most size remain; a list that is already that short is
     * left as is.
     */
    private static void trimBitmaps(ArrayList<Bitmap> list, int size) {
        while (list.size() > size) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Copies slots position * 16 to position * 16 + tabSizes[position] - 1 from the catalog. For
     * example, tab 2 with size 5 takes entries 32 to 36.
     */
    @Override
    public void onTitleClick(int position) {
        currentTitleNames.clear();
        currentThumbUrls.clear();
        currentEffectUrls.clear();
        currentConfigs.clear();

        for (int i = 0; i < tabSizes.get(position); i ++) {
            currentTitleNames.add(bigTemplateNames.get(position * 16 + i));
            currentThumbUrls.add(bigTemplateThumbUrls.get(position * 16 + i));
            currentEffectUrls.add(bigTemplateEffectUrls.get(position * 16 + i));
            currentConfigs.add(templateConfigs.get(position * 16 + i));
        }

        templateAdapter.updateImagePaths(currentTitleNames);
        templateAdapter.setImagePaths(currentThumbUrls);
        // -1 clears the highlight, since the previous selection belonged to another tab.
        templateAdapter.setSelectedPosition(-1);
    }

    /**
     * quality is the export width in pixels, and the height follows the preview's aspect ratio.
     * The frame export and ffmpeg run on a worker thread, and the result is finished on the UI
     * thread.
     */
    @Override
    public void onQualitySelected(final int quality, int videoBitrate, int frameRate) {
        // Setting generating first keeps the tick wrap and onResume from restarting music or
        // playback during the export.
        generating = true;

        TemplateUtils.stopSlideshow();
        playbackHandler.removeMessages(1);
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_extract_video_play);
        }

        if (hasMusic && musicPlayer != null) {
            musicPlayer.pause();
        }

        final long videoDuration = durationMs;

        if (hasMusic) {
            // The dialog receives the video length times 15 when music is added, or times 10
            // without music.
            ProgressDialogUtils.showProgressDialogWithDuration(ThemeTemplatePhotoDetailActivity.this, Math.round(videoDuration * 15f), "Generating video, please wait ...");
        } else {
            ProgressDialogUtils.showProgressDialogWithDuration(ThemeTemplatePhotoDetailActivity.this, Math.round(videoDuration * 10f), "Generating video, please wait ...");
        }

        this.videoBitrate = videoBitrate;
        this.frameRate = frameRate;

        int bitmapWidth;
        int bitmapHeight;
        float resultRatio1;

        // Square mode exports a square; frame mode keeps the cover's aspect.
        if (squareMode) {
            bitmapWidth = ScreenUtils.getScreenWidth();
            bitmapHeight = ScreenUtils.getScreenWidth();
        } else {
            bitmapWidth = coverBitmap.getWidth();
            bitmapHeight = coverBitmap.getHeight();
        }

        // For example, quality 720 with a 1920 x 1080 cover gives 720 / 1.78 = 405, which becomes
        // 406 to make it even, so 720x406. A 1080 x 1920 cover gives 720x1280.
        if (bitmapWidth > bitmapHeight) {
            resultRatio1 = (bitmapWidth * 1.0f / bitmapHeight * 1.0f);
            int resultHeight = Math.round(quality / resultRatio1);
            if (resultHeight % 2 != 0) {
                resultHeight = resultHeight + 1;
            }
            videoSize = quality + "x" + resultHeight;
        } else {
            resultRatio1 = (bitmapHeight * 1.0f / bitmapWidth * 1.0f);
            int resultHeight = Math.round(quality * resultRatio1);
            if (resultHeight % 2 != 0) {
                resultHeight = resultHeight + 1;
            }
            videoSize = quality + "x" + resultHeight;
        }

        new Thread(new Runnable() {
            public void run() {
                // Any failure while exporting frames, including running out of memory, ends the
                // export with an error toast, and ffmpeg does not run.
                try {
                    // Square mode passes the blurred and original lists plus the scaled rectangle.
                    // Frame mode with several photos passes the composites, and a single photo is
                    // exported from the cover.
                    if (squareMode) {
                        TemplateUtils.exportPhotoFrames(ThemeTemplatePhotoDetailActivity.this, bgBitmaps, originalBitmaps, totalFrames, transX, transY, showWidth, showHeight);
                    } else {
                        final int photoSize = photoPaths.size();
                        if (photoSize > 1) {
                            TemplateUtils.exportTemplateFrames(ThemeTemplatePhotoDetailActivity.this, foreBitmaps, totalFrames);
                        } else {
                            TemplateUtils.exportFramesFromBitmap(ThemeTemplatePhotoDetailActivity.this, coverBitmap, totalFrames);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    ThemeTemplatePhotoDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ProgressDialogUtils.dismissProgressDialog();
                            generating = false;
                            playing = false;
                            try {
                                ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                            } catch (Exception e1) {
                            }
                        }
                    });
                    return;
                }

                // Below Android Q, ffmpeg writes straight to DCIM, in Camera or in the app's own
                // folder depending on the ConfigUtils device check. From Q on, it writes to
                // tempOutputPath instead.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    if (ConfigUtils.isXiaomiDevice()) {
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + "Cool_VID_" + dateFormat.format(new Date()) + ".mp4";
                    } else {
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "Cool_VID_" + dateFormat.format(new Date()) + ".mp4";
                    }
                }

                String tempVideoPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "themetemplate_temp_video.mp4";
                String tempAudioPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "themetemplate_temp_music.mp3";
                String tempFramePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto";
                // With the image2 input, %1d makes ffmpeg read numbered files 1.jpg, 2.jpg and so
                // on. The -r 10 reads them at 10 per second, the same rate as the 100 ms preview
                // ticks.
                File frameFile = new File(tempFramePath, "%1d.jpg");

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (hasMusic) {
                        // With music, the frames are encoded to a temporary video and the track is
                        // rewritten through the volume filter at musicVolume * 0.01 into a
                        // temporary mp3; a third run then muxes the two.
                        FFmpeg.execute(" -y -r 10 -f image2 -i " + frameFile.getAbsolutePath() + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " " + tempVideoPath);
                        FFmpeg.execute(" -i " + musicOutputPath + " -filter: \"volume = " + musicVolume *0.01 + "\" " + tempAudioPath);

                        // A track longer than the video is cut by -shortest. A shorter one is
                        // looped with -stream_loop 10, up to eleven plays, before -shortest trims
                        // the result to the video.
                        if (musicDurationMs > videoDuration) {
                            FFmpeg.execute(" -y -i " + tempVideoPath + " -i " + tempAudioPath + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " -shortest " + tempOutputPath);
                        } else {
                            FFmpeg.execute(" -y -i " + tempVideoPath + " -stream_loop 10 -i " + tempAudioPath + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " -shortest " + tempOutputPath);
                        }
                    } else {
                        // -g set to frameRate places one keyframe per second of output.
                        FFmpeg.execute(" -y -r 10 -f image2 -i " + frameFile.getAbsolutePath() + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " -g " + frameRate + " " + tempOutputPath);
                    }
                } else {
                    if (hasMusic) {
                        FFmpeg.execute(" -y -r 10 -f image2 -i " + frameFile.getAbsolutePath() + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " " + tempVideoPath);
                        FFmpeg.execute(" -i " + musicOutputPath + " -filter: \"volume = " + musicVolume *0.01 + "\" " + tempAudioPath);

                        if (musicDurationMs > videoDuration) {
                            FFmpeg.execute(" -y -i " + tempVideoPath + " -i " + tempAudioPath + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " -shortest " + outputPath);
                        } else {
                            FFmpeg.execute(" -y -i " + tempVideoPath + " -stream_loop 10 -i " + tempAudioPath + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " -shortest " + outputPath);
                        }
                    } else {
                        // Same encode as the Q branch, but the output goes directly to the DCIM
                        // path.
                        FFmpeg.execute(" -y -r 10 -f image2 -i " + frameFile.getAbsolutePath() + " -s " + videoSize + " -b:v " + videoBitrate + " -r " + frameRate + " -g " + frameRate + " " + outputPath);
                    }
                }

                final String msTempVideoPath = tempVideoPath;
                final String msTempAudioPath = tempAudioPath;
                final String msTempFramePath = tempFramePath;
                ThemeTemplatePhotoDetailActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressDialogUtils.dismissProgressDialog();

                        generating = false;

                        // From Q on, SaveBitmapUtils copies the file from app storage into DCIM
                        // under a timestamped name. The file is then registered with videoUpdate
                        // and deleted, and the share screen receives the DCIM path.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            String finalOutputPath;
                            String tempPath = tempOutputPath;

                            if (ConfigUtils.isXiaomiDevice()) {
                                final String displayNmae = "Cool_VID_" + dateFormat.format(new Date()) + ".mp4";
                                finalOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + displayNmae;

                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(ThemeTemplatePhotoDetailActivity.this, tempPath, displayNmae, "Camera");
                            } else {
                                final String displayNmae = "Cool_VID_" + dateFormat.format(new Date()) + ".mp4";
                                finalOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + displayNmae;

                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(ThemeTemplatePhotoDetailActivity.this, tempPath, displayNmae, "CoolVideoEditor");
                            }

                            SaveBitmapUtils.videoUpdate(getApplicationContext(), finalOutputPath);

                            FileUtils.delete(tempPath);

                            Intent intent = new Intent(ThemeTemplatePhotoDetailActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", finalOutputPath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        } else {
                            //update gallery
                            SaveBitmapUtils.videoUpdate(getApplicationContext(), outputPath);

                            Intent intent = new Intent(ThemeTemplatePhotoDetailActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", outputPath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }

                        // The temporary video, the audio and the frames folder are removed after
                        // the share screen starts; failures are ignored.
                        try {
                            FileUtils.delete(msTempVideoPath);
                            FileUtils.delete(msTempAudioPath);
                            FileUtils.delete(msTempFramePath);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Handles the two-step music flow. Request 2002 brings the picked track and forwards it to the
     * crop screen. Request 2003 brings the cropped file, which is loaded into the player along
     * with its volume and duration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2002) {
                try {
                    // The video length reaches the crop screen through this static field, not
                    // through an intent extra.
                    ConfigUtils.sMusicCropTime = durationMs;

                    // Only the first picked track is used; a missing list or entry ends in the Not
                    // found music toast.
                    ArrayList<String> audios = data.getStringArrayListExtra("audio_data_list");
                    cropMusicPath = audios.get(0);

                    Intent intent = new Intent(ThemeTemplatePhotoDetailActivity.this, MusicCropActivity.class);
                    intent.putExtra("music_crop_input_path", cropMusicPath);
                    startActivityForResult(intent, 2003);
                    overridePendingTransition(R.anim.activity_in, 0);
                } catch (Exception e) {
                    try {
                        ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Not found music", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e1) {
                    }
                }
            }

            if (requestCode == 2003) {
                try {
                    musicOutputPath = data.getStringExtra("music_crop_output_path");
                    // This local value (0.0 to 1.0, default 1.0) shadows the field, which is set
                    // to its percentage below. For example, 0.8 gives 80.
                    float musicVolume = data.getFloatExtra("music_crop_output_path_volume", 1.0f);

                    // reset returns the shared player to idle so a new source can be set, even
                    // while a previous track is loaded.
                    musicPlayer.reset();

                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // A path that contains the package name is opened as a file; any other
                        // path is opened through a content Uri from SaveBitmapUtils.
                        if (musicOutputPath.contains(getPackageName())) {
                            musicPlayer.setDataSource(musicOutputPath);
                        } else {
                            musicPlayer.setDataSource(this, SaveBitmapUtils.getAudioContentUri(this, musicOutputPath));
                        }
                    } else {
                        musicPlayer.setDataSource(musicOutputPath);
                    }

                    // prepare blocks until the track is ready, and hasMusic becomes true only
                    // after it succeeds.
                    musicPlayer.prepare();

                    hasMusic = true;

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(musicOutputPath);
                    // The duration comes back in ms as a string and is parsed with Long.valueOf; a
                    // parse failure ends in the toast branch.
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    musicDurationMs = Long.valueOf(durationStr);
                    mmr.release();

                    this.musicVolume = (int)(musicVolume * 100);
                    // Setting the bar also fires its listener, which applies the same volume again
                    // whenever the value changed.
                    musicVolumeSeekBar.setProgress((int)(musicVolume * 100));
                    if (musicPlayer != null) {
                        musicPlayer.setVolume(musicVolume, musicVolume);
                    }
                } catch (Exception e) {
                    try {
                        ToastDialogUtils.showToast(ThemeTemplatePhotoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Not found music", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * Stops the tick chain and the slideshow, unregisters the finish receiver, clears the crop
     * folder under app storage, and releases the player; any failure is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (playbackHandler != null) {
                playbackHandler.removeMessages(1);
            }
            TemplateUtils.stopSlideshow();

            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }

            String tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "crop";
            FileUtils.deleteFilesInDir(tempPath);

            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back closes the screen with the same exit animation as the cancel button, and the event
        // is consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the preview and pauses the music without changing playing; onResume restarts them
     * under its own conditions.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Reports page end and pause to the analytics agent, paired with the start calls in
        // onResume.
        MobclickAgent.onPageEnd("ThemeTemplatePhotoDetailActivity");
        MobclickAgent.onPause(this);

        playbackHandler.removeMessages(1);
        TemplateUtils.stopSlideshow();
        if (playButton != null)
            playButton.setImageResource(R.drawable.ic_extract_video_play);

        if (hasMusic && musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("ThemeTemplatePhotoDetailActivity");
        MobclickAgent.onResume(this);

        // Nothing restarts while an export runs or before the first template has loaded. Otherwise
        // ticks resume from currentFrame and the music restarts from 0.
        if (!generating && templateLoaded) {
            musicVolumeSeekBar.setProgress(musicVolume);

            playbackHandler.sendEmptyMessage(1);
            TemplateUtils.startSlideshow();
            playing = true;
            if (hasMusic && musicPlayer != null) {
                // If the picked source file is gone, the music is dropped. A fresh player with the
                // same completion listener replaces the released one, so a later pick still has a
                // player to use.
                if (FileUtils.isFileExists(cropMusicPath)) {
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                } else {
                    hasMusic = false;

                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;

                    musicPlayer = new MediaPlayer();
                    musicPlayer.setOnCompletionListener(musicCompletionListener);
                }
            }

            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_extract_video_stop);
            }
        }
    }

}
