/*
 * Plays a chosen video and turns its audio track into an MP3 with FFmpeg, then saves the MP3 to
 * public storage and closes the screen. initViews reads the path from the launching Intent and
 * prepares an input FFmpeg can read: a private copy on API 29 and up, or a space-free copy below
 * that when needed. It then sizes the video area from a sample frame, starts an ExoPlayer bound to
 * the SurfaceView, and probes the duration on a worker thread. The extract button runs FFmpeg on
 * another worker thread and reports back through runOnUiThread. Every worker that reads the
 * private copy first waits for copyThread in awaitCopy.
 */
package com.base.common.music;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.base.common.R;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.VideoProgressDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as both the SurfaceView callback and the player listener: the player gets its surface in
 * surfaceCreated, and its state changes drive the seek bar, time labels and play button.
 */
public class ExtractMusicDetailActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private ImageView infoButton;
    private ImageView playButton;
    private TextView extractButton;
    private ImageView cancelButton;
    private LinearLayout errorTip;
    private ImageView errorImage;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private String displayName;
    private String dateTaken;
    private String fileSize;
    private String dataPath;
    /**
     * Duration in ms from the media store row whose DATA path equals filePath. It stays 0 until
     * the info dialog has been opened at least once; after that it is preferred over
     * probedDuration.
     */
    private long mediaDuration;
    /**
     * Duration in ms measured by FFprobe on the probe thread. 0 means unknown, and that value
     * switches extraction to the timed progress dialog instead of the live, statistics-driven one.
     */
    private long probedDuration;
    /**
     * Pixel size of the sample frame from getVideoFrame, used for the layout ratio and for the
     * info dialog.
     */
    private float videoWidth;
    private float videoHeight;
    private Uri videoUri;
    /**
     * Starts as true because surfaceCreated begins playback on its own; the play button flips it
     * on each tap.
     */
    private boolean isPlaying = true;
    /**
     * Set when the player reaches STATE_ENDED. It makes the play button, onResume and the extract
     * button restart or skip the pause instead of toggling.
     */
    private boolean playbackEnded;
    /**
     * Input for FFmpeg and FFprobe below API 29: either filePath itself or tempCopyPath. It stays
     * null on API 29 and up, where tempInputPath is read instead.
     */
    private String inputPath;
    /**
     * Private copy read by FFmpeg and FFprobe on API 29 and up. copyThread fills it; it is deleted
     * after extraction and again in onDestroy.
     */
    private String tempInputPath;
    private String tempOutputPath;
    /**
     * Target of the FFmpeg single-frame fallback in getVideoFrame; -y lets each run overwrite it.
     */
    private String framePath;
    /**
     * Public output path, assigned only below API 29 inside the extraction thread.
     */
    private String musicOutputPath;
    /**
     * File name without its extension, used in the ExtractedMusic_<name>.mp3 output name.
     */
    private String fileBaseName;
    private String filePath;
    /**
     * Space-free copy of the input below API 29; it stays null when the name has no space.
     */
    private String tempCopyPath;
    /**
     * Created only on API 29 and up, so awaitCopy returns at once on older versions.
     */
    private Thread copyThread;
    private VideoProgressDialog progressDialog;
    /**
     * True only when both frame sources failed and a blank bitmap was returned; the info dialog
     * then shows 0 × 0 and 00:00.
     */
    private boolean frameFallback = false;
    /**
     * Written by the extraction thread and read in its runOnUiThread block, which runs after
     * FFmpeg.execute has returned.
     */
    private boolean extractSucceeded = false;

    /**
     * Main-thread receiver for the percentages that the FFmpeg statistics callback posts from the
     * worker thread; it only acts while progressDialog exists.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x000) {
                if (progressDialog != null) {
                    // Percentages above 100 are clamped, so an arg1 of 104 shows as 100.
                    if (msg.arg1 <= 100) {
                        progressDialog.setProgress(msg.arg1);
                    } else {
                        progressDialog.setProgress(100);
                    }
                }
            }
        }
    };

    /**
     * Self-rescheduling position loop. Each message refreshes the position text and seek bar, then
     * queues the next tick 50 ms later, about 20 ticks a second. It stops when messages are
     * removed after STATE_ENDED or in onDestroy, or when player is null.
     */
    @SuppressLint("HandlerLeak")
    private Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x000) {
                if (player != null) {
                    long position = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(position)));
                    seekBar.setProgress((int) position);
                    // Clearing pending ticks before queueing the next keeps a single tick in
                    // flight, even when STATE_READY fires again and posts another start message.
                    positionHandler.removeMessages(0x000);
                    positionHandler.sendEmptyMessageDelayed(0x000, 50);
                }
            }
        }
    };

    /**
     * Builds the temp paths before initViews, which depends on them. Any exception during setup,
     * including one from initViews, is swallowed, and the activity stays open with whatever was
     * set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The input and output temp files share one extract folder under app-specific external
            // storage; the -y flag in the extraction command overwrites output.mp3 on every run.
            tempInputPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator +
                    "CoolVideoEditor" + File.separator + "extract" + File.separator + "input.mp4";
            tempOutputPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator +
                    "CoolVideoEditor" + File.separator + "extract" + File.separator + "output.mp3";
            framePath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            setContentView(R.layout.activity_extract_music_detail);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        filePath = getIntent().getStringExtra("extract_file_path");
        // The base name is everything before the last "." of the file name. A name without
        // "." makes lastIndexOf return -1 and substring throw, which ends up in the catch of
        // onCreate.
        fileBaseName = FileUtils.getFileName(filePath).substring(0, FileUtils.getFileName(filePath).lastIndexOf("."));
        // On API 29 and up the copy runs in the background. The placeholder empty.mp4 is copied to
        // tempInputPath first, and then SaveBitmapUtils.copyVideoFromPublicToPrivate gets the same
        // target path. The probe thread, extraction and the frame fallback each call awaitCopy
        // before they read the file.
        if (Build.VERSION.SDK_INT >= 29) {
            copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copy(ExtractMusicDetailActivity.this.getExternalFilesDir(null).getAbsolutePath() + File.separator +
                            "emptyVideo" + File.separator + "empty.mp4", tempInputPath);
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(ExtractMusicDetailActivity.this, filePath, tempInputPath);
                }
            });
            copyThread.start();
        } else {
            // Below API 29 FFmpeg reads the public path directly. A name containing a space is
            // copied first: for "my clip.mp4" the input becomes extract.mp4 in app storage, and
            // the base name "my clip" becomes "my_clip", so the MP3 name has no spaces.
            inputPath = filePath;
            if (FileUtils.getFileName(inputPath).contains(" ")) {
                // The extension is taken after the last "." of the whole path, so "/a/b/my
                // clip.mp4" yields "mp4".
                String extension = inputPath.substring(inputPath.lastIndexOf(".") + 1);
                tempCopyPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "extract." + extension;
                FileUtils.copy(inputPath, tempCopyPath);
                inputPath = tempCopyPath;
                fileBaseName = fileBaseName.replace(" ", "_");
            }
        }
        // Only the player uses videoUri: a content Uri from SaveBitmapUtils on API 24 and up, and
        // the raw path parsed as a Uri on older versions.
        if (Build.VERSION.SDK_INT >= 24) {
            videoUri = SaveBitmapUtils.getUriFromPath(this, filePath);
        } else {
            videoUri = Uri.parse(filePath);
        }
        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        // Formats DATE_TAKEN, in ms since the epoch, for the info dialog using the device time
        // zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only minutes and seconds are shown, counted in UTC, so 3,725,000 ms (1 h 2 min 5 s)
        // displays as 02:05.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        extractButton = findViewById(R.id.btn_exteact);
        seekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        errorTip = findViewById(R.id.play_error_tip);
        errorImage = findViewById(R.id.play_error_image);

        // The transition set right after finish plays the exit animation instead of the default;
        // the back key does the same in onKeyDown.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        // Builds the details dialog again on every tap. It scans the whole video media store and
        // keeps the last row whose DATA equals filePath. When no row matches, name, date, size and
        // path keep their earlier values, which are null on the first open. Any exception just
        // means no dialog appears.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] projection = new String[]{
                            MediaStore.Video.VideoColumns._ID,
                            MediaStore.Video.VideoColumns.DISPLAY_NAME,
                            MediaStore.Video.VideoColumns.DATA,
                            MediaStore.Video.VideoColumns.SIZE,
                            MediaStore.Video.VideoColumns.WIDTH,
                            MediaStore.Video.VideoColumns.HEIGHT,
                            MediaStore.Video.VideoColumns.DURATION,
                            MediaStore.Video.VideoColumns.DATE_TAKEN
                    };
                    Cursor cursor = ExtractMusicDetailActivity.this.getApplicationContext().getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                    File file = new File(filePath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                            if (path.equals(file.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                                mediaDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                            }
                        }
                        cursor.close();
                    }
                    View contentView = View.inflate(ExtractMusicDetailActivity.this, R.layout.dialog_detail, null);
                    TextView titleText = contentView.findViewById(R.id.title);
                    TextView addressText = contentView.findViewById(R.id.address);
                    addressText.setVisibility(View.GONE);
                    TextView timeText = contentView.findViewById(R.id.time);
                    TextView widthText = contentView.findViewById(R.id.width);
                    TextView heightText = contentView.findViewById(R.id.height);
                    TextView durationText = contentView.findViewById(R.id.duration);
                    durationText.setVisibility(View.VISIBLE);
                    TextView sizeText = contentView.findViewById(R.id.size);
                    TextView pathText = contentView.findViewById(R.id.path);
                    LinearLayout okButton = contentView.findViewById(R.id.ok);
                    // Only the last extension is removed: "clip.final.mp4" becomes "clip.final".
                    if (displayName != null) {
                        if (displayName.contains(".")) {
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }
                    }
                    titleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    // A null or non-numeric DATE_TAKEN makes Long.valueOf throw, and the line then
                    // shows "failure".
                    try {
                        timeText.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception ignored) {
                        timeText.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    // When only the blank placeholder frame exists, its size and the durations are
                    // not shown; the dialog shows zeros instead.
                    if (frameFallback) {
                        widthText.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0));
                        heightText.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0));
                        durationText.setText("Duration: 00:00");
                    } else {
                        widthText.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        heightText.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // The media store duration wins; otherwise the probe result is used, and
                        // when both are 0 the dialog shows 00:00.
                        if (mediaDuration != 0) {
                            durationText.setText("Duration: " + timeFormat.format(new Date(mediaDuration)));
                        } else {
                            durationText.setText("Duration: " + timeFormat.format(new Date(probedDuration)));
                        }
                    }
                    if (fileSize != null) {
                        // Integer division in both steps: 5,242,880 bytes is 5120 KB, which is
                        // over 1024, so it shows "5 MB". 1,048,576 bytes is exactly 1024 KB, so it
                        // shows "1024 KB".
                        if (Long.valueOf(fileSize) / 1024 > 1024) {
                            sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                        } else {
                            sizeText.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 + " KB");
                        }
                    } else {
                        sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    pathText.setText(getResources().getString(R.string.image_path) + ": " + dataPath);
                    final Dialog dialog = new Dialog(ExtractMusicDetailActivity.this);
                    dialog.setContentView(contentView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The null check covers themes whose dialogs have no title divider with this
                    // id.
                    int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The 330 dp width and vertical centering are set after show() and written
                    // back with setAttributes, so they apply to the window as it is displayed.
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = Math.round(ConvertUtils.dp2px(330));
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(lp);
                } catch (Exception ignored) {
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the video has ended, a tap restarts it from 0 after a 400 ms delay instead
                // of toggling pause.
                if (playbackEnded) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackEnded = false;
                            isPlaying = true;
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.ic_extract_video_stop);
                            }
                        }
                    }, 400);
                } else {
                    // Otherwise the tap toggles playWhenReady and swaps the icon to match the new
                    // state.
                    if (isPlaying) {
                        isPlaying = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.ic_extract_video_play);
                        }
                    } else {
                        isPlaying = true;
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.ic_extract_video_stop);
                        }
                    }
                }
            }
        });
        // Pauses playback unless it has already ended, then shows one of two progress UIs and runs
        // FFmpeg on a new thread. When the run finishes, the result is reported, temp files are
        // removed, and the screen closes.
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playbackEnded) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_extract_video_play);
                    }
                }
                extractSucceeded = false;
                // Time given to the timed dialog: a tenth of the best known duration, or 1500 when
                // none is known. A 60,000 ms media store duration gives 6000.
                long estimatedDuration = 1500;
                if (mediaDuration != 0) {
                    estimatedDuration = mediaDuration / 10;
                } else if (probedDuration != 0) {
                    estimatedDuration = probedDuration / 10;
                }
                // With no probed duration there is no way to turn FFmpeg's elapsed time into a
                // percentage, so the timed dialog is used; otherwise the VideoProgressDialog is
                // shown and fed by statistics.
                if (probedDuration == 0) {
                    ProgressDialogUtils.showProgressDialogWithDuration(ExtractMusicDetailActivity.this, Math.round(estimatedDuration), "Extracting music, please wait ...");
                } else {
                    progressDialog.show();
                }
                // extract music
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Below API 29 the MP3 goes straight into public DCIM, in a subfolder
                        // chosen by ConfigUtils.useCameraFolder; a base name of "clip" gives
                        // ExtractedMusic_clip.mp3.
                        if (Build.VERSION.SDK_INT < 29) {
                            if (ConfigUtils.useCameraFolder()) {
                                musicOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator +
                                        "Camera" + File.separator + "ExtractedMusic_" + fileBaseName + ".mp3";
                            } else {
                                musicOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator +
                                        "CoolVideoEditor" + File.separator + "ExtractedMusic_" + fileBaseName + ".mp3";
                            }
                        }
                        // The statistics callback is registered only when probedDuration is
                        // non-zero, so the division below never divides by zero.
                        if (probedDuration != 0) {
                            Config.enableStatisticsCallback(new StatisticsCallback() {
                                @Override
                                public void apply(Statistics stats) {
                                    Message progressMessage = progressHandler.obtainMessage();
                                    progressMessage.what = 0x000;
                                    // Progress is processed time times 100 divided by the
                                    // duration: 30,000 ms into a 120,000 ms video gives 25.
                                    progressMessage.arg1 = stats.getTime() * 100 / (int) probedDuration;
                                    progressHandler.sendMessage(progressMessage);
                                }
                            });
                        }
                        // On API 29 and up the worker waits in awaitCopy until the private copy is
                        // done, then writes output.mp3 to private storage. -vn drops the video,
                        // libmp3lame encodes the audio, and -y overwrites any earlier output.
                        if (Build.VERSION.SDK_INT >= 29) {
                            awaitCopy();
                            String[] cmd = new String[]{"-y", "-i", tempInputPath, "-vn", "-c:a", "libmp3lame", tempOutputPath};
                            int rc = FFmpeg.execute(cmd);
                            // Only the success code sets extractSucceeded; cancel and failure are
                            // just logged and produce the failure toast.
                            if (rc == Config.RETURN_CODE_SUCCESS) {
                                extractSucceeded = true;
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == Config.RETURN_CODE_CANCEL) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        } else {
                            // Below API 29 the MP3 is written directly to musicOutputPath, so no
                            // copy step follows.
                            String[] cmd = new String[]{"-y", "-i", inputPath, "-vn", "-c:a", "libmp3lame", musicOutputPath};
                            int rc = FFmpeg.execute(cmd);
                            if (rc == Config.RETURN_CODE_SUCCESS) {
                                extractSucceeded = true;
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == Config.RETURN_CODE_CANCEL) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        }
                        // Statistics are reset only when the callback was registered above, under
                        // the same probedDuration test.
                        if (probedDuration != 0) {
                            Config.resetStatistics();
                        }
                        // Picks the dialog to dismiss with the same probedDuration test that chose
                        // which one to show.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (probedDuration == 0) {
                                    ProgressDialogUtils.dismissProgressDialog();
                                } else {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                    // Drops any progress messages still queued, so they cannot
                                    // reach the dismissed dialog.
                                    progressHandler.removeCallbacksAndMessages(null);
                                }
                                // Only a successful run sets the need_to_reload_music flag in
                                // default shared preferences; either way a long toast reports the
                                // result.
                                if (extractSucceeded) {
                                    PreferenceManager.getDefaultSharedPreferences(ExtractMusicDetailActivity.this)
                                            .edit().putBoolean("need_to_reload_music", true).apply();
                                    ToastCompat.makeText(ExtractMusicDetailActivity.this, "Extracted music successfully", Toast.LENGTH_LONG).show();
                                } else {
                                    ToastCompat.makeText(ExtractMusicDetailActivity.this, "Extracted music unsuccessfully", Toast.LENGTH_LONG).show();
                                }
                                // On API 29 and up the private output.mp3 is handed to
                                // SaveBitmapUtils with a folder name that follows
                                // ConfigUtils.useCameraFolder. The path passed to the media
                                // scanner is built under the public Music directory, and this
                                // local filePath hides the field. This copy-and-scan step does not
                                // depend on extractSucceeded.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    String filePath;
                                    if (ConfigUtils.useCameraFolder()) {
                                        filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator +
                                                "Camera" + File.separator + "ExtractedMusic_" + fileBaseName + ".mp3";
                                        SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(ExtractMusicDetailActivity.this, tempOutputPath,
                                                "ExtractedMusic_" + fileBaseName + ".mp3", "Camera");
                                    } else {
                                        filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator +
                                                "CoolVideoEditor" + File.separator + "ExtractedMusic_" + fileBaseName + ".mp3";
                                        SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(ExtractMusicDetailActivity.this, tempOutputPath,
                                                "ExtractedMusic_" + fileBaseName + ".mp3", "CoolVideoEditor");
                                    }
                                    // Both private temp files are removed only after the copy call
                                    // has returned.
                                    FileUtils.delete(tempInputPath);
                                    FileUtils.delete(tempOutputPath);
                                    new SaveBitmapUtils.MediaScanner(ExtractMusicDetailActivity.this.getApplicationContext(), filePath);
                                } else {
                                    // Below API 29 only the space-free input copy is removed; the
                                    // MP3 is already in public storage and is scanned there.
                                    FileUtils.delete(tempCopyPath);
                                    new SaveBitmapUtils.MediaScanner(ExtractMusicDetailActivity.this.getApplicationContext(), musicOutputPath);
                                }
                                // Waits 500 ms so the toast is visible, then finishes this screen
                                // and sends the local broadcast finish_extract_music_activity to
                                // any registered receivers.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        LocalBroadcastManager.getInstance(ExtractMusicDetailActivity.this).sendBroadcast(new Intent("finish_extract_music_activity"));
                                        overridePendingTransition(0, R.anim.activity_out);
                                    }
                                }, 500);
                            }
                        });
                    }
                }).start();
            }
        });
        // Only user drags seek the player; the position loop's setProgress calls arrive with
        // fromUser false, so they never feed back into seekTo. A drag also resumes playback and
        // clears the ended state.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        isPlaying = true;
                        playbackEnded = false;
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.ic_extract_video_stop);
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

        // Sizes the video area to full screen width and scales the height by the frame ratio: a
        // 1920 × 1080 frame on a 1080 px wide screen gives a ratio of 0.5625 and a height of
        // Math.round(607.5) = 608 px.
        try {
            // If getVideoFrame returns null, the getWidth call throws and the catch below shows
            // the error tip.
            Bitmap frame = getVideoFrame(filePath);
            videoWidth = frame.getWidth() * 1.0f;
            videoHeight = frame.getHeight() * 1.0f;
            float ratio = videoHeight / videoWidth;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = Math.round(getResources().getDisplayMetrics().widthPixels * ratio);
            videoFrame.setLayoutParams(params);
            // The surface callback only attaches the player and starts it; surfaceCreated skips
            // everything if player is still null.
            surfaceView.getHolder().addCallback(this);
            player = ExoPlayerFactory.newSimpleInstance(ExtractMusicDetailActivity.this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, this.getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(mediaSource);
            player.addListener(this);
            // Probes the duration off the main thread. FFprobe reports seconds as text, which is
            // converted to ms: "2.5" gives 2500 and "12" gives 12000. A null duration or a probe
            // failure throws, the exception is swallowed, and probedDuration stays 0.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            awaitCopy();
                            MediaInformation mediaInformation = FFprobe.getMediaInformation(tempInputPath);
                            String duration = mediaInformation.getDuration();
                            // millisecond
                            if (duration.contains(".")) {
                                float time = Float.parseFloat(duration);
                                probedDuration = (long) (time * 1000);
                            } else {
                                probedDuration = Long.valueOf(mediaInformation.getDuration()) * 1000;
                            }
                        } else {
                            MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPath);
                            String duration = mediaInformation.getDuration();
                            // millisecond
                            if (duration.contains(".")) {
                                float time = Float.parseFloat(duration);
                                probedDuration = (long) (time * 1000);
                            } else {
                                probedDuration = Long.valueOf(mediaInformation.getDuration()) * 1000;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        } catch (Exception ignored) {
            // Reached when frame sizing or player setup throws; it shows the error tip and a
            // toast, and the player may remain null.
            try {
                playButton.setImageResource(R.drawable.ic_extract_video_play);
                errorTip.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.VISIBLE);
                ToastCompat.makeText(ExtractMusicDetailActivity.this, "Play Error!", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored2) {
            }
        }

        // Created on every path, whether or not setup above succeeded, because extraction calls
        // show() and setProgress on it whenever a duration was probed.
        progressDialog = new VideoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Extracting music, please wait ...");
        progressDialog.setProgress(0);
    }

    /**
     * Runs once the surface exists: it gives the player the surface, starts from 0 and resets the
     * position label to 00:00.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Releasing the player leaves player null, so later handler ticks and button taps skip it.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            releasePlayer();
            playButton.setImageResource(R.drawable.ic_extract_video_play);
            errorTip.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            ToastCompat.makeText(ExtractMusicDetailActivity.this, "Play Error!", Toast.LENGTH_SHORT).show();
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
            // Fires each time the player becomes ready, including after seeks. The seek bar range
            // is set to the duration in ms, and the position loop is restarted.
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(position)));
                    durationText.setText(timeFormat.format(new Date(duration)));
                    // The seek bar works in ms, so its progress maps directly to seekTo values.
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) position);
                    positionHandler.sendEmptyMessageDelayed(0x000, 0);
                }
                break;
            // Marks the end and swaps to the play icon. The loop is stopped only after 1 s, so its
            // last ticks can still show the final position.
            case Player.STATE_ENDED:
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_extract_video_play);
                }
                playbackEnded = true;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (positionHandler != null) {
                            positionHandler.removeMessages(0x000);
                        }
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Each return from the stopped state replaces the player with a fresh one on the existing
     * surface and plays from 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, this.getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        isPlaying = true;
        playbackEnded = false;
    }

    /**
     * Pauses on leaving unless playback already ended; isPlaying is left as it was.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExtractMusicDetailActivity");
        MobclickAgent.onPause(this);
        if (!playbackEnded) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_extract_video_play);
            }
        }
    }

    /**
     * On return, an ended video restarts from 0; otherwise playback resumes at the current
     * position, and the icon shows the stop image in both cases.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExtractMusicDetailActivity");
        MobclickAgent.onResume(this);
        if (playbackEnded) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            isPlaying = true;
            playbackEnded = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_extract_video_stop);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_extract_video_stop);
            }
        }
    }

    /**
     * Releases the player, stops the position loop and removes the private API 29 copy; every
     * failure here is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
            videoUri = null;
            if (positionHandler != null) {
                positionHandler.removeMessages(0x000);
            }
            if (FileUtils.isFileExists(tempInputPath)) {
                FileUtils.delete(tempInputPath);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Blocks the caller until copyThread has finished; on API levels below 29 the field is null
     * and this returns at once.
     */
    private void awaitCopy() {
        Thread thread = copyThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the method returns without waiting
                // further, so the caller continues even if the copy is not finished.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Releases the player and clears the field; every caller relies on the null check that follows
     * from this.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * The back key behaves like the cancel button: finish with the exit animation, and the event
     * is consumed.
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
     * Returns a sample frame in three tiers. First MediaMetadataRetriever is tried, with a content
     * Uri on API 29 and up and a plain path below. If that throws, FFmpeg writes the frame at 2 s
     * to framePath and the file is decoded. If that also fails, a blank 1080 × 1920 bitmap is
     * returned and frameFallback is set.
     */
    public Bitmap getVideoFrame(String filePath) {
        try {
            frameFallback = false;
            if (Build.VERSION.SDK_INT >= 29) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, SaveBitmapUtils.getUriFromPath(this, filePath));
                Bitmap bitmap = retriever.getFrameAtTime();
                retriever.release();
                return bitmap;
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                Bitmap bitmap = retriever.getFrameAtTime();
                retriever.release();
                return bitmap;
            }
        } catch (Exception ignored) {
            // FFmpeg fallback; on API 29 and up it has to wait for the private copy because it
            // cannot read the public path.
            try {
                frameFallback = false;
                if (Build.VERSION.SDK_INT >= 29) {
                    awaitCopy();
                    // -ss placed after -i decodes up to the 2 s mark before taking one image2
                    // frame, so a clip shorter than 2 s produces no new image.
                    String[] cmd = new String[]{"-y", "-i", tempInputPath, "-f", "image2", "-ss", "00:00:02", "-vframes", "1", framePath};
                    int rc = FFmpeg.execute(cmd);
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    String[] cmd = new String[]{"-y", "-i", filePath, "-f", "image2", "-ss", "00:00:02", "-vframes", "1", framePath};
                    int rc = FFmpeg.execute(cmd);
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }
                // The decoded bitmap is also copied, in a mutable form, into the error image view.
                Bitmap bitmap = BitmapFactory.decodeFile(framePath);
                errorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                return bitmap;
            } catch (Exception ignored2) {
                // If no image could be decoded, bitmap is null and copy throws, which leads to
                // this blank placeholder; its 1080 × 1920 size makes the layout ratio 1920 / 1080.
                frameFallback = true;
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }
}
