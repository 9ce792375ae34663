package com.video.editor.musictrimandmerge;
import android.net.Uri;
import android.view.View;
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
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.video.music.Indicator;
import com.video.musiccrop.MusicCropRvAdapter;

/**
 * This screen plays up to ten trimmed segments of one source file back to back. It listens to the
 * player and to each of the ten range bars.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity implements Player.EventListener, MusicCropRangeBar1.IAudioTrimRangeBarListener, MusicCropRangeBar2.IAudioTrimRangeBarListener, MusicCropRangeBar3.IAudioTrimRangeBarListener, MusicCropRangeBar4.IAudioTrimRangeBarListener, MusicCropRangeBar5.IAudioTrimRangeBarListener, MusicCropRangeBar6.IAudioTrimRangeBarListener, MusicCropRangeBar7.IAudioTrimRangeBarListener, MusicCropRangeBar8.IAudioTrimRangeBarListener, MusicCropRangeBar9.IAudioTrimRangeBarListener, MusicCropRangeBar10.IAudioTrimRangeBarListener {

    private String sourcePath;
    private String outputPath;
    /**
     * This is the length of the source in milliseconds. After a reset, every segment bound lies
     * between 0 and this value.
     */
    private long durationMs;

    private WaveformView7 waveform7;
    private MusicTrimScrollView trimScrollView;


    private MusicCropRangeBar1 rangeBar1;
    private MusicCropRangeBar2 rangeBar2;
    private LinearLayout cropBarLayout1;

    private MusicCropRangeBar3 rangeBar3;
    private LinearLayout cropBarLayout2;

    private MusicCropRangeBar4 rangeBar4;
    private LinearLayout cropBarLayout3;

    private MusicCropRangeBar5 rangeBar5;
    private LinearLayout cropBarLayout4;

    private MusicCropRangeBar6 rangeBar6;
    private LinearLayout cropBarLayout5;

    private MusicCropRangeBar7 rangeBar7;
    private LinearLayout cropBarLayout6;

    private MusicCropRangeBar8 rangeBar8;
    private LinearLayout cropBarLayout7;

    private MusicCropRangeBar9 rangeBar9;
    private LinearLayout cropBarLayout8;

    private MusicCropRangeBar10 rangeBar10;
    private LinearLayout cropBarLayout9;

    private MusicCropRvAdapter cropRvAdapter;

    private TextView endTimeText1;
    private TextView totalTimeText;

    /**
     * These are the bounds of the ten segments, in milliseconds of the source file. Segment N
     * belongs to rangeBarN and to clip N; the fourth clip field is named clip4.
     */
    private long segmentStart1;
    private long segmentEnd1;
    private long segmentStart2;
    private long segmentEnd2;
    private long segmentStart3;
    private long segmentEnd3;
    private long segmentStart4;
    private long segmentEnd4;
    private long segmentStart5;
    private long segmentEnd5;
    private long segmentStart6;
    private long segmentEnd6;
    private long segmentStart7;
    private long segmentEnd7;
    private long segmentStart8;
    private long segmentEnd8;
    private long segmentStart9;
    private long segmentEnd9;
    private long segmentStart10;
    private long segmentEnd10;
    private TextView startTimeText4;
    private TextView endTimeText8;
    private TextView endTimeText9;


    /**
     * Puts all ten range bars back to the full length of the source, from 0 to durationMs. The
     * stored segment bounds are set to match.
     */
    private void resetRanges() {

        cropRvAdapter.reset();


        rangeBar1.setDuration(durationMs);
        rangeBar1.setTrimStartTime(0);
        rangeBar1.setTrimEndTime(durationMs);
        segmentStart1 = 0;
        segmentEnd1 = durationMs;

        // This gives float seconds, cut to one decimal by keeping one character after the last
        // '.'. For example, 12345 ms gives "12.345" and then "12.3s". The digit is truncated, not
        // rounded, so 12399 ms also shows "12.3s".
        String totalSecondText = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond = totalSecondText.substring(0, totalSecondText.lastIndexOf(".") + 2);
        rangeBar1.setTrimTimeText(totalSecond + "s");


        rangeBar2.setDuration(durationMs);
        rangeBar2.setTrimStartTime(0);
        rangeBar2.setTrimEndTime(durationMs);
        segmentStart2 = 0;
        segmentEnd2 = durationMs;

        String totalSecondText2 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond2 = totalSecondText2.substring(0, totalSecondText2.lastIndexOf(".") + 2);
        rangeBar2.setTrimTimeText(totalSecond2 + "s");


        rangeBar3.setDuration(durationMs);
        rangeBar3.setTrimStartTime(0);
        rangeBar3.setTrimEndTime(durationMs);
        segmentStart3 = 0;
        segmentEnd3 = durationMs;
        String totalSecondText3 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond3 = totalSecondText3.substring(0, totalSecondText3.lastIndexOf(".") + 2);
        rangeBar3.setTrimTimeText(totalSecond3 + "s");


        rangeBar4.setDuration(durationMs);
        rangeBar4.setTrimStartTime(0);
        rangeBar4.setTrimEndTime(durationMs);
        segmentStart4 = 0;
        segmentEnd4 = durationMs;
        String totalSecondText4 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond4 = totalSecondText4.substring(0, totalSecondText4.lastIndexOf(".") + 2);
        rangeBar4.setTrimTimeText(totalSecond4 + "s");


        rangeBar5.setDuration(durationMs);
        rangeBar5.setTrimStartTime(0);
        rangeBar5.setTrimEndTime(durationMs);
        segmentStart5 = 0;
        segmentEnd5 = durationMs;
        String totalSecondText5 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond5 = totalSecondText5.substring(0, totalSecondText5.lastIndexOf(".") + 2);
        rangeBar5.setTrimTimeText(totalSecond5 + "s");


        rangeBar6.setDuration(durationMs);
        rangeBar6.setTrimStartTime(0);
        rangeBar6.setTrimEndTime(durationMs);
        segmentStart6 = 0;
        segmentEnd6 = durationMs;
        String totalSecondText6 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond6 = totalSecondText6.substring(0, totalSecondText6.lastIndexOf(".") + 2);
        rangeBar6.setTrimTimeText(totalSecond6 + "s");


        rangeBar7.setDuration(durationMs);
        rangeBar7.setTrimStartTime(0);
        rangeBar7.setTrimEndTime(durationMs);
        segmentStart7 = 0;
        segmentEnd7 = durationMs;
        String totalSecondText7 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond7 = totalSecondText7.substring(0, totalSecondText7.lastIndexOf(".") + 2);
        rangeBar7.setTrimTimeText(totalSecond7 + "s");


        rangeBar8.setDuration(durationMs);
        rangeBar8.setTrimStartTime(0);
        rangeBar8.setTrimEndTime(durationMs);
        segmentStart8 = 0;
        segmentEnd8 = durationMs;
        String totalSecondText8 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond8 = totalSecondText8.substring(0, totalSecondText8.lastIndexOf(".") + 2);
        rangeBar8.setTrimTimeText(totalSecond8 + "s");


        rangeBar9.setDuration(durationMs);
        rangeBar9.setTrimStartTime(0);
        rangeBar9.setTrimEndTime(durationMs);
        segmentStart9 = 0;
        segmentEnd9 = durationMs;
        String totalSecondText9 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond9 = totalSecondText9.substring(0, totalSecondText9.lastIndexOf(".") + 2);
        rangeBar9.setTrimTimeText(totalSecond9 + "s");


        rangeBar10.setDuration(durationMs);
        rangeBar10.setTrimStartTime(0);
        rangeBar10.setTrimEndTime(durationMs);

        segmentStart10 = 0;
        segmentEnd10 = durationMs;
        String totalSecondText10 = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond10 = totalSecondText10.substring(0, totalSecondText10.lastIndexOf(".") + 2);
        rangeBar10.setTrimTimeText(totalSecond10 + "s");

        // Only clipSource1 is rebuilt from the reset range here. The other clip fields keep the
        // ranges they were last built with.
        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        // Segment bounds are stored in milliseconds, but ClippingMediaSource takes microseconds,
        // hence the factor of 1000: 2500 ms becomes 2500000 us. With the last flag false, the
        // bounds are measured from the start of the media, not from its default position.
        clipSource1 = new ClippingMediaSource(
                baseSource,
                segmentStart1 * 1000L,
                segmentEnd1 * 1000L,
                false, false, false);

    }


    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private ClippingMediaSource clipSource1;
    private ConcatenatingMediaSource concatSource;
    private SimpleExoPlayer player;
    private boolean isPlaying;
    private ImageView playButton;
    private SeekBar progressBar;
    private Indicator indicator;
    private ClippingMediaSource clip4;
    private ClippingMediaSource clipSource10;
    private ClippingMediaSource clipSource9;
    private ClippingMediaSource clipSource8;
    private ClippingMediaSource clipSource7;
    private ClippingMediaSource clipSource6;
    private ClippingMediaSource clipSource5;
    private ClippingMediaSource clipSource3;
    private ClippingMediaSource clipSource2;
    private Uri mediaUri;
    private boolean isPaused;

    /**
     * Setting player to null makes later calls do nothing until a new player is assigned.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Builds a new merged playlist from the current clip fields and starts playback from the
     * beginning. Segment bounds are read from the stored fields, not from the bars.
     */
    private void rebuildPlaylist() {
        try {
            long totalDuration;
            // The number of segments comes from which cropBarLayout fields are visible.
            // cropBarLayoutK belongs with rangeBar(K+1), so when all nine are GONE only the first
            // segment plays.
            if (cropBarLayout1.getVisibility() == View.GONE && cropBarLayout2.getVisibility() == View.GONE && cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                totalDuration = segmentEnd1 - segmentStart1;
                concatSource = new ConcatenatingMediaSource(clipSource1);
            } else {
                if (cropBarLayout1.getVisibility() == View.VISIBLE && cropBarLayout2.getVisibility() == View.GONE && cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2);
                    // The play length is the sum of each segment's own length in ms. Segments 0 to
                    // 5000 and 2000 to 3000 give 6000, even though they overlap in the source.
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2);
                    // Only bars 2 onward get a play start; rangeBar1 is not updated here. The
                    // start is cast to int milliseconds.
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                } else {
                    // This is overwritten by whichever later block matches.
                    totalDuration = 0L;
                }
                // These are separate ifs, not else-ifs, but only the block for the highest visible
                // layout can match, because each one also needs every later layout to be GONE.
                // With layouts 1 and 3 visible and 4 to 9 GONE, the four-clip block runs.
                // Visibility of lower layouts is never checked.
                if (cropBarLayout2.getVisibility() == View.VISIBLE && cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                }
                if (cropBarLayout3.getVisibility() == View.VISIBLE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                }
                if (cropBarLayout4.getVisibility() == View.VISIBLE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4, clipSource5);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                    rangeBar5.setPlayStartTime((int) segmentStart5);
                }
                if (cropBarLayout5.getVisibility() == View.VISIBLE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4, clipSource5, clipSource6);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                    rangeBar5.setPlayStartTime((int) segmentStart5);
                    rangeBar6.setPlayStartTime((int) segmentStart6);
                }
                if (cropBarLayout6.getVisibility() == View.VISIBLE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4, clipSource5, clipSource6, clipSource7);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                    rangeBar5.setPlayStartTime((int) segmentStart5);
                    rangeBar6.setPlayStartTime((int) segmentStart6);
                    rangeBar7.setPlayStartTime((int) segmentStart7);
                }

                if (cropBarLayout7.getVisibility() == View.VISIBLE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4, clipSource5, clipSource6, clipSource7, clipSource8);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                    rangeBar5.setPlayStartTime((int) segmentStart5);
                    rangeBar6.setPlayStartTime((int) segmentStart6);
                    rangeBar7.setPlayStartTime((int) segmentStart7);
                    rangeBar8.setPlayStartTime((int) segmentStart8);
                }
                if (cropBarLayout8.getVisibility() == View.VISIBLE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4, clipSource5, clipSource6, clipSource7, clipSource8, clipSource9);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8) + (segmentEnd9 - segmentStart9);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                    rangeBar5.setPlayStartTime((int) segmentStart5);
                    rangeBar6.setPlayStartTime((int) segmentStart6);
                    rangeBar7.setPlayStartTime((int) segmentStart7);
                    rangeBar8.setPlayStartTime((int) segmentStart8);
                    rangeBar9.setPlayStartTime((int) segmentStart9);
                }
                if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clip4, clipSource5, clipSource6, clipSource7, clipSource8, clipSource9, clipSource10);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8) + (segmentEnd9 - segmentStart9) + (segmentEnd10 - segmentStart10);
                    rangeBar2.setPlayStartTime((int) segmentStart2);
                    rangeBar3.setPlayStartTime((int) segmentStart3);
                    rangeBar4.setPlayStartTime((int) segmentStart4);
                    rangeBar5.setPlayStartTime((int) segmentStart5);
                    rangeBar6.setPlayStartTime((int) segmentStart6);
                    rangeBar7.setPlayStartTime((int) segmentStart7);
                    rangeBar8.setPlayStartTime((int) segmentStart8);
                    rangeBar9.setPlayStartTime((int) segmentStart9);
                    rangeBar10.setPlayStartTime((int) segmentStart10);
                }
            }
            // The trim callbacks only replace the clip fields and never touch the player. Clip
            // edits are heard only once this prepare runs with a freshly built concatenation.
            player.prepare(concatSource);
            // Window 0, position 0 restarts playback at the beginning of the first clip. Positions
            // inside a clip count from its trimmed start.
            player.seekTo(0, 0);

            totalTimeText.setText(LongToTimeUtils.timeParse(totalDuration));

            // The seek bar counts milliseconds of the merged playback, not of the source file.
            progressBar.setMax((int) (totalDuration));

            player.setPlayWhenReady(true);

            indicator.setIsStartDraw(true);

            // After a successful rebuild the activity is in the playing state, with the flags set
            // and the stop icon shown. If any earlier step throws, the catch skips the rest, and
            // these fields and views keep their previous values.
            isPlaying = true;
            isPaused = false;
            playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
        } catch (Exception ignored) {
        }
    }


    /**
     * Handles a move of segment 4's start handle. Only the stored bound, the labels and clip4
     * change; the player picks up the new clip when rebuildPlaylist runs.
     */
    @Override
    public void onTrimStart4Changed(int startTime) {
        // Scrolling stays off while a handle moves. onTrimReleased and onPlaybackRangeCommitted
        // turn it on again.
        trimScrollView.setScroll(false);
        segmentStart4 = startTime;

        startTimeText4.setText(LongToTimeUtils.timeParse(segmentStart4));

        // 小数点后一位
        String totalSecondText3 = String.valueOf((segmentEnd4 - segmentStart4) * 1.0f / 1000);
        String totalSecond3 = totalSecondText3.substring(0, totalSecondText3.lastIndexOf(".") + 2);
        rangeBar4.setTrimTimeText(totalSecond3 + "s");


        // Each clip gets a new base source; one instance is not shared between clips.
        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        clip4 = new ClippingMediaSource(
                baseSource,
                segmentStart4 * 1000L,
                segmentEnd4 * 1000L,
                false, false, false);
    }


    @Override
    public void onTrimEnd9Changed(int endTime) {
        trimScrollView.setScroll(false);
        segmentEnd9 = endTime;

        endTimeText9.setText(LongToTimeUtils.timeParse(segmentEnd9));

        // 小数点后一位
        String totalSecondText3 = String.valueOf((segmentEnd9 - segmentStart9) * 1.0f / 1000);
        String totalSecond3 = totalSecondText3.substring(0, totalSecondText3.lastIndexOf(".") + 2);
        rangeBar9.setTrimTimeText(totalSecond3 + "s");


        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        clipSource9 = new ClippingMediaSource(
                baseSource,
                segmentStart9 * 1000L,
                segmentEnd9 * 1000L,
                false, false, false);
    }

    @Override
    public void onTrimEnd8Changed(int endTime) {
        trimScrollView.setScroll(false);
        segmentEnd8 = endTime;

        endTimeText8.setText(LongToTimeUtils.timeParse(segmentEnd8));

        // 小数点后一位
        String totalSecondText3 = String.valueOf((segmentEnd8 - segmentStart8) * 1.0f / 1000);
        String totalSecond3 = totalSecondText3.substring(0, totalSecondText3.lastIndexOf(".") + 2);
        rangeBar8.setTrimTimeText(totalSecond3 + "s");


        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        clipSource8 = new ClippingMediaSource(
                baseSource,
                segmentStart8 * 1000L,
                segmentEnd8 * 1000L,
                false, false, false);
    }


    @Override
    public void onTrimEnd1Changed(int endTime) {
        trimScrollView.setScroll(false);
        segmentEnd1 = endTime;

        endTimeText1.setText(LongToTimeUtils.timeParse(segmentEnd1));

        // 小数点后一位
        String totalSecondText3 = String.valueOf((segmentEnd1 - segmentStart1) * 1.0f / 1000);
        String totalSecond3 = totalSecondText3.substring(0, totalSecondText3.lastIndexOf(".") + 2);
        rangeBar1.setTrimTimeText(totalSecond3 + "s");


        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        clipSource1 = new ClippingMediaSource(
                baseSource,
                segmentStart1 * 1000L,
                segmentEnd1 * 1000L,
                false, false, false);
    }


    /**
     * The start and end values passed in are not used. The playlist is rebuilt from the stored
     * segment fields.
     */
    @Override
    public void onTrimReleased(int startTime, int endTime) {
        trimScrollView.setScroll(true);

        rebuildPlaylist();
    }

    @Override
    public void onPlaybackRangeCommitted(int startTime, int endTime) {
        trimScrollView.setScroll(true);

        rebuildPlaylist();
    }

}
