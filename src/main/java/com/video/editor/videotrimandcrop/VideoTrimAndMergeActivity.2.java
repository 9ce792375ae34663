package com.video.editor.videotrimandcrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.base.common.utils.LongToTimeUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.video.editor.adapter.VideoTrimRvAdapter;
import com.video.editor.bean.VideoEditInfo;

/**
 * Hosts up to ten trimmed segments played back to back as one merged clip. Each segment has its
 * own range bar, and this activity listens to all ten bars' callbacks.
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar1.IVideoTrimRangeBarListener, VideoTrimRangeBar2.IVideoTrimRangeBarListener, VideoTrimRangeBar3.IVideoTrimRangeBarListener, VideoTrimRangeBar4.IVideoTrimRangeBarListener, VideoTrimRangeBar5.IVideoTrimRangeBarListener, VideoTrimRangeBar6.IVideoTrimRangeBarListener, VideoTrimRangeBar7.IVideoTrimRangeBarListener, VideoTrimRangeBar8.IVideoTrimRangeBarListener, VideoTrimRangeBar9.IVideoTrimRangeBarListener, VideoTrimRangeBar10.IVideoTrimRangeBarListener {
    /**
     * Start/end pairs of each segment, in milliseconds. They share a time base with the player
     * positions they are added to. A segment's length is end minus start, and that length must
     * match its clip in the player, or the merged timeline jumps at the joins.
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
    /**
     * The tenth segment keeps only a start. Ends are used only to offset the segments after them,
     * and nothing follows the tenth.
     */
    private long segmentStart10;

    private ClippingMediaSource clipSource2;
    private ClippingMediaSource clipSource4;
    /**
     * Which of these nine layouts is visible sets how many segments are in use. If the highest
     * visible one is rangeLayoutN, there are N + 1 segments. If all are GONE, there is one
     * segment.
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
    /**
     * Each bar is given a play position in its own segment's time, not merged-timeline time. Only
     * the bar of the segment now playing is updated on a tick.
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
    private TextView positionText;
    private VideoTrimRvAdapter trimAdapter;
    private VideoTrimScrollView scrollView;
    private SeekBar seekBar;
    private SimpleExoPlayer player;

    // Every 100 ms, maps the player's position in the merged clips onto the seek bar, the time text and the active range bar
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 drives the loop. Any other message is ignored and does not
            // reschedule.
            if (msg.what == 0) {
                // Returning here skips the reschedule below. With no player, the loop stops until
                // message 0 is sent again.
                if (player == null)
                    return;
                // In the concatenated source, the period index tells which segment is playing. 0
                // is the first segment.
                int currentPeriodIndex = player.getCurrentPeriodIndex();
                // The position within the segment now playing, counted from the clip's own start.
                // It is not the position in the whole merged clip.
                long currentPosition = player.getCurrentPosition();


                // Single segment: the merged timeline is the segment's timeline, so the period
                // index is not consulted.
                if (rangeLayout1.getVisibility() == View.GONE &&
                        rangeLayout2.getVisibility() == View.GONE &&
                        rangeLayout3.getVisibility() == View.GONE &&
                        rangeLayout4.getVisibility() == View.GONE &&
                        rangeLayout5.getVisibility() == View.GONE &&
                        rangeLayout6.getVisibility() == View.GONE &&
                        rangeLayout7.getVisibility() == View.GONE &&
                        rangeLayout8.getVisibility() == View.GONE &&
                        rangeLayout9.getVisibility() == View.GONE) {
                    seekBar.setProgress((int) currentPosition);
                    positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                    // Adds the segment start back to map clip time to source time. With
                    // firstRangeStart 2000 and position 500, the bar gets 2500.
                    rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                } else {

                    // The blocks below are picked by the highest visible layout. Each one requires
                    // every higher layout to be GONE but does not check lower ones, so at most one
                    // block runs per tick. Adding an eleventh layout means extending the GONE
                    // checks in every earlier block.
                    if (rangeLayout1.getVisibility() == View.VISIBLE &&
                            rangeLayout2.getVisibility() == View.GONE &&
                            rangeLayout3.getVisibility() == View.GONE &&
                            rangeLayout4.getVisibility() == View.GONE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        // Two segments. Index 0 is the first segment, and the else branch treats
                        // every other index as the second.
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else {
                            // The merged position is the length of every earlier segment plus the
                            // position inside the current one. With segment one at 2000–5000 and a
                            // position of 800, progress is 3000 + 800 = 3800.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            // The second bar is offset by its own start, not by the first
                            // segment's length. Merged time and source time differ here.
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        }
                    }

                    if (rangeLayout2.getVisibility() == View.VISIBLE &&
                            rangeLayout3.getVisibility() == View.GONE &&
                            rangeLayout4.getVisibility() == View.GONE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        // Three segments. The final else covers index 2 and anything past it.
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else {
                            // For index 2, both earlier lengths are added. With 2000–5000,
                            // 1000–4000 and a position of 500, progress is 3000 + 3000 + 500 =
                            // 6500. rangeBar3 gets segmentStart3 + 500.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        }
                    }

                    if (rangeLayout3.getVisibility() == View.VISIBLE &&
                            rangeLayout4.getVisibility() == View.GONE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        // Four segments. The pattern continues: each branch for index k adds the
                        // lengths of segments 1 through k.
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else {
                            // The last branch of each block always maps to the segment after the
                            // highest explicit index. An unexpected larger index lands there too.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        }
                    }

                    if (rangeLayout4.getVisibility() == View.VISIBLE &&
                            rangeLayout5.getVisibility() == View.GONE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        // Five segments.
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.setPlayPosition((int) (fifthRangeStart + currentPosition));
                        }
                    }

                    // Six segments.
                    if (rangeLayout5.getVisibility() == View.VISIBLE &&
                            rangeLayout6.getVisibility() == View.GONE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.setPlayPosition((int) (fifthRangeStart + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.setPlayPosition((int) (segmentStart6 + currentPosition));
                        }
                    }

                    // Seven segments.
                    if (rangeLayout6.getVisibility() == View.VISIBLE &&
                            rangeLayout7.getVisibility() == View.GONE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.setPlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.setPlayPosition((int) (segmentStart6 + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.setPlayPosition((int) (segmentStart7 + currentPosition));
                        }
                    }

                    // Eight segments.
                    if (rangeLayout7.getVisibility() == View.VISIBLE &&
                            rangeLayout8.getVisibility() == View.GONE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.setPlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.setPlayPosition((int) (segmentStart6 + currentPosition));
                        } else if (currentPeriodIndex == 6) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.setPlayPosition((int) (segmentStart7 + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            rangeBar8.setPlayPosition((int) (eighthRangeStart + currentPosition));
                        }
                    }

                    // Nine segments. Only layout 9 remains to be checked as GONE.
                    if (rangeLayout8.getVisibility() == View.VISIBLE &&
                            rangeLayout9.getVisibility() == View.GONE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.setPlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.setPlayPosition((int) (segmentStart6 + currentPosition));
                        } else if (currentPeriodIndex == 6) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.setPlayPosition((int) (segmentStart7 + currentPosition));
                        } else if (currentPeriodIndex == 7) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            rangeBar8.setPlayPosition((int) (eighthRangeStart + currentPosition));
                        } else {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            rangeBar9.setPlayPosition((int) (ninthRangeStart + currentPosition));
                        }
                    }

                    // Ten segments, the most the activity supports. No higher layout exists to
                    // rule out.
                    if (rangeLayout9.getVisibility() == View.VISIBLE) {
                        if (currentPeriodIndex == 0) {
                            seekBar.setProgress((int) currentPosition);
                            positionText.setText(LongToTimeUtils.timeParse(currentPosition));
                            rangeBar1.setPlayPosition((int) (firstRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 1) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition));
                            rangeBar2.setPlayPosition((int) (secondRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 2) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart)));
                            rangeBar3.setPlayPosition((int) (segmentStart3 + currentPosition));
                        } else if (currentPeriodIndex == 3) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3)));
                            rangeBar4.setPlayPosition((int) (fourthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 4) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart)));
                            rangeBar5.setPlayPosition((int) (fifthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 5) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart)));
                            rangeBar6.setPlayPosition((int) (segmentStart6 + currentPosition));
                        } else if (currentPeriodIndex == 6) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6)));
                            rangeBar7.setPlayPosition((int) (segmentStart7 + currentPosition));
                        } else if (currentPeriodIndex == 7) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)));
                            rangeBar8.setPlayPosition((int) (eighthRangeStart + currentPosition));
                        } else if (currentPeriodIndex == 8) {
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart)));
                            rangeBar9.setPlayPosition((int) (ninthRangeStart + currentPosition));
                        } else {
                            // The tenth segment starts after the nine earlier lengths. Its own
                            // length is never added, since nothing follows it.
                            seekBar.setProgress((int) (firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) + (ninthRangeEnd - ninthRangeStart)));
                            positionText.setText(LongToTimeUtils.timeParse(firstRangeEnd - firstRangeStart + currentPosition + (secondRangeEnd - secondRangeStart) + (segmentEnd3 - segmentStart3) + (fourthRangeEnd - fourthRangeStart) + (fifthRangeEnd - fifthRangeStart) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (eighthRangeEnd - eighthRangeStart) + (ninthRangeEnd - ninthRangeStart)));
                            // segmentStart10 is the only value for the last segment this mapping
                            // needs.
                            rangeBar10.setPlayPosition((int) (segmentStart10 + currentPosition));
                        }
                    }
                }

                // Drops any pending tick before queueing the next one, so extra sends of message 0
                // never run parallel loops. Without it, every restart would add another 100 ms
                // chain.
                progressHandler.removeMessages(0);
                // Reschedules itself, so position updates continue every 100 ms for as long as the
                // player exists.
                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Closes this activity when the finish action is broadcast. This lets another screen end the
     * editing flow.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or null action is ignored rather than treated as a finish request.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Matching is by exact action string. A sender must use this same literal.
            if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                finish();
                // Set after finish() to replace the default exit transition. Enter is 0 and exit
                // is activity_out.
                overridePendingTransition(0, com.video.editor.cool.R.anim.activity_out);
            }
        }
    };

    /**
     * Tied to the main looper no matter which thread creates or posts to it. Items reach the
     * adapter only on the main thread.
     */
    private Handler adapterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 here is separate from the progress handler's message 0. The two handlers
            // never see each other's messages.
            if (msg.what == 0) {
                // Senders must put a VideoEditInfo in obj. Any other type fails this cast.
                VideoEditInfo info = (VideoEditInfo) msg.obj;
                // Items are appended in the order their messages arrive.
                trimAdapter.addItem(info);
            }
        }
    };

}
