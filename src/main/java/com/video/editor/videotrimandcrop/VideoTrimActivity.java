/*
 * Lets the user play a video, pick a start and end on a thumbnail range bar, and export that span
 * with FFmpeg before handing the result to ShareActivity. initTrimView resolves the source paths,
 * starts the SDK 29+ private copy, sizes the SurfaceView from the first frame, builds the
 * ExoPlayer and wires the buttons. onResume then probes duration and bitrate on a background
 * thread and, back on the main thread, resets the range bar and starts thumbnail extraction.
 * handler1 polls the playback position every 100 ms to keep the seek bar and range bar in step and
 * to loop playback inside the selection. The trim button runs an optional downscale pass and the
 * trim pass on a worker thread, reports percent progress through handler, then places the output
 * in DCIM and opens ShareActivity.
 */
package com.video.editor.videotrimandcrop;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.base.common.ShareActivity;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.base.common.utils.VideoProgressDialog;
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
import com.google.android.exoplayer2.upstream.DataSource;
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

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * Acts as the surface callback, the player's event listener and the range bar's listener, so
 * surface, playback and handle events all arrive at this one instance.
 */
public class VideoTrimActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar.IVideoTrimRangeBarListener {

    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SimpleExoPlayer player;
    /**
     * Content or file Uri that ExoPlayer reads; built once in initTrimView and reused by onRestart
     * to rebuild the player.
     */
    private Uri uri;
    private ImageView btnCancel;
    private ImageView btnInfo;
    private ImageView btnPlay;
    private TextView trimTimeText;
    private TextView trimStartTimeText;
    private TextView trimEndTimeText;
    private TextView btnTrim;
    private SeekBar videoSeekBar;
    private TextView videoPositionText;
    private TextView videoDurationText;
    private ImageView playErrorImage;
    /**
     * Source path from the input_file_path extra; used for the first frame, the player Uri, the
     * info-dialog lookup and the VideoBean.
     */
    private String path;
    /**
     * Scratch JPEG for the FFmpeg first-frame fallback; onCreate sets it before initTrimView can
     * need it.
     */
    private String imagePath;
    /**
     * MediaStore duration in ms, filled only when the info dialog finds a matching row; when
     * non-zero it wins over the probed duration in the info dialog and in the fallback progress
     * dialog.
     */
    private long longDuration;
    /**
     * playVideo tracks whether playback should run; playVideoEnd is set on STATE_ENDED and makes
     * the next play press, or the next onResume, restart from 0.
     */
    private boolean playVideo = true;
    private boolean playVideoEnd;
    /**
     * Probed duration in ms, 0 until onResume's probe succeeds; while zero the trim uses the timed
     * dialog and handler1 does not loop playback.
     */
    private long videoDurationL;
    private SimpleDateFormat simpleDateFormat2;
    private VideoTrimRvAdapter adapterTrimRv;
    private VideoTrimRangeBar rvTrim;
    /**
     * Selection bounds in ms reported by the range bar; setupTrimRange resets them to 0 and the
     * full duration.
     */
    private long startTrim;
    private long endTrim;
    /**
     * Created on the first successful probe and passed to the thumbnail extractor.
     */
    private VideoBean videoBean;
    private VideoProgressDialog videoProgressDialog;
    /**
     * True only when no frame at all could be obtained; the info dialog then shows zero size and
     * duration.
     */
    private boolean imageBoo = false;
    private DecimalFormat df = new DecimalFormat("0.0");

    /**
     * Target bitrate in bits per second for both FFmpeg passes; onResume replaces it with twice
     * the probed bitrate and restores this default when probing fails.
     */
    private long bitrate = 5000000;
    /**
     * Fixed output frame rate, passed as -r to every encode.
     */
    private int frameRate = 30;
    /**
     * Set when probing fails; the trim then re-encodes the whole file without -ss and -t, since no
     * selection was built.
     */
    private boolean longsign = false;
    /**
     * Pixel size of the first frame, used for the SurfaceView layout, the large-video check and
     * the info dialog.
     */
    private float videoWidth;
    private float videoHeight;
    private VideoThumbSpacingItemDecoration decoration;
    /**
     * Downscaled intermediate, assigned only for large sources and deleted in onDestroy.
     */
    private String tempPath;
    /**
     * SDK 29+ private copy of the source; it and outputPath are assigned inside copyThread, so
     * both stay null until that thread runs.
     */
    private String inputPath;
    private String mp4value;
    /**
     * SDK 29+ private trim output that is later copied into DCIM.
     */
    private String outputPath;
    /**
     * Below SDK 29: the source path, or copiedInputPath when the file name contains a space.
     */
    private String inputPathUD;
    private String copiedInputPath;
    /**
     * Below SDK 29 the trim writes straight into DCIM at this path, chosen when the trim button is
     * pressed.
     */
    private String dcimVideoPath;
    /**
     * Receives progress percentages from the FFmpeg statistics callback thread and applies them to
     * the dialog on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (videoProgressDialog != null) {
                    // Values above 100 are clamped, so a reported 104 shows as 100.
                    if (msg.arg1 <= 100) {
                        videoProgressDialog.setProgress(msg.arg1);
                    } else {
                        videoProgressDialog.setProgress(100);
                    }
                }
            }
        }
    };
    /**
     * Info-dialog values copied from the matching MediaStore row.
     */
    private String videoName;
    private String dateTaken2;
    private String videoSize;
    private String videoPath;
    private boolean aBoolean = false;
    /**
     * Position poller: each what-0 message updates the time text, seek bar and range bar, then
     * reposts itself 100 ms later, so one message keeps the loop alive until it is removed.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long position = player.getCurrentPosition();
                    videoPositionText.setText(LongToTimeUtils.timeParse(position));
                    videoSeekBar.setProgress((int) position);
                    if (rvTrim != null) {
                        rvTrim.updatePlayPosition((int) position);
                    }
                    if (videoDurationL != 0) {
                        // Once the duration is known, passing endTrim by more than 15 ms jumps
                        // back to startTrim, so playback loops inside the selection; for example
                        // start 2000, end 8000 and position 8020 seek to 2000.
                        if ((position - endTrim) > 15) {
                            player.seekTo(startTrim);
                            player.setPlayWhenReady(true);
                        }
                    }
                     // Clearing before reposting keeps a single pending tick, even when
                     // STATE_READY posts another while the loop is running.
                     handler1.removeMessages(0);
                     handler1.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };
    /**
     * Closes this screen when another screen sends the local RECEIVER_FINISH_ACTIVITY broadcast,
     * using the same exit animation as the cancel button.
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
     * From SDK 29, the copy of the video into private storage; the probe in onResume waits for it.
     */
    private Thread copyThread;
    /**
     * Thumbnail extractor started by setupTrimRange; it posts each frame to mHander.
     */
    private ExtractFrameThreadForTrim extractFrameThreadForTrim;
    /**
     * Bound to the main looper so frames produced on the extractor thread are added to the adapter
     * on the UI thread; only what 0 carries a VideoEditInfo.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    VideoEditInfo videoEditInfo = (VideoEditInfo) msg.obj;
                    adapterTrimRv.addItem(videoEditInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once from onCreate after setContentView, since every findViewById here depends on that
     * layout. It resolves the source paths, builds the views, listeners and player, and finally
     * creates the progress dialog used by the trim.
     */
    private void initTrimView() {
        path = getIntent().getStringExtra("input_file_path");
        mp4value = ".mp4";

        if (Build.VERSION.SDK_INT >= 29) {
            // The copy runs off the main thread because its cost grows with the video's size;
            // onResume joins this thread before probing.
            copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    inputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_trim" + File.separator + "input.mp4";
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_trim" + File.separator + "output.mp4";

                    String temPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4";
                    // The empty placeholder is copied first so the target file exists before
                    // copyVideoFromPublicToPrivate writes the source into it.
                    FileUtils.copy(temPath, inputPath);
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoTrimActivity.this, path, inputPath);
                }
            });
            copyThread.start();
        } else {
            // Below SDK 29 FFmpeg reads the public file directly.
            inputPathUD = path;

            // a file name containing a space is first copied to a private path
            if (FileUtils.getFileName(path).contains(" ")) {
                // For example a source named My clip.mov gives the extension mov and a copy named
                // video_trim.mov in the app files folder.
                String extension = inputPathUD.substring(inputPathUD.lastIndexOf(".") + 1);
                copiedInputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video_trim." + extension;
                FileUtils.copy(inputPathUD, copiedInputPath);
                inputPathUD = copiedInputPath;
            }
        }

        // From SDK 24 the player reads a MediaStore content Uri from SaveBitmapUtils; older
        // versions parse the path as a Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = SaveBitmapUtils.getVideoContentUri(VideoTrimActivity.this, path);
        } else {
            uri = Uri.parse(path);
        }

        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        // Formats DATE_TAKEN for the info dialog.
        simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        btnCancel = (ImageView) findViewById(R.id.btn_cancel);
        btnInfo = (ImageView) findViewById(R.id.btn_info);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        btnTrim = (TextView) findViewById(R.id.btn_trim);
        videoSeekBar = (SeekBar) findViewById(R.id.video_sb);
        videoPositionText = (TextView) findViewById(R.id.video_position_text);
        videoDurationText = (TextView) findViewById(R.id.video_duration_text);
        playErrorImage = (ImageView) findViewById(R.id.play_error_image);

        trimTimeText = (TextView) findViewById(R.id.trim_time);
        trimStartTimeText = (TextView) findViewById(R.id.trim_start_time);
        trimEndTimeText = (TextView) findViewById(R.id.trim_end_time);
        rvTrim = (VideoTrimRangeBar) findViewById(R.id.trim_rangebar);

        rvTrim.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterTrimRv = new VideoTrimRvAdapter(this, 0);
        // Zero durations make thumbnails appear without animation as frames arrive; the catch
        // covers a list with no animator.
        try {
            rvTrim.getItemAnimator().setAddDuration(0);
            rvTrim.getItemAnimator().setChangeDuration(0);
            rvTrim.getItemAnimator().setMoveDuration(0);
            rvTrim.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rvTrim.setAdapter(adapterTrimRv);
        rvTrim.initRangeBar();
        // The range width is ScreenUtils.getScreenWidth() minus the same c(40) left and right spacing given to
        // the decoration, so the bar spans exactly the gap between them.
        rvTrim.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40 * 2));
        decoration = new VideoThumbSpacingItemDecoration();
        decoration.setLeftSpacing(ConvertUtils.dp2px(40));
        decoration.setRightSpacing(ConvertUtils.dp2px(40));
        rvTrim.addItemDecoration(decoration);
        // Handle drags come back through onTrimStartChanged, onTrimEndChanged and onTrimSeek.
        rvTrim.setVideoTrimRangeBarListener(this);

        // Cancel only closes the screen; onDestroy releases the player and deletes the private
        // files.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Errors while building the dialog are swallowed, so a failed lookup simply shows nothing.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    crateImageDetailDialog();
                } catch (Exception e) {
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the video ended, a press restarts from 0 after 400 ms instead of toggling;
                // the flags are reset inside the delayed task.
                if (playVideoEnd) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playVideoEnd = false;
                            playVideo = true;
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }
                            if (btnPlay != null) {
                                btnPlay.setImageResource(R.drawable.stop);
                            }
                        }
                    },400);

                    return;
                }
                // Otherwise the press toggles between paused and playing, and the icon shows the
                // action the next press will take.
                if (playVideo) {
                    playVideo = false;

                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (btnPlay != null) {
                        btnPlay.setImageResource(R.drawable.play);
                    }
                } else {
                    playVideo = true;

                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (btnPlay != null) {
                        btnPlay.setImageResource(R.drawable.stop);
                    }
                }
            }
        });

        btnTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches stop the position poller so its loop-back seek cannot fire while
                // the export runs.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (handler1 != null) {
                        handler1.removeCallbacksAndMessages(null);
                    }
                } else {
                    if (handler1 != null) {
                        handler1.removeCallbacksAndMessages(null);
                    }
                }

                // Playback is paused unless it already ended.
                if (!playVideoEnd) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (btnPlay != null) {
                        btnPlay.setImageResource(R.drawable.play);
                    }
                }

                // Duration for the timed dialog: the MediaStore duration if the info dialog filled
                // it, else the probed duration, else 50000 ms.
                long duration = 50000;
                if (longDuration != 0) {
                    duration = longDuration;
                } else if (videoDurationL != 0) {
                    duration = videoDurationL;
                }
                // Without a probed duration no percentage can be computed, so the timed dialog
                // replaces the percent dialog.
                if (videoDurationL == 0) {
                    ProgressDialogUtils.showProgressDialogWithDuration(VideoTrimActivity.this, Math.round(duration), "Trimming video, please wait ...");
                } else {
                    videoProgressDialog.show();
                    videoProgressDialog.setProgress(0);
                }

                // Below SDK 29 the output goes straight to DCIM: into Camera when ConfigUtils'
                // device check matches, otherwise into the app folder, named Cool_VID_ plus a
                // yyyyMMdd_HHmmss stamp.
                if (Build.VERSION.SDK_INT < 29) {
                    if (ConfigUtils.isXiaomiDevice()) {
                        dcimVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + mp4value;
                    } else {
                        dcimVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + mp4value;
                    }
                }

                // FFmpeg.execute blocks until the command ends, so both passes run on a worker
                // thread and the UI work is posted back at the end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is only reported when a duration is known to divide by.
                        if (videoDurationL != 0) {
                            Config.enableStatisticsCallback(new StatisticsCallback() {
                                @Override
                                public void apply(Statistics newStatistics) {
                                    Message message = handler.obtainMessage();
                                    message.what = 0;
                                    // The divisor is the length being encoded: a 4000 to 14000
                                    // selection with 5000 ms processed gives 5000 * 100 / 10000 =
                                    // 50.
                                    if (startTrim == 0 && endTrim == videoDurationL) {
                                        message.arg1 = (newStatistics.getTime() * 100) / (int) videoDurationL;
                                    } else {
                                        message.arg1 = (newStatistics.getTime() * 100) / (int) (endTrim - startTrim);
                                    }
                                    handler.sendMessage(message);
                                }
                            });
                        }

                        // Large sources are first scaled to a quarter of each side, for example
                        // 3840×2160 to 960×540, with the same bitrate and frame rate. When that
                        // run succeeds, the local input path is repointed so the trim below reads
                        // the scaled file; a failed run may leave an older temp.mp4, so then the
                        // source is read. The fields keep the source for a later trim, onResume
                        // and onDestroy.
                        String inputPath = VideoTrimActivity.this.inputPath;
                        String inputPathUD = VideoTrimActivity.this.inputPathUD;
                        if (videoWidth * videoHeight >= ConfigUtils.BIG_VIDEO_SIZE) {
                            tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.mp4";
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (FFmpeg.execute(new String[]{"-y", "-i", inputPath, "-s", (int) videoWidth / 4 + "x" + (int) videoHeight / 4, "-b", String.valueOf(bitrate), "-r", String.valueOf(frameRate), tempPath}) == RETURN_CODE_SUCCESS) {
                                    inputPath = tempPath;
                                }
                            } else {
                                if (FFmpeg.execute(new String[]{"-y", "-i", inputPathUD, "-s", (int) videoWidth / 4 + "x" + (int) videoHeight / 4, "-b", String.valueOf(bitrate), "-r", String.valueOf(frameRate), tempPath}) == RETURN_CODE_SUCCESS) {
                                    inputPathUD = tempPath;
                                }
                            }
                        }

                        // the time format is set to UTC, so it prints the elapsed time
                        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // -ss gets the start and -t the selection length less 20 ms; for example
                        // start 5000 and end 15000 give 00:00:05.000 and 00:00:09.980.
                        long startTrim2 = startTrim;
                        long endTrim2 = (endTrim - startTrim)-20;
                        String startTrim3 = timeFormat.format((Long) startTrim2);
                        String endTrim3 = timeFormat.format((Long) endTrim2);

                        final int rc;
                        // With -ss and -t after -i, FFmpeg decodes from the file start and drops
                        // frames before the start point, and the kept span is re-encoded at the
                        // chosen bitrate and frame rate.
                        if (Build.VERSION.SDK_INT >= 29) {
                            // When probing failed, longsign is set and the whole input is
                            // re-encoded with no range.
                            if (longsign) {
                                rc = FFmpeg.execute(new String[]{"-y", "-i", inputPath, "-b", String.valueOf(bitrate), "-r", String.valueOf(frameRate), outputPath});
                            } else {
                                rc = FFmpeg.execute(new String[]{"-y", "-i", inputPath, "-b", String.valueOf(bitrate), "-r", String.valueOf(frameRate), "-ss", startTrim3, "-t", endTrim3, outputPath});
                            }

                            // The return code is only logged here; the success or failure decision
                            // is made on the main thread below.
                            if (rc == RETURN_CODE_SUCCESS) {
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == RETURN_CODE_CANCEL) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        } else {
                            // Below SDK 29 the output is written directly to dcimVideoPath.
                            if (longsign) {
                                rc = FFmpeg.execute(new String[]{"-y", "-i", inputPathUD, "-b", String.valueOf(bitrate), "-r", String.valueOf(frameRate), dcimVideoPath});
                            } else {
                                rc = FFmpeg.execute(new String[]{"-y", "-i", inputPathUD, "-b", String.valueOf(bitrate), "-r", String.valueOf(frameRate), "-ss", startTrim3, "-t", endTrim3, dcimVideoPath});
                            }

                            if (rc == RETURN_CODE_SUCCESS) {
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == RETURN_CODE_CANCEL) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        }

                        // Clearing the callback stops later FFmpeg runs in this process from
                        // posting progress into this dialog.
                        if (videoDurationL != 0) {
                            Config.resetStatistics();
                            Config.enableStatisticsCallback(null);
                        }

                        // Dismissing the dialog and starting the next screen touch views, so they
                        // run on the main thread.
                        VideoTrimActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (videoDurationL == 0) {
                                    ProgressDialogUtils.dismissProgressDialog();
                                } else {
                                    try {
                                        videoProgressDialog.dismiss();
                                        videoProgressDialog.setProgress(0);
                                    } catch (Exception e) {

                                    }
                                    // Drops any progress messages still queued so they cannot
                                    // update the dialog after it closed.
                                    handler.removeCallbacksAndMessages(null);
                                }

                                // On failure an error toast appears and the user stays here to
                                // retry; nothing is copied or shared.
                                if (rc != RETURN_CODE_SUCCESS) {
                                    try {
                                        ToastDialogUtils.showToast(VideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e) {
                                    }
                                    return;
                                }

                                // From SDK 29 the private output.mp4 is copied into DCIM under a
                                // name stamped at copy time. That DCIM path is what ShareActivity
                                // receives.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    // videoIdUpdate is the full DCIM path built from the same
                                    // folder and file name passed to
                                    // copyVideoFromExternalPrivateToDCIM, so the path sent on
                                    // matches the copy's destination.
                                    String videoIdUpdate;
                                    if (ConfigUtils.isXiaomiDevice()) {
                                        String videoIdUpdate1 = "Cool_VID_" + fileNameFormat.format(new Date()) + mp4value;
                                        videoIdUpdate = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + videoIdUpdate1;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoTrimActivity.this, outputPath, videoIdUpdate1, "Camera");
                                    } else {
                                        String videoIdUpdate1 = "Cool_VID_" + fileNameFormat.format(new Date()) + mp4value;
                                        videoIdUpdate = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + videoIdUpdate1;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoTrimActivity.this, outputPath, videoIdUpdate1, "CoolVideoEditor");
                                    }

                                    // The same path goes to videoUpdate and to ShareActivity as
                                    // extra_output, with enter_from_camera false.
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), videoIdUpdate);
                                    Intent intent3 = new Intent(VideoTrimActivity.this, ShareActivity.class);
                                    intent3.putExtra("extra_output", videoIdUpdate);
                                    intent3.putExtra("enter_from_camera", false);
                                    startActivity(intent3);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                } else {
                                    // Below SDK 29 the file is already in DCIM, so only
                                    // videoUpdate and the hand-off remain.
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), dcimVideoPath);
                                    Intent intent3 = new Intent(VideoTrimActivity.this, ShareActivity.class);
                                    intent3.putExtra("extra_output", dcimVideoPath);
                                    intent3.putExtra("enter_from_camera", false);
                                    startActivity(intent3);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // Seek bar units are milliseconds because STATE_READY sets its max to the player duration.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the poller's setProgress calls also arrive here with
                // fromUser false and are ignored.
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        playVideo = true;
                        playVideoEnd = false;

                        if (btnPlay != null) {
                            btnPlay.setImageResource(R.drawable.stop);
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

            // The first frame's pixel size stands in for the video size. A null frame throws on
            // getWidth and drops into the catch, which leaves the player null and shows the error
            // image.
            Bitmap bitmap = getFirstFrame(path);
            videoWidth = bitmap.getWidth() * 1.0f;
            videoHeight = bitmap.getHeight() * 1.0f;
            // Landscape or square: width = ScreenUtils.getScreenWidth(), height = width / ratio. For example,
            // 1920×1080 with e() = 1080 gives a ratio of about 1.78 and a height of 608.
            if (videoWidth >= videoHeight) {
                float v = videoWidth / videoHeight;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = Math.round(ScreenUtils.getScreenWidth() / v);
                surfaceView.setLayoutParams(layoutParams);
            } else {
                // Portrait: height = ScreenUtils.getAppScreenHeight() − c(270), width = height / ratio. For
                // example, a height of 1600 with a 1080×1920 video gives a width of 900.
                float v = videoHeight * 1.0f / videoWidth * 1.0f;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270)) / v);
                layoutParams.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270);
                surfaceView.setLayoutParams(layoutParams);
            }

            // The callback is added before the player exists; surfaceCreated arrives later and
            // attaches the surface to the player built just below.
            surfaceView.getHolder().addCallback(this);
            player = ExoPlayerFactory.newSimpleInstance(this);
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
            player.addListener(this);
        } catch (Exception e) {
            try {
                btnPlay.setImageResource(R.drawable.play);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception ex) {
            }
        }

        // Built last, and shown by the trim button only after onResume has probed a duration.
        videoProgressDialog = new VideoProgressDialog(VideoTrimActivity.this);
        videoProgressDialog.setCancelable(false);
        videoProgressDialog.setMessage("Trimming video, please wait ...");
        videoProgressDialog.setProgress(0);
    }

    /**
     * Builds and shows the info dialog. It scans every MediaStore video row for one whose DATA
     * column equals the source path, copies name, date, size, duration and path into fields, and
     * fills the dialog from them and from the first-frame size.
     */
    private void crateImageDetailDialog() {

        String[] videoUri = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_TAKEN
        };
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoUri, null, null, null);
        File file = new File(this.path);

        try {
            if (cursor != null) {
                // The loop does not stop at a match, so with duplicate rows the last one wins;
                // when nothing matches, the fields keep values from any earlier call.
                while (cursor.moveToNext()) {

                    String paths = cursor.getString(cursor.getColumnIndexOrThrow(videoUri[2]));
                    if (paths.equals(file.getPath())) {
                        videoName = cursor.getString(cursor.getColumnIndexOrThrow(videoUri[1]));
                        dateTaken2 = cursor.getString(cursor.getColumnIndexOrThrow(videoUri[7]));
                        videoSize = cursor.getString(cursor.getColumnIndexOrThrow(videoUri[3]));
                        // Stored in the field so the trim button can prefer it later.
                        longDuration = cursor.getLong(cursor.getColumnIndexOrThrow(videoUri[6]));
                        videoPath = cursor.getString(cursor.getColumnIndexOrThrow(videoUri[2]));
                    }
                }
                cursor.close();
            }

            View dialogContentView = View.inflate(VideoTrimActivity.this, R.layout.dialog_detail, null);
            TextView title = (TextView) dialogContentView.findViewById(androidx.media.R.id.title);
            TextView address = (TextView) dialogContentView.findViewById(R.id.address);
            address.setVisibility(View.GONE);
            TextView time = (TextView) dialogContentView.findViewById(androidx.media.R.id.time);
            TextView width = (TextView) dialogContentView.findViewById(R.id.width);
            TextView height = (TextView) dialogContentView.findViewById(R.id.height);
            TextView duration = (TextView) dialogContentView.findViewById(R.id.duration);
            duration.setVisibility(View.VISIBLE);
            TextView size = (TextView) dialogContentView.findViewById(R.id.size);
            TextView path = (TextView) dialogContentView.findViewById(R.id.path);
            LinearLayout ok = (LinearLayout) dialogContentView.findViewById(R.id.ok);

            // Only the last extension is removed, so clip.final.mp4 shows as clip.final.
            if (videoName != null && videoName.contains(".")) {
                videoName = videoName.substring(0, videoName.lastIndexOf("."));
            }
            title.setText(getResources().getString(R.string.image_title) + ": " + videoName);
            try {
                // DATE_TAKEN holds epoch milliseconds; a null or non-numeric value throws and the
                // line shows failure.
                time.setText(getResources().getString(R.string.image_time) + ": " + simpleDateFormat2.format(new Date(Long.valueOf(dateTaken2))));
            } catch (Exception e) {
                time.setText(getResources().getString(R.string.image_time) + ": failure");
            }
            // imageBoo means no frame was obtained, so the placeholder size is not shown as the
            // video's own.
            if (imageBoo) {
                width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0));
                height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0));
                duration.setText("Duration: " + "00:00");
            } else {
                width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                if (longDuration != 0) {
                    duration.setText("Duration: " + LongToTimeUtils.timeParse(longDuration));
                } else {
                    duration.setText("Duration: " + LongToTimeUtils.timeParse(videoDurationL));
                }
            }
            if (videoSize != null) {
                try {
                    // SIZE is in bytes: 5242880 bytes is 5120 KB, above 1024, so it shows 5.0 MB;
                    // 512000 bytes shows 500.0 KB.
                    if ((Float.valueOf(videoSize)) / 1024f > 1024) {
                        size.setText(getResources().getString(R.string.image_size) + ": " + df.format((Float.valueOf(videoSize)) / 1024f / 1024) + " MB");
                    } else {
                        size.setText(getResources().getString(R.string.image_size) + ": " + df.format((Float.valueOf(videoSize)) / 1024f) + " KB");
                    }
                } catch (Exception e) {
                    size.setText(getResources().getString(R.string.image_size) + ": failure");
                }
            } else {
                size.setText(getResources().getString(R.string.image_size) + ": failure");
            }
            path.setText(getResources().getString(R.string.image_path) + ": " + videoPath);
            final Dialog dialog = new Dialog(VideoTrimActivity.this);
            dialog.setContentView(dialogContentView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Makes the platform title divider transparent when the dialog has one; the null check
            // covers windows without it.
            View view2 = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
            if (view2 != null) {
                view2.setBackgroundColor(Color.TRANSPARENT);
            }

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The 330 dp width and vertical centering are written back with setAttributes after
            // show; back press cancels, outside taps do not.
            dialog.show();
            final WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            dialogParams.width = Math.round(ConvertUtils.dp2px(330));
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(dialogParams);
        } catch (Exception e) {
        }
    }

    /**
     * Resets the selection to the whole probed video and restarts thumbnail extraction. onResume
     * calls it after each successful probe, so returning to this screen clears the previous
     * selection.
     */
    private void setupTrimRange() {
        adapterTrimRv.clearItems();
        rvTrim.setDuration(videoDurationL);
        rvTrim.setTrimStartTime(0);
        rvTrim.setTrimEndTime(videoDurationL);
        // Seconds with one decimal: 12345 ms gives 12.345, cut after the first decimal to 12.3s.
        String s = String.valueOf(videoDurationL * 1.0f / 1000);
        s = s.substring(0, s.lastIndexOf(".") + 2);
        rvTrim.setTrimTimeText(s+"s");
        startTrim = 0;
        endTrim = videoDurationL;
        // One eighth of the range width plus one pixel; a 1080 px screen at density 2.75 gives
        // (1080 - 220) / 8 + 1 = 108.
        int x = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40 * 2)) / 8 + 1;
        String extractPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            // Frames are written under tempPics and each reaches the adapter through mHander; a
            // failed start leaves the strip empty.
            extractFrameThreadForTrim = new ExtractFrameThreadForTrim(VideoTrimActivity.this, 50, 50, mHander, videoBean, extractPath, 0, 8, x, 0);
            extractFrameThreadForTrim.start();
        } catch (Exception e) {
        }
    }

    /**
     * Frees the player and nulls the field; every player use checks for null, so later calls and
     * repeated releases do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Returns one frame for sizing, trying MediaMetadataRetriever first, then an FFmpeg still at 2
     * s, then a blank 1080x1920 bitmap with imageBoo set. The FFmpeg path also puts a mutable copy
     * of the still into playErrorImage.
     */
    public Bitmap getFirstFrame(String path) {

        Bitmap bitmap;

        try {
            imageBoo = false;
            // From SDK 29 the retriever is given a MediaStore content Uri; older versions use the
            // file path.
            if (Build.VERSION.SDK_INT >= 29) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, SaveBitmapUtils.getVideoContentUri(VideoTrimActivity.this, path));
                bitmap = retriever.getFrameAtTime();
                retriever.release();
                return bitmap;
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime();
                retriever.release();
                return bitmap;
            }
        } catch (Exception e) {
            try {
                imageBoo = false;
                String[] cmd;
                if (Build.VERSION.SDK_INT >= 29) {
                    // The fallback writes one JPEG frame taken at 2 s into imagePath; on SDK 29+
                    // it reads the private copy in inputPath.
                    cmd = new String[]{"-y", "-i", inputPath, "-f", "image2", "-ss", "00:00:02", "-vframes", "1", imagePath};
                    int rc = FFmpeg.execute(cmd);
                    if (rc == RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    cmd = new String[]{"-y", "-i", path, "-f", "image2", "-ss", "00:00:02", "-vframes", "1", imagePath};
                    int rc = FFmpeg.execute(cmd);
                    if (rc == RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }
                // When extraction failed there is no file, decodeFile returns null and the copy
                // call throws into the outer catch.
                Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath);
                playErrorImage.setImageBitmap(bitmap1.copy(bitmap1.getConfig(), true));
                // The scratch file is removed once decoded; the returned bitmap stays in memory.
                FileUtils.delete(imagePath);
                return bitmap1;
            } catch (Exception ex) {
                imageBoo = true;
                // A portrait placeholder so the layout code still has a size to work with.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    /**
     * Right handle moved: updates the end label and the length text, then seeks to startTrim so
     * the preview replays the selection from its start. For example start 2000 and end 9500 show
     * 7.5s.
     */
    @Override
    public void onTrimEndChanged(int i) {
        endTrim = i;
        trimEndTimeText.setText(LongToTimeUtils.timeParse(endTrim));
        String s = String.valueOf((endTrim - this.startTrim) * 1.0f / 1000);
        s = s.substring(0, s.lastIndexOf(".") + 2);
        rvTrim.setTrimTimeText(s+"s");
        if (player!=null)
            player.seekTo(this.startTrim);
    }

    /**
     * Left handle moved: same updates as onTrimEndChanged, and seeking to the new start shows its
     * frame.
     */
    @Override
    public void onTrimStartChanged(int i) {
        startTrim = i;
        trimStartTimeText.setText(LongToTimeUtils.timeParse(startTrim));
        String s = String.valueOf((endTrim - this.startTrim) * 1.0f / 1000);
        s = s.substring(0, s.lastIndexOf(".") + 2);
        rvTrim.setTrimTimeText(s+"s");

        if (player!=null)
            player.seekTo(this.startTrim);
    }

    @Override
    public void onBubbleHandleReleased(BubbleHandleView bubbleHandleView) {

    }

    /**
     * Seeks the player to the millisecond position the range bar reports.
     */
    @Override
    public void onTrimSeek(int i) {
        if (player!=null){
            player.seekTo(i);
        }
    }

    /**
     * Registers the finish receiver and sets imagePath before initTrimView, which may need it for
     * the frame fallback. Any exception is swallowed, leaving a partly built screen instead of a
     * crash.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            imagePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";

            setContentView(R.layout.activity_video_trim);
            initTrimView();
            // Clears the window background drawable.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player, stops the poller, unregisters the receiver and deletes the private
     * input, output, space-free copy and downscaled temp; the DCIM output is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();

            uri = null;

            if (handler1 != null) {
                handler1.removeMessages(0);
            }

            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }
            FileUtils.delete(inputPath);
            FileUtils.delete(outputPath);
            FileUtils.delete(copiedInputPath);
            FileUtils.delete(tempPath);
        } catch (Exception e) {
        }
    }

    /**
     * Back behaves like the cancel button, with the same exit animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends analytics page tracking, then pauses playback and shows the play icon unless the video
     * already ended, in which case the ended state is left for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoTrimActivity");
        MobclickAgent.onPause(this);


        if (!playVideoEnd) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (btnPlay != null) {
                btnPlay.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Releases the failed player and shows the error image. aBoolean is set in onStop and never
     * cleared, so once the screen has been stopped, errors no longer show a toast.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            releasePlayer();
            btnPlay.setImageResource(R.drawable.play);
            playErrorImage.setVisibility(View.VISIBLE);
            if (!aBoolean) {
                ToastDialogUtils.showToast(VideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {

            // The poller is stopped one second later, giving it time to push the final position.
            case Player.STATE_ENDED:
                if (btnPlay != null) {
                    btnPlay.setImageResource(R.drawable.play);
                }
                playVideoEnd = true;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (handler1 != null) {
                            handler1.removeMessages(0);
                        }
                    }
                },1000);

                break;

            // READY can arrive more than once; each time it refreshes labels and the seek bar
            // range and posts a poll tick, which handler1 reduces to one.
            case Player.STATE_READY:

                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();

                    videoPositionText.setText(LongToTimeUtils.timeParse(position));
                    videoDurationText.setText(LongToTimeUtils.timeParse(duration));

                    videoSeekBar.setMax((int) duration);
                    videoSeekBar.setProgress((int) position);
                    handler1.sendEmptyMessageDelayed(0, 100);
                }

                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_IDLE:
                break;
            default:
                break;
        }
    }

    /**
     * Coming back from another screen, a new player is built on the same uri, attached to the
     * current surface and restarted from 0 with the flags reset; onResume runs next.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playVideo = true;
        playVideoEnd = false;
    }

    /**
     * Resumes playback, or restarts it after an end, then probes the source off the main thread.
     * On success the duration and bitrate are stored and setupTrimRange runs on the main thread;
     * on failure the trim controls are hidden and longsign makes the export cover the whole file.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoTrimActivity");
        MobclickAgent.onResume(this);

        if (playVideoEnd) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playVideo = true;
            playVideoEnd = false;
            if (btnPlay != null) {
                btnPlay.setImageResource(R.drawable.stop);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (btnPlay != null) {
                btnPlay.setImageResource(R.drawable.stop);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Waits for the private copy so FFprobe reads a complete input.mp4;
                        // copyThread exists only on SDK 29+, where this branch runs.
                        copyThread.join();
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPath);
                        String string = mediaInformation.getDuration();
                        // FFprobe reports seconds: 12.345 becomes 12345 ms, and a whole value such
                        // as 12 becomes 12000.
                        if (string!=null&&string.contains(".")){
                            float v = Float.parseFloat(string) * 1000;
                            videoDurationL = (long) v;
                        } else {
                            videoDurationL = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                        // Doubles the probed bitrate, so 2500000 becomes 5000000; a missing value
                        // throws and takes the failure path.
                        bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                    } else {
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPathUD);
                        String string = mediaInformation.getDuration();
                        if (string!=null&&string.contains(".")){
                            float v = Float.parseFloat(string) * 1000;
                            videoDurationL = (long) v;
                        } else {
                            videoDurationL = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                        bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears longsign in case an earlier probe failed.
                            longsign = false;
                            // The bean is made once; later resumes reuse it with its first path
                            // and duration.
                            if (videoBean == null) {
                                videoBean = new VideoBean();
                                videoBean.setPath(path);
                                videoBean.setDuration(videoDurationL);
                                videoBean.setStartTime(0);
                            }
                            trimTimeText.setText(LongToTimeUtils.timeParse(videoDurationL));
                            trimStartTimeText.setText(LongToTimeUtils.timeParse(0));
                            trimEndTimeText.setText(LongToTimeUtils.timeParse(videoDurationL));
                            setupTrimRange();
                        }
                    });
                } catch (Exception | Error e) {
                    // Error is caught as well as Exception, so any probe or parsing failure falls
                    // back to whole-file export.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                longsign = true;
                                bitrate = 5000000;
                                trimTimeText.setVisibility(View.GONE);
                                trimStartTimeText.setVisibility(View.GONE);
                                trimEndTimeText.setVisibility(View.GONE);
                                rvTrim.setVisibility(View.GONE);
                                ToastDialogUtils.showToast(VideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e1) {
                                try {
                                    ToastDialogUtils.showToast(VideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e2) {
                                }
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Marks that the screen has been stopped so onPlayerError stays silent from then on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        aBoolean = true;
    }

    /**
     * Attaches the new surface and restarts from 0; the player is null only when setup failed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            videoPositionText.setText(LongToTimeUtils.timeParse(0));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Stamps output file names to the second.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Formats a millisecond count, once set to UTC, as an FFmpeg time such as 00:01:05.250.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
}
