/*
 * Lets the user mark up to ten time ranges of one video, previews them back to back as an
 * ExoPlayer playlist, and exports them with FFmpeg by cutting each range into a temp file and
 * joining the files with the concat demuxer. onCreate runs setupVideoTrim, and the first onResume
 * gets the duration from FFprobe and then calls initRangeBars. Drag callbacks from the range bars
 * store new times in the start/end fields and rebuild that segment's ClippingMediaSource; release
 * callbacks call updatePlayerSource to re-prepare the player. The visibility of rangeLayout2 to
 * rangeLayout10 is the shared state that sets the segment count for playback, seeking, progress
 * display and export.
 */
package com.video.editor.videotrimandcrop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.arthenica.mobileffmpeg.Config;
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
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.adapter.VideoTrimRvAdapter;
import com.video.editor.bean.VideoEditInfo;
import com.video.editor.cool.R;
import com.video.editor.util.ExtractFrameThreadForTrim;
import com.video.editor.view.VideoThumbSpacingItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Implements one listener interface per range bar class, because each bar reports through its own
 * numbered callbacks (onTrimStartNChanged, onTrimEndNChanged, onTrimReleaseN), and this activity
 * handles all of them. It also listens to the preview surface and to the player's state and
 * errors.
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Player.EventListener,
        VideoTrimRangeBar1.IVideoTrimRangeBarListener,
        VideoTrimRangeBar2.IVideoTrimRangeBarListener,
        VideoTrimRangeBar3.IVideoTrimRangeBarListener,
        VideoTrimRangeBar4.IVideoTrimRangeBarListener,
        VideoTrimRangeBar5.IVideoTrimRangeBarListener,
        VideoTrimRangeBar6.IVideoTrimRangeBarListener,
        VideoTrimRangeBar7.IVideoTrimRangeBarListener,
        VideoTrimRangeBar8.IVideoTrimRangeBarListener,
        VideoTrimRangeBar9.IVideoTrimRangeBarListener,
        VideoTrimRangeBar10.IVideoTrimRangeBarListener {

    /**
     * Set to true when the duration probe fails in onResume and to false when it succeeds. While
     * it is true, the save thread re-encodes the whole input with no -ss or -t, because no ranges
     * were ever set up and the range controls are hidden.
     */
    private boolean initFailed = false;
    /**
     * Set to true on STATE_ENDED. While it is set, the play button and onResume restart from clip
     * 0 at 0 ms instead of toggling, and onPause and the save button skip pausing. A user seek or
     * a playlist rebuild clears it.
     */
    private boolean isPaused;
    /**
     * Video length in milliseconds. The probe threads write it and the UI thread reads it, which
     * is why it is volatile. It stays 0 until a probe succeeds, and the API 29+ path in onResume
     * treats 0 as a failed probe.
     */
    private volatile long videoDurationMs;
    /**
     * Pixel size of the bitmap returned by getFirstFrame, kept as floats. It sets the SurfaceView
     * size in setupVideoTrim, and in the save thread it decides whether the input is first scaled
     * to a quarter of each side.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * Containers for the ten segment editors. addButton turns the first GONE one among layouts 2
     * to 10 VISIBLE, and every branch in this class reads the highest visible one as the number of
     * segments in use. Segment 1 is part of every playlist.
     */
    private LinearLayout rangeLayout1;
    private LinearLayout rangeLayout2;
    private LinearLayout rangeLayout3;
    private LinearLayout rangeLayout4;
    private LinearLayout rangeLayout5;
    private LinearLayout rangeLayout6;
    private LinearLayout rangeLayout7;
    private LinearLayout rangeLayout8;
    private LinearLayout rangeLayout9;
    private LinearLayout rangeLayout10;
    /**
     * Source for every preview MediaSource. It always points at the user's chosen file, never at
     * the private copy or the scaled temp file used by the export.
     */
    private Uri videoUri;
    /**
     * FFmpeg input below API 29. It starts as inputFilePath, may be swapped for copiedInputPath in
     * setupVideoTrim, and may be swapped again for tempOutputPath when a large video is scaled
     * during save.
     */
    private String inputPath;
    /**
     * Extension used for every output file name built here; always ".mp4".
     */
    private String fileExtension;
    /**
     * API 29+ only: the file FFmpeg finally writes in app-private storage. After a successful
     * export the UI thread copies it into public DCIM under a timestamped name.
     */
    private String outputPath;
    /**
     * Below API 29, a copy of the input under the fixed name video_trim.<ext>, made when the
     * original path could break the space-joined FFmpeg command. onDestroy deletes it.
     */
    private String copiedInputPath;
    /**
     * Path from the input_file_path extra. It feeds videoUri, the first-frame lookup, the API 29+
     * private copy, and the path stored in videoBean.
     */
    private String inputFilePath;
    /**
     * Below API 29 only: the public DCIM file that FFmpeg writes directly. It is named when save
     * is tapped, so the stamp is the start time of the export.
     */
    private String finalOutputPath;
    /**
     * Produces the yyyyMMdd_HHmmss stamp in Cool_VID_ file names; names made in the same second
     * are equal.
     */
    private SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Turns millisecond values into HH:mm:ss.SSS strings for FFmpeg's -ss and -t. Its time zone is
     * replaced in the save thread right before the strings are made.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private TextView saveButton;
    private FrameLayout playerContainer;
    private ImageView playButton;
    private TextView positionText;
    private TextView totalTimeText;
    private ImageView cancelButton;
    private LinearLayout addButton;
    private SeekBar seekBar;
    /**
     * Spinner shown on API 29+ while onResume waits for probeThread to finish copying and probing.
     */
    private RotateLoading loadingView;
    /**
     * Preview player. releasePlayer sets it to null, and onPlayerError and onDestroy call
     * releasePlayer, so most code checks it before use. onRestart builds a new one.
     */
    private SimpleExoPlayer player;
    /**
     * Shared by every ProgressiveMediaSource built for the clip sources, together with
     * dataSourceFactory below.
     */
    private ExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;
    /**
     * Playlist currently prepared in the player, rebuilt by updatePlayerSource. The save button
     * reads its size to estimate the export time.
     */
    private ConcatenatingMediaSource concatSource;
    /**
     * One clip per segment. Each wraps the whole video with start and end in microseconds, that is
     * the millisecond fields times 1000. A drag callback replaces its clip, but the player sees
     * the change only when updatePlayerSource runs again.
     */
    private ClippingMediaSource clipSource1;
    private ClippingMediaSource clipSource2;
    private ClippingMediaSource clipSource3;
    private ClippingMediaSource clipSource4;
    private ClippingMediaSource clipSource5;
    private ClippingMediaSource clipSource6;
    private ClippingMediaSource clipSource7;
    private ClippingMediaSource clipSource8;
    private ClippingMediaSource clipSource9;
    private ClippingMediaSource clipSource10;
    /**
     * Thumbnail strips with trim handles, one per segment. All ten share trimAdapter and
     * thumbSpacingDecoration, and each reports drags through its own numbered callbacks.
     */
    private VideoTrimRangeBar1 rangeBar1;
    private VideoTrimRangeBar2 rangeBar2;
    private VideoTrimRangeBar3 rangeBar3;
    private VideoTrimRangeBar4 rangeBar4;
    private VideoTrimRangeBar5 rangeBar5;
    private VideoTrimRangeBar6 rangeBar6;
    private VideoTrimRangeBar7 rangeBar7;
    private VideoTrimRangeBar8 rangeBar8;
    private VideoTrimRangeBar9 rangeBar9;
    private VideoTrimRangeBar10 rangeBar10;
    /**
     * Quarter-size copy that the save thread makes of inputs at or above
     * ConfigUtils.BIG_VIDEO_SIZE pixels. onDestroy deletes it.
     */
    private String tempOutputPath;
    /**
     * FFmpeg input on API 29+: the private copy written by probeThread. A successful downscale
     * during save replaces it with tempOutputPath.
     */
    private String workingInputPath;
    /**
     * Value passed to FFmpeg's -b. It starts at 5,000,000. A successful probe sets twice the
     * probed bitrate, and the failure fallback in onResume puts 5,000,000 back.
     */
    private long bitrate = 5000000;
    /**
     * Output frame rate passed to -r and also the -g keyframe interval, so every exported cut has
     * a keyframe every 30 frames.
     */
    private int frameRate = 30;
    /**
     * Play/pause toggle used by the play button while playback has not ended; seeks and playlist
     * rebuilds set it to true.
     */
    private boolean isPlaying = true;
    /**
     * Made visible when the player cannot be set up or reports an error. getFirstFrame's FFmpeg
     * fallback also puts its decoded frame here.
     */
    private ImageView playErrorImage;
    /**
     * Preview surface; setupVideoTrim sizes it from the first frame, and surfaceCreated hands its
     * surface to the player.
     */
    private SurfaceView surfaceView;
    /**
     * Scrolling container around the editors. Drag callbacks turn its scrolling off so a handle
     * drag is not taken as a scroll; release callbacks turn it back on.
     */
    private VideoTrimScrollView trimScrollView;
    /**
     * One thumbnail adapter for all ten strips. adapterHandler appends frames to it and
     * initRangeBars clears it first.
     */
    private VideoTrimRvAdapter trimAdapter;
    /**
     * Spacing of 40 dp on each side, added to every strip; the same 80 dp is taken off the screen
     * width for the trim area.
     */
    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    /**
     * Segment times in milliseconds of the source video, one start/end pair per segment 1 to 10.
     * initRangeBars sets each pair to 0 and the full duration, and drag callbacks change them. A
     * segment's length end − start is its share of the merged timeline used by the seek bar.
     */
    private long firstRangeStart;
    private long firstRangeEnd;
    private long secondRangeStart;
    private long secondRangeEnd;
    private long segmentStart3;
    private long segmentEnd3;
    private long fourthRangeStart;
    private long fourthRangeEnd;
    private long fifthRangeStart;
    private long fifthRangeEnd;
    private long segmentStart6;
    private long segmentEnd6;
    private long segmentStart7;
    private long segmentEnd7;
    private long eighthRangeStart;
    private long eighthRangeEnd;
    private long ninthRangeStart;
    private long ninthRangeEnd;
    private long segmentStart10;
    private long segmentEnd10;
    /**
     * Per-segment labels: the full video length, the current start and the current end, all
     * formatted by LongToTimeUtils.timeParse.
     */
    private TextView totalTimeOne;
    private TextView startTimeOne;
    private TextView endTimeOne;
    private TextView totalTimeTwo;
    private TextView startTimeTwo;
    private TextView endTimeText2;
    private TextView totalTimeThree;
    private TextView startTimeThree;
    private TextView endTimeText3;
    private TextView totalTimeFour;
    private TextView startTimeFour;
    private TextView endTimeFour;
    private TextView totalTimeFive;
    private TextView startTimeFive;
    private TextView endTimeFive;
    private TextView totalTimeSix;
    private TextView startTimeSix;
    private TextView endTimeSix;
    private TextView totalTimeSeven;
    private TextView startTimeSeven;
    private TextView endTimeSeven;
    private TextView totalTimeEight;
    private TextView startTimeEight;
    private TextView endTimeEight;
    private TextView totalTimeNine;
    private TextView startTimeNine;
    private TextView endTimeNine;
    private TextView totalTimeTen;
    private TextView startTimeTen;
    private TextView endTimeTen;
    /**
     * True until the first onResume probes the duration. Because it is static, every instance of
     * this activity shares it; onDestroy puts it back to true so the next instance probes again.
     */
    private static boolean isFirstResume = true;
    /**
     * Path of video.jpg in app external files, set in onCreate. getFirstFrame's FFmpeg fallback
     * writes a frame there, decodes it and deletes the file.
     */
    private String mimeType;
    /**
     * Set in onStop; while it is true, onPlayerError shows no toast. Nothing in this class sets it
     * back to false.
     */
    private boolean stopped = false;
    /**
     * Thread started by initRangeBars that produces the strip thumbnails and posts them to
     * adapterHandler.
     */
    private ExtractFrameThreadForTrim frameExtractThread;
    /**
     * Description of the input (path, duration, start 0) passed to the thumbnail thread. It is
     * built once, after the first successful probe, and kept after that.
     */
    private VideoBean videoBean;
    /**
     * API 29+ thread started in setupVideoTrim that copies and probes the input. onResume joins it
     * before reading videoDurationMs.
     */
    private Thread probeThread;

    // Every 100 ms, maps the player's position in the merged clips onto the seek bar, the time text and the active range bar
    private Handler progressHandler = new Handler() {
        // The Handler is built without a Looper argument, so it uses the looper of the thread that
        // builds the activity, the main thread. That lets each tick update views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is used. STATE_READY sends it, each tick queues the next one, and
            // save, STATE_ENDED and onDestroy remove it.
            if (msg.what == 0) {
                if (player == null)
                    return;
                // Each clip in the concatenation has exactly one period, so this index is also the
                // index of the clip now playing, counted from 0.
                int currentPeriodIndex = player.getCurrentPeriodIndex();
                // Position inside the current clip, counted from the clip's own start, not from
                // the start of the source video.
                long currentPosition = player.getCurrentPosition();


                // One segment: the player timeline is segment 1 itself, so the position maps
                // straight onto the seek bar and time text.
                if (rangeLayout2.getVisibility() == View.GONE &&
                        rangeLayout3.getVisibility() == View.GONE &&
                        rangeLayout4.getVisibility() == View.GONE &&
                        rangeLayout5.getVisibility() == View.GONE &&
                        rangeLayout6.getVisibility() == View.GONE &&
                        rangeLayout7.getVisibility() == View.GONE &&
                        rangeLayout8.getVisibility() == View.GONE &&
                        rangeLayout9.getVisibility() == View.GONE &&
                        rangeLayout10.getVisibility() == View.GONE) {
                    seekBar.setProgress((int) currentPosition);
                    positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                    // Range bars work in source-video time, so the clip start is added back.
                    // Example: segment 1 starts at 2000 and the position is 1500, so the marker
                    // goes to 3500.
                    rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                } else {

                    // Two segments. In clip 1 the seek bar adds the length of segment 1. Example:
                    // segment 1 is 2000–5000 and segment 2 is 8000–10000; clip 1 at 500 gives
                    // progress 3000 + 500 = 3500 and a rangeBar2 marker at 8500.
                    if (rangeLayout2.getVisibility() == View.VISIBLE &&
                            rangeLayout3.getVisibility() == View.GONE &&
                            rangeLayout4.getVisibility() == View.GONE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        // Clip 0 needs no offset in any of the blocks below; it is handled the
                        // same way as the single-segment case.
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        }
                    }

                    // Three segments. Clip 2 adds the lengths of segments 1 and 2 before its own
                    // position.
                    if (rangeLayout3.getVisibility() == View.VISIBLE &&
                            rangeLayout4.getVisibility() == View.GONE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else {
                            // Example: segment lengths 3000 and 2000, clip 2 at 700: progress is
                            // 3000 + 700 + 2000 = 5700, and the time text shows 5.7 s.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        }
                    }

                    // Four segments. Each branch adds the summed lengths of all clips before the
                    // current one to the position inside it.
                    if (rangeLayout4.getVisibility() == View.VISIBLE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else {
                            // In this block any index from 3 upward lands in the else, so the last
                            // clip takes the summed length of segments 1 to 3 as its offset.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        }
                    }

                    // Five segments, the same scheme with one more length in the offset for each
                    // later clip.
                    if (rangeLayout5.getVisibility() == View.VISIBLE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        } else {
                            // Example with four earlier segments of 1000 ms each: clip 4 at 250
                            // gives progress 4250, and rangeBar5's marker sits 250 ms past
                            // fifthRangeStart.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.updatePlayPosition((int) (fifthRangeStart + currentPosition));
                        }
                    }

                    // Six segments. The offset of clip k is the sum of the lengths of segments 1
                    // to k.
                    if (rangeLayout6.getVisibility() == View.VISIBLE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.updatePlayPosition((int) (fifthRangeStart + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.updatePlayPosition((int) (segmentStart6 + currentPosition));
                        }
                    }

                    // Seven segments, one more branch than the six-segment block.
                    if (rangeLayout7.getVisibility() == View.VISIBLE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.updatePlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.updatePlayPosition((int) (segmentStart6 + currentPosition));
                        } else {
                            // Example with six earlier segments of 1000 ms each: clip 6 at 250
                            // gives progress 6250, and rangeBar7's marker goes to segmentStart7 +
                            // 250.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.updatePlayPosition((int) (segmentStart7 + currentPosition));
                        }
                    }

                    // Eight segments.
                    if (rangeLayout8.getVisibility() == View.VISIBLE &&
                            rangeLayout9.getVisibility() == View.GONE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.updatePlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.updatePlayPosition((int) (segmentStart6 + currentPosition));
                        } else if (currentPeriodIndex == 6) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.updatePlayPosition((int) (segmentStart7 + currentPosition));
                        } else {
                            // Clip 7 offset is the summed length of segments 1 to 7. Example with
                            // seven 500 ms segments and position 100: progress 3600.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            rangeBar8.updatePlayPosition((int) (eighthRangeStart + currentPosition));
                        }
                    }

                    // Nine segments. Only layout 10 remains to be checked as GONE.
                    if (rangeLayout9.getVisibility() == View.VISIBLE &&
                            rangeLayout10.getVisibility() == View.GONE) {
                        // Same clip-0 mapping as every other block; the nine-segment block only
                        // adds branches for clips 7 and 8.
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.updatePlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.updatePlayPosition((int) (segmentStart6 + currentPosition));
                        } else if (currentPeriodIndex == 6) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.updatePlayPosition((int) (segmentStart7 + currentPosition));
                        } else if (currentPeriodIndex == 7) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            rangeBar8.updatePlayPosition((int) (eighthRangeStart + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            rangeBar9.updatePlayPosition((int) (ninthRangeStart + currentPosition));
                        }
                    }

                    // Ten segments: the only case where rangeLayout10 is visible, so no higher
                    // layout needs checking.
                    if (rangeLayout10.getVisibility() == View.VISIBLE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.updatePlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.updatePlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.updatePlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.updatePlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.updatePlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.updatePlayPosition((int) (segmentStart6 + currentPosition));
                        } else if (currentPeriodIndex == 6) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.updatePlayPosition((int) (segmentStart7 + currentPosition));
                        } else if (currentPeriodIndex == 7) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            rangeBar8.updatePlayPosition((int) (eighthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 8) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            rangeBar9.updatePlayPosition((int) (ninthRangeStart + currentPosition));
                        } else {
                            // Clip 9 offset is the summed length of segments 1 to 9. Example with
                            // nine 2000 ms segments and position 400: progress 18400.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) + (ninthRangeEnd - ninthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) + (ninthRangeEnd - ninthRangeStart)));
                            rangeBar10.updatePlayPosition((int) (segmentStart10 + currentPosition));
                        }
                    }
                }

                // Removing pending ticks before queueing the next keeps one 100 ms chain, even
                // when STATE_READY fires again after a seek and sends its own message.
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Closes this screen when a local broadcast with action RECEIVER_FINISH_ACTIVITY arrives.
     * onCreate registers it with LocalBroadcastManager and onDestroy unregisters it.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and null actions are ignored before the action string is compared.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                finish();
                // Zero enter animation and R.anim.activity_out as the exit, the same pair used by
                // the cancel button and the back key.
                overridePendingTransition(0, com.video.editor.cool.R.anim.activity_out);
            }
        }
    };

    /**
     * Bound to the main looper so the thumbnail thread can post here while the adapter is changed
     * on the UI thread.
     */
    private Handler adapterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // msg.obj carries one VideoEditInfo per extracted frame; adding it to the shared
                // adapter shows it in all ten strips at once.
                VideoEditInfo info = (VideoEditInfo) msg.obj;
                trimAdapter.addItem(info);
            }
        }
    };


    /**
     * Builds the screen in one pass and is called from onCreate after setContentView, because it
     * looks up views. It prepares the FFmpeg input for the API level, finds the views, configures
     * the ten range bars, wires the buttons and seek bar, sizes the surface from the first frame,
     * creates a player for the full video and shows the first-open tip.
     */
    private void setupVideoTrim() {

        inputFilePath = getIntent().getStringExtra("input_file_path");
        fileExtension = ".mp4";

        // On API 29+ the input is copied to app-private storage and probed on probeThread so
        // onCreate does not wait; onResume joins this thread before using the duration.
        if (Build.VERSION.SDK_INT >= 29) {
            probeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both paths sit under CoolVideoEditor/video_trim in app external files with
                    // fixed names, so every instance reuses them; onDestroy deletes both.
                    workingInputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_trim" + File.separator + "input.mp4";
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "video_trim" + File.separator + "output.mp4";

                    // A placeholder video from emptyVideo/empty.mp4 is copied to workingInputPath
                    // first, then the real copy is written to the same path.
                    String emptyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp4";
                    FileUtils.copy(emptyPath, workingInputPath);

                    // The chosen video is copied into workingInputPath; FFprobe here and every
                    // FFmpeg run on API 29+ read this copy.
                    SaveBitmapUtils.copyVideoFromPublicToPrivate(VideoTrimAndMergeActivity.this, inputFilePath, workingInputPath);

                    try {
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(workingInputPath);
                        // FFprobe gives the duration in seconds as text. With a decimal point it
                        // is parsed as a float, so "12.345" becomes 12345 ms; otherwise it is read
                        // as a whole number, so "12" becomes 12000 ms.
                        String durationStr = mediaInformation.getDuration();
                        if (durationStr != null && durationStr.contains(".")) {
                            float duration = Float.parseFloat(durationStr) * 1000;
                            videoDurationMs = (long) duration;
                        } else {
                            videoDurationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                        }
                        // Export uses twice the probed bitrate. Example: "1500000" becomes
                        // 3000000. If this parse throws, the duration is already set, the
                        // exception is swallowed and bitrate keeps its current value.
                        bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;
                    } catch (Exception e) {
                    }
                }
            });
            // Started before any views are looked up; all results reach the UI only through the
            // join in onResume.
            probeThread.start();
        } else {
            // Below API 29, FFmpeg reads the original path unless it has to be copied to a plain
            // name.
            inputPath = inputFilePath;
            String tempStr = FileUtils.getFileName(inputFilePath);
            // The FFmpeg commands are built by joining parts with single spaces, so a space in the
            // file name, or whitespace, quotes or a backslash anywhere in the path, makes the file
            // get copied to a plain name first.
            if (tempStr.contains(" ") || containsArgumentDelimiter(inputPath)) {
                // Extension after the last dot with everything but ASCII letters and digits
                // removed. Example: "/m/a b.MP4" gives "MP4", and the copy is video_trim.MP4 in
                // app external files.
                String extension = inputPath.substring(inputPath.lastIndexOf(".") + 1).replaceAll("[^A-Za-z0-9]", "");
                copiedInputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "video_trim." + extension;
                FileUtils.copy(inputPath, copiedInputPath);
                inputPath = copiedInputPath;
            }
        }

        // From API 24 the preview reads a content URI resolved by SaveBitmapUtils from the path;
        // on older versions the path is parsed straight into a Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            videoUri = SaveBitmapUtils.getVideoContentUri(VideoTrimAndMergeActivity.this, inputFilePath);
        } else {
            videoUri = Uri.parse(inputFilePath);
        }

        // Both factories are kept in fields because every clip source built later by addButton,
        // initRangeBars and the drag callbacks reuses them.
        extractorsFactory = new DefaultExtractorsFactory();
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));

        playerContainer = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        cancelButton = findViewById(R.id.btn_cancel);
        saveButton = findViewById(R.id.btn_save);
        playButton = findViewById(R.id.btn_play);
        addButton = findViewById(R.id.btn_add);
        seekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        totalTimeText = findViewById(R.id.video_duration_text);
        playErrorImage = findViewById(R.id.play_error_image);
        trimScrollView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.progress);
        rangeLayout1 = findViewById(R.id.video_trim_layout1);
        rangeLayout2 = findViewById(R.id.video_trim_layout2);
        rangeLayout3 = findViewById(R.id.video_trim_layout3);
        rangeLayout4 = findViewById(R.id.video_trim_layout4);
        rangeLayout5 = findViewById(R.id.video_trim_layout5);
        rangeLayout6 = findViewById(R.id.video_trim_layout6);
        rangeLayout7 = findViewById(R.id.video_trim_layout7);
        rangeLayout8 = findViewById(R.id.video_trim_layout8);
        rangeLayout9 = findViewById(R.id.video_trim_layout9);
        rangeLayout10 = findViewById(R.id.video_trim_layout10);
        totalTimeOne = findViewById(R.id.trim_time_1);
        startTimeOne = findViewById(R.id.trim_start_time_1);
        endTimeOne = findViewById(R.id.trim_end_time_1);
        totalTimeTwo = findViewById(R.id.trim_time_2);
        startTimeTwo = findViewById(R.id.trim_start_time_2);
        endTimeText2 = findViewById(R.id.trim_end_time_2);
        totalTimeThree = findViewById(R.id.trim_time_3);
        startTimeThree = findViewById(R.id.trim_start_time_3);
        endTimeText3 = findViewById(R.id.trim_end_time_3);
        totalTimeFour = findViewById(R.id.trim_time_4);
        startTimeFour = findViewById(R.id.trim_start_time_4);
        endTimeFour = findViewById(R.id.trim_end_time_4);
        totalTimeFive = findViewById(R.id.trim_time_5);
        startTimeFive = findViewById(R.id.trim_start_time_5);
        endTimeFive = findViewById(R.id.trim_end_time_5);
        totalTimeSix = findViewById(R.id.trim_time_6);
        startTimeSix = findViewById(R.id.trim_start_time_6);
        endTimeSix = findViewById(R.id.trim_end_time_6);
        totalTimeSeven = findViewById(R.id.trim_time_7);
        startTimeSeven = findViewById(R.id.trim_start_time_7);
        endTimeSeven = findViewById(R.id.trim_end_time_7);
        totalTimeEight = findViewById(R.id.trim_time_8);
        startTimeEight = findViewById(R.id.trim_start_time_8);
        endTimeEight = findViewById(R.id.trim_end_time_8);
        totalTimeNine = findViewById(R.id.trim_time_9);
        startTimeNine = findViewById(R.id.trim_start_time_9);
        endTimeNine = findViewById(R.id.trim_end_time_9);
        totalTimeTen = findViewById(R.id.trim_time_10);
        startTimeTen = findViewById(R.id.trim_start_time_10);
        endTimeTen = findViewById(R.id.trim_end_time_10);

        // One adapter serves all ten strips, so each extracted thumbnail appears in every strip.
        trimAdapter = new VideoTrimRvAdapter(this, 0);

        // 40 dp spacing each side; this 80 dp total matches the range width set below and the
        // thumbnail count in initRangeBars.
        thumbSpacingDecoration = new VideoThumbSpacingItemDecoration();
        thumbSpacingDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        thumbSpacingDecoration.setRightSpacing(ConvertUtils.dp2px(40));

        rangeBar1 = findViewById(R.id.trim_rangebar_1);
        rangeBar1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Zero-length item animations make thumbnails appear without animating in. The try covers
        // a strip whose item animator is null.
        try {
            rangeBar1.getItemAnimator().setAddDuration(0);
            rangeBar1.getItemAnimator().setChangeDuration(0);
            rangeBar1.getItemAnimator().setMoveDuration(0);
            rangeBar1.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        // The adapter is set, then initRangeBar runs, then the range width and decoration are set;
        // every later strip repeats this exact order.
        rangeBar1.setAdapter(trimAdapter);
        rangeBar1.initRangeBar();
        // Trim area width in pixels: screen width minus the 40 dp spacing on each side. Example:
        // 1080 px at density 3 gives 1080 − 240 = 840.
        rangeBar1.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar1.addItemDecoration(thumbSpacingDecoration);
        // This activity receives onTrimStart1Changed, onTrimEnd1Changed and onTrimRelease1 from
        // the first strip.
        rangeBar1.setVideoTrimRangeBarListener(this);

        // Segment 2 strip, configured like rangeBar1; it reports through onTrimStart2Changed,
        // onTrimEnd2Changed and onTrimRelease2.
        rangeBar2 = findViewById(R.id.trim_rangebar_2);
        rangeBar2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar2.getItemAnimator().setAddDuration(0);
            rangeBar2.getItemAnimator().setChangeDuration(0);
            rangeBar2.getItemAnimator().setMoveDuration(0);
            rangeBar2.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar2.setAdapter(trimAdapter);
        rangeBar2.initRangeBar();
        rangeBar2.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar2.addItemDecoration(thumbSpacingDecoration);
        rangeBar2.setVideoTrimRangeBarListener(this);

        // Segment 3 strip, same setup; its callbacks write segmentStart3 and segmentEnd3.
        rangeBar3 = findViewById(R.id.trim_rangebar_3);
        rangeBar3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar3.getItemAnimator().setAddDuration(0);
            rangeBar3.getItemAnimator().setChangeDuration(0);
            rangeBar3.getItemAnimator().setMoveDuration(0);
            rangeBar3.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar3.setAdapter(trimAdapter);
        rangeBar3.initRangeBar();
        rangeBar3.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar3.addItemDecoration(thumbSpacingDecoration);
        rangeBar3.setVideoTrimRangeBarListener(this);

        // Segment 4 strip, same setup; its callbacks write fourthRangeStart and fourthRangeEnd.
        rangeBar4 = findViewById(R.id.trim_rangebar_4);
        rangeBar4.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar4.getItemAnimator().setAddDuration(0);
            rangeBar4.getItemAnimator().setChangeDuration(0);
            rangeBar4.getItemAnimator().setMoveDuration(0);
            rangeBar4.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar4.setAdapter(trimAdapter);
        rangeBar4.initRangeBar();
        rangeBar4.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar4.addItemDecoration(thumbSpacingDecoration);
        rangeBar4.setVideoTrimRangeBarListener(this);

        // Segment 5 strip, same setup; its callbacks write fifthRangeStart and fifthRangeEnd.
        rangeBar5 = findViewById(R.id.trim_rangebar_5);
        rangeBar5.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar5.getItemAnimator().setAddDuration(0);
            rangeBar5.getItemAnimator().setChangeDuration(0);
            rangeBar5.getItemAnimator().setMoveDuration(0);
            rangeBar5.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar5.setAdapter(trimAdapter);
        rangeBar5.initRangeBar();
        rangeBar5.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar5.addItemDecoration(thumbSpacingDecoration);
        rangeBar5.setVideoTrimRangeBarListener(this);

        // Segment 6 strip, same setup; its callbacks write segmentStart6 and segmentEnd6.
        rangeBar6 = findViewById(R.id.trim_rangebar_6);
        rangeBar6.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar6.getItemAnimator().setAddDuration(0);
            rangeBar6.getItemAnimator().setChangeDuration(0);
            rangeBar6.getItemAnimator().setMoveDuration(0);
            rangeBar6.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar6.setAdapter(trimAdapter);
        rangeBar6.initRangeBar();
        rangeBar6.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar6.addItemDecoration(thumbSpacingDecoration);
        rangeBar6.setVideoTrimRangeBarListener(this);

        // Segment 7 strip, same setup; its callbacks write segmentStart7 and segmentEnd7.
        rangeBar7 = findViewById(R.id.trim_rangebar_7);
        rangeBar7.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar7.getItemAnimator().setAddDuration(0);
            rangeBar7.getItemAnimator().setChangeDuration(0);
            rangeBar7.getItemAnimator().setMoveDuration(0);
            rangeBar7.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar7.setAdapter(trimAdapter);
        rangeBar7.initRangeBar();
        rangeBar7.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar7.addItemDecoration(thumbSpacingDecoration);
        rangeBar7.setVideoTrimRangeBarListener(this);

        // Segment 8 strip, same setup; its callbacks write eighthRangeStart and eighthRangeEnd.
        rangeBar8 = findViewById(R.id.trim_rangebar_8);
        rangeBar8.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar8.getItemAnimator().setAddDuration(0);
            rangeBar8.getItemAnimator().setChangeDuration(0);
            rangeBar8.getItemAnimator().setMoveDuration(0);
            rangeBar8.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar8.setAdapter(trimAdapter);
        rangeBar8.initRangeBar();
        rangeBar8.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar8.addItemDecoration(thumbSpacingDecoration);
        rangeBar8.setVideoTrimRangeBarListener(this);

        // Segment 9 strip, same setup; its callbacks write ninthRangeStart and ninthRangeEnd.
        rangeBar9 = findViewById(R.id.trim_rangebar_9);
        rangeBar9.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar9.getItemAnimator().setAddDuration(0);
            rangeBar9.getItemAnimator().setChangeDuration(0);
            rangeBar9.getItemAnimator().setMoveDuration(0);
            rangeBar9.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar9.setAdapter(trimAdapter);
        rangeBar9.initRangeBar();
        rangeBar9.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar9.addItemDecoration(thumbSpacingDecoration);
        rangeBar9.setVideoTrimRangeBarListener(this);

        // Segment 10 strip, same setup; its callbacks write segmentStart10 and segmentEnd10.
        rangeBar10 = findViewById(R.id.trim_rangebar_10);
        rangeBar10.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            rangeBar10.getItemAnimator().setAddDuration(0);
            rangeBar10.getItemAnimator().setChangeDuration(0);
            rangeBar10.getItemAnimator().setMoveDuration(0);
            rangeBar10.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {
        }
        rangeBar10.setAdapter(trimAdapter);
        rangeBar10.initRangeBar();
        rangeBar10.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(80));
        rangeBar10.addItemDecoration(thumbSpacingDecoration);
        rangeBar10.setVideoTrimRangeBarListener(this);

        // Leaves without saving; onDestroy then deletes the private copies and temp files.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // Export. The UI thread stops playback and shows a timed progress dialog, a worker thread
        // runs every FFmpeg step in order, and the result is handled back on the UI thread.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stopping the progress ticks keeps the seek bar and time text still during the
                // export.
                if (progressHandler != null) {
                    progressHandler.removeMessages(0);
                }

                // Pauses only when playback has not ended; after STATE_ENDED the player is already
                // stopped at the end.
                if (!isPaused) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                }

                // Estimated export time for the progress dialog, in ms. With a known duration it
                // is the full video length times the playlist size plus 20000. Example: 30000 ms
                // and 3 clips give 110000. With no duration it stays 50000.
                long totalTime = 50000;
                if (videoDurationMs != 0) {
                    try {
                        if (concatSource != null) {
                            // getSize() is the number of clips in the current playlist; an empty
                            // playlist is counted as one video length.
                            if (concatSource.getSize() > 0) {
                                totalTime = videoDurationMs * concatSource.getSize();
                                totalTime = totalTime + 20000;
                            } else {
                                totalTime = videoDurationMs + 20000;
                            }
                        } else {
                            totalTime = videoDurationMs + 20000;
                        }
                    } catch (Exception e) {
                        totalTime = videoDurationMs + 20000;
                    }
                }
                ProgressDialogUtils.showProgressDialogWithDuration(VideoTrimAndMergeActivity.this, Math.round(totalTime), "Trimming video, please wait ...");

                // Below API 29 the output goes straight to public DCIM and is named now:
                // DCIM/Camera on devices flagged by ConfigUtils, otherwise DCIM/CoolVideoEditor,
                // as Cool_VID_<stamp>.mp4. API 29+ names its public file after the export.
                if (Build.VERSION.SDK_INT < 29) {
                    if (ConfigUtils.isXiaomiDevice()) {
                        finalOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + "Cool_VID_" + fileNameDateFormat.format(new Date()) + fileExtension;
                    } else {
                        finalOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "Cool_VID_" + fileNameDateFormat.format(new Date()) + fileExtension;
                    }
                }

                // FFmpeg.execute blocks until each command finishes, so the whole chain of cuts
                // and the join runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Fixed names in app external files that every save overwrites. Segment k
                        // is always cut to tempvideo<k>.mp4, so the list order matches the segment
                        // order.
                        String tempFile1Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo1.mp4";
                        String tempFile2Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo2.mp4";
                        String tempFile3Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo3.mp4";
                        String tempFile4Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo4.mp4";
                        String tempFile5Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo5.mp4";
                        String tempFile6Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo6.mp4";
                        String tempFile7Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo7.mp4";
                        String tempFile8Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo8.mp4";
                        String tempFile9Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo9.mp4";
                        String tempFile10Path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo10.mp4";
                        // List file for the concat demuxer, naming the cut files in playback
                        // order.
                        String concatTxtPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "concat.txt";

                        // Large videos are first scaled down to a quarter of their size
                        if (videoWidth * videoHeight >= ConfigUtils.BIG_VIDEO_SIZE) {
                            // Scaled copy of the input; onDestroy deletes it.
                            tempOutputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.mp4";

                            // Example: a 3840×2160 source becomes 960×540. Each float is cast to
                            // int before the division, so a width of 1918 gives 479.
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (FFmpeg.execute(" -y -i " + workingInputPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + tempOutputPath) == Config.RETURN_CODE_SUCCESS) {
                                    // From here on every cut reads the scaled temp file instead of the
                                    // private copy, so the range times apply to the scaled video. A
                                    // failed run may leave an older temp.mp4, so then the cuts keep
                                    // their input. On a second save that input is temp.mp4 itself,
                                    // which ffmpeg refuses to overwrite.
                                    workingInputPath = tempOutputPath;
                                }
                            } else {
                                // Below API 29 the scaled file replaces inputPath in the same way,
                                // and all later cuts read it.
                                if (FFmpeg.execute(" -y -i " + inputPath + " -s " + (int) videoWidth / 4 + "x" + (int) videoHeight / 4 + " -b " + bitrate + " -r " + frameRate + " " + tempOutputPath) == Config.RETURN_CODE_SUCCESS) {
                                    inputPath = tempOutputPath;
                                }
                            }
                        }

                        // ffmpeg's -ss and -t get a clock string, and timeFormat is set to a fixed
                        // zone at the default raw offset. So that offset is taken off first, which makes the
                        // formatted hours show the elapsed value itself. Example at UTC+1: start
                        // 75500 ms gives format(75500 - 3600000), which prints as "00:01:15.500".
                        timeFormat.setTimeZone(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), TimeZone.getDefault().getID()));
                        long tempEndTime1 = firstRangeStart - TimeZone.getDefault().getRawOffset();
                        // Lengths are formatted the same way. Example: segment 12000–16500 gives
                        // 4500, printed as "00:00:04.500".
                        long tempDuration1 = firstRangeEnd - firstRangeStart;
                        int timeZoneDiff1 = TimeZone.getDefault().getRawOffset();
                        String start1 = timeFormat.format(tempEndTime1);
                        String duration1 = timeFormat.format(tempDuration1 - timeZoneDiff1);

                        // Strings for segments 2 to 10 are built on every save even when their
                        // layouts are hidden; hidden segments still hold the 0 to full-duration
                        // values from initRangeBars or their last drag.
                        long tempEndTime2 = secondRangeStart - TimeZone.getDefault().getRawOffset();
                        long tempDuration2 = secondRangeEnd - secondRangeStart;
                        int timeZoneDiff2 = TimeZone.getDefault().getRawOffset();
                        String start2 = timeFormat.format(tempEndTime2);
                        String duration2 = timeFormat.format(tempDuration2 - timeZoneDiff2);

                        // Segment 3: start and length strings from segmentStart3 and segmentEnd3.
                        long tempEndTime3 = segmentStart3 - TimeZone.getDefault().getRawOffset();
                        long tempDuration3 = segmentEnd3 - segmentStart3;
                        int timeZoneDiff3 = TimeZone.getDefault().getRawOffset();
                        String start3 = timeFormat.format(tempEndTime3);
                        String duration3 = timeFormat.format(tempDuration3 - timeZoneDiff3);

                        long tempEndTime4 = fourthRangeStart - TimeZone.getDefault().getRawOffset();
                        long tempDuration4 = fourthRangeEnd - fourthRangeStart;
                        int timeZoneDiff4 = TimeZone.getDefault().getRawOffset();
                        String start4 = timeFormat.format(tempEndTime4);
                        String duration4 = timeFormat.format(tempDuration4 - timeZoneDiff4);

                        // Segment 5: start and length strings from fifthRangeStart and
                        // fifthRangeEnd.
                        long tempEndTime5 = fifthRangeStart - TimeZone.getDefault().getRawOffset();
                        long tempDuration5 = fifthRangeEnd - fifthRangeStart;
                        int timeZoneDiff5 = TimeZone.getDefault().getRawOffset();
                        String start5 = timeFormat.format(tempEndTime5);
                        String duration5 = timeFormat.format(tempDuration5 - timeZoneDiff5);

                        long tempEndTime6 = segmentStart6 - TimeZone.getDefault().getRawOffset();
                        long tempDuration6 = segmentEnd6 - segmentStart6;
                        int timeZoneDiff6 = TimeZone.getDefault().getRawOffset();
                        String start6 = timeFormat.format(tempEndTime6);
                        String duration6 = timeFormat.format(tempDuration6 - timeZoneDiff6);

                        // Segment 7: start and length strings from segmentStart7 and segmentEnd7.
                        long tempEndTime7 = segmentStart7 - TimeZone.getDefault().getRawOffset();
                        long tempDuration7 = segmentEnd7 - segmentStart7;
                        int timeZoneDiff7 = TimeZone.getDefault().getRawOffset();
                        String start7 = timeFormat.format(tempEndTime7);
                        String duration7 = timeFormat.format(tempDuration7 - timeZoneDiff7);

                        long tempEndTime8 = eighthRangeStart - TimeZone.getDefault().getRawOffset();
                        long tempDuration8 = eighthRangeEnd - eighthRangeStart;
                        int timeZoneDiff8 = TimeZone.getDefault().getRawOffset();
                        String start8 = timeFormat.format(tempEndTime8);
                        String duration8 = timeFormat.format(tempDuration8 - timeZoneDiff8);

                        long tempEndTime9 = ninthRangeStart - TimeZone.getDefault().getRawOffset();
                        long tempDuration9 = ninthRangeEnd - ninthRangeStart;
                        int timeZoneDiff9 = TimeZone.getDefault().getRawOffset();
                        String start9 = timeFormat.format(tempEndTime9);
                        String duration9 = timeFormat.format(tempDuration9 - timeZoneDiff9);

                        // Segment 10: start and length strings, used only when rangeLayout10 is
                        // visible.
                        long tempEndTime10 = segmentStart10 - TimeZone.getDefault().getRawOffset();
                        long tempDuration10 = segmentEnd10 - segmentStart10;
                        int timeZoneDiff10 = TimeZone.getDefault().getRawOffset();
                        String start10 = timeFormat.format(tempEndTime10);
                        String duration10 = timeFormat.format(tempDuration10 - timeZoneDiff10);

                        // API 29+ writes into the private outputPath, which is copied to DCIM
                        // later; the else branch writes straight to finalOutputPath.
                        if (Build.VERSION.SDK_INT >= 29) {
                            // The concat runs do not overwrite, so the previous output is removed first.
                            FileUtils.delete(outputPath);
                            // After a failed probe there are no ranges, so the whole input is
                            // re-encoded with the same bitrate, frame rate and keyframe settings.
                            if (initFailed) {
                                FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + outputPath);
                            } else if (rangeLayout2.getVisibility() == View.GONE && rangeLayout3.getVisibility() == View.GONE
                                    && rangeLayout4.getVisibility() == View.GONE && rangeLayout5.getVisibility() == View.GONE
                                    && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                    && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                    && rangeLayout10.getVisibility() == View.GONE) {
                                // One segment needs no join. -ss and -t come after -i, so FFmpeg
                                // decodes from the start, drops frames until the start time, and
                                // then writes the given length.
                                FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + outputPath);
                            } else {
                                if (rangeLayout2.getVisibility() == View.VISIBLE && rangeLayout3.getVisibility() == View.GONE
                                        && rangeLayout4.getVisibility() == View.GONE && rangeLayout5.getVisibility() == View.GONE
                                        && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                        && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    // Two segments. Each is re-encoded with identical -b, -r and
                                    // -g settings into its own temp file, so the concat demuxer
                                    // can join them with -c copy without encoding again.
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    // The previous list is deleted before the new one is written.
                                    FileUtils.delete(concatTxtPath);
                                    // One "file '<path>'" line per cut, separated by newlines, in
                                    // segment order.
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'");
                                    // -safe 0 lets the list hold absolute paths; -c copy joins the
                                    // streams as they are.
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Three segments: tempvideo1 to 3 are cut in order and then
                                // joined.
                                if (rangeLayout3.getVisibility() == View.VISIBLE && rangeLayout4.getVisibility() == View.GONE
                                        && rangeLayout5.getVisibility() == View.GONE && rangeLayout6.getVisibility() == View.GONE
                                        && rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
                                        && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Four segments: tempvideo1 to 4 are cut and joined.
                                if (rangeLayout4.getVisibility() == View.VISIBLE && rangeLayout5.getVisibility() == View.GONE
                                        && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                        && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Five segments: tempvideo1 to 5 are cut and joined.
                                if (rangeLayout5.getVisibility() == View.VISIBLE && rangeLayout6.getVisibility() == View.GONE
                                        && rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
                                        && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Six segments: tempvideo1 to 6 are cut and joined.
                                if (rangeLayout6.getVisibility() == View.VISIBLE && rangeLayout7.getVisibility() == View.GONE
                                        && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Seven segments: tempvideo1 to 7 are cut and joined.
                                if (rangeLayout7.getVisibility() == View.VISIBLE && rangeLayout8.getVisibility() == View.GONE
                                        && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Eight segments: tempvideo1 to 8 are cut and joined.
                                if (rangeLayout8.getVisibility() == View.VISIBLE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start8 + " -t " + duration8 + " " + tempFile8Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'" + " \n file " + "'" + tempFile8Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Nine segments: tempvideo1 to 9 are cut and joined.
                                if (rangeLayout9.getVisibility() == View.VISIBLE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start8 + " -t " + duration8 + " " + tempFile8Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start9 + " -t " + duration9 + " " + tempFile9Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'" + " \n file " + "'" + tempFile8Path + "'" + " \n file " + "'" + tempFile9Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }

                                // Ten segments: every temp file is cut and listed.
                                if (rangeLayout10.getVisibility() == View.VISIBLE) {
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start8 + " -t " + duration8 + " " + tempFile8Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start9 + " -t " + duration9 + " " + tempFile9Path);
                                    FFmpeg.execute(" -y -i " + workingInputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start10 + " -t " + duration10 + " " + tempFile10Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'" + " \n file " + "'" + tempFile8Path + "'" + " \n file " + "'" + tempFile9Path + "'" + " \n file " + "'" + tempFile10Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + outputPath);
                                }
                            }
                        } else {
                            // Below API 29 the same branches run on inputPath and end in
                            // finalOutputPath instead of outputPath.
                            if (initFailed) {
                                FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " " + finalOutputPath);
                            } else if (rangeLayout2.getVisibility() == View.GONE && rangeLayout3.getVisibility() == View.GONE
                                    && rangeLayout4.getVisibility() == View.GONE && rangeLayout5.getVisibility() == View.GONE
                                    && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                    && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                    && rangeLayout10.getVisibility() == View.GONE) {
                                // One segment below API 29: the cut is written directly to the
                                // public file.
                                FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + finalOutputPath);
                            } else {
                                if (rangeLayout2.getVisibility() == View.VISIBLE && rangeLayout3.getVisibility() == View.GONE
                                        && rangeLayout4.getVisibility() == View.GONE && rangeLayout5.getVisibility() == View.GONE
                                        && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                        && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'");
                                    // The join has no -y; finalOutputPath carries the stamp from
                                    // when save was tapped, so each save writes a new name.
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout3.getVisibility() == View.VISIBLE && rangeLayout4.getVisibility() == View.GONE
                                        && rangeLayout5.getVisibility() == View.GONE && rangeLayout6.getVisibility() == View.GONE
                                        && rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
                                        && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                                    // Three segments below API 29, same steps as the API 29+
                                    // branch.
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout4.getVisibility() == View.VISIBLE && rangeLayout5.getVisibility() == View.GONE
                                        && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                        && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout5.getVisibility() == View.VISIBLE && rangeLayout6.getVisibility() == View.GONE
                                        && rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
                                        && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout6.getVisibility() == View.VISIBLE && rangeLayout7.getVisibility() == View.GONE
                                        && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout7.getVisibility() == View.VISIBLE && rangeLayout8.getVisibility() == View.GONE
                                        && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout8.getVisibility() == View.VISIBLE && rangeLayout9.getVisibility() == View.GONE
                                        && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start8 + " -t " + duration8 + " " + tempFile8Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'" + " \n file " + "'" + tempFile8Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout9.getVisibility() == View.VISIBLE && rangeLayout10.getVisibility() == View.GONE) {
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start8 + " -t " + duration8 + " " + tempFile8Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start9 + " -t " + duration9 + " " + tempFile9Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'" + " \n file " + "'" + tempFile8Path + "'" + " \n file " + "'" + tempFile9Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }

                                if (rangeLayout10.getVisibility() == View.VISIBLE) {
                                    // Ten segments below API 29, same steps as the API 29+ branch.
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start1 + " -t " + duration1 + " " + tempFile1Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start2 + " -t " + duration2 + " " + tempFile2Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start3 + " -t " + duration3 + " " + tempFile3Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start4 + " -t " + duration4 + " " + tempFile4Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start5 + " -t " + duration5 + " " + tempFile5Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start6 + " -t " + duration6 + " " + tempFile6Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start7 + " -t " + duration7 + " " + tempFile7Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start8 + " -t " + duration8 + " " + tempFile8Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start9 + " -t " + duration9 + " " + tempFile9Path);
                                    FFmpeg.execute(" -y -i " + inputPath + " -b " + bitrate + " -r " + frameRate + " -g " + frameRate + " -ss " + start10 + " -t " + duration10 + " " + tempFile10Path);
                                    FileUtils.delete(concatTxtPath);
                                    FileIOUtils.writeFileFromString(concatTxtPath, "file " + "'" + tempFile1Path + "'" + " \n file " + "'" + tempFile2Path + "'" + " \n file " + "'" + tempFile3Path + "'" + " \n file " + "'" + tempFile4Path + "'" + " \n file " + "'" + tempFile5Path + "'" + " \n file " + "'" + tempFile6Path + "'" + " \n file " + "'" + tempFile7Path + "'" + " \n file " + "'" + tempFile8Path + "'" + " \n file " + "'" + tempFile9Path + "'" + " \n file " + "'" + tempFile10Path + "'");
                                    FFmpeg.execute(" -f concat -safe 0 -i " + concatTxtPath + " -c copy " + finalOutputPath);
                                }
                            }
                        }
                        // All ten temp files and the list are deleted whatever the segment count,
                        // including after a failed step.
                        FileUtils.delete(tempFile1Path);
                        FileUtils.delete(tempFile2Path);
                        FileUtils.delete(tempFile3Path);
                        FileUtils.delete(tempFile4Path);
                        FileUtils.delete(tempFile5Path);
                        FileUtils.delete(tempFile6Path);
                        FileUtils.delete(tempFile7Path);
                        FileUtils.delete(tempFile8Path);
                        FileUtils.delete(tempFile9Path);
                        FileUtils.delete(tempFile10Path);
                        FileUtils.delete(concatTxtPath);
                        // The last ffmpeg step writes the output, so its return code tells
                        // whether the export worked.
                        final int returnCode = Config.getLastReturnCode();

                        // Views and activity calls must run on the UI thread, so the result
                        // handling is posted there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs once every ffmpeg step has returned.
                                ProgressDialogUtils.dismissProgressDialog();

                                // A failed last step ends with an error toast; no file is copied,
                                // scanned or shared.
                                if (returnCode != Config.RETURN_CODE_SUCCESS) {
                                    // The toast needs ActivityUtils.getTopActivity(); any
                                    // exception from that lookup is ignored.
                                    try {
                                        ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e) {
                                    }
                                    return;
                                }

                                // API 29+: the private result is copied into public DCIM under a
                                // name stamped at completion time, then scanned and shared.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    String saveFilePath;
                                    // Devices flagged by ConfigUtils get DCIM/Camera; others get
                                    // DCIM/CoolVideoEditor, the same folders as below API 29.
                                    if (ConfigUtils.isXiaomiDevice()) {
                                        String saveFileName = "Cool_VID_" + fileNameDateFormat.format(new Date()) + fileExtension;
                                        // saveFilePath is built from the same folder and name
                                        // given to copyVideoFromExternalPrivateToDCIM; it is the
                                        // path the media update and share screen receive.
                                        saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + saveFileName;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoTrimAndMergeActivity.this, outputPath, saveFileName, "Camera");
                                    } else {
                                        String saveFileName = "Cool_VID_" + fileNameDateFormat.format(new Date()) + fileExtension;
                                        saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + saveFileName;
                                        SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(VideoTrimAndMergeActivity.this, outputPath, saveFileName, "CoolVideoEditor");
                                    }

                                    // Tells the media system about the new public file through
                                    // SaveBitmapUtils.
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), saveFilePath);

                                    // ShareActivity gets the public path in extra_output and
                                    // enter_from_camera false.
                                    Intent shareIntent = new Intent(VideoTrimAndMergeActivity.this, ShareActivity.class);
                                    shareIntent.putExtra("extra_output", saveFilePath);
                                    shareIntent.putExtra("enter_from_camera", false);
                                    startActivity(shareIntent);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                } else {
                                    // Below API 29 FFmpeg already wrote the public file, so only
                                    // the media update and share screen follow.
                                    SaveBitmapUtils.videoUpdate(getApplicationContext(), finalOutputPath);

                                    Intent shareIntent = new Intent(VideoTrimAndMergeActivity.this, ShareActivity.class);
                                    shareIntent.putExtra("extra_output", finalOutputPath);
                                    shareIntent.putExtra("enter_from_camera", false);
                                    startActivity(shareIntent);
                                    overridePendingTransition(R.anim.activity_in, 0);
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // Three cases: after playback has ended, restart from the beginning; otherwise toggle
        // between play and pause.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // After STATE_ENDED, playback restarts from clip 0 at 0 ms, posted 400 ms later on
                // the decor view. The player then reports READY again, and onPlayerStateChanged
                // restarts progressHandler.
                if (isPaused) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPaused = false;
                            isPlaying = true;
                            if (player != null) {
                                player.seekTo(0, 0);
                                player.setPlayWhenReady(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    }, 400);
                } else {
                    // Pausing only clears playWhenReady, so the position is kept and the next tap
                    // resumes from it.
                    if (isPlaying) {
                        isPlaying = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.play);
                        }
                    } else {
                        isPlaying = true;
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

        // Shows the next hidden segment editor, builds its clip from that segment's stored range,
        // and re-prepares the playlist with it included.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Layouts are checked from 2 upward, so the lowest GONE one is shown. Example:
                // with 2 and 3 visible, layout 4 appears and clipSource4 is built.
                if (rangeLayout2.getVisibility() == View.GONE) {
                    rangeLayout2.setVisibility(View.VISIBLE);

                    // A new media source for the whole video each time; the clip narrows it to the
                    // segment.
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    // Milliseconds become microseconds: 8000 ms gives 8000000 µs. Until its
                    // handles are dragged the segment covers 0 to the full duration, as set by
                    // initRangeBars. The three false flags turn off the initial discontinuity,
                    // dynamic clipping updates and clipping relative to the default position.
                    clipSource2 = new ClippingMediaSource(mediaSource, (secondRangeStart * 1000), (secondRangeEnd * 1000), false, false, false);

                    // Rebuilds the playlist with the new clip and starts it from the beginning of
                    // clip 0.
                    updatePlayerSource();
                } else if (rangeLayout3.getVisibility() == View.GONE) {
                    rangeLayout3.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource3 = new ClippingMediaSource(mediaSource, (segmentStart3 * 1000), (segmentEnd3 * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout4.getVisibility() == View.GONE) {
                    rangeLayout4.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource4 = new ClippingMediaSource(mediaSource, (fourthRangeStart * 1000), (fourthRangeEnd * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout5.getVisibility() == View.GONE) {
                    rangeLayout5.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource5 = new ClippingMediaSource(mediaSource, (fifthRangeStart * 1000), (fifthRangeEnd * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout6.getVisibility() == View.GONE) {
                    rangeLayout6.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource6 = new ClippingMediaSource(mediaSource, (segmentStart6 * 1000), (segmentEnd6 * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout7.getVisibility() == View.GONE) {
                    rangeLayout7.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource7 = new ClippingMediaSource(mediaSource, (segmentStart7 * 1000), (segmentEnd7 * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout8.getVisibility() == View.GONE) {
                    rangeLayout8.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource8 = new ClippingMediaSource(mediaSource, (eighthRangeStart * 1000), (eighthRangeEnd * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout9.getVisibility() == View.GONE) {
                    rangeLayout9.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource9 = new ClippingMediaSource(mediaSource, (ninthRangeStart * 1000), (ninthRangeEnd * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout10.getVisibility() == View.GONE) {
                    rangeLayout10.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
                    clipSource10 = new ClippingMediaSource(mediaSource, (segmentStart10 * 1000), (segmentEnd10 * 1000), false, false, false);

                    updatePlayerSource();
                } else if (rangeLayout10.getVisibility() == View.VISIBLE) {
                    try {
                        ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Only add nine items", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // User drags map the merged-timeline progress onto a clip index and a position inside that
        // clip, then resume playback.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Calls made by progressHandler's setProgress have fromUser false and are ignored
                // here.
                if (fromUser) {
                    if (rangeLayout2.getVisibility() == View.GONE && rangeLayout3.getVisibility() == View.GONE
                            && rangeLayout4.getVisibility() == View.GONE && rangeLayout5.getVisibility() == View.GONE
                            && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                            && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                            && rangeLayout10.getVisibility() == View.GONE) {
                        if (player != null) {
                            // One clip, so the progress is the position in window 0.
                            player.seekTo(0, progress);
                            player.setPlayWhenReady(true);
                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else {
                        // The progress is mapped onto the clip it falls in; later range bars are reset to their start
                        if (rangeLayout2.getVisibility() == View.VISIBLE && rangeLayout3.getVisibility() == View.GONE
                                && rangeLayout4.getVisibility() == View.GONE && rangeLayout5.getVisibility() == View.GONE
                                && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                // Two clips. Progress up to segment 1's length stays in clip 0;
                                // beyond it, segment 1's length is taken off. Example: length 3000
                                // and progress 4200 give seekTo(1, 1200). Progress of exactly 3000
                                // lands at the end of clip 0.
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    // Jumping back into clip 0 moves segment 2's marker back to
                                    // its start.
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                } else {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Three clips; the boundaries are the running sums of the segment lengths.
                        if (rangeLayout3.getVisibility() == View.VISIBLE && rangeLayout4.getVisibility() == View.GONE
                                && rangeLayout5.getVisibility() == View.GONE && rangeLayout6.getVisibility() == View.GONE
                                && rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
                                && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                } else {
                                    // Example: lengths 3000 and 2000 with progress 5600 give
                                    // seekTo(2, 600).
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Four clips. Markers of the segments after the target clip are reset to
                        // their starts.
                        if (rangeLayout4.getVisibility() == View.VISIBLE && rangeLayout5.getVisibility() == View.GONE
                                && rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
                                && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                } else {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Five clips, one more boundary than the four-clip block.
                        if (rangeLayout5.getVisibility() == View.VISIBLE && rangeLayout6.getVisibility() == View.GONE
                                && rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
                                && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart))) {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                } else {
                                    player.seekTo(4, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Six clips. Markers of later segments among 2 to 6 are reset to their
                        // starts.
                        if (rangeLayout6.getVisibility() == View.VISIBLE && rangeLayout7.getVisibility() == View.GONE
                                && rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
                                && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart))) {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart))) {
                                    player.seekTo(4, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart));
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else {
                                    player.seekTo(5, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Seven clips; a seek into clip 5 resets segment 7's marker.
                        if (rangeLayout7.getVisibility() == View.VISIBLE && rangeLayout8.getVisibility() == View.GONE
                                && rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart))) {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart))) {
                                    player.seekTo(4, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart));
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6))) {
                                    player.seekTo(5, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart));
                                    rangeBar7.updatePlayPosition((int) segmentStart7);
                                } else {
                                    player.seekTo(6, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Eight clips.
                        if (rangeLayout8.getVisibility() == View.VISIBLE && rangeLayout9.getVisibility() == View.GONE
                                && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart))) {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart))) {
                                    player.seekTo(4, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart));
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6))) {
                                    player.seekTo(5, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart));
                                    rangeBar7.updatePlayPosition((int) segmentStart7);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7))) {
                                    player.seekTo(6, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6));
                                    rangeBar8.updatePlayPosition((int) eighthRangeStart);
                                } else {
                                    player.seekTo(7, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Nine clips.
                        if (rangeLayout9.getVisibility() == View.VISIBLE && rangeLayout10.getVisibility() == View.GONE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart))) {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart))) {
                                    player.seekTo(4, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart));
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6))) {
                                    player.seekTo(5, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart));
                                    rangeBar7.updatePlayPosition((int) segmentStart7);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7))) {
                                    player.seekTo(6, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6));
                                    rangeBar8.updatePlayPosition((int) eighthRangeStart);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart))) {
                                    player.seekTo(7, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                    rangeBar9.updatePlayPosition((int) ninthRangeStart);
                                } else {
                                    player.seekTo(8, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (eighthRangeEnd - eighthRangeStart));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }

                        // Ten clips; the else branch takes any progress past the first nine
                        // lengths.
                        if (rangeLayout10.getVisibility() == View.VISIBLE) {
                            if (player != null) {
                                if (progress <= firstRangeEnd - firstRangeStart) {
                                    player.seekTo(0, progress);
                                    rangeBar2.updatePlayPosition((int) secondRangeStart);
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > firstRangeEnd - firstRangeStart && progress <= (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) {
                                    player.seekTo(1, progress - (firstRangeEnd - firstRangeStart));
                                    rangeBar3.updatePlayPosition((int) segmentStart3);
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3))) {
                                    player.seekTo(2, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart));
                                    rangeBar4.updatePlayPosition((int) fourthRangeStart);
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart))) {
                                    player.seekTo(3, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3));
                                    rangeBar5.updatePlayPosition((int) fifthRangeStart);
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart))) {
                                    player.seekTo(4, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart));
                                    rangeBar6.updatePlayPosition((int) segmentStart6);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6))) {
                                    player.seekTo(5, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart));
                                    rangeBar7.updatePlayPosition((int) segmentStart7);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7))) {
                                    player.seekTo(6, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6));
                                    rangeBar8.updatePlayPosition((int) eighthRangeStart);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart))) {
                                    player.seekTo(7, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                    rangeBar9.updatePlayPosition((int) ninthRangeStart);
                                } else if (progress > ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)) && progress <= ((firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) + (ninthRangeEnd - ninthRangeStart))) {
                                    player.seekTo(8, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (eighthRangeEnd - eighthRangeStart));
                                    rangeBar10.updatePlayPosition((int) segmentStart10);
                                } else {
                                    // Example with nine 1000 ms segments: progress 9500 gives
                                    // seekTo(9, 500).
                                    player.seekTo(9, progress - (firstRangeEnd - firstRangeStart) - (secondRangeEnd - secondRangeStart) - (segmentEnd3 - segmentStart3) - (fourthRangeEnd - fourthRangeStart) - (fifthRangeEnd - fifthRangeStart) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (eighthRangeEnd - eighthRangeStart) - (ninthRangeEnd - ninthRangeStart));
                                }
                                player.setPlayWhenReady(true);
                                isPlaying = true;
                                isPaused = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.stop);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb resumes playback if the player exists.
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            }
        });

        // The frame size drives the layout. Any exception here, including one from creating the
        // player, goes to the error handling below.
        try {
            Bitmap bitmap = getFirstFrame(inputFilePath);
            videoWidth = bitmap.getWidth() * 1.0f;
            videoHeight = bitmap.getHeight() * 1.0f;
            // Portrait video: the height is fixed at L = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(420) and
            // the width follows the aspect ratio. Example: a 720x1280 thumbnail has scale 1.778,
            // so L = 1000 gives a width of 562.5, rounded to 563.
            if (videoWidth < videoHeight) {
                // Height over width; a 720×1280 frame gives about 1.778.
                float scale = (videoHeight * 1.0f / videoWidth) * 1.0f;
                FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceParams.width = Math.round((ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(420)) / scale);
                surfaceParams.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(420);
                surfaceView.setLayoutParams(surfaceParams);
            } else {
                // Landscape or square video: the width is ScreenUtils.getScreenWidth() and the height follows
                // the ratio. Example: 1920x1080 at e() = 1080 gives a height of 608.
                float scale = videoWidth / videoHeight;
                // If the width-fitted height would exceed L = app screen height − 420 dp, the
                // surface becomes an L×L square. Example: L = 900, screen width 1080 and scale 1.0
                // give 1080 > 900, so 900×900.
                if (Math.round(ScreenUtils.getScreenWidth() / scale) > ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(420)) {
                    FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    surfaceParams.width = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(420);
                    surfaceParams.height = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(420);
                    surfaceView.setLayoutParams(surfaceParams);
                } else {
                    FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    surfaceParams.width = ScreenUtils.getScreenWidth();
                    surfaceParams.height = Math.round(ScreenUtils.getScreenWidth() / scale);
                    surfaceView.setLayoutParams(surfaceParams);
                }
            }

            // surfaceCreated hands the surface to the player once it exists.
            surfaceView.getHolder().addCallback(this);

            // The first player plays the whole file unclipped; the first updatePlayerSource call
            // replaces this source with the clip playlist.
            player = ExoPlayerFactory.newSimpleInstance(this);
            // A local factory; the clip sources use the fields set earlier in this method.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

            // prepare does not start playback by itself; onResume, surfaceCreated or the tip
            // dialog decide whether it plays.
            player.prepare(mediaSource);
            player.addListener(this);
        } catch (Exception e) {
            // The error handling has its own try because the toast reads the window of
            // ActivityUtils.getTopActivity(). If that throws as well, the error image may already be shown and
            // nothing more happens.
            try {
                playButton.setImageResource(R.drawable.play);
                playErrorImage.setVisibility(View.VISIBLE);
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e1) {
            }
        }

        // First-open tip. While first_open is true, onResume and surfaceCreated keep playback
        // paused; dismissing this dialog starts playback and stores false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstOpen = sharedPreferences.getBoolean("first_open", true);
        if (isFirstOpen) {
            View tipView = View.inflate(this, R.layout.dialog_trim_tip, null);
            TextView okButton = (TextView) tipView.findViewById(R.id.ok);

            final Dialog tipDialog = new Dialog(this);
            tipDialog.setContentView(tipView);
            tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Looks up the platform title divider by name and hides it if the dialog has one.
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = tipDialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    tipDialog.dismiss();
                }
            });

            // Any dismissal, whether by the OK button or the back key, starts playback and records
            // that the tip was seen.
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                    // apply writes asynchronously, so the in-memory flag changes at once and the
                    // file later.
                    PreferenceManager.getDefaultSharedPreferences(VideoTrimAndMergeActivity.this).edit().putBoolean("first_open", false).apply();
                }
            });

            tipDialog.show();

            // Window size and gravity are changed after show: 330 dp wide, content height,
            // centered vertically.
            WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes();
            layoutParams.width = ConvertUtils.dp2px(330);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Back dismisses it; touching outside does not.
            tipDialog.setCancelable(true);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * True if the path has any whitespace, single quote, double quote or backslash; (?s) lets the
     * dots match line breaks, so the whole string is checked. Null gives false. Example:
     * "/v/it's.mp4" gives true.
     */
    private static boolean containsArgumentDelimiter(String path) {
        return path != null && path.matches("(?s).*[\\s'\"\\\\].*");
    }

	/**
	 * Resets all ten segments to the full video and starts thumbnail extraction. It needs
	 * videoDurationMs from a successful probe; both onResume paths call it on the UI thread after
	 * setting the labels.
	 */
	private void initRangeBars() {
		// Thumbnails from an earlier run are removed before the new ones arrive.
		trimAdapter.clearItems();

		// 初始化各个裁剪条
		rangeBar1.setDuration(videoDurationMs);
		rangeBar1.setTrimStartTime(0);
		rangeBar1.setTrimEndTime(videoDurationMs);
		firstRangeStart = 0; //第一个裁剪段起始位置
		firstRangeEnd = videoDurationMs;//第一个裁剪段终止位置
		// Seconds label cut to one decimal, not rounded: 12399 ms gives "12.399" and then "12.3".
		// A float's string form always contains a dot, so lastIndexOf finds one.
		String timeThree = ((firstRangeEnd )*(1.0f)/1000)+"";
		int firstIndex = timeThree.lastIndexOf(".");
		timeThree = timeThree.substring(0,firstIndex+2);
		rangeBar1.setTrimTimeText(timeThree+"s");

		// Segments 2 to 10 get the same full range, so a newly added segment covers the whole
		// video until its handles are dragged.
		rangeBar2.setDuration(videoDurationMs);
		rangeBar2.setTrimStartTime(0);
		rangeBar2.setTrimEndTime(videoDurationMs);
		secondRangeStart = 0; //第二个裁剪段起始位置
		secondRangeEnd = videoDurationMs; //第二个裁剪段终止位置
		String timeFour = ((secondRangeEnd )*(1.0f)/1000)+"";
		int index = timeFour.lastIndexOf(".");
		timeFour = timeFour.substring(0,index+2);
		rangeBar2.setTrimTimeText(timeFour+"s");


		rangeBar3.setDuration(videoDurationMs);
		rangeBar3.setTrimStartTime(0);
		rangeBar3.setTrimEndTime(videoDurationMs);
		segmentStart3 = 0; //第三个裁剪段起始位置
		segmentEnd3 = videoDurationMs;//第三个裁剪段终止位置
		String timeFive = ((segmentEnd3 )*(1.0f)/1000)+"";
		firstIndex = timeFive.lastIndexOf(".");
		timeFive = timeFive.substring(0,firstIndex+2);
		rangeBar3.setTrimTimeText(timeFive+"s");

		rangeBar4.setDuration(videoDurationMs);
		rangeBar4.setTrimStartTime(0);
		rangeBar4.setTrimEndTime(videoDurationMs);
		fourthRangeStart = 0; //第四个裁剪段起始位置
		fourthRangeEnd = videoDurationMs; //第四个裁剪段终止位置
		String timeSix = ((fourthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = timeSix.lastIndexOf(".");
		timeSix = timeSix.substring(0,firstIndex+2);
		rangeBar4.setTrimTimeText(timeSix+"s");

		rangeBar5.setDuration(videoDurationMs);
		rangeBar5.setTrimStartTime(0);
		rangeBar5.setTrimEndTime(videoDurationMs);
		fifthRangeStart = 0; //第五个裁剪段起始位置
		fifthRangeEnd = videoDurationMs;//第五个裁剪段终止位置
		String timeSeven = ((fifthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = timeSeven.lastIndexOf(".");
		timeSeven = timeSeven.substring(0,firstIndex+2);
		rangeBar5.setTrimTimeText(timeSeven+"s");

		rangeBar6.setDuration(videoDurationMs);
		rangeBar6.setTrimStartTime(0);
		rangeBar6.setTrimEndTime(videoDurationMs);
		segmentStart6 = 0; //第六个裁剪段起始位置
		segmentEnd6 = videoDurationMs; //第六个裁剪段终止位置
		String timeEight = ((segmentEnd6 )*(1.0f)/1000)+"";
		firstIndex = timeEight.lastIndexOf(".");
		timeEight = timeEight.substring(0,firstIndex+2);
		rangeBar6.setTrimTimeText(timeEight+"s");

		rangeBar7.setDuration(videoDurationMs);
		rangeBar7.setTrimStartTime(0);
		rangeBar7.setTrimEndTime(videoDurationMs);
		segmentStart7 = 0; //第七个裁剪段起始位置
		segmentEnd7 = videoDurationMs; //第七个裁剪段终止位置
		String timeNine = ((segmentEnd7 )*(1.0f)/1000)+"";
		firstIndex = timeNine.lastIndexOf(".");
		timeNine = timeNine.substring(0,firstIndex+2);
		rangeBar7.setTrimTimeText(timeNine+"s");


		rangeBar8.setDuration(videoDurationMs);
		rangeBar8.setTrimStartTime(0);
		rangeBar8.setTrimEndTime(videoDurationMs);
		eighthRangeStart = 0; //第八个裁剪段起始位置
		eighthRangeEnd = videoDurationMs; //第八个裁剪段终止位置
		String time9Nine = ((eighthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = time9Nine.lastIndexOf(".");
		time9Nine = time9Nine.substring(0,firstIndex+2);
		rangeBar8.setTrimTimeText(time9Nine+"s");

		rangeBar9.setDuration(videoDurationMs);
		rangeBar9.setTrimStartTime(0);
		rangeBar9.setTrimEndTime(videoDurationMs);
		ninthRangeStart = 0; //第九个裁剪段起始位置
		ninthRangeEnd = videoDurationMs; //第九个裁剪段终止位置
		String time19Nine = ((ninthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = time19Nine.lastIndexOf(".");
		time19Nine = time19Nine.substring(0,firstIndex+2);
		rangeBar9.setTrimTimeText(time19Nine+"s");


		rangeBar10.setDuration(videoDurationMs);
		rangeBar10.setTrimStartTime(0);
		rangeBar10.setTrimEndTime(videoDurationMs);
		segmentStart10 = 0; //第十个裁剪段起始位置
		segmentEnd10 = videoDurationMs; //第十个裁剪段终止位置
		String time10Ten = ((segmentEnd10 )*(1.0f)/1000)+"";
		firstIndex = time10Ten.lastIndexOf(".");
		time10Ten = time10Ten.substring(0,firstIndex+2);
		rangeBar10.setTrimTimeText(time10Ten+"s");

		// load frames
		int num = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40 * 2f)) / 8 + 1;

		// Folder for extracted frame files under app external files.
		String dir = getExternalFilesDir(null).getAbsolutePath()+ File.separator+ "CoolVideoEditor" +File.separator+"tempPics";
		try {
			// Gets adapterHandler, whose what-0 messages add frames to the shared adapter, and
			// videoBean for the source. A failure to start is ignored and the strips stay empty.
			frameExtractThread = new ExtractFrameThreadForTrim(this, 50,50 , adapterHandler,videoBean   ,dir ,0,8 ,num,0);
			frameExtractThread.start();
		} catch (Exception e) {
		}
		// Only clip 1 is built here; the player keeps the full-video source from setupVideoTrim
		// until updatePlayerSource runs.
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource1 = new ClippingMediaSource(source1, firstRangeStart * 1000, firstRangeEnd * 1000, false, false ,false); //第一个
	}

	/**
	 * Releases the player and sets the field to null; handlers and callbacks check for null after
	 * this.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player.removeListener(this);
			player = null;
		}
	}

	/**
	 * Picks how many clips to concatenate from the visibility of rangeLayout2..10. The highest
	 * visible layout k means k segments, and none visible means only segment 1. Lower layouts
	 * are not checked, so layout 4 visible with layout 2 gone still plays four segments. The
	 * conditions exclude one another and together cover every case, so exactly one branch sets
	 * concatSource and totalTime.
	 */
	private void updatePlayerSource() {
		// Any exception, for example a null player after onPlayerError released it, is swallowed,
		// and the previous playlist and labels stay.
		try {
			// Total length of the active segments in ms, shown as the total time and used as the
			// seek bar maximum.
			long totalTime = 0;
			//如果只有一段
			if (rangeLayout2.getVisibility() == View.GONE && rangeLayout3.getVisibility() == View.GONE &&rangeLayout4.getVisibility() == View.GONE
					&&rangeLayout5.getVisibility() == View.GONE &&rangeLayout6.getVisibility() == View.GONE
					&&rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE &&rangeLayout10.getVisibility() == View.GONE  ) {
				concatSource = new ConcatenatingMediaSource(clipSource1);
				totalTime = firstRangeEnd -firstRangeStart;//把所有的有效时长加起来
			} else if (rangeLayout2.getVisibility() == View.VISIBLE && rangeLayout3.getVisibility() == View.GONE &&rangeLayout4.getVisibility() == View.GONE
					&&rangeLayout5.getVisibility() == View.GONE &&rangeLayout6.getVisibility() == View.GONE
					&&rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE &&rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2); // 第一段加第二段
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart;
				// updatePlayPosition takes an int, so starts are narrowed from long.
				rangeBar2.updatePlayPosition((int) secondRangeStart);
			}
			if (rangeLayout3.getVisibility() == View.VISIBLE && rangeLayout4.getVisibility() == View.GONE &&rangeLayout5.getVisibility() == View.GONE
					&&rangeLayout6.getVisibility() == View.GONE &&rangeLayout7.getVisibility() == View.GONE
					&&rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE
					&&rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
			}
			if (rangeLayout4.getVisibility() == View.VISIBLE && rangeLayout5.getVisibility() == View.GONE &&rangeLayout6.getVisibility() == View.GONE
					&&rangeLayout7.getVisibility() == View.GONE &&rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE && rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
			}
			if (rangeLayout5.getVisibility() == View.VISIBLE && rangeLayout6.getVisibility() == View.GONE &&rangeLayout7.getVisibility() == View.GONE
					&&rangeLayout8.getVisibility() == View.GONE &&rangeLayout9.getVisibility() == View.GONE
					&&rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart ;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
				rangeBar5.updatePlayPosition((int) fifthRangeStart);
			}
			if (rangeLayout6.getVisibility() == View.VISIBLE && rangeLayout7.getVisibility() == View.GONE &&rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE &&rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
				rangeBar5.updatePlayPosition((int) fifthRangeStart);
				rangeBar6.updatePlayPosition((int) segmentStart6);
			}
			if (rangeLayout7.getVisibility() == View.VISIBLE && rangeLayout8.getVisibility() == View.GONE &&rangeLayout9.getVisibility() == View.GONE
					&&rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
				rangeBar5.updatePlayPosition((int) fifthRangeStart);
				rangeBar6.updatePlayPosition((int) segmentStart6);
				rangeBar7.updatePlayPosition((int) segmentStart7);
			}
			if (rangeLayout8.getVisibility() == View.VISIBLE && rangeLayout9.getVisibility() == View.GONE &&rangeLayout10.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,clipSource8);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7+eighthRangeEnd-eighthRangeStart;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
				rangeBar5.updatePlayPosition((int) fifthRangeStart);
				rangeBar6.updatePlayPosition((int) segmentStart6);
				rangeBar7.updatePlayPosition((int) segmentStart7);
				rangeBar8.updatePlayPosition((int) eighthRangeStart);
			}
			if (rangeLayout9.getVisibility() == View.VISIBLE && rangeLayout10.getVisibility() == View.GONE  ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,clipSource8,clipSource9);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7+eighthRangeEnd-eighthRangeStart+ninthRangeEnd-ninthRangeStart;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
				rangeBar5.updatePlayPosition((int) fifthRangeStart);
				rangeBar6.updatePlayPosition((int) segmentStart6);
				rangeBar7.updatePlayPosition((int) segmentStart7);
				rangeBar8.updatePlayPosition((int) eighthRangeStart);
				rangeBar9.updatePlayPosition((int) ninthRangeStart);
			}
			if (rangeLayout10.getVisibility() == View.VISIBLE) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2 ,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,clipSource8,clipSource9,clipSource10);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7+eighthRangeEnd-eighthRangeStart+ninthRangeEnd-ninthRangeStart+segmentEnd10-segmentStart10;
				rangeBar2.updatePlayPosition((int) secondRangeStart);
				rangeBar3.updatePlayPosition((int) segmentStart3);
				rangeBar4.updatePlayPosition((int) fourthRangeStart);
				rangeBar5.updatePlayPosition((int) fifthRangeStart);
				rangeBar6.updatePlayPosition((int) segmentStart6);
				rangeBar7.updatePlayPosition((int) segmentStart7);
				rangeBar8.updatePlayPosition((int) eighthRangeStart);
				rangeBar9.updatePlayPosition((int) ninthRangeStart);
				rangeBar10.updatePlayPosition((int) segmentStart10);
			}


			// Re-preparing replaces the whole timeline, so playback starts again at clip 0.
			player.prepare(concatSource);
			player.seekTo(0, 0);
			totalTimeText.setText(LongToTimeUtils.timeParse(totalTime));
			// Example: segments 0–3000 and 5000–9000 give a maximum of 7000.
			seekBar.setMax((int) totalTime);
			player.setPlayWhenReady(true);
			isPlaying = true;
			isPaused = false;
			playButton.setImageResource(R.drawable.stop);
		}catch (Exception e){

		}

	}

	/**
	 * Called while segment 1's end handle moves; layoutID carries the new end in ms. Labels and
	 * clipSource1 change at once, but the playlist is rebuilt only in onTrimRelease1. Example:
	 * start 2000 and end 7650 give "5.6s" and a clip of 2000000–7650000 µs.
	 */
	@Override
	public void onTrimEnd1Changed(int layoutID) {
		// Parent scrolling is turned off while a handle is dragged and turned back on in
		// onTrimRelease1.
		trimScrollView.setScroll(false);
		firstRangeEnd =  layoutID;
		endTimeOne.setText(LongToTimeUtils.timeParse(firstRangeEnd));
		String timeThree = ((firstRangeEnd - firstRangeStart)*(1.0f)/1000)+"";
		int firstIndex = timeThree.lastIndexOf(".");
		timeThree = timeThree.substring(0,firstIndex+2);
		rangeBar1.setTrimTimeText(timeThree+"s");

		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource1 = new ClippingMediaSource(source1, firstRangeStart * 1000, firstRangeEnd * 1000, false, false, false);
	}

	/**
	 * Segment 9 end, same pattern: end label, length text and a new clipSource9. Example:
	 * 20000–26000 gives "6.0s".
	 */
	@Override
	public void onTrimEnd9Changed(int layoutID) {
		trimScrollView.setScroll(false);
		ninthRangeEnd =  layoutID;
		endTimeNine.setText(LongToTimeUtils.timeParse(ninthRangeEnd));
		String time9Nine = ((ninthRangeEnd - ninthRangeStart)*(1.0f)/1000)+"";
		int firstIndex = time9Nine.lastIndexOf(".");
		time9Nine = time9Nine.substring(0,firstIndex+2);
		rangeBar9.setTrimTimeText(time9Nine+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource9 = new ClippingMediaSource(source1, ninthRangeStart * 1000, ninthRangeEnd * 1000, false, false ,false);
	}

	/**
	 * On release, scrolling comes back and the playlist is rebuilt, so the new segment 8 clip
	 * plays from the start of clip 0.
	 */
	@Override
	public void onTrimRelease8() {
		trimScrollView.setScroll(true);
		updatePlayerSource();
	}

	/**
	 * Segment 4 start. Example: end 10000 and start 7500 give "2.5s" and a clip of
	 * 7500000–10000000 µs.
	 */
	@Override
	public void onTrimStart4Changed(int layoutID) {
		trimScrollView.setScroll(false);
		fourthRangeStart =  layoutID;
		startTimeFour.setText(LongToTimeUtils.timeParse(fourthRangeStart));
		String timeSix = ((fourthRangeEnd - fourthRangeStart)*(1.0f)/1000)+"";
		int firstIndex = timeSix.lastIndexOf(".");
		timeSix = timeSix.substring(0,firstIndex+2);
		rangeBar4.setTrimTimeText(timeSix+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource4 = new ClippingMediaSource(source1, fourthRangeStart * 1000, fourthRangeEnd * 1000, false, false ,false);
	}

	/**
	 * Segment 8 end; the player keeps the old clip until onTrimRelease8. Example: 3000–4800 gives
	 * "1.8s".
	 */
	@Override
	public void onTrimEnd8Changed(int layoutID) {
		trimScrollView.setScroll(false);
		eighthRangeEnd =  layoutID;
		endTimeEight.setText(LongToTimeUtils.timeParse(eighthRangeEnd));
		String time9Nine = ((eighthRangeEnd - eighthRangeStart)*(1.0f)/1000)+"";
		int firstIndex = time9Nine.lastIndexOf(".");
		time9Nine = time9Nine.substring(0,firstIndex+2);
		rangeBar8.setTrimTimeText(time9Nine+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource8 = new ClippingMediaSource(source1, eighthRangeStart * 1000, eighthRangeEnd * 1000, false, false ,false);
	}

	/**
	 * Segment 3 start. Example: end 6000 and start 1250 give 4750 ms, shown as "4.7s".
	 */
	@Override
	public void onTrimStart3Changed(int layoutID) {
		trimScrollView.setScroll(false);
		segmentStart3 =  layoutID;
		startTimeThree.setText(LongToTimeUtils.timeParse(segmentStart3));
		String timeFive = ((segmentEnd3 - segmentStart3)*(1.0f)/1000)+"";
		int firstIndex = timeFive.lastIndexOf(".");
		timeFive = timeFive.substring(0,firstIndex+2);
		rangeBar3.setTrimTimeText(timeFive+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource3 = new ClippingMediaSource(source1, segmentStart3 * 1000, segmentEnd3 * 1000, false, false ,false);
	}

	/**
	 * Segment 9 release: scrolling on again and the playlist rebuilt with the current clipSource9.
	 */
	@Override
	public void onTrimRelease9() {
		trimScrollView.setScroll(true);
		updatePlayerSource();
	}

    /**
     * Segment 1 release: scrolling on again and the playlist rebuilt, which also sets the new
     * total and seek bar maximum.
     */
    @Override
    public void onTrimRelease1() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Returns a frame used to size the preview. It tries MediaMetadataRetriever first, then an
     * FFmpeg frame at 2 s, then a blank 1080×1920 bitmap.
     */
    public Bitmap getFirstFrame(String videoPath) {
        try {
            // API 29+ reads through a content URI resolved from the path.
            if (Build.VERSION.SDK_INT >= 29) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, SaveBitmapUtils.getVideoContentUri(this, videoPath));
                Bitmap frameAtTime = retriever.getFrameAtTime();
                // The retriever is released before the frame is returned.
                retriever.release();
                return frameAtTime;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Bitmap frameAtTime = retriever.getFrameAtTime();
            retriever.release();
            return frameAtTime;
        } catch (Exception e) {
            // Fall back to extracting a frame with FFmpeg
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    // Writes one JPEG frame at 2 s to the mimeType path; on API 29+ the input is
                    // the private copy.
                    int execute = FFmpeg.execute(" -y -i " + workingInputPath + " -f image2 -ss 00:00:02 -vframes 1 " + mimeType);
                    // 0 and 255 are mobile-ffmpeg's success and cancel codes; anything else is
                    // logged as a failure with its code.
                    if (execute == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (execute == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost",
                                String.format("Command execution failed with rc=%d and the output below.",
                                Integer.valueOf(execute)));
                    }
                } else {
                    int execute = FFmpeg.execute(" -y -i " + videoPath + " -f image2 -ss 00:00:02 -vframes 1 " + mimeType);
                    if (execute == 0) {
                        Log.i("ghost", "Command execution completed successfully.");
                    } else if (execute == 255) {
                        Log.i("ghost", "Command execution cancelled by user.");
                    } else {
                        Log.i("ghost",
                                String.format("Command execution failed with rc=%d and the output below.",
                                Integer.valueOf(execute)));
                    }
                }
                // Decodes whatever file is there; if FFmpeg wrote nothing, the null bitmap makes
                // the copy throw and the blank fallback is used.
                Bitmap bitmap = BitmapFactory.decodeFile(mimeType);
                // A mutable copy goes to the error image; the original is returned and the file
                // deleted.
                playErrorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                FileUtils.delete(mimeType);
                return bitmap;
            } catch (Exception e1) {
                // Blank portrait bitmap: setupVideoTrim then takes the portrait branch with scale
                // 1920/1080, about 1.778.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    /**
     * Registers the finish receiver, sets the frame path, inflates the layout and runs
     * setupVideoTrim. Any exception is swallowed, which can leave the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            mimeType = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            // setupVideoTrim calls findViewById, so the layout must be set first.
            setContentView(R.layout.activity_video_trim_and_merge);
            setupVideoTrim();
            // Removes the window background drawable.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {

        }
    }

    /**
     * Undoes setup: resets the shared first-resume flag, releases the player, stops the ticks,
     * unregisters the receiver and deletes the private copies and temp files. The public result in
     * DCIM is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Lets the next instance probe again on its first onResume.
            isFirstResume = true;
            releasePlayer();
            videoUri = null;
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
            }
            FileUtils.delete(workingInputPath);
            FileUtils.delete(outputPath);
            FileUtils.delete(copiedInputPath);
            FileUtils.delete(tempOutputPath);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same exit animation as the cancel button and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends analytics page tracking and pauses playback unless it has already ended. isPlaying is
     * left unchanged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoTrimAndMergeActivity");
        MobclickAgent.onPause(this);
        if(!isPaused) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) playButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Drops the player, shows the play icon and error image, and shows a toast only before the
     * first onStop. onRestart builds a new player.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            playErrorImage.setVisibility(View.VISIBLE);
            if (!stopped) {
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {

        }
    }

    /**
     * ENDED stops the progress ticks after 1 s; READY sets the seek bar range and starts them.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case Player.STATE_ENDED:
                if (playButton != null) playButton.setImageResource(R.drawable.play);
                // Marks playback as finished, so the next play tap or resume starts from 0.
                isPaused = true;
                // Ticks are removed after 1 s, so up to ten more run first and show the end
                // position.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null) progressHandler.removeMessages(0);
                    }
                }, 1000);
                break;
            case Player.STATE_READY:
                if (player != null) {
                    long time = 0;
                    // Layouts 2 to 10 are shown in order, and the highest visible layout N means
                    // N segments are in use. No layout visible means segment 1 alone. Each later
                    // branch requires every higher layout to be GONE, so with only VISIBLE/GONE
                    // states exactly one branch sets time.
                    if ((rangeLayout2.getVisibility() == View.GONE) && (rangeLayout3.getVisibility() == View.GONE) &&
                            (rangeLayout4.getVisibility() == View.GONE) && (rangeLayout5.getVisibility() == View.GONE) &&
                            (rangeLayout6.getVisibility() == View.GONE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE) &&
                            (rangeLayout10.getVisibility() == View.GONE)) {
                        time = firstRangeEnd - firstRangeStart;
                    }
                    if ((rangeLayout2.getVisibility() == View.VISIBLE) && (rangeLayout3.getVisibility() == View.GONE) &&
                            (rangeLayout4.getVisibility() == View.GONE) && (rangeLayout5.getVisibility() == View.GONE) &&
                            (rangeLayout6.getVisibility() == View.GONE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE) &&
                            (rangeLayout10.getVisibility() == View.GONE)) {
                        // Example: segment 1 is 0–3000 and segment 2 is 5000–9000, with only
                        // layout 2 visible. Time = 3000 + 4000 = 7000 ms, so the seek bar max is
                        // 7000.
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart);
                    }
                    if ((rangeLayout3.getVisibility() == View.VISIBLE) &&
                            (rangeLayout4.getVisibility() == View.GONE) && (rangeLayout5.getVisibility() == View.GONE) &&
                            (rangeLayout6.getVisibility() == View.GONE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE) &&
                            (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3);
                    }
                    if ((rangeLayout4.getVisibility() == View.VISIBLE) &&
                            (rangeLayout5.getVisibility() == View.GONE) && (rangeLayout6.getVisibility() == View.GONE) &&
                            (rangeLayout7.getVisibility() == View.GONE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE) && (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart);
                    }
                    if ((rangeLayout5.getVisibility() == View.VISIBLE) &&
                            (rangeLayout6.getVisibility() == View.GONE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE) &&
                            (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart);
                    }
                    if ((rangeLayout6.getVisibility() == View.VISIBLE) &&
                            (rangeLayout7.getVisibility() == View.GONE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE) && (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6);
                    }
                    if ((rangeLayout7.getVisibility() == View.VISIBLE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE) && (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7);
                    }
                    if ((rangeLayout8.getVisibility() == View.VISIBLE) && (rangeLayout9.getVisibility() == View.GONE) &&
                            (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart);
                    }
                    if ((rangeLayout9.getVisibility() == View.VISIBLE) && (rangeLayout10.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) +
                                (ninthRangeEnd - ninthRangeStart);
                    }
                    if ((rangeLayout10.getVisibility() == View.VISIBLE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) +
                                (ninthRangeEnd - ninthRangeStart) + (segmentEnd10 - segmentStart10);
                    }
                    // 0 means no segment lengths yet, for example before initRangeBars runs, so
                    // the player's own duration is used.
                    if (time == 0) {
                        totalTimeText.setText(LongToTimeUtils.timeParse(player.getDuration()));
                        seekBar.setMax((int) player.getDuration());
                    } else {
                        totalTimeText.setText(LongToTimeUtils.timeParse(time));
                        seekBar.setMax((int) time);
                    }
                    // READY also follows each seek, so this runs often; the handler's
                    // removeMessages keeps a single tick chain.
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
        }
    }

    /**
     * Back from the background, a new player gets the current playlist and the existing surface.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        // updatePlayerSource prepares the new player with the clip playlist and starts it; the
        // listener is added after that call.
        updatePlayerSource();
        player.addListener(this);
        // 将视频surfaceview设置给播放器
        player.setVideoSurface(surfaceView.getHolder().getSurface());
    }

    /**
     * Segment 2 start. Example: end 9000 and start 5000 give "4.0s" and a clip of 5000000–9000000
     * µs.
     */
    @Override
    public void onTrimStart2Changed(int time) {
        trimScrollView.setScroll(false);
        secondRangeStart = time;
        startTimeTwo.setText(LongToTimeUtils.timeParse(secondRangeStart));
        String s2 = "" + (secondRangeEnd - secondRangeStart) * 1f / 1000;
        s2 = s2.substring(0, s2.lastIndexOf(".") + 2) + "s";
        rangeBar2.setTrimTimeText(s2);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource2 = new ClippingMediaSource(mediaSource, secondRangeStart * 1000, secondRangeEnd * 1000, false, false, false);
    }

    /**
     * Segment 1 start. Example: start 1500 and end 4000 give "2.5s"; the playlist keeps the old
     * clip until onTrimRelease1.
     */
    @Override
    public void onTrimStart1Changed(int time) {
        trimScrollView.setScroll(false);
        firstRangeStart = time;
        startTimeOne.setText(LongToTimeUtils.timeParse(firstRangeStart));
        String s1 = "" + (firstRangeEnd - firstRangeStart) * 1f / 1000;
        s1 = s1.substring(0, s1.lastIndexOf(".") + 2) + "s";
        rangeBar1.setTrimTimeText(s1);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource1 = new ClippingMediaSource(mediaSource, firstRangeStart * 1000, firstRangeEnd * 1000, false, false, false);
    }

    /**
     * Segment 7 end. Example: start 10000 and end 13330 give "3.3s".
     */
    @Override
    public void onTrimEnd7Changed(int time) {
        trimScrollView.setScroll(false);
        segmentEnd7 = time;
        endTimeSeven.setText(LongToTimeUtils.timeParse(segmentEnd7));
        String s7 = "" + (segmentEnd7 - segmentStart7) * 1f / 1000;
        s7 = s7.substring(0, s7.lastIndexOf(".") + 2) + "s";
        rangeBar7.setTrimTimeText(s7);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource7 = new ClippingMediaSource(mediaSource, segmentStart7 * 1000, segmentEnd7 * 1000, false, false, false);
    }

    /**
     * Segment 9 start; label and clipSource9 follow the new value at once.
     */
    @Override
    public void onTrimStart9Changed(int time) {
        trimScrollView.setScroll(false);
        ninthRangeStart = time;
        startTimeNine.setText(LongToTimeUtils.timeParse(ninthRangeStart));
        String s9 = "" + (ninthRangeEnd - ninthRangeStart) * 1f / 1000;
        s9 = s9.substring(0, s9.lastIndexOf(".") + 2) + "s";
        rangeBar9.setTrimTimeText(s9);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource9 = new ClippingMediaSource(mediaSource, ninthRangeStart * 1000, ninthRangeEnd * 1000, false, false, false);
    }

    /**
     * Segment 8 start; label and clipSource8 follow the new value at once.
     */
    @Override
    public void onTrimStart8Changed(int time) {
        trimScrollView.setScroll(false);
        eighthRangeStart = time;
        startTimeEight.setText(LongToTimeUtils.timeParse(eighthRangeStart));
        String s8 = "" + (eighthRangeEnd - eighthRangeStart) * 1f / 1000;
        s8 = s8.substring(0, s8.lastIndexOf(".") + 2) + "s";
        rangeBar8.setTrimTimeText(s8);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource8 = new ClippingMediaSource(mediaSource, eighthRangeStart * 1000, eighthRangeEnd * 1000, false, false, false);
    }

    /**
     * Segment 5 end. Example: 2000–2999 gives "0.9s", since the label cuts rather than rounds.
     */
    @Override
    public void onTrimEnd5Changed(int time) {
        trimScrollView.setScroll(false);
        fifthRangeEnd = time;
        endTimeFive.setText(LongToTimeUtils.timeParse(fifthRangeEnd));
        String s5 = "" + (fifthRangeEnd - fifthRangeStart) * 1f / 1000;
        s5 = s5.substring(0, s5.lastIndexOf(".") + 2) + "s";
        rangeBar5.setTrimTimeText(s5);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource5 = new ClippingMediaSource(mediaSource, fifthRangeStart * 1000, fifthRangeEnd * 1000, false, false, false);
    }

    /**
     * Segment 2 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease2() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 3 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease3() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 4 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease4() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 5 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease5() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 6 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease6() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 6 end; label and clipSource6 follow the new value at once.
     */
    @Override
    public void onTrimEnd6Changed(int time) {
        trimScrollView.setScroll(false);
        segmentEnd6 = time;
        endTimeSix.setText(LongToTimeUtils.timeParse(segmentEnd6));
        String s6 = "" + (segmentEnd6 - segmentStart6) * 1f / 1000;
        s6 = s6.substring(0, s6.lastIndexOf(".") + 2) + "s";
        rangeBar6.setTrimTimeText(s6);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
        clipSource6 = new ClippingMediaSource(mediaSource, segmentStart6 * 1000, segmentEnd6 * 1000, false, false, false);
    }

    /**
     * Resuming after a pause restarts playback from the start; otherwise the first_open preference
     * decides whether playback starts. Then, only on the first resume of the screen, the duration
     * is obtained and every range label is set from it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoTrimAndMergeActivity");
        MobclickAgent.onResume(this);
        // After playback has ended, resuming restarts from the beginning.
        if (isPaused) {
            if (player != null) {
                player.seekTo(0, 0);
                player.setPlayWhenReady(true);
            }
            isPlaying = true;
            isPaused = false;
            if (playButton != null)
                playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
        } else {
            // Otherwise playback waits while the first-open tip is pending and runs once it has
            // been seen.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_open", true)) {
                if (player != null)
                    player.setPlayWhenReady(false);
                if (playButton != null)
                    playButton.setImageResource(com.video.editor.cool.R.drawable.play);
            } else {
                if (player != null)
                    player.setPlayWhenReady(true);
                if (playButton != null)
                    playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
            }
        }

        if (isFirstResume) {
            isFirstResume = false;
            // On API 29 and above this method does not probe the file. It hides the first range's
            // controls, shows the loading view and waits for the probe thread to finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The first range's controls and the add button stay hidden until the probe
                // finishes, so no range can be edited while the duration is 0.
                startTimeOne.setVisibility(View.GONE);
                endTimeOne.setVisibility(View.GONE);
                rangeBar1.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);

                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                // join blocks, so the wait runs on its own thread and the UI work is posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits until the probe thread has finished, whether or not it succeeded.
                        try {
                            probeThread.join();
                        } catch (InterruptedException e) {
                        }
                        VideoTrimAndMergeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingView.stop();
                                    loadingView.setVisibility(View.GONE);
                                    startTimeOne.setVisibility(View.VISIBLE);
                                    endTimeOne.setVisibility(View.VISIBLE);
                                    rangeBar1.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);

                                    // A duration of 0 means the probe failed.
                                    if (videoDurationMs == 0) {
                                        // Thrown to reach the catch below, which switches to the
                                        // no-trim fallback.
                                        throw new IllegalStateException();
                                    }

                                    initFailed = false;

                                    //设置最大时间
                                    if (videoBean == null) {
                                        // Built only once, so a later pass keeps the first path
                                        // and duration.
                                        videoBean = new VideoBean();
                                        videoBean.setPath(inputFilePath);
                                        videoBean.setDuration(videoDurationMs);
                                        videoBean.setStartTime(0);
                                    }
                                    // Every segment's labels show the full video: total, start 0
                                    // and end at the duration.
                                    totalTimeOne.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeOne.setText(LongToTimeUtils.timeParse(0));
                                    endTimeOne.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeTwo.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeTwo.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText2.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeThree.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeThree.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText3.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeFour.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeFour.setText(LongToTimeUtils.timeParse(0));
                                    endTimeFour.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeFive.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeFive.setText(LongToTimeUtils.timeParse(0));
                                    endTimeFive.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeSix.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeSix.setText(LongToTimeUtils.timeParse(0));
                                    endTimeSix.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeSeven.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeSeven.setText(LongToTimeUtils.timeParse(0));
                                    endTimeSeven.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeEight.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeEight.setText(LongToTimeUtils.timeParse(0));
                                    endTimeEight.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeNine.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeNine.setText(LongToTimeUtils.timeParse(0));
                                    endTimeNine.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeTen.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeTen.setText(LongToTimeUtils.timeParse(0));
                                    endTimeTen.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    // Sets the range bars and field pairs to match these labels.
                                    initRangeBars();//初始化
                                } catch (Exception e) {
                                    try {
                                        // Fallback: initFailed makes save re-encode the whole
                                        // file, bitrate returns to the default, and all range
                                        // controls and the add button are hidden.
                                        initFailed = true;
                                        bitrate = 5000000;

                                        totalTimeOne.setVisibility(View.GONE);
                                        startTimeOne.setVisibility(View.GONE);
                                        endTimeOne.setVisibility(View.GONE);
                                        rangeBar1.setVisibility(View.GONE);
                                        totalTimeTwo.setVisibility(View.GONE);
                                        startTimeTwo.setVisibility(View.GONE);
                                        endTimeText2.setVisibility(View.GONE);
                                        rangeBar2.setVisibility(View.GONE);
                                        totalTimeThree.setVisibility(View.GONE);
                                        startTimeThree.setVisibility(View.GONE);
                                        endTimeText3.setVisibility(View.GONE);
                                        rangeBar3.setVisibility(View.GONE);
                                        totalTimeFour.setVisibility(View.GONE);
                                        startTimeFour.setVisibility(View.GONE);
                                        endTimeFour.setVisibility(View.GONE);
                                        rangeBar4.setVisibility(View.GONE);
                                        totalTimeFive.setVisibility(View.GONE);
                                        startTimeFive.setVisibility(View.GONE);
                                        endTimeFive.setVisibility(View.GONE);
                                        rangeBar5.setVisibility(View.GONE);
                                        totalTimeSix.setVisibility(View.GONE);
                                        startTimeSix.setVisibility(View.GONE);
                                        endTimeSix.setVisibility(View.GONE);
                                        rangeBar6.setVisibility(View.GONE);
                                        totalTimeSeven.setVisibility(View.GONE);
                                        startTimeSeven.setVisibility(View.GONE);
                                        endTimeSeven.setVisibility(View.GONE);
                                        rangeBar7.setVisibility(View.GONE);
                                        totalTimeEight.setVisibility(View.GONE);
                                        startTimeEight.setVisibility(View.GONE);
                                        endTimeEight.setVisibility(View.GONE);
                                        rangeBar8.setVisibility(View.GONE);
                                        totalTimeNine.setVisibility(View.GONE);
                                        startTimeNine.setVisibility(View.GONE);
                                        endTimeNine.setVisibility(View.GONE);
                                        rangeBar9.setVisibility(View.GONE);
                                        totalTimeTen.setVisibility(View.GONE);
                                        startTimeTen.setVisibility(View.GONE);
                                        endTimeTen.setVisibility(View.GONE);
                                        rangeBar10.setVisibility(View.GONE);
                                        addButton.setVisibility(View.GONE);
                                        ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e2) {
                                        // If hiding fails partway, only the toast is tried again.
                                        try {
                                            ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                        } catch (Exception e3) {
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Below API 29 the probe reads inputPath directly on a new thread; there is no
                // copy to wait for.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPath);
                            //获取视频播放总时长
                            String duration = mediaInformation.getDuration();
                            // Same parsing as probeThread: "8.5" gives 8500 ms and "8" gives 8000
                            // ms.
                            if (duration != null && duration.contains(".")) {
                                float f = Float.parseFloat(duration) * 1000;
                                videoDurationMs = (long) f;
                            } else {
                                videoDurationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                            }
                            // Here a bitrate parse failure goes to the failure branch, unlike in
                            // probeThread.
                            bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;

                            // Views are changed on the UI thread. A duration of 0 is not rejected
                            // on this path.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initFailed = false;

                                    //设置最大时间
                                    if (videoBean == null) {
                                        videoBean = new VideoBean();
                                        videoBean.setPath(inputFilePath);
                                        videoBean.setDuration(videoDurationMs);
                                        videoBean.setStartTime(0);
                                    }
                                    totalTimeOne.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeOne.setText(LongToTimeUtils.timeParse(0));
                                    endTimeOne.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeTwo.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeTwo.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText2.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeThree.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeThree.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText3.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeFour.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeFour.setText(LongToTimeUtils.timeParse(0));
                                    endTimeFour.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeFive.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeFive.setText(LongToTimeUtils.timeParse(0));
                                    endTimeFive.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeSix.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeSix.setText(LongToTimeUtils.timeParse(0));
                                    endTimeSix.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeSeven.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeSeven.setText(LongToTimeUtils.timeParse(0));
                                    endTimeSeven.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeEight.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeEight.setText(LongToTimeUtils.timeParse(0));
                                    endTimeEight.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeNine.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeNine.setText(LongToTimeUtils.timeParse(0));
                                    endTimeNine.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeTen.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeTen.setText(LongToTimeUtils.timeParse(0));
                                    endTimeTen.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    initRangeBars();//初始化
                                }
                            });
                        } catch (Exception | Error e) {
                            // Catches Error as well as Exception, and shows the same fallback as
                            // the API 29+ path.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        initFailed = true;
                                        bitrate = 5000000;

                                        totalTimeOne.setVisibility(View.GONE);
                                        startTimeOne.setVisibility(View.GONE);
                                        endTimeOne.setVisibility(View.GONE);
                                        rangeBar1.setVisibility(View.GONE);
                                        totalTimeTwo.setVisibility(View.GONE);
                                        startTimeTwo.setVisibility(View.GONE);
                                        endTimeText2.setVisibility(View.GONE);
                                        rangeBar2.setVisibility(View.GONE);
                                        totalTimeThree.setVisibility(View.GONE);
                                        startTimeThree.setVisibility(View.GONE);
                                        endTimeText3.setVisibility(View.GONE);
                                        rangeBar3.setVisibility(View.GONE);
                                        totalTimeFour.setVisibility(View.GONE);
                                        startTimeFour.setVisibility(View.GONE);
                                        endTimeFour.setVisibility(View.GONE);
                                        rangeBar4.setVisibility(View.GONE);
                                        totalTimeFive.setVisibility(View.GONE);
                                        startTimeFive.setVisibility(View.GONE);
                                        endTimeFive.setVisibility(View.GONE);
                                        rangeBar5.setVisibility(View.GONE);
                                        totalTimeSix.setVisibility(View.GONE);
                                        startTimeSix.setVisibility(View.GONE);
                                        endTimeSix.setVisibility(View.GONE);
                                        rangeBar6.setVisibility(View.GONE);
                                        totalTimeSeven.setVisibility(View.GONE);
                                        startTimeSeven.setVisibility(View.GONE);
                                        endTimeSeven.setVisibility(View.GONE);
                                        rangeBar7.setVisibility(View.GONE);
                                        totalTimeEight.setVisibility(View.GONE);
                                        startTimeEight.setVisibility(View.GONE);
                                        endTimeEight.setVisibility(View.GONE);
                                        rangeBar8.setVisibility(View.GONE);
                                        totalTimeNine.setVisibility(View.GONE);
                                        startTimeNine.setVisibility(View.GONE);
                                        endTimeNine.setVisibility(View.GONE);
                                        rangeBar9.setVisibility(View.GONE);
                                        totalTimeTen.setVisibility(View.GONE);
                                        startTimeTen.setVisibility(View.GONE);
                                        endTimeTen.setVisibility(View.GONE);
                                        rangeBar10.setVisibility(View.GONE);
                                        addButton.setVisibility(View.GONE);
                                        ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e) {
                                        try {
                                            ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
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
    }

    /**
     * Marks the screen as stopped, which silences onPlayerError's toast.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Segment 7 start. Example: end 20000 and start 12345 give 7655 ms, shown as "7.6s".
     */
    @Override
    public void onTrimStart7Changed(int startTime) {
        this.trimScrollView.setScroll(false);
        this.segmentStart7 = startTime;
        this.startTimeSeven.setText(LongToTimeUtils.timeParse(this.segmentStart7));
        String endTimeString = String.valueOf((this.segmentEnd7-this.segmentStart7) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar7.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource7 = new ClippingMediaSource(mediaSource, this.segmentStart7 * 1000, this.segmentEnd7 * 1000, false, false, false);
    }

    /**
     * Segment 7 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease7() {
        this.trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 4 end; label and clipSource4 follow the new value at once.
     */
    @Override
    public void onTrimEnd4Changed(int endTime) {
        this.trimScrollView.setScroll(false);
        this.fourthRangeEnd = endTime;
        this.endTimeFour.setText(LongToTimeUtils.timeParse(this.fourthRangeEnd));
        String endTimeString = String.valueOf((this.fourthRangeEnd-this.fourthRangeStart) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar4.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource4 = new ClippingMediaSource(mediaSource, this.fourthRangeStart * 1000, this.fourthRangeEnd * 1000, false, false, false);
    }

    /**
     * Hands the new surface to the player, seeks to 0, and plays or waits depending on first_open.
     * Nothing happens while the player is null.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.player != null) {
            this.player.setVideoSurface(holder.getSurface());
            // seekTo(0) seeks within the current window, not to the start of the playlist.
            this.player.seekTo(0);
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_open", true) == true) {
                this.player.setPlayWhenReady(false);
                this.playButton.setImageResource(com.video.editor.cool.R.drawable.play);
            } else {
                this.player.setPlayWhenReady(true);
                this.playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
            }
            this.positionText.setText(LongToTimeUtils.timeParse(0));
        }
    }

    /**
     * Size changes need no handling; the surface's layout size is set in setupVideoTrim.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Nothing is detached here; onRestart sets the surface again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Segment 10 start; label and clipSource10 follow the new value at once.
     */
    @Override
    public void onTrimStart10Changed(int startTime) {
        this.trimScrollView.setScroll(false);
        this.segmentStart10 = startTime;
        this.startTimeTen.setText(LongToTimeUtils.timeParse(this.segmentStart10));
        String endTimeString = String.valueOf((this.segmentEnd10-this.segmentStart10) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar10.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource10 = new ClippingMediaSource(mediaSource, this.segmentStart10 * 1000, this.segmentEnd10 * 1000, false, false, false);

    }

    /**
     * Segment 10 release: scrolling on again and the playlist rebuilt.
     */
    @Override
    public void onTrimRelease10() {
        this.trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Segment 6 start. Example: end 9000 and start 8950 give "0.05" and then "0.0s".
     */
    @Override
    public void onTrimStart6Changed(int startTime) {
        this.trimScrollView.setScroll(false);
        this.segmentStart6 = startTime;
        this.startTimeSix.setText(LongToTimeUtils.timeParse(this.segmentStart6));
        String endTimeString = String.valueOf((this.segmentEnd6-this.segmentStart6) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar6.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource6 = new ClippingMediaSource(mediaSource, this.segmentStart6 * 1000, this.segmentEnd6 * 1000, false, false, false);
    }

    /**
     * Segment 10 end; label and clipSource10 follow the new value at once.
     */
    @Override
    public void onTrimEnd10Changed(int endTime) {
        this.trimScrollView.setScroll(false);
        this.segmentEnd10 = endTime;
        this.endTimeTen.setText(LongToTimeUtils.timeParse(this.segmentEnd10));
        String endTimeString = String.valueOf((this.segmentEnd10-this.segmentStart10) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar10.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource10 = new ClippingMediaSource(mediaSource, this.segmentStart10 * 1000, this.segmentEnd10 * 1000, false, false, false);
    }

    /**
     * Segment 3 end; label and clipSource3 follow the new value at once.
     */
    @Override
    public void onTrimEnd3Changed(int endTime) {
        this.trimScrollView.setScroll(false);
        this.segmentEnd3 = endTime;
        this.endTimeText3.setText(LongToTimeUtils.timeParse(this.segmentEnd3));
        String endTimeString = String.valueOf((this.segmentEnd3-this.segmentStart3) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar3.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource3 = new ClippingMediaSource(mediaSource, this.segmentStart3 * 1000, this.segmentEnd3 * 1000, false, false, false);
    }

    /**
     * Segment 5 start; label and clipSource5 follow the new value at once.
     */
    @Override
    public void onTrimStart5Changed(int startTime) {
        this.trimScrollView.setScroll(false);
        this.fifthRangeStart = startTime;
        this.startTimeFive.setText(LongToTimeUtils.timeParse(this.fifthRangeStart));
        String endTimeString = String.valueOf((this.fifthRangeEnd-this.fifthRangeStart) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar5.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource5 = new ClippingMediaSource(mediaSource, this.fifthRangeStart * 1000, this.fifthRangeEnd * 1000, false, false, false);
    }

    /**
     * Segment 2 end. Example: start 5000 and end 11000 give "6.0s" and a clip of 5000000–11000000
     * µs.
     */
    @Override
    public void onTrimEnd2Changed(int endTime) {
        this.trimScrollView.setScroll(false);
        this.secondRangeEnd = endTime;
        this.endTimeText2.setText(LongToTimeUtils.timeParse(this.secondRangeEnd));
        String endTimeString = String.valueOf((this.secondRangeEnd-this.secondRangeStart) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar2.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource2 = new ClippingMediaSource(mediaSource, this.secondRangeStart * 1000, this.secondRangeEnd * 1000, false, false, false);
    }
}
