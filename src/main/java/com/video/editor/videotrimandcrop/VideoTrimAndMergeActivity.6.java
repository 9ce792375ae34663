package com.video.editor.videotrimandcrop;

import android.os.Build;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ToastDialogUtils;
import com.bean.VideoBean;
import com.common.code.util.ActivityUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.umeng.analytics.MobclickAgent;
import java.text.SimpleDateFormat;

/**
 * Screen that previews one video with ExoPlayer and offers up to ten trim ranges over it. Each
 * range bar is its own class with its own listener interface, so this activity implements all ten.
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar1.IVideoTrimRangeBarListener, VideoTrimRangeBar2.IVideoTrimRangeBarListener,
        VideoTrimRangeBar3.IVideoTrimRangeBarListener, VideoTrimRangeBar4.IVideoTrimRangeBarListener, VideoTrimRangeBar5.IVideoTrimRangeBarListener,
        VideoTrimRangeBar6.IVideoTrimRangeBarListener, VideoTrimRangeBar7.IVideoTrimRangeBarListener, VideoTrimRangeBar8.IVideoTrimRangeBarListener,
        VideoTrimRangeBar9.IVideoTrimRangeBarListener, VideoTrimRangeBar10.IVideoTrimRangeBarListener {
    /**
     * This flag is static, so the duration setup in onResume runs once per process, not once per
     * activity instance. A second visit to this screen skips it while the process lives.
     */
    private static boolean isFirstResume = true;
    /**
     * Default bitrate. It is kept on API 29 and above, and restored whenever probing or setup
     * fails. Below API 29, a successful probe replaces it with twice the probed bitrate.
     */
    private long bitrate = 5000000L;

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;

    private ImageView playButton;//播放控制按钮
    private SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private RotateLoading loadingView;
    private LinearLayout addButton;
    private LinearLayout rangeBarLayout;
    private VideoTrimScrollView scrollView;
    private ClippingMediaSource clipSource1;
    private ClippingMediaSource clipSource2;
    /**
     * Starts true because onResume normally begins playback.
     */
    private boolean isPlaying = true;
    private boolean isPaused;
    private long videoDurationMs;
    private VideoBean videoBean;

    private String inputPath;
    private String inputFilePath;
    private boolean initFailed = false;

    private VideoTrimRangeBar1 rangeBar1;
    private TextView totalTimeOne;
    private TextView startTimeOne;
    private TextView endTimeOne;

    private VideoTrimRangeBar2 rangeBar2;
    private TextView totalTimeTwo;
    private TextView startTimeTwo;
    private TextView endTimeTwo;

    private VideoTrimRangeBar3 rangeBar3;
    private TextView totalTimeThree;
    private TextView startTimeThree;
    private TextView endTimeThree;

    private VideoTrimRangeBar4 rangeBar4;
    private TextView totalTimeFour;
    private TextView startTimeFour;
    private TextView endTimeFour;

    private VideoTrimRangeBar5 rangeBar5;
    private TextView totalTimeFive;
    private TextView startTimeFive;
    private TextView endTimeFive;

    private VideoTrimRangeBar6 rangeBar6;
    private TextView totalTimeSix;
    private TextView startTimeSix;
    private TextView endTimeSix;

    private VideoTrimRangeBar7 rangeBar7;
    private TextView totalTimeSeven;
    private TextView startTimeSeven;
    private TextView endTimeSeven;

    private VideoTrimRangeBar8 rangeBar8;
    private TextView totalTimeEight;
    private TextView startTimeEight;
    private TextView endTimeEight;

    private VideoTrimRangeBar9 rangeBar9;
    private TextView totalTimeNine;
    private TextView startTimeNine;
    private TextView endTimeNine;

    private VideoTrimRangeBar10 rangeBar10;
    private TextView totalTimeTen;
    private TextView startTimeTen;
    private TextView endTimeTen;

    /**
     * Resuming after a pause restarts playback from the start; otherwise the first_open preference
     * decides whether playback starts. Then, only on the first resume in the process, the duration
     * is obtained and every range label is set from it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoTrimAndMergeActivity");
        MobclickAgent.onResume(this);
        // After a pause the player seeks to window 0, position 0, so playback restarts from the
        // beginning rather than where it stopped.
        if (isPaused) {
            if (player != null) {
                player.seekTo(0, 0);
                player.setPlayWhenReady(true);
            }
            isPlaying = true;
            isPaused = false;
            // The stop icon marks the playing state and the play icon the paused one, matching
            // setPlayWhenReady on each path.
            if (playButton != null)
                playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
        } else {
            // A missing first_open reads as true, so until that preference is stored as false the
            // video stays paused with the play icon.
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
            // controls, shows the loading view and waits for videoDurationMs to be set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startTimeOne.setVisibility(View.GONE);
                endTimeOne.setVisibility(View.GONE);
                rangeBar1.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);

                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //等待视频时长大于1秒
                        while (videoDurationMs <= 1000) {
                        }
                        // Views may only be touched on the main thread, so all label and
                        // visibility work is posted there.
                        VideoTrimAndMergeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingView.stop();
                                    loadingView.setVisibility(View.GONE);
                                    // This restores exactly the four views hidden before the wait.
                                    // totalTimeOne was never hidden.
                                    startTimeOne.setVisibility(View.VISIBLE);
                                    endTimeOne.setVisibility(View.VISIBLE);
                                    rangeBar1.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);

                                    initFailed = false;

                                    //设置最大时间
                                    if (videoBean == null) {
                                        videoBean = new VideoBean();
                                        videoBean.setPath(inputFilePath);
                                        videoBean.setDuration(videoDurationMs);
                                        videoBean.setStartTime(0);
                                    }
                                    // Every one of the ten ranges starts as the full video: start
                                    // 0, end and total both videoDurationMs.
                                    totalTimeOne.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeOne.setText(LongToTimeUtils.timeParse(0));
                                    endTimeOne.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeTwo.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeTwo.setText(LongToTimeUtils.timeParse(0));
                                    endTimeTwo.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeThree.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeThree.setText(LongToTimeUtils.timeParse(0));
                                    endTimeThree.setText(LongToTimeUtils.timeParse(videoDurationMs));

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
                                } catch (Exception e) {
                                    // Any failure above marks setup as failed, restores the
                                    // default bitrate, hides all ten ranges and the add button,
                                    // and shows a toast.
                                    try {
                                        initFailed = true;
                                        bitrate = 5000000;

                                        totalTimeOne.setVisibility(View.GONE);
                                        startTimeOne.setVisibility(View.GONE);
                                        endTimeOne.setVisibility(View.GONE);
                                        rangeBar1.setVisibility(View.GONE);
                                        totalTimeTwo.setVisibility(View.GONE);
                                        startTimeTwo.setVisibility(View.GONE);
                                        endTimeTwo.setVisibility(View.GONE);
                                        rangeBar2.setVisibility(View.GONE);
                                        totalTimeThree.setVisibility(View.GONE);
                                        startTimeThree.setVisibility(View.GONE);
                                        endTimeThree.setVisibility(View.GONE);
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
                                        // The toast is attached to the decor view of whichever
                                        // activity is on top, which may not be this one. If there
                                        // is none, the exception falls to the inner catch.
                                        ToastDialogUtils.showToast(VideoTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e2) {
                                        // If hiding the views throws, the toast is still
                                        // attempted. A failure there is ignored, so nothing
                                        // escapes the UI callback.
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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Below API 29 the file is probed with FFprobe on this worker thread,
                            // which keeps the blocking call off the main thread.
                            MediaInformation mediaInformation = FFprobe.getMediaInformation(inputPath);
                            //获取视频播放总时长
                            String duration = mediaInformation.getDuration();
                            // The duration string is in seconds. With a fraction it goes through
                            // float, e.g. "12.5" gives 12500 ms; whole seconds go through Long,
                            // e.g. "12" gives 12000 ms.
                            if (duration != null && duration.contains(".")) {
                                float f = Float.parseFloat(duration) * 1000;
                                videoDurationMs = (long) f;
                            } else {
                                // A null duration also lands here. Long.valueOf then throws
                                // NumberFormatException, which sends setup to the failure branch.
                                videoDurationMs = Long.valueOf(mediaInformation.getDuration()) * 1000;
                            }
                            // The probed bitrate is doubled, e.g. "2500000" becomes 5000000, the
                            // same as the default. A missing or non-numeric bitrate throws and
                            // goes to the failure branch, even though videoDurationMs was already
                            // set.
                            bitrate = Long.valueOf(mediaInformation.getBitrate()) * 2;

                            // This is reached only after both the duration and the bitrate have
                            // parsed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared on success so that a later successful setup
                                    // overrides an earlier failure.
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
                                    endTimeTwo.setText(LongToTimeUtils.timeParse(videoDurationMs));

                                    totalTimeThree.setText(LongToTimeUtils.timeParse(videoDurationMs));
                                    startTimeThree.setText(LongToTimeUtils.timeParse(0));
                                    endTimeThree.setText(LongToTimeUtils.timeParse(videoDurationMs));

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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same failure handling as the API 29 path. It clears none of
                                    // the label texts, only hides them, and keeps the add button
                                    // hidden as well.
                                    try {
                                        initFailed = true;
                                        bitrate = 5000000;

                                        totalTimeOne.setVisibility(View.GONE);
                                        startTimeOne.setVisibility(View.GONE);
                                        endTimeOne.setVisibility(View.GONE);
                                        rangeBar1.setVisibility(View.GONE);
                                        totalTimeTwo.setVisibility(View.GONE);
                                        startTimeTwo.setVisibility(View.GONE);
                                        endTimeTwo.setVisibility(View.GONE);
                                        rangeBar2.setVisibility(View.GONE);
                                        totalTimeThree.setVisibility(View.GONE);
                                        startTimeThree.setVisibility(View.GONE);
                                        endTimeThree.setVisibility(View.GONE);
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

}
