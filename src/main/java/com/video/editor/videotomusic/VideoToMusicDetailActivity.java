/*
 * Shows a chosen video in an ExoPlayer preview, lets the user pick a time span on a thumbnail trim
 * bar, and writes that span's audio as an MP3 with FFmpeg. On Android Q and later, initViews
 * copies the video into app-private storage on a worker thread and probes its length with FFprobe,
 * and onResume waits for durationProbed before building the trim bar. Below Q, FFmpeg reads the
 * original path or a space-free copy, and onResume probes it directly. The trim callbacks keep
 * trimStartMs and trimEndMs current; the progress loop uses them to jump back to the span start,
 * and the extract button uses them for the FFmpeg -ss and -t values. Most state is held in fields
 * shared between the main thread and short-lived worker threads, and onDestroy deletes the working
 * files.
 */
package com.video.editor.videotomusic;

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
import android.preference.PreferenceManager;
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
import com.video.editor.view.VideoTrimRangeBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Registers itself for three kinds of callback: surface lifecycle (to attach the player's output),
 * player events (state changes and errors), and trim range bar events (span edges and seeks).
 */
public class VideoToMusicDetailActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar.IVideoTrimRangeBarListener {

    private ImageView cancelButton, infoButton, playButton, playErrorImage;
    private SurfaceView surfaceView;
    private FrameLayout videoFrame;
    private SimpleExoPlayer player; // Google ExoPlayer
    private Uri videoUri; // Store the URI in a class-level variable
    /**
     * Pixel size of the first frame read in initViews. It is used to size the SurfaceView, to fill
     * the info dialog, and to decide whether the video is downscaled before extraction.
     */
    private float videoWidth, videoHeight;
    // Updates the position text and SeekBar while playing, loops back inside the trim range
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loop keeps going only while a player exists. Once releasePlayer sets player to
            // null, a pending tick does nothing and posts no follow-up, so the chain ends by
            // itself.
            if (msg.what == 0 && player != null) {
                long position = player.getCurrentPosition();
                positionText.setText(LongToTimeUtils.timeParse(position));
                progressSeekBar.setProgress((int) position);
                if (trimRangeBar != null) {
                    trimRangeBar.updatePlayPosition((int) position);
                }
                // The zero check skips looping while the length is still unknown. Example: with
                // trimEndMs = 8000 and a position of 8020, 8020 - 8000 = 20 > 15, so playback
                // jumps back to trimStartMs and keeps playing.
                if (videoDurationMs != 0 && position - trimEndMs > 15) {
                    player.seekTo(trimStartMs);
                    player.setPlayWhenReady(true);
                }
                // Clearing pending what==0 messages before posting the next one collapses extra
                // ticks into a single 100 ms chain. Each STATE_READY posts another tick, so
                // without this the chains would multiply.
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    private TextView positionText, durationText; // played time and total duration of the video
    private SeekBar progressSeekBar;
    private volatile long videoDurationMs; // duration (ms) probed with FFprobe
    private volatile boolean durationProbed; // set once the Q+ probe has finished, even on failure
    private long mediaDurationMs; // duration (ms) read from MediaStore
    /**
     * The selected span in milliseconds. setupTrimBar sets it to 0 and the full length, and the
     * trim callbacks change it afterwards. It is read by the progress loop and by the extraction
     * thread.
     */
    private long trimStartMs, trimEndMs;
    /**
     * inputPath is the private copy used on Q and later, and it may be replaced by temp.mp4 after
     * a downscale. playPath is what FFmpeg reads below Q. tempCopyPath is set only when a
     * space-free copy was made.
     */
    private String inputPath, playPath, tempCopyPath;
    private TextView trimTimeText, trimStartText, trimEndText;
    private VideoTrimRangeBar trimRangeBar;
    private VideoTrimRvAdapter trimAdapter;
    private ExtractFrameThreadForTrim extractFrameThread;
    private VideoBean videoBean;
    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    private boolean isPlaying = true; // Track play/pause state
    private TextView extractButton;
    /**
     * Private MP3 written by FFmpeg on Q and later. The UI thread then copies it to public storage
     * and deletes it.
     */
    private String outputPath;
    /**
     * filePath and fileSize are filled from the matching MediaStore row each time the info button
     * is pressed. They stay null until a row matches.
     */
    private String filePath;
    private String fileSize;
    private SimpleDateFormat dateFormat;
    private boolean playbackEnded; // Set when playback has ended

    // Helper method to release ExoPlayer resources
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Must run after setContentView, because it looks up views. Order: read the intent path,
     * prepare the working paths (on a worker thread for Q and later), build videoUri, wire the
     * views and listeners, then size the surface and create the player.
     */
    private void initViews() {
        // Get video path from intent
        inputFilePath = getIntent().getStringExtra("input_file_path");
        // On Q and later the copy and probe run on a worker thread, so inputPath, outputPath and
        // videoDurationMs are assigned off the main thread. Code reading them must wait for
        // durationProbed, as onResume does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Copy video file from public storage to app-private storage
                    inputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "extract" + File.separator + "input.mp4";
                    // Both files live under the app's external files directory in
                    // CoolVideoEditor/extract, so no storage permission is needed to write them.
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "extract" + File.separator + "output.mp3";
                    // Seeds inputPath with the placeholder file from the emptyVideo folder; the
                    // next call then copies the chosen video over that same path.
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4", inputPath);

                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoToMusicDetailActivity.this, inputFilePath, inputPath);

                    try {
                        // A length string of "12.345" becomes 12345 ms, and "12" becomes 12000. A
                        // null length makes Long.valueOf throw, the catch swallows it, and
                        // videoDurationMs stays 0.
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPath);
                        String durationStr = mediaInformation.getDuration();
                        if (durationStr != null && durationStr.contains(".")) {
                            // Parse as float and convert to ms
                            float durationInSeconds = Float.parseFloat(durationStr);
                            long milliseconds = (long) (durationInSeconds * 1000);
                            videoDurationMs = milliseconds;
                        } else {
                            // Assume it's in seconds as a whole number
                            videoDurationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                    } catch (Exception ignored) {

                    }
                    // Set after the try, so it becomes true even when probing failed. onResume's
                    // waiting thread then stops and shows the failure because the length is still
                    // 0.
                    durationProbed = true;
                }
            }).start();
        } else {
            // Below Q no copy is made up front, and FFmpeg works on the original file path.
            playPath = inputFilePath;

            // kiểm tra xem có khoảng trắng trong đường dẫn gốc hay không .
            if (FileUtils.getFileName(playPath).contains(" ")) {
                // Copy video file to an app-private path without spaces
                String extension = playPath.substring(playPath.lastIndexOf(".") + 1);
                // Example: "my clip.mp4" is copied to "<external files>/extract.mp4", and from
                // then on playPath points at that copy.
                tempCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "extract." + extension;
                FileUtils.copy(playPath, tempCopyPath);
                playPath = tempCopyPath;
            }
        }

        // Convert file path to URI for playback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Playback always uses this Uri built from the original path, not inputPath or
            // playPath. On N and later it is a MediaStore content Uri from SaveBitmapUtils;
            // otherwise it is parsed from the raw path.
            videoUri = SaveBitmapUtils.getVideoContentUri(this, inputFilePath);
        } else {
            videoUri = Uri.parse(inputFilePath);
        }

        loadingView = findViewById(R.id.progress);
        // Initialize components
        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        // Formats the DATE_TAKEN milliseconds shown in the info dialog.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        extractButton = findViewById(R.id.btn_extract);
        progressSeekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        playErrorImage = findViewById(R.id.play_error_image);
        trimTimeText = findViewById(R.id.trim_time);
        trimStartText = findViewById(R.id.trim_start_time);
        trimEndText = findViewById(R.id.trim_end_time);
        trimRangeBar = findViewById(R.id.trim_rangebar);
        // Thumbnails are laid out left to right in a single horizontal row.
        trimRangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        trimAdapter = new VideoTrimRvAdapter(this, 0);
        // Zero animation durations let the thumbnails, which are added one at a time, appear
        // without moving. The catch covers a bar with no item animator, where getItemAnimator
        // returns null.
        try {
            trimRangeBar.getItemAnimator().setAddDuration(0);
            trimRangeBar.getItemAnimator().setChangeDuration(0);
            trimRangeBar.getItemAnimator().setMoveDuration(0);
            trimRangeBar.getItemAnimator().setRemoveDuration(0);
        } catch (Exception ignored) {

        }
        trimRangeBar.setAdapter(trimAdapter);
        trimRangeBar.initRangeBar();
        // The range width is the screen width minus 80 dp, which matches the two 40 dp decorations
        // added below. Example: a 1080 px screen at 3x density gives 1080 - 240 = 840 px.
        trimRangeBar.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60 + 20));
        thumbSpacingDecoration = new VideoThumbSpacingItemDecoration();
        thumbSpacingDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        thumbSpacingDecoration.setRightSpacing(ConvertUtils.dp2px(40));
        trimRangeBar.addItemDecoration(thumbSpacingDecoration);
        // From here on, dragging the bar calls onTrimStartChanged, onTrimEndChanged and onTrimSeek
        // on this activity.
        trimRangeBar.setVideoTrimRangeBarListener(this);

        // Set click listener for cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); // Close activity
                // Gives the same exit animation as the back key and the finish receiver.
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Set click listener for info button
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole dialog build is inside this try, so any failure, for example a cursor
                // column that throws, means no dialog appears and nothing is reported.
                try {
                    // Query MediaStore to get metadata
                    String[] projection = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN
                    };

                    // Query video metadata using content URI
                    Cursor cursor = getApplicationContext().getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            null
                    );

                    // The query above has no selection, so the loop walks every external video and
                    // keeps the row whose DATA equals this path. If several rows match, the last
                    // one wins. If none match, the fields keep their earlier values.
                    File file = new File(inputFilePath);

                    // Extract data from cursor
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(file.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                mediaDurationMs = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }

                    View dialogView = View.inflate(VideoToMusicDetailActivity.this, R.layout.dialog_detail, null);
                    TextView title = dialogView.findViewById(R.id.title);
                    TextView address = dialogView.findViewById(R.id.address);
                    address.setVisibility(View.GONE);
                    TextView time = dialogView.findViewById(R.id.time);
                    TextView width = dialogView.findViewById(R.id.width);
                    TextView height = dialogView.findViewById(R.id.height);
                    TextView duration = dialogView.findViewById(R.id.duration);
                    duration.setVisibility(View.VISIBLE);
                    TextView size = dialogView.findViewById(R.id.size);
                    TextView path = dialogView.findViewById(R.id.path);
                    LinearLayout ok = dialogView.findViewById(R.id.ok);

                    // Drops the extension for the title: "trip.mp4" becomes "trip".
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }

                    title.setText(getResources().getString(R.string.image_title) + ": " + displayName);

                    try {
                        // dateTaken holds epoch milliseconds as text. A null or non-numeric value
                        // makes Long.valueOf throw, and the dialog shows "failure".
                        time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception ignored) {
                        time.setText(getResources().getString(R.string.image_time) + ": " + "failure");
                    }

                    // When the first-frame read fell back to a blank bitmap, the recorded size is
                    // not the video's, so the dialog shows 0 by 0 and a zero length.
                    if (thumbnailFailed) {
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(Float.parseFloat("0")));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(Float.parseFloat("0")));
                        duration.setText("Duration: 00:00");
                    } else {
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // The MediaStore length is preferred; the FFprobe length is used only when
                        // MediaStore gave 0.
                        if (mediaDurationMs != 0) {
                            duration.setText("Duration" + ": " + LongToTimeUtils.timeParse(mediaDurationMs));
                        } else {
                            duration.setText("Duration" + ": " + LongToTimeUtils.timeParse(videoDurationMs));
                        }
                    }

                    if (fileSize != null) {
                        try {
                            // Bytes are turned into KB, then MB above 1024 KB. Example: 5242880
                            // bytes is 5120 KB, shown as "5.0 MB"; 512000 bytes is 500 KB, shown
                            // as "500.0 KB".
                            if (Float.valueOf(fileSize) / 1024.0f > 1024.0f) {
                                size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024.0f / 1024.0f) + " MB");
                            } else {
                                size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024.0f) + " KB");
                            }
                        } catch (Exception ignored) {
                            size.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        size.setText(getResources().getString(R.string.image_size) + ": failure");
                    }

                    path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                    final Dialog dialog = new Dialog(VideoToMusicDetailActivity.this);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The system title divider is looked up by name and made transparent only
                    // where the platform dialog has one.
                    View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The window attributes are applied after show(), so the 330 dp width and
                    // vertical centering take effect on the visible window.
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = Math.round(ConvertUtils.dp2px(330));
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    // Back dismisses the dialog, but a touch outside it does not.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(params);
                } catch (Exception ignored) {

                }
            }
        });

        // Set click listener for play/pause button
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the end of playback a tap restarts from 0, not from trimStartMs, after a
                // 400 ms delay. The flags and the icon are reset inside the delayed runnable.
                if (playbackEnded) {
                    // If playback has ended, replay the video
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reset playback state
                            playbackEnded = false;
                            isPlaying = true;

                            // Seek to beginning and start playing
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }

                            // Update play button to show pause icon
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    }, 400);
                } else if (isPlaying) {
                    // Pause playback
                    isPlaying = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                } else {
                    // Resume playback
                    isPlaying = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }
        });

        // Set click listener for extract button
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause video playback first
                if (!playbackEnded) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_extract_video_play);
                    }
                }

                // Cleared here and set only by the worker thread after FFmpeg returns 0. The UI
                // runnable posted afterwards reads it to pick the toast.
                extractSucceeded = false;

                // Calculate extracting time
                long a = 50000;
                // Progress dialog time is one tenth of the video length, preferring the MediaStore
                // value. Example: a 60000 ms video gives 6000. When both lengths are 0 it uses
                // 50000.
                if (mediaDurationMs != 0) {
                    a = mediaDurationMs / 10;
                } else if (videoDurationMs != 0) {
                    a = videoDurationMs / 10;
                }

                ProgressDialogUtils.showProgressDialogWithDuration(VideoToMusicDetailActivity.this, Math.round(a), "Extracting music, please wait ...");

                // Thread process extract
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Get the destination path of the extracted music
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // Below Q the MP3 goes straight into a subfolder of the public Music
                            // directory, Camera or CoolVideoEditor depending on the ConfigUtils
                            // device check. The name comes from the yyyyMMdd_HHmmss timestamp, and
                            // mkdirs creates the folder.
                            if (ConfigUtils.isXiaomiDevice()) {
                                // Music to save - type 1
                                musicPath = (Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_MUSIC)).getAbsolutePath() + File.separator + "Camera" + File.separator + "Extracted_" + fileNameFormat.format(new Date()) + ".mp3";
                            } else {
                                // Music to save - type 2
                                musicPath = (Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_MUSIC)).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "Extracted_" + fileNameFormat.format(new Date()) + ".mp3";
                            }
                            new File(musicPath).getParentFile().mkdirs();
                        }

                        // Downscale big videos before extracting; the extract reads temp.mp4 only
                        // when that run made it, since a failed run may leave an older one
                        if (videoWidth * videoHeight >= ConfigUtils.BIG_VIDEO_SIZE) {
                            tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.mp4";

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // The cast binds before the division, so each side is divided as
                                // an integer. Example: 3840x2160 becomes 960x540. -y lets FFmpeg
                                // overwrite an existing temp.mp4.
                                if (FFmpeg.execute(new String[]{"-y", "-i", inputPath, "-s", (int) videoWidth / 4 + "x" + (int) videoHeight / 4,
                                        tempPath}) == 0) {
                                    inputPath = tempPath;
                                }
                            } else {
                                if (FFmpeg.execute(new String[]{"-y", "-i", playPath, "-s", (int) videoWidth / 4 + "x" + (int) videoHeight / 4,
                                        tempPath}) == 0) {
                                    playPath = tempPath;
                                }
                            }
                        }

                        // Set start time, duration for extract
                        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // With timeFormat in UTC, a millisecond count formats as elapsed time.
                        // Example: 65500 becomes "00:01:05.500"; in a local zone the offset would
                        // be added.
                        long extractStartAt = trimStartMs;
                        // The length is cut by 20 ms, so a
                        // 0–10000 ms range gives "-t 00:00:09.980".
                        long extractDuration = (trimEndMs - trimStartMs) - 20;

                        String startTimeStr = timeFormat.format(Long.valueOf(extractStartAt));
                        String audioTimeStr = timeFormat.format(Long.valueOf(extractDuration));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Extract audio from video
                            try {
                                // -vn drops the video stream and libmp3lame encodes MP3. Because
                                // -ss and -t come after -i, FFmpeg decodes from the start and
                                // keeps only the chosen span. A return code of 0 counts as success
                                // and 255 as a cancel; any other code counts as a failure.
                                int rc = FFmpeg.execute(new String[]{"-y", "-i", inputPath, "-vn", "-c:a", "libmp3lame",
                                        "-ss", startTimeStr, "-t", audioTimeStr, outputPath});

                                if (rc == 0) {
                                    extractSucceeded = true;
                                    Log.i("ghost", "Command execution completed successfully.");
                                } else if (rc == 255) {
                                    Log.i("ghost", "Command execution cancelled by user.");
                                } else {
                                    Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                                }
                            } catch (Exception | Error ignored) {
                                // Error is caught as well as Exception, so a failure inside the
                                // native FFmpeg call still reaches the UI runnable below and the
                                // progress dialog is dismissed.
                                extractSucceeded = false;
                            }
                        } else {
                            // Extract audio from video
                            try {
                                int rc = FFmpeg.execute(new String[]{"-y", "-i", playPath, "-vn", "-c:a", "libmp3lame",
                                        "-ss", startTimeStr, "-t", audioTimeStr, musicPath});

                                if (rc == 0) {
                                    extractSucceeded = true;
                                    Log.i("ghost", "Command execution completed successfully.");
                                } else if (rc == 255) {
                                    Log.i("ghost", "Command execution cancelled by user.");
                                } else {
                                    Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                                }
                            } catch (Exception | Error ignored) {
                                extractSucceeded = false;
                            }
                        }

                        // All results are handled on the main thread in this order: dismiss the
                        // dialog, show the toast, copy or scan the file, then close the screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismiss progress dialog first
                                ProgressDialogUtils.dismissProgressDialog();

                                if (extractSucceeded) {
                                    // The need_to_reload_music flag in default SharedPreferences
                                    // is written only after a successful extraction.
                                    PreferenceManager.getDefaultSharedPreferences(VideoToMusicDetailActivity.this).edit().putBoolean("need_to_reload_music", true).apply();

                                    // Show toast success
                                    try {
                                        // The toast attaches to the top activity's decor view. The
                                        // catch keeps a toast failure from stopping the file
                                        // handling below.
                                        ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Extracted music successfully", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception ignored) {

                                    }
                                } else {
                                    try {
                                        ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Extracted music unsuccessfully", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception ignored) {

                                    }
                                }

                                // Perform file operations after UI updates
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // Audio file name and path
                                    String audioName = "";
                                    // On Q and later this block runs whether or not extraction
                                    // succeeded. The name gets a new timestamp here, and savedPath
                                    // is the public location that the media scan below is told
                                    // about.
                                    String savedPath;
                                    // The ConfigUtils device check picks the Camera subfolder;
                                    // otherwise the CoolVideoEditor subfolder is used.
                                    // SaveBitmapUtils copies outputPath there, and then the
                                    // private input and output files are deleted.
                                    if (ConfigUtils.isXiaomiDevice()) {
                                        audioName = "Extracted_" + fileNameFormat.format(new Date()) + ".mp3";
                                        savedPath = (Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_MUSIC)).getAbsolutePath() + File.separator + "Camera" + File.separator + audioName;

                                        // Copy audio from app-private storage to the public folder - type 1
                                        SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(VideoToMusicDetailActivity.this, outputPath, audioName, "Camera");
                                    } else {
                                        audioName = "Extracted_" + fileNameFormat.format(new Date()) + ".mp3";
                                        savedPath = (Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_MUSIC)).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + audioName;

                                        // Copy audio from app-private storage to the public folder - type 2
                                        SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(VideoToMusicDetailActivity.this, outputPath, audioName, "CoolVideoEditor");
                                    }

                                    // Delete input video path
                                    FileUtils.delete(inputPath);

                                    // Delete output path
                                    FileUtils.delete(outputPath);

                                    // Scan file to update MediaStore
                                    new SaveBitmapUtils.MediaScanner(getApplicationContext(), savedPath);
                                } else {
                                    // Delete input video path
                                    FileUtils.delete(tempCopyPath);

                                    // Scan file to update MediaStore
                                    new SaveBitmapUtils.MediaScanner(getApplicationContext(), musicPath);
                                }

                                // End activity
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs 800 ms after the toast. It closes this screen,
                                        // sends the finish_extract_music_activity local broadcast,
                                        // and applies the exit animation.
                                        finish(); // Close activity
                                        LocalBroadcastManager.getInstance(VideoToMusicDetailActivity.this).sendBroadcast(new Intent("finish_extract_music_activity"));
                                        overridePendingTransition(0, R.anim.activity_out);
                                    }
                                }, 800);
                            }
                        });
                    }
                }).start();
            }
        });

        // Set up seekbar
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The progress loop's setProgress calls arrive with
                // fromUser false, so they cannot trigger seeks.
                if (fromUser && player != null) {
                    // Seek to position
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    isPlaying = true;
                    playbackEnded = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Không sử dụng
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Không sử dụng
            }
        });

        try {
            // Size the surface to the aspect ratio of the first frame
            Bitmap firstFrame = extractFirstFrame(inputFilePath);
            // extractFirstFrame returns a blank 1080x1920 bitmap when every attempt fails. If the
            // platform retriever returns null, getWidth throws and the catch at the end shows the
            // play error.
            videoWidth = (firstFrame.getWidth() + 0.0f) * 1.0f;
            videoHeight = (firstFrame.getHeight() + 0.0f) * 1.0f;

            float ratio;
            // Landscape video fills the screen width: 1920x1080 on a 1080 px screen gives a ratio
            // of about 1.78 and a height of about 608 px. Portrait video fills the app height
            // minus 270 dp, and the width is that height divided by the ratio.
            if (videoWidth >= videoHeight) {
                ratio = ((videoWidth * 1.0f) / videoHeight) * 1.0f;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth();
                params.height = Math.round(ScreenUtils.getScreenWidth() / ratio);
                surfaceView.setLayoutParams(params);
            } else {
                ratio = ((videoHeight * 1.0f) / videoWidth) * 1.0f;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(110 + 160)) / ratio);
                params.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(110 + 160);
                surfaceView.setLayoutParams(params);
            }

            // The callback is added before the player exists. surfaceCreated checks for null, so
            // it only attaches the surface if the player below has been created by then.
            surfaceView.getHolder().addCallback(this);

            // Initialize ExoPlayer
            player = ExoPlayerFactory.newSimpleInstance(this);

            // Prepare media source from URI
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);

            // Prepare and add listener
            player.prepare(mediaSource);
            // Once the listener is added, reaching STATE_READY starts the progress loop, and
            // errors release the player.
            player.addListener(this);
        } catch (Exception e) {
            try {
                // Any failure while sizing or creating the player shows the error image and a
                // toast, and the player may be left null.
                playButton.setImageResource(R.drawable.play);
                playErrorImage.setVisibility(View.VISIBLE);

                // Show toast error play
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Resets the span to the whole video and fills the bar with new thumbnails. clearItems runs
     * first because onResume calls this again on every resume. It needs videoDurationMs > 0 and
     * videoBean set.
     */
    private void setupTrimBar() {
        trimAdapter.clearItems();
        trimRangeBar.setDuration(videoDurationMs);
        trimRangeBar.setTrimStartTime(0L);
        trimRangeBar.setTrimEndTime(videoDurationMs);
        String trimTime = String.valueOf(videoDurationMs * 1.0f / 1000);
        // Truncates to one decimal rather than rounding: 12345 ms gives "12.345", which is cut to
        // "12.3"; 5000 ms gives "5.0".
        trimTime = trimTime.substring(0, trimTime.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(trimTime + "s");
        trimStartMs = 0L;
        trimEndMs = videoDurationMs;
        // The range width is split into 8 thumbnails, plus one pixel. Example: 840 / 8 + 1 = 106
        // px each.
        int thumbWidth = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60 + 20)) / 8 + 1;
        String framesDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            // Extract thumbnails for the trim bar in the background
            extractFrameThread = new ExtractFrameThreadForTrim(this, 50, 50, frameHandler, videoBean, framesDir, 0L, 8, thumbWidth, 0);
            // The thread delivers each frame through frameHandler, which adds it to trimAdapter on
            // the main thread. Any exception while creating or starting it is swallowed, which
            // leaves the bar empty.
            extractFrameThread.start();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onTrimEndChanged(int ms) {
        // The span label uses the same truncation as setupTrimBar: start 2000 and end 9500 give
        // "7.5s". The player then jumps to the span start so the preview replays the new span.
        trimEndMs = ms;
        trimEndText.setText(LongToTimeUtils.timeParse(trimEndMs));
        String trimTime = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        trimTime = trimTime.substring(0, trimTime.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(trimTime + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    @Override
    public void onTrimStartChanged(int ms) {
        // Same steps as onTrimEndChanged, applied to the other edge. The seek goes to the new
        // start.
        trimStartMs = ms;
        trimStartText.setText(LongToTimeUtils.timeParse(trimStartMs));
        String trimTime = String.valueOf((trimEndMs - trimStartMs) * 1.0f / 1000);
        trimTime = trimTime.substring(0, trimTime.lastIndexOf(".") + 2);
        trimRangeBar.setTrimTimeText(trimTime + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    @Override
    public void onTrimSeek(int ms) {
        // Moves playback to the dragged time without changing the stored span.
        if (player != null) {
            player.seekTo(ms);
        }
    }


    @Override
    public void onBubbleHandleReleased(BubbleHandleView bubbleHandleView) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The finish receiver is registered before the layout is set, and thumbnailPath is set
            // before initViews, because the FFmpeg fallback in extractFirstFrame writes there. Any
            // exception during creation is swallowed.
            super.onCreate(savedInstanceState);

            // Register event handler (broadcast receiver)
            IntentFilter filter = new IntentFilter();
            filter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

            thumbnailPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            setContentView(R.layout.activity_video_to_music_detail);
            initViews();

            // Drops the window background after the layout is in place.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release comes first so that no tick or callback touches the player afterwards. Then
            // pending ticks are removed, the receiver is unregistered, and each working file is
            // deleted.
            releasePlayer();
            videoUri = null;

            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }

            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }

            // Delete input video path
            FileUtils.delete(inputPath);

            // Delete output path
            FileUtils.delete(outputPath);

            FileUtils.delete(tempCopyPath);

            FileUtils.delete(tempPath);
        } catch (Exception ignore) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Allow back button to work
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and closes the screen with the same exit animation as the
            // cancel button.
            finish(); // Close activity
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Analytics page tracking is paired with the calls in onResume.
        MobclickAgent.onPageEnd("VideoToMusicDetailActivity");
        MobclickAgent.onPause(this);

        // Pause playback if not at end
        if (!playbackEnded) {
            // isPlaying is not changed here, and onResume sets playWhenReady to true whenever a
            // player exists, so playback resumes after any pause of the activity.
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
            // After release, player is null, so later ticks, seeks and button taps skip playback
            // until onRestart builds a new player.
            releasePlayer();

            playButton.setImageResource(R.drawable.play);
            playErrorImage.setVisibility(View.VISIBLE);

            // Show toast error play
            ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                break;
            // Each ready state sets the seek bar maximum to the player's length and posts another
            // tick. The handler's removeMessages merges these into one 100 ms chain.
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();

                    positionText.setText(LongToTimeUtils.timeParse(position));
                    durationText.setText(LongToTimeUtils.timeParse(duration));
                    progressSeekBar.setMax((int) duration);
                    progressSeekBar.setProgress((int) position);

                    // Start update progress
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            // After the end is reached the tick chain is cut one second later. A tap on play, a
            // seek-bar drag, or onResume then starts again.
            case Player.STATE_ENDED:
                // Update pause icon to play
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.play);
                }
                // Set playback ended flag
                playbackEnded = true;

                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null) {
                            progressHandler.removeMessages(0);
                        }
                    }
                }, 1000);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Recreate the player and restart from the beginning
        releasePlayer();
        // Builds a new player on the same videoUri and attaches the current surface directly. It
        // then starts from 0 with the flags reset, and onResume, which follows, keeps it playing.
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        isPlaying = true;
        playbackEnded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("VideoToMusicDetailActivity");
        MobclickAgent.onResume(this);

        // After the end of playback, resuming restarts from 0. Otherwise the current position
        // continues.
        if (playbackEnded) {
            // If playback has ended, replay the video
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            isPlaying = true;
            playbackEnded = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.stop);
            }
        } else {
            // Resume playback if not at end
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.stop);
            }
        }

        // On Q and later the trim controls and extract button stay hidden behind the loading view
        // until the copy thread in initViews has finished probing the duration. This block runs
        // on every resume, so coming back to the screen rebuilds the thumbnails and resets the
        // trim range to the whole video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Hiding these views first stops extraction or trimming from starting before the
            // length is known.
            extractButton.setVisibility(View.GONE);
            trimEndText.setVisibility(View.GONE);
            trimRangeBar.setVisibility(View.GONE);
            trimStartText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            // Thread load trim bar
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait until the copy thread has probed the duration
                    while (!durationProbed) {
                        // Polls every 50 ms. If interrupted, the thread returns with no UI update.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                    // Load trim bar after UI update
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                                // A zero length means probing failed. Throwing sends control to
                                // the catch below, which hides the trim views and shows the
                                // failure toast.
                                if (videoDurationMs <= 0) {
                                    throw new IllegalStateException();
                                }
                                trimStartText.setVisibility(View.VISIBLE);
                                trimEndText.setVisibility(View.VISIBLE);
                                trimRangeBar.setVisibility(View.VISIBLE);
                                extractButton.setVisibility(View.VISIBLE);

                                // videoBean is created once and reused on later resumes. It holds
                                // the original path and the probed length that the thumbnail
                                // thread reads.
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputFilePath);
                                    videoBean.setDuration(videoDurationMs);
                                    videoBean.setStartTime(0);
                                }

                                // Initialize values for trim
                                trimTimeText.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                trimStartText.setText(LongToTimeUtils.timeParse(0L));
                                trimEndText.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                // Set up trim bar
                                setupTrimBar();
                            } catch (Exception e) {
                                // If hiding the views throws, the nested catch still tries to show
                                // the toast on its own.
                                try {
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);

                                    // Show toast initialization failed
                                    ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception ee) {
                                    try {
                                        // Show toast initialization failed
                                        ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception eee) {

                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Get video duration
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Below Q the probe runs on every resume against playPath, using the same
                    // length parsing as the copy thread in initViews. A null length makes
                    // Long.valueOf throw, which leads to the failure UI.
                    try {
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(playPath);
                        String durationStr = mediaInformation.getDuration();
                        if (durationStr != null && durationStr.contains(".")) {
                            // Parse as float and convert to ms
                            float durationInSeconds = Float.parseFloat(durationStr);
                            long milliseconds = (long) (durationInSeconds * 1000);
                            videoDurationMs = milliseconds;
                        } else {
                            // Assume it's in seconds as a whole number
                            videoDurationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }

                        // UI update
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same setup as the Q branch, except that a probed length of 0 is
                                // not rejected here.
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputFilePath);
                                    videoBean.setDuration(videoDurationMs);
                                    videoBean.setStartTime(0);
                                }

                                // Initialize values for trim
                                trimTimeText.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                trimStartText.setText(LongToTimeUtils.timeParse(0L));
                                trimEndText.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                // Set up trim bar
                                setupTrimBar();
                            }
                        });
                    } catch (Exception | Error e) {
                        // UI update
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reached on any probe or parse failure, Error included. The trim
                                // views are hidden and only the toast tells the user.
                                try {
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);

                                    // Show toast initialization failed
                                    ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception ee) {
                                    try {
                                        // Show toast initialization failed
                                        ToastDialogUtils.showToast(VideoToMusicDetailActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception eee) {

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
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // Each new surface is attached and playback restarts from 0.
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);

            positionText.setText(LongToTimeUtils.timeParse(0L));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    // Get first frame from video path
    public Bitmap extractFirstFrame(String path) {
        // Tries the platform retriever first: a content Uri on Q and later, the raw path below Q.
        // If it throws, FFmpeg grabs one frame at 2 s into thumbnailPath. If that also fails, a
        // blank 1080x1920 bitmap is returned and thumbnailFailed is set.
        Bitmap bitmap = null;
        try {
            thumbnailFailed = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(this, SaveBitmapUtils.getVideoContentUri(this, path));
                bitmap = mediaMetadataRetriever.getFrameAtTime();
                mediaMetadataRetriever.release();
            } else {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(path);
                bitmap = mediaMetadataRetriever.getFrameAtTime();
                mediaMetadataRetriever.release();
            }
        } catch (Exception ignored) {
            // Fall back to extracting a frame with FFmpeg
            try {
                thumbnailFailed = false;

                // On Q and later the fallback reads the private copy at inputPath; below Q it
                // reads the given path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Get thumbnail with FFmpeg
                    int rc1 = FFmpeg.execute(new String[]{"-y", "-i", inputPath, "-f", "image2",
                            "-ss", "00:00:02", "-vframes", "1", thumbnailPath});

                    if (rc1 == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc1 == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc1));
                    }
                } else {
                    // Get thumbnail with FFmpeg
                    int rc1 = FFmpeg.execute(new String[]{"-y", "-i", path, "-f", "image2",
                            "-ss", "00:00:02", "-vframes", "1", thumbnailPath});

                    if (rc1 == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc1 == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc1));
                    }
                }

                // Get thumbnail from thumbnailPath
                bitmap = BitmapFactory.decodeFile(thumbnailPath);
                // decodeFile returns null when FFmpeg wrote nothing, so the copy throws and the
                // blank fallback is used. On success a mutable copy is shown in the error image
                // view before the file is deleted.
                Bitmap b = bitmap.copy(bitmap.getConfig(), true);
                playErrorImage.setImageBitmap(b);

                // Delete thumbnail path after get bitmap from thumbnailPath
                FileUtils.delete(thumbnailPath);
            } catch (Exception e) {
                thumbnailFailed = true;
                bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }

        return bitmap;
    }

    /**
     * Set only by extractFirstFrame. It tells the info dialog that the recorded width and height
     * are not the video's.
     */
    private boolean thumbnailFailed = false;
    /**
     * Written on the extraction thread before it posts its runnable to the main thread, where it
     * is read.
     */
    private boolean extractSucceeded = false;
    /**
     * Bound to the main looper so the thumbnail thread can post from its own thread. Only what==0
     * messages are handled, and each one carries a VideoEditInfo for the adapter.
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
    private String tempPath;
    private RotateLoading loadingView;
    private String inputFilePath;
    private String musicPath;
    /**
     * Timestamp pattern used in the Extracted_ file names.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Set to UTC before formatting; see the extraction step.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private String thumbnailPath;
    private String displayName;
    private String dateTaken;
    /**
     * One decimal place for the KB or MB size in the info dialog.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");
    /**
     * Listens for RECEIVER_FINISH_ACTIVITY from the local broadcast manager, registered in
     * onCreate and unregistered in onDestroy, and closes this screen with the exit animation.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                        finish(); // Close activity
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        }
    };
}
