/*
 * Previews a video with a downloadable theme template laid over it, then renders the result to a
 * new video file with FFmpeg. initView resolves the source path, sizes the preview from a sample
 * frame, fills the title and template lists and applies the starting template. onItemClick
 * downloads and unpacks a template whose folder is missing, and loadTemplate lays out either a
 * square overlay or the region frames that TemplateUtils draws into. ExoPlayer plays the preview,
 * a MediaPlayer plays added music kept in step on play, pause, seek and loop, and a Handler polls
 * the position into the seek bar. onQualitySelected runs a chain of FFmpeg commands on a worker
 * thread, mostly each reading the previous temp file, then publishes the output and opens
 * ShareActivity; trim bounds come back through default SharedPreferences and reach both the
 * preview and the export.
 */
package com.video.editor.themetemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.ShareActivity;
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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ThemeTemplateVideoDetailActivity extends AppCompatActivity implements Player.EventListener, ThemeTemplateQualityDialog.QualitySelectListener,
        ThemeTemplateTitleAdapter.OnTitleItemClickEvent, ThemeTemplateImageDetailAdapter.OnItemClickEvent {

    /**
     * Listens on LocalBroadcastManager for the RECEIVER_FINISH_ACTIVITY action so another screen
     * can close this one with the same exit animation. It is registered in initView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver;
    /**
     * Show the current position and total length, both formatted by LongToTimeUtils.timeParse from
     * milliseconds.
     */
    private TextView positionText, durationText;
    /**
     * Region views handed to TemplateUtils in initView. loadTemplate shows only those whose folder
     * exists in the current template; frameFilter carries the background image, while bgSquareView
     * and squareView belong to the square (custom size) layout.
     */
    private ImageView frameLeftTop, frameTop, frameRightTop, frameLeftBottom, frameBottom, frameRightBottom, frameMiddle, frameFilter, bgSquareView, squareView;
    private FrameLayout previewFrame = null;
    private FrameLayout videoFrame = null;
    /**
     * Toolbar buttons; btnPlay also shows the play or stop icon that mirrors isPlaying.
     */
    ImageView btnCancel, btnPlay, btnVolume, btnAddMusic, btnTrimVideo;

    /**
     * Set to UTC in onCreate, so a millisecond count reads as an elapsed duration, not a clock time.
     */
    private SimpleDateFormat trimTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Two-level picker: a tap in titleRecyclerView calls onTitleClick, which refills
     * templateRecyclerView with that title's templates; a tap there calls onItemClick.
     */
    RecyclerView titleRecyclerView;
    private ThemeTemplateTitleAdapter titleAdapter;
    RecyclerView templateRecyclerView;
    private ThemeTemplateImageDetailAdapter templateAdapter;

    TextView btnSave;

    /**
     * Preview surface for the player. Its size and margins are set in initView and loadTemplate,
     * and at export its laid-out width becomes the FFmpeg scale width of the video in square mode.
     */
    private TextureView surfaceView;
    private SimpleExoPlayer player;
    /**
     * Tracks the btnPlay toggle. It starts true because every player built in this class is told
     * to play at once.
     */
    private boolean isPlaying = true;
    /**
     * Limits onPlayerError to one rebuild; each onResume clears it, so every resume allows one
     * more retry.
     */
    private boolean playerErrorRetried = false;

    /**
     * Plays the cropped music in the preview only; the export reads the music file through FFmpeg
     * instead. musicCompletionListener is kept so a replacement MediaPlayer can loop the same way.
     */
    private MediaPlayer musicPlayer = null;
    private MusicCompletionListener musicCompletionListener = null;
    /**
     * Set as a side effect of extractVideoFrame from the source's audio metadata. It decides
     * whether the video's own sound is extracted on export and whether the video volume row is
     * offered.
     */
    private boolean hasOriginalAudio = false;
    /**
     * Becomes true only after a crop result prepares musicPlayer, and false again in
     * onPlayerStateChanged when musicInputPath no longer exists.
     */
    private boolean hasMusic = false;
    private boolean volumePanelVisible = false;
    private LinearLayout volumeLayout, videoVolumeLayout, musicVolumeLayout;
    private SeekBar videoVolumeSeekBar, musicVolumeSeekBar;

    private SeekBar videoSeekBar;
    /**
     * inputPath starts as the Intent path and may be replaced by a private copy. copiedVideoPath
     * is the copy made below Q for names with spaces, and onDestroy hands it to FileUtils.delete.
     */
    String inputPath, copiedVideoPath;
    /**
     * Blurred clip of the sample frame shown behind the square layout; export scales it to the
     * screen-width square and saves it as a JPEG background.
     */
    Bitmap blurBitmap;
    /**
     * Source for every preview player. It is derived only while null, so a later change to
     * inputPath does not reach the preview until onDestroy clears it.
     */
    private Uri videoUri = null;
    /**
     * Both in milliseconds. videoDurationMs comes from FFprobe, or from the trim span after a
     * trim; it becomes every -t on export and is compared with musicDurationMs to choose between
     * -shortest and looping the music.
     */
    private long videoDurationMs, musicDurationMs;
    /**
     * Pixel size of the sample frame from extractVideoFrame. It fixes the preview aspect, the
     * export resolution and whether the source is shrunk before rendering.
     */
    float videoWidth, videoHeight;
    /**
     * Preview size in screen pixels from initView. loadTemplate fits the video into a template
     * slot using these, and plain mode draws the region views at this size.
     */
    private int previewWidth, previewHeight;
    /**
     * Top-left of the video inside the square template in screen pixels, used both as surface
     * margins in the preview and as the FFmpeg overlay position.
     */
    private int overlayX, overlayY;
    /**
     * Ratio that fits the preview into the template slot, computed in loadTemplate.
     */
    private float scaleFactor;
    /**
     * Template slot width after widthRatio scaling; export overwrites it with the surface's
     * measured width, which FFmpeg then scales the video to.
     */
    private int scaledFrameWidth;
    /**
     * scaledPreviewWidth is the fitted video width, the export fallback when the surface has not
     * been measured yet; templateHeightPx is the scaled slot height.
     */
    private int scaledPreviewWidth, templateHeightPx;
    /**
     * Names saved files as Cool_VID_ plus the local date and time, such as
     * Cool_VID_20200101_120000.mp4.
     */
    private SimpleDateFormat fileNameFormat;
    /**
     * bitrate and frameRate come from the quality dialog and go into every -b, -b:v, -r and -g on
     * export.
     */
    private int bitrate;
    private int frameRate;
    /**
     * Public DCIM target, set only below Q. From Q the render goes to the private outputPath and
     * is copied into DCIM afterwards.
     */
    private String savedVideoPath;
    /**
     * Cropped music returned by MusicCropActivity. In the export thread a local of the same name
     * shadows it, so there the field is reached as
     * ThemeTemplateVideoDetailActivity.this.cropMusicPath.
     */
    private String cropMusicPath;
    /**
     * The picked track before cropping; onPlayerStateChanged checks it still exists before
     * resuming the music.
     */
    private String musicInputPath;
    /**
     * True from onQualitySelected until the export's UI step runs, so a resume in between leaves
     * the paused player alone.
     */
    private boolean isExporting = false;
    /**
     * Layer count passed to the TemplateUtils bitmap generators: in square mode the number of
     * entries in the template folder, otherwise the largest region folder count.
     */
    private int maxLayers;
    /**
     * Entry counts per region folder. loadTemplate only writes the counts for folders the new
     * template has; the others keep their previous values.
     */
    private int topLayers, leftTopLayers, rightTopLayers;
    private int leftBottomLayers, bottomLayers, rightBottomLayers;
    private int centerLayers;
    /**
     * Scratch JPEG for the FFmpeg fallback in extractVideoFrame; it is deleted after each decode.
     */
    private String thumbnailPath;
    /**
     * From Q, the private file that FFmpeg and the export read. The copy thread sets it, and
     * export points it at shrunk or trimmed files until the UI step restores it.
     */
    private String workingVideoPath;
    /**
     * The Q copy thread; onQualitySelected joins it before reading workingVideoPath.
     */
    private Thread copyThread;
    /**
     * Intermediate outputs of the shrink and trim steps, deleted by the export's UI step.
     */
    private String compressedVideoPath;
    private String trimmedVideoPath;
    /**
     * Final size for -s, written as WxH, recomputed on each export from the chosen quality.
     */
    private String resolution;
    /**
     * Folder of the selected template under onlineTemplate; whether it exists decides whether
     * onItemClick downloads.
     */
    private File templateDir;
    /**
     * True when the template config has a non-zero width or height; it switches preview and export
     * to the square overlay layout.
     */
    private boolean hasCustomSize = false;
    /**
     * Progress dialog for template downloads, driven by exportProgressHandler.
     */
    private VideoProgressDialog downloadDialog;
    /**
     * Clipped source for the trimmed preview, built in onActivityResult and onResume.
     */
    ClippingMediaSource clippingSource;
    /**
     * Trim bounds in milliseconds read from default SharedPreferences; a trimEndMs of 0 means the
     * export does not trim.
     */
    private long trimStartMs;
    private long trimEndMs;
    private String outputPath;
    /**
     * Set when the trim screen returns OK so each onResume builds a clipped player; cleared in the
     * export's UI step.
     */
    private boolean returningFromTrim = false;
    /**
     * Runs on the main thread. Each what-0 message copies the player position into positionText
     * and videoSeekBar and posts the next one 50 ms later; the chain stops once player is null.
     */
    private Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                    videoSeekBar.setProgress((int) currentPosition);
                    // Dropping pending what-0 messages before re-posting keeps one chain, even
                    // when onPlayerStateChanged starts another.
                    playbackHandler.removeMessages(0);
                    playbackHandler.sendEmptyMessageDelayed(0, 50);
                }
            }
        }
    };

    /**
     * Mix levels from 0 to 100. The preview multiplies them by 0.01 for the player volumes, and
     * the export writes the same product into the FFmpeg volume filter, so 80 gives volume = 0.8.
     */
    private int videoVolume = 100, musicVolume = 100;

    /**
     * Request codes telling the three child results apart in onActivityResult.
     */
    private static final int REQUEST_MUSIC = 2002;
    private static final int REQUEST_MUSIC_CROP = 2003;
    private static final int REQUEST_VIDEO_TRIM = 2004;

    /**
     * Reads the Intent extras, resolves the video source, binds views and listeners, sizes the
     * preview from a sample frame and applies the starting title and template. It needs
     * input_file_path to be set and the flat template lists laid out the way onTitleClick indexes
     * them.
     */
    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                String action = intent.getAction();
                if (action == null) return;
                if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                    ThemeTemplateVideoDetailActivity.this.finish();
                    ThemeTemplateVideoDetailActivity.this.overridePendingTransition(0, R.anim.activity_out);
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
        inputPath = getIntent().getStringExtra("input_file_path");
        // The template lists arrive flat; onTitleClick reads them in blocks of 16 per title, and
        // tab_size gives how many entries each title uses.
        titleNames = getIntent().getStringArrayListExtra("title_names");
        tabSizes = getIntent().getIntegerArrayListExtra("tab_size");
        bigTemplateNames = getIntent().getStringArrayListExtra("big_template_names");
        thumbUrls = getIntent().getStringArrayListExtra("big_template_thumb_urls");
        effectUrls = getIntent().getStringArrayListExtra("big_template_effect_urls");
        configs = getIntent().getParcelableArrayListExtra("big_template_configs");

        selectedTitlePosition = getIntent().getIntExtra("select_title_position", 0);
        selectedItemPosition = getIntent().getIntExtra("select_item_position", 0);

        // A path inside the app's package is already private, so it is played and passed to FFmpeg
        // as it is, with no copy.
        if (inputPath.contains(getPackageName())) {
            videoUri = Uri.parse(inputPath);
            workingVideoPath = inputPath;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q a public file is copied on a background thread into
                // Themetemplate/input.mp4 under the app's external files, since FFmpeg reads a
                // plain path. onQualitySelected waits for this thread before using
                // workingVideoPath.
                copyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        workingVideoPath = getExternalFilesDir(null).getAbsolutePath()
                                + File.separator + "Themetemplate" + File.separator + "input.mp4";
                        if (!FileUtils.isFileExists(workingVideoPath)) {
                            FileUtils.createOrExistsFile(workingVideoPath);
                        }
                        // The target is first filled from emptyVideo/empty.mp4, then overwritten
                        // by the copy from the public source through SaveBitmapUtils.
                        FileUtils.copy(getExternalFilesDir(null).getAbsolutePath()
                                + File.separator + "emptyVideo" + File.separator + "empty.mp4", workingVideoPath);
                        SaveBitmapUtils.copyVideoFromPublicToPrivate(ThemeTemplateVideoDetailActivity.this,
                                inputPath, workingVideoPath);
                        // Only after the copy does inputPath point at the private file; code that
                        // runs earlier, including the lines below, still sees the original path.
                        ThemeTemplateVideoDetailActivity.this.inputPath = workingVideoPath;
                    }
                });
                copyThread.start();
            } else {
                // Below Q the file is copied to copiedVideoPath when FileUtils.getFileName(inputPath)
                // contains a space. FFmpeg commands here join unquoted paths with spaces, so a
                // space inside a path would split it into two arguments.
                String temp = FileUtils.getFileName(inputPath);
                if (temp.contains(" ")) {
                    // Keeps the source extension, e.g. My clip.mov becomes themetemplate_video.mov
                    // in the app's external files folder.
                    String ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);
                    copiedVideoPath = getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "themetemplate_video" + "." + ext;
                    FileUtils.copy(inputPath, copiedVideoPath);
                    inputPath = copiedVideoPath;
                }
            }
            // The preview Uri comes from inputPath as it stands now; from N SaveBitmapUtils looks
            // up a content Uri for it, earlier versions parse the path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
            } else {
                videoUri = Uri.parse(inputPath);
            }
        }
        // Views are looked up only after setContentView in onCreate, so initView must run after
        // it.
        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        trimTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        btnCancel = (ImageView) findViewById(R.id.btn_cancel);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        btnSave = (TextView) findViewById(R.id.btn_save);
        btnVolume = (ImageView) findViewById(R.id.btn_volume);
        btnAddMusic = (ImageView) findViewById(R.id.btn_add_music);
        btnTrimVideo = (ImageView) findViewById(R.id.btn_trim_video);

        videoSeekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);

        volumeLayout = (LinearLayout) findViewById(R.id.volume_layout);
        videoVolumeLayout = (LinearLayout) findViewById(R.id.video_volume_layout);
        musicVolumeLayout = (LinearLayout) findViewById(R.id.music_volume_layout);
        videoVolumeSeekBar = (SeekBar) findViewById(R.id.video_volume_seekbar);
        musicVolumeSeekBar = (SeekBar) findViewById(R.id.music_volume_seekbar);
        // Both volume bars start full, matching the initial videoVolume and musicVolume of 100.
        videoVolumeSeekBar.setProgress(100);
        musicVolumeSeekBar.setProgress(100);

        titleRecyclerView = (RecyclerView) findViewById(R.id.title_recyclerview);
        titleAdapter = new ThemeTemplateTitleAdapter();
        titleAdapter.setOnItemClickListener(this);
        titleRecyclerView.setAdapter(titleAdapter);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        templateRecyclerView = (RecyclerView) findViewById(R.id.template_recyclerview);
        templateAdapter = new ThemeTemplateImageDetailAdapter(this);
        templateAdapter.setOnItemClickListener(this);
        templateRecyclerView.setAdapter(templateAdapter);
        templateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        previewFrame = (FrameLayout) findViewById(R.id.frame_layout);
        frameLeftTop = (ImageView) findViewById(R.id.frame_left_top);
        frameTop = (ImageView) findViewById(R.id.frame_top);
        frameRightTop = (ImageView) findViewById(R.id.frame_right_top);
        frameLeftBottom = (ImageView) findViewById(R.id.frame_left_bottom);
        frameBottom = (ImageView) findViewById(R.id.frame_bottom);
        frameRightBottom = (ImageView) findViewById(R.id.frame_right_bottom);
        frameMiddle = (ImageView) findViewById(R.id.frame_middle);
        frameFilter = (ImageView) findViewById(R.id.frame_filter);
        bgSquareView = (ImageView) findViewById(R.id.bg_square_view);
        squareView = (ImageView) findViewById(R.id.square_view);

        // TemplateUtils keeps these views and draws template layers into them, so they are
        // registered before onItemClick loads any template.
        TemplateUtils.setContainerLayout(previewFrame);
        TemplateUtils.setTopLeftView(frameLeftTop);
        TemplateUtils.setTopCenterView(frameTop);
        TemplateUtils.setTopRightView(frameRightTop);
        TemplateUtils.setBottomLeftView(frameLeftBottom);
        TemplateUtils.setBottomCenterView(frameBottom);
        TemplateUtils.setBottomRightView(frameRightBottom);
        TemplateUtils.setCenterView(frameMiddle);
        TemplateUtils.setCropView(frameFilter);
        TemplateUtils.setOverlayView(squareView);

        // Not cancelable, so it stays up until onSuccess or onError dismisses it.
        downloadDialog = new VideoProgressDialog(this);
        downloadDialog.setCancelable(false);
        downloadDialog.setMessage("Downloading, please wait ...");
        downloadDialog.setProgress(0);

        // Closes the screen with the same exit animation as the back key and the finish broadcast.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeTemplateVideoDetailActivity.this.finish();
                ThemeTemplateVideoDetailActivity.this.overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Toggles the video, the music when present and the template slideshow together, so all
        // three stay paused or playing as one.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    isPlaying = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (btnPlay != null) {
                        btnPlay.setImageResource(R.drawable.ic_extract_video_play);
                    }
                    if (hasMusic) {
                        if (musicPlayer != null) {
                            musicPlayer.pause();
                        }
                    }
                    // The slideshow pauses with the video so the layers stay at the frame shown.
                    TemplateUtils.stopSlideshow();
                } else {
                    isPlaying = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (btnPlay != null) {
                        btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
                    }
                    if (hasMusic) {
                        if (musicPlayer != null) {
                            musicPlayer.start();
                        }
                    }
                    TemplateUtils.startSlideshow();
                }
            }
        });

        // Opens the quality dialog; the chosen values arrive in onQualitySelected.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export writes several temp files, so below 500 as reported by
                // ConfigUtils.getSdcardFreeSize a toast is shown and the dialog is not opened. A
                // toast failure is ignored.
                if (ConfigUtils.getSdcardFreeSize() < 500) {
                    try {
                        ToastDialogUtils.showToast(ThemeTemplateVideoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Not enough storage space", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e) {
                    }
                    return;
                } else {
                    showQualityDialog();
                }
            }
        });

        // Toggles the volume panel and shows only the rows for sources that exist. With neither
        // original audio nor music the panel stays hidden and a toast asks for music.
        btnVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!volumePanelVisible) {
                    volumePanelVisible = true;
                    if (hasOriginalAudio || hasMusic) {
                        volumeLayout.setVisibility(View.VISIBLE);
                        if (hasOriginalAudio) {
                            videoVolumeLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoVolumeLayout.setVisibility(View.GONE);
                        }
                        if (hasMusic) {
                            musicVolumeLayout.setVisibility(View.VISIBLE);
                        } else {
                            musicVolumeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        volumeLayout.setVisibility(View.GONE);
                        try {
                            ToastDialogUtils.showToast(ThemeTemplateVideoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Please add music", ToastDialogUtils.Toast_LENGTH);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Closing hides the whole panel; the reminder toast still appears when there
                    // is nothing to adjust.
                    volumePanelVisible = false;
                    volumeLayout.setVisibility(View.GONE);
                    if (!hasOriginalAudio && !hasMusic) {
                        try {
                            ToastDialogUtils.showToast(ThemeTemplateVideoDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Please add music", ToastDialogUtils.Toast_LENGTH);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        // Starts the pick-then-crop chain: NewMusicActivity returns to REQUEST_MUSIC, which starts
        // MusicCropActivity for REQUEST_MUSIC_CROP.
        btnAddMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThemeTemplateVideoDetailActivity.this, NewMusicActivity.class);
                startActivityForResult(intent, REQUEST_MUSIC);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });

        // The trim screen gets inputPath. On return the bounds are read from default
        // SharedPreferences under trim_start_time and trim_end_time, not from the result Intent.
        btnTrimVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThemeTemplateVideoDetailActivity.this, ThemeTemplateVideoTrimActivity.class);
                intent.putExtra("input_video_path", inputPath);
                startActivityForResult(intent, REQUEST_VIDEO_TRIM);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // When a player exists, releasing the thumb seeks it and resumes playback. Progress is
            // in milliseconds, because setMax takes the player duration, so the same value also
            // seeks the music; a music seek error is ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (player != null) {
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    isPlaying = true;
                    if (btnPlay != null) {
                        btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
                    }
                }
                // The slideshow index advances one step per 100 ms of video, e.g. 2500 ms gives
                // index 25, and the slideshow resumes from there.
                TemplateUtils.setStartIndex(progress / 100);
                TemplateUtils.startSlideshow();
                try {
                    if (hasMusic) {
                        if (musicPlayer != null) {
                            musicPlayer.seekTo(progress);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Changes only the preview; the export reads videoVolume in its FFmpeg volume filter.
        // Progress 75 sets the player volume to 0.75.
        videoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                videoVolume = i;
                if (player != null) {
                    player.setVolume(i * 0.01f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same scale for the music: progress 60 sets both MediaPlayer channels to 0.6, and
        // musicVolume carries the level into the export.
        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                musicVolume = i;
                if (musicPlayer != null) {
                    float volume = (float) i * 0.01f;
                    musicPlayer.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returning true consumes every touch on the panel, so touches there do not pass to views
        // behind it.
        volumeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // A tap on the video area closes the volume panel and resets its toggle state.
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumePanelVisible = false;
                volumeLayout.setVisibility(View.GONE);
            }
        });

        // One MediaPlayer serves the whole screen and is reset for each crop result; the
        // completion listener loops it.
        musicPlayer = new MediaPlayer();
        musicCompletionListener = new MusicCompletionListener();
        musicPlayer.setOnCompletionListener(musicCompletionListener);

        // onTitleClick fills currentConfigs and the other current lists, which the size check
        // below and onItemClick index, so it has to run first.
        titleAdapter.setTitles(titleNames);
        titleAdapter.notifyDataSetChanged();
        onTitleClick(selectedTitlePosition);
        // Only a config of zero width and zero height counts as plain; any non-zero value selects
        // square mode.
        if (currentConfigs.get(selectedItemPosition).getWidth() == 0 && currentConfigs.get(selectedItemPosition).getHeight() == 0) {
            hasCustomSize = false;
        } else {
            hasCustomSize = true;
        }

        // This call also sets hasOriginalAudio. The preview keeps the frame's aspect ratio, e.g.
        // ScreenUtils.getScreenWidth() of 1080 and a 1920x1080 frame give 1080x608 (1080 / 1.777 = 607.5,
        // rounded).
        Bitmap videoFrameBitmap = extractVideoFrame(inputPath);
        // The preview aspect comes from the decoded frame; if every extraction path fails, the
        // blank 1080x1920 bitmap from extractVideoFrame supplies the size.
        videoWidth = videoFrameBitmap.getWidth() * 1.0f;
        videoHeight = videoFrameBitmap.getHeight() * 1.0f;
        int frameTopMargin = ConvertUtils.dp2px(280);
        int frameTotalHeight = ScreenUtils.getAppScreenHeight();
        int frameAvailableHeight = frameTotalHeight - frameTopMargin;
        // Wide or square video takes ScreenUtils.getScreenWidth() as its width. Tall video takes the height
        // left after ConvertUtils.dp2px(280), with its width derived the same way.
        if (videoWidth >= videoHeight) {
            previewWidth = ScreenUtils.getScreenWidth();
            previewHeight = Math.round((float) previewWidth / (videoWidth / videoHeight));

            FrameLayout.LayoutParams videoFrameLp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            videoFrameLp.width = ScreenUtils.getScreenWidth();
            videoFrameLp.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(280);
            videoFrame.setLayoutParams(videoFrameLp);

            FrameLayout.LayoutParams surfaceViewLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLp.width = previewWidth;
            surfaceViewLp.height = previewHeight;
            surfaceViewLp.leftMargin = 0;
            surfaceViewLp.topMargin = 0;
            surfaceViewLp.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(surfaceViewLp);

            FrameLayout.LayoutParams frameLayoutLp = (FrameLayout.LayoutParams) previewFrame.getLayoutParams();
            frameLayoutLp.width = previewWidth;
            frameLayoutLp.height = previewHeight;
            previewFrame.setLayoutParams(frameLayoutLp);

            TemplateUtils.setDefaultWidth(previewWidth);
            TemplateUtils.setDefaultHeight(previewHeight);
        } else {
            // Tall example: 1500 px available and a 1080x1920 frame give 1500 / 1.7778 = 843.75,
            // so the preview is 844x1500.
            previewHeight = frameAvailableHeight;
            previewWidth = Math.round((float) frameAvailableHeight / (videoHeight / videoWidth));
            FrameLayout.LayoutParams videoFrameLp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            videoFrameLp.width = ScreenUtils.getScreenWidth();
            videoFrameLp.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(280);
            videoFrame.setLayoutParams(videoFrameLp);


            FrameLayout.LayoutParams surfaceViewLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLp.width = previewWidth;
            surfaceViewLp.height = previewHeight;
            surfaceViewLp.leftMargin = 0;
            surfaceViewLp.topMargin = 0;
            surfaceViewLp.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(surfaceViewLp);

            FrameLayout.LayoutParams frameLayoutLp = (FrameLayout.LayoutParams) previewFrame.getLayoutParams();
            frameLayoutLp.width = previewWidth;
            frameLayoutLp.height = previewHeight;
            previewFrame.setLayoutParams(frameLayoutLp);

            TemplateUtils.setDefaultWidth(previewWidth);
            TemplateUtils.setDefaultHeight(previewHeight);
        }

        // Square mode draws on views sized ScreenUtils.getScreenWidth() by ScreenUtils.getScreenWidth(). blurBitmap is
        // reused as the export background in that mode.
        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) bgSquareView.getLayoutParams();
        bgParams.width = ScreenUtils.getScreenWidth();
        bgParams.height = ScreenUtils.getScreenWidth();
        bgSquareView.setLayoutParams(bgParams);
        FrameLayout.LayoutParams squareParams = (FrameLayout.LayoutParams) squareView.getLayoutParams();
        squareParams.width = ScreenUtils.getScreenWidth();
        squareParams.height = ScreenUtils.getScreenWidth();
        squareView.setLayoutParams(squareParams);
        // Both branches clip a dp2px(20) square starting dp2px(10) in from the frame's top-left
        // and blur it with radius 15 before showing it behind the square layout.
        if (videoWidth > videoHeight) {
            blurBitmap = ImageUtils.clip(videoFrameBitmap, ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), ConvertUtils.dp2px(20), ConvertUtils.dp2px(20), false);
            blurBitmap = ImageUtils.stackBlur(blurBitmap, 15);
            bgSquareView.setImageBitmap(blurBitmap);
        } else {
            blurBitmap = ImageUtils.clip(videoFrameBitmap, ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), ConvertUtils.dp2px(20), ConvertUtils.dp2px(20), false);
            blurBitmap = ImageUtils.stackBlur(blurBitmap, 15);
            bgSquareView.setImageBitmap(blurBitmap);
        }
        // Applies the starting template, downloading it first if its folder is missing, then marks
        // and scrolls both lists to the Intent positions.
        onItemClick(selectedItemPosition);
        titleAdapter.setSelectedPosition(selectedTitlePosition);
        titleRecyclerView.scrollToPosition(selectedTitlePosition);
        templateAdapter.setSelectedPosition(selectedItemPosition);
        templateRecyclerView.scrollToPosition(selectedItemPosition);

        // Reads the duration on a background thread. FFprobe reports seconds as text, so 12.345
        // becomes 12345 ms and 12 becomes 12000 ms; on any failure videoDurationMs keeps its
        // previous value, 0 on first entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPath);
                    String timeDuration = mediaInformation.getDuration();
                    // A decimal point selects float parsing; a whole number is parsed as a long
                    // and scaled by 1000.
                    if (timeDuration.contains(".")) {
                        float duration = Float.parseFloat(timeDuration) * 1000;
                        videoDurationMs = (long) duration;
                    } else {
                        videoDurationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Stops and releases the preview player and drops the reference, which also ends the
     * playbackHandler poll. Does nothing when no player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Lays out the preview for the template folder at resFilePath and hands its images to
     * TemplateUtils. Square mode places the video inside the slot from the template config over
     * the blurred background; plain mode centres the video and fills the region views from the
     * named subfolders. It also sets maxLayers for export and the default size TemplateUtils draws
     * at.
     */
    private void loadTemplate(String resFilePath, int position) {
        if (currentConfigs.get(position).getWidth() == 0 && currentConfigs.get(position).getHeight() == 0) {
            hasCustomSize = false;
        } else {
            hasCustomSize = true;
        }
        // Square mode hides the region frames and shows the blurred background and overlay views
        // instead.
        if (hasCustomSize) {
            previewFrame.setVisibility(View.GONE);
            bgSquareView.setVisibility(View.VISIBLE);
            squareView.setVisibility(View.VISIBLE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the bounds of the first entry from FileUtils.listFilesInDir(resFilePath) are decoded, to get
            // its pixel width. An empty list makes get(0) throw.
            BitmapFactory.decodeFile(FileUtils.listFilesInDir(resFilePath).get(0).getAbsolutePath(), options);
            // widthRatio converts template image pixels to screen pixels, e.g. a 1080 px screen
            // and a 720 px wide first image give 1.5.
            float currentWidth = options.outWidth;
            float originPhotoWidth = 1.0f * ScreenUtils.getScreenWidth();
            float widthRatio = originPhotoWidth / currentWidth * 1.0f;
            // Only these exact float quotients are replaced, by 1.5 or 2.0; any other ratio is
            // used as computed.
            if (widthRatio == 2.16f || widthRatio == 1.5428572f) {
                widthRatio = 1.5f;
            } else if (widthRatio == 2.88f || widthRatio == 2.057143f) {
                widthRatio = 2.0f;
            }

            // Worked example with widthRatio 1.5, transX 100, transY 50, width 600, height 400 and
            // a 1080x608 preview: overlay 150,75, slot 900x600, scaleFactor min(0.833, 0.987) =
            // 0.833, fitted video 900x507.
            TemplateConfig config = currentConfigs.get(position);
            overlayX = Math.round(config.getTransX() * widthRatio);
            overlayY = Math.round(config.getTransY() * widthRatio);
            scaledFrameWidth = Math.round(config.getWidth() * widthRatio);
            templateHeightPx = Math.round(config.getHeight() * widthRatio);
            scaleFactor = Math.min(scaledFrameWidth / (1.0f * previewWidth), templateHeightPx / (1.0f * previewHeight));
            int targetWidth = Math.round(previewWidth * scaleFactor);
            int targetHeight = Math.round(previewHeight * scaleFactor);
            // Centres the fitted video in the slot with integer halves: (900 - 900) / 2 = 0 and
            // (600 - 507) / 2 = 46, so the example's video lands at 150,121.
            overlayX += (scaledFrameWidth - targetWidth) / 2;
            overlayY += (templateHeightPx - targetHeight) / 2;

            // The video area becomes a screen-width square, matching bgSquareView and squareView,
            // so the margins above are measured from the square's corner.
            FrameLayout.LayoutParams videoFrameLp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            videoFrameLp.width = ScreenUtils.getScreenWidth();
            videoFrameLp.height = ScreenUtils.getScreenWidth();
            videoFrame.setLayoutParams(videoFrameLp);

            scaledPreviewWidth = targetWidth;
            FrameLayout.LayoutParams surfaceViewLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLp.width = targetWidth;
            surfaceViewLp.height = targetHeight;
            surfaceViewLp.leftMargin = overlayX;
            surfaceViewLp.topMargin = overlayY;
            surfaceViewLp.gravity = Gravity.LEFT | Gravity.TOP;
            surfaceView.setLayoutParams(surfaceViewLp);

            // Every entry in the template folder counts as one overlay layer.
            maxLayers = FileUtils.listFilesInDir(resFilePath).size();

            // Overlay images are loaded into squareView, registered with TemplateUtils in
            // initView.
            TemplateUtils.loadOverlayPhotos(resFilePath);

            // TemplateUtils draws at the screen-width square here and at the preview size in plain
            // mode.
            TemplateUtils.setDefaultWidth(ScreenUtils.getScreenWidth());
            TemplateUtils.setDefaultHeight(ScreenUtils.getScreenWidth());

        } else {
            // Plain mode restores the initView layout and hides all region views, so only the
            // regions present in this template are shown again by the loop below.
            bgSquareView.setVisibility(View.GONE);
            squareView.setVisibility(View.GONE);
            previewFrame.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams videoFrameLp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            videoFrameLp.width = ScreenUtils.getScreenWidth();
            videoFrameLp.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(280);
            videoFrame.setLayoutParams(videoFrameLp);

            FrameLayout.LayoutParams surfaceViewLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLp.width = previewWidth;
            surfaceViewLp.height = previewHeight;
            surfaceViewLp.leftMargin = 0;
            surfaceViewLp.topMargin = 0;
            surfaceViewLp.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(surfaceViewLp);

            // All region views start hidden; the loop shows the ones whose folder or background
            // file is found.
            frameTop.setVisibility(View.GONE);
            frameLeftTop.setVisibility(View.GONE);
            frameRightTop.setVisibility(View.GONE);
            frameLeftBottom.setVisibility(View.GONE);
            frameBottom.setVisibility(View.GONE);
            frameRightBottom.setVisibility(View.GONE);
            frameMiddle.setVisibility(View.GONE);
            frameFilter.setVisibility(View.GONE);

            List<File> resFiles = FileUtils.listFilesInDir(resFilePath);
            // Folder names map to screen regions. A plain file whose name contains "bg" is loaded
            // as the background at preview size. Layer counts come from FileUtils.listFilesInDir on each
            // folder.
            for (int i = 0; i < resFiles.size(); i++) {
                String fileName = FileUtils.getFileName(resFiles.get(i).getAbsolutePath());
                if (resFiles.get(i).isDirectory() && fileName.equals("top")) {
                    frameTop.setVisibility(View.VISIBLE);
                    TemplateUtils.loadTopCenterPhotos(resFiles.get(i).getAbsolutePath());
                    topLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isDirectory() && fileName.equals("left_top")) {
                    frameLeftTop.setVisibility(View.VISIBLE);
                    TemplateUtils.loadTopLeftPhotos(resFiles.get(i).getAbsolutePath());
                    leftTopLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isDirectory() && fileName.equals("right_top")) {
                    frameRightTop.setVisibility(View.VISIBLE);
                    TemplateUtils.loadTopRightPhotos(resFiles.get(i).getAbsolutePath());
                    rightTopLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isDirectory() && fileName.equals("left_bottom")) {
                    frameLeftBottom.setVisibility(View.VISIBLE);
                    TemplateUtils.loadBottomLeftPhotos(resFiles.get(i).getAbsolutePath());
                    leftBottomLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isDirectory() && fileName.equals("bottom")) {
                    frameBottom.setVisibility(View.VISIBLE);
                    TemplateUtils.loadBottomCenterPhotos(resFiles.get(i).getAbsolutePath());
                    bottomLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isDirectory() && fileName.equals("right_bottom")) {
                    frameRightBottom.setVisibility(View.VISIBLE);
                    TemplateUtils.loadBottomRightPhotos(resFiles.get(i).getAbsolutePath());
                    rightBottomLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isDirectory() && fileName.equals("center")) {
                    frameMiddle.setVisibility(View.VISIBLE);
                    TemplateUtils.loadCenterPhotos(resFiles.get(i).getAbsolutePath());
                    centerLayers = FileUtils.listFilesInDir(resFiles.get(i)).size();
                } else if (resFiles.get(i).isFile() && fileName.contains("bg")) {
                    frameFilter.setVisibility(View.VISIBLE);
                    TemplateUtils.loadCropPhoto(resFiles.get(i).getAbsolutePath(), previewWidth, previewHeight);
                }
            }

            // maxLayers is the largest of the seven region counts, e.g. 5, 12, 5, 0, 0, 0 and 3
            // give 12.
            int[] allLayers = new int[]{leftTopLayers, topLayers, rightTopLayers, leftBottomLayers, bottomLayers, rightBottomLayers, centerLayers};
            maxLayers = allLayers[0];
            for (int i = 0; i < allLayers.length; i++) {
                if (allLayers[i] > maxLayers) {
                    maxLayers = allLayers[i];
                }
            }

            TemplateUtils.setDefaultWidth(previewWidth);
            TemplateUtils.setDefaultHeight(previewHeight);
        }
    }

    /**
     * Shows the quality picker at the screen width minus dp2px(20), cancelable by back but not by
     * an outside tap. A choice arrives in onQualitySelected; any failure is ignored.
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
     * Returns a sample frame of the video at path and sets hasOriginalAudio from
     * METADATA_KEY_HAS_AUDIO, which counts only when it reads exactly yes. Frames are requested at
     * 1000 µs and then 2000 µs, each at the closest sync frame; if both are null, null is
     * returned.
     */
    public Bitmap extractVideoFrame(String path) {
        try {
            Bitmap bitmap;
            if (path.contains(getPackageName())) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                if (hasAudio != null && hasAudio.equals("yes")) {
                    hasOriginalAudio = true;
                } else {
                    hasOriginalAudio = false;
                }
                // Times for getFrameAtTime are in microseconds, so 1000 is 1 ms into the video.
                bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime(2000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                retriever.release();
                return bitmap;
            } else {
                // From Q a path outside the package is opened through a content Uri from
                // SaveBitmapUtils; below Q the path is opened directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, SaveBitmapUtils.getVideoContentUri(this, path));
                    String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (hasAudio != null && hasAudio.equals("yes")) {
                        hasOriginalAudio = true;
                    } else {
                        hasOriginalAudio = false;
                    }
                    bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap == null) {
                        bitmap = retriever.getFrameAtTime(2000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    retriever.release();
                    return bitmap;
                } else {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (hasAudio != null && hasAudio.equals("yes")) {
                        hasOriginalAudio = true;
                    } else {
                        hasOriginalAudio = false;
                    }
                    bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap == null) {
                        bitmap = retriever.getFrameAtTime(2000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    retriever.release();
                    return bitmap;
                }
            }
        } catch (Exception exception) {
            // After a retriever exception, FFmpeg writes the frame at 2 s to thumbnailPath, which
            // is decoded and then passed to FileUtils.delete. If that throws too, a blank 1080x1920
            // RGB_565 bitmap is returned so callers still get dimensions.
            try {
                if (path.contains(getPackageName())) {
                    FFmpeg.execute(" -y -i " + path + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                    FileUtils.delete(thumbnailPath);
                    return bitmap;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Q the fallback reads the private copy in workingVideoPath instead
                        // of path.
                        FFmpeg.execute(" -y -i " + workingVideoPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    } else {
                        FFmpeg.execute(" -y -i " + path + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                    FileUtils.delete(thumbnailPath);
                    return bitmap;
                }
            } catch (Exception e) {
                Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
                return bitmap;
            }
        }
    }

    /**
     * Flat template lists from the Intent, in blocks of 16 per title. The current lists hold the
     * block of the selected title and are indexed by the template position from templateAdapter.
     */
    private ArrayList<String> titleNames = new ArrayList<>();
    private ArrayList<Integer> tabSizes = new ArrayList<>();
    private ArrayList<String> bigTemplateNames = new ArrayList<>();
    private ArrayList<String> thumbUrls = new ArrayList<>();
    private ArrayList<String> effectUrls = new ArrayList<>();
    private ArrayList<TemplateConfig> configs = new ArrayList<>();
    private ArrayList<String> currentTemplateNames = new ArrayList<>();
    private ArrayList<String> currentThumbUrls = new ArrayList<>();
    private ArrayList<String> currentEffectUrls = new ArrayList<>();
    private ArrayList<TemplateConfig> currentConfigs = new ArrayList<>();
    /**
     * Positions from the Intent, used once in initView to select and scroll to the starting title
     * and template.
     */
    private int selectedTitlePosition = 0, selectedItemPosition = 0;

    /**
     * Applies the template at position within the current title. If FileUtils.isFileExists(templateDir) is
     * true the folder is loaded at once. Otherwise the archive is downloaded to
     * onlineTemplate/temp.zip behind a non-cancelable progress dialog, unpacked into
     * onlineTemplate and then loaded.
     */
    @Override
    public void onItemClick(int position) {
        // Folder names use underscores for spaces, e.g. Summer Fun becomes Summer_Fun; loading
        // then expects the archive to unpack a folder with that name into onlineTemplate.
        String tempName = currentTemplateNames.get(position);
        if (tempName.contains(" ")) {
            tempName = tempName.replace(" ", "_");
        }
        templateDir = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate", tempName);
        if (!FileUtils.isFileExists(templateDir)) {
            downloadDialog.show();
            downloadDialog.setProgress(0);
            // Downloads the effect archive from currentEffectUrls as onlineTemplate/temp.zip under
            // the app's external files; progress, success and error arrive in the callbacks below.
            OkGo.get(currentEffectUrls.get(position)).execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate", "temp.zip") {
                @Override
                public void onSuccess(Response<File> response) {
                    // Unpacks, hands the archive to FileUtils.delete, stops the slideshow and loads the
                    // new template. Errors are ignored after the dialog has already been
                    // dismissed.
                    try {
                        // Queued progress messages are dropped so none can move the dialog after
                        // it is reset.
                        exportProgressHandler.removeMessages(0);
                        downloadDialog.dismiss();
                        downloadDialog.setProgress(0);
                        File outputFileDir = new File(getExternalFilesDir(null).getAbsolutePath()
                                + File.separator + "onlineTemplate");
                        ZipUtils.unzipFile(response.body().getAbsolutePath(), outputFileDir.getAbsolutePath());
                        //删除 ZIP 文件
                        FileUtils.delete(response.body().getAbsolutePath());
                        TemplateUtils.stopSlideshow();
                        loadTemplate(templateDir.getAbsolutePath(), position);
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
                    exportProgressHandler.removeMessages(0);
                    downloadDialog.dismiss();
                    downloadDialog.setProgress(0);
                    try {
                        ToastDialogUtils.showToast(ThemeTemplateVideoDetailActivity.this,
                                ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    try {
                        // Converts bytes to a percentage, e.g. 3 MB of 12 MB gives 25, and posts
                        // it to exportProgressHandler rather than touching the dialog from here.
                        float fraction = progress.currentSize * 1.0f / progress.totalSize;
                        fraction = fraction * 1.0f;
                        int progressValue = Math.round(fraction * 100);
                        Message msg = exportProgressHandler.obtainMessage();
                        msg.what = 0;
                        msg.arg1 = progressValue;
                        exportProgressHandler.sendMessage(msg);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            TemplateUtils.stopSlideshow();
            loadTemplate(templateDir.getAbsolutePath(), position);
        }

    }

    /**
     * Moves downloadDialog to msg.arg1, with values above 100 shown as 100.
     */
    private Handler exportProgressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                if (downloadDialog != null) {
                    if (msg.arg1 <= 100) {
                        downloadDialog.setProgress(msg.arg1);
                    } else {
                        downloadDialog.setProgress(100);
                    }
                }
            }
        }
    };

    /**
     * Copies the selected title's block of the flat lists into the current lists:
     * tabSizes.get(position) entries starting at position * 16, e.g. title 2 with 10 entries reads
     * indexes 32 to 41. It then refreshes templateAdapter and clears its selection, so no template
     * is marked until one is chosen.
     */
    @Override
    public void onTitleClick(int position) {
        currentTemplateNames.clear();
        currentThumbUrls.clear();
        currentEffectUrls.clear();
        currentConfigs.clear();
        for (int i = 0; i < tabSizes.get(position); i++) {
            currentTemplateNames.add(bigTemplateNames.get(position * 16 + i));
            currentThumbUrls.add(thumbUrls.get(position * 16 + i));
            currentEffectUrls.add(effectUrls.get(position * 16 + i));
            currentConfigs.add(configs.get(position * 16 + i));
        }
        templateAdapter.updateImagePaths(currentTemplateNames);
        templateAdapter.setImagePaths(currentThumbUrls);
        templateAdapter.setSelectedPosition(-1);
    }

    /**
     * Pauses the preview, shows a progress dialog, works out the output size and runs the whole
     * render on a new thread. quality is the output width, or both sides in square mode. The
     * worker ends by posting to the UI thread, which publishes the file, opens ShareActivity and
     * deletes the temp files.
     */
    @Override
    public void onQualitySelected(int quality, int selectedBitrate, int selectedFrameRate) {
        isExporting = true;
        TemplateUtils.stopSlideshow();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (btnPlay != null) {
            btnPlay.setImageResource(R.drawable.ic_extract_video_play);
        }
        if (hasMusic) {
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
        }

        // The dialog gets 30 times the video duration when original audio and music are mixed and
        // 20 times otherwise, e.g. 10000 ms gives 300000 or 200000.
        long estimateVideoDuration = videoDurationMs;
        if (hasOriginalAudio && hasMusic) {
            ProgressDialogUtils.showProgressDialogWithDuration(this, Math.round(estimateVideoDuration * 30f), "Generating video, please wait ...");
        } else {
            ProgressDialogUtils.showProgressDialogWithDuration(this, Math.round(estimateVideoDuration * 20f), "Generating video, please wait ...");
        }

        bitrate = selectedBitrate;
        frameRate = selectedFrameRate;

        // Square mode renders a quality by quality square, e.g. 720 gives 720x720.
        if (hasCustomSize) {
            resolution = quality + "x" + quality;
        } else {
            // Landscape example: quality 720 and a 1920x1080 frame give 720 / 1.7778 = 405, raised
            // to the even 406, so 720x406. Odd heights go up by one because yuv420p needs even
            // sizes.
            if (videoWidth > videoHeight) {
                float widthHeightRatio = videoWidth * 1.0f / videoHeight;
                widthHeightRatio = widthHeightRatio * 1.0f;
                int lastHeight = Math.round(quality / widthHeightRatio);
                if (lastHeight % 2 != 0) {
                    lastHeight += 1;
                }
                int lastWidth = quality;
                resolution = lastWidth + "x" + lastHeight;
            } else {
                // Portrait example: quality 720 and a 1080x1920 frame give 720 * 1.7778 = 1280,
                // already even, so 720x1280.
                float widthHeightRatio = videoHeight * 1.0f / videoWidth;
                widthHeightRatio = widthHeightRatio * 1.0f;
                int lastHeight = Math.round(quality * widthHeightRatio);
                if (lastHeight % 2 != 0) {
                    lastHeight += 1;
                }
                int lastWidth = quality;
                resolution = lastWidth + "x" + lastHeight;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for the Q copy so workingVideoPath names a finished private file; an
                // interrupt is ignored and the export continues.
                if (copyThread != null) {
                    try {
                        copyThread.join();
                    } catch (InterruptedException e) {
                    }
                }
                // Captures the paths before the shrink and trim steps rewrite them; the UI step
                // puts them back so the next export starts from the same source.
                final String sourceWorkingPath = workingVideoPath;
                final String sourceInputPath = inputPath;

                // Asks TemplateUtils for maxLayers template bitmaps for the image-sequence encode
                // below. Failures, including running out of memory, are ignored and the export
                // goes on.
                if (hasCustomSize) {
                    try {
                        TemplateUtils.generateOverlayBitmaps(ThemeTemplateVideoDetailActivity.this, maxLayers);
                    } catch (Exception | OutOfMemoryError e) {

                    }
                } else {
                    try {
                        TemplateUtils.generateTemplateBitmaps(ThemeTemplateVideoDetailActivity.this, maxLayers);
                    } catch (Exception | OutOfMemoryError e) {

                    }
                }

                // A local UTC formatter, so the duration prints as an elapsed time in this thread.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Despite its name, this holds the clip length used for every -t. In UTC,
                // 75500 ms prints as 00:01:15.500.
                String fpsText = format.format(videoDurationMs);

                // Below Q the result goes straight into DCIM: the Camera folder when the
                // ConfigUtils device check is true, CoolVideoEditor otherwise.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ConfigUtils.isXiaomiDevice()) {
                        savedVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                                + "Camera" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                    } else {
                        savedVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                                + "CoolVideoEditor" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                    }
                }

                // From here on, Q and later read the video from workingVideoPath and earlier
                // versions from inputPath. Each preparatory step rewrites that one variable so
                // later commands take its output. Sources whose area reaches
                // ConfigUtils.BIG_VIDEO_SIZE are shrunk to a quarter of each side first, e.g.
                // 3840x2160 becomes 960x540; the shrunk temp.mp4 is taken only when that run
                // made it, since a failed run leaves it emptied or an older one.
                if (videoWidth * videoHeight >= ConfigUtils.BIG_VIDEO_SIZE) {
                    compressedVideoPath = getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "temp.mp4";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (FFmpeg.execute(" -y -i " + workingVideoPath + " -s " + (int) videoWidth / 4 + "x"
                                + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + compressedVideoPath) == 0) {
                            workingVideoPath = compressedVideoPath;
                        }
                    } else {
                        if (FFmpeg.execute(" -y -i " + inputPath + " -s " + (int) videoWidth / 4 + "x"
                                + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + compressedVideoPath) == 0) {
                            inputPath = compressedVideoPath;
                        }
                    }
                }

                // The trim is applied only when trimEndMs is non-zero, and the output replaces the
                // source path whether or not FFmpeg succeeded.
                if (trimEndMs != 0) {
                    trimmedVideoPath = getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "trim.mp4";
                    long start = trimStartMs;
                    // Example: start 2000 and end 7000 give -ss 00:00:02.000 and -t 00:00:04.980,
                    // since 20 ms is taken off the span.
                    long duration = trimEndMs - trimStartMs - 20;
                    String startTime = trimTimeFormat.format(start);
                    String durationLimit = trimTimeFormat.format(duration);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FFmpeg.execute(" -y -i " + workingVideoPath + " -b " + bitrate + " -r " + frameRate + " -ss " + startTime + " -t " + durationLimit + " " + trimmedVideoPath);
                        workingVideoPath = trimmedVideoPath;
                    } else {
                        FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -ss " + startTime + " -t " + durationLimit + " " + trimmedVideoPath);
                        inputPath = trimmedVideoPath;
                    }
                }

                // Reads the first frame of the source as it now stands, after any shrink and trim;
                // plain mode scales the template clip to this frame's size. extractVideoFrame is
                // the fallback.
                Bitmap bitmap = null;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        retriever.setDataSource(workingVideoPath);
                    } else {
                        retriever.setDataSource(inputPath);
                    }
                    bitmap = retriever.getFrameAtTime();
                    if (bitmap == null) {
                        bitmap = retriever.getFrameAtTime(2000);
                    }
                    retriever.release();
                } catch (Exception exception) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = extractVideoFrame(workingVideoPath);
                    } else {
                        bitmap = extractVideoFrame(inputPath);
                    }
                }
                // The sample size from initView is used only when no frame could be read at all.
                int outputWidth, outputHeight;
                if (bitmap != null) {
                    outputWidth = bitmap.getWidth();
                    outputHeight = bitmap.getHeight();
                } else {
                    outputWidth = (int) videoWidth;
                    outputHeight = (int) videoHeight;
                }

                // All intermediates sit in the app's external files folder and are deleted in the
                // UI step. This local templateDir shadows the field and names the templatePhoto
                // folder the image sequence is read from.
                String templateDir = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "templatePhoto";
                String tempVideoPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_temp_video" + ".mov";
                String scaledVideoPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_scale_temp_video" + ".mov";
                String audioPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_temp_video_audio" + ".mp4";
                String videoAudioPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_temp_video_music" + ".mp3";
                // This local is the volume-adjusted music written by the export; the crop from
                // MusicCropActivity stays in the field of the same name.
                String cropMusicPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_temp_music" + ".mp3";
                String finalTempPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_final" + ".mp4";
                String blurBitmapPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_blur" + ".jpg";
                String blurVideoPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_blur_video" + ".mp4";
                String audioTempPath = getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "themetemplate_blur_video_audio" + ".mp4";

                if (hasCustomSize) {
                    // Both sides are the screen width because the overlay offsets were computed in
                    // that square.
                    int bgWidth = ScreenUtils.getScreenWidth();
                    int bgHeight = ScreenUtils.getScreenWidth();

                    // The background must match the ScreenUtils.getScreenWidth() square that the overlay
                    // offsets were computed for.
                    blurBitmap = Bitmap.createScaledBitmap(blurBitmap, bgWidth, bgHeight, true);
                    ImageUtils.save(blurBitmap, blurBitmapPath, Bitmap.CompressFormat.JPEG);

                    // Loops the blurred JPEG into an H.264 video lasting fpsText, the base that
                    // the video and the template are laid over.
                    FFmpeg.execute(" -y -loop 1 -i " + blurBitmapPath + " -c:v libx264 -t " + fpsText + " -pix_fmt yuv420p " + blurVideoPath);
                    // Encodes the numbered PNGs in templatePhoto, read at 10 frames per second,
                    // into a qtrle .mov; qtrle keeps the alpha channel that the later overlay
                    // needs.
                    FFmpeg.execute(" -y -r 10 -f image2 -i " + new File(templateDir, "%1d.png").getAbsolutePath()
                            + " -c:v qtrle  -b:v " + bitrate + " -r " + frameRate + " " + tempVideoPath);
                    // With original audio, the video's sound alone (-vn) is extracted at the
                    // chosen level, e.g. videoVolume 80 gives volume = 0.8.
                    if (hasOriginalAudio) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            FFmpeg.execute(" -y -i " + workingVideoPath + " -vn  -filter: \"volume = "
                                    + videoVolume * 0.01 + "\" " + videoAudioPath);
                        } else {
                            FFmpeg.execute(" -y -i " + inputPath + " -vn  -filter: \"volume = "
                                    + videoVolume * 0.01 + "\" " + videoAudioPath);
                        }
                    }
                    // Scales the template clip to the screen-width square so it lines up with the
                    // background at 0,0.
                    FFmpeg.execute(" -y -i " + tempVideoPath
                            + " -vf scale=" + bgWidth + ":" + bgHeight + " -c:v qtrle  -b:v " + bitrate + " -r " + frameRate + " " + scaledVideoPath);
                    // From Q the chain reads workingVideoPath and ends in the private outputPath,
                    // copied into DCIM by the UI step.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (hasMusic) {
                            // Writes the volume-scaled music into the local cropMusicPath, e.g.
                            // musicVolume 60 gives volume = 0.6.
                            FFmpeg.execute(" -i " + ThemeTemplateVideoDetailActivity.this.cropMusicPath + " -filter: \"volume = "
                                    + musicVolume * 0.01 + "\" " + cropMusicPath);

                            if (hasOriginalAudio) {
                                // The overlay width is the surface's laid-out width, or
                                // scaledPreviewWidth if it has not been measured; scale=W:-1 then
                                // derives a height that keeps the aspect.
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                // Step 1 loops the video over the blurred background at overlayX,
                                // overlayY with alpha fixed at 1.0 and yadif applied, cut by -t to
                                // fpsText; despite its name, audioTempPath holds this composite.
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + workingVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                // Step 2 lays the looped template clip over the composite at 0,0,
                                // again cut to fpsText.
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioPath);
                                // Step 3 adds the extracted video sound as a second input and
                                // writes finalTempPath, cut to fpsText.
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -b:v " + bitrate + " -r " + frameRate + " -t "
                                        + fpsText + " " + finalTempPath);
                                // Music longer than the video is mixed in with amix and cut by
                                // -shortest; shorter music is looped with -stream_loop -1 and cut
                                // to fpsText. -g equal to frameRate places a keyframe every
                                // frameRate frames.
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath + " -i " + cropMusicPath
                                            + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " + frameRate + " -g " + frameRate + " -shortest " + outputPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath + " -stream_loop -1 -i " + cropMusicPath
                                            + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate
                                            + " -r " + frameRate + " -g " + frameRate + " -t " + fpsText + " " + outputPath);
                                }
                            } else {
                                // Without original audio the composite goes straight to
                                // finalTempPath, and the music becomes the only sound, added
                                // without amix.
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + workingVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + finalTempPath);
                                // The same length rule as with original audio: -shortest for
                                // longer music, looping plus -t for shorter.
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath + " -i " + cropMusicPath
                                            + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + outputPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath + " -stream_loop -1 -i " + cropMusicPath
                                            + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + outputPath);
                                }
                            }
                        } else {
                            // Without music but with original audio, the extracted sound is the
                            // second input of the final command, which writes outputPath at the
                            // chosen resolution.
                            if (hasOriginalAudio) {
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + workingVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioPath);
                                // Step 3 here writes outputPath directly with the resolution and
                                // keyframe options.
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " -t " + fpsText + " " + outputPath);
                            } else {
                                // With no audio at all, step 2 itself writes outputPath with the
                                // final size and keyframe options.
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + workingVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                // -s resolution here resizes the square composite to the chosen
                                // quality.
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " " + outputPath);
                            }
                        }
                    } else {
                        // Below Q the same four cases run on inputPath and end in savedVideoPath
                        // in DCIM instead of outputPath.
                        if (hasMusic) {
                            FFmpeg.execute(" -i " + ThemeTemplateVideoDetailActivity.this.cropMusicPath + " -filter: \"volume = "
                                    + musicVolume * 0.01 + "\" " + cropMusicPath);

                            if (hasOriginalAudio) {
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                // Same step 1 as the Q branch, reading inputPath.
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + inputPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioPath);
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -b:v " + bitrate + " -r " + frameRate + " -t "
                                        + fpsText +
                                        " " + finalTempPath);
                                // Same music length rule, writing to savedVideoPath.
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -i " + cropMusicPath + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + savedVideoPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -stream_loop -1 -i " + cropMusicPath + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + savedVideoPath);
                                }
                            } else {
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + inputPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + finalTempPath);
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -i " + cropMusicPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + savedVideoPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -stream_loop -1 -i " + cropMusicPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + savedVideoPath);
                                }
                            }
                        } else {
                            // No music below Q: the extracted video sound is muxed straight into
                            // savedVideoPath.
                            if (hasOriginalAudio) {
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + inputPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioPath);
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " -t " + fpsText + " " + savedVideoPath);
                            } else {
                                // No audio below Q: step 2 writes savedVideoPath directly.
                                if (surfaceView.getWidth() != 0) {
                                    scaledFrameWidth = surfaceView.getWidth();
                                } else {
                                    scaledFrameWidth = scaledPreviewWidth;
                                }
                                FFmpeg.execute(" -y -i " + blurVideoPath
                                        + " -stream_loop -1 -i " + inputPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[valpha]scale=" + scaledFrameWidth + ":-1,yadif=0:-1:0[scale]; "
                                        + "[0:v][scale]overlay=" + overlayX + ":" + overlayY + ":"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -b:v " + bitrate + " -r " + frameRate + " " + audioTempPath);
                                FFmpeg.execute(" -y -i " + audioTempPath + " -stream_loop -1 -i "
                                        + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " " + savedVideoPath);
                            }
                        }
                    }
                } else {
                    // Plain mode builds no background video: the template clip is overlaid on the
                    // source itself at 0,0.
                    FFmpeg.execute(" -y -r 10 -f image2 -i " + new File(templateDir, "%1d.png").getAbsolutePath()
                            + " -c:v qtrle  -b:v " + bitrate + " -r " + frameRate + " " + tempVideoPath);
                    // The video's own sound is extracted at the chosen level before the overlay
                    // step, as in square mode.
                    if (hasOriginalAudio) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            FFmpeg.execute(" -y -i " + workingVideoPath + " -vn  -filter: \"volume = "
                                    + videoVolume * 0.01 + "\" " + videoAudioPath);
                        } else {
                            FFmpeg.execute(" -y -i " + inputPath + " -vn  -filter: \"volume = "
                                    + videoVolume * 0.01 + "\" " + videoAudioPath);
                        }
                    }
                    // Scales the template clip to outputWidth by outputHeight, the source frame's
                    // own size, so overlay=0:0 covers the whole frame.
                    FFmpeg.execute(" -y -i " + tempVideoPath
                            + " -vf scale=" + outputWidth + ":" + outputHeight + " -c:v qtrle  -b:v " + bitrate + " -r " + frameRate + " " + scaledVideoPath);
                    // From Q the plain chain reads workingVideoPath and ends in outputPath.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (hasMusic) {
                            FFmpeg.execute(" -i " + ThemeTemplateVideoDetailActivity.this.cropMusicPath + " -filter: \"volume = "
                                    + musicVolume * 0.01 + "\" " + cropMusicPath);

                            if (hasOriginalAudio) {
                                // The looped template clip is laid over the source, cut to fpsText
                                // and sized to resolution.
                                FFmpeg.execute(" -y -i " + workingVideoPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " " + audioPath);
                                // Adds the extracted video sound; finalTempPath then takes the
                                // music by the same length rule as square mode.
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -t " + fpsText + " " + finalTempPath);
                                // Longer music is mixed with amix and cut by -shortest; shorter
                                // music is looped and cut to fpsText.
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -i " + cropMusicPath + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + outputPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -stream_loop -1 -i " + cropMusicPath + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + outputPath);
                                }
                            } else {
                                // Music but no original audio: the overlay writes finalTempPath
                                // and the music becomes the only sound.
                                FFmpeg.execute(" -y -i " + workingVideoPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " " + finalTempPath);
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -i " + cropMusicPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + outputPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -stream_loop -1 -i " + cropMusicPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + outputPath);
                                }
                            }
                        } else {
                            // No music: the extracted sound goes straight into outputPath.
                            if (hasOriginalAudio) {
                                FFmpeg.execute(" -y -i " + workingVideoPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " " + audioPath);
                                // Adds the extracted video sound to the overlaid clip and writes
                                // the final file.
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " -t " + fpsText + " " + outputPath);
                            } else {
                                // No audio at all: the overlay step writes outputPath directly.
                                FFmpeg.execute(" -y -i " + workingVideoPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t " + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " " + outputPath);
                            }
                        }
                    } else {
                        // Below Q the same plain-mode cases read inputPath and end in
                        // savedVideoPath.
                        if (hasMusic) {
                            FFmpeg.execute(" -i " + ThemeTemplateVideoDetailActivity.this.cropMusicPath + " -filter: \"volume = "
                                    + musicVolume * 0.01 + "\" " + cropMusicPath);

                            if (hasOriginalAudio) {
                                FFmpeg.execute(" -y -i " + inputPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " " + audioPath);
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -t " + fpsText + " " + finalTempPath);
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -i " + cropMusicPath + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + savedVideoPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -stream_loop -1 -i " + cropMusicPath + " -filter_complex [0:a][1:a]amix  -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + savedVideoPath);
                                }
                            } else {
                                FFmpeg.execute(" -y -i " + inputPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " " + finalTempPath);
                                if (musicDurationMs > videoDurationMs) {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -i " + cropMusicPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -shortest " + savedVideoPath);
                                } else {
                                    FFmpeg.execute(" -y -i " + finalTempPath
                                            + " -stream_loop -1 -i " + cropMusicPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                            frameRate + " -g " + frameRate + " -t " + fpsText + " " + savedVideoPath);
                                }
                            }
                        } else {
                            if (hasOriginalAudio) {
                                FFmpeg.execute(" -y -i " + inputPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t "
                                        + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " " + audioPath);
                                FFmpeg.execute(" -y -i " + audioPath
                                        + " -i " + videoAudioPath + " -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " -t " + fpsText + " " + savedVideoPath);
                            } else {
                                FFmpeg.execute(" -y -i " + inputPath
                                        + " -stream_loop -1 -i " + scaledVideoPath
                                        + " -filter_complex \""
                                        + "[1:v]format=yuva444p,colorchannelmixer=aa=" + 1.0f + "[valpha]; "
                                        + "[0:v][valpha]overlay=0:0:"
                                        + "\" -t " + fpsText + " -pix_fmt yuv420p -c:v libx264  -s " + resolution + " -b:v " + bitrate + " -r " +
                                        frameRate + " -g " + frameRate + " " + savedVideoPath);
                            }
                        }
                    }
                }

                // Back on the UI thread: closes the dialog, clears the export and trim flags,
                // restores the source paths, resets the saved trim bounds so the next resume plays
                // the untrimmed video, then publishes the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissProgressDialog();
                        isExporting = false;
                        returningFromTrim = false;
                        workingVideoPath = sourceWorkingPath;
                        inputPath = sourceInputPath;
                        // Resetting both keys also means the next trim screen and onResume read 0
                        // for each bound.
                        PreferenceManager.getDefaultSharedPreferences(ThemeTemplateVideoDetailActivity.this).edit()
                                .putLong("trim_start_time", 0).apply();
                        PreferenceManager.getDefaultSharedPreferences(ThemeTemplateVideoDetailActivity.this).edit()
                                .putLong("trim_end_time", 0).apply();
                        // From Q the private outputPath is copied into DCIM under a fresh
                        // timestamped name and scanned, and the private file is deleted after the
                        // copy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String videoName = "";
                            String dir = "";
                            if (ConfigUtils.isXiaomiDevice()) {
                                videoName = "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                        + File.separator + "Camera" + File.separator + videoName;
                                // From Q on, the private render is copied into DCIM through
                                // SaveBitmapUtils, and this copy must run before
                                // FileUtils.delete(outputPath). dir is the public path handed to the
                                // media scan and ShareActivity.
                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(ThemeTemplateVideoDetailActivity.this,
                                        outputPath, videoName, "Camera");
                            } else {
                                videoName = "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                        + File.separator + "CoolVideoEditor" + File.separator + videoName;
                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(ThemeTemplateVideoDetailActivity.this,
                                        outputPath, videoName, "CoolVideoEditor");
                            }
                            // Makes the new public file visible through SaveBitmapUtils before the
                            // share screen opens with it.
                            SaveBitmapUtils.videoUpdate(getApplicationContext(), dir);
                            // The private render is removed once its DCIM copy exists.
                            FileUtils.delete(outputPath);
                            Intent intent = new Intent(ThemeTemplateVideoDetailActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", dir);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            ThemeTemplateVideoDetailActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        } else {
                            // Below Q the file is already in DCIM, so only the media scan and the
                            // share screen remain.
                            SaveBitmapUtils.videoUpdate(getApplicationContext(), savedVideoPath);
                            Intent intent = new Intent(ThemeTemplateVideoDetailActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", savedVideoPath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            ThemeTemplateVideoDetailActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        }
                        // videoVolume returns to 100; the bar and the player follow on the next
                        // onResume, which sets the bar from it.
                        videoVolume = 100;
                        try {
                            // Removes this export's temp files, including the templatePhoto folder
                            // and any shrunk or trimmed copy; exceptions are ignored.
                            FileUtils.delete(templateDir);
                            FileUtils.delete(tempVideoPath);
                            FileUtils.delete(scaledVideoPath);
                            FileUtils.delete(audioPath);
                            FileUtils.delete(videoAudioPath);
                            FileUtils.delete(cropMusicPath);
                            FileUtils.delete(finalTempPath);
                            FileUtils.delete(compressedVideoPath);
                            FileUtils.delete(trimmedVideoPath);
                            FileUtils.delete(blurBitmapPath);
                            FileUtils.delete(blurVideoPath);
                            FileUtils.delete(audioTempPath);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Handles the music pick, music crop and trim results; any result code other than RESULT_OK is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MUSIC) {
                try {
                    // The video length is put in ConfigUtils.sMusicCropTime before
                    // MusicCropActivity starts. Only the first picked track is used; a missing
                    // list throws and shows the toast instead.
                    ConfigUtils.sMusicCropTime = videoDurationMs;
                    ArrayList<String> list = data.getStringArrayListExtra("audio_data_list");
                    musicInputPath = list.get(0);
                    Intent intent = new Intent(this, MusicCropActivity.class);
                    intent.putExtra("music_crop_input_path", musicInputPath);
                    startActivityForResult(intent, REQUEST_MUSIC_CROP);
                    overridePendingTransition(R.anim.activity_in, 0);
                } catch (Exception e) {
                    try {
                        ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                "Not found music", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception ex) {
                    }
                }
            } else if (requestCode == REQUEST_MUSIC_CROP) {
                try {
                    // The crop returns the music path and a volume scale, defaulting to 1.0, e.g.
                    // 0.6 sets musicVolume and the bar to 60 and both player channels to 0.6.
                    cropMusicPath = data.getStringExtra("music_crop_output_path");
                    float volumeScale = data.getFloatExtra("music_crop_output_path_volume", 1.0f);
                    musicPlayer.reset();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (cropMusicPath.contains(getPackageName())) {
                            musicPlayer.setDataSource(cropMusicPath);
                        } else {
                            musicPlayer.setDataSource(this, SaveBitmapUtils.getAudioContentUri(this, cropMusicPath));
                        }
                    } else {
                        musicPlayer.setDataSource(cropMusicPath);
                    }
                    // Prepares synchronously; a private path, and every path below Q, is opened
                    // directly, otherwise through a content Uri from SaveBitmapUtils.
                    musicPlayer.prepare();
                    hasMusic = true;
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(cropMusicPath);
                    musicDurationMs = Long.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    metadataRetriever.release();
                    musicVolume = (int) (volumeScale * 100);
                    musicVolumeSeekBar.setProgress(musicVolume);

                    if (musicPlayer != null) {
                        musicPlayer.setVolume(volumeScale, volumeScale);
                    }
                } catch (Exception e) {
                    try {
                        ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                "Not found music", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception ex) {
                    }
                }
            } else if (requestCode == REQUEST_VIDEO_TRIM) {
                // Trim result: rebuilds the player on a ClippingMediaSource of the saved bounds.
                // onResume runs right after and, with returningFromTrim set, builds the same
                // clipped player again.
                returningFromTrim = true;
                previewFrame.setVisibility(View.GONE);
                bgSquareView.setVisibility(View.GONE);
                squareView.setVisibility(View.GONE);

                TemplateUtils.restartSlideshow();
                videoVolumeSeekBar.setProgress(videoVolume);
                musicVolumeSeekBar.setProgress(musicVolume);

                // The old player is released before a new one is attached to the same surface.
                releasePlayer();

                // videoUri is derived only if it was cleared, otherwise the existing Uri is
                // clipped.
                if (videoUri == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
                    } else {
                        videoUri = Uri.parse(inputPath);
                    }
                }
                trimStartMs = PreferenceManager.getDefaultSharedPreferences(this).getLong("trim_start_time", 0);
                trimEndMs = PreferenceManager.getDefaultSharedPreferences(this).getLong("trim_end_time", 0);
                // The preview and export length becomes the trimmed span, e.g. 2000 to 7000 ms
                // gives 5000.
                videoDurationMs = trimEndMs - trimStartMs;
                player = ExoPlayerFactory.newSimpleInstance(this);
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, getPackageName()));
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                        extractorsFactory).createMediaSource(videoUri);
                // ClippingMediaSource takes microseconds, hence the factor 1000: 2000 ms becomes
                // 2000000 µs.
                clippingSource = new ClippingMediaSource(
                        mediaSource,
                        trimStartMs * 1000L,
                        trimEndMs * 1000L,
                        false,
                        false,
                        false
                );
                player.prepare(clippingSource);
                player.addListener(this);
                player.setVideoTextureView(surfaceView);
                player.seekTo(0);
                player.setPlayWhenReady(true);

                isPlaying = true;
                if (btnPlay != null) {
                    btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
                }
            }
        }
    }

    /**
     * Any exception or OutOfMemoryError while building the screen finishes the activity and shows
     * an error toast.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The private render target used from Q on; its folder is created here so FFmpeg can
            // write into it.
            outputPath = getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "Themetemplate" + File.separator + "out_result.mp4";
            new File(outputPath).getParentFile().mkdirs();
            // Scratch path for the FFmpeg thumbnail fallback in extractVideoFrame.
            thumbnailPath = getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "video" + ".jpg";

            setContentView(R.layout.activity_theme_template_video_detail);
            initView();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            try {
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Releases players, handlers and the receiver, then hands the private copies from initView to
     * FileUtils.delete. Any exception is ignored.
     */
    @Override
    protected void onDestroy() {
        // Everything after super.onDestroy is one try block, so an early failure skips the later
        // steps.
        super.onDestroy();
        try {
            releasePlayer();
            videoUri = null;
            if (null != playbackHandler) {
                playbackHandler.removeMessages(0);
            }
            TemplateUtils.stopSlideshow();
            if (null != finishReceiver) {
                LocalBroadcastManager.getInstance(ThemeTemplateVideoDetailActivity.this).unregisterReceiver(finishReceiver);
            }
            FileUtils.deleteAllInDir(getExternalFilesDir(null).getAbsolutePath() + File.separator + "crop");
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
            // The working file is deleted unless it is the caller's own path, as it is when the
            // Intent path was already private.
            if (workingVideoPath != null && !workingVideoPath.equals(getIntent().getStringExtra("input_file_path"))) {
                FileUtils.delete(workingVideoPath);
            }
            // Removes the below-Q copy made for names with spaces.
            FileUtils.delete(copiedVideoPath);
        } catch (Exception exception) {
        }
    }

    /**
     * Back closes the screen with the exit animation and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses video, music and slideshow together and ends the analytics page opened in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeTemplateVideoDetailActivity");
        MobclickAgent.onPause(this);
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (btnPlay != null) {
            btnPlay.setImageResource(R.drawable.ic_extract_video_play);
        }
        if (hasMusic) {
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
        }
        TemplateUtils.stopSlideshow();
    }

    /**
     * These overrides pass through to the interface defaults; only onPlayerStateChanged and
     * onPlayerError act on player events.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);

    }

    /**
     * Rebuilds the player on the plain, unclipped source and starts from 0, so this path does not
     * keep a trim. This is done once per onResume; a further error leaves the player released.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        releasePlayer();
        if (playerErrorRetried) {
            return;
        }
        playerErrorRetried = true;
        if (videoUri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
            } else {
                videoUri = Uri.parse(inputPath);
            }
        }
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoTextureView(surfaceView);
        player.seekTo(0);
        player.setPlayWhenReady(true);

        isPlaying = true;
        if (btnPlay != null) {
            btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
        }
    }

    /**
     * STATE_READY is reported again after seeks and rebuffering, so this block runs each time,
     * including the music resync to the video position. Region views are shown only here so the overlay appears
     * once the video can render.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Refreshes the time labels and the seek bar range from the player.
        if (playbackState == Player.STATE_READY) {
            if (player != null) {
                long duration = player.getDuration();
                long position = player.getCurrentPosition();
                positionText.setText(LongToTimeUtils.timeParse(position));
                durationText.setText(LongToTimeUtils.timeParse(duration));
                // The seek bar works in milliseconds so its progress can go straight to seekTo.
                videoSeekBar.setMax((int) duration);
                videoSeekBar.setProgress((int) position);
                // Starts the 50 ms position poll in playbackHandler.
                playbackHandler.sendEmptyMessageDelayed(0, 0);
                // Only the views for the current template layout are shown, the square set or the
                // region frames.
                if (hasCustomSize) {
                    bgSquareView.setVisibility(View.VISIBLE);
                    squareView.setVisibility(View.VISIBLE);
                    previewFrame.setVisibility(View.GONE);
                } else {
                    bgSquareView.setVisibility(View.GONE);
                    squareView.setVisibility(View.GONE);
                    previewFrame.setVisibility(View.VISIBLE);
                }
                // With music, the row is shown and the music follows the video position, starting
                // only when the player is set to play.
                if (hasMusic) {
                    musicVolumeLayout.setVisibility(View.VISIBLE);
                    if (musicPlayer != null) {
                        // If FileUtils.isFileExists(musicInputPath) is false, the music is dropped and a
                        // fresh MediaPlayer with the same completion listener replaces the old
                        // one.
                        if (FileUtils.isFileExists(musicInputPath)) {
                            musicPlayer.seekTo((int) position);
                            if (playWhenReady) {
                                musicPlayer.start();
                            }
                        } else {
                            hasMusic = false;
                            musicPlayer.stop();
                            musicPlayer.release();
                            musicPlayer = null;
                            musicPlayer = new MediaPlayer();
                            musicPlayer.setOnCompletionListener(musicCompletionListener);
                        }
                    }
                }
            }
        } else if (playbackState == Player.STATE_ENDED) {
            // At the end the preview loops: slideshow, video and music all restart from 0 and the
            // stop icon is shown.
            TemplateUtils.restartSlideshow();
            isPlaying = true;
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            if (btnPlay != null) {
                btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
            }
            if (hasMusic) {
                if (musicPlayer != null) {
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                }
            }
        }
    }

    /**
     * Rebuilds the preview player on each resume: unclipped normally, or clipped to the saved trim
     * bounds after a trim. While exporting and not after a trim, the paused player is kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeTemplateVideoDetailActivity");
        MobclickAgent.onResume(this);
        // Each resume allows one fresh rebuild in onPlayerError.
        playerErrorRetried = false;
        // Without a trim the player plays the whole file from 0.
        if (!returningFromTrim) {
            if (!isExporting) {
                // Overlay views stay hidden until onPlayerStateChanged reports STATE_READY.
                previewFrame.setVisibility(View.GONE);
                bgSquareView.setVisibility(View.GONE);
                squareView.setVisibility(View.GONE);

                TemplateUtils.restartSlideshow();
                videoVolumeSeekBar.setProgress(videoVolume);
                musicVolumeSeekBar.setProgress(musicVolume);

                releasePlayer();

                if (videoUri == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
                    } else {
                        videoUri = Uri.parse(inputPath);
                    }
                }
                // A new player is created on each resume, so the surface, listener and playback
                // state are set again here.
                player = ExoPlayerFactory.newSimpleInstance(this);
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, getPackageName()));
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                player.prepare(mediaSource);
                player.addListener(this);
                player.setVideoTextureView(surfaceView);
                player.seekTo(0);
                player.setPlayWhenReady(true);

                isPlaying = true;
                if (btnPlay != null) {
                    btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
                }
            }
        } else {
            // After a trim the same reset runs, but the player is built on a clipped source.
            previewFrame.setVisibility(View.GONE);
            bgSquareView.setVisibility(View.GONE);
            squareView.setVisibility(View.GONE);

            TemplateUtils.restartSlideshow();
            videoVolumeSeekBar.setProgress(videoVolume);
            musicVolumeSeekBar.setProgress(musicVolume);

            releasePlayer();

            if (videoUri == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
                } else {
                    videoUri = Uri.parse(inputPath);
                }
            }
            // The bounds are read again on each resume so the newest trim result applies.
            trimStartMs = PreferenceManager.getDefaultSharedPreferences(this).getLong("trim_start_time", 0);
            trimEndMs = PreferenceManager.getDefaultSharedPreferences(this).getLong("trim_end_time", 0);
            player = ExoPlayerFactory.newSimpleInstance(this);
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    extractorsFactory).createMediaSource(videoUri);
            clippingSource = new ClippingMediaSource(
                    mediaSource,
                    trimStartMs * 1000L,
                    trimEndMs * 1000L,
                    false,
                    false,
                    false
            );
            player.prepare(clippingSource);
            player.addListener(this);
            player.setVideoTextureView(surfaceView);
            player.seekTo(0);
            player.setPlayWhenReady(true);

            isPlaying = true;
            if (btnPlay != null) {
                btnPlay.setImageResource(R.drawable.ic_extract_video_stop);
            }
        }

    }

    /**
     * Pass-through overrides that keep the interface defaults.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    /**
     * Loops the music: on completion it seeks to 0 and starts again; errors are ignored.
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
}
