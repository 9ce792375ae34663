/*
 * Previews a chosen video, lets the user pick a trim range and a quality, then re-encodes that
 * range with FFmpeg and opens ShareActivity on the result. initViewsAndPlayer, called from
 * onCreate, settles the input path and sizes the SurfaceView from the first frame before building
 * an ExoPlayer. On Android Q and later, a worker thread copies the media into private storage,
 * probes it and sets probeFinished; below Q the path is used directly, or a copy is used when the
 * name has spaces. Each onResume then gets the duration and calls initTrimRange, which seeds
 * trimStartMs and trimEndMs and starts thumbnail extraction into frameHandler. progressHandler
 * polls the player every 100 ms to move the seek bar and to loop playback inside the range.
 * onQualitySelected builds the output size, bitrate and frame rate, runs FFmpeg on a worker
 * thread, then on the UI thread publishes the file and opens the share screen; videoDurationMs,
 * bitrate and probeFinished are written from worker threads.
 */
package com.video.editor.compress;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.video.editor.view.VideoQualityDialog;
import com.video.editor.view.VideoThumbSpacingItemDecoration;
import com.video.editor.view.VideoTrimRangeBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class VideoCompressActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Player.EventListener, VideoQualityDialog.QualitySelectListener,
        VideoTrimRangeBar.IVideoTrimRangeBarListener {
    /**
     * Path taken from the "saved_media_file" intent extra. It feeds the content Uri, the
     * MediaStore lookup in the info dialog, first-frame extraction and the VideoBean.
     */
    private String mediaPath;
    private SurfaceView surfaceView;
    private FrameLayout videoFrame;
    private ImageView cancelButton;
    private ImageView playButton;
    private ImageView infoButton;
    private TextView compressButton;
    /**
     * Raw DATE_TAKEN string copied from the matching MediaStore row by the info button. It stays
     * null until that dialog has found a match.
     */
    private String dateTaken;
    /**
     * Byte count from MediaStore as a string, turned into KB or MB in the info dialog.
     */
    private String sizeText;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    /**
     * Duration from MediaStore, filled only by the info button. While it is 0, the info dialog and
     * the progress dialog fall back to videoDurationMs.
     */
    private long durationMs;
    /**
     * Duration in ms from FFprobe, written on worker threads and read on the UI thread, hence
     * volatile. 0 means not known yet, and the progress loop skips its trim check while it is 0.
     */
    private volatile long videoDurationMs;
    /**
     * Set in a finally block by the Q probe thread, so the waiting thread in onResume always ends,
     * even when the probe throws.
     */
    private volatile boolean probeFinished;
    private SimpleExoPlayer player;
    /**
     * Gives the timestamp in each "Compressed_" output name.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Formats the -ss start and -t span for FFmpeg; its zone is set to UTC before use.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private SimpleDateFormat dateTimeFormat;
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");
    /**
     * True after the player reports STATE_ENDED. The play button and onResume then restart from
     * position 0 instead of toggling.
     */
    private boolean ended;
    /**
     * Play/pause toggle state behind the play button: true means playing is wanted.
     */
    private boolean shouldPlay = true;
    /**
     * True only when MediaMetadataRetriever and the FFmpeg fallback both fail. The info dialog
     * then shows 0 for width and height.
     */
    private boolean thumbFailed = false;
    private String dataPath;
    private String displayName;
    /**
     * Frame width and height from extractFirstFrame, stored as floats so the ratios below divide
     * without truncation. They drive the surface layout, the large-video check and the output
     * size.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * Source bitrate in bits per second. The probe replaces the 1,000,000 default, and a failed
     * probe sets it back to the default.
     */
    private long bitrate = 1000000;
    /**
     * Output frame rate, overwritten by the chosen quality and reset to 30 when the probe fails.
     */
    private int frameRate = 30;
    /**
     * When true, compression leaves out -ss and -t and re-encodes the whole file, because no trim
     * range could be set up.
     */
    private boolean durationFailed = false;
    /**
     * Set by onStop. Once true, onPlayerError shows its tip without a toast.
     */
    private boolean stopped = false;
    private RotateLoading loadingView;
    private String outputFile;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * the UI thread. Message 0 is a 100 ms polling tick that re-posts itself for as long as a
     * player exists.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Updates the position text, the seek bar and the range bar marker from the player's
            // current position.
            if (msg.what == 0) {
                if (player != null) {
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(position));
                    seekBar.setProgress((int) position);
                    if (trimRangeBar != null) {
                        trimRangeBar.updatePlayPosition((int) position);
                    }
                    // Until a duration is known trimEndMs can still be 0, and without this check
                    // any position past 15 ms would jump back.
                    if (videoDurationMs != 0) {
                        // Loops the preview inside the range. With trimEndMs at 5000, a position
                        // of 5020 is 20 ms past the end, so playback restarts at trimStartMs.
                        if ((position - trimEndMs) > 15) {
                            player.seekTo(trimStartMs);
                            player.setPlayWhenReady(true);
                        }
                    }
                    // Removing first leaves a single pending tick, even when STATE_READY posts
                    // another one while the loop is already running.
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };
    private ImageView playErrorImage;
    private LinearLayout playErrorTip;
    /**
     * Private copy of the media on Q and later; FFmpeg reads it there. It is assigned on the copy
     * thread and deleted in onDestroy.
     */
    private String inputFile;
    /**
     * Uri that ExoPlayer plays, built in initViewsAndPlayer and rebuilt into a player in
     * onRestart.
     */
    private Uri mediaUri;
    /**
     * Scratch JPEG for the FFmpeg thumbnail fallback. It is deleted once decoded.
     */
    private String thumbPath;
    /**
     * Public output path below Q. FFmpeg writes straight to it.
     */
    private String compressedPath;
    /**
     * File that FFmpeg reads below Q: either mediaPath itself or tempCopyPath.
     */
    private String workingPath;
    /**
     * Copy made when the file name contains spaces. It is deleted in onDestroy.
     */
    private String tempCopyPath;
    /**
     * Output suffix, always ".mp4" whatever the input type.
     */
    private String extension;
    /**
     * Input file name without its extension, with spaces replaced where the code does so. Only
     * outputFile uses it.
     */
    private String outputBaseName;
    /**
     * Closes the screen when a local broadcast with action RECEIVER_FINISH_ACTIVITY arrives, using
     * the same exit animation as the cancel button. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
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
    private TextView trimTimeText;
    private VideoTrimRangeBar trimRangeBar;
    private TextView trimStartText;
    private TextView trimEndText;
    private VideoTrimRvAdapter trimAdapter;
    private ExtractFrameThreadForTrim frameThread;
    /**
     * Bound to the main looper so thumbnails posted by the extraction thread reach the adapter on
     * the UI thread. Message 0 carries one VideoEditInfo.
     */
    private Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                VideoEditInfo info = (VideoEditInfo) msg.obj;
                trimAdapter.addItem(info);
            }
        }
    };
    /**
     * Adds the 40 dp left and right spaces that line the thumbnails up with the range width.
     */
    private VideoThumbSpacingItemDecoration spacingDecoration;
    /**
     * Start and end of the selected range in ms. initTrimRange sets them and the range bar
     * callbacks change them. The progress loop and the FFmpeg -ss and -t values read them.
     */
    private long trimStartMs;
    private long trimEndMs;
    /**
     * Created once with the path, the first known duration and start 0, and handed to the
     * thumbnail extraction thread.
     */
    private VideoBean videoBean;
    /**
     * Quarter-size intermediate encode for large videos. It is deleted in onDestroy.
     */
    private String tempOutputPath;

    /**
     * The receiver is registered and thumbPath is set before initViewsAndPlayer, because
     * extractFirstFrame may write to thumbPath. An exception in any step is caught here, so the
     * steps after it do not run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            thumbPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            setContentView(R.layout.activity_video_compress);
            initViewsAndPlayer();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Shutdown order: release the player, stop polling, unregister the receiver, then delete
        // the scratch files. Each path is set only on some routes: inputFile and outputFile on Q
        // and later, tempCopyPath for names with spaces, tempOutputPath for large videos.
        super.onDestroy();
        try {
            releasePlayer();
            mediaUri = null;
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }
            FileUtils.delete(inputFile);
            FileUtils.delete(outputFile);
            FileUtils.delete(tempCopyPath);
            FileUtils.delete(tempOutputPath);
        } catch (Exception e2) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same exit animation as the cancel button rather than the default
        // transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键退出
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends analytics page tracking, paired with the start call in onResume.
        MobclickAgent.onPageEnd("VideoCompressActivity");
        MobclickAgent.onPause(this);
        // Pauses playback and shows the play icon. After the video has ended, the state is left as
        // it is, so onResume can restart it from 0.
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
            // The player is released and set to null, so later calls are skipped by their null
            // checks until onRestart builds a new one.
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            playErrorTip.setVisibility(View.VISIBLE);
            playErrorImage.setVisibility(View.VISIBLE);
            // No toast once the screen has been stopped. The error tip and image are still shown.
            if (!stopped) {
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow()
                        .getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                break;
            // Once the media is ready, the seek bar maximum is set to the duration in ms and the
            // 100 ms polling loop starts.
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(position));
                    durationText.setText(LongToTimeUtils.timeParse(duration));
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) position);
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            // Shows the play icon and sets ended, then stops the polling loop one second later
            // rather than at once.
            case Player.STATE_ENDED:
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.play);
                }
                ended = true;
                getWindow().getDecorView().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (progressHandler != null) {
                                    progressHandler.removeMessages(0);
                                }
                            }
                        }, 1000
                );
                break;
            default:
                break;
        }
    }

    /**
     * Coming back from a stop builds a new player for mediaUri and attaches it to the existing
     * surface. The old one is released first so only one player exists. Playback restarts from 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaUri);
        player.prepare(videoSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        shouldPlay = true;
        ended = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoCompressActivity");
        MobclickAgent.onResume(this);
        // After the end, playback restarts from 0; otherwise it resumes where it was. Either way
        // the icon shows stop.
        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            shouldPlay = true;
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
        // This block runs on every resume, so coming back to the screen resets the trim range to
        // the whole video and extracts the thumbnails again. On Q and later the trim controls and
        // the compress button stay hidden behind a spinner until the copy and probe thread sets
        // probeFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            trimStartText.setVisibility(View.GONE);
            trimEndText.setVisibility(View.GONE);
            trimRangeBar.setVisibility(View.GONE);
            compressButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Waits off the UI thread by checking the flag every 50 ms, then moves to the UI
            // thread to set up the controls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait until the background probe has finished
                    while (!probeFinished) {
                        try {
                            Thread.sleep(50);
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
                                compressButton.setVisibility(View.VISIBLE);
                                // A duration of 0 or less, which is what a failed probe leaves, is
                                // sent into the failure branch through this throw.
                                if (videoDurationMs <= 0) {
                                    throw new IllegalStateException();
                                }
                                durationFailed = false;
                                // Only the first successful resume creates the bean, so later
                                // resumes keep the duration stored then.
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(mediaPath);
                                    videoBean.setDuration(videoDurationMs);
                                    videoBean.setStartTime(0);
                                }
                                trimTimeText.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                trimStartText.setText(LongToTimeUtils.timeParse(0));
                                trimEndText.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                initTrimRange();
                            } catch (Exception e) {
                                try {
                                    // Failure path: durationFailed makes the compress run
                                    // re-encode the whole file, and bitrate and frame rate go back
                                    // to their defaults. The compress button was made visible
                                    // above, so compressing stays possible without trimming.
                                    durationFailed = true;
                                    bitrate = 1000000;
                                    frameRate = 30;
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(VideoCompressActivity.this, ActivityUtils.getTopActivity()
                                            .getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e1) {
                                    try {
                                        ToastDialogUtils.showToast(VideoCompressActivity.this, ActivityUtils.getTopActivity()
                                                .getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Below Q the probe runs here on workingPath, on a new thread at each resume.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        MediaInformation info = FFprobe.getMediaInformation(workingPath);
                        String duration = info.getDuration();
                        // FFprobe reports the duration in seconds. "12.345" becomes 12345 ms, and
                        // a whole value such as "12" becomes 12000 ms. A null duration makes
                        // Long.valueOf throw, which leads to the catch below.
                        if (duration != null && duration.contains(".")) {
                            float f = Float.parseFloat(duration) * 1000;
                            videoDurationMs = (long) f;
                        } else {
                            videoDurationMs = Long.valueOf(info.getDuration()) * 1000;
                        }
                        // A missing or non-numeric bitrate throws too, and sends the whole probe
                        // to the failure branch even when the duration was parsed.
                        bitrate = Long.valueOf(info.getBitrate());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                durationFailed = false;
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(mediaPath);
                                    videoBean.setDuration(videoDurationMs);
                                    videoBean.setStartTime(0);
                                }
                                trimTimeText.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                trimStartText.setText(LongToTimeUtils.timeParse(0));
                                trimEndText.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                initTrimRange();
                            }
                        });
                    } catch (Exception | Error e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    durationFailed = true;
                                    bitrate = 1000000;
                                    frameRate = 30;
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(VideoCompressActivity.this, ActivityUtils.getTopActivity()
                                            .getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e) {
                                    try {
                                        ToastDialogUtils.showToast(VideoCompressActivity.this, ActivityUtils.getTopActivity()
                                                .getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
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

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private void initViewsAndPlayer() {
        // Both branches below read mediaPath, so a missing extra fails them, and onCreate's catch
        // stops the setup.
        mediaPath = getIntent().getStringExtra("saved_media_file");
        extension = ".mp4";
        // The value from FileUtils.getFileName must contain a dot; everything before the last dot becomes
        // the output base name. Without a dot, substring throws, and onCreate's catch swallows it.
        outputBaseName = FileUtils.getFileName(mediaPath).substring(0, FileUtils.getFileName(mediaPath).lastIndexOf("."));

        // The copy and the probe run off the UI thread. probeFinished tells onResume when
        // videoDurationMs and bitrate are ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // inputFile and outputFile are assigned on this thread, not before start()
                    // returns.
                    inputFile = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" +
                            File.separator + "compress" + File.separator + "input.mp4";
                    outputFile = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" +
                            File.separator + "compress" + File.separator + outputBaseName.replace(" ", "_") + extension;
                    // A placeholder file is copied to inputFile first. The real content is then
                    // written over it by copyVideoFromPublicToPrivate.
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" +
                            File.separator + "empty.mp4", inputFile);
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoCompressActivity.this, mediaPath, inputFile);
                    try {
                        // Same parsing as in onResume: seconds as a decimal or whole string,
                        // converted to ms.
                        MediaInformation info = FFprobe.getMediaInformation(inputFile);
                        String duration = info.getDuration();
                        if (duration != null && duration.contains(".")) {
                            float f = Float.parseFloat(duration) * 1000;
                            videoDurationMs = (long) f;
                        } else {
                            videoDurationMs = Long.valueOf(info.getDuration()) * 1000;
                        }
                        bitrate = Long.valueOf(info.getBitrate());
                    } catch (Exception exception) {

                    } finally {
                        probeFinished = true;
                    }
                }
            }).start();
        } else {
            // Below Q, FFmpeg reads the public path directly unless the name has spaces.
            workingPath = mediaPath;
            // copy files whose name contains spaces, since the ffmpeg command line is split on spaces
            if (FileUtils.getFileName(workingPath).contains(" ")) {
                // Keeps the original suffix, so "my clip.mov" is copied to compress.mov.
                String suffix = workingPath.substring(workingPath.lastIndexOf(".") + 1);
                tempCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator
                        + "compress." + suffix;
                FileUtils.copy(workingPath, tempCopyPath);
                workingPath = tempCopyPath;
                outputBaseName = outputBaseName.replace(" ", "_");
            }
        }

        // From Android N a content Uri is looked up for the player; older versions parse the file
        // path directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaUri = SaveBitmapUtils.getVideoContentUri(this, mediaPath);
        } else {
            mediaUri = Uri.parse(mediaPath);
        }

        loadingView = findViewById(R.id.progress);
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        compressButton = (TextView) findViewById(R.id.btn_compress);
        seekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        playErrorTip = (LinearLayout) findViewById(R.id.play_error_tip);
        playErrorImage = (ImageView) findViewById(R.id.play_error_image);
        trimTimeText = (TextView) findViewById(R.id.trim_time);
        trimStartText = (TextView) findViewById(R.id.trim_start_time);
        trimEndText = (TextView) findViewById(R.id.trim_end_time);
        trimRangeBar = (VideoTrimRangeBar) findViewById(R.id.trim_rangebar);
        // The range bar is a horizontal RecyclerView of thumbnails fed by trimAdapter.
        trimRangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        trimAdapter = new VideoTrimRvAdapter(VideoCompressActivity.this, 0);
        try {
            // Zero durations make thumbnails appear without animation. The try covers a
            // RecyclerView that has no item animator.
            trimRangeBar.getItemAnimator().setAddDuration(0);
            trimRangeBar.getItemAnimator().setChangeDuration(0);
            trimRangeBar.getItemAnimator().setMoveDuration(0);
            trimRangeBar.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        trimRangeBar.setAdapter(trimAdapter);
        trimRangeBar.initRangeBar();
        // ScreenUtils.getScreenWidth() less 80 dp matches the 40 dp left and right spaces set on the decoration
        // below. Keep the 80 dp and the two 40 dp spaces in step.
        trimRangeBar.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80f));
        spacingDecoration = new VideoThumbSpacingItemDecoration();
        spacingDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        spacingDecoration.setRightSpacing(ConvertUtils.dp2px(40));
        trimRangeBar.addItemDecoration(spacingDecoration);
        trimRangeBar.setVideoTrimRangeBarListener(this);


        // Cancel leaves the same way as the back key.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Builds the details dialog from MediaStore plus the values probed here, and shows
        // "failure" for any field it cannot read.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] projection = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN,
                    };
                    // Queries every external video and scans for the row whose DATA equals
                    // mediaPath. When rows repeat, the last match wins, and fields that were never
                    // matched keep their earlier values.
                    Cursor cursor = getApplicationContext().getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            null);
                    File fileInfo = new File(mediaPath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (data.equals(fileInfo.getPath())) {
                                displayName = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                sizeText = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                durationMs = cursor
                                        .getLong(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                dataPath = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }
                    Dialog detailDialog = null;
                    View dialogView = View.inflate(VideoCompressActivity.this,
                            R.layout.dialog_detail, null);
                    TextView detailTitleText = (TextView) dialogView
                            .findViewById(R.id.title);
                    TextView detailLocationText = (TextView) dialogView
                            .findViewById(R.id.address);
                    detailLocationText.setVisibility(View.GONE);
                    TextView detailTimeText = (TextView) dialogView
                            .findViewById(R.id.time);
                    TextView detailWidthText = (TextView) dialogView
                            .findViewById(R.id.width);
                    TextView detailHeightText = (TextView) dialogView
                            .findViewById(R.id.height);
                    TextView detailDurationText = (TextView) dialogView
                            .findViewById(R.id.duration);
                    detailDurationText.setVisibility(View.VISIBLE);
                    TextView detailSizeText = (TextView) dialogView
                            .findViewById(R.id.size);
                    TextView detailPathText = (TextView) dialogView
                            .findViewById(R.id.path);
                    LinearLayout detailOkLayout = (LinearLayout) dialogView
                            .findViewById(R.id.ok);
                    String detailSubName;
                    // Strips the extension from the display name, so "clip.mp4" is shown as
                    // "clip".
                    if (displayName != null) {
                        if (displayName.contains(".")) {
                            detailSubName = displayName.substring(0,
                                    displayName.lastIndexOf("."));
                            displayName = detailSubName;
                        }
                    }
                    detailTitleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);

                    try {
                        // DATE_TAKEN is epoch milliseconds as a string. A null or non-numeric
                        // value throws, and "failure" is shown.
                        detailTimeText.setText(getResources().getString(R.string.image_time) + ": " + dateTimeFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        detailTimeText.setText(getResources().getString(R.string.image_time) + ": failure");
                    }

                    // After both frame paths failed, width and height are shown as 0 instead of
                    // the placeholder bitmap's size.
                    if (thumbFailed) {
                        detailWidthText.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0f));
                        detailHeightText.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0f));
                        detailDurationText.setText("Duration: 00:00");
                    } else {
                        detailWidthText.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        detailHeightText.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // The MediaStore duration is preferred; the FFprobe value is the fallback.
                        if (durationMs != 0) {
                            detailDurationText.setText("Duration: " + LongToTimeUtils.timeParse(durationMs));
                        } else {
                            detailDurationText.setText("Duration: " + LongToTimeUtils.timeParse(videoDurationMs));
                        }
                    }

                    if (sizeText != null) {
                        try {
                            // SIZE is in bytes and is shown in MB above 1024 KB. 5,242,880 bytes
                            // is 5120 KB, so it shows as "5.0 MB", while 512,000 bytes shows as
                            // "500.0 KB".
                            if ((Float.valueOf(sizeText) / 1024f) > 1024f) {
                                detailSizeText.setText(getResources().getString(R.string.image_size) + ": "
                                        + sizeFormat.format(Float.valueOf(sizeText) / 1024f / 1024f) + " MB");
                            } else {
                                detailSizeText.setText(getResources().getString(R.string.image_size) + ": "
                                        + sizeFormat.format(Float.valueOf(sizeText) / 1024f) + " KB");
                            }
                        } catch (Exception e) {
                            detailSizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        detailSizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                    }

                    detailPathText.setText(getResources().getString(R.string.image_path) + ": " + dataPath);
                    detailDialog = new Dialog(VideoCompressActivity.this);
                    detailDialog.setContentView(dialogView);
                    detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by name and makes it transparent when
                    // the window has one.
                    View dialogTitleDivider = detailDialog.findViewById(
                            getResources().getIdentifier("android:id/titleDivider",
                                    null, null));
                    if (dialogTitleDivider != null) {
                        dialogTitleDivider.setBackgroundColor(0);
                    }

                    final Dialog finalDetailDialog = detailDialog;
                    detailOkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalDetailDialog.dismiss();
                        }
                    });

                    // The window attributes are changed after show(): 330 dp wide, content height,
                    // vertically centred.
                    detailDialog.show();

                    WindowManager.LayoutParams wmlp = detailDialog.getWindow()
                            .getAttributes();
                    wmlp.width = Math.round(ConvertUtils.dp2px(330));
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmlp.gravity = Gravity.CENTER_VERTICAL;
                    detailDialog.setCancelable(true);
                    detailDialog.setCanceledOnTouchOutside(false);
                    detailDialog.getWindow().setAttributes(wmlp);
                } catch (Exception e) {
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the end, playback restarts from 0 after a 400 ms delay. Otherwise each tap
                // flips shouldPlay and the player between pause and play.
                if (ended) {
                    getWindow().getDecorView().postDelayed(
                            new Runnable() {
                                public void run() {
                                    ended = false;
                                    shouldPlay = true;
                                    if (player != null) {
                                        player.seekTo(0);
                                        player.setPlayWhenReady(true);
                                    }
                                    if (playButton != null) {
                                        playButton.setImageResource(R.drawable.stop);
                                    }
                                }
                            }, 400
                    );
                } else {
                    if (shouldPlay) {
                        shouldPlay = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.play);
                        }
                    } else {
                        shouldPlay = true;
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.stop);
                        }
                    }
                }
            }
        });

        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, which skips the progress updates made by the
                // polling loop. A drag also resumes playback and clears ended.
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        shouldPlay = true;
                        ended = false;
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.stop);
                        }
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
            // A null frame makes getWidth throw and lands in the catch below, so no player is
            // created.
            Bitmap extractBmp = extractFirstFrame(mediaPath);
            videoWidth = extractBmp.getWidth() * 1f;
            videoHeight = extractBmp.getHeight() * 1f;
            float wDivh;
            FrameLayout.LayoutParams sfvLLParams;
            // Landscape frames take the full ScreenUtils.getScreenWidth() width, and the height is that width
            // divided by the aspect ratio. 1080 with a 1920x1080 frame gives a height of 608.
            if (videoWidth >= videoHeight) {
                wDivh = (videoWidth / videoHeight);
                sfvLLParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                sfvLLParams.width = ScreenUtils.getScreenWidth();
                sfvLLParams.height = Math.round(ScreenUtils.getScreenWidth() / wDivh);
                surfaceView.setLayoutParams(sfvLLParams);
            } else {
                // Portrait frames fix the height at ScreenUtils.getAppScreenHeight() minus 270 dp, and the width is
                // that height divided by the ratio.
                wDivh = (videoHeight * 1f / videoWidth * 1f);
                sfvLLParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                sfvLLParams.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270)) / wDivh);
                sfvLLParams.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270);
                surfaceView.setLayoutParams(sfvLLParams);
            }
            // The player gets its surface in surfaceCreated, not here.
            surfaceView.getHolder().addCallback(this);
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource videoSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaUri);
            player.prepare(videoSource);
            player.addListener(this);
        } catch (Exception e) {
            try {
                playButton.setImageResource(R.drawable.play);
                playErrorTip.setVisibility(View.VISIBLE);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow()
                        .getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Resets the trim state to the whole video, then restarts thumbnail extraction. Old thumbnails
     * are cleared first so repeated resumes do not stack them.
     */
    private void initTrimRange() {
        trimAdapter.clearItems();
        trimRangeBar.setDuration(videoDurationMs);
        trimRangeBar.setTrimStartTime(0);
        trimRangeBar.setTrimEndTime(videoDurationMs);
        // Seconds with one decimal, by cutting the string rather than rounding: 12399 ms gives
        // "12.399", which is cut to "12.3".
        String format = String.valueOf(videoDurationMs * 1.0f / 1000);
        format = format.substring(0, format.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(format + "s");
        trimStartMs = 0;
        trimEndMs = videoDurationMs;
        // One thumbnail per 8 px of range width, plus one. For a 1080 px screen at density 3, 80
        // dp is 240 px, so 840 / 8 + 1 gives 106.
        int picNumber = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80f)) / 8 + 1;
        String savedVideoThumbs = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            // Thumbnails go to the tempPics folder and are posted to frameHandler as they are
            // made.
            frameThread = new ExtractFrameThreadForTrim(VideoCompressActivity.this, 50,
                    50, frameHandler, videoBean, savedVideoThumbs, 0, 8,
                    picNumber, 0);
            frameThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the field to null after releasing, so the null checks elsewhere skip a released player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * The dialog reports the choice back through onQualitySelected. Its width is set to the screen
     * width less 20 dp after it is shown.
     */
    private void showQualityDialog() {
        try {
            VideoQualityDialog dialog = new VideoQualityDialog(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setQualitySelectListener(this);
            dialog.show();
            WindowManager.LayoutParams wmlpDialog;
            wmlpDialog = dialog.getWindow().getAttributes();
            wmlpDialog.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20f);
            dialog.getWindow().setAttributes(wmlpDialog);
        } catch (Exception e) {
        }
    }

    /**
     * MediaMetadataRetriever is tried first. If it throws, FFmpeg writes the frame at 2 s to
     * thumbPath. That file is decoded, a mutable copy is shown on the error image, and the path is
     * then passed to FileUtils.delete.
     */
    public Bitmap extractFirstFrame(String file) {
        try {
            // Both paths take the frame that MediaMetadataRetriever picks by default. From Q the
            // source is a content Uri for the file, and before Q it is the path itself.
            thumbFailed = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(VideoCompressActivity.this, SaveBitmapUtils.getVideoContentUri
                        (VideoCompressActivity.this, file));
                Bitmap bmp = retriever.getFrameAtTime();
                retriever.release();
                return bmp;
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file);
                Bitmap bmp = retriever.getFrameAtTime();
                retriever.release();
                return bmp;
            }
        } catch (Exception e) {
            try {
                // On Q the fallback reads the private inputFile copy; before Q it reads the given
                // file. Either way a fixed 2 s frame is written to thumbPath.
                thumbFailed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int rc = FFmpeg.execute(" -y -i " + inputFile + " -f image2 -ss 00:00:02 -vframes 1 " + thumbPath);
                    if (rc == RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    int rc = FFmpeg.execute(" -y -i " + file + " -f image2 -ss 00:00:02 -vframes 1 " + thumbPath);
                    if (rc == RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }
                // A missing thumbPath makes decodeFile return null and copy throw, which leads to
                // the placeholder below.
                Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
                playErrorImage.setImageBitmap(bmp.copy(bmp.getConfig(), true));
                FileUtils.delete(thumbPath);
                return bmp;
            } catch (Exception e2) {
                thumbFailed = true;
                // Placeholder 1080 x 1920 frame. The caller then takes the portrait layout branch
                // and uses these sizes for the output scaling.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            // The player is attached as soon as the surface exists and starts from 0.
            player.setVideoSurface(surfaceHolder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(LongToTimeUtils.timeParse(0));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Compress entry point: polling stops and the preview pauses, then the FFmpeg work runs on a
     * worker thread.
     */
    @Override
    public void onQualitySelected(int size, String quality) {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (!ended) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.play);
            }
        }
        // How long the progress dialog runs for: half the duration, with 50 s as the floor. A
        // 180,000 ms video gives 90,000 ms, while a 60,000 ms video gives 30,000 ms, which is
        // raised to 50,000 ms.
        long showProgressMs = 0;
        if (durationMs != 0) {
            showProgressMs = durationMs / 2;
        } else if (videoDurationMs != 0) {
            showProgressMs = videoDurationMs / 2;
        } else {
            showProgressMs = 50 * 1000;
        }
        if (showProgressMs < 50 * 1000) {
            showProgressMs = 50 * 1000;
        }
        ProgressDialogUtils.showProgressDialogWithDuration(this, Math.round(showProgressMs),
                "Compressing video, please wait ...");
        // Below Q the public output path is chosen up front, in DCIM/Camera or a folder of the
        // app's own depending on ConfigUtils' device check. On Q and later FFmpeg writes to the
        // private outputFile, which is copied out later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ConfigUtils.isXiaomiDevice()) {
                compressedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                        File.separator + "Camera" + File.separator + "Compressed_" + fileNameFormat.format(new Date())
                        + extension;
            } else {
                compressedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                        File.separator + "CoolVideoEditor" + File.separator + "Compressed_" + fileNameFormat.format(new Date())
                        + extension;
            }
        }
        // The chosen size is the short side; the long side keeps the aspect ratio, rounded to an
        // even number as the encoder needs.
        String movieSize;
        if (videoWidth > videoHeight) {
            // A 1920 x 1080 frame at size 720 gives 720 x 1.778 = 1280, halved to 640, rounded and
            // doubled to 1280, so the size is "1280x720". A 1080 x 1920 frame at size 480 gives
            // 853.3, halved to 426.7, rounded to 427 and doubled, so the size is "480x854".
            int newWidth = Math.round(size * (videoWidth / videoHeight) / 2) * 2;
            movieSize = newWidth + "x" + size;
        } else {
            int newHeight = Math.round(size * (videoHeight / videoWidth) / 2) * 2;
            movieSize = size + "x" + newHeight;
        }
        long targetBitrate = bitrate;
        // Low keeps 20% of the source bitrate at 15 fps, Medium 50% at 25 fps and High 80% at 30
        // fps. A 2,000,000 source gives 400,000 for Low. Any other label keeps the full bitrate
        // and the current frame rate.
        if (quality.equals("Low")) {
            targetBitrate = bitrate * 2 / 10;
            frameRate = 15;
        } else if (quality.equals("Medium")) {
            targetBitrate = bitrate * 5 / 10;
            frameRate = 25;
        } else if (quality.equals("High")) {
            targetBitrate = bitrate * 8 / 10;
            frameRate = 30;
        }
        // A final copy so the worker thread can read the bitrate.
        final long outputBitrate = targetBitrate;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // large videos are first scaled down to a quarter of their size; the trim command then
                // reads the scaled temp.mp4 through source, and the fields keep the original for a
                // later compress in this screen. A failed scaling run may leave an older temp.mp4, so
                // then source stays the original.
                String source = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? inputFile : workingPath;
                // The test is on pixel area. Each side is cast to int and divided by 4, so 3840 x
                // 2160 becomes 960 x 540.
                if ((videoWidth * videoHeight) >= ConfigUtils.BIG_VIDEO_SIZE) {
                    tempOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.mp4";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (FFmpeg.execute(" -y -i " + inputFile + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + outputBitrate + " -r " + frameRate + " " + tempOutputPath) == RETURN_CODE_SUCCESS) {
                            source = tempOutputPath;
                        }
                    } else {
                        if (FFmpeg.execute(" -y -i " + workingPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + outputBitrate + " -r " + frameRate + " " + tempOutputPath) == RETURN_CODE_SUCCESS) {
                            source = tempOutputPath;
                        }
                    }
                }

                // timeFormat formats an instant in its time zone. Set to UTC, the pattern reads as
                // elapsed time: a start of 65000 ms formats as 00:01:05.000.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                long start = trimStartMs;
                // The span is 20 ms shorter than the selected range. A trim from 0 to 10000 ms
                // gives 9980 ms, which formats as 00:00:09.980 for the -t option.
                long duration = (trimEndMs - trimStartMs) - 20;
                String startTime = null, durationTime = null;
                startTime = timeFormat.format(start);
                durationTime = timeFormat.format(duration);

                // rc first holds the SDK level to choose the branch, then the FFmpeg return code.
                // If FFmpeg throws an Error, rc keeps the SDK level, a positive number, and the
                // result check treats it as a failure.
                int rc = Build.VERSION.SDK_INT;
                try {
                    if (rc >= Build.VERSION_CODES.Q) {
                        if (durationFailed) {
                            // Placed after -i, -ss and -t apply to the output. -g is set equal to
                            // the frame rate, which gives one keyframe per second of output.
                            rc = FFmpeg.execute(" -y -i " + source + " -s " + movieSize + " -b " + outputBitrate + " -r " + frameRate + " -g " + frameRate + " " + outputFile);
                        } else {
                            rc = FFmpeg.execute(" -y -i " + source + " -s " + movieSize + " -b " + outputBitrate + " -r " + frameRate + " -g " + frameRate + " -ss "
                                    + startTime + " -t " + durationTime + " " + outputFile);
                        }
                        if (rc == RETURN_CODE_SUCCESS) {
                            Log.i("ghost", "Command execution completed successfully.");
                        } else if (rc == RETURN_CODE_CANCEL) {
                            Log.i("ghost", "Command execution cancelled by user.");
                        } else {
                            Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                        }
                    } else {
                        if (durationFailed) {
                            rc = FFmpeg.execute(" -y -i " + source + " -s " + movieSize + " -b " + outputBitrate + " -r " + frameRate + " -g " + frameRate + " " + compressedPath);
                        } else {
                            rc = FFmpeg.execute(" -y -i " + source + " -s " + movieSize + " -b " + outputBitrate + " -r " + frameRate + " -g " + frameRate + " -ss "
                                    + startTime + " -t " + durationTime + " " + compressedPath);
                        }
                        if (rc == RETURN_CODE_SUCCESS) {
                            Log.i("ghost", "Command execution completed successfully.");
                        } else if (rc == RETURN_CODE_CANCEL) {
                            Log.i("ghost", "Command execution cancelled by user.");
                        } else {
                            Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                        }
                    }
                } catch (Error e) {
                }

                // This runs after FFmpeg returns, whatever its return code. It closes the dialog
                // and, if FFmpeg succeeded, opens the share screen with the public path.
                final int result = rc;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the progress dialog opened before the worker started, whether
                        // or not FFmpeg succeeded.
                        ProgressDialogUtils.dismissProgressDialog();
                        if (result != RETURN_CODE_SUCCESS) {
                            try {
                                ToastDialogUtils.showToast(VideoCompressActivity.this, ActivityUtils.getTopActivity()
                                        .getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // On Q and later the private outputFile is copied into public DCIM under a
                        // fresh "Compressed_" name, stamped when the run finishes, in a folder
                        // chosen by the same device check. That public path is passed to
                        // SaveBitmapUtils.videoUpdate and ShareActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (ConfigUtils.isXiaomiDevice()) {
                                String androidQVideoName = "Compressed_" + fileNameFormat.format(new Date()) + extension;
                                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                        + File.separator + "Camera" + File.separator + androidQVideoName;
                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoCompressActivity.this, outputFile, androidQVideoName,
                                        "Camera");
                                SaveBitmapUtils.videoUpdate(getApplicationContext(), filePath);
                                Intent intentVideo = new Intent(VideoCompressActivity.this, ShareActivity.class);
                                intentVideo.putExtra("extra_output", filePath);
                                intentVideo.putExtra("enter_from_camera", false);
                                startActivity(intentVideo);
                                overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                String androidQVideoName = "Compressed_" + fileNameFormat.format(new Date()) + extension;
                                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                        + File.separator + "CoolVideoEditor" + File.separator + androidQVideoName;
                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoCompressActivity.this, outputFile, androidQVideoName,
                                        "CoolVideoEditor");
                                SaveBitmapUtils.videoUpdate(getApplicationContext(), filePath);
                                Intent intentVideo = new Intent(VideoCompressActivity.this, ShareActivity.class);
                                intentVideo.putExtra("extra_output", filePath);
                                intentVideo.putExtra("enter_from_camera", false);
                                startActivity(intentVideo);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        } else {
                            // Below Q, FFmpeg already wrote to compressedPath, so only the update
                            // call and the share screen remain.
                            SaveBitmapUtils.videoUpdate(getApplicationContext(), compressedPath);
                            Intent intent2AlbumVideo = new Intent(VideoCompressActivity.this, ShareActivity.class);
                            intent2AlbumVideo.putExtra("extra_output", compressedPath);
                            intent2AlbumVideo.putExtra("enter_from_camera", false);
                            startActivity(intent2AlbumVideo);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stores the new start, updates the labels and seeks the preview to it. With end 8000 and
     * start 2500, 5.5 is shown as "5.5s".
     */
    @Override
    public void onTrimStartChanged(int startMs) {
        trimStartMs = startMs;
        trimStartText.setText(LongToTimeUtils.timeParse(trimStartMs));
        String format = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        format = format.substring(0, format.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(format + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    /**
     * Even after the end moves, the preview seeks to the range start, so the changed range plays
     * from its beginning.
     */
    @Override
    public void onTrimEndChanged(int endMs) {
        trimEndMs = endMs;
        trimEndText.setText(LongToTimeUtils.timeParse(trimEndMs));
        String format = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        format = format.substring(0, format.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(format + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    /**
     * Moves playback to a position reported by the range bar, leaving the range as it is.
     */
    @Override
    public void onTrimSeek(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * Releasing a handle needs no extra work, since the start and end callbacks have already
     * stored the range.
     */
    @Override
    public void onBubbleHandleReleased(BubbleHandleView view) {

    }
}
