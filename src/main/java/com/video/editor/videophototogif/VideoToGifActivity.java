/*
 * Lets the user preview a local video, pick a time range of at most one minute, choose a quality,
 * convert that range to a GIF with FFmpeg, and then opens the share screen on the result.
 * initViews resolves paths, sizes the SurfaceView from the first frame and prepares an ExoPlayer.
 * onResume probes the duration in the background and, on success, calls setupTrimRange, which
 * resets the range bar and starts a thumbnail thread whose frames arrive through frameHandler. On
 * Android Q and later the video is first copied into app storage, and the GIF is written there and
 * then copied to DCIM; below Q, FFmpeg reads the original path and writes straight to DCIM.
 * trimStartMs and trimEndMs are set by the range bar callbacks and shared by the looping playback
 * tick in progressHandler and the FFmpeg -ss/-t arguments, while initFailed makes conversion take
 * the whole video.
 */
package com.video.editor.videophototogif;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.ShareActivity;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.adapter.VideoTrimRvAdapter;
import com.video.editor.bean.VideoEditInfo;
import com.video.editor.cool.R;
import com.video.editor.util.ExtractFrameThreadForTrim;
import com.video.editor.view.BubbleHandleView;
import com.video.editor.view.VideoThumbSpacingItemDecoration;
import com.video.editor.view.VideoQualityDialog;
import com.video.editor.view.VideoTrimRangeBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * VideoToGif Activity
 */
public class VideoToGifActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Player.EventListener, VideoQualityDialog.QualitySelectListener, VideoTrimRangeBar.IVideoTrimRangeBarListener {

    /**
     * Builds the timestamp part of saved GIF names, as in Cool_VID_<yyyyMMdd_HHmmss>.gif; unlike
     * timeFormat it keeps the device's default time zone.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Prints millisecond spans for FFmpeg -ss and -t. This relies on the UTC time zone set on it
     * in onQualitySelected.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Formats file sizes with one decimal, so 5242880 bytes prints as 5.0 in the MB branch of the
     * info dialog.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");
    // Real time playback position update frequency (milliseconds)
    private static final int PROGRESS_UPDATE_INTERVAL = 100;
    /**
     * Worker started by setupTrimRange, whose frames come back through frameHandler; each new call
     * replaces the reference with a fresh thread.
     */
    private ExtractFrameThreadForTrim frameExtractThread;

    private ImageView cancelButton; // Close button
    private ImageView infoButton; // Information button
    private ImageView playButton; // Playback start/stop button
    private TextView compressButton; // Compress button
    private SeekBar videoSeekBar; // Playback progress bar
    private TextView positionText; // Current playback time
    private TextView durationText; // Total video playback time
    private VideoTrimRangeBar trimRangeBar; // trim RangeBar
    /**
     * Created in initViews and again in onRestart, and set back to null by releasePlayer.
     */
    private SimpleExoPlayer player;
    private Uri videoUri; // VideoUri
    private RotateLoading progress;
    /**
     * Together with playbackEnded this decides what the play button does: after the end it
     * restarts from 0, while requested it pauses, otherwise it resumes.
     */
    private boolean playRequested = true; // Whether playback is currently requested
    /**
     * Set when the player reaches STATE_ENDED and cleared by the restart, a seek bar drag,
     * onRestart and onResume; while true, onPause and onQualitySelected leave the play icon alone.
     */
    private boolean playbackEnded;
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private LinearLayout playErrorTip;
    private ImageView playErrorImage;
    private SimpleDateFormat dateTimeFormat;// Format of date and time display
    private TextView trimTimeView; // Show clipping time
    private TextView trimStartTimeView; // Show clipping start time
    private TextView trimEndTimeView; // Show the end time of the cropping
    private VideoTrimRvAdapter trimAdapter;
    private VideoThumbSpacingItemDecoration trimItemDecoration;

    /**
     * Fixed in onQualitySelected when a quality is picked, so its timestamp is the selection time
     * rather than the finish time.
     */
    private String galleryGifPath; // Output GIF path in DCIM (below Android Q)

    private String inputFilePath; // The incoming path of the video
    private String thumbnailPath; // Thumbnail path

    /**
     * Path FFmpeg reads below Android Q: the original input, or tempCopyPath when the file name
     * contains a space. It stays null on Q and later, where workingVideoPath is used instead.
     */
    private String ffmpegInputPath;
    private float videoWidth; // video width
    private float videoHeight; // video height
    private long trimStartMs; // Video cropping start time (unit: milliseconds)
    private long trimEndMs; // video cropping end time (unit: milliseconds)
    private String dateTaken; // Shooting time
    private String fileSize; // file size
    private String displayName; // 文件名字
    private String dataPath; // path
    /**
     * Output size handed to FFmpeg's scale filter, derived from videoWidth and videoHeight by the
     * chosen quality.
     */
    private int gifWidth;
    private int gifHeight; // gif's height
    private VideoBean videoBean;
    /**
     * DURATION of the matching MediaStore row, filled by the info button; it stays 0 until then or
     * when no row matches, and the dialog then shows videoDurationMs instead.
     */
    private long mediaStoreDurationMs;

    /**
     * Set only on Q and later, by the background thread in initViews; onDestroy deletes the file.
     */
    private String workingVideoPath; // Copy to private space
    private String outputGifPath; // Output GIF in private space
    /**
     * Set by extractFirstFrame when every way of getting a frame failed; the info dialog then
     * reports a width and height of 0 and a duration of 00:00.
     */
    private boolean thumbnailFailed = false; // Failed to load thumbnail
    /**
     * True once the duration probe fails or yields no positive value; conversion then omits -ss
     * and -t and takes the whole video, and the trim views stay hidden.
     */
    private boolean initFailed = false; // Initialization failed
    private String tempCopyPath; // Temporary copy of the input (below Android Q, when its name contains a space)

    /**
     * Only ever set to true, in onStop, so from the first stop on, onPlayerError skips its toast.
     */
    private boolean stopped = false;
    /**
     * Bits per second passed to FFmpeg -b; onQualitySelected sets 100000, 250000 or 500000.
     */
    private long bitrate = 100000;
    /**
     * Written by the probe threads and read on the UI thread, hence volatile. A value of 0 means
     * unknown: the playback tick then skips range looping and the progress dialog assumes 30000
     * ms.
     */
    private volatile long videoDurationMs = 0;
    /**
     * Set by the Q-path copy-and-probe thread once it finishes, whether or not the probe worked;
     * the polling thread in onResume waits on it.
     */
    private volatile boolean durationProbeDone = false;


    // Playback progress bar synchronous refresh Handler
    private Handler progressHandler = new Handler() {
        // The handler is built with the no-argument constructor while the activity is constructed,
        // so it runs on the main looper. Each tick with what 0 refreshes the time text, seek bar
        // and range bar marker, then reposts itself after 100 ms for as long as player is
        // non-null; releasing the player ends the chain.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                if (player != null){
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(position));
                    videoSeekBar.setProgress((int) (position));

                    if (trimRangeBar != null) {
                        trimRangeBar.updatePlayPosition((int) position);
                    }
                    // While the duration is unknown, trimEndMs is still 0, so without this check
                    // every position above 15 ms would seek back to the start.
                    if (videoDurationMs == 0){
                        // Skip
                    }else {
                        // Loops the preview inside the trim range by jumping back to trimStartMs
                        // once playback passes trimEndMs by more than 15 ms. With trimEndMs at
                        // 8000, a tick at 8050 gives 50 and seeks; when trimEndMs equals the full
                        // length, the position cannot pass it, so playback ends normally.
                        if (position - trimEndMs > 15) {
                            player.seekTo(trimStartMs);
                            player.setPlayWhenReady(true);
                        }
                    }
                    // Removing before reposting keeps a single pending tick even when STATE_READY
                    // posts another one, so ticks do not multiply.
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, PROGRESS_UPDATE_INTERVAL);
                }
            }
        }
    };

    /**
     * Closes this screen, with the exit animation, when a local broadcast with action
     * RECEIVER_FINISH_ACTIVITY arrives; it is registered in onCreate and unregistered in
     * onDestroy, and intents without an action are ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }
            String action = intent.getAction();
            if (action == null){
                return;
            }
            if (action.equals("RECEIVER_FINISH_ACTIVITY")){
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };

    /**
     * Pop up quality for selection
     */
    private void showQualityDialog(){
        try {
            VideoQualityDialog toGifQualityDialog = new VideoQualityDialog(this);
            toGifQualityDialog.setCancelable(true);
            toGifQualityDialog.setCanceledOnTouchOutside(false);
            // The chosen quality comes back through onQualitySelected, which starts the
            // conversion.
            toGifQualityDialog.setQualitySelectListener(this);
            toGifQualityDialog.show();
            // Window attributes are changed after show(), and the width becomes the screen width
            // less 20 dp. Any exception is swallowed, so on failure the dialog may simply not
            // appear.
            WindowManager.LayoutParams params = toGifQualityDialog.getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20.0f);
            toGifQualityDialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }
    /**
     * Initialize view
     */
    private void initViews(){
        // The caller must supply the video's file path under input_file_path; every later path and
        // Uri is derived from it.
        inputFilePath = getIntent().getStringExtra("input_file_path");
        // On Q and later the video is copied into app-specific storage on a background thread, and
        // FFmpeg works on that copy. The copy and the duration probe finish later, so code that
        // needs the duration waits on durationProbeDone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    workingVideoPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "compress" + File.separator + "input.mp4";
                    outputGifPath = getFilesDir().getAbsolutePath() + File.separator + "output.gif";
                    // A placeholder video from the emptyVideo folder is put at the working path
                    // first, and copyVideoFromPublicToPrivate then receives that same destination.
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4", workingVideoPath);
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoToGifActivity.this, inputFilePath, workingVideoPath);
					// Get the duration of the video
                    try {
                        MediaInformation information = com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(workingVideoPath);
                        String durationFromFF = information.getDuration();
                        // FFprobe reports seconds as text: a fractional value such as 12.5 becomes
                        // 12500 ms, and a whole value such as 12 goes through Long.valueOf and
                        // becomes 12000 ms. A null duration or null information throws, the
                        // exception is swallowed, and videoDurationMs stays 0.
                        if (durationFromFF != null && durationFromFF.contains(".")) {
                            float videoDurationS = Float.parseFloat(durationFromFF);
                            videoDurationMs = (long) (videoDurationS * 1000);
                        } else {
                            videoDurationMs = Long.valueOf(information.getDuration()) * 1000;
                        }
                    } catch (Exception e) {
                    }
                    // This is set after the try, so the waiting thread in onResume is released
                    // even when probing failed.
                    durationProbeDone = true;
                }
            }).start();
        }else {
            ffmpegInputPath = inputFilePath;
            // The path is joined into a space-separated FFmpeg command without quotes, so a file
            // name with a space is copied first. For /storage/My Clip.mp4 the extension is mp4 and
            // the copy is gif.mp4 in app-specific external storage; the copy runs on the calling
            // thread, and onDestroy deletes it.
            if (FileUtils.getFileName(ffmpegInputPath).contains(" ")) {
                String extension = ffmpegInputPath.substring(ffmpegInputPath.lastIndexOf(".") + 1);
                tempCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "gif." + extension;
                FileUtils.copy(ffmpegInputPath, tempCopyPath);
                ffmpegInputPath = tempCopyPath;
            }
        }
        // Either branch yields the Uri that ExoPlayer loads here and again in onRestart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N (7.0), play the video through its content Uri
            videoUri = SaveBitmapUtils.getVideoContentUri(VideoToGifActivity.this, inputFilePath);
        } else {
            videoUri = Uri.parse(inputFilePath);
        }

        progress = (RotateLoading) findViewById(R.id.progress);
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Used only for the shooting time in the info dialog, in the device time zone.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        compressButton = (TextView) findViewById(R.id.btn_compress);
        videoSeekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        playErrorTip = (LinearLayout) findViewById(R.id.play_error_tip);
        playErrorImage = (ImageView) findViewById(R.id.play_error_image);
        trimTimeView = (TextView) findViewById(R.id.trim_time);
        trimStartTimeView = (TextView) findViewById(R.id.trim_start_time);
        trimEndTimeView = (TextView) findViewById(R.id.trim_end_time);
        trimRangeBar = (VideoTrimRangeBar) findViewById(R.id.trim_rangebar);

        // The range bar is a horizontal RecyclerView whose items are the thumbnails added through
        // frameHandler.
        trimRangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        trimAdapter = new VideoTrimRvAdapter(this, 0);
        // Zero animation durations make each added thumbnail appear at once; a missing item
        // animator throws, and the exception is ignored.
        try {
            trimRangeBar.getItemAnimator().setAddDuration(0);
            trimRangeBar.getItemAnimator().setChangeDuration(0);
            trimRangeBar.getItemAnimator().setMoveDuration(0);
            trimRangeBar.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        trimRangeBar.setAdapter(trimAdapter);
        trimRangeBar.initRangeBar();
        // The selectable width is the screen less 80 dp, which matches the 40 dp left and right
        // spacing below and the width used for frameCount in setupTrimRange.
        trimRangeBar.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80.0f));
        trimItemDecoration = new VideoThumbSpacingItemDecoration();
        trimItemDecoration.setLeftSpacing(ConvertUtils.dp2px(40.0f));
        trimItemDecoration.setRightSpacing(ConvertUtils.dp2px(40.0f));
        trimRangeBar.addItemDecoration(trimItemDecoration);
        trimRangeBar.setVideoTrimRangeBarListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    // Scans the whole external video table and keeps the row whose DATA column
                    // equals the input path. If several rows match, the last one wins; if none
                    // matches, the fields keep any earlier values.
                    final String[] retrieveImageColumns = new String[]{
                            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, retrieveImageColumns, null, null, null);
                    File imageFile = new File(inputFilePath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (path.equals(imageFile.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                mediaStoreDurationMs = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }

                    View detailView = View.inflate(VideoToGifActivity.this, R.layout.dialog_detail, null);
                    TextView titleView = (TextView) detailView.findViewById(R.id.title);
                    TextView addressView = (TextView) detailView.findViewById(R.id.address);
                    addressView.setVisibility(View.GONE);
                    TextView timeView = (TextView) detailView.findViewById(R.id.time);
                    TextView widthView = (TextView) detailView.findViewById(R.id.width);
                    TextView heightView = (TextView) detailView.findViewById(R.id.height);
                    TextView durationView = (TextView) detailView.findViewById(R.id.duration);
                    durationView.setVisibility(View.VISIBLE);
                    TextView sizeView = (TextView) detailView.findViewById(R.id.size);
                    TextView pathView = (TextView) detailView.findViewById(R.id.path);
                    LinearLayout okLayout = (LinearLayout) detailView.findViewById(R.id.ok);

                    // Drops the extension, so clip.mp4 is shown as clip.
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }
                    titleView.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // DATE_TAKEN is read as text holding epoch milliseconds; a null or
                        // non-numeric value throws, and the line then reads failure.
                        timeView.setText(getResources().getString(R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        timeView.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    if (thumbnailFailed) {
                        // Thumbnail loading failed
                        widthView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0.0f));
                        heightView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0.0f));
                        durationView.setText("Duration: " + "00:00");
                    } else {
                        // Thumbnail loaded successfully
                        widthView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        heightView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // The MediaStore duration is preferred; a value of 0 means no row matched,
                        // so the probed duration is shown instead.
                        if (mediaStoreDurationMs != 0) {
                            durationView.setText("Duration: " + (LongToTimeUtils.timeParse(mediaStoreDurationMs)));
                        } else {
                            durationView.setText("Duration: " + (LongToTimeUtils.timeParse(videoDurationMs)));
                        }
                    }

                    if (fileSize != null) {
                        try {
                            // Sizes over 1024 KB are shown in MB. For example, 5242880 bytes gives
                            // 5120 KB and prints 5.0 MB, while exactly 1048576 bytes gives 1024
                            // KB, fails the strict test and prints 1024.0 KB.
                            if ((Float.valueOf(fileSize) / 1024) > 1024) {
                                sizeView.setText(getResources().getString(R.string.image_size) + ": " +
                                        sizeFormat.format((Float.valueOf(fileSize) / 1024 / 1024)) + " MB");
                            } else {
                                sizeView.setText(getResources().getString(R.string.image_size) + ": " +
                                        sizeFormat.format((Float.valueOf(fileSize) / 1024)) + " KB");
                            }
                        } catch (Exception e) {
                            sizeView.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        sizeView.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    pathView.setText(getResources().getString(R.string.image_path) + ": " + dataPath);

                    final Dialog detailDialog = new Dialog(VideoToGifActivity.this);
                    detailDialog.setContentView(detailView);
                    detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The framework title divider is looked up by name; getIdentifier yields 0
                    // when the name is absent, and findViewById then returns null, hence the
                    // check.
                    View titleDivider = detailDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    okLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                        }
                    });
                    detailDialog.show();
                    // The dialog is fixed at 330 dp wide and centred vertically; as with the
                    // quality dialog, its attributes are set after show().
                    WindowManager.LayoutParams params = detailDialog.getWindow().getAttributes();
                    params.width = Math.round(ConvertUtils.dp2px(330.0f));
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    detailDialog.setCancelable(true);
                    detailDialog.setCanceledOnTouchOutside(false);
                    detailDialog.getWindow().setAttributes(params);
                }catch (Exception e){
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button has three states. After the video ended, it restarts from 0 after a
                // 400 ms delay; while playing, it pauses; while paused, it resumes. The icon shows
                // stop while playing and play while paused.
                if (playbackEnded) {
                    // The video has been played once, start playing from the beginning of the video
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackEnded = false;
                            playRequested = true;
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    }, 400);
                } else if (playRequested) {
                    // Currently playing, then stop
                    playRequested = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                } else {
                    // Stop, then start playing
                    playRequested = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }
        });
        compressButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Do not exceed one minute
                if ((trimEndMs - trimStartMs) > 60000) {
                    try {
                        ToastDialogUtils.showToast(VideoToGifActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                "Please limit the video time to one minute", ToastDialogUtils.Toast_LENGTH);
                    }catch (Exception e){
                    }
                    return;
                }
                showQualityDialog();

            }
        });

        // Progress bar monitoring
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // Only seek when using the progress bar to pull, if it is pulled by the program, it will not respond
                    player.seekTo(progress);
                    // A drag also resumes playback and clears the ended state, so the play
                    // button's three-way logic stays in step with the player.
                    player.setPlayWhenReady(true);
                    playRequested = true;
                    playbackEnded = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        try {
            // Runs on the UI thread and may fall back to an FFmpeg frame grab. A null frame throws
            // on the next line and lands in the catch, so no player is created and the error views
            // show.
            Bitmap rotatedBitmap = extractFirstFrame(inputFilePath); // Extract the first frame synchronously
            videoWidth = rotatedBitmap.getWidth() * 1.0f;
            videoHeight = rotatedBitmap.getHeight() * 1.0f;
            // Landscape or square videos fill the screen width: a 1920 x 1080 frame on a 1080 px
            // wide screen gives a ratio of 1.778 and a height of 608. Portrait videos fill the
            // screen height less 270 dp: with 1530 px available, a 1080 x 1920 frame gets a width
            // of 861.
            if (videoWidth>=videoHeight){
                float aspectRatio = videoWidth / videoHeight;
                FrameLayout.LayoutParams framePs = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                framePs.width = ScreenUtils.getScreenWidth();
                framePs.height = Math.round(ScreenUtils.getScreenWidth() / aspectRatio);
                surfaceView.setLayoutParams(framePs);
            }else {
                // Evaluates to height divided by width; the two 1.0f factors do not change the
                // value.
                float aspectRatio = videoHeight*1.0f / videoWidth*1.0f;
                FrameLayout.LayoutParams framePs = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                framePs.width = Math.round((ScreenUtils.getScreenHeight()-ConvertUtils.dp2px(270.0f))/aspectRatio);
                framePs.height = ScreenUtils.getScreenHeight()-ConvertUtils.dp2px(270.0f);
                surfaceView.setLayoutParams(framePs);
            }
            // The player gets its surface in surfaceCreated, which this registration enables,
            // while prepare starts loading videoUri right away.
            surfaceView.getHolder().addCallback(this);
            player = ExoPlayerFactory.newSimpleInstance(VideoToGifActivity.this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(VideoToGifActivity.this, Util.getUserAgent(VideoToGifActivity.this, getPackageName()));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(videoSource);
            // Registering this activity routes player state changes and errors to
            // onPlayerStateChanged and onPlayerError.
            player.addListener(VideoToGifActivity.this);
        }catch (Exception e){
            try {
                playButton.setImageResource(R.drawable.play);
                playErrorTip.setVisibility(View.VISIBLE);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(VideoToGifActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }catch (Exception ex){
            }
        }

    }

    /**
     * Resets the range bar to the full probed length and starts thumbnail extraction; both
     * onResume paths call it on the UI thread with a positive videoDurationMs. The span label
     * truncates the seconds string to one decimal, so 12345 ms gives 12.345 and shows 12.3s, and 0
     * shows 0.0s.
     */
    private void setupTrimRange() {
        // Clearing first matters because each onResume repeats the probe and calls this method
        // again.
        trimAdapter.clearItems();
        trimRangeBar.setDuration(videoDurationMs);
        trimRangeBar.setTrimStartTime(0);
        trimRangeBar.setTrimEndTime(videoDurationMs);
        String trimTimeStr = String.valueOf(videoDurationMs * 1.0f / 1000);
        trimRangeBar.setTrimTimeText(trimTimeStr.substring(0, trimTimeStr.lastIndexOf(".") + 2) + "s");
        trimStartMs = 0;
        trimEndMs = videoDurationMs;
        // Create a video frame capture thread
        int frameCount = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80.0f)) / 8 + 1;
        String parentPath = getExternalFilesDir(null).getAbsolutePath()+ File.separator+"CoolVideoEditor"+File.separator+"tempPics";
        try {
            // The thread posts VideoEditInfo results to frameHandler with what 0, and videoBean
            // carries the path and duration it works from.
            frameExtractThread = new ExtractFrameThreadForTrim(
                    VideoToGifActivity.this,
                    50,
                    50,
                    frameHandler,
                    videoBean,
                    parentPath,
                    0,
                    8,
                    frameCount,
                    0);
            frameExtractThread.start();
        }catch (Exception e){
        }
    }

    /**
     * Releases the player and drops the reference; other code treats a null player as no playback,
     * and the progress tick stops rescheduling once this has run.
     */
    private void releasePlayer(){
        if (player!=null){
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Called by the quality dialog with the label Low, Medium or High; the size argument is not
     * read. It pauses the preview, shows a progress dialog and picks the output path and scale. It
     * then runs FFmpeg on a new thread and returns to the UI thread to show an error or open
     * ShareActivity.
     */
    @Override
    public void onQualitySelected(int size, String quality){
        // Cancels all pending ticks, so the seek-back loop cannot restart playback during
        // conversion.
        if (progressHandler != null){
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (!playbackEnded){
            if (player != null){
                player.setPlayWhenReady(false);
            }
            if (playButton != null){
                playButton.setImageResource(R.drawable.play);
            }
        }
        // Estimated time for the progress dialog is a sixth of the video length, with a floor of
        // 30000 ms. An unknown length gives 30000; 120000 ms gives 20000, which is raised to
        // 30000; 300000 ms gives 50000.
        long length = videoDurationMs == 0? 30000:(videoDurationMs/6);
        long duration = length<30000? 30000:length;
        ProgressDialogUtils.showProgressDialogWithDuration(this, Math.round(duration), "Making gif, please wait ...");
        // Below Q the DCIM target is fixed now: a Camera subfolder when the ConfigUtils device
        // check returns true, and the app's own subfolder otherwise. On Q the public name is
        // chosen only after conversion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Nothing to do
        } else {
            if (ConfigUtils.isXiaomiDevice()){
                galleryGifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                        + "Camera" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + ".gif";
            }else {
                galleryGifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                        + "CoolVideoEditor" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + ".gif";
            }
        }

        // For either width range, Low divides both dimensions by 4, Medium by 3 and High by 2,
        // with 100000, 250000 or 500000 bit/s. A 1920 x 1080 video at Medium gives 640 x 360, and
        // an unrecognised label leaves the previous size and bitrate.
        if (videoWidth>=2160.0f) {
            if (quality.equals("Low")) {
                gifWidth = (int) videoWidth / 4;
                gifHeight = (int) videoHeight / 4;
                bitrate = 100000;
            } else if (quality.equals("Medium")) {
                gifWidth = (int) videoWidth / 3;
                gifHeight = (int) videoHeight / 3;
                bitrate = 250000;
            } else if (quality.equals("High")) {
                gifWidth = (int) videoWidth / 2;
                gifHeight = (int) videoHeight / 2;
                bitrate = 500000;
            }
        }else {
            if (quality.equals("Low")) {
                gifWidth = (int) videoWidth / 4;
                gifHeight = (int) videoHeight / 4;
                bitrate = 100000;
            } else if (quality.equals("Medium")) {
                gifWidth = (int) videoWidth / 3;
                gifHeight = (int) videoHeight / 3;
                bitrate = 250000;
            } else if (quality.equals("High")) {
                gifWidth = (int) videoWidth / 2;
                gifHeight = (int) videoHeight / 2;
                bitrate = 500000;
            }
        }
        // FFmpeg.execute blocks, so the conversion runs off the UI thread, and only the success
        // flag is carried back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SimpleDateFormat prints a millisecond value as a clock time in its time zone,
                // so it is set to UTC to make the span print as elapsed time. For example, with
                // trimStartMs 5000, formatStartTime becomes "00:00:05.000", which FFmpeg accepts
                // as a -ss position.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                long formatStartMs = trimStartMs;
                // The clip length is the trim span minus 20 ms. For example, a 5000 to 15000 ms
                // trim gives 9980 ms, printed as "00:00:09.980" and passed as -t.
                long formatDurationMs = trimEndMs - trimStartMs - 20;
                // A span under 20 ms makes formatDurationMs negative, which this format prints as
                // a time just before midnight; for example, -10 ms prints as 23:59:59.990.
                String formatStartTime = timeFormat.format(formatStartMs);
                String formatDurationTime = timeFormat.format(formatDurationMs);
                // Stays -1 if FFmpeg throws an Error, which the catch below swallows, so that case
                // counts as a failed conversion.
                int convertRc = -1;
                try {
                    // -y overwrites the output, scale resizes to gifWidth x gifHeight, -an drops
                    // audio, -r 15 sets 15 frames per second and -b sets the bitrate. Because -ss
                    // and -t follow the input, they act on the output, trimming by decoding from
                    // the start. With initFailed set, both are left out and the whole video is
                    // converted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        int rc;
                        if (initFailed) {
                            rc = FFmpeg.execute(" -y -i " + workingVideoPath + " -vf scale=" + gifWidth + ":" + gifHeight + " -an -r 15 -b " + bitrate + " " + outputGifPath);
                        }else {
                            rc = FFmpeg.execute(" -y -i " + workingVideoPath + " -vf scale=" + gifWidth + ":" + gifHeight + " -an -r 15 -b " + bitrate + " -ss " + formatStartTime + " -t " + formatDurationTime + " " + outputGifPath);
                        }
                        convertRc = rc;
                        // A return code of 0 means success and 255 means cancellation; the code is
                        // only logged here, and the decision is made from convertRc.
                        if (rc == 0) {
                            Log.i("ghost", "Command execution completed successfully.");
                        } else if (rc == 255) {
                            Log.i("ghost", "Command execution cancelled by user.");
                        } else {
                            Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                        }
                    } else {
                        int rc;
                        if (initFailed) {
                            rc = FFmpeg.execute(" -y -i "+ffmpegInputPath + " -vf scale=" + gifWidth + ":" + gifHeight + " -an -r 15 -b "+ bitrate + " " + galleryGifPath);
                        }else {
                            rc = FFmpeg.execute(" -y -i "+ffmpegInputPath + " -vf scale=" + gifWidth + ":" + gifHeight + " -an -r 15 -b "+ bitrate +" -ss " + formatStartTime + " -t " + formatDurationTime + " " +galleryGifPath);
                        }
                        convertRc = rc;
                        if (rc == 0) {
                            Log.i("ghost", "Command execution completed successfully.");
                        } else if (rc == 255) {
                            Log.i("ghost", "Command execution cancelled by user.");
                        } else {
                            Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                        }
                    }
                } catch (Error err) {
                }
                // Only a zero result opens the share screen; anything else shows the error toast.
                final boolean converted = convertRc == 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissProgressDialog();
                        if (!converted) {
                            try {
                                ToastDialogUtils.showToast(VideoToGifActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // On Q the GIF sits in private files and is copied into DCIM under a fresh
                        // timestamped name. photoGifPath is built to match the folder passed to
                        // copyImageFromPrivateToDCIM, so later steps get the public path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String photoGifPath;
                            if (ConfigUtils.isXiaomiDevice()){
                                String publicName = "Cool_VID_" + fileNameFormat.format(new Date()) + ".gif";
                                photoGifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                                        + "Camera" + File.separator + publicName;
                                SaveBitmapUtils.copyImageFromPrivateToDCIM(VideoToGifActivity.this, outputGifPath, publicName, "Camera");
                            }else {
                                String publicName = "Cool_VID_" + fileNameFormat.format(new Date()) + ".gif";
                                photoGifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                                        + "CoolVideoEditor" + File.separator + publicName;
                                SaveBitmapUtils.copyImageFromPrivateToDCIM(VideoToGifActivity.this, outputGifPath, publicName, "CoolVideoEditor");
                            }
                            // The same public path goes to ablumUpdate and, as extra_output, to
                            // ShareActivity, with enter_from_camera set to false.
                            SaveBitmapUtils.ablumUpdate(getApplicationContext(), photoGifPath);
                            Intent intent = new Intent(VideoToGifActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", photoGifPath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        } else {
                            // Below Q, FFmpeg already wrote to galleryGifPath, so no copy step is
                            // needed.
                            SaveBitmapUtils.ablumUpdate(getApplicationContext(), galleryGifPath);
                            Intent intent = new Intent(VideoToGifActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", galleryGifPath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Range bar callback for the end handle. It stores the end, refreshes the label and recomputes
     * the span text with the same one-decimal truncation as setupTrimRange. It then seeks to
     * trimStartMs, so the preview replays the range from its start while the tick loops it at the
     * new end.
     */
    @Override
    public void onTrimEndChanged(int timeMs) {
        trimEndMs = timeMs;
        trimEndTimeView.setText(LongToTimeUtils.timeParse(trimEndMs));
        String trimTimeStr = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        trimRangeBar.setTrimTimeText(trimTimeStr.substring(0, trimTimeStr.lastIndexOf(".") + 2) + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    /**
     * Works like onTrimEndChanged, for the start handle; a 3000 to 15500 ms range shows the span
     * text 12.5s.
     */
    @Override
    public void onTrimStartChanged(int timeMs) {
        trimStartMs = timeMs;
        trimStartTimeView.setText(LongToTimeUtils.timeParse(trimStartMs));
        String trimTimeStr = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        trimRangeBar.setTrimTimeText(trimTimeStr.substring(0, trimTimeStr.lastIndexOf(".") + 2) + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    /**
     * Scrubbing on the range bar seeks the preview directly, without changing the trim values.
     */
    @Override
    public void onTrimSeek(int seekTime) {
        if (player != null){
            player.seekTo(seekTime);
        }
    }

    /**
     * Releasing a bubble handle needs no action on this screen.
     */
    @Override
    public void onBubbleHandleReleased(BubbleHandleView bubble) {

    }

    /**
     * The finish receiver is registered before the layout is set. thumbnailPath must be set before
     * initViews, because the fallback in extractFirstFrame writes there. Any exception, including
     * one from initViews, is swallowed, which can leave a partly built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(VideoToGifActivity.this).registerReceiver(finishReceiver, intentFilter);
            thumbnailPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            setContentView(R.layout.activity_video_to_gif);
            initViews();
            getWindow().setBackgroundDrawable(null);
        }catch (Exception e){
        }
    }

    /**
     * Releases the player, stops ticks, unregisters the receiver, and deletes the private copy,
     * the private GIF and the temporary copy; on each SDK branch some of these paths stay null.
     * super.onDestroy runs first, and errors are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
            videoUri = null;
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }
            if (finishReceiver != null){
                LocalBroadcastManager.getInstance(VideoToGifActivity.this).unregisterReceiver(finishReceiver);
            }
            FileUtils.delete(workingVideoPath);
            FileUtils.delete(outputGifPath);
            FileUtils.delete(tempCopyPath);
        }catch (Exception e){
        }
    }

    /**
     * Back finishes with the same exit animation as the cancel button and the finish broadcast,
     * and consumes the key.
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
     * Ends analytics page tracking, then pauses playback and shows the play icon unless the video
     * already ended; playRequested is left unchanged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoToGifActivity");
        MobclickAgent.onPause(this);
        if (!playbackEnded){
            if (player != null){
                player.setPlayWhenReady(false);
            }
            if (playButton != null){
                playButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Frees the player so the tick stops, shows the error tip and image (which may hold the frame
     * from the FFmpeg fallback), and shows the toast only while stopped is still false.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            playErrorTip.setVisibility(View.VISIBLE);
            playErrorImage.setVisibility(View.VISIBLE);
            if (!stopped){
                ToastDialogUtils.showToast(VideoToGifActivity.this,
                        ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Each READY, whether after a seek or the first load, sets the seek bar range to the
            // duration and posts a tick; the removeMessages call in the tick keeps this to one
            // chain.
            case Player.STATE_READY:
                if (player!=null){
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(position));
                    durationText.setText(LongToTimeUtils.timeParse(duration));
                    videoSeekBar.setMax((int) duration);
                    videoSeekBar.setProgress((int) position);
                    progressHandler.sendEmptyMessageDelayed(0, PROGRESS_UPDATE_INTERVAL);
                }
                break;
            case Player.STATE_ENDED:
                // Play to end, change the button to play
                if (playButton!=null){
                    playButton.setImageResource(R.drawable.play);
                }
                playbackEnded = true;
                // Ticks stop only after 1000 ms, so the time text and range marker can still
                // update in that window.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null){
                            progressHandler.removeMessages(0);
                        }
                    }
                },1000);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the player from videoUri after the activity comes back from stopped, attaches the
     * holder's current surface, and plays from 0 with the state reset to playing. onResume runs
     * afterwards and repeats the duration probe.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(VideoToGifActivity.this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(VideoToGifActivity.this, Util.getUserAgent(VideoToGifActivity.this, getPackageName()));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(VideoToGifActivity.this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playRequested = true;
        playbackEnded = false;
    }

    /**
     * Resumes or restarts playback, then learns the duration: on Q by waiting for the probe that
     * initViews started, below Q by probing ffmpegInputPath on a new thread. Both paths run on
     * every resume and, on success, rebuild the trim range.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoToGifActivity");
        MobclickAgent.onResume(this);
        // After the end, resuming restarts from 0; otherwise playback continues from where it
        // paused, and the icon shows stop in both cases.
        if (playbackEnded) {
            if (player!=null){
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playRequested = true;
            playbackEnded = false;
            if (playButton!=null){
                playButton.setImageResource(R.drawable.stop);
            }
        }else {
            if (player!=null){
                player.setPlayWhenReady(true);
            }
            if (playButton!=null){
                playButton.setImageResource(R.drawable.stop);
            }
        }
        // The trim controls and the convert button stay hidden behind the spinner while the Q-path
        // copy is unfinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            trimStartTimeView.setVisibility(View.GONE);
            trimEndTimeView.setVisibility(View.GONE);
            trimRangeBar.setVisibility(View.GONE);
            compressButton.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            progress.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls until the duration probe started in initViews has finished. Until then
                    // the trim controls and the compress button stay hidden and the loading
                    // spinner shows. If it stored no duration, the whole video is converted.
                    while (true) {
                        if (durationProbeDone) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progress.stop();
                                        progress.setVisibility(View.GONE);
                                        trimStartTimeView.setVisibility(View.VISIBLE);
                                        trimEndTimeView.setVisibility(View.VISIBLE);
                                        trimRangeBar.setVisibility(View.VISIBLE);
                                        compressButton.setVisibility(View.VISIBLE);
                                        // Throwing here sends a zero or negative duration to the
                                        // failure branch, which sets initFailed and hides the trim
                                        // views; the convert button was already shown, so a
                                        // whole-video conversion is still possible.
                                        if (videoDurationMs <= 0) {
                                            throw new IllegalStateException();
                                        }
                                        initFailed = false;
                                        // videoBean is built once, from the first good duration,
                                        // and reused by later setupTrimRange calls.
                                        if (videoBean == null){
                                            videoBean = new VideoBean();
                                            videoBean.setPath(inputFilePath);
                                            videoBean.setDuration(videoDurationMs);
                                            videoBean.setStartTime(0);
                                        }
                                        trimTimeView.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                        trimStartTimeView.setText(LongToTimeUtils.timeParse(0));
                                        trimEndTimeView.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                        setupTrimRange();
                                    } catch (Exception e) {
                                        try {
                                            initFailed = true;
                                            trimTimeView.setVisibility(View.GONE);
                                            trimStartTimeView.setVisibility(View.GONE);
                                            trimEndTimeView.setVisibility(View.GONE);
                                            trimRangeBar.setVisibility(View.GONE);
                                            ToastDialogUtils.showToast(VideoToGifActivity.this,
                                                    ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed",
                                                    ToastDialogUtils.Toast_LENGTH);
                                        }catch (Exception ex){
                                            try {
                                                ToastDialogUtils.showToast(VideoToGifActivity.this,
                                                        ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed",
                                                        ToastDialogUtils.Toast_LENGTH);
                                            } catch (Exception err) {
                                            }
                                        }
                                    }
                                }
                            });
                            break;
                        }
                        try {
                            // Checks every 100 ms; an interrupt ends the wait without touching the
                            // UI.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                }
            }).start();
        } else {
            // FFprobe blocks, so the probe runs off the UI thread, and the results are applied
            // through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Get the duration of the video
                        MediaInformation information = com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(ffmpegInputPath);
                        String durationFromFF = information.getDuration();
                        // Uses the same seconds-to-milliseconds parsing as initViews, but here a
                        // failure goes to the catch blocks below rather than silently leaving 0.
                        if (durationFromFF != null && durationFromFF.contains(".")) {
                            float videoDurationS = Float.parseFloat(durationFromFF);
                            videoDurationMs = (long) (videoDurationS * 1000);
                        } else {
                            videoDurationMs = Long.valueOf(information.getDuration()) * 1000;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initFailed = false;
                                if (videoBean == null){
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputFilePath);
                                    videoBean.setDuration(videoDurationMs);
                                    videoBean.setStartTime(0);
                                }
                                trimTimeView.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                trimStartTimeView.setText(LongToTimeUtils.timeParse(0));
                                trimEndTimeView.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                setupTrimRange();
                            }
                        });
                    } catch (Exception e) {
                        // On failure, initFailed is set, the trim views are hidden and a toast
                        // shows; if that block throws, only the toast is tried again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initFailed = true;
                                    trimTimeView.setVisibility(View.GONE);
                                    trimStartTimeView.setVisibility(View.GONE);
                                    trimEndTimeView.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(VideoToGifActivity.this,
                                            ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed",
                                            ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception ex) {
                                    try {
                                        ToastDialogUtils.showToast(VideoToGifActivity.this,
                                                ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed",
                                                ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception err) {
                                    }
                                }
                            }
                        });
                    } catch (Error err) {
                        // Errors thrown while probing take the same failure route as exceptions.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initFailed = true;
                                    trimTimeView.setVisibility(View.GONE);
                                    trimStartTimeView.setVisibility(View.GONE);
                                    trimEndTimeView.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(VideoToGifActivity.this,
                                            ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed",
                                            ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception ex) {
                                    try {
                                        ToastDialogUtils.showToast(VideoToGifActivity.this,
                                                ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed",
                                                ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception err) {
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Marks the activity as stopped; no shown code resets the flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Once the SurfaceView's surface exists, the player renders into it and starts from 0; if the
     * player is null, as after a failed setup, nothing happens.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null){
            player.setVideoSurface(surfaceHolder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(LongToTimeUtils.timeParse(0));
        }
    }

    /**
     * Extract the first frame of the video file and return a Bitmap object
     * @param videoPath path of the video file
     * @return the extracted frame, or a blank bitmap when extraction fails
     */
    public Bitmap extractFirstFrame(String videoPath) {
        try {
            thumbnailFailed = false;
            // On Q and later the file is opened through its content Uri rather than the raw path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(VideoToGifActivity.this, SaveBitmapUtils.getVideoContentUri(VideoToGifActivity.this, videoPath));
                Bitmap bitmap = retriever.getFrameAtTime();
                retriever.release();
                return bitmap;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(); // The first frame is taken by default
            retriever.release();
            return bitmap;
        } catch (Exception e) {
            // In the fallback, FFmpeg writes one frame at 2 s into thumbnailPath on the calling
            // thread, which in initViews is the UI thread. On Q it reads workingVideoPath, which
            // the thread started in initViews writes.
            try {
                thumbnailFailed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int rc = FFmpeg.execute(" -y -i " + workingVideoPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    if (rc == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    int rc = FFmpeg.execute(" -y -i "+videoPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    if (rc == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }
                // A mutable copy goes to playErrorImage, so the error view shows the frame, and
                // the temporary file is deleted, while the original bitmap is returned for sizing.
                // If decoding yields null, the copy call throws and the blank fallback below
                // applies.
                Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                playErrorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                FileUtils.delete(thumbnailPath);
                return bitmap;
            }catch (Exception err){
                thumbnailFailed = true;
                // A blank 1080 x 1920 bitmap keeps the sizing in initViews working and lays the
                // surface out as portrait.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    /**
     * Size changes need no handling, since the player keeps the same surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * Nothing is detached here; onRestart and surfaceCreated attach a surface again later.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    // Receives extracted frames for the trim bar
    private Handler frameHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so adapter changes requested by the frame thread happen on the
        // UI thread; each message with what 0 appends one VideoEditInfo thumbnail to the range
        // bar.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                VideoEditInfo info = (VideoEditInfo) msg.obj;
                VideoToGifActivity.this.trimAdapter.addItem(info);
            }
        }
    };

}
