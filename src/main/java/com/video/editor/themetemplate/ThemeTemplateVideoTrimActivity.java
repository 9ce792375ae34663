/*
 * Lets the user preview a video, choose a start and end point on a range bar, and hand that
 * selection back by writing two millisecond values to the default shared preferences and finishing
 * with RESULT_OK. initViews() sizes the SurfaceView from one extracted frame, prepares an
 * ExoPlayer, and, from API 29, starts a worker that copies the video into private storage and
 * probes it. onResume() waits for or runs the FFprobe duration probe, then calls setupTrimBar(),
 * which resets the range and starts thumbnail extraction whose results come back through
 * extractHandler. A 100 ms tick on progressHandler keeps the position text, seek bar and range bar
 * in step, and loops playback back to the trim start. durationMs, bitrate, inputCopyPath and
 * probeDone are written on worker threads; the views are touched on the main thread.
 */
package com.video.editor.themetemplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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
import com.base.common.utils.LongToTimeUtils;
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
import com.google.android.exoplayer2.source.MediaSource;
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

public class ThemeTemplateVideoTrimActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar.IVideoTrimRangeBarListener {

    /**
     * Source the player reads. It is a MediaStore content Uri from API 24 and a parse of the raw
     * path below that. onDestroy() sets it to null, and onPlayerError() and onRestart() rebuild it
     * when they find it null.
     */
    private Uri videoUri;
    private String filePath;
    /**
     * These four fields are filled only by the info dialog, from the MediaStore row whose DATA
     * column equals inputPath. They stay null when no row matches.
     */
    private String displayName;
    private String dateTaken;
    private String fileSize;
    /**
     * Probed length in ms. It is 0 until FFprobe succeeds and is written from a background thread.
     * It gates the loop-back in the tick.
     */
    private volatile long durationMs;
    /**
     * Set once the background copy and probe from API 29 have finished, whether or not they
     * succeeded. It gates the wait in onResume().
     */
    private volatile boolean probeDone;
    /**
     * Set when onPlayerError() rebuilds the player, cleared once the player reaches STATE_READY.
     */
    private boolean rebuildPending;
    /**
     * Duration in ms read from MediaStore by the info dialog. When it is non-zero, the dialog
     * prefers it over the probed durationMs.
     */
    private long mediaDuration;
    /**
     * Current selection in ms. setupTrimBar() resets it to 0..durationMs, the range bar callbacks
     * move it, the progress tick uses trimEndMs for looping, and the trim button saves both
     * values.
     */
    private long trimStartMs;
    private long trimEndMs;
    /**
     * Path passed in the "input_video_path" extra. It drives frame extraction, the player Uri, the
     * probe and the info-dialog lookup.
     */
    private String inputPath;
    private String outputPath;
    /**
     * Temporary JPEG that the FFmpeg fallback in extractFrame() writes and deletes right after
     * decoding it.
     */
    private String framePath;
    /**
     * Private copy used from API 29, assigned on the copy worker thread. FFprobe and the FFmpeg
     * frame fallback read it, and onDestroy() deletes it.
     */
    private String inputCopyPath;
    /**
     * Below API 29, the path handed to FFprobe. It equals inputPath unless the file name contains
     * a space, in which case it points at the copy in trimTempPath.
     */
    private String probePath;
    private String trimTempPath;
    private String trimOutputPath;
    /**
     * Pixel size of the frame from extractFrame(). It sets the surface aspect ratio and is shown
     * in the info dialog.
     */
    private float videoWidth;
    private float videoHeight;
    private long bitrate;
    /**
     * Whether the user wants playback running. It starts true because surfaceCreated() starts
     * playback, and the play button flips it.
     */
    private boolean playing = true;
    /**
     * Becomes true only when both the MediaMetadataRetriever path and the FFmpeg fallback in
     * extractFrame() fail. The info dialog then shows 0 for width and height and 00:00 for
     * duration.
     */
    private boolean frameLoadFailed = false;
    /**
     * Set on STATE_ENDED. While it is true, the play button, onResume() and a user seek restart
     * playback instead of just resuming.
     */
    private boolean playbackEnded;
    private RotateLoading loadingView;
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private ImageView infoButton;
    private ImageView cancelButton;
    private ImageView playButton;
    private TextView trimButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar videoSeekBar;
    private ImageView playErrorImage;
    private TextView trimTimeText;
    private TextView trimStartTimeText;
    private TextView trimEndTimeText;
    private VideoBean videoBean;
    private VideoTrimRvAdapter thumbAdapter;
    private ExtractFrameThreadForTrim frameExtractThread;
    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    private VideoTrimRangeBar rangeBar;
    /**
     * Created in the constructor on the main looper. Thumbnails from the extraction thread
     * therefore reach the adapter on the UI thread.
     */
    private Handler extractHandler;

    private SimpleExoPlayer player;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat bitrateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * One decimal place, used for the KB/MB size line in the info dialog.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, which
     * is the main thread, so the tick may update views directly. It re-posts itself only while
     * player is non-null, so releasePlayer() also stops it.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                    videoSeekBar.setProgress((int) currentPosition);
                    if (null != rangeBar) {
                        rangeBar.updatePlayPosition((int) currentPosition);
                    }
                    // Loops the preview inside the selection. With a trim range of 2000..5000 and
                    // a tick reading 5020, the difference is 20 > 15, so playback jumps to 2000. A
                    // reading of 5010 keeps playing. Because the tick runs every 100 ms, playback
                    // can run up to about a tick past the end. While durationMs is still 0 (before
                    // the probe), no looping happens.
                    if (durationMs != 0 && currentPosition - trimEndMs > 15) {
                        player.seekTo(trimStartMs);
                        player.setPlayWhenReady(true);
                    }

                    // Clearing pending what=0 messages before re-posting collapses duplicates. The
                    // extra post from STATE_READY would otherwise run a second tick chain in
                    // parallel.
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    //接收Finsh本Activity广播
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String actionName = intent.getAction();
                if (actionName != null && actionName.equals("RECEIVER_FINISH_ACTIVITY")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    /**
     * Must run after setContentView(), because it looks up every view. It also starts the API 29
     * copy/probe worker before any view work, so the probe can overlap UI setup.
     */
    private void initViews() {
        inputPath = getIntent().getStringExtra("input_video_path");
        if (Build.VERSION.SDK_INT >= 29) {
            // Worker thread that produces inputCopyPath and probes it. Any exception leaves
            // durationMs at 0, and the finally block still releases the wait in onResume().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        inputCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate" + File.separator + "input.mp4";
                        // Writes the bundled empty.mp4 to inputCopyPath first. The copy from the
                        // public video then goes into that same path.
                        FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4", inputCopyPath);
                        SaveBitmapUtils.copyVideoFromPublicToPrivate(ThemeTemplateVideoTrimActivity.this, inputPath, inputCopyPath);
                        long duration;
                        long bitrate;
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(inputCopyPath);
                        String getDuration = mediaInformation.getDuration();
                        // FFprobe reports seconds as text. "12.345" parses as a float and becomes
                        // 12345 ms. "12" takes the integer branch and becomes 12000 ms. A null
                        // duration makes Long.valueOf throw, which lands in the catch with
                        // durationMs still 0.
                        if (getDuration != null && getDuration.contains(".")) {
                            duration = (long) (Float.parseFloat(getDuration) * 1000f);
                            durationMs = duration;
                        } else {
                            duration = (Long.valueOf(mediaInformation.getDuration()) * 1000);
                            durationMs = duration;
                        }
                        String getBitrate = mediaInformation.getBitrate();
                        // Parsed after durationMs is stored. A bad bitrate string therefore throws
                        // only after the duration is already set, and the trim bar can still be
                        // built from it.
                        bitrate = Long.valueOf(getBitrate);
                        ThemeTemplateVideoTrimActivity.this.bitrate = bitrate;
                    } catch (Exception e) {
                    } finally {
                        probeDone = true;
                    }
                }
            }).start();
        } else {
            // Below API 29 the original path is probed directly. A name such as "my clip.mp4"
            // contains a space, so the file is copied to themetemplate_trim.mp4 with the same
            // suffix, and that copy is probed instead.
            probePath = inputPath;
            if (FileUtils.getFileName(probePath).contains(" ")) {
                String fileSuffix = probePath.substring(probePath.lastIndexOf(".") + 1);
                trimTempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "themetemplate_trim" + "." + fileSuffix;
                FileUtils.copy(probePath, trimTempPath);
                probePath = trimTempPath;
            }
        }

        // The player source is built once here, while the view lookups follow. The same Uri choice
        // is repeated in onPlayerError() and onRestart() when videoUri has been cleared.
        if (Build.VERSION.SDK_INT >= 24) {
            videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
        } else {
            videoUri = Uri.parse(inputPath);
        }

        loadingView = (RotateLoading) findViewById(R.id.progress);
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        trimButton = (TextView) findViewById(R.id.btn_trim);
        videoSeekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        playErrorImage = (ImageView) findViewById(R.id.play_error_image);
        trimTimeText = (TextView) findViewById(R.id.trim_time);
        trimStartTimeText = (TextView) findViewById(R.id.trim_start_time);
        trimEndTimeText = (TextView) findViewById(R.id.trim_end_time);
        rangeBar = (VideoTrimRangeBar) findViewById(R.id.trim_rangebar);
        // The range bar is laid out as a horizontal list with thumbnailAdapter items, which are
        // added one by one as frames arrive.
        rangeBar.setLayoutManager(new LinearLayoutManager(ThemeTemplateVideoTrimActivity.this, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new VideoTrimRvAdapter(ThemeTemplateVideoTrimActivity.this, 0);
        // All item animations are set to zero so each arriving thumbnail appears in place. The try
        // block swallows the failure if the bar has no item animator.
        try {
            rangeBar.getItemAnimator().setAddDuration(0);
            rangeBar.getItemAnimator().setChangeDuration(0);
            rangeBar.getItemAnimator().setMoveDuration(0);
            rangeBar.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar.setAdapter(thumbAdapter);
        rangeBar.initRangeBar();
        // The range width is ScreenUtils.getScreenWidth() minus 80 dp, matching the 40 dp start plus 40 dp end
        // spacing added by the decoration below.
        rangeBar.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        thumbSpacingDecoration = new VideoThumbSpacingItemDecoration();
        thumbSpacingDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        thumbSpacingDecoration.setRightSpacing(ConvertUtils.dp2px(40));
        rangeBar.addItemDecoration(thumbSpacingDecoration);
        rangeBar.setVideoTrimRangeBarListener(this);


        // Finishes without calling setResult(), so the caller receives RESULT_CANCELED and the
        // preferences keep their previous trim values.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Builds a details dialog on demand. Any exception in the lookup or dialog setup is
        // swallowed, in which case no dialog appears.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    long duration;
                    String[] projection = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN};
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // Queries every video row with no selection and compares each DATA value to
                    // inputPath in Java. When several rows match, the last one wins.
                    Cursor cur = cr.query(uri, projection, null, null, null);
                    File f = new File(inputPath);
                    String fileName;
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            fileName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (fileName.equals(f.getPath())) {
                                displayName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                duration = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                mediaDuration = duration;
                                filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cur.close();
                    }
                    final View dialogView = View.inflate(ThemeTemplateVideoTrimActivity.this, R.layout.dialog_detail, null);
                    TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
                    TextView addressTextView = (TextView) dialogView.findViewById(R.id.address);
                    addressTextView.setVisibility(View.GONE);
                    TextView timeTextView = (TextView) dialogView.findViewById(R.id.time);
                    TextView widthTextView = (TextView) dialogView.findViewById(R.id.width);
                    TextView heightTextView = (TextView) dialogView.findViewById(R.id.height);
                    TextView durationTextView = (TextView) dialogView.findViewById(R.id.duration);
                    durationTextView.setVisibility(View.VISIBLE);
                    TextView sizeTextView = (TextView) dialogView.findViewById(R.id.size);
                    TextView pathTextView = (TextView) dialogView.findViewById(R.id.path);
                    LinearLayout okLayout = (LinearLayout) dialogView.findViewById(R.id.ok);
                    // Drops the extension for the title, so "holiday.mp4" is shown as "holiday".
                    if (null != displayName && displayName.contains(".")) {
                        displayName = displayName.substring(0 , displayName.lastIndexOf("."));
                    }
                    titleTextView.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // dateTaken is a millisecond string. When it is null or not numeric,
                        // Long.valueOf throws and the line reads "failure".
                        timeTextView.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        timeTextView.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    if (frameLoadFailed) {
                        widthTextView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0f));
                        heightTextView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0f));
                        durationTextView.setText("Duration: " + "00:00");
                    } else {
                        widthTextView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        heightTextView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // Uses the MediaStore duration when the lookup found one. Otherwise it
                        // uses the probed duration, which is 0 ms if the probe has not finished or
                        // has failed.
                        if (mediaDuration != 0) {
                            durationTextView.setText("Duration: " + LongToTimeUtils.timeParse(mediaDuration));
                        } else {
                            durationTextView.setText("Duration: " + LongToTimeUtils.timeParse(durationMs));
                        }
                    }
                    if (null != fileSize) {
                        try {
                            // fileSize is in bytes. For 5,242,880 bytes, 5242880 / 1024 = 5120 >
                            // 1024, so the line shows "5.0 MB". For 512,000 bytes, 500 is not
                            // above 1024, so it shows "500.0 KB".
                            if (Float.valueOf(fileSize) / 1024f > 1024f) {
                                sizeTextView.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024f / 1024f) + " " + "MB");
                            } else {
                                sizeTextView.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024f) + " " + "KB");
                            }
                        } catch (Exception e) {
                            sizeTextView.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        sizeTextView.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    pathTextView.setText(getResources().getString(R.string.image_path) + ": " + filePath);
                    final Dialog dialog = new Dialog(ThemeTemplateVideoTrimActivity.this);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    Resources mResources = ThemeTemplateVideoTrimActivity.this.getResources();
                    // Looks up the platform title divider by resource name and makes it
                    // transparent. getIdentifier returns 0 where no such id exists, and
                    // findViewById then gives null, which the check below handles.
                    int dividerID = mResources.getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerID);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    okLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Window attributes are applied after show(): a fixed 330 dp width and
                    // vertical centring. The dialog closes with back or OK but not with a touch
                    // outside it.
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(ConvertUtils.dp2px(330));
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception e) {
                }
            }
        });

        // Three cases. After playback has ended, it restarts from 0 after a 400 ms delay.
        // Otherwise it toggles between pause and resume, with the icon showing the action the next
        // press will take.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackEnded) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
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

        // The two values are written with separate apply() calls. The result Intent carries no
        // extras, so the caller has to read "trim_start_time" and "trim_end_time" from the default
        // preferences.
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(ThemeTemplateVideoTrimActivity.this).edit().putLong("trim_start_time", trimStartMs).apply();
                PreferenceManager.getDefaultSharedPreferences(ThemeTemplateVideoTrimActivity.this).edit().putLong("trim_end_time", trimEndMs).apply();

                Intent i = new Intent();
                ThemeTemplateVideoTrimActivity.this.setResult(Activity.RESULT_OK, i);
                ThemeTemplateVideoTrimActivity.this.finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek. The tick's own setProgress calls arrive with fromUser
                // false, so they do not seek back into the player. The bar's max is the player
                // duration set at STATE_READY, so progress is in ms.
                if (b) {
                    if (player != null) {
                        player.seekTo(i);
                        player.setPlayWhenReady(true);
                        playing = true;
                        playbackEnded = false;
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

        // If frame extraction or player setup throws, the activity shows the error state and
        // player can remain null. This is why the handlers below check player before using it.
        try {
            // The surface keeps the first frame's aspect ratio. Landscape or square: width is
            // ScreenUtils.getScreenWidth() and height follows, e.g. a 1920x1080 frame with e() of 1080 gives
            // round(1080 / 1.777...) = 608. Portrait: height is ScreenUtils.getAppScreenHeight() minus 270 dp and
            // width follows.
            Bitmap bitmap = extractFrame(inputPath);
            videoWidth = (bitmap.getWidth()) * 1f;
            videoHeight = (bitmap.getHeight()) * 1f;

            if (videoWidth >= videoHeight) {
                float bitmapRatio = videoWidth / videoHeight;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = Math.round(ScreenUtils.getScreenWidth() / bitmapRatio);
                surfaceView.setLayoutParams(layoutParams);
            } else {
                float bitmapRatio = videoHeight * 1f / videoWidth * 1f;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270)) / bitmapRatio);
                layoutParams.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(270);
                surfaceView.setLayoutParams(layoutParams);
            }

            // surfaceCreated() arrives later on the main thread, after this method returns. The
            // player assigned below therefore exists when the surface is attached.
            surfaceView.getHolder().addCallback(this);

            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(mediaSource);
            // Registers this activity for onPlayerStateChanged() and onPlayerError(). STATE_READY
            // is what starts the progress tick.
            player.addListener(this);
        } catch (Exception e) {
            try {
                playButton.setImageResource(R.drawable.play);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(ThemeTemplateVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Runs on the main thread once durationMs is known. It clears the thumbnails, resets the
     * selection to the whole video and restarts extraction, so every call discards any earlier
     * range.
     */
    private void setupTrimBar() {
        thumbAdapter.clearItems();

        rangeBar.setCanTouchMove(true);
        rangeBar.setDuration(durationMs);
        rangeBar.setTrimStartTime(0);
        rangeBar.setTrimEndTime(durationMs);

        // Shows the length in seconds truncated to one decimal. For 12345 ms the float text
        // "12.345" is cut after one digit past the dot, giving "12.3s". For 12399 ms it also gives
        // "12.3s", because the value is truncated rather than rounded.
        String trimMs = String.valueOf(durationMs * 1f / 1000);
        trimMs = trimMs.substring(0, trimMs.lastIndexOf(".") + 2);
        rangeBar.setTrimTimeText(trimMs + "s");

        trimStartMs = 0;
        trimEndMs = durationMs;

        // The width of one of eight thumbnails across the range. On a 1080 px screen at density 3,
        // 80 dp is 240 px, so (1080 - 240) / 8 + 1 = 106.
        int thumbWidth = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80)) / 8 + 1;
        String thumbSavePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            // The worker posts each thumbnail to extractHandler as a what=0 message carrying a
            // VideoEditInfo. A failure to start it is swallowed, which leaves the bar without
            // thumbnails.
            frameExtractThread = new ExtractFrameThreadForTrim(ThemeTemplateVideoTrimActivity.this, 50, 50, extractHandler, videoBean, thumbSavePath, 0, 8, thumbWidth, 0);
            frameExtractThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Setting player to null is what the tick, the buttons and the callbacks test before touching
     * playback.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Called each time the surface is created, including when it is recreated after the activity
     * returns to the foreground. Each call reattaches the surface and restarts from 0.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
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
     * Updates the label and the span, then seeks to the new start for a preview. With a start of
     * 1500 and an end of 6000, (6000 - 1500) / 1000 gives "4.5s".
     */
    @Override
    public void onTrimStartChanged(int start) {
        this.trimStartMs = start;
        trimStartTimeText.setText(LongToTimeUtils.timeParse(trimStartMs));
        String trimMs = String.valueOf((trimEndMs - trimStartMs) * 1f / 1000);
        trimMs = trimMs.substring(0, trimMs.lastIndexOf(".") + 2);
        rangeBar.setTrimTimeText(trimMs + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    /**
     * Also seeks to trimStartMs rather than to the new end, so the preview replays the selection
     * from its beginning.
     */
    @Override
    public void onTrimEndChanged(int end) {
        this.trimEndMs = end;
        trimEndTimeText.setText(LongToTimeUtils.timeParse(trimEndMs));
        String trimMs = String.valueOf((trimEndMs - trimStartMs) * 1f / 1000);
        trimMs = trimMs.substring(0, trimMs.lastIndexOf(".") + 2);
        rangeBar.setTrimTimeText(trimMs + "s");
        if (player != null) {
            player.seekTo(trimStartMs);
        }
    }

    /**
     * Moves only the playhead. The trim values stay unchanged.
     */
    @Override
    public void onTrimSeek(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onBubbleHandleReleased(BubbleHandleView bubble) {

    }

    /**
     * Returns a bitmap on every path, so the sizing code in initViews() always gets a width and
     * height. It tries MediaMetadataRetriever first (through a content Uri from API 29), then an
     * FFmpeg frame grab, then a blank image.
     */
    public Bitmap extractFrame(String path) {
        Bitmap bitmap;
        try {
            frameLoadFailed = false;
            MediaMetadataRetriever mmr;
            if (Build.VERSION.SDK_INT >= 29) {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(this, SaveBitmapUtils.getVideoContentUri(this, path));
                bitmap = mmr.getFrameAtTime();
                mmr.release();
            } else {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                bitmap = mmr.getFrameAtTime();
                mmr.release();
            }
            return bitmap;
        } catch (Exception e) {
            try {
                frameLoadFailed = false;
                if (Build.VERSION.SDK_INT >= 29) {
                    // The FFmpeg fallback writes the frame at 2 s to framePath. For a clip shorter
                    // than 2 s no file is written, decodeFile returns null, and the copy call
                    // throws into the last-resort branch.
                    FFmpeg.execute(" -y -i " + inputCopyPath + " -f image2 -ss 00:00:02 -vframes 1 " + framePath);
                } else {
                    FFmpeg.execute(" -y -i " + path + " -f image2 -ss 00:00:02 -vframes 1 " + framePath);
                }
                bitmap = BitmapFactory.decodeFile(framePath);
                // A mutable copy becomes the error placeholder image, and the original bitmap is
                // returned for sizing.
                Bitmap icon_bitmap = bitmap.copy(bitmap.getConfig(), true);
                playErrorImage.setImageBitmap(icon_bitmap);
                FileUtils.delete(framePath);
                return bitmap;
            } catch (Exception ex) {
                frameLoadFailed = true;
                // A blank 1080x1920 bitmap is taller than it is wide. initViews() therefore takes
                // the portrait sizing branch for it.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    /**
     * extractHandler is created here rather than in onCreate(). It exists before initViews() can
     * start any extraction thread.
     */
    public ThemeTemplateVideoTrimActivity() {
        extractHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        VideoEditInfo info = (VideoEditInfo) msg.obj;
                        thumbAdapter.addItem(info);
                        break;
                }
            }
        };
    }

    /**
     * Registers the finish receiver and sets the fixed temp paths before initViews(), which
     * depends on the layout set just before it. Any exception here is swallowed and leaves the
     * activity partly built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter finishFilter = new IntentFilter();
            finishFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, finishFilter);
            framePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            trimOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate" + File.separator + "trim.mp4";
            if (!FileUtils.isFileExists(trimOutputPath)) {
                FileUtils.createFileByDeleteOldFile(trimOutputPath);
            }
            setContentView(R.layout.activity_theme_template_video_trim);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player and stops the tick before the views go away. It then unregisters the
     * receiver and deletes the temporary files.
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
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }
            FileUtils.delete(inputCopyPath);
            FileUtils.delete(trimOutputPath);
            FileUtils.delete(trimTempPath);
            FileUtils.delete(outputPath);
        } catch (Exception e) {
        }
    }

    /**
     * Back behaves like the cancel button: it finishes with the exit animation and sets no result.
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
     * Pauses playback and shows the play icon unless playback has already ended. The playing field
     * is left as it is, and onResume() resumes playback regardless.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeTemplateVideoTrimActivity");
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

    /**
     * The first error releases the player and rebuilds it once from videoUri. A second error
     * before the rebuilt player reaches STATE_READY shows the error state instead. Because
     * STATE_READY clears rebuildPending, a later error gets another rebuild.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        try {
            releasePlayer();
            if (rebuildPending) {
                playing = false;
                playButton.setImageResource(R.drawable.play);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(ThemeTemplateVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
                return;
            }
            rebuildPending = true;
            if (videoUri == null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
                } else {
                    videoUri = Uri.parse(inputPath);
                }
            }
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(mediaSource);
            player.addListener(this);

            // Attaches the existing surface directly, because surfaceCreated() does not fire again
            // for a surface that is still alive.
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            playing = true;
            playbackEnded = false;
        } catch (Exception eee) {
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                rebuildPending = false;
                if (player != null) {
                    // The player duration sets the seek bar max. Seek bar progress and player
                    // positions therefore share the same millisecond scale.
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.timeParse(position));
                    durationText.setText(LongToTimeUtils.timeParse(duration));
                    videoSeekBar.setMax((int) duration);
                    videoSeekBar.setProgress((int) position);

                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            // With the default selection, trimEndMs equals the probed full length. When that
            // matches the player's duration, the position does not exceed it by 15 ms, so playback
            // ends here rather than looping.
            case Player.STATE_ENDED:
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.play);
                }
                playbackEnded = true;
                // The tick is stopped 1 s after the end instead of at once, which lets the last
                // position updates still reach the text and bars.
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

    /**
     * Runs when the activity returns from being stopped. The old player is discarded, a fresh one
     * is prepared on the existing surface, and playback restarts from 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        if (videoUri == null) {
            if (Build.VERSION.SDK_INT >= 24) {
                videoUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
            } else {
                videoUri = Uri.parse(inputPath);
            }
        }
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);

        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        playbackEnded = false;
    }

    /**
     * Resumes or restarts playback, then sets up the trim controls. Because this runs on every
     * resume, each return to the activity resets the selection to the whole video.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeTemplateVideoTrimActivity");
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

        // From API 29 the trim controls stay hidden behind the loading view until the background
        // copy in initViews() has finished probing durationMs.
        if (Build.VERSION.SDK_INT >= 29) {
            trimStartTimeText.setVisibility(View.GONE);
            trimEndTimeText.setVisibility(View.GONE);
            rangeBar.setVisibility(View.GONE);
            trimButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait until the copy thread has probed the duration
                    while (!probeDone) {

                    }
                    // By this point probeDone is true. A durationMs of 0 means the copy or probe
                    // failed, and the throw below routes that case into the failure branch.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                                if (durationMs == 0) {
                                    throw new IllegalStateException();
                                }
                                trimStartTimeText.setVisibility(View.VISIBLE);
                                trimEndTimeText.setVisibility(View.VISIBLE);
                                rangeBar.setVisibility(View.VISIBLE);
                                trimButton.setVisibility(View.VISIBLE);
                                // The VideoBean is created only once. Later resumes reuse the
                                // first one with its original duration.
                                if (null == videoBean) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputPath);
                                    videoBean.setDuration(durationMs);
                                    videoBean.setStartTime(0);
                                }

                                trimTimeText.setText(LongToTimeUtils.timeParse(durationMs));
                                trimStartTimeText.setText(LongToTimeUtils.timeParse(0));
                                trimEndTimeText.setText(LongToTimeUtils.timeParse(durationMs));

                                setupTrimBar();
                            } catch (Exception e) {
                                try {
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartTimeText.setVisibility(View.GONE);
                                    trimEndTimeText.setVisibility(View.GONE);
                                    rangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(ThemeTemplateVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception eee) {
                                    try {
                                        ToastDialogUtils.showToast(ThemeTemplateVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception eeee) {
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Below API 29, the probe runs on a new worker on each resume, using probePath
            // prepared by initViews(). Any exception, including a non-numeric bitrate, hides the
            // trim controls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long duration;
                        long bitrate;
                        // Same seconds-to-ms conversion as the API 29 worker: "8.5" becomes 8500
                        // ms and "8" becomes 8000 ms.
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(probePath);
                        String getDuration = mediaInformation.getDuration();
                        if (getDuration != null && getDuration.contains(".")) {
                            duration = (long) (Float.parseFloat(getDuration) * 1000f);
                            durationMs = duration;
                        } else {
                            duration = (Long.valueOf(mediaInformation.getDuration()) * 1000);
                            durationMs = duration;
                        }

                        String getBitrate = mediaInformation.getBitrate();
                        bitrate = Long.valueOf(getBitrate);
                        ThemeTemplateVideoTrimActivity.this.bitrate = bitrate;

                        // View updates and setupTrimBar() are posted to the UI thread, because
                        // this probe runs on a worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null == videoBean) {
                                    videoBean = new VideoBean();
                                    videoBean.setPath(inputPath);
                                    videoBean.setDuration(durationMs);
                                    videoBean.setStartTime(0);
                                }

                                trimTimeText.setText(LongToTimeUtils.timeParse(durationMs));
                                trimStartTimeText.setText(LongToTimeUtils.timeParse(0));
                                trimEndTimeText.setText(LongToTimeUtils.timeParse(durationMs));

                                setupTrimBar();
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    trimTimeText.setVisibility(View.GONE);
                                    trimStartTimeText.setVisibility(View.GONE);
                                    trimEndTimeText.setVisibility(View.GONE);
                                    rangeBar.setVisibility(View.GONE);
                                    ToastDialogUtils.showToast(ThemeTemplateVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                } catch (Exception eee) {
                                    try {
                                        ToastDialogUtils.showToast(ThemeTemplateVideoTrimActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception eeee) {
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
