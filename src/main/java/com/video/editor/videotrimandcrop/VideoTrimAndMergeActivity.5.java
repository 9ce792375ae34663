package com.video.editor.videotrimandcrop;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.common.code.util.ActivityUtils;
import com.common.code.util.FileUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.view.VideoThumbSpacingItemDecoration;

import java.io.File;

/**
 * Trim screen for up to ten segments of one video. Each segment's bounds are kept in milliseconds,
 * and range bars 1 to 10 report drags and releases through the listener methods below.
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener,
        VideoTrimRangeBar1.IVideoTrimRangeBarListener, VideoTrimRangeBar2.IVideoTrimRangeBarListener,
        VideoTrimRangeBar3.IVideoTrimRangeBarListener, VideoTrimRangeBar4.IVideoTrimRangeBarListener,
        VideoTrimRangeBar5.IVideoTrimRangeBarListener, VideoTrimRangeBar6.IVideoTrimRangeBarListener,
        VideoTrimRangeBar7.IVideoTrimRangeBarListener, VideoTrimRangeBar8.IVideoTrimRangeBarListener,
        VideoTrimRangeBar9.IVideoTrimRangeBarListener, VideoTrimRangeBar10.IVideoTrimRangeBarListener {
    /**
     * Static, so the value outlives this instance. onDestroy sets it back to true.
     */
    private static boolean debug = true;

    private Uri uri;
    private SimpleExoPlayer player;

    private SurfaceView surfaceView;
    private ImageView playButton;
    private TextView totalTimeTV;
    /**
     * Set to true once playback reaches its end. After that, onPause leaves the player and play
     * icon as they are.
     */
    private boolean isPause;
    /**
     * While true, a playback error hides the error image's toast.
     */
    private boolean stopped = false;
    private SeekBar seekBar;
    private ImageView playErrorImage;
    /**
     * Holds the path of a temporary jpg that FFmpeg writes a frame into, not a MIME type.
     */
    private String mimeType;

    private LinearLayout rangeLayout1;
    private VideoTrimRangeBar1 rangeBar1;
    private TextView startTimeOne;

    private LinearLayout rangeLayout2;
    private VideoTrimRangeBar2 rangeBar2;
    private TextView startTimeTwo;

    private LinearLayout rangeLayout3;

    private LinearLayout rangeLayout4;

    private LinearLayout rangeLayout5;
    private VideoTrimRangeBar5 rangeBar5;
    private TextView endTimeFive;

    private LinearLayout rangeLayout6;
    private VideoTrimRangeBar6 rangeBar6;
    private TextView endTimeSix;

    private LinearLayout rangeLayout7;
    private VideoTrimRangeBar7 rangeBar7;
    private TextView endTimeSeven;

    private LinearLayout rangeLayout8;
    private VideoTrimRangeBar8 rangeBar8;
    private TextView startTimeEight;

    private LinearLayout rangeLayout9;
    private VideoTrimRangeBar9 rangeBar9;
    private TextView startTimeNine;

    /**
     * Segment bounds in milliseconds. Segment k's duration is its end minus its start, and the
     * playlist length is the sum over the visible segments.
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
    private String outputPath;

    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    /**
     * Clip sources take microsecond bounds, so each is built from the millisecond fields times
     * 1000.
     */
    private ClippingMediaSource clipSource1;
    private ClippingMediaSource clipSource2;
    private ClippingMediaSource clipSource4;
    private ClippingMediaSource clipSource5;
    private ClippingMediaSource clipSource6;
    private ClippingMediaSource clipSource7;
    private ClippingMediaSource clipSource8;
    private ClippingMediaSource clipSource9;

    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    private VideoTrimScrollView trimScrollView;
    private String workingInputPath;
    private String tempOutputPath;
    private String copiedInputPath;

    /**
     * Scrolling stays locked while a handle is dragged. The player source is rebuilt only on
     * release, so drag updates are not heard until then.
     */
    @Override
    public void onTrimRelease1() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    /**
     * Returns a frame of the video. If the retriever fails, it uses an FFmpeg grab at 2 s. If that
     * fails too, it returns a blank bitmap, so it never returns null through a thrown exception.
     */
    public Bitmap getFirstFrame(String videoPath) {
        try {
            // From API 29 the retriever reads the video through a content Uri rather than the raw
            // path.
            if (Build.VERSION.SDK_INT >= 29) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, SaveBitmapUtils.getVideoContentUri(this, videoPath));
                Bitmap frameAtTime = retriever.getFrameAtTime();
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
                    // On API 29+ the FFmpeg input is workingInputPath, not the videoPath argument.
                    // -y lets the command overwrite a jpg left by an earlier call.
                    int execute = FFmpeg.execute(" -y -i " + workingInputPath + " -f image2 -ss 00:00:02 -vframes 1 " + mimeType);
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
                // If FFmpeg wrote no file, decodeFile yields null. The copy call then throws, and
                // the inner catch returns the blank bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(mimeType);
                // The error image gets a mutable copy and the decoded bitmap is returned. Neither
                // depends on the jpg after decoding, so it can be deleted right after.
                playErrorImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                FileUtils.delete(mimeType);
                return bitmap;
            } catch (Exception e1) {
                // Blank frame: 1080 × 1920 × 2 bytes (RGB_565) = 4,147,200 bytes.
                return Bitmap.createBitmap(1080, 1920, Bitmap.Config.RGB_565);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure here is swallowed. An exception before setContentView leaves the activity
        // with no layout.
        try {
            super.onCreate(savedInstanceState);
            IntentFilter intentFilter = new IntentFilter();
            // Other screens can close this one by broadcasting this action locally. The receiver
            // is unregistered in onDestroy.
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            // getExternalFilesDir returns null when external storage is unavailable. The resulting
            // exception skips the rest of onCreate.
            mimeType = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "video.jpg";
            setContentView(R.layout.activity_video_trim_and_merge);
            setupVideoTrim();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All cleanup shares one try block, so a failure in any step skips every deletion after
        // it.
        try {
            debug = true;
            releasePlayer();
            uri = null;
            if (progressHandler != null) {
                // Message 0 is the progress tick. Removing it stops seek bar updates after
                // destroy.
                progressHandler.removeMessages(0);
            }
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
            }
            // Removes the working copies and outputs made for this session.
            FileUtils.delete(workingInputPath);
            FileUtils.delete(outputPath);
            FileUtils.delete(copiedInputPath);
            FileUtils.delete(tempOutputPath);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so the exit animation is applied. Returning true keeps the default
        // handling from running.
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
        MobclickAgent.onPageEnd("VideoTrimAndMergeActivity");
        MobclickAgent.onPause(this);
        // When playback has already ended there is nothing to pause.
        if(!isPause) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) playButton.setImageResource(R.drawable.play);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            // The failed player is released. onRestart creates a new one.
            releasePlayer();
            playButton.setImageResource(R.drawable.play);
            playErrorImage.setVisibility(View.VISIBLE);
            if (!stopped) {
                // The toast is attached to the current top activity's window, which may not be
                // this one.
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case Player.STATE_ENDED:
                if (playButton != null) playButton.setImageResource(R.drawable.play);
                isPause = true;
                // Progress ticks keep running for 1 s after the end, so the seek bar can reach its
                // final position before polling stops.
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
                    // Layouts 1 to 9 are shown in order, and the highest visible layout N means
                    // N+1 segments are in use. No layout visible means segment 1 alone. Each later
                    // branch requires every higher layout to be GONE, so with only VISIBLE/GONE
                    // states exactly one branch sets time.
                    if ((rangeLayout1.getVisibility() == View.GONE) && (rangeLayout2.getVisibility() == View.GONE) &&
                            (rangeLayout3.getVisibility() == View.GONE) && (rangeLayout4.getVisibility() == View.GONE) &&
                            (rangeLayout5.getVisibility() == View.GONE) && (rangeLayout6.getVisibility() == View.GONE) &&
                            (rangeLayout7.getVisibility() == View.GONE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE)) {
                        time = firstRangeEnd - firstRangeStart;
                    }
                    if ((rangeLayout1.getVisibility() == View.VISIBLE) && (rangeLayout2.getVisibility() == View.GONE) &&
                            (rangeLayout3.getVisibility() == View.GONE) && (rangeLayout4.getVisibility() == View.GONE) &&
                            (rangeLayout5.getVisibility() == View.GONE) && (rangeLayout6.getVisibility() == View.GONE) &&
                            (rangeLayout7.getVisibility() == View.GONE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE)) {
                        // Example: segment 1 is 0–3000 and segment 2 is 5000–9000, with only
                        // layout 1 visible. Time = 3000 + 4000 = 7000 ms, so the seek bar max is
                        // 7000.
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart);
                    }
                    if ((rangeLayout2.getVisibility() == View.VISIBLE) &&
                            (rangeLayout3.getVisibility() == View.GONE) && (rangeLayout4.getVisibility() == View.GONE) &&
                            (rangeLayout5.getVisibility() == View.GONE) && (rangeLayout6.getVisibility() == View.GONE) &&
                            (rangeLayout7.getVisibility() == View.GONE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3);
                    }
                    if ((rangeLayout3.getVisibility() == View.VISIBLE) &&
                            (rangeLayout4.getVisibility() == View.GONE) && (rangeLayout5.getVisibility() == View.GONE) &&
                            (rangeLayout6.getVisibility() == View.GONE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart);
                    }
                    if ((rangeLayout4.getVisibility() == View.VISIBLE) &&
                            (rangeLayout5.getVisibility() == View.GONE) && (rangeLayout6.getVisibility() == View.GONE) &&
                            (rangeLayout7.getVisibility() == View.GONE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart);
                    }
                    if ((rangeLayout5.getVisibility() == View.VISIBLE) &&
                            (rangeLayout6.getVisibility() == View.GONE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6);
                    }
                    if ((rangeLayout6.getVisibility() == View.VISIBLE) && (rangeLayout7.getVisibility() == View.GONE) &&
                            (rangeLayout8.getVisibility() == View.GONE) && (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7);
                    }
                    if ((rangeLayout7.getVisibility() == View.VISIBLE) && (rangeLayout8.getVisibility() == View.GONE) &&
                            (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart);
                    }
                    if ((rangeLayout8.getVisibility() == View.VISIBLE) && (rangeLayout9.getVisibility() == View.GONE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) +
                                (ninthRangeEnd - ninthRangeStart);
                    }
                    if ((rangeLayout9.getVisibility() == View.VISIBLE)) {
                        time = (firstRangeEnd - firstRangeStart) + (secondRangeEnd - secondRangeStart) +
                                (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) +
                                (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) +
                                (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) +
                                (ninthRangeEnd - ninthRangeStart) + (segmentEnd10 - segmentStart10);
                    }
                    // Time stays 0 if a layout is INVISIBLE or the bounds sum to 0. The whole
                    // media duration is then shown instead.
                    if (time == 0) {
                        totalTimeTV.setText(LongToTimeUtils.timeParse(player.getDuration()));
                        // The seek bar takes an int, so the duration is narrowed to int here.
                        seekBar.setMax((int) player.getDuration());
                    } else {
                        totalTimeTV.setText(LongToTimeUtils.timeParse(time));
                        seekBar.setMax((int) time);
                    }
                    // Starts progress polling 100 ms after the player is ready.
                    progressHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player is rebuilt on every restart. The listener and video surface must be attached
        // again because they belong to the old instance.
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        updatePlayerSource();
        player.addListener(this);
        // 将视频surfaceview设置给播放器
        player.setVideoSurface(surfaceView.getHolder().getSurface());
    }

    @Override
    public void onTrimStart2Changed(int time) {
        trimScrollView.setScroll(false);
        // Time arrives in milliseconds from the range bar.
        secondRangeStart = time;
        startTimeTwo.setText(LongToTimeUtils.timeParse(secondRangeStart));
        // The label is truncated, not rounded, to one decimal place. For example, 3456 ms gives
        // "3.456", which becomes "3.4s".
        String s2 = "" + (secondRangeEnd - secondRangeStart) * 1f / 1000;
        s2 = s2.substring(0, s2.lastIndexOf(".") + 2) + "s";
        rangeBar2.setTrimTimeText(s2);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        // Bounds are absolute positions in the source, in microseconds (ms × 1000). This clip is
        // not played until release calls updatePlayerSource.
        clipSource2 = new ClippingMediaSource(mediaSource, secondRangeStart * 1000, secondRangeEnd * 1000, false, false, false);
    }

    @Override
    public void onTrimStart1Changed(int time) {
        trimScrollView.setScroll(false);
        firstRangeStart = time;
        startTimeOne.setText(LongToTimeUtils.timeParse(firstRangeStart));
        String s1 = "" + (firstRangeEnd - firstRangeStart) * 1f / 1000;
        s1 = s1.substring(0, s1.lastIndexOf(".") + 2) + "s";
        rangeBar1.setTrimTimeText(s1);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clipSource1 = new ClippingMediaSource(mediaSource, firstRangeStart * 1000, firstRangeEnd * 1000, false, false, false);
    }

    @Override
    public void onTrimEnd7Changed(int time) {
        trimScrollView.setScroll(false);
        // End handle for segment 7. The label and clip are rebuilt the same way as for start
        // changes.
        segmentEnd7 = time;
        endTimeSeven.setText(LongToTimeUtils.timeParse(segmentEnd7));
        String s7 = "" + (segmentEnd7 - segmentStart7) * 1f / 1000;
        s7 = s7.substring(0, s7.lastIndexOf(".") + 2) + "s";
        rangeBar7.setTrimTimeText(s7);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clipSource7 = new ClippingMediaSource(mediaSource, segmentStart7 * 1000, segmentEnd7 * 1000, false, false, false);
    }

    @Override
    public void onTrimStart9Changed(int time) {
        trimScrollView.setScroll(false);
        ninthRangeStart = time;
        startTimeNine.setText(LongToTimeUtils.timeParse(ninthRangeStart));
        String s9 = "" + (ninthRangeEnd - ninthRangeStart) * 1f / 1000;
        s9 = s9.substring(0, s9.lastIndexOf(".") + 2) + "s";
        rangeBar9.setTrimTimeText(s9);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clipSource9 = new ClippingMediaSource(mediaSource, ninthRangeStart * 1000, ninthRangeEnd * 1000, false, false, false);
    }

    @Override
    public void onTrimStart8Changed(int time) {
        trimScrollView.setScroll(false);
        eighthRangeStart = time;
        startTimeEight.setText(LongToTimeUtils.timeParse(eighthRangeStart));
        String s8 = "" + (eighthRangeEnd - eighthRangeStart) * 1f / 1000;
        s8 = s8.substring(0, s8.lastIndexOf(".") + 2) + "s";
        rangeBar8.setTrimTimeText(s8);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clipSource8 = new ClippingMediaSource(mediaSource, eighthRangeStart * 1000, eighthRangeEnd * 1000, false, false, false);
    }

    @Override
    public void onTrimEnd5Changed(int time) {
        trimScrollView.setScroll(false);
        // End handle for segment 5. Its duration label uses the stored start, so the start must
        // already be set.
        fifthRangeEnd = time;
        endTimeFive.setText(LongToTimeUtils.timeParse(fifthRangeEnd));
        String s5 = "" + (fifthRangeEnd - fifthRangeStart) * 1f / 1000;
        s5 = s5.substring(0, s5.lastIndexOf(".") + 2) + "s";
        rangeBar5.setTrimTimeText(s5);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clipSource5 = new ClippingMediaSource(mediaSource, fifthRangeStart * 1000, fifthRangeEnd * 1000, false, false, false);
    }

    @Override
    public void onTrimRelease2() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimRelease3() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimRelease4() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimRelease5() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimRelease6() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimRelease7() {
        trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimEnd6Changed(int time) {
        trimScrollView.setScroll(false);
        // End handle for segment 6. The playlist keeps the old clip until onTrimRelease6 fires.
        segmentEnd6 = time;
        endTimeSix.setText(LongToTimeUtils.timeParse(segmentEnd6));
        String s6 = "" + (segmentEnd6 - segmentStart6) * 1f / 1000;
        s6 = s6.substring(0, s6.lastIndexOf(".") + 2) + "s";
        rangeBar6.setTrimTimeText(s6);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clipSource6 = new ClippingMediaSource(mediaSource, segmentStart6 * 1000, segmentEnd6 * 1000, false, false, false);
    }

}
