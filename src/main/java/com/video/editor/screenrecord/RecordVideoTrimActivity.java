/*
 * Plays a recorded video, lets the user pick a trim window on a thumbnail range bar, and
 * re-encodes that span with FFmpeg at a chosen size, bitrate and frame rate before opening
 * ShareActivity on the result. On API 29 and up, setupMedia copies the input into private storage
 * and probes it with FFprobe on a background thread, and onResume waits on probeFinished before it
 * shows the trim controls. Below 29, onResume probes the original file, or a copy without spaces
 * in its name. durationMs, bitrate, trimStartMs, trimEndMs and ffprobeFailed are shared by the
 * playback loop, the range bar callbacks and the export thread. An ExoPlayer draws into a
 * SurfaceView while positionHandler polls its position every 100 ms to keep playback inside the
 * trim window, and onDestroy deletes the private copies.
 */
package com.video.editor.screenrecord;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.base.common.loading.RotateLoading;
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
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.adapter.VideoTrimRvAdapter;
import com.video.editor.bean.VideoEditInfo;
import com.video.editor.cool.R;
import com.video.editor.util.ExtractFrameThreadForTrim;
import com.video.editor.view.BubbleHandleView;
import com.video.editor.view.RecordTrimVideoQualityDialog;
import com.video.editor.view.VideoThumbSpacingItemDecoration;
import com.video.editor.view.VideoTrimRangeBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements four callback sets: the surface callback attaches the video output, the player
 * listener reacts to readiness, end and errors, the quality dialog callback starts the export, and
 * the range bar callback moves the trim handles and seeks.
 */
public class RecordVideoTrimActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, RecordTrimVideoQualityDialog.QualitySelectListener, VideoTrimRangeBar.IVideoTrimRangeBarListener {

    /**
     * Null until setupMedia builds it, and set back to null by releasePlayer. Every use checks for
     * null first, so a failed setup or a player error leaves the controls inert.
     */
    private SimpleExoPlayer player;
    private SurfaceView surfaceView;
    private Uri videoUri;
    /**
     * Read from the "saved_media_file" extra. It is used as a plain file path for the MediaStore
     * match, for frame extraction and for building videoUri.
     */
    private String mediaFilePath;//录制视频文件保存路径
    private RotateLoading loadingView;

    private FrameLayout playerContainer;
    /**
     * Taken from the first extracted frame. It sizes the surface, fills the info dialog and sets
     * the aspect ratio of the output resolution.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * Timestamp used to name exported files "Cool_VID_" plus this pattern plus the extension.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private TextView trimButton;//裁剪按钮
    private ImageView playButton;
    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView errorImage;
    private VideoTrimRangeBar trimRangeBar;
    private TextView trimTimeText;
    private TextView trimStartText;
    private TextView trimEndText;
    /**
     * Written by the background probe threads and read on the UI thread and in the FFmpeg
     * statistics callback. A value of 0 means unknown: it disables the loop back to the trim start
     * and switches the export to the dialog that shows no percentage.
     */
    private volatile long durationMs;//在ffprobe需要执行的情况下为具体值
    /**
     * Set by the API 29 copy-and-probe thread once it is done, whether or not probing succeeded.
     * The waiting thread in onResume polls this flag.
     */
    private volatile boolean probeFinished = false;
    private VideoTrimRvAdapter trimAdapter;
    private ExtractFrameThreadForTrim frameExtractThread;
    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    private VideoBean videoBean;

    /**
     * Only set below API 29. It is the original path, or the space-free copy, and serves as both
     * the FFprobe and the FFmpeg input.
     */
    private String playbackPath;//播放的视频文件路径
    /**
     * Below API 29 FFmpeg writes straight to this public DCIM path, so no later copy is needed.
     */
    private String exportPath;//输出的视频文件路径
    /**
     * API 29 and up: the private copy of the recording, used as the FFprobe and FFmpeg input and
     * deleted in onDestroy.
     */
    private String inputCopyPath;//私有目录中的输入拷贝路径
    /**
     * API 29 and up: FFmpeg writes here first. The file is then copied into DCIM and deleted in
     * onDestroy.
     */
    private String trimmedOutputPath;//私有目录中的裁剪输出路径
    /**
     * Scratch JPEG used by the FFmpeg fallback in extractFrame. onCreate sets it before setupMedia
     * runs, so the fallback has a target.
     */
    private String thumbnailPath;//缩略图路径
    /**
     * Trim window in milliseconds. setupTrimRange resets it to the whole video, the range bar
     * callbacks move it, and the position loop and the export read it.
     */
    private long trimStartMs;
    private long trimEndMs;

    private VideoProgressDialog trimProgressDialog;

    /**
     * The next four fields are filled from the MediaStore row that matches mediaFilePath each time
     * the info button is tapped.
     */
    private String dateTaken;
    private String fileSize;
    private String displayName;
    private long mediaStoreDuration;

    private SimpleDateFormat dateFormat;
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");

    /**
     * Only set below API 29 when the file name contains a space. It names the copy that playback
     * and FFmpeg use instead of the original.
     */
    private String tempConvertedPath;
    /**
     * File name without its extension. Spaces in it are replaced by underscores before it names a
     * private output file.
     */
    private String baseFileName;
    private String fileExtension;

    private SeekBar progressSeekBar;
    private TextView positionText;
    private TextView durationText;
    /**
     * Tracks the user's play or pause choice, so the play button knows which way to toggle.
     */
    private boolean playing = true;
    private String dataPath;
    /**
     * True only when both MediaMetadataRetriever and the FFmpeg fallback fail. The info dialog
     * then shows zero size and duration.
     */
    private boolean frameFailed = false;
    /**
     * A "WxH" string passed to FFmpeg's -s option, built in onQualitySelected.
     */
    private String outputResolution;
    /**
     * Bits per second that -b scales by quality. It is replaced by the probed value, and set to 5000000
     * when probing fails.
     */
    private long bitrate = 2000000;
    /**
     * The bitrate passed to -b for the current export, after the quality scaling is applied.
     */
    private long outputBitrate;
    /**
     * When true, the export leaves out -ss and -t, so the whole input is re-encoded at the chosen
     * quality.
     */
    private boolean ffprobeFailed = false;//ffprobe获取信息失败时为true
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Receives export progress as a percentage in arg1 from the FFmpeg statistics callback. Values
     * above 100, which occur when encoded time runs past the span, are shown as 100.
     */
    private Handler progressHandler = new Handler() {//用来更新裁剪视频的处理进度
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (trimProgressDialog != null) {
                    if (msg.arg1 <= 100) {
                        trimProgressDialog.setProgress(msg.arg1);
                    } else {//处理进度超出
                        trimProgressDialog.setProgress(100);
                    }
                }
            }
        }
    };
    /**
     * Set in onStop. It stops onPlayerError from showing a toast while the activity is in the
     * background.
     */
    private boolean stopped = false;//是否进入后台

    /**
     * Set when the player reaches STATE_ENDED. The play button and onResume then restart from 0
     * instead of resuming where playback stopped.
     */
    private boolean playbackEnded;//播放是否完成
    /**
     * A 100 ms polling loop, first started on STATE_READY. Each tick removes any pending tick and
     * posts a new one, so at most one tick stays queued even when STATE_READY fires again after a
     * seek.
     */
    private Handler positionHandler = new Handler() {//用来更新播放进度
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                    progressSeekBar.setProgress((int) currentPosition);
                    if (trimRangeBar != null) {
                        trimRangeBar.updatePlayPosition((int) currentPosition);
                    }
                    // Skipped while durationMs is 0. Otherwise playback that runs more than 15 ms
                    // past the trim end jumps back to the trim start, so the preview loops. For
                    // example, with an end of 12000 a position of 12020 seeks back to trimStartMs.
                    if (durationMs != 0 && ((currentPosition - trimEndMs) > 15)) {//播放位置超过裁剪结束时间，回到裁剪起始时间
                        player.seekTo(trimStartMs);
                        player.setPlayWhenReady(true);
                    }
                    positionHandler.removeMessages(0);//清空0消息
                    positionHandler.sendEmptyMessageDelayed(0, 100);//发送0延时消息
                }
            }
        }
    };

    /**
     * Reads the input path, prepares the API-dependent input copy, binds views and listeners,
     * measures the first frame to size the surface, creates the player and builds the progress
     * dialog. It calls findViewById and needs thumbnailPath, so it must run after setContentView
     * and after thumbnailPath is set.
     */
    private void setupMedia(){
        //获取视频文件路径
        mediaFilePath = getIntent().getStringExtra("saved_media_file");
        fileExtension = ".mp4";
        // Cuts the name at its last dot. A name with no dot makes lastIndexOf return -1, substring
        // throws, and the try in onCreate then skips the rest of setup.
        baseFileName = FileUtils.getFileName(mediaFilePath).substring(0, FileUtils.getFileName(mediaFilePath).lastIndexOf("."));

        //判断小于29是否包含空格，是直接转成不包含空格的
        if (Build.VERSION.SDK_INT >= 29) {
            //拷贝、获取时长和码率等信息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //输入拷贝地址inputCopyPath
                    inputCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "record_trim" + File.separator + "input.mp4";
                    //输出保存地址outputSavePath
                    trimmedOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "record_trim" + File.separator + baseFileName.replace(" ", "_") + fileExtension;
                    //创建空的inputCopyPath，以免本地不存在路径
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4", inputCopyPath);
                    //拷贝
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(RecordVideoTrimActivity.this, mediaFilePath, inputCopyPath);
                    try {
                        //获取视频文件信息(播放时间、码率)
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(inputCopyPath);
                        String durationStr = mediaInformation.getDuration();
                        if(durationStr!=null&&durationStr.contains(".")){//转为毫秒
                            float v = Float.parseFloat(durationStr) * 1000;
                            durationMs = (long) v;
                        }else{
                            durationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                        bitrate = Long.valueOf(mediaInformation.getBitrate());
                    } catch (Exception e) {
                    }
                    // This sits outside the try so the wait loop in onResume ends even when
                    // probing fails.
                    probeFinished = true;
                }
            }).start();
        } else {
            playbackPath = mediaFilePath;
            //转为不包含空格的临时文件tempConvertedPath
            if (FileUtils.getFileName(playbackPath).contains(" ")) {
                String extension = playbackPath.substring(playbackPath.lastIndexOf(".") + 1);
                tempConvertedPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "record_trim." + extension;
                FileUtils.copy(playbackPath, tempConvertedPath);

                playbackPath = tempConvertedPath;
                baseFileName=baseFileName.replace(" ", "_");
            }
        }

        // ExoPlayer plays videoUri. From API 24 on it is a content URI looked up for the path, and
        // below that the path is parsed directly.
        if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上对外文件公开要求uri
            videoUri = SaveBitmapUtils.getVideoContentUri(this, mediaFilePath);
        } else {
            videoUri = Uri.parse(mediaFilePath);
        }

        loadingView = findViewById(R.id.progress);
        playerContainer = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        trimButton = findViewById(R.id.btn_trim);
        progressSeekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        errorImage = findViewById(R.id.play_error_image);
        trimTimeText = findViewById(R.id.trim_time);
        trimStartText = findViewById(R.id.trim_start_time);
        trimEndText = findViewById(R.id.trim_end_time);
        trimRangeBar = findViewById(R.id.trim_rangebar);
        // The range bar is used as a horizontal RecyclerView of thumbnails. All item animations
        // are set to zero so thumbnails appear at once, and any failure to reach the animator is
        // ignored.
        trimRangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        trimAdapter = new VideoTrimRvAdapter(RecordVideoTrimActivity.this, 0);
        try {
            trimRangeBar.getItemAnimator().setAddDuration(0);
            trimRangeBar.getItemAnimator().setChangeDuration(0);
            trimRangeBar.getItemAnimator().setMoveDuration(0);
            trimRangeBar.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        trimRangeBar.setAdapter(trimAdapter);
        trimRangeBar.initRangeBar();
        // The range spans the screen width minus 80 dp, which matches the 40 dp left and right
        // spacing added by the decoration below.
        trimRangeBar.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        thumbSpacingDecoration = new VideoThumbSpacingItemDecoration();
        thumbSpacingDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        thumbSpacingDecoration.setRightSpacing(ConvertUtils.dp2px(40));
        trimRangeBar.addItemDecoration(thumbSpacingDecoration);
        trimRangeBar.setVideoTrimRangeBarListener(this);

        //点击取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        //视频信息弹窗
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    //filename,date_taken,size,duration
                    String[] projection = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.VideoColumns.WIDTH,
                            MediaStore.Video.VideoColumns.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.VideoColumns.DATE_TAKEN,
                    };

                    ContentResolver cr = getApplicationContext().getContentResolver();

                    // Scans every video row and keeps the last one whose DATA column equals the
                    // path. If no row matches, the fields keep their previous values, which are
                    // null on the first tap.
                    Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                    File file = new File(mediaFilePath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String absolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (absolutePath.equals(file.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                mediaStoreDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }

                    View v = View.inflate(RecordVideoTrimActivity.this, R.layout.dialog_detail, null);
                    TextView title = (TextView) v.findViewById(R.id.title);
                    TextView address = (TextView) v.findViewById(R.id.address);
                    address.setVisibility(View.GONE);
                    TextView time = (TextView) v.findViewById(R.id.time);
                    TextView width = (TextView) v.findViewById(R.id.width);
                    TextView height = (TextView) v.findViewById(R.id.height);
                    TextView duration = (TextView) v.findViewById(R.id.duration);
                    duration.setVisibility(View.VISIBLE);
                    TextView size = (TextView) v.findViewById(R.id.size);
                    TextView path = (TextView) v.findViewById(R.id.path);
                    LinearLayout ok = (LinearLayout) v.findViewById(R.id.ok);

                    // The title shows the display name without its extension, for example
                    // "clip.mp4" as "clip".
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }
                    title.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        time.setText(getResources().getString(R.string.image_time) + ": " + "failure");
                    }
                    // When frame extraction failed, the dialog shows zeros. Otherwise it shows the
                    // measured size and prefers the MediaStore duration, falling back to the
                    // probed one.
                    if (frameFailed) {
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0));
                        duration.setText("Duration: " + "00:00");
                    } else {
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        if (mediaStoreDuration != 0) {
                            duration.setText("Duration: " + LongToTimeUtils.timeParse(mediaStoreDuration));
                        } else {
                            duration.setText("Duration: " + LongToTimeUtils.timeParse(durationMs));
                        }
                    }
                    if (fileSize != null) {
                        try {
                            // Bytes are shown as MB when above 1024 KB. For example, 5242880
                            // becomes 5120 KB and then "5.0 MB", while 512000 shows as "500.0 KB".
                            // A value that does not parse shows "failure".
                            if ((Float.valueOf(fileSize) / 1024.0f) > 1024.0f) {
                                size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024.0f / 1024.0f) + " MB");
                            } else {
                                size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024.0f) + " KB");
                            }
                        } catch (Exception e) {
                            size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                        }
                    } else {
                        size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                    }
                    path.setText(getResources().getString(R.string.image_path) + ": " + dataPath);
                    final Dialog dialog = new Dialog(RecordVideoTrimActivity.this);
                    dialog.setContentView(v);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by name and makes it transparent if the
                    // dialog has one.
                    View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The width of 330 dp, the vertical centering and the outside-touch rule are
                    // applied after show(), once the dialog window exists.
                    dialog.show();
                    android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = Math.round(ConvertUtils.dp2px(330));
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            }
        });
        //点击播放/停止
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After playback has ended, a tap restarts from 0 after a 400 ms delay. Otherwise
                // the tap toggles between pause and play and swaps the icon to match.
                if (playbackEnded) {
                    getWindow().getDecorView().postDelayed(new Runnable() {//停留前延时
                        @Override
                        public void run() {
                            playbackEnded = false;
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
                } else {
                    if (playing) {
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
            }
        });
        //裁剪
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The position loop's own setProgress calls report fromUser
                // as false, so they do not seek again.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    playing = true;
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
            // Everything in this try depends on the frame. If extraction throws or returns a
            // bitmap that cannot be measured, the player is never created, and the error image and
            // a toast are shown instead.
            Bitmap bitmap = extractFrame(mediaFilePath);
            videoWidth = bitmap.getWidth() * 1.0f;
            videoHeight = bitmap.getHeight() * 1.0f;

            // The landscape branch fixes the width at ScreenUtils.getScreenWidth() and derives the height. For
            // example, with e() at 1080 and a 1920x1080 frame, the height is 608.
            if (videoWidth >= videoHeight) {
                float ratio = (videoWidth / videoHeight);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth();
                params.height = Math.round(ScreenUtils.getScreenWidth() / ratio);
                surfaceView.setLayoutParams(params);
            } else {
                float ratio = (videoHeight * 1.0f / videoWidth) * 1.0f;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270)) / ratio);
                params.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270);
                surfaceView.setLayoutParams(params);
            }

            surfaceView.getHolder().addCallback(this);

            // The player plays the content URI through a progressive source. surfaceCreated
            // attaches the surface and starts playback, and STATE_READY starts the position loop.
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
            player.prepare(mediaSource);
            player.addListener(this);
        } catch (Exception e) {
            try {
                playButton.setImageResource(R.drawable.play);
                errorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e2) {
            }
        }

        // This percentage dialog is used only when durationMs is known. Otherwise
        // onQualitySelected shows the duration-based dialog from ProgressDialogUtils.
        trimProgressDialog = new VideoProgressDialog(this);
        trimProgressDialog.setCancelable(false);
        trimProgressDialog.setMessage("Trimming video, please wait ...");
        trimProgressDialog.setProgress(0);

    }

    //设置裁剪范围相关
    private void setupTrimRange() {
        trimAdapter.clearItems();
        //设置裁剪时间、起始、结束时间
        trimRangeBar.setDuration(durationMs);
        trimRangeBar.setTrimStartTime(0);
        trimRangeBar.setTrimEndTime(durationMs);
        // Shows the span in seconds cut to one decimal. For example, 12345 ms gives "12.345",
        // which is cut to "12.3" and shown as "12.3s".
        String trimTimeStr = String.valueOf(durationMs*1.0f/1000);
        trimTimeStr=trimTimeStr.substring(0,trimTimeStr.lastIndexOf(".")+2);
        trimRangeBar.setTrimTimeText(trimTimeStr+"s");
        trimStartMs = 0;
        trimEndMs = durationMs;
        //计算每个帧宽度时间
        int pw = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80)) / 8 + 1;
        String videoTempDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "tempPics";

        try {
            frameExtractThread = new ExtractFrameThreadForTrim(RecordVideoTrimActivity.this, 50, 50, thumbnailHandler,
                    videoBean, videoTempDir, 0L, 8, pw, 0);
            frameExtractThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Calling this again does nothing because player is set to null. Every later use checks for
     * null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * The dialog reports the chosen width, quality label and frame rate through onQualitySelected,
     * which starts the export. Its width of screen minus 20 dp is set after show().
     */
    private void showQualityDialog() {
        try {
            RecordTrimVideoQualityDialog dialog = new RecordTrimVideoQualityDialog(RecordVideoTrimActivity.this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setQualitySelectListener(RecordVideoTrimActivity.this);
            dialog.show();
            WindowManager.LayoutParams aLayoutParams = dialog.getWindow().getAttributes();
            aLayoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20);
            dialog.getWindow().setAttributes(aLayoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first frame using MediaMetadataRetriever, through a content URI on API 29 and up
     * and a path below. If that throws, FFmpeg writes the frame at 2 s to thumbnailPath, which is
     * decoded, copied onto errorImage and then deleted. If that also fails, frameFailed is set and
     * a blank 1080x1920 bitmap is returned.
     */
    public Bitmap extractFrame(String inputPath) {
        try {
            frameFailed = false;
            if (Build.VERSION.SDK_INT >= 29) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(RecordVideoTrimActivity.this, SaveBitmapUtils.getVideoContentUri(RecordVideoTrimActivity.this, inputPath));
                Bitmap bitmap = mmr.getFrameAtTime();
                mmr.release();
                return bitmap;
            } else {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(inputPath);
                Bitmap bitmap = mmr.getFrameAtTime();
                mmr.release();
                return bitmap;
            }
        } catch (Exception e) {
            try {
                frameFailed = false;
                if (Build.VERSION.SDK_INT >= 29) {
                    // On API 29 and up the fallback reads the private copy in inputCopyPath. The
                    // -vframes 1 option writes a single image2 frame taken 2 seconds in.
                    int rc = FFmpeg.execute(" -y -i " + inputCopyPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    int rc = FFmpeg.execute(" -y -i " + inputPath + " -f image2 -ss 00:00:02 -vframes 1 " + thumbnailPath);
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }
                Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                // errorImage gets a mutable copy, and the decoded bitmap itself goes back to the
                // caller for measuring.
                errorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                FileUtils.delete(thumbnailPath);
                return bitmap;

            } catch (Exception e2) {
                frameFailed = true;
                // Being taller than wide, this blank bitmap sends the caller into the portrait
                // sizing branch.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    //裁剪结束时间改变时调用
    @Override
    public void onTrimEndChanged(int timeMs) {
        trimEndMs = timeMs;
        trimEndText.setText(LongToTimeUtils.timeParse(trimEndMs));
        String trimTimeStr = String.valueOf((trimEndMs-trimStartMs)*1.0f/1000);
        trimTimeStr=trimTimeStr.substring(0,trimTimeStr.lastIndexOf(".")+2);
        trimRangeBar.setTrimTimeText(trimTimeStr+"s");
        if (player != null) {//跳到裁剪起始位置
            player.seekTo(trimStartMs);
        }
    }

    //裁剪起始时间改变时调用
    @Override
    public void onTrimStartChanged(int timeMs) {
        trimStartMs = timeMs;
        trimStartText.setText(LongToTimeUtils.timeParse(trimStartMs));
        String trimTimeStr = String.valueOf((trimEndMs-trimStartMs)*1.0f/1000);
        trimTimeStr=trimTimeStr.substring(0,trimTimeStr.lastIndexOf(".")+2);
        trimRangeBar.setTrimTimeText(trimTimeStr+"s");
        if (player != null) {//跳到裁剪起始位置
            player.seekTo(trimStartMs);
        }
    }

    //拖动改变播放位置时调用
    @Override
    public void onTrimSeek(int scrollPosition) {
        if (player != null) {//跳到播放滚动位置
            player.seekTo(scrollPosition);
        }
    }

    /**
     * Bound to the main looper, so thumbnails from the extraction thread reach the adapter on the
     * UI thread in the order they were posted.
     */
    private Handler thumbnailHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                VideoEditInfo info = (VideoEditInfo) msg.obj;
                trimAdapter.addItem(info);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            //输出缩略图路径
            thumbnailPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            setContentView(R.layout.activity_record_video_trim);

            setupMedia();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    /**
     * Finishes with the same exit animation as the cancel button when the matching action arrives.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
            videoUri = null;
            if (positionHandler != null) {
                positionHandler.removeMessages(0);
            }
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }
            //删除
            FileUtils.delete(inputCopyPath);
            FileUtils.delete(trimmedOutputPath);
            FileUtils.delete(tempConvertedPath);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        MobclickAgent.onPageEnd("RecordVideoTrimActivity");
        MobclickAgent.onPause(this);
        if (!playbackEnded) {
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
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            errorImage.setVisibility(View.VISIBLE);
            if (!stopped) {
                ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY://准备就绪
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(position));
                    durationText.setText(LongToTimeUtils.timeParse(duration));
                    progressSeekBar.setMax((int) duration);
                    progressSeekBar.setProgress((int) position);
                    positionHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            case Player.STATE_ENDED://播放结束
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.play);
                }
                playbackEnded = true;
                getWindow().getDecorView().postDelayed(new Runnable() {//停留前延时
                    @Override
                    public void run() {
                        if (positionHandler != null) {
                            positionHandler.removeMessages(0);//清空0消息
                        }
                    }
                }, 1000);
                break;
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        playbackEnded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecordVideoTrimActivity");
        MobclickAgent.onResume(this);
        if (playbackEnded) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            playbackEnded = false;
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

        if (Build.VERSION.SDK_INT >= 29) {
            trimStartText.setVisibility(View.GONE);
            trimEndText.setVisibility(View.GONE);
            trimRangeBar.setVisibility(View.GONE);
            trimButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等待后台线程获取到时长
                    while (!probeFinished) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    // This runs only after the copy-and-probe thread started in setupMedia has
                    // finished. Until then the trim controls
                    // stay hidden and the loading view keeps spinning.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                                trimStartText.setVisibility(View.VISIBLE);
                                trimEndText.setVisibility(View.VISIBLE);
                                trimRangeBar.setVisibility(View.VISIBLE);
                                trimButton.setVisibility(View.VISIBLE);
                                // A duration of 0 means probing failed. The throw sends it into
                                // the same failure handling as any other error.
                                if (durationMs == 0) {
                                    throw new IllegalStateException();
                                }
                                ffprobeFailed = false;

                                // videoBean is built only once, so later resumes reuse the first
                                // path and duration for thumbnail extraction.
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(mediaFilePath);
                                    videoBean.setDuration(durationMs);
                                    videoBean.setStartTime(0);
                                }
                                //设置顶部文字、时间文字
                                trimTimeText.setText(LongToTimeUtils.timeParse(durationMs));
                                trimStartText.setText(LongToTimeUtils.timeParse(0));
                                trimEndText.setText(LongToTimeUtils.timeParse(durationMs));
                                setupTrimRange();
                            } catch (Exception e) {
                                try {
                                    // On failure the export falls back to the whole file at
                                    // 5000000 bits per second, and the trim controls stay hidden.
                                    ffprobeFailed = true;
                                    bitrate = 5000000;
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e2) {
                                    try {
                                        ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e3) {
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Below API 29 the probe runs here on playbackPath. The success path and the failure
            // path each update the UI through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //获取视频文件信息(播放时间、码率)
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(playbackPath);
                        String durationStr = mediaInformation.getDuration();
                        if(durationStr!=null&&durationStr.contains(".")){//转为毫秒
                            float v = Float.parseFloat(durationStr) * 1000;
                            durationMs = (long) v;
                        }else{
                            durationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                        // A bitrate that is missing or not a number throws here, which sends this
                        // run to the failure path even though durationMs was already set.
                        bitrate = Long.valueOf(mediaInformation.getBitrate());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ffprobeFailed = false;
                                if (videoBean == null) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(mediaFilePath);
                                    videoBean.setDuration(durationMs);
                                    videoBean.setStartTime(0);
                                }
                                //设置顶部文字、时间文字
                                trimTimeText.setText(LongToTimeUtils.timeParse(durationMs));
                                trimStartText.setText(LongToTimeUtils.timeParse(0));
                                trimEndText.setText(LongToTimeUtils.timeParse(durationMs));
                                setupTrimRange();
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ffprobeFailed = true;
                                    bitrate = 5000000;
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartText.setVisibility(View.GONE);
                                    trimEndText.setVisibility(View.GONE);
                                    trimRangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception e2) {
                                    try {
                                        ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e3) {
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
        // Only sets the flag that onPlayerError checks.
        stopped = true;
    }

    //选择分辨率回调
    @Override
    public void onQualitySelected(int outputWidth, String quality, int outputfps) {
        if (positionHandler != null) {
            positionHandler.removeCallbacksAndMessages(null);
        }
        //移除position变动调用,暂停播放
        if (!playbackEnded) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.play);
            }
        }
        //取时间长，对话框显示
        long duration = mediaStoreDuration != 0 ? mediaStoreDuration : durationMs;
        duration = duration == 0 ? 50000 : duration;
        if (durationMs == 0) {
            ProgressDialogUtils.showProgressDialogWithDuration(RecordVideoTrimActivity.this, Math.round(duration), "Trimming video, please wait ...");
        } else {
            trimProgressDialog.show();
            trimProgressDialog.setProgress(0);
        }

        // Below API 29 the output goes straight into DCIM, in the Camera folder when the
        // ConfigUtils device check is true and in the app's own DCIM folder otherwise.
        if (Build.VERSION.SDK_INT < 29) {
            //输出保存地址,时间格式为"yyyyMMdd_HHmmss"
            if (ConfigUtils.isXiaomiDevice()) {
                exportPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + fileExtension;
            } else {
                exportPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + fileExtension;
            }
        }

        // outputWidth sets the short side and the long side keeps the frame's ratio. For example,
        // a 1920x1080 frame at 720 gives "1280x720", and a 1080x1920 frame gives "720x1280". A
        // square frame takes the second branch and gives "720x720".
        if (videoWidth > videoHeight) {
            float videoRatio = videoWidth * 1.0f / videoHeight * 1.0f;
            outputResolution = Math.round(outputWidth * videoRatio) + "x" + outputWidth;
        } else {
            float videoRatio = videoHeight * 1.0f / videoWidth * 1.0f;
            outputResolution = outputWidth + "x" + Math.round(outputWidth * videoRatio);
        }
        // Quality scales the probed bitrate, kept as is for the next export. For example, 2000000
        // becomes 600000 on Low and 1200000 on Medium; High or any other label leaves it unchanged.
        outputBitrate = bitrate;
        if (quality.equals("Low")) {
            outputBitrate = bitrate * 3 / 10;
        } else if (quality.equals("Medium")) {
            outputBitrate = bitrate * 6 / 10;
        } else if (quality.equals("High")) {
            outputBitrate = bitrate * 10 / 10;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (durationMs != 0) {
                    // Progress is encoded time as a percentage of the whole video or of the
                    // trimmed span. For example, a 8000 ms span with 4000 ms encoded sends 50.
                    Config.enableStatisticsCallback(new StatisticsCallback() {
                        public void apply(Statistics statistics) {
                            Message msg = progressHandler.obtainMessage();
                            msg.what = 0;
                            if (trimStartMs == 0 && trimEndMs == durationMs) {
                                msg.arg1 = statistics.getTime() * 100 / (int) durationMs;
                            } else {
                                msg.arg1 = statistics.getTime() * 100 / (int) (trimEndMs - trimStartMs);
                            }
                            progressHandler.sendMessage(msg);
                        }
                    });
                }

                long trimStart = trimStartMs;
                // The -t value is a length, not an end time. It is the trim span minus 20 ms. For
                // example, a start of 5000 and an end of 12000 give 6980 ms, which formats as
                // "00:00:06.980".
                long trimEnd    = trimEndMs - trimStartMs - 20;
                // timeFormat formats an epoch instant in its zone, so setting it to UTC makes the
                // result read as elapsed time. For example, a start of 65000 prints
                // "00:01:05.000". This only holds for spans under 24 hours.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeStrStart = timeFormat.format(trimStart);
                String timeStrEnd = timeFormat.format(trimEnd);


                // Declared final so the UI runnable below can read the FFmpeg return code.
                final int rc;
                 if (Build.VERSION.SDK_INT >= 29) {
                    // Without a probed duration there is no valid span, so the command re-encodes
                    // the whole input. Otherwise -ss and -t come after -i and limit the output to
                    // the window.
                    if(ffprobeFailed){
                        rc = FFmpeg.execute(" -y -i " + inputCopyPath + " -s " + outputResolution + " -b " + outputBitrate + " -r " + outputfps + " -g " + outputfps + " " + trimmedOutputPath);
                    }else{
                        rc = FFmpeg.execute(" -y -i " + inputCopyPath + " -s " + outputResolution + " -b " + outputBitrate + " -r " + outputfps + " -g " + outputfps + " -ss "+timeStrStart +" -t "+timeStrEnd+" " + trimmedOutputPath);
                    }
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    // Same command choice as above, but reading playbackPath and writing straight
                    // to exportPath.
                    if(ffprobeFailed){
                        rc = FFmpeg.execute(" -y -i " + playbackPath + " -s " + outputResolution + " -b " + outputBitrate + " -r " + outputfps + " -g " + outputfps + " " + exportPath);
                    }else{
                        rc = FFmpeg.execute(" -y -i " + playbackPath + " -s " + outputResolution + " -b " + outputBitrate + " -r " + outputfps + " -g " + outputfps + " -ss "+timeStrStart +" -t "+timeStrEnd+" " + exportPath);
                    }
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }

                // Clears the statistics callback after the run, so a later FFmpeg call does not
                // post progress to this dialog.
                if (durationMs != 0) {
                    Config.resetStatistics();
                    Config.enableStatisticsCallback(null);
                }

                // Closes whichever dialog was shown. On failure it shows an error toast and stops.
                // On success it publishes the file and opens ShareActivity.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (durationMs == 0) {
                            ProgressDialogUtils.dismissProgressDialog();
                        } else {
                            try {
                                trimProgressDialog.dismiss();
                                trimProgressDialog.setProgress(0);
                            } catch (Exception e) {
                            }
                            progressHandler.removeCallbacksAndMessages(null);
                        }

                        if (rc != Config.RETURN_CODE_SUCCESS) {
                            try {
                                ToastDialogUtils.showToast(RecordVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e) {
                            }
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= 29) {
                            String copyToDCIMFilePath;
                            //进行公开目录复制
                            if (ConfigUtils.isXiaomiDevice()) {
                                // The public copy gets a new timestamped name made at this moment,
                                // and copyToDCIMFilePath holds the matching absolute path passed
                                // on to ShareActivity.
                                String fileName = "Cool_VID_" + fileNameFormat.format(new Date()) + fileExtension;
                                copyToDCIMFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + fileName;
                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(RecordVideoTrimActivity.this, trimmedOutputPath, fileName, "Camera");
                            } else {
                                String fileName = "Cool_VID_" + fileNameFormat.format(new Date()) + fileExtension;
                                copyToDCIMFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + fileName;
                                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(RecordVideoTrimActivity.this, trimmedOutputPath, fileName, "CoolVideoEditor");
                            }
                            //更新
                            SaveBitmapUtils.videoUpdate(getApplicationContext(), copyToDCIMFilePath);
                            //分享、预览
                            Intent intent = new Intent(RecordVideoTrimActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", copyToDCIMFilePath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        } else {
                            //更新
                            SaveBitmapUtils.videoUpdate(getApplicationContext(), exportPath);
                            //分享、预览
                            Intent intent = new Intent(RecordVideoTrimActivity.this, ShareActivity.class);
                            intent.putExtra("extra_output", exportPath);
                            intent.putExtra("enter_from_camera", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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

    @Override
    public void onBubbleHandleReleased(BubbleHandleView bubbleHandleView) {

    }


}
