/*
 * Plays one video in a TextureView driven by ExoPlayer and lets the user frame a crop over it with
 * CropImageView and a row of ratio presets. The crop can be previewed by clipping and zooming the
 * TextureView, then encoded with FFmpeg, after which ShareActivity opens on the result. The first
 * frame sizes the view and fixes videoRect, the on-screen video bounds that every crop conversion
 * measures from. The OK handler, the crop handler and the encoding thread share cropLeft, cropTop,
 * cropWidth and cropHeight. On Q and later the input is copied into app storage on a background
 * thread, and each FFmpeg or FFprobe read of that copy joins it first through awaitInputCopy.
 */
package com.video.editor.videotrimandcrop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.ShareActivity;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own ExoPlayer listener and TextureView surface listener. setupActivityContent
 * registers both, and the surface callback is what first attaches the player to the view and
 * starts playback.
 */
public class VideoCropActivity extends AppCompatActivity implements Player.EventListener, TextureView.SurfaceTextureListener {
    /**
     * Overlay on which the crop rectangle is dragged. Its getCropRect result is read in the same
     * coordinate space as videoRect, because the handlers subtract videoRect's origin from it.
     */
    private CropImageView cropPanel;
    /**
     * Each ratio option has an icon that swaps between its plain drawable and its _select
     * drawable. playErrorImage is made visible when playback or setup fails, and the FFmpeg frame
     * fallback also gives it a copy of the grabbed frame.
     */
    private ImageView customCropIcon, crop11Icon, crop45Icon, crop43Icon, crop21Icon, crop23Icon, cropCoverIcon,
            crop169Icon, crop916Icon, crop34Icon, crop32Icon, playErrorImage, cancelButton, infoButton, playButton;
    /**
     * Clickable rows, one per crop option. Each row's handler selects a ratio on cropPanel and
     * restyles every icon and label so that only its own looks selected.
     */
    private LinearLayout customCropButton, crop11Button, crop45Button, crop43Button, crop21Button, crop23Button, cropCoverButton,
            crop169Button, crop916Button, crop34Button, crop32Button;
    /**
     * cropButton and okButton are plain TextViews used as buttons, and only one of them is visible
     * at a time. okButton shows while the crop panel is being edited, and cropButton shows once a
     * crop has been applied to the preview.
     */
    private TextView customCropText, crop11Text, crop45Text, crop43Text, crop21Text, crop23Text, cropCoverText,
            crop169Text, crop916Text, crop34Text, crop32Text, cropButton, okButton, positionText, durationText;
    private FrameLayout videoFrame;
    private TextureView textureView;
    private SimpleExoPlayer player;
    private SeekBar videoSeekBar;

    /**
     * inputPath comes from the launching intent. The other four are filled only by the info
     * dialog's MediaStore lookup and stay null until a row matches.
     */
    private String inputPath, displayName, dateTaken, fileSize, filePath;
    /**
     * Working paths. inputVideoPath, outputVideoPath and framePath are set in onCreate under
     * app-specific storage. publicOutputPath is set only below Q, legacyInputPath only below Q,
     * tempCopyPath only when the name holds a space, and tempOutputPath only for large videos.
     * onDestroy deletes the input and output copies, tempCopyPath and tempOutputPath.
     */
    private String outputVideoPath, inputVideoPath, publicOutputPath, framePath, legacyInputPath, tempCopyPath, tempOutputPath;
    /**
     * Source that ExoPlayer reads, both at setup and when onRestart rebuilds the player.
     */
    private Uri inputUri;
    /**
     * Non-null only on Q and later. awaitInputCopy joins it, so a read of inputVideoPath never
     * starts before the copy has finished.
     */
    private Thread inputCopyThread;

    /**
     * Bits per second passed to FFmpeg through -b and -b:v. The probe thread replaces the default
     * with twice the probed bitrate and restores the default on any probe failure.
     */
    private long bitrate = 5000000L;
    /**
     * Used for both -r and -g. The crop output is therefore resampled to 30 fps with a keyframe
     * every 30 frames, one per second.
     */
    private int frameRate = 30;

    /**
     * Both are in milliseconds, and 0 means unknown. mediaDuration is set only when the info
     * dialog finds a MediaStore row, while ffprobeDuration is set by the probe thread. Both the
     * dialog and the crop progress estimate prefer mediaDuration when it is non-zero.
     */
    private long mediaDuration, ffprobeDuration;
    /**
     * Set when the player reaches STATE_ENDED. A play tap, a seek, onRestart or onResume clears
     * it, and it decides whether play and resume restart from zero.
     */
    private boolean playbackEnded;

    /**
     * Dimensions of the frame returned by extractFrame, in video pixels. They are 1080 by 1920
     * when the blank fallback bitmap was used.
     */
    private float videoWidth, videoHeight;

    /**
     * Builds the Cool_VID_ output names. The timestamp has second resolution.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private SimpleDateFormat displayDateFormat;
    /**
     * Formats file sizes with exactly one decimal digit, for example 3.0 MB.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");

    /**
     * Play/pause toggle state for playButton. It starts true because the surface callback begins
     * playback as soon as the surface exists.
     */
    private boolean isPlayingFlag = true;
    /**
     * Set by extractFrame when both frame sources failed. The info dialog then shows zero
     * dimensions and a 00:00 duration instead of the placeholder bitmap's size.
     */
    private boolean bitmapFallback = false;

    /**
     * Becomes true after the first onStop, and while it is true onPlayerError shows no toast.
     */
    private boolean wasStopped = false;

    /**
     * On-screen rectangle the video occupies, computed once from the first frame. It bounds the
     * crop panel, and its origin is subtracted from the crop rectangle in both the OK and the crop
     * handlers.
     */
    private RectF videoRect = new RectF();

    /**
     * Does all setup after setContentView. It starts the input copy, looks up views, wires every
     * listener, sizes the TextureView from the first frame, builds the player and starts the probe
     * thread. onCreate must set inputVideoPath, outputVideoPath and framePath first, because the
     * copy thread and extractFrame read them.
     */
    private void setupActivityContent() {
        // Treated as a filesystem path throughout: it is passed to File, to
        // MediaMetadataRetriever.setDataSource and to getVideoContentUri.
        inputPath = getIntent().getStringExtra("input_file_path");

        // On Q the copy into inputVideoPath runs on its own thread. Every later FFmpeg and FFprobe
        // call on Q reads inputVideoPath once awaitInputCopy returns. Playback and the first frame
        // go through the content Uri for inputPath instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Runs the copy off the main thread. The placeholder video is copied to inputVideoPath
            // first, and then copyVideoFromPublicToPrivate writes the chosen video to the same
            // path.
            inputCopyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4", inputVideoPath);
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoCropActivity.this, inputPath, inputVideoPath);
                }
            });
            // Starting before the views are bound lets the copy overlap the rest of setup. Readers
            // that need the copy call awaitInputCopy.
            inputCopyThread.start();
        } else {
            // Below Q, FFmpeg reads legacyInputPath. The FFmpeg commands are built by joining
            // paths with spaces. So when FileUtils.getFileName of the path contains a space, the file is
            // copied to video_crop.<ext> under getExternalFilesDir and that path is used. For
            // example, a path ending in "my clip.mov" is read from video_crop.mov.
            legacyInputPath = inputPath;
            // Only the file name is tested, and the extension is whatever follows the last dot in
            // the full path. This copy runs synchronously, so setup waits for it before
            // continuing.
            if (FileUtils.getFileName(legacyInputPath).contains(" ")) {
                String fileExtension = legacyInputPath.substring(legacyInputPath.lastIndexOf(".") + 1);
                tempCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video_crop." + fileExtension;
                FileUtils.copy(legacyInputPath, tempCopyPath);
                legacyInputPath = tempCopyPath;
            }
        }

        // From N on, playback uses the MediaStore content Uri found for the path. Earlier versions
        // parse the raw path string as the Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inputUri = SaveBitmapUtils.getVideoContentUri(this, inputPath);
        } else {
            inputUri = Uri.parse(inputPath);
        }

        // These lookups only work after onCreate has called setContentView, which it does just
        // before invoking this method.
        videoFrame = findViewById(R.id.video_frame);
        textureView = findViewById(R.id.texture_view);

        // Formats DATE_TAKEN, a millisecond timestamp, for the info dialog.
        displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Bottom-bar controls. The position and duration texts and videoSeekBar are kept current
        // by onPlayerStateChanged and progressHandler.
        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        cropButton = findViewById(R.id.btn_crop);
        okButton = findViewById(R.id.btn_ok);
        videoSeekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        playErrorImage = findViewById(R.id.play_error_image);

        // Each crop option has three views: the row that takes the click, an icon and a label.
        // They are looked up by parallel ids so each handler can restyle all of them.
        cropPanel = findViewById(R.id.crop_panel);
        customCropButton = findViewById(R.id.crop_custom);
        crop11Button = findViewById(R.id.crop_1_1);
        crop45Button = findViewById(R.id.crop_4_5);
        crop43Button = findViewById(R.id.crop_4_3);
        crop21Button = findViewById(R.id.crop_2_1);
        crop23Button = findViewById(R.id.crop_2_3);
        cropCoverButton = findViewById(R.id.crop_cover);
        crop169Button = findViewById(R.id.crop_16_9);
        crop916Button = findViewById(R.id.crop_9_16);
        crop34Button = findViewById(R.id.crop_3_4);
        crop32Button = findViewById(R.id.crop_3_2);

        customCropIcon = findViewById(R.id.crop_custom_image);
        crop11Icon = findViewById(R.id.crop_1_1_image);
        crop45Icon = findViewById(R.id.crop_4_5_image);
        crop43Icon = findViewById(R.id.crop_4_3_image);
        crop21Icon = findViewById(R.id.crop_2_1_image);
        crop23Icon = findViewById(R.id.crop_2_3_image);
        cropCoverIcon = findViewById(R.id.crop_cover_image);
        crop169Icon = findViewById(R.id.crop_16_9_image);
        crop916Icon = findViewById(R.id.crop_9_16_image);
        crop34Icon = findViewById(R.id.crop_3_4_image);
        crop32Icon = findViewById(R.id.crop_3_2_image);

        customCropText = findViewById(R.id.crop_custom_text);
        crop11Text = findViewById(R.id.crop_1_1_text);
        crop45Text = findViewById(R.id.crop_4_5_text);
        crop43Text = findViewById(R.id.crop_4_3_text);
        crop21Text = findViewById(R.id.crop_2_1_text);
        crop23Text = findViewById(R.id.crop_2_3_text);
        cropCoverText = findViewById(R.id.crop_cover_text);
        crop169Text = findViewById(R.id.crop_16_9_text);
        crop916Text = findViewById(R.id.crop_9_16_text);
        crop34Text = findViewById(R.id.crop_3_4_text);
        crop32Text = findViewById(R.id.crop_3_2_text);

        // Leaves with the exit animation. onDestroy then releases the player and deletes the
        // working files.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Builds a details dialog on demand. It scans MediaStore for the input path, then fills
        // the title, date, dimensions, duration, size and path fields. Any exception in the
        // handler is swallowed, so no dialog appears on failure.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] columns = new String[]{MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN};

                    // Has no selection, so every external video row comes back and the loop below
                    // picks out the match by comparing paths.
                    Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            columns, null, null, null);

                    // Wrapping inputPath in a File lets the comparison use File's normalised path
                    // form.
                    File temp = new File(inputPath);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String realPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                            // If several rows match, the last one wins. If none match, the fields
                            // keep their previous values, which are null on the first open.
                            if (realPath.equals(temp.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                // Setting mediaDuration here also changes the crop progress
                                // estimate, so opening this dialog before cropping affects that
                                // estimate.
                                mediaDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }

                    final View view = View.inflate(VideoCropActivity.this, R.layout.dialog_detail, null);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView address = (TextView) view.findViewById(R.id.address);
                    address.setVisibility(View.GONE);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    TextView width = (TextView) view.findViewById(R.id.width);
                    TextView height = (TextView) view.findViewById(R.id.height);
                    TextView duration = (TextView) view.findViewById(R.id.duration);
                    duration.setVisibility(View.VISIBLE);
                    TextView size = (TextView) view.findViewById(R.id.size);
                    TextView path = (TextView) view.findViewById(R.id.path);
                    LinearLayout ok = (LinearLayout) view.findViewById(R.id.ok);

                    // Strips the extension from the last dot, so clip.final.mp4 becomes
                    // clip.final. A name with no dot is kept as is, and a null name is shown as
                    // the text null.
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }
                    title.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // A null or non-numeric dateTaken makes Long.valueOf throw, and the catch
                        // shows failure instead.
                        time.setText(getResources().getString(R.string.image_time) + ": " + displayDateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        time.setText(getResources().getString(R.string.image_time) + ": " + "failure");
                    }

                    // When the frame came from the blank fallback, the placeholder's 1080 by 1920
                    // size would be misleading, so zeros are shown.
                    if (bitmapFallback) {
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0.0f));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0.0f));
                        duration.setText("Duration: " + "00:00");
                    } else {
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));

                        // The MediaStore duration is preferred. The probe result is used
                        // otherwise, and it is 0 if probing has not finished or failed.
                        if (mediaDuration != 0) {
                            duration.setText("Duration: " + LongToTimeUtils.formatTime(mediaDuration));
                        } else {
                            duration.setText("Duration: " + LongToTimeUtils.formatTime(ffprobeDuration));
                        }
                    }

                    if (fileSize != null) {
                        try {
                            // fileSize is in bytes, and sizes above 1024 KB are shown in MB. For
                            // example, 3145728 bytes is 3072 KB, which shows as 3.0 MB, while
                            // 524288 bytes shows as 512.0 KB.
                            if (Float.valueOf(fileSize) / 1024 > 1024) {
                                size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024 / 1024) + " MB");
                            } else {
                                size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024) + " KB");
                            }
                        } catch (Exception e) {
                            size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                        }
                    } else {
                        size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                    }
                    path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                    // A plain Dialog with a transparent window background. getIdentifier returns 0
                    // when the title divider id does not exist, so the lookup then returns null
                    // and the tint is skipped.
                    final Dialog dialog = new Dialog(VideoCropActivity.this);
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The window attributes are changed after show so that the 330 dp width and
                    // vertical centering apply to the shown window. Back dismisses the dialog, but
                    // a touch outside it does not.
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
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

        // Has three paths. After playback has ended, it restarts from zero after 400 ms. Otherwise
        // it toggles between pause and resume using isPlayingFlag and swaps the icon to match.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackEnded) {
                    // The restart is posted on the decor view, and each field is null-checked
                    // inside the runnable because the player may have been released by the time it
                    // runs.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackEnded = false;
                            isPlayingFlag = true;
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
                    if (isPlayingFlag) {
                        isPlayingFlag = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.play);
                        }
                    } else {
                        isPlayingFlag = true;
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

        // Converts the crop rectangle from screen pixels to video pixels, pauses playback, shows a
        // progress dialog and runs FFmpeg on a worker thread. The UI thread then saves the result
        // and opens ShareActivity.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float left = videoRect.left;
                float top = videoRect.top;
                float right = videoRect.right;
                float bottom = videoRect.bottom;

                RectF rectF = cropPanel.getCropRect();
                float left1 = rectF.left;
                float top1 = rectF.top;
                float right1 = rectF.right;
                float bottom1 = rectF.bottom;

                // These are offsets from the video's top-left corner on screen, still in view
                // pixels.
                cropLeft = left1 - left;
                cropTop = top1 - top;
                cropWidth = right1 - left1;
                cropHeight = bottom1 - top1;

                // The view keeps the video's aspect ratio, so one factor maps both axes: width is
                // used for landscape and height otherwise. The two inner branches give the same
                // mapping. Example: for 1920x1080 shown 1080 wide, the scale is 1920 / 1080, about
                // 1.78, so a crop 540 wide at x = 225 becomes 960 wide at x = 400.
                if (videoWidth > videoHeight) {
                    if (videoRect.width() > videoWidth) {
                        float scale = videoRect.width() / videoWidth;
                        cropLeft = cropLeft / scale;
                        cropTop = cropTop / scale;
                        cropWidth = cropWidth / scale;
                        cropHeight = cropHeight / scale;
                    } else {
                        float scale = videoWidth / videoRect.width();
                        cropLeft = cropLeft * scale;
                        cropTop = cropTop * scale;
                        cropWidth = cropWidth * scale;
                        cropHeight = cropHeight * scale;
                    }
                } else {
                    // Square and portrait videos scale by height. Example: for 1080x1920 shown
                    // 1500 high, the scale is 1.28, so a crop 600 high becomes 768.
                    if (videoRect.height() > videoHeight) {
                        float scale = videoRect.height() / videoHeight;
                        cropLeft = cropLeft / scale;
                        cropTop = cropTop / scale;
                        cropWidth = cropWidth / scale;
                        cropHeight = cropHeight / scale;
                    } else {
                        float scale = videoHeight / videoRect.height();
                        cropLeft = cropLeft * scale;
                        cropTop = cropTop * scale;
                        cropWidth = cropWidth * scale;
                        cropHeight = cropHeight * scale;
                    }
                }

                // Playback is paused so the preview does not keep running under the progress
                // dialog. If it has already ended, it is left alone.
                if (!playbackEnded) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                }

                // Passes about twice the clip length in milliseconds as the dialog's duration, so
                // a 30 s video gives 60000. If neither duration is known, 50000 is used.
                if (mediaDuration != 0) {
                    ProgressDialogUtils.showProgressDialogWithDuration(VideoCropActivity.this, Math.round(2 * mediaDuration), "Cropping video, please wait ...");
                } else if (ffprobeDuration != 0) {
                    ProgressDialogUtils.showProgressDialogWithDuration(VideoCropActivity.this, Math.round(2 * ffprobeDuration), "Cropping video, please wait ...");
                } else {
                    ProgressDialogUtils.showProgressDialogWithDuration(VideoCropActivity.this, Math.round(50000), "Cropping video, please wait ...");
                }

                // Below Q, FFmpeg writes straight to a public DCIM path. ConfigUtils' device check
                // picks DCIM/Camera, and other devices get the app's own DCIM subfolder. On Q the
                // output goes to outputVideoPath and is copied out afterwards.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ConfigUtils.isXiaomiDevice()) {
                        publicOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                + File.separator + "Camera"
                                + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                    } else {
                        publicOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                + File.separator + "CoolVideoEditor"
                                + File.separator + "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                    }
                }

                // FFmpeg.execute blocks until the command ends, so the whole encode runs here and
                // only the result handling returns to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // On Q this waits for the private copy. Below Q inputCopyThread is null,
                        // so the call returns at once.
                        awaitInputCopy();
                        String cropInputPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? inputVideoPath : legacyInputPath;
                        int rc;
                        // Large videos are first scaled down to a quarter of their size, so the crop area is scaled too
                        if (videoWidth * videoHeight >= ConfigUtils.BIG_VIDEO_SIZE) {
                            tempOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.mp4";

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (FFmpeg.execute(" -y -i " + inputVideoPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + tempOutputPath) == 0) {
                                    // From here on the crop command reads the scaled file instead of
                                    // the copied input. A failed run may leave an older temp.mp4,
                                    // so then the crop keeps its input.
                                    cropInputPath = tempOutputPath;
                                }
                            } else {
                                if (FFmpeg.execute(" -y -i " + legacyInputPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + tempOutputPath) == 0) {
                                    cropInputPath = tempOutputPath;
                                }
                            }

                            // When the crop reads the scaled file, this must run after the
                            // downscale and before the crop command, because the crop filter then
                            // sees a frame a quarter as wide and a quarter as high. A 960 px wide
                            // crop at x = 400 becomes 240 px wide at x = 100.
                            if (cropInputPath.equals(tempOutputPath)) {
                                cropWidth = cropWidth / 4;
                                cropHeight = cropHeight / 4;
                                cropLeft = cropLeft / 4;
                                cropTop = cropTop / 4;
                            }
                        }

                        // Passes the crop as crop=width:height:x:y using the float values as text,
                        // for example crop=960.0:540.0:400.0:0.0. -y lets FFmpeg overwrite an
                        // earlier output.txt at the same path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            rc = FFmpeg.execute(" -y -i " + cropInputPath + " -vf crop=" + cropWidth + ":" + cropHeight + ":" + cropLeft + ":" + cropTop + " -b:v " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + outputVideoPath);

                            // FFmpeg returns 0 on success and 255 when the run was cancelled. All
                            // three branches only log, and the result itself is acted on later
                            // through cropRc.
                            if (rc == 0) {
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == 255) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        } else {
                            // Below Q the command writes directly to publicOutputPath, so no copy
                            // step follows on success.
                            rc = FFmpeg.execute(" -y -i " + cropInputPath + " -vf crop=" + cropWidth + ":" + cropHeight + ":" + cropLeft + ":" + cropTop + " -b:v " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + publicOutputPath);

                            if (rc == 0) {
                                Log.i("ghost", "Command execution completed successfully.");
                            } else if (rc == 255) {
                                Log.i("ghost", "Command execution cancelled by user.");
                            } else {
                                Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                            }
                        }

                        // The return code is copied into a final local because the anonymous
                        // Runnable below can only read effectively final values.
                        final int cropRc = rc;
                        // Dialogs, toasts, starting activities and view changes must happen on the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtils.dismissProgressDialog();
                                String newVideoPath;

                                // On failure only the toast is shown. Nothing is saved or shared,
                                // but the delayed reset further down still runs.
                                if (cropRc != 0) {
                                    ToastDialogUtils.showToast(VideoCropActivity.this, getWindow().getDecorView(),
                                            "Crop Error!", ToastDialogUtils.Toast_LENGTH);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // The name is built once and used both for the copy into DCIM
                                    // and for newVideoPath, so the media update and ShareActivity
                                    // point at the copied file.
                                    if (ConfigUtils.isXiaomiDevice()) {
                                        String newVideoName = "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                                        newVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                                + File.separator + "Camera"
                                                + File.separator + newVideoName;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoCropActivity.this, outputVideoPath, newVideoName, "Camera");
                                    } else {
                                        String newVideoName = "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
                                        newVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                                                + File.separator + "CoolVideoEditor"
                                                + File.separator + newVideoName;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoCropActivity.this, outputVideoPath, newVideoName, "CoolVideoEditor");
                                    }
                                    // The private output is deleted only after the copy and the
                                    // media update have run on its public counterpart.
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), newVideoPath);
                                    FileUtils.delete(outputVideoPath);
                                    // ShareActivity gets the public path and a false
                                    // enter_from_camera flag.
                                    Intent videoShareIntent = new Intent(VideoCropActivity.this, ShareActivity.class);
                                    videoShareIntent.putExtra("extra_output", newVideoPath);
                                    videoShareIntent.putExtra("enter_from_camera", false);
                                    startActivity(videoShareIntent);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                } else {
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), publicOutputPath);
                                    Intent videoShareIntent = new Intent(VideoCropActivity.this, ShareActivity.class);
                                    videoShareIntent.putExtra("extra_output", publicOutputPath);
                                    videoShareIntent.putExtra("enter_from_camera", false);
                                    startActivity(videoShareIntent);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                }

                                // After 300 ms the zoomed preview is undone and the free crop
                                // option is clicked, which reopens the crop panel over the
                                // unscaled video.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVideoTransform();
                                        if (customCropButton != null) {
                                            customCropButton.performClick();
                                        }
                                    }
                                }, 300);
                            }
                        });
                    }
                }).start();
            }
        });

        // Applies the crop to the preview only. It hides the panel, clears every option's selected
        // styling, clips the TextureView to the crop rectangle and zooms it so the crop fills the
        // available space. Nothing is encoded here.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropPanel.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.VISIBLE);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);

                float left = videoRect.left;
                float top = videoRect.top;
                float right = videoRect.right;
                float bottom = videoRect.bottom;

                RectF rectF = cropPanel.getCropRect();
                float left1 = rectF.left;
                float top1 = rectF.top;
                float right1 = rectF.right;
                float bottom1 = rectF.bottom;

                // This uses the same view-pixel offsets as the crop handler, but they are not
                // converted to video pixels, because the clip and zoom below act on the view.
                cropLeft = left1 - left;
                cropTop = top1 - top;
                cropWidth = right1 - left1;
                cropHeight = bottom1 - top1;

                // The offsets from videoRect are used directly as the TextureView's local
                // coordinates. For example, with videoRect.top at 446 and the crop top at 500,
                // clipping starts 54 px down.
                textureView.setClipBounds(new Rect(Math.round(cropLeft), Math.round(cropTop), Math.round(cropLeft + cropWidth), Math.round(cropTop + cropHeight)));

                // These equal cropWidth and cropHeight and are read again here so the zoom can be
                // sized from the on-screen crop.
                float cropWidthOriginal = rectF.width();
                float cropHeightOriginal = rectF.height();
                // Scales the preview so the crop's longer side fills ScreenUtils.getScreenWidth() for a wide
                // crop, or ScreenUtils.getAppScreenHeight() minus ConvertUtils.dp2px(250) for a tall one. It also moves
                // the crop's centre onto the video's centre. The offset is multiplied by the scale
                // because the view scales around its centre pivot, which the code never changes.
                // Example: videoRect is 1080 wide, the crop runs from 100 to 500, and
                // ScreenUtils.getScreenWidth() is 1080. The crop centre is 300, the offset is 540 − 300 = 240,
                // the scale is 1080 / 400 = 2.7, and translationX is 648.
                try {
                    if (cropWidthOriginal >= cropHeightOriginal) {
                        float scale = ScreenUtils.getScreenWidth() / cropWidthOriginal;
                        float cropDistanceX = videoRect.width() / 2 - cropLeft - cropWidthOriginal / 2;
                        textureView.setTranslationX(cropDistanceX * scale);
                        float cropDistanceY = videoRect.height() / 2 - cropTop - cropHeightOriginal / 2;
                        textureView.setTranslationY(cropDistanceY * scale);
                        textureView.setScaleX(scale);
                        textureView.setScaleY(scale);
                    } else {
                        float scale = (ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250)) / cropHeightOriginal;
                        float cropDistanceX = videoRect.width() / 2 - cropLeft - cropWidthOriginal / 2;
                        textureView.setTranslationX(cropDistanceX * scale);
                        float cropDistanceY = videoRect.height() / 2 - cropTop - cropHeightOriginal / 2;
                        textureView.setTranslationY(cropDistanceY * scale);
                        textureView.setScaleX(scale);
                        textureView.setScaleY(scale);
                    }
                } catch (Exception e) {

                }
            }
        });

        // Progress is in milliseconds because onPlayerStateChanged sets the maximum to the
        // player's duration. Only user drags seek, and a drag also resumes playback and clears the
        // ended state.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        isPlayingFlag = true;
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

        // Opens the panel in free mode by passing -1 where the preset rows pass a
        // width-over-height ratio. Setup also clicks this row to show the panel initially.
        customCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cropButton is visible only after OK has zoomed the preview, so the zoom and clip
                // are undone before the panel is drawn over the unscaled video again.
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                cropPanel.setCropRatio(videoRect, -1);

                customCropIcon.setImageResource(R.drawable.ic_crop_free_select);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                // The selected label gets the colour value -12744197 and every other label is set
                // to white. Every ratio handler below follows the same pattern.
                customCropText.setTextColor(-12744197);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        // Square crop preset. It follows the same reset, show-panel and restyle sequence as the
        // free option, with a ratio of 1.
        crop11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // The ratio is width over height, so 1.0f keeps the crop square.
                cropPanel.setCropRatio(videoRect, 1.0f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1_select);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(-12744197);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop45Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 4 / 5 = 0.8, so the crop is four units wide for every five high.
                cropPanel.setCropRatio(videoRect, 0.8f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5_select);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(-12744197);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop43Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 4 / 3 as a float literal, a crop wider than high.
                cropPanel.setCropRatio(videoRect, 1.3333334f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3_select);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(-12744197);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop21Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 2.0f gives a crop twice as wide as it is high.
                cropPanel.setCropRatio(videoRect, 2.0f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1_select);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(-12744197);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop23Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 2 / 3 as a float, a crop taller than wide.
                cropPanel.setCropRatio(videoRect, 0.6666667f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3_select);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(-12744197);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        cropCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // The cover option passes a width-over-height ratio of 2.66.
                cropPanel.setCropRatio(videoRect, 2.66f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover_select);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(-12744197);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop169Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 16 / 9 as a float. 9:16 below uses the reciprocal, 0.5625.
                cropPanel.setCropRatio(videoRect, 1.7777778f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9_select);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(-12744197);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop916Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 9 / 16 = 0.5625, the tall counterpart of the 16:9 option.
                cropPanel.setCropRatio(videoRect, 0.5625f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16_select);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(-12744197);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop34Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 3 / 4 = 0.75, the tall counterpart of the 4:3 option.
                cropPanel.setCropRatio(videoRect, 0.75f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4_select);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(-12744197);
                crop32Text.setTextColor(Color.WHITE);
            }
        });

        crop32Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropButton.getVisibility() == View.VISIBLE) {
                    resetVideoTransform();
                }

                okButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                cropPanel.setVisibility(View.VISIBLE);
                // 3 / 2 = 1.5, the wide counterpart of the 2:3 option.
                cropPanel.setCropRatio(videoRect, 1.5f);

                customCropIcon.setImageResource(R.drawable.ic_crop_free);
                crop11Icon.setImageResource(R.drawable.ic_crop_1_1);
                crop45Icon.setImageResource(R.drawable.ic_crop_4_5);
                crop43Icon.setImageResource(R.drawable.ic_crop_4_3);
                crop21Icon.setImageResource(R.drawable.ic_crop_2_1);
                crop23Icon.setImageResource(R.drawable.ic_crop_2_3);
                cropCoverIcon.setImageResource(R.drawable.ic_crop_cover);
                crop169Icon.setImageResource(R.drawable.ic_crop_16_9);
                crop916Icon.setImageResource(R.drawable.ic_crop_9_16);
                crop34Icon.setImageResource(R.drawable.ic_crop_3_4);
                crop32Icon.setImageResource(R.drawable.ic_crop_3_2_select);

                customCropText.setTextColor(Color.WHITE);
                crop11Text.setTextColor(Color.WHITE);
                crop45Text.setTextColor(Color.WHITE);
                crop43Text.setTextColor(Color.WHITE);
                crop21Text.setTextColor(Color.WHITE);
                crop23Text.setTextColor(Color.WHITE);
                cropCoverText.setTextColor(Color.WHITE);
                crop169Text.setTextColor(Color.WHITE);
                crop916Text.setTextColor(Color.WHITE);
                crop34Text.setTextColor(Color.WHITE);
                crop32Text.setTextColor(-12744197);
            }
        });

        // extractFrame handles its own failures by returning a blank bitmap, so this catch covers
        // errors in the sizing, player or panel steps that follow.
        try {
            Bitmap bitmap = extractFrame(inputPath);
            // The bitmap's size stands for the video's pixel size in every later crop conversion
            // and in the large-video check.
            videoWidth = bitmap.getWidth() * 1.0f;
            videoHeight = bitmap.getHeight() * 1.0f;

            // For landscape, the view spans ScreenUtils.getScreenWidth() and the height follows the aspect
            // ratio. The leftover of ScreenUtils.getAppScreenHeight() − ConvertUtils.dp2px(250) is split evenly above
            // and below. Example: for 1920x1080 the ratio is about 1.78, so if ScreenUtils.getScreenWidth() is
            // 1080 the height is 608.
            if (videoWidth >= videoHeight) {
                float scale = videoWidth / videoHeight * 1.0f;
                FrameLayout.LayoutParams paragrams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                paragrams.width = ScreenUtils.getScreenWidth();
                paragrams.height = Math.round(ScreenUtils.getScreenWidth() / scale);
                textureView.setLayoutParams(paragrams);
                // All the operands are ints, so the halving is integer division. With 1500 px
                // available and a view 608 high, the top is (1500 − 608) / 2 = 446 and the bottom
                // is 1054.
                float left = (ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250) - Math.round(ScreenUtils.getScreenWidth() / scale)) / 2;
                float right = ScreenUtils.getScreenWidth();
                float bottom = left + Math.round(ScreenUtils.getScreenWidth() / scale);
                videoRect.set(0, left, right, bottom);
            } else {
                // For portrait or square video, the height is fixed to the screen height minus 250
                // dp and the width follows. Example: for 1080x1920 with 1500 px available, the
                // width is 844 and left is (1080 − 844) / 2 = 118, so videoRect runs from 118 to
                // 962.
                float scale = videoHeight / videoWidth * 1.0f;
                FrameLayout.LayoutParams paragrams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                paragrams.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250)) / scale);
                paragrams.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250);
                textureView.setLayoutParams(paragrams);
                float left = (ScreenUtils.getScreenWidth() - Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250)) / scale)) / 2;
                float right = left + Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250)) / scale);
                float bottom = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(250);
                videoRect.set(left, 0, right, bottom);
            }

            // Playback is not attached here. The player is connected to the view in
            // onSurfaceTextureAvailable once the surface exists.
            textureView.setSurfaceTextureListener(this);

            // The player is built and prepared before the surface exists, so buffering can start
            // early.
            player = ExoPlayerFactory.newSimpleInstance(this);

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));

            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(inputUri);

            player.prepare(mediaSource);
            player.addListener(VideoCropActivity.this);

            // Probes duration and bitrate off the main thread. On Q it first joins the copy.
            // Duration arrives as seconds in text: 12.345 becomes 12345 ms and 12 becomes 12000.
            // Twice the probed bitrate, for example 2500000 becoming 5000000, is then used for
            // encoding.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            awaitInputCopy();
                            MediaInformation mediaInformation = FFprobe.getMediaInformation(inputVideoPath);

                            String duration = mediaInformation.getDuration();
                            if (duration.contains(".")) {
                                float newDuration = Float.parseFloat(duration) * 1000;
                                ffprobeDuration = (long) newDuration;
                            } else {
                                ffprobeDuration = Long.valueOf(mediaInformation.getDuration()) * 1000;
                            }
                            bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                        } else {
                            MediaInformation mediaInformation = FFprobe.getMediaInformation(legacyInputPath);

                            String duration = mediaInformation.getDuration();
                            if (duration.contains(".")) {
                                float newDuration = Float.parseFloat(duration) * 1000;
                                ffprobeDuration = (long) newDuration;
                            } else {
                                ffprobeDuration = Long.valueOf(mediaInformation.getDuration()) * 1000;
                            }
                            bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                        }
                    } catch (Exception | Error e) {
                        ffprobeDuration = 0;
                        bitrate = 5000000L;
                    }
                }
            }).start();

            // The panel is bounded by the video's on-screen area before it is shown. The click
            // then puts it into free mode with the custom option selected.
            cropPanel.setCropRect(videoRect);
            cropPanel.setVisibility(View.VISIBLE);

            customCropButton.performClick();
        } catch (Exception e) {
            // Setup stopped part way, so the default bitrate is restored and the error image and
            // toast are shown. The nested catch keeps a failure here from escaping onCreate.
            try {
                bitrate = 5000000L;
                playButton.setImageResource(R.drawable.play);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(VideoCropActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Nulls the field so the many player != null checks skip a released player. It is called from
     * onDestroy, onPlayerError and onRestart.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(VideoCropActivity.this);
            player = null;
        }
    }

    /**
     * Hold view pixels after the OK handler. The crop handler converts them to video pixels, and
     * the encoding thread quarters them when the scaled file is used.
     */
    private float cropLeft, cropTop, cropWidth, cropHeight;

    /**
     * Blocks the calling thread until the private copy has finished. If the wait is interrupted,
     * it restores the thread's interrupt flag and returns without waiting further.
     */
    private void awaitInputCopy() {
        try {
            if (inputCopyThread != null) {
                inputCopyThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Undoes everything the OK handler applied, both translation and scale, and removes the clip.
     */
    private void resetVideoTransform() {
        if (textureView != null) {
            textureView.setTranslationX(0);
            textureView.setTranslationY(0);
            textureView.setScaleX(1.0f);
            textureView.setScaleY(1.0f);
            textureView.setClipBounds(null);
        }
    }

    /**
     * Returns a frame for sizing. It tries MediaMetadataRetriever first (no frame is a failure), then
     * an FFmpeg grab of one frame 2 s in, written to framePath. If both fail, it returns a blank 1080x1920 RGB_565
     * bitmap and sets bitmapFallback. On Q the FFmpeg step reads inputVideoPath, not the argument.
     */
    public Bitmap extractFrame(String videoFilePath) {
        try {
            // Cleared at the start of each call so a result from an earlier call does not linger.
            bitmapFallback = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                // On Q the retriever reads through the content Uri for the path, so this first
                // attempt does not wait for the private copy.
                Uri selectedVideoUri = SaveBitmapUtils.getVideoContentUri(this, videoFilePath);
                media.setDataSource(this, selectedVideoUri);
                Bitmap bitmap = media.getFrameAtTime();
                media.release();
                // The throw sends a null frame into the same FFmpeg fallback used for retriever
                // errors.
                if (bitmap == null) {
                    throw new IllegalStateException("No frame");
                }
                return bitmap;
            } else {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(videoFilePath);
                Bitmap bitmap = media.getFrameAtTime();
                media.release();
                if (bitmap == null) {
                    throw new IllegalStateException("No frame");
                }
                return bitmap;
            }
        } catch (Exception e) {
            try {
                bitmapFallback = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    awaitInputCopy();
                    // With -ss after -i, FFmpeg decodes to the 2 s mark and keeps one frame, since
                    // -vframes is 1, written as a still image to framePath. Joining the copy first
                    // blocks this thread, the main thread during setup, until the copy finishes.
                    int rc = FFmpeg.execute(" -y -i " + inputVideoPath + " -f image2 -ss 00:00:02 -vframes 1 " + framePath);

                    if (rc == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                } else {
                    int rc = FFmpeg.execute(" -y -i " + videoFilePath + " -f image2 -ss 00:00:02 -vframes 1 " + framePath);

                    if (rc == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (rc == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                    }
                }
                // If FFmpeg wrote nothing, decodeFile returns null and the copy call below throws,
                // which leads to the blank bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(framePath);
                // A mutable copy goes to playErrorImage before framePath is passed to FileUtils.delete.
                playErrorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                FileUtils.delete(framePath);
                return bitmap;
            } catch (Exception e1) {
                // The blank 1080 by 1920 bitmap lets setup continue with a portrait layout, and
                // the flag tells the info dialog not to trust its size.
                bitmapFallback = true;
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    /**
     * Registers the finish receiver, sets the working paths and builds the screen. The paths must
     * be set before setupActivityContent because its copy thread and extractFrame use them. Any
     * exception is swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

            // These paths live under app-specific external storage, which is where the Q branch
            // copies and encodes.
            inputVideoPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_crop" + File.separator + "input.mp4";
            outputVideoPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_crop" + File.separator + "output.mp4";
            framePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";

            setContentView(R.layout.activity_video_crop);
            setupActivityContent();

            // Drops the window background drawable once the layout has been set.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {

        }
    }

    /**
     * Releases the player, stops progress polling, unregisters the receiver and deletes the
     * working copies and temporary outputs. The try keeps a failing step from crashing teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            releasePlayer();
            inputUri = null;

            // Removes any queued tick so the polling loop stops and does not touch views after
            // destroy.
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }

            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }

            FileUtils.delete(inputVideoPath);
            FileUtils.delete(outputVideoPath);
            FileUtils.delete(tempCopyPath);
            FileUtils.delete(tempOutputPath);
        } catch (Exception e) {

        }
    }

    /**
     * Polling loop on the main thread. Each tick copies the player position into the label and the
     * seek bar, then schedules the next tick in 100 ms. Removing pending ticks first keeps at most
     * one queued, so repeated starts collapse into a single loop.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.formatTime(position));
                    videoSeekBar.setProgress((int) position);
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    /**
     * Lets other screens close this one by sending a local broadcast with the
     * RECEIVER_FINISH_ACTIVITY action, using the same exit animation as the cancel button.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                        VideoCropActivity.this.finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        }
    };

    /**
     * Back closes the screen with the exit animation and consumes the key, and all other keys go
     * to the default handling.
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
     * Ends the analytics page and session, then pauses playback unless it has already ended, and
     * sets the icon to play.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoCropActivity");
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
     * Releases the player and shows the error image. After a stop the toast is skipped. Later
     * player calls find null and do nothing until onRestart builds a new player.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            playErrorImage.setVisibility(View.VISIBLE);
            if (!wasStopped) {
                ToastDialogUtils.showToast(VideoCropActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {

        }
    }

    /**
     * STATE_READY happens after preparation and after seeks, and each time it refreshes the
     * duration, position and seek bar range and starts the polling loop. STATE_ENDED marks the end
     * and stops polling one second later.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(LongToTimeUtils.formatTime(position));
                    durationText.setText(LongToTimeUtils.formatTime(duration));
                    videoSeekBar.setMax((int) duration);
                    videoSeekBar.setProgress((int) position);
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            case Player.STATE_ENDED:
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.play);
                }
                playbackEnded = true;
                // The one-second delay lets the polling loop show the final position before it is
                // stopped.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null) {
                            progressHandler.removeMessages(0);
                        }
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the player from inputUri when the activity returns from stopped and attaches it to
     * the existing TextureView straight away. Playback restarts from zero.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(inputUri);
        player.prepare(mediaSource);
        player.addListener(VideoCropActivity.this);
        player.setVideoTextureView(textureView);
        player.seekTo(0);
        player.setPlayWhenReady(true);
        isPlayingFlag = true;
        playbackEnded = false;
    }

    /**
     * Resumes the analytics session and starts playback, restarting from zero if it had ended, and
     * shows the stop icon in both cases.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoCropActivity");
        MobclickAgent.onResume(this);

        if (playbackEnded) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            isPlayingFlag = true;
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
    }

    /**
     * Marks the activity as having been stopped, which silences later error toasts.
     */
    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }

    /**
     * First point at which the player can render. The player is bound to the view and playback
     * starts from zero.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
        if (player != null) {
            player.setVideoTextureView(textureView);
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(LongToTimeUtils.formatTime(0));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
    }

    /**
     * Returns false, so by TextureView's contract the view does not release the SurfaceTexture
     * itself when this callback returns.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
