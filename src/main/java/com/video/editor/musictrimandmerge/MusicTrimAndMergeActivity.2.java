package com.video.editor.musictrimandmerge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.base.common.utils.LongToTimeUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.video.editor.cool.R;
import java.text.SimpleDateFormat;

/**
 * One listener interface is implemented per range bar class, so each of the ten bars can report
 * back to this activity through its own callback type.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity implements Player.EventListener, MusicCropRangeBar1.IAudioTrimRangeBarListener, MusicCropRangeBar2.IAudioTrimRangeBarListener, MusicCropRangeBar3.IAudioTrimRangeBarListener, MusicCropRangeBar4.IAudioTrimRangeBarListener,
        MusicCropRangeBar5.IAudioTrimRangeBarListener, MusicCropRangeBar6.IAudioTrimRangeBarListener, MusicCropRangeBar7.IAudioTrimRangeBarListener, MusicCropRangeBar8.IAudioTrimRangeBarListener, MusicCropRangeBar9.IAudioTrimRangeBarListener, MusicCropRangeBar10.IAudioTrimRangeBarListener {

    {
        new SimpleDateFormat("yyyyMMdd");
    }

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Progress is set in milliseconds of the merged timeline, so its maximum must use the same
     * unit for the thumb to line up.
     */
    private SeekBar progressBar; //SeekBar进度条
    /**
     * This shows the same merged-timeline time as the progress bar, formatted through
     * LongToTimeUtils.timeParse.
     */
    private TextView durationLabel; //播放时间
    private SimpleExoPlayer player;
    private boolean isPlaying = true; //播放控制KEY
    private boolean errorShown = false; //错误弹出框

    /**
     * Each numbered group holds one segment: its range bar, the layout whose visibility signals
     * the next segment, and its start and end in milliseconds of its source track.
     */
    private MusicCropRangeBar1 rangeBar1;
    private LinearLayout cropBarLayout1;
    /**
     * Start and end are used as milliseconds. They are added to player positions, and their
     * difference is that segment's length in the merged timeline.
     */
    private long segmentStart1;
    private long segmentEnd1;

    private MusicCropRangeBar2 rangeBar2;
    private LinearLayout cropBarLayout2;
    private long segmentStart2;
    private long segmentEnd2;

    private MusicCropRangeBar3 rangeBar3;
    private LinearLayout cropBarLayout3;
    private long segmentStart3;
    private long segmentEnd3;

    private MusicCropRangeBar4 rangeBar4;
    private LinearLayout cropBarLayout4;
    private long segmentStart4;
    private long segmentEnd4;

    private MusicCropRangeBar5 rangeBar5;
    private LinearLayout cropBarLayout5;
    private long segmentStart5;
    private long segmentEnd5;

    private MusicCropRangeBar6 rangeBar6;
    private LinearLayout cropBarLayout6;
    private long segmentStart6;
    private long segmentEnd6;

    private MusicCropRangeBar7 rangeBar7;
    private LinearLayout cropBarLayout7;
    private long segmentStart7;
    private long segmentEnd7;

    private MusicCropRangeBar8 rangeBar8;
    private LinearLayout cropBarLayout8;
    private long segmentStart8;
    private long segmentEnd8;

    private ClippingMediaSource clipSource8;
    private MusicCropRangeBar9 rangeBar9;
    private LinearLayout cropBarLayout9;
    private long segmentStart9;
    private long segmentEnd9;

    /**
     * Segment 10 has no layout and no end field. It is only ever the last clip, so the handler
     * needs just its start to place the rangeBar10 marker.
     */
    private MusicCropRangeBar10 rangeBar10;
    private long segmentStart10;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. That is what lets handleMessage touch the SeekBar, label and range bars
     * directly.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 drives the progress loop. Any other message code falls through
            // without effect.
            switch (msg.what) {
                case 0:
                    // With no player, nothing is updated and nothing is rescheduled, so the loop
                    // stops here.
                    if (player != null) {
                        // This is the zero-based period of the merged source now playing, so index
                        // k maps to segment k + 1 and to rangeBar(k + 1). Every branch below
                        // relies on the periods being in the same order as segments 1 to 10.
                        int index = player.getCurrentPeriodIndex();
                        // The branches treat this as the position inside the current clip, not
                        // across the whole list. That is why each branch adds the lengths of the
                        // clips before it.
                        long seekTime = player.getCurrentPosition();
                        //只有1个片段播放的时候
                        if (cropBarLayout1.getVisibility() == View.GONE && cropBarLayout2.getVisibility() == View.GONE &&
                                cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE &&
                                cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE &&
                                cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE &&
                                cropBarLayout9.getVisibility() == View.GONE) {
                            // The segment count is read from layout visibility. If cropBarLayoutN
                            // is visible and every layout above it is gone, there are N + 1
                            // segments, so showing layout 1 means rangeBar2 is in play. If all
                            // nine are gone, only segment 1 plays. No offset is needed then, and
                            // the period index is not consulted.
                            progressBar.setProgress((int) (seekTime));
                            durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                            rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                        } else {
                            //有2个片段播放的时候
                            if (cropBarLayout1.getVisibility() == View.VISIBLE && cropBarLayout2.getVisibility() == View.GONE &&
                                    cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE &&
                                    cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE &&
                                    cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE &&
                                    cropBarLayout9.getVisibility() == View.GONE) {
                                // Index 0 needs no offset, in every block, because nothing plays
                                // before the first segment.
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else {
                                    // Past the first clip, the bar shows time across the merged
                                    // result: the full length of every earlier segment plus the
                                    // position inside the clip now playing. With segment 1 at
                                    // 2000–5000 ms and seekTime 500 in the second clip, progress
                                    // is 3000 + 500 = 3500 ms.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    // The range bar works in its own source track's timeline, so
                                    // the offset here is this segment's start, not the merged
                                    // total. In the same example, with segment 2 starting at 1000
                                    // ms, the marker sits at 1000 + 500 = 1500 ms while the
                                    // progress bar reads 3500.
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                }
                            }

                            //有3个片段播放的时候
                            if (cropBarLayout2.getVisibility() == View.VISIBLE && cropBarLayout3.getVisibility() == View.GONE &&
                                    cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE &&
                                    cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE &&
                                    cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else {
                                    // Three lengths are involved, but only the two before the
                                    // current clip are added. With segment 1 at 0–4000, segment 2
                                    // at 1000–3000 and seekTime 250 in the third clip, the
                                    // progress is 4000 + 2000 + 250 = 6250 ms, and rangeBar3 is
                                    // placed at segmentStart3 + 250.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                }
                            }

                            //有4个片段播放的时候
                            if (cropBarLayout3.getVisibility() == View.VISIBLE && cropBarLayout4.getVisibility() == View.GONE &&
                                    cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE &&
                                    cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE &&
                                    cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else {
                                    // Each further block repeats the same pattern with one more
                                    // segment. The offset for clip k is the sum of (segmentEnd −
                                    // segmentStart) for segments 1 to k − 1. Each end must not be
                                    // below its start, or the shown time steps backwards when
                                    // playback crosses into the next clip.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                }
                            }

                            //有5个片段播放的时候
                            if (cropBarLayout4.getVisibility() == View.VISIBLE && cropBarLayout5.getVisibility() == View.GONE &&
                                    cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE &&
                                    cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else if (index == 3) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                } else {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                }
                            }

                            //有6个片段播放的时候
                            if (cropBarLayout5.getVisibility() == View.VISIBLE && cropBarLayout6.getVisibility() == View.GONE &&
                                    cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE &&
                                    cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else if (index == 3) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                } else if (index == 4) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                } else {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    rangeBar6.setPlayPosition((int) ((segmentStart6) + seekTime));
                                }
                            }

                            //有7个片段播放的时候
                            if (cropBarLayout6.getVisibility() == View.VISIBLE && cropBarLayout7.getVisibility() == View.GONE &&
                                    cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else if (index == 3) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                } else if (index == 4) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                } else if (index == 5) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    rangeBar6.setPlayPosition((int) ((segmentStart6) + seekTime));
                                } else {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    rangeBar7.setPlayPosition((int) ((segmentStart7) + seekTime));
                                }
                            }

                            //有8个片段播放的时候
                            if (cropBarLayout7.getVisibility() == View.VISIBLE && cropBarLayout8.getVisibility() == View.GONE &&
                                    cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else if (index == 3) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                } else if (index == 4) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                } else if (index == 5) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    rangeBar6.setPlayPosition((int) ((segmentStart6) + seekTime));
                                } else if (index == 6) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    rangeBar7.setPlayPosition((int) ((segmentStart7) + seekTime));
                                } else {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7))));
                                    rangeBar8.setPlayPosition((int) ((segmentStart8) + seekTime));
                                }
                            }

                            //有9个片段播放的时候
                            if (cropBarLayout8.getVisibility() == View.VISIBLE && cropBarLayout9.getVisibility() == View.GONE) {
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else if (index == 3) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                } else if (index == 4) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                } else if (index == 5) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    rangeBar6.setPlayPosition((int) ((segmentStart6) + seekTime));
                                } else if (index == 6) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    rangeBar7.setPlayPosition((int) ((segmentStart7) + seekTime));
                                } else if (index == 7) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7))));
                                    rangeBar8.setPlayPosition((int) ((segmentStart8) + seekTime));
                                } else {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8))));
                                    rangeBar9.setPlayPosition((int) ((segmentStart9) + seekTime));
                                }
                            }

                            //有10个片段播放的时候
                            if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                                // With ten segments, the final else covers index 9. It also
                                // catches any higher index, which is then drawn as segment 10.
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else if (index == 2) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2))));
                                    rangeBar3.setPlayPosition((int) ((segmentStart3) + seekTime));
                                } else if (index == 3) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                } else if (index == 4) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                } else if (index == 5) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    rangeBar6.setPlayPosition((int) ((segmentStart6) + seekTime));
                                } else if (index == 6) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6))));
                                    rangeBar7.setPlayPosition((int) ((segmentStart7) + seekTime));
                                } else if (index == 7) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7))));
                                    rangeBar8.setPlayPosition((int) ((segmentStart8) + seekTime));
                                } else if (index == 8) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8))));
                                    rangeBar9.setPlayPosition((int) ((segmentStart9) + seekTime));
                                } else {
                                    // This is the sum of all nine earlier lengths. Segment 10's
                                    // own end never enters a sum, because no clip follows it.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8)) + ((segmentEnd9 - segmentStart9))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8)) + ((segmentEnd9 - segmentStart9))));
                                    rangeBar10.setPlayPosition((int) ((segmentStart10) + seekTime));
                                }
                            }
                        }
                        // Clearing the pending tick before posting a new one keeps at most one
                        // update queued. Starting the loop again from elsewhere then cannot stack
                        // several 100 ms loops.
                        progressHandler.removeMessages(0);
                        // The next tick is only posted while player is non-null, so setting player
                        // to null ends the loop at the next tick.
                        progressHandler.sendEmptyMessageDelayed(0, 100); //重新开始计时器
                    }
                    break;
            }
        }
    };

    /**
     * Whoever sends the RECEIVER_FINISH_ACTIVITY broadcast can close this screen from outside. The
     * receiver only acts once it has been registered.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored rather than treated as a finish request.
            if (intent != null) {
                String action = intent.getAction();
                // Only this exact action string closes the screen. The null check comes first
                // because getAction() may return null; other broadcasts are ignored.
                if (action != null && action.equals("RECEIVER_FINISH_ACTIVITY")) {
                    MusicTrimAndMergeActivity.this.finish();
                    // A transition override only takes effect when called right after finish().
                    // Here no enter animation is used, and the closing screen plays
                    // R.anim.activity_out.
                    MusicTrimAndMergeActivity.this.overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };
}
