package com.video.editor.videotrimandcrop;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.utils.LongToTimeUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * One screen that listens to a set of trim range bars over the same video. Each bar defines one
 * clip of that video, and the clips are played back through a single ExoPlayer.
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity implements
        SurfaceHolder.Callback,
        VideoTrimRangeBar1.IVideoTrimRangeBarListener,
        VideoTrimRangeBar2.IVideoTrimRangeBarListener,
        VideoTrimRangeBar3.IVideoTrimRangeBarListener,
        VideoTrimRangeBar4.IVideoTrimRangeBarListener,
        VideoTrimRangeBar5.IVideoTrimRangeBarListener,
        VideoTrimRangeBar6.IVideoTrimRangeBarListener,
        VideoTrimRangeBar7.IVideoTrimRangeBarListener,
        VideoTrimRangeBar8.IVideoTrimRangeBarListener,
        VideoTrimRangeBar9.IVideoTrimRangeBarListener,
        VideoTrimRangeBar10.IVideoTrimRangeBarListener,

        Player.EventListener {
    private		ImageView			cancelButton;
    private		LinearLayout		addButton;
    private     TextView            endTimeText2, endTimeText3;
    private     TextView            endTimeText5, endTimeText6, endTimeText7;
    private		Uri					videoUri;
    private		ImageView			playButton;
    private		TextView			infoText, positionText;
    private		SeekBar				seekBar;
    private		SimpleExoPlayer		player;
    private		String				tempOutputPath;
    private		boolean				stopped	= false;
    private		FrameLayout			playerContainer;

    private		VideoTrimScrollView	trimScrollView;
    private VideoTrimRangeBar2 rangeBar2;
    private VideoTrimRangeBar3 rangeBar3;
    private VideoTrimRangeBar4 rangeBar4;
    private VideoTrimRangeBar5 rangeBar5;
    private VideoTrimRangeBar6 rangeBar6;
    private VideoTrimRangeBar7 rangeBar7;

    private TextView endTimeTen2;
    private VideoTrimRangeBar10 rangeBar10;
    private TextView startTimeTen;

    private ClippingMediaSource clipSource2;
    private ClippingMediaSource clipSource3;
    private ClippingMediaSource clipSource4;
    private ClippingMediaSource clipSource5;
    private ClippingMediaSource clipSource6;
    private ClippingMediaSource clipSource7;

    /**
     * Each pair holds one segment's start and end in milliseconds, as reported by its range bar.
     * They are kept between callbacks, so a start change can use the last known end.
     */
    private long secondRangeStart, secondRangeEnd;
    private long segmentStart3, segmentEnd3;
    private long fourthRangeStart, fourthRangeEnd;
    private long fifthRangeStart, fifthRangeEnd;
    private long segmentStart6, segmentEnd6;
    private long segmentStart7, segmentEnd7;

    private ClippingMediaSource clipSource10;

    private long segmentStart10, segmentEnd10;
    private TextView endTimeFour;
    private ExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;

    @Override
    protected void onStop() {
        super.onStop();
        // Records that the screen has gone to the background.
        stopped = true;
    }

    @Override
    public void onTrimStart7Changed(int startTime) {
        // While a handle is dragged the scroll view is locked, so the drag moves the handle
        // instead of scrolling the strip. The matching release callback unlocks it.
        this.trimScrollView.setScroll(false);
        this.segmentStart7 = startTime;
        this.endTimeText7.setText(LongToTimeUtils.timeParse(this.segmentStart7));
        // The segment length is turned into seconds as a float for display, so 1500 ms shows as
        // "1.5".
        String endTimeString = String.valueOf((this.segmentEnd7-this.segmentStart7) * 1.0f/ 1000);
        // Keeps one digit after the decimal point by cutting the string, not by rounding: 12345 ms
        // gives "12.345", which becomes "12.3".
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar7.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        // Range bar positions are in milliseconds, but ClippingMediaSource takes microseconds, so
        // 2500 ms becomes 2,500,000 µs. The fields are long, so the multiplication does not
        // overflow int. With the last flag false, start and end count from the start of the file
        // rather than from its default position. Dynamic clipping updates are off, so a moved
        // handle needs a new clip source.
        this.clipSource7 = new ClippingMediaSource(mediaSource, this.segmentStart7 * 1000, this.segmentEnd7 * 1000, false, false, false);
    }

    @Override
    public void onTrimRelease7() {
        this.trimScrollView.setScroll(true);
        // Change callbacks only rebuild the clip source for this segment. The player picks up the
        // new clips here, once the handle is let go, and not on every drag step.
        updatePlayerSource();
    }

    @Override
    public void onTrimEnd4Changed(int endTime) {
        this.trimScrollView.setScroll(false);
        this.fourthRangeEnd = endTime;
        this.endTimeFour.setText(LongToTimeUtils.timeParse(this.fourthRangeEnd));
        // The length uses the stored start of this segment, so the label is only right once that
        // start has been set.
        String endTimeString = String.valueOf((this.fourthRangeEnd-this.fourthRangeStart) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar4.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource4 = new ClippingMediaSource(mediaSource, this.fourthRangeStart * 1000, this.fourthRangeEnd * 1000, false, false, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can appear before the player exists. In that case the surface is not
        // attached here and playback does not start.
        if (this.player != null) {
            this.player.setVideoSurface(holder.getSurface());
            // Every new surface restarts playback from the start of the source, and the position
            // label is reset to match.
            this.player.seekTo(0);
            // Until "first_open" is stored as false, including when it was never written, the
            // video starts paused and the button shows play. Otherwise playback starts at once and
            // the button shows stop.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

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

    @Override
    public void onTrimRelease10() {
        this.trimScrollView.setScroll(true);
        updatePlayerSource();
    }

    @Override
    public void onTrimStart6Changed(int startTime) {
        this.trimScrollView.setScroll(false);
        this.segmentStart6 = startTime;
        this.endTimeText6.setText(LongToTimeUtils.timeParse(this.segmentStart6));
        String endTimeString = String.valueOf((this.segmentEnd6-this.segmentStart6) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar6.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource6 = new ClippingMediaSource(mediaSource, this.segmentStart6 * 1000, this.segmentEnd6 * 1000, false, false, false);
    }

    @Override
    public void onTrimEnd10Changed(int endTime) {
        this.trimScrollView.setScroll(false);
        this.segmentEnd10 = endTime;
        this.endTimeTen2.setText(LongToTimeUtils.timeParse(this.segmentEnd10));
        String endTimeString = String.valueOf((this.segmentEnd10-this.segmentStart10) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar10.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource10 = new ClippingMediaSource(mediaSource, this.segmentStart10 * 1000, this.segmentEnd10 * 1000, false, false, false);
    }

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

    @Override
    public void onTrimStart5Changed(int startTime) {
        this.trimScrollView.setScroll(false);
        this.fifthRangeStart = startTime;
        this.endTimeText5.setText(LongToTimeUtils.timeParse(this.fifthRangeStart));
        String endTimeString = String.valueOf((this.fifthRangeEnd-this.fifthRangeStart) * 1.0f/ 1000);
        endTimeString = endTimeString.substring(0, endTimeString.lastIndexOf(".") + 2);
        this.rangeBar5.setTrimTimeText(endTimeString + "s");

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    this.dataSourceFactory, this.extractorsFactory).createMediaSource(this.videoUri);
        this.clipSource5 = new ClippingMediaSource(mediaSource, this.fifthRangeStart * 1000, this.fifthRangeEnd * 1000, false, false, false);
    }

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
