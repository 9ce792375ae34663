/*
 * Lets the user preview and export a copy of one video in which a chosen time range plays at
 * another speed, using an ExoPlayer preview, a trim range bar, a speed scale and FFmpeg.
 * initializeVideo prepares an input path FFmpeg can read, sizes the surface and builds the player.
 * onResume then gets the total length from a probe, and only after that fills the trim bar. The
 * trim callbacks, the speed scale and the probe write range, speed and length fields that the
 * preview poll, the shown length and the export thread all read. Export cuts up to three pieces,
 * retimes the middle one, joins them and opens ShareActivity.
 */
package com.video.editor.videospeed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.ShareActivity;
import com.base.common.UI.ScaleView;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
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
import com.video.editor.view.VideoTrimRangeBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The activity is its own surface callback, player listener and trim bar listener, so the
 * SurfaceView, the player and the range bar all report into the fields below. Everything except
 * the probe, copy, frame and export workers runs on the main thread.
 */
public class VideoSpeedActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar.IVideoTrimRangeBarListener {

    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private ImageView infoButton;
    private ImageView playButton;
    private ImageView errorImage;
    private ImageView cancelButton;
    /**
     * Recreated in onRestart and set to null by releasePlayer, so every use checks it for null
     * first.
     */
    private SimpleExoPlayer player;
    private SimpleDateFormat dateFormat;
    private SeekBar seekBar;
    /**
     * Width and height of the bitmap from extractFirstFrame, or 1080 and 1920 when only the blank
     * fallback was made. They size the surface, decide whether export downscales first, and fill
     * the info dialog.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * These fields are filled from the MediaStore row whose data path equals inputPath, and only
     * when the info button is pressed. mediaDuration stays 0 until then, which is why the export
     * dialog and the info dialog fall back to totalDuration.
     */
    private String displayName;
    private String dateTaken;
    private String fileSize;
    private String filePath;
    private long mediaDuration;

    private TextView positionText;
    private TextView durationText;
    /**
     * playing and ended mirror the play button. ended is set only on STATE_ENDED and is cleared by
     * any restart from 0 or by a user seek.
     */
    private boolean playing = true;
    private boolean ended;
    private boolean thumbFailed = false;

    /**
     * From API 29, the private file that each export writes before it is copied into DCIM. It is
     * deleted in onDestroy.
     */
    private String outputPath;
    /**
     * Downscaled copy made during export when the frame is large; it stays null unless that step
     * ran.
     */
    private String tempOutputPath;
    private VideoTrimRangeBar trimRangeBar;
    private TextView trimButton;
    private TextView trimTimeText;
    private TextView trimStartText;
    private TextView trimEndText;
    private VideoTrimRvAdapter trimAdapter;
    private ExtractFrameThreadForTrim frameExtractor;
    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    /**
     * API 29 and above only: the app-private copy of the source, which FFprobe and FFmpeg read.
     */
    private String workingInputPath;
    /**
     * Below API 29 only: the source path itself, or tempSourcePath when the file name holds a
     * space.
     */
    private String ffmpegInputPath;
    private String tempSourcePath;
    private VideoBean videoBean;

    /**
     * The trim callbacks keep these only to build the range label. Preview and export read
     * rangeStartMs and rangeEndMs, which receive the same values.
     */
    private long trimStartMs;
    private long trimEndMs;

    private ScaleView speedScaleView;
    private TextView speedText;
    private String speedLabel;

    private RotateLoading loadingView;
    /**
     * Source length in ms. A probe worker writes it and the main and export threads read it, hence
     * volatile. It stays 0 when the probe fails.
     */
    private volatile long totalDuration;
    /**
     * Set by the API 29 probe thread whether or not its probe succeeded; it releases the wait loop
     * in onResume.
     */
    private volatile boolean probeFinished;
    /**
     * Written by the export worker and read in the main-thread callback that the worker posts
     * afterwards.
     */
    private volatile boolean exportFailed;
    /**
     * Scratch JPEG for the FFmpeg frame grab in extractFirstFrame, deleted right after it is
     * decoded.
     */
    private String thumbPath;
    /**
     * Passed as -b to every FFmpeg encode. A successful probe replaces it with twice the probed
     * bitrate, and any setup failure resets it to this default.
     */
    private long bitrate = 5000000L;
    /**
     * Used for both -r and -g, so each encode writes 30 fps with a keyframe every 30 frames, one
     * per second.
     */
    private int frameRate = 30;
    /**
     * When true, export ignores the trim range and retimes the whole file.
     */
    private boolean initFailed = false;
    /**
     * Below API 29 only: the DCIM path that FFmpeg writes directly. It is chosen when the export
     * button is pressed.
     */
    private String finalOutputPath;
    private String inputPath;
    private String outputExtension;

    /**
     * Set from the scale as index plus 0.5, so the centre index 0.5 gives 1.0. FFmpeg receives it
     * as setpts 1/speed and as atempo speed.
     */
    private float playbackSpeed = 1.f;
    /**
     * The source range, in ms, that export retimes. Start equal to end, or 0 to totalDuration,
     * counts as no range, and then the whole video is retimed.
     */
    private long rangeStartMs;
    private long rangeEndMs;
    /**
     * Set in onStop and never cleared in this class, so player error toasts stay suppressed once
     * the screen has been stopped.
     */
    private boolean stopped = false;

    /**
     * Builds the Cool_VID_ output name from the local time to the second, so two exports in the
     * same second get the same name.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Set to UTC before it builds the ffmpeg -ss and -t values.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    //一位小数点格式，获取文件大小时候用
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // All of setup sits in one try, so an exception, including one from initializeVideo, skips
        // the remaining steps and is swallowed.
        try {
            super.onCreate(savedInstanceState);

            IntentFilter filter = new IntentFilter();
            filter.addAction("RECEIVER_FINISH_ACTIVITY");
            // Registered before the layout so that a local RECEIVER_FINISH_ACTIVITY broadcast can
            // close this screen; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

            // thumbPath must exist before initializeVideo, whose call to extractFirstFrame may use
            // it for the FFmpeg fallback.
            thumbPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";

            setContentView(R.layout.activity_video_speed);

            initializeVideo();

            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, stops the poll, drops the URI and deletes the working files. Paths
        // never set on this API level are still null when they reach FileUtils.delete.
        super.onDestroy();
        try {
            releasePlayer();
            videoUri = null;
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }

            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }

            FileUtils.delete(workingInputPath);
            FileUtils.delete(outputPath);
            FileUtils.delete(tempSourcePath);
            FileUtils.delete(tempOutputPath);
        } catch (Exception e) {

        }
    }

    /**
     * Closes the screen with the exit animation when the local action RECEIVER_FINISH_ACTIVITY
     * arrives; any other intent is ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same exit animation as the cancel button. Returning true keeps
        // the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page analytics end here and start again in onResume.
        MobclickAgent.onPageEnd("VideoSpeedActivity");
        MobclickAgent.onPause(this);

        // The preview is paused only if it had not ended, so onResume can tell a paused preview
        // from a finished one and restart the latter from 0.
        if (!ended) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.play);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            // The failed player is dropped. The play button then has no player to act on until
            // onRestart builds a new one.
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            // errorImage may already hold the frame that extractFirstFrame grabbed with FFmpeg.
            errorImage.setVisibility(View.VISIBLE);

            if (!stopped) {
                ToastDialogUtils.showToast(VideoSpeedActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each READY transition shows the player length and starts the 100 ms poll in
        // progressHandler. ENDED stops that poll one second later.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
            case Player.STATE_IDLE:
                break;
            case Player.STATE_ENDED:
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.play);
                }
                ended = true;
                // The poll keeps running for one more second after the end, and then its pending
                // message is removed.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null) {
                            progressHandler.removeMessages(0);
                        }
                    }
                }, 1000);
                break;
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long currentPosition = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(duration));
                    // At 1x the shown length is the player length. Otherwise it is the predicted
                    // output length, worked out by the same formula as getDisplayVideoLength but
                    // written inline here.
                    if (playbackSpeed == 1) {
                        durationText.setText(LongToTimeUtils.timeParse(duration));
                    } else {
                        long duration1 = rangeStartMs + (totalDuration - rangeEndMs) + Math.round((rangeEndMs - rangeStartMs) / playbackSpeed);
                        durationText.setText(LongToTimeUtils.timeParse(duration1));
                    }
                    // Seek bar units are ms of source time, because the player always plays the
                    // source file.
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) currentPosition);
                    // Repeated READY transitions do not stack polls, because each poll step
                    // removes pending what-0 messages before it reschedules.
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Any old player is released and a fresh one is built on the same URI. It is attached
        // directly to the holder's surface rather than through surfaceCreated, and it restarts
        // from 0.
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        ended = false;
    }

    /**
     * Resumes the preview, from 0 if it had ended, and then obtains the total length. This runs on
     * every resume, so the trim bar, the range and the speed return to the whole video at 1x each
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("VideoSpeedActivity");
        MobclickAgent.onResume(this);

        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.stop);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.stop);
            }
        }

        //api29及以上,在后台等待视频总时长获取完成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The trim and speed controls stay hidden while the length is unknown, because
            // setupTrimRange and the range fields need it.
            trimStartText.setVisibility(View.GONE);
            trimEndText.setVisibility(View.GONE);
            trimRangeBar.setVisibility(View.GONE);

            speedText.setVisibility(View.GONE);
            speedScaleView.setVisibility(View.GONE);

            trimButton.setVisibility(View.GONE);

            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This worker waits until the probe started in initializeVideo has finished.
                    // Until then the trim and speed controls stay hidden behind the spinner.
                    while (!probeFinished) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);

                                trimStartText.setVisibility(View.VISIBLE);
                                trimEndText.setVisibility(View.VISIBLE);
                                trimRangeBar.setVisibility(View.VISIBLE);

                                speedText.setVisibility(View.VISIBLE);
                                speedScaleView.setVisibility(View.VISIBLE);

                                trimButton.setVisibility(View.VISIBLE);

                                // A failed probe leaves totalDuration at 0. Throwing here sends
                                // that case to the same failure path as the pre-29 probe, which
                                // sets initFailed so that export retimes the whole file.
                                if (totalDuration <= 0) {
                                    throw new IllegalStateException("Duration unavailable");
                                }

                                initFailed = false;

                                // videoBean is built once, with the public input path and the
                                // probed length, for the frame extractor that setupTrimRange
                                // starts.
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputPath);
                                    videoBean.setDuration(totalDuration);
                                    videoBean.setStartTime(0);
                                }
                                trimTimeText.setText(LongToTimeUtils.timeParse(totalDuration));
                                trimStartText.setText(LongToTimeUtils.timeParse(0));
                                trimEndText.setText(LongToTimeUtils.timeParse(totalDuration));
                                setupTrimRange();

                                // The range is reset to the whole video, which is the no-range
                                // case, so an export made now retimes everything.
                                rangeStartMs = 0;
                                rangeEndMs = totalDuration;

                                playbackSpeed = 1.f;
                                // Index 0.5 plus the 0.5 offset added in onScaleChanged gives
                                // 1.0x.
                                speedScaleView.setNowIndex(0.5);

                            } catch (Exception e) {
                                try {
                                    // bitrate goes back to the 5 Mbit/s default because the probed
                                    // value may be missing. Hiding the trim controls leaves only
                                    // the speed scale, matching the whole-file export that
                                    // initFailed selects.
                                    initFailed = true;
                                    bitrate = 5000000L;
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(VideoSpeedActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e1) {
                                    try {
                                        ToastDialogUtils.showToast(VideoSpeedActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e2) {

                                    }
                                }
                            }
                        }
                    });
                }
            }).start();

        } else {
            //api29以下,在后台用ffprobe获取视频总时长
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Below API 29 the probe reads ffmpegInputPath directly, with no wait
                        // loop, because initializeVideo set that path on the main thread before
                        // onResume.
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(ffmpegInputPath);
                        String duration = mediaInformation.getDuration();
                        // FFprobe reports seconds as text: "12.345" becomes 12,345 ms and "12"
                        // becomes 12,000 ms. A null duration makes Long.valueOf throw, which takes
                        // the failure path below.
                        if (duration != null && duration.contains(".")) {
                            float durationSeconds = Float.parseFloat(duration);
                            totalDuration = (long) (durationSeconds * 1000);
                        } else {
                            totalDuration = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                        // The doubled bitrate becomes -b for every encode. A null bitrate throws
                        // here, and the whole setup then counts as failed.
                        bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initFailed = false;

                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputPath);
                                    videoBean.setDuration(totalDuration);
                                    videoBean.setStartTime(0);
                                }
                                trimTimeText.setText(LongToTimeUtils.timeParse(totalDuration));
                                trimStartText.setText(LongToTimeUtils.timeParse(0));
                                trimEndText.setText(LongToTimeUtils.timeParse(totalDuration));
                                setupTrimRange();

                                rangeStartMs = 0;
                                rangeEndMs = totalDuration;
                                playbackSpeed = 1.f;
                                speedScaleView.setNowIndex(0.5);

                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initFailed = true;
                                    bitrate = 5000000L;
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(VideoSpeedActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e1) {
                                    try {
                                        ToastDialogUtils.showToast(VideoSpeedActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e2) {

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
     * Source URI for ExoPlayer, kept in a field so that onRestart can rebuild the player on it.
     */
    private Uri videoUri;

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Resolves paths, binds views and listeners, and builds the player. It must run after
     * setContentView and before onResume, whose probe code reads the paths and views set here.
     */
    private void initializeVideo() {
        inputPath = getIntent().getStringExtra("input_file_path");
        outputExtension = ".mp4";

        // From API 29 a worker copies the source into app storage, so that FFprobe and FFmpeg get
        // a private file path, and then probes that copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    workingInputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_speed" + File.separator + "input.mp4";
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_speed" + File.separator + "output.mp4";

                    // The placeholder video is copied to the working path first, and the source is
                    // then copied over that same path.
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4", workingInputPath);

                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoSpeedActivity.this, inputPath, workingInputPath);

                    try {
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(workingInputPath);
                        String duration = mediaInformation.getDuration();
                        // Same duration parsing as the pre-29 probe in onResume.
                        if (duration != null && duration.contains(".")) {
                            float durationSeconds = Float.parseFloat(duration);
                            totalDuration = (long) (durationSeconds * 1000);
                        } else {
                            totalDuration = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }

                        bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                    } catch (Exception e) {

                    }
                    // Raised after the try, so the wait loop in onResume also ends when the probe
                    // throws; totalDuration is then still 0.
                    probeFinished = true;
                }
            }).start();
        } else {
            // Below API 29, FFmpeg reads the source in place unless its file name holds a space.
            // The commands are built by joining arguments with spaces, so such a path is first
            // copied, on this thread, to video_speed.<ext> in app storage.
            ffmpegInputPath = inputPath;
            if (FileUtils.getFileName(ffmpegInputPath).contains(" ")) {
                String extension = ffmpegInputPath.substring(ffmpegInputPath.lastIndexOf(".") + 1);
                tempSourcePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video_speed" + "." + extension;
                FileUtils.copy(ffmpegInputPath, tempSourcePath);
                ffmpegInputPath = tempSourcePath;
            }
        }

        // From API 24, ExoPlayer gets a content URI looked up for the path; below that, the path
        // itself is parsed as a URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
        } else {
            videoUri = Uri.parse(inputPath);
        }

        loadingView = findViewById(R.id.progress);
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);

        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        trimButton = (TextView) findViewById(R.id.btn_trim);
        seekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        errorImage = (ImageView) findViewById(R.id.play_error_image);

        trimTimeText = (TextView) findViewById(R.id.trim_time);
        trimStartText = (TextView) findViewById(R.id.trim_start_time);
        trimEndText = (TextView) findViewById(R.id.trim_end_time);
        trimRangeBar = findViewById(R.id.trim_rangebar);
        // The range bar lays its thumbnails out horizontally. Its item animation times are set to
        // 0 so that each thumbnail added by frameHandler appears at once; a null item animator
        // lands in the empty catch.
        trimRangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        trimAdapter = new VideoTrimRvAdapter(this, 0);
        try {
            trimRangeBar.getItemAnimator().setAddDuration(0);
            trimRangeBar.getItemAnimator().setChangeDuration(0);
            trimRangeBar.getItemAnimator().setMoveDuration(0);
            trimRangeBar.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        trimRangeBar.setAdapter(trimAdapter);
        trimRangeBar.initRangeBar();
        // The range width is the screen width minus 80 dp, matching the 40 dp decoration on each
        // side and the width that setupTrimRange divides among thumbnails.
        trimRangeBar.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        thumbSpacingDecoration = new VideoThumbSpacingItemDecoration();
        thumbSpacingDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        thumbSpacingDecoration.setRightSpacing(ConvertUtils.dp2px(40));
        trimRangeBar.addItemDecoration(thumbSpacingDecoration);
        trimRangeBar.setVideoTrimRangeBarListener(this);

        speedText = findViewById(R.id.speed_number);
        speedScaleView = findViewById(R.id.speedview);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Scans every video row in MediaStore and keeps the fields of the row whose
                    // DATA path equals inputPath. With no match, values from an earlier press, or
                    // null, remain.
                    String[] projection = {MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN};

                    Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            null);

                    File file = new File(inputPath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (path.equals(file.getPath())) {
                                String dn = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                displayName = dn;
                                String dt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                dateTaken = dt;
                                String fs = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                fileSize = fs;
                                long md = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                mediaDuration = md;
                                String fp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                filePath = fp;
                            }
                        }
                        cursor.close();
                    }

                    View view = View.inflate(VideoSpeedActivity.this, R.layout.dialog_detail, null);
                    TextView title = (TextView) view.findViewById(R.id.title);

                    TextView address = (TextView) view.findViewById(R.id.address);
                    address.setVisibility(View.GONE);
                    TextView tv_time = (TextView) view.findViewById(R.id.time);
                    TextView tv_width = (TextView) view.findViewById(R.id.width);
                    TextView tv_height = (TextView) view.findViewById(R.id.height);
                    TextView tv_duration = (TextView) view.findViewById(R.id.duration);
                    tv_duration.setVisibility(View.VISIBLE);
                    TextView tv_size = (TextView) view.findViewById(R.id.size);
                    TextView tv_path = (TextView) view.findViewById(R.id.path);
                    LinearLayout ok = (LinearLayout) view.findViewById(R.id.ok);

                    // The extension is cut from the title, so clip.mp4 shows as clip.
                    if (null != displayName) {
                        if (displayName.contains(".")) {
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }
                    }

                    title.setText(getResources().getString(R.string.image_title) + ": " + displayName);

                    try {
                        // DATE_TAKEN is read as epoch ms. A null or non-numeric value shows
                        // "failure" instead.
                        tv_time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        tv_time.setText(getResources().getString(R.string.image_time) + ": failure");
                    }

                    // When no frame could be read, the width, height and length show zeros rather
                    // than the 1080x1920 placeholder size.
                    if (thumbFailed) {
                        tv_width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0.0f));
                        tv_height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0.0f));
                        tv_duration.setText("Duration: " + "00:00");
                    } else {
                        tv_width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        tv_height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        if (mediaDuration != 0) {
                            tv_duration.setText("Duration: " + LongToTimeUtils.timeParse(mediaDuration));
                        } else {
                            tv_duration.setText("Duration: " + LongToTimeUtils.timeParse(totalDuration));
                        }
                    }

                    if (null != fileSize) {
                        try {
                            float fs = Float.valueOf(fileSize);
                            // Sizes over 1 MB show in MB, others in KB. For example, 5,242,880
                            // bytes is 5120 KB, which is over 1024, so it shows as 5.0 MB.
                            if (fs / 1024 > 1024) {
                                tv_size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format((Float.valueOf(fileSize) / 1024) / 1024) + " MB");
                            } else {
                                tv_size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format((Float.valueOf(fileSize) / 1024)) + " KB");
                            }
                        } catch (Exception e) {
                            tv_size.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        tv_size.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    tv_path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                    final Dialog dialog = new Dialog(VideoSpeedActivity.this);
                    dialog.setContentView(view);

                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // Clears the platform title divider if the dialog theme has one.
                    int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // The window size is set after show(): 330 dp wide and as tall as its content,
                    // centred vertically.
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                    lp.width = Math.round(ConvertUtils.dp2px(330)); // 宽度

                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

                    lp.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.getWindow().setAttributes(lp);
                } catch (Exception e) {

                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states: an ended preview restarts from 0 after 400 ms, a playing one
                // pauses, and a paused one resumes.
                if (ended) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ended = false;
                            playing = true;
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    }, 400);

                } else if (playing) {
                    playing = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                } else {
                    playing = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }
        });

        speedScaleView.setOnScaleChangeListener(new ScaleView.OnScaleChangeListener() {
            @Override
            public void onScaleChanged(double index) {
                // Rounds the scale index to one decimal and adds 0.5, so index 1.5 gives 2.0x and
                // index 0 gives 0.5x.
                float speed = 0f;
                try {
                    try {
                        // DecimalFormat follows the default locale and may print a comma, as in
                        // 1,5, which Float.valueOf rejects. The raw double text is then tried, and
                        // the change is dropped if that fails too.
                        speed = Float.valueOf(new DecimalFormat("0.0").format(index));
                    } catch (NumberFormatException e) {
                        try {
                            speed = Float.valueOf(String.valueOf(index));
                        } catch (Exception exception) {
                            return;
                        }
                    } catch (Exception e) {
                        try {
                            speed = Float.valueOf(String.valueOf(index));
                        } catch (Exception exception) {
                            return;
                        }
                    }

                    speedLabel = String.valueOf(speed + 0.5f) + "x";
                    playbackSpeed = speed + 0.5f;
                    speedText.setText(speedLabel);

                    // With no range, the whole preview plays at the new speed. With a range it
                    // starts at 1x, and the poll in progressHandler switches speed as the position
                    // enters and leaves the range. Either way playback restarts from 0.
                    if ((rangeStartMs == 0 && rangeEndMs == totalDuration) || (rangeStartMs == rangeEndMs)) {
                        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    } else {
                        player.setPlaybackParameters(new PlaybackParameters(1));
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    // Predicted output length, computed as in getDisplayVideoLength.
                    long duration = rangeStartMs + (totalDuration - rangeEndMs) + Math.round((rangeEndMs - rangeStartMs) / playbackSpeed);
                    durationText.setText(LongToTimeUtils.timeParse(duration));
                } catch (Exception e) {
                }
            }

            @Override
            public void onScaleStopped() {
            }
        });
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the poll, pauses the preview, shows a progress dialog sized by the best
                // known length, and runs the whole FFmpeg export on a worker thread.
                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }

                final int duration;
                // The progress length prefers the MediaStore length, which is set only after the
                // info button has run, then the probed length, and finally 50,000 ms.
                if (mediaDuration != 0) {
                    duration = Math.round(mediaDuration);
                } else {
                    if (totalDuration != 0) {
                        duration = Math.round(totalDuration);
                    } else {
                        duration = 50000;
                    }
                }

                if (!ended) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                }

                ProgressDialogUtils.showProgressDialogWithDuration(VideoSpeedActivity.this, duration, "Generating video, please wait ...");

                // Below API 29 the output name is fixed now and FFmpeg writes straight into DCIM.
                // From API 29 the name is made after the export, when the private output is copied
                // out. The device check in ConfigUtils picks the Camera folder over
                // CoolVideoEditor.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ConfigUtils.isXiaomiDevice()) {
                        finalOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + outputExtension;
                    } else {
                        finalOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + outputExtension;
                    }
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // These locals stand in for the input fields during this export, so the
                        // fields keep the source for a later export and for onDestroy.
                        String workingInputPath = VideoSpeedActivity.this.workingInputPath;
                        String ffmpegInputPath = VideoSpeedActivity.this.ffmpegInputPath;
                        //对于比较大的视频,先降低分辨率处理一下
                        if (videoWidth * videoHeight >= ConfigUtils.BIG_VIDEO_SIZE) {
                            // Large frames are first re-encoded at a quarter of each side into
                            // temp.mp4, so 3840x2160 becomes 960x540. When that run succeeds, the
                            // local input path is pointed at that file, so every later step of
                            // this export reads the reduced copy. A failed run may leave an older
                            // temp.mp4, so then the source is read.
                            tempOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.mp4";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (FFmpeg.execute(" -y -i " + workingInputPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + tempOutputPath) == 0) {
                                    workingInputPath = tempOutputPath;
                                }
                            } else {
                                if (FFmpeg.execute(" -y -i " + ffmpegInputPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + tempOutputPath) == 0) {
                                    ffmpegInputPath = tempOutputPath;
                                }
                            }
                        }

                        // These scratch names are the same for every export: speed1 to speed3 hold
                        // the pieces and concat.txt lists them. They are deleted only after a
                        // successful export.
                        String speed1 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "speed1.mp4";
                        String speed2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "speed2.mp4";
                        String speed3 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "speed3.mp4";
                        String fileList = getExternalFilesDir(null).getAbsolutePath() + File.separator + "concat" + ".txt";

                        // timeFormat formats epoch millis in its time zone, so it is set to UTC
                        // to make it print an elapsed time: 65,500 ms becomes "00:01:05.500".
                        // HH wraps after 23, so these strings hold only for lengths under 24
                        // hours.
                        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Piece 1 runs from 0 to rangeStart, piece 2 is the range, and piece 3
                        // runs from rangeEnd to the end. With a length of 60,000 and a range of
                        // 10,000 to 40,000, the -ss and -t pairs are 00:00:00.000 and
                        // 00:00:10.000, 00:00:10.000 and 00:00:30.000, then 00:00:40.000 and
                        // 00:00:20.000.
                        String startTime1 = timeFormat.format(0);
                        String lengthTime1 = timeFormat.format(rangeStartMs - 0);

                        String startTime2 = timeFormat.format(rangeStartMs);
                        String lengthTime2 = timeFormat.format(rangeEndMs - rangeStartMs);

                        String startTime3 = timeFormat.format(rangeEndMs);
                        String lengthTime3 = timeFormat.format(totalDuration - rangeEndMs);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int rc = 0;
                            int pieceRc = 0;

                            // HAS_AUDIO is read from the same file FFmpeg will read. "yes" picks
                            // commands that map and retime the audio with atempo; anything else,
                            // including a failed read, retimes the video alone.
                            String hasAudio = null;
                            try {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(workingInputPath);
                                hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                                mediaMetadataRetriever.release();
                            } catch (Exception e) {

                            }

                            // After a setup failure the whole file is retimed in one run, with no
                            // pieces.
                            if (initFailed) {
                                if (hasAudio != null && hasAudio.equals("yes")) {
                                    // Whole-file retime: setpts scales timestamps by 1/speed,
                                    // which is 0.5 at 2x or 0.6666667 at 1.5x, while atempo
                                    // changes the audio tempo by the speed, so both streams stay
                                    // the same length.
                                    rc = FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + outputPath);
                                } else {
                                    rc = FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + outputPath);
                                }
                            } else {
                                // With no range selected, export does the same whole-file retime
                                // as above.
                                if (((rangeStartMs == 0) && (rangeEndMs == totalDuration)) || (rangeStartMs == rangeEndMs)) {
                                    if (hasAudio != null && hasAudio.equals("yes")) {
                                        rc = FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + outputPath);
                                    } else {
                                        rc = FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + outputPath);
                                    }
                                } else {
                                    if (hasAudio != null && hasAudio.equals("yes")) {
                                        // When the range starts at 0 there are two pieces: the
                                        // retimed range and the tail. lengthTime2 equals
                                        // rangeEndMs here because the start is 0.
                                        if ((rangeStartMs == 0) && (rangeEndMs != totalDuration)) {
                                            // Putting -ss before -i seeks the input, and -t limits
                                            // the piece to the given length.
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime2 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + speed1);
                                            // The outer pieces are re-encoded at 1x with the same
                                            // -b, -r and -g as the retimed piece, so all pieces
                                            // share encoder settings before they are joined by
                                            // stream copy.
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed2);
                                            // concat.txt is deleted and rewritten for each export.
                                            // -f concat reads that list, -safe 0 lets it hold
                                            // absolute paths, and -c copy joins the pieces without
                                            // re-encoding them.
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + outputPath);
                                        } else if ((rangeStartMs != 0) && (rangeEndMs == totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + outputPath);
                                        } else {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + speed2);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed3);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "' \n"
                                                            + " file '" + speed3 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + outputPath);
                                        }
                                    } else {
                                        // Silent source: the same three layouts, with setpts alone
                                        // on the range piece.
                                        if ((rangeStartMs == 0) && (rangeEndMs != totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime2 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + outputPath);
                                        } else if ((rangeStartMs != 0) && (rangeEndMs == totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + outputPath);
                                        } else {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + speed2);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed3);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "' \n"
                                                            + " file '" + speed3 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + outputPath);
                                        }
                                    }
                                }
                            }
                            // pieceRc ORs the return codes of all pieces, so any nonzero piece
                            // marks the export failed even when the concat returned 0.
                            exportFailed = rc != 0 || pieceRc != 0;
                            // Only the concat or whole-file code is logged: 255 as a cancel, any
                            // other nonzero value as a failure.
                            if (rc == 0) {
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == 255) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        } else {
                            // Below API 29: the same command tree as above, reading
                            // ffmpegInputPath and writing finalOutputPath in DCIM instead of the
                            // private outputPath.
                            String hasAudio = null;
                            try {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(ffmpegInputPath);
                                hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                                mediaMetadataRetriever.release();
                            } catch (Exception e) {

                            }

                            int rc = 0;
                            int pieceRc = 0;
                            if (initFailed) {
                                if (hasAudio != null && hasAudio.equals("yes")) {
                                    rc = FFmpeg.execute(" -y -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + finalOutputPath);
                                } else {
                                    rc = FFmpeg.execute(" -y -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + finalOutputPath);
                                }
                            } else {
                                if (((rangeStartMs == 0) && (rangeEndMs == totalDuration)) || (rangeStartMs == rangeEndMs)) {
                                    if (hasAudio != null && hasAudio.equals("yes")) {
                                        rc = FFmpeg.execute(" -y -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + finalOutputPath);
                                    } else {
                                        rc = FFmpeg.execute(" -y -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + finalOutputPath);
                                    }
                                } else {
                                    if (hasAudio != null && hasAudio.equals("yes")) {
                                        if ((rangeStartMs == 0) && (rangeEndMs != totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime2 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + finalOutputPath);
                                        } else if ((rangeStartMs != 0) && (rangeEndMs == totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + finalOutputPath);
                                        } else {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter_complex [0:v]setpts=" + (1.0f / playbackSpeed) + "*PTS[v];[0:a]atempo=" + playbackSpeed + "[a] -map [v] -map [a] " + speed2);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed3);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "' \n"
                                                            + " file '" + speed3 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + finalOutputPath);
                                        }
                                    } else {
                                        if ((rangeStartMs == 0) && (rangeEndMs != totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime2 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + finalOutputPath);
                                        } else if ((rangeStartMs != 0) && (rangeEndMs == totalDuration)) {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + speed2);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + finalOutputPath);
                                        } else {
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime1 + " -t " + lengthTime1 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed1);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime2 + " -t " + lengthTime2 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -filter:v setpts=" + (1.0f / playbackSpeed) + "*PTS " + speed2);
                                            pieceRc |= FFmpeg.execute(" -y  -ss " + startTime3 + " -t " + lengthTime3 + " -i " + ffmpegInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + speed3);
                                            FileUtils.delete(fileList);
                                            FileIOUtils.writeFileFromString(fileList, "file '" + speed1 + "' \n"
                                                            + " file '" + speed2 + "' \n"
                                                            + " file '" + speed3 + "'"
                                            );
                                            rc = FFmpeg.execute(" -y -f concat -safe 0 -i " + fileList + " -c copy " + finalOutputPath);
                                        }
                                    }
                                }
                            }

                            exportFailed = rc != 0 || pieceRc != 0;
                            if (rc == 0) {
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == 255) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the main thread the progress dialog closes. On failure
                                // only an error toast follows, and the scratch pieces are not
                                // deleted.
                                ProgressDialogUtils.dismissProgressDialog();

                                if (exportFailed) {
                                    ToastDialogUtils.showToast(VideoSpeedActivity.this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                                    return;
                                }

                                // From API 29 the private output is copied into DCIM under a fresh
                                // Cool_VID_ name. SaveBitmapUtils.videoUpdate is then given that
                                // path, and ShareActivity opens with it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    String finalPath;
                                    if (ConfigUtils.isXiaomiDevice()) {
                                        String fileName = "Cool_VID_" + fileNameFormat.format(new Date()) + outputExtension;
                                        finalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + fileName;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoSpeedActivity.this, outputPath, fileName, "Camera");
                                    } else {
                                        String fileName = "Cool_VID_" + fileNameFormat.format(new Date()) + outputExtension;
                                        finalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + fileName;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoSpeedActivity.this, outputPath, fileName, "CoolVideoEditor");
                                    }

                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), finalPath);

                                    Intent intent = new Intent(VideoSpeedActivity.this, ShareActivity.class);
                                    intent.putExtra("extra_output", finalPath);
                                    intent.putExtra("enter_from_camera", false);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                } else {
                                    // Below API 29 the file is already in DCIM, so only the update
                                    // call and ShareActivity remain.
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), finalOutputPath);

                                    Intent intent = new Intent(VideoSpeedActivity.this, ShareActivity.class);
                                    intent.putExtra("extra_output", finalOutputPath);
                                    intent.putExtra("enter_from_camera", false);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                }

                                // The pieces and the list file are removed only on this success
                                // path.
                                FileUtils.delete(speed1);
                                FileUtils.delete(speed2);
                                FileUtils.delete(speed3);
                                FileUtils.delete(fileList);
                            }
                        });
                    }
                }).start();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The poll's own setProgress calls arrive with fromUser
                // false and are ignored. A drag also resumes playback and clears ended.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        try {
            // The surface size follows the first frame's aspect ratio, within the screen width and
            // a height of the screen height minus 360 dp.
            Bitmap bitmap = extractFirstFrame(inputPath);
            videoWidth = bitmap.getWidth() * 1.0f;
            videoHeight = bitmap.getHeight() * 1.0f;

            // Landscape or square frames get the full screen width and a height of width divided
            // by ratio: 1920x1080 on a 1080 px wide screen gives 1080x608. If that height exceeds
            // the space, both width and height are set to the space height.
            if (videoWidth >= videoHeight) {
                float scaleRatio = videoWidth / videoHeight;
                if (Math.round(ScreenUtils.getScreenWidth() / scaleRatio) > ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(360)) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    lp.width = ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(360);
                    lp.height = ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(360);
                    surfaceView.setLayoutParams(lp);
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    lp.width = ScreenUtils.getScreenWidth();
                    lp.height = Math.round(ScreenUtils.getScreenWidth() / scaleRatio);
                    surfaceView.setLayoutParams(lp);
                }
            } else {
                // Portrait frames get the full space height and a width of height divided by
                // ratio. With 1260 px of space, a 1080x1920 frame has ratio 1.78 and gets a width
                // of 709.
                float scaleRatio = videoHeight * 1.0f / videoWidth * 1.0f;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = Math.round((ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(360)) / scaleRatio);
                lp.height = ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(360);
                surfaceView.setLayoutParams(lp);
            }

            // The player is attached to the surface in surfaceCreated, which this registration
            // enables.
            surfaceView.getHolder().addCallback(this);

            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(videoUri);
            player.prepare(mediaSource);
            player.addListener(this);
        } catch (Exception e) {
            // Any failure above shows the play icon, the error image and a toast; the player may
            // still be null.
            try {
                playButton.setImageResource(R.drawable.play);
                errorImage.setVisibility(View.VISIBLE);

                ToastDialogUtils.showToast(VideoSpeedActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Resets the range bar to the whole video and starts a background extractor that sends
     * thumbnails to frameHandler. totalDuration and videoBean must be set first.
     */
    private void setupTrimRange() {
        // Clearing first keeps thumbnails from an earlier call, such as a previous resume, from
        // being added twice.
        trimAdapter.clearItems();
        trimRangeBar.setDuration(totalDuration);

        trimRangeBar.setTrimStartTime(0);
        trimRangeBar.setTrimEndTime(totalDuration);

        // The label keeps one decimal by cutting the float text: 12,345 ms gives "12.345", which
        // is cut to "12.3s".
        String timeText = String.valueOf(totalDuration * 1.0f / 1000);
        timeText = timeText.substring(0, timeText.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(timeText + "s");

        trimStartMs = 0;
        trimEndMs = totalDuration;

        // Each of the 8 thumbnails gets an eighth of the range width plus one pixel. On a 1080 px
        // screen at density 3 that is 840 / 8 + 1 = 106.
        int widthPerms = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80)) / 8 + 1;
        String tempDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            frameExtractor = new ExtractFrameThreadForTrim(this, 50, 50, frameHandler, videoBean, tempDir, 0, 8, widthPerms, 0);
            frameExtractor.start();
        } catch (Exception e) {

        }
    }

    /**
     * Bound to the main looper because the extractor thread posts here. Each what-0 message
     * carries one VideoEditInfo, which is appended to the adapter.
     */
    private Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                VideoEditInfo videoEditInfo = (VideoEditInfo) msg.obj;
                trimAdapter.addItem(videoEditInfo);
            }
        }
    };

    private void releasePlayer() {
        // Afterwards player is null, which every other use checks before calling it.
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Returns a frame used to size the surface. It tries the retriever's default frame first, then
     * an FFmpeg grab at 2 s written to thumbPath, and finally a blank 1080x1920 bitmap with
     * thumbFailed set.
     */
    public Bitmap extractFirstFrame(String videoPath) {
        try {
            thumbFailed = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // From API 29 the retriever opens the content URI rather than the path.
                mediaMetadataRetriever.setDataSource(VideoSpeedActivity.this, SaveBitmapUtils.getVideoContentUri(this, videoPath));
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                mediaMetadataRetriever.release();
                return bitmap;
            } else {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoPath);
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                mediaMetadataRetriever.release();

                return bitmap;
            }
        } catch (Exception e) {
            try {
                thumbFailed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and above this grab reads the private copy, workingInputPath. -ss
                    // 00:00:02 with -vframes 1 writes the single frame at 2 s as an image.
                    int rc = FFmpeg.execute(" -y -i " + workingInputPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbPath);
                    if (rc == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    int rc = FFmpeg.execute(" -y -i " + videoPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbPath);
                    if (rc == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }

                Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
                // A mutable copy goes to errorImage, so the error view shows a frame if playback
                // fails later; the JPEG is then deleted.
                errorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                FileUtils.delete(thumbPath);

                return bitmap;
            } catch (Exception e1) {
                thumbFailed = true;
                // The blank bitmap gives the layout code in initializeVideo nonzero width and
                // height to divide by.
                Bitmap background = Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
                return background;
            }
        }
    }

    /**
     * Parts outside the range keep their length, and the range length is divided by the speed.
     * With a length of 60,000 and a range of 10,000 to 40,000: at 2x, 10,000 + 20,000 + 15,000 =
     * 45,000 ms; at 0.5x the range becomes 60,000, for 90,000 in all.
     */
    private long getDisplayVideoLength(long rangeStartMs, long rangeEndMs, long totalDuration, float playbackSpeed) {
        return rangeStartMs + (totalDuration - rangeEndMs) + Math.round((rangeEndMs - rangeStartMs) / playbackSpeed);
    }

    @Override
    public void onBubbleHandleReleased(BubbleHandleView onTimeBar) {
    }

    @Override
    public void onTrimEndChanged(int endTime) {
        // The new end is stored in both the trim and the range fields. After the labels are
        // updated, the preview restarts from 0 so the new range can be watched from the start.
        trimEndMs = endTime;
        rangeEndMs = endTime;
        trimEndText.setText(LongToTimeUtils.timeParse(trimEndMs));
        // The label is the range length with one decimal: a range from 2,000 to 7,500 gives
        // "5.5s".
        String timeText = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        timeText = timeText.substring(0, timeText.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(timeText + "s");
        if (player != null) {
            player.seekTo(0);
        }

        durationText.setText(LongToTimeUtils.timeParse(getDisplayVideoLength(rangeStartMs, rangeEndMs, totalDuration, playbackSpeed)));
    }

    @Override
    public void onTrimStartChanged(int startTime) {
        // Same steps as onTrimEndChanged, for the start handle.
        trimStartMs = startTime;
        rangeStartMs = startTime;
        trimStartText.setText(LongToTimeUtils.timeParse(trimStartMs));
        String timeText = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        timeText = timeText.substring(0, timeText.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(timeText + "s");

        if (player != null) {
            player.seekTo(0);
        }

        durationText.setText(LongToTimeUtils.timeParse(getDisplayVideoLength(rangeStartMs, rangeEndMs, totalDuration, playbackSpeed)));
    }

    @Override
    public void onTrimSeek(int seekTime) {
        if (player != null) {
            // Seeks the preview to a position given by the range bar, in source ms.
            player.seekTo(seekTime);
        }
    }

    /**
     * A poll every 100 ms on the main thread. It moves the seek bar and the range bar's play
     * marker, and when a range is set it plays at playbackSpeed only inside that range.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (player != null) {
                        long duration = player.getDuration();
                        long currentPosition = player.getCurrentPosition();

                        positionText.setText(LongToTimeUtils.timeParse(duration));
                        seekBar.setProgress((int) currentPosition);
                        if (trimRangeBar != null) {
                            trimRangeBar.updatePlayPosition((int) currentPosition);
                        }

                        if ((rangeStartMs == 0 && rangeEndMs == totalDuration) || (rangeStartMs == rangeEndMs)) {

                        } else {
                            // For example, at 2x with a range of 10,000 to 40,000: position 5,000
                            // plays at 1x, 20,000 at 2x and 45,000 at 1x again. Each switch can
                            // lag by up to one 100 ms tick.
                            if (currentPosition < rangeStartMs) {
                                player.setPlaybackParameters(new PlaybackParameters(1));
                            } else if ((currentPosition >= rangeStartMs) && (currentPosition <= rangeEndMs)) {
                                player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
                            } else if (currentPosition > rangeEndMs) {
                                player.setPlaybackParameters(new PlaybackParameters(1));
                            }
                        }
                        // Removing pending messages first keeps a single poll chain, however many
                        // times READY started one.
                        progressHandler.removeMessages(0);
                        progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface and starts playback from 0. The first preview begins here, once the
        // SurfaceView has a surface.
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(LongToTimeUtils.timeParse(0));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
