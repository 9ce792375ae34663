package com.video.editor.musictrimandmerge;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.base.common.utils.LongToTimeUtils;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Screen that trims one audio file into several segments. Each range bar reports through its own
 * listener interface, but only bars 2 to 7 and 10 have fields and clips here.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity implements Player.EventListener,
        MusicCropRangeBar1.IAudioTrimRangeBarListener,
        MusicCropRangeBar2.IAudioTrimRangeBarListener,
        MusicCropRangeBar3.IAudioTrimRangeBarListener,
        MusicCropRangeBar4.IAudioTrimRangeBarListener,
        MusicCropRangeBar5.IAudioTrimRangeBarListener,
        MusicCropRangeBar6.IAudioTrimRangeBarListener,
        MusicCropRangeBar7.IAudioTrimRangeBarListener,
        MusicCropRangeBar8.IAudioTrimRangeBarListener,
        MusicCropRangeBar9.IAudioTrimRangeBarListener,
        MusicCropRangeBar10.IAudioTrimRangeBarListener {

    private TextView firstEndLabel, secondEndLabel, thirdEndLabel, fourthStartLabel, fifthStartLabel, sixthStartLabel, seventhStartLabel, seventhEndLabel;
    private MusicCropRangeBar2 rangeBar2;
    private MusicCropRangeBar3 rangeBar3;
    private MusicCropRangeBar4 rangeBar4;
    private MusicCropRangeBar5 rangeBar5;
    private MusicCropRangeBar6 rangeBar6;
    private MusicCropRangeBar7 rangeBar7;

    private MusicCropRangeBar10 rangeBar10;

    private MusicTrimScrollView trimScrollView;


    private ImageView playButton, cancelButton;
    private boolean isPlaying, isPaused, errorShown;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private ClippingMediaSource clipSource2, clipSource3, clip4, clipSource5, clipSource6, clipSource7, clipSource10;

    /**
     * Segment bounds in milliseconds, as the range bars report them. Each start/end pair feeds the
     * clip field with the same number.
     */
    private long segmentStart2, segmentEnd2, segmentStart3, segmentEnd3, segmentStart4, segmentEnd4, segmentStart5, segmentEnd5,
            segmentStart6, segmentEnd6, segmentStart7, segmentEnd7, segmentStart10, segmentEnd10;
    private SeekBar progressBar;
    private LinearLayout addButton;
    private TextView durationLabel;
    private Uri mediaUri;

    private BroadcastReceiver finishReceiver;


    @Override
    protected void onStop() {
        super.onStop();

        // Set on every stop, after super, and never cleared in this class.
        errorShown = true;
    }

    /**
     * The fifth start handle moves segment 6. It updates segmentStart6, the fifth-start label and
     * bar 6's length text, then rebuilds clipSource6. The other drag handlers follow the same
     * steps for their own pair.
     */
    @Override
    public void onFifthStartChanged(int newValue) {
        // Scrolling stays off while a handle is dragged and is turned back on in the release
        // callbacks.
        trimScrollView.setScroll(false);
        segmentStart6 = newValue;
        fifthStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        // Length in seconds, cut to one decimal rather than rounded: 12345 ms gives 12.345f, then
        // "12.345", shown as "12.3s". The end used is the one last stored, so a start moved past
        // it shows a negative length.
        String time = String.valueOf((segmentEnd6 - segmentStart6) *1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar6.setTrimTimeText(time + "s");
        // Each clip wraps its own new progressive source, since ExoPlayer media sources are not
        // meant to be shared between playlist entries.
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        // segment bounds are in milliseconds, the clip takes microseconds
        clipSource6 = new ClippingMediaSource(mediaSource2, segmentStart6 * 1000,
                segmentEnd6 * 1000, false, false, false);
    }

    @Override
    public void onFourthStartChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentStart5 = newValue;
        fourthStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd5 - segmentStart5) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar5.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        // With these three flags the bounds are absolute positions in the file and stay fixed once
        // the clip is built, so every handle move builds a new clip.
        clipSource5 = new ClippingMediaSource(mediaSource2, segmentStart5 * 1000,
                segmentEnd5 * 1000, false, false, false);
    }

    /**
     * Moves the end of segment 4 and writes thirdEndLabel and bar 4's length text.
     */
    @Override
    public void onSecondEndChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentEnd4 = newValue;
        thirdEndLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd4 - segmentStart4) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar4.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clip4 = new ClippingMediaSource(mediaSource2, segmentStart4 * 1000,
                segmentEnd4 * 1000, false, false, false);
    }

    /**
     * Moves the end of segment 3 and writes secondEndLabel and bar 3's length text.
     */
    @Override
    public void onThirdEndChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentEnd3 = newValue;
        secondEndLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd3 - segmentStart3) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar3.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource3 = new ClippingMediaSource(mediaSource2, segmentStart3 * 1000,
                segmentEnd3 * 1000, false, false, false);
    }

    @Override
    public void onFirstEndChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentEnd2 = newValue;
        firstEndLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd2 - segmentStart2) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar2.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource2 = new ClippingMediaSource(mediaSource2, segmentStart2 * 1000,
                segmentEnd2 * 1000, false, false, false);
    }

    /**
     * The sixth start handle moves segment 7 and rebuilds clipSource7.
     */
    @Override
    public void onSixthStartChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentStart7 = newValue;
        sixthStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd7 - segmentStart7) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar7.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource3 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource7 = new ClippingMediaSource(mediaSource3, segmentStart7 * 1000,
                segmentEnd7 * 1000, false, false, false);
    }

    /**
     * The seventh pair's start and end handlers both write segment 10. Each rebuilds clipSource10
     * from both stored bounds, so either one leaves the clip consistent.
     */
    @Override
    public void onSeventhStartChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentStart10 = newValue;
        seventhStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd10 - segmentStart10) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar10.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource3 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource10 = new ClippingMediaSource(mediaSource3, segmentStart10 * 1000,
                segmentEnd10 * 1000, false, false, false);
    }

    @Override
    public void onSeventhEndChanged(int newValue) {
        trimScrollView.setScroll(false);
        segmentEnd10 = newValue;
        seventhEndLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd10 - segmentStart10) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar10.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource3 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource10 = new ClippingMediaSource(mediaSource3, segmentStart10 * 1000,
                segmentEnd10 * 1000, false, false, false);
    }

    /**
     * Clips built during a drag reach playback only here, where rebuildPlaylist runs after
     * scrolling is restored. Both release callbacks ignore the bar positions they receive.
     */
    @Override
    public void onTrimReleaseOne(int mScaledLeftBarX, int mScaledRightBarX) {
        trimScrollView.setScroll(true);
        rebuildPlaylist();
    }
    @Override
    public void onTrimReleaseTwo(int leftBarX, int rightBarX) {
        trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }


}
