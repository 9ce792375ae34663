/*
 * Cuts up to ten time ranges out of one picked audio file, previews them back to back and exports
 * them joined as one MP3. Each segment N has millisecond bounds, a range bar, labels and a
 * ClippingMediaSource, and the number of segments in use is read from which crop layouts the add
 * button has revealed. rebuildPlaylist feeds the clips to ExoPlayer as one concatenated source,
 * and a 100 ms handler loop maps the player's clip index and position onto the seek bar and the
 * range bar markers. startTrimAndMerge runs FFmpeg on a worker thread to cut the pieces and join
 * them. The duration probe must finish before resetRanges lays out the bars.
 */
package com.video.editor.musictrimandmerge;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.ShareMusicActivity;
import com.base.common.loading.RotateLoading;
import com.base.common.musiceffect.VisualizerHelper;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.hw.photomovie.crop.MusicCropRvAdapter;
import com.hw.photomovie.crop.MusicCropThumbSpacingItemDecoration;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.music.Indicator;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import com.arthenica.mobileffmpeg.Config;

/**
 * Acts as the listener for all ten range bars and for the player. Each range bar type has its own
 * listener interface, so segment N reports through onStartChangedN, onEndChangedN and
 * onRangeReleasedN. The first two only store the bound, refresh the labels and rebuild that
 * segment's clip. The release callback turns scrolling back on and calls rebuildPlaylist, so the
 * player only hears a changed segment once the handle is let go. Player.EventListener supplies
 * onPlayerStateChanged, which starts the progress loop, and onPlayerError, which drops the player.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity
        implements Player.EventListener,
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

    /**
     * Static, so every instance of this activity in the process shares it. onResume reads the
     * duration and fills the labels only while it is true, and clears it at once. onDestroy sets
     * it back to true, so the next instance probes its own file again. A later resume of the same
     * instance, for example after onRestart, skips that work and keeps the bounds already laid
     * out.
     */
    private static boolean firstRun = true;
    /**
     * Thumb margin in one place for the decoration and the range width: both ends of the
     * decoration get ConvertUtils.dp2px of 40, and each range bar's width subtracts ConvertUtils.dp2px of
     * 2 × 40 = 80, so the two stay in step when this changes.
     */
    private static final float DEFAULT_THUMB_MARGIN = 40.0F;
    private ImageView cancelButton;
    private ImageView playButton;
    private TextView durationText;
    private LinearLayout addButton;
    private SeekBar progressBar;
    /**
     * Created in onResume's delayed task on the player's audio session. Any earlier one is
     * released there before the new one is made, and onDestroy releases the last one. Its capture
     * listener comes from VisualizerHelper, which passes the data on to the waveform views
     * registered as energy callbacks.
     */
    private Visualizer visualizer;
    private TextView durationLabel;
    private TextView totalTimeText;
    /**
     * True while playback is meant to run. The play button flips it between pause and resume, and
     * seeking, rebuildPlaylist and the play button's restart set it back to true. It is read only
     * by the play button handler, and only after isPaused has been checked, so while isPaused is
     * true its value has no effect.
     */
    private boolean isPlaying = true; //播放控制KEY
    /**
     * Set to true only by onPlayerStateChanged, when the player reports the ended state. While it
     * is true, the play button restarts from 0 instead of resuming, startTrimAndMerge and onPause
     * leave the player alone, and onResume restarts from the beginning. Any user seek, any
     * rebuildPlaylist and the restarts themselves clear it again.
     */
    private boolean isPaused;
    /**
     * Set to true in onStop and never cleared in this class. Once the activity has been stopped,
     * onPlayerError still releases the player but no longer shows its toast.
     */
    private boolean errorShown;
    private Indicator indicator;
    /**
     * On Android 10 and above, the worker in setUpViewsAndPlayer sets this to input.mp3 under
     * music_trim in the app-specific external folder. The duration probe and every export command
     * then read the audio from it. Below Android 10 it stays null and sourcePath plays that role;
     * onDestroy still passes it to FileUtils.delete.
     */
    private String outputPath;
    /**
     * The single trimmed or joined MP3 that FFmpeg writes, output.mp3 in the music_trim folder on
     * Android 10 and above, or in the same folder set up on the UI thread below Android 10. The
     * export deletes it before writing, then copies it to public storage. onDestroy deletes it
     * too.
     */
    private String outputPath2;
    private String fileName;
    private String audioName;
    /**
     * Public destination of the export below Android 10. startTrimAndMerge builds it from fileName
     * on the UI thread when the export starts, and the UI-thread runnable reads it after FFmpeg
     * has finished. On Android 10 and above it is never assigned, because the copy then goes
     * through SaveBitmapUtils with a folder and file name.
     */
    private String mergePath;
    /**
     * Path that FFmpeg and FFprobe read below Android 10. It is the picked file itself, or
     * tempPath when the picked file's name contains a space.
     */
    private String sourcePath;
    /**
     * Copy of the picked file, used below Android 10 when its name contains a space. It stays null
     * otherwise, and onDestroy deletes it.
     */
    private String tempPath;
    /**
     * The URI that every ExoPlayer source built here plays, both the first full-track source and
     * each clip. From Android 7 on it is a content URI from SaveBitmapUtils.getAudioContentUri.
     * Before that the path string is parsed as a URI. The player therefore reads the picked file,
     * while FFmpeg reads outputPath or sourcePath.
     */
    private Uri mediaUri;
    /**
     * One clip per segment, numbered like the segment fields, with its bounds in microseconds,
     * that is the millisecond bounds times 1000. resetRanges builds clipSource1. The add button
     * builds clipSource2 to clipSource10 when it reveals their layout, and each clip is rebuilt
     * whenever its start or end handle moves. rebuildPlaylist passes the first N of them, in
     * order, to a new ConcatenatingMediaSource.
     */
    private ClippingMediaSource clipSource1,clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,
            clipSource8,clipSource9,clipSource10;
    /**
     * The playlist last handed to the player by rebuildPlaylist. Apart from that, only
     * startTrimAndMerge reads it, and only for its size, to size the progress dialog's time.
     */
    private ConcatenatingMediaSource concatSource;
    /**
     * Ten waveform views, one per segment row. Setup gives each offset 1. onResume registers each
     * as an energy callback with VisualizerHelper after first removing it, and onDestroy removes
     * all ten.
     */
    private WaveformView1 waveform1;
    private WaveformView2 waveform2;
    private WaveformView3 waveform3;
    private WaveformView4 waveform4;
    private WaveformView5 waveform5;
    private WaveformView6 waveform6;
    private WaveformView7 waveform7;
    private WaveformView8 waveform8;
    private WaveformView9 waveform9;
    private WaveformView10 waveform10;
    /**
     * Ten range bars, one per segment. Each is a horizontal RecyclerView, and all of them share
     * cropAdapter and thumbSpacingDecoration. Bar N reports handle moves to this activity through
     * its own listener interface. setPlayPosition takes a position in the source file, which is
     * the segment start plus the position inside the clip, not the position on the joined
     * timeline.
     */
    private MusicCropRangeBar1 rangeBar1;
    private MusicCropRangeBar2 rangeBar2;
    private MusicCropRangeBar3 rangeBar3;
    private MusicCropRangeBar4 rangeBar4;
    private MusicCropRangeBar5 rangeBar5;
    private MusicCropRangeBar6 rangeBar6;
    private MusicCropRangeBar7 rangeBar7;
    private MusicCropRangeBar8 rangeBar8;
    private MusicCropRangeBar9 rangeBar9;
    private MusicCropRangeBar10 rangeBar10;
    /**
     * Both factories are built once in setup, before any range callback or add press can run.
     * Every ProgressiveMediaSource made for a clip uses this pair, so a change to how clips load
     * belongs here.
     */
    private ExtractorsFactory extractorsFactory;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    /**
     * Per-segment length labels. timeLabel1, 4, 7, 10, 13, 16, 19, 22, 25 and 28 are bound to
     * trim_time_1 through trim_time_10, in that order. They are written only once the duration is
     * known, and always with the full track length.
     */
    private TextView timeLabel1;
    private TextView timeLabel4;
    private TextView timeLabel7;
    private TextView timeLabel19;
    private TextView timeLabel22;
    private TextView timeLabel16;
    private TextView timeLabel25;
    private TextView timeLabel28;
    private TextView timeLabel13;
    private TextView timeLabel10;
    /**
     * Per-segment start and end labels. The bindings in setUpViewsAndPlayer decide which label
     * belongs to which segment. For example, segment 2 uses startText2 and firstEndLabel, segment
     * 5 uses fourthStartLabel and endText5, and segment 10 uses seventhStartLabel and
     * seventhEndLabel. Each start or end callback writes only the label of its own segment.
     */
    private TextView startText1;
    private TextView startText2;
    private TextView startTimeText4;
    private TextView endText5;
    private TextView startText3;
    private TextView endText7;
    private TextView startText8;
    private TextView startText9;
    private TextView seventhStartLabel;
    private TextView fourthStartLabel;
    private TextView sixthStartLabel;
    private TextView fifthStartLabel;
    private TextView endTimeText1;
    private TextView firstEndLabel;
    private TextView secondEndLabel;
    private TextView endText6;
    private TextView endTimeText8;
    private TextView endTimeText9;
    private TextView seventhEndLabel;
    private TextView thirdEndLabel;
    /**
     * Each start should not exceed the matching end, or the clip window is invalid. durationMs is
     * written by a worker thread while onResume's worker waits for it.
     */
    private volatile long durationMs;
    /**
     * Counted down exactly once, by the Android 10+ worker in setUpViewsAndPlayer, after the
     * probe, whether the probe succeeded or not. onResume's Android 10+ worker awaits it before
     * laying out the bars, so the layout never runs before the probe has finished. Below Android
     * 10 nothing counts it down and nothing waits on it.
     */
    private final CountDownLatch durationLatch = new CountDownLatch(1);
    /**
     * Segment bounds in milliseconds within the source file, one start and one end per segment.
     * resetRanges sets every pair to 0 and durationMs, and the range callbacks overwrite single
     * values. A segment's length is end minus start. Prefix sums of those lengths map the joined
     * timeline onto clip indexes. Example: segment 1 at 2000 to 5000 and segment 2 at 10000 to
     * 14000 give a joined timeline of 7000 ms, with segment 2 beginning at 3000.
     */
    private long segmentStart1, segmentEnd1,segmentStart2, segmentEnd2,segmentStart3,
            segmentEnd3,segmentStart4, segmentEnd4,segmentStart5, segmentEnd5;
    private long segmentStart6, segmentEnd6,segmentStart7, segmentEnd7;
    private long segmentStart8,segmentEnd8, segmentStart9, segmentEnd9, segmentStart10, segmentEnd10;
    /**
     * Spinner shown on Android 10 and above while onResume waits for the duration probe. Meanwhile
     * the first row's start and end labels, bar 1 and the add button are hidden.
     */
    private RotateLoading loadingView;
    private LinearLayout rangeLayout1;
    /**
     * Row containers for segments 2 to 10: cropBarLayoutN holds segment N+1 and is bound to
     * music_trim_layout(N+1). Their visibility is the only record of how many segments exist. The
     * add button shows them in order, and nothing in this class hides them again. Every count test
     * in this class finds the highest visible one, k, by requiring layout k VISIBLE and every
     * later layout GONE, and then treats the case as k+1 segments.
     */
    private LinearLayout cropBarLayout1;
    private LinearLayout cropBarLayout2;
    private LinearLayout cropBarLayout3;
    private LinearLayout cropBarLayout4;
    private LinearLayout cropBarLayout5;
    private LinearLayout cropBarLayout6;
    private LinearLayout cropBarLayout7;
    private LinearLayout cropBarLayout8;
    private LinearLayout cropBarLayout9;
    /**
     * Scroll container around the segment rows. setScroll is the only call made on it here: false
     * from each start or end callback, true from each release callback.
     */
    private MusicTrimScrollView trimScrollView;
    /**
     * One adapter set on all ten bars. resetRanges clears its music infos before the bars are
     * given a duration.
     */
    private MusicCropRvAdapter cropAdapter;
    /**
     * One decoration instance added to every bar. It puts DEFAULT_THUMB_MARGIN worth of pixels on
     * the left and on the right of each bar's items.
     */
    private MusicCropThumbSpacingItemDecoration thumbSpacingDecoration;

    {
        new SimpleDateFormat("yyyyMMdd");
    }

    /**
     * Formats FFmpeg's -ss and -t values as HH:mm:ss.SSS, with millisecond precision.
     * SimpleDateFormat is not thread-safe, so it helps that it is used only inside the export
     * worker, which resets its time zone on every run before formatting anything.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Progress loop bound to the main thread's looper, since it is created while the activity
     * object is constructed. Message 0 reads the player's clip index and position, then updates
     * the seek bar, the elapsed-time label and the active bar's marker, and posts itself again
     * after 100 ms. onPlayerStateChanged starts it on each ready state. It stops when player is
     * null, when startTrimAndMerge or onDestroy removes message 0, or one second after playback
     * ends.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (player != null) {
                        // Index of the clip now playing inside the concatenated source, 0 for the
                        // first segment. While the first full-track source is loaded it is always
                        // 0.
                        int index = player.getCurrentPeriodIndex();
                        // Position in ms inside the current clip, not on the joined timeline, so
                        // each branch below adds the lengths of the clips before it.
                        long seekTime = player.getCurrentPosition();
                        //只有1个片段播放的时候
                        if (cropBarLayout1.getVisibility() == View.GONE && cropBarLayout2.getVisibility() == View.GONE &&
                                cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE &&
                                cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE &&
                                cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE &&
                                cropBarLayout9.getVisibility() == View.GONE) {
                            // One segment: the clip position already is the joined position, and
                            // bar 1's marker goes to segmentStart1 plus it. Example: segmentStart1
                            // 2000 and a position of 1500 put the marker at 3500 in the source,
                            // while the seek bar and label show 1500.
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
                                // Two segments, that is layout 1 visible and every later layout
                                // hidden. Any index other than 0 is treated as clip 1.
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else {
                                    // Worked example: segment 1 from 2000 to 5000 (3000 ms) and
                                    // segment 2 from 10000 to 14000. At index 1 and position 1500,
                                    // the seek bar gets 3000 + 1500 = 4500, the label shows 4500
                                    // ms, and bar 2's marker goes to 10000 + 1500 = 11500.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                }
                            }

                            //有3个片段播放的时候
                            if (cropBarLayout2.getVisibility() == View.VISIBLE && cropBarLayout3.getVisibility() == View.GONE &&
                                    cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE &&
                                    cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE &&
                                    cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                                // Three segments. At most one of these count blocks can match on a
                                // tick: each demands its own layout VISIBLE and all later ones
                                // GONE, which rules out the test of any block for a higher layout.
                                if (index == 0) {
                                    progressBar.setProgress((int) (seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse(seekTime));
                                    rangeBar1.setPlayPosition((int) ((segmentStart1) + seekTime));
                                } else if (index == 1) {
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime));
                                    rangeBar2.setPlayPosition((int) ((segmentStart2) + seekTime));
                                } else {
                                    // Index 2 and above: the offset is the lengths of segments 1
                                    // and 2. Example: lengths 3000 and 4000 with a position of 500
                                    // give 7500 on the seek bar, and bar 3's marker lands at
                                    // segmentStart3 + 500.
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
                                // Four segments, layout 3 the highest visible. The pattern is the
                                // same: the earlier lengths are added as the offset, and the
                                // marker goes on the bar of the clip now playing.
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
                                    // Index 3 and above: the offset is the three earlier lengths,
                                    // and bar 4 shows the marker at segmentStart4 plus the
                                    // position.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3))));
                                    rangeBar4.setPlayPosition((int) ((segmentStart4) + seekTime));
                                }
                            }

                            //有5个片段播放的时候
                            if (cropBarLayout4.getVisibility() == View.VISIBLE && cropBarLayout5.getVisibility() == View.GONE &&
                                    cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE &&
                                    cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                                // Five segments. Each sum is built as a long and cast to int only
                                // at setProgress, because SeekBar progress is an int.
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
                                    // Index 4 and above: four earlier lengths as the offset,
                                    // marker on bar 5.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4))));
                                    rangeBar5.setPlayPosition((int) ((segmentStart5) + seekTime));
                                }
                            }

                            //有6个片段播放的时候
                            if (cropBarLayout5.getVisibility() == View.VISIBLE && cropBarLayout6.getVisibility() == View.GONE &&
                                    cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE &&
                                    cropBarLayout9.getVisibility() == View.GONE) {
                                // Six segments. The seek bar's max is the same total that
                                // rebuildPlaylist and onPlayerStateChanged compute, so the end of
                                // the last clip meets the end of the bar. Example: lengths of 1000
                                // each give a max of 6000, and clip 5 at 1000 reads 6000.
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
                                    // Index 5 and above: five earlier lengths as the offset,
                                    // marker on bar 6.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5))));
                                    rangeBar6.setPlayPosition((int) ((segmentStart6) + seekTime));
                                }
                            }

                            //有7个片段播放的时候
                            if (cropBarLayout6.getVisibility() == View.VISIBLE && cropBarLayout7.getVisibility() == View.GONE &&
                                    cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                                // Seven segments, layout 6 the highest visible.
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
                                // Eight segments, layout 7 the highest visible.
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
                                // Nine segments, layout 8 visible and layout 9 hidden.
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
                                // Ten segments, layout 9 visible, which is the most the add button
                                // allows.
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
                                    // Index 9 and above: the nine earlier lengths make the offset,
                                    // and bar 10 gets the marker at segmentStart10 plus the
                                    // position.
                                    progressBar.setProgress((int) ((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8)) + ((segmentEnd9 - segmentStart9))));
                                    durationLabel.setText(LongToTimeUtils.timeParse((segmentEnd1 - segmentStart1) + seekTime + ((segmentEnd2 - segmentStart2)) + ((segmentEnd3 - segmentStart3)) + ((segmentEnd4 - segmentStart4)) + ((segmentEnd5 - segmentStart5)) + ((segmentEnd6 - segmentStart6)) + ((segmentEnd7 - segmentStart7)) + ((segmentEnd8 - segmentStart8)) + ((segmentEnd9 - segmentStart9))));
                                    rangeBar10.setPlayPosition((int) ((segmentStart10) + seekTime));
                                }
                            }
                        }
                        // Removing any pending message 0 before posting again leaves at most one
                        // tick queued. That holds even when onPlayerStateChanged posts another
                        // tick on each ready state.
                        progressHandler.removeMessages(0);
                        // The loop goes on only from inside the player != null check, so once
                        // releasePlayer has cleared player, the next tick ends it without posting
                        // again.
                        progressHandler.sendEmptyMessageDelayed(0, 100); //重新开始计时器
                    }
                    break;
            }
        }
    };

    /**
     * Closes this activity with the exit animation when a local broadcast with the action
     * RECEIVER_FINISH_ACTIVITY arrives. onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The action is tested for null first, so a broadcast without an action is ignored
                // rather than throwing.
                if (action != null && action.equals("RECEIVER_FINISH_ACTIVITY")) {
                    MusicTrimAndMergeActivity.this.finish();
                    MusicTrimAndMergeActivity.this.overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    //剪切多个
    private void setUpViewsAndPlayer() {
        // Reads the picked file's path from the input_file_path extra, then prepares the working
        // files, the views, the listeners and the first player. On Android 10 and above, the file
        // copies and the duration probe run on a worker thread, which signals durationLatch when
        // done. Below Android 10 the probe runs later, in onResume. Everything after the version
        // branch runs at once on the UI thread, so on Android 10 and above outputPath and
        // outputPath2 may still be null while the views are set up.
        audioName = getIntent().getStringExtra("input_file_path");
        // Default export name. The rename dialog proposes it with _1 appended, and a confirmed
        // name replaces it.
        fileName = FileUtils.getFileNameNoExtension(audioName);
        //剪切暂时保存文件
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            //将包external-file目录播放展示
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both paths lie in the app-specific external folder. On this branch FFmpeg
                    // reads input.mp3, not the shared file.
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "music_trim" + File.separator + "input.mp3";
                    outputPath2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "music_trim" + File.separator + "output.mp3";
                    // First a file named empty.mp3 from the emptyVideo folder is copied to
                    // input.mp3, then SaveBitmapUtils copies the picked audio to that same path.
                    // FFprobe reads input.mp3 only after both calls have returned.
                    FileUtils.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp3",
                            outputPath);
                    SaveBitmapUtils.copyAudioFromPublicToPrivate(MusicTrimAndMergeActivity.this, audioName, outputPath);
                    try {
                        // Probes the private copy. getDuration gives the length in seconds as a
                        // string, and the branches below turn it into milliseconds.
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(outputPath);
                        String duration = mediaInformation.getDuration();
                        if (duration != null) {
                            // A value with a point, such as 12.5, is parsed as a float and gives
                            // 12500. A whole value such as 12 takes the Long branch and gives
                            // 12000.
                            if (duration.contains(".")) {
                                float parseFloat = Float.parseFloat(duration) * 1000;
                                durationMs = (long) parseFloat;
                            } else {
                                Long duration1 = Long.valueOf(mediaInformation.getDuration()) * 1000;
                                durationMs = duration1;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Counts down after the try, so a failed probe still releases onResume's
                    // waiter, which then lays out the bars with durationMs still 0; the length
                    // texts then read 0.0s.
                    durationLatch.countDown();
                    // Creates output.mp3 only when it is missing. The export deletes it again
                    // before FFmpeg writes the result.
                    if (!FileUtils.isFileExists(outputPath2)) {
                        FileUtils.createFileByDeleteOldFile(outputPath2);
                    }
                }
            }).start();
        } else {
            // Below Android 10 the picked path is used directly, and only the output file lives in
            // the private folder.
            outputPath2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "music_trim" + File.separator + "output.mp3";
            sourcePath = audioName;
            String mAudioPath = FileUtils.getFileName(sourcePath);
            // When the value from FileUtils.getFileName contains a space, FileUtils.copy runs with both paths
            // and sourcePath is replaced by tempPath, named music_trim.<extension> in the app's
            // external files directory. Example: ".../My Song.mp3" gives extension "mp3" and
            // ".../music_trim.mp3".
            if (mAudioPath.contains(" ")) {
                String extension = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
                tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "music_trim." + extension;
                FileUtils.copy(sourcePath, tempPath);
                sourcePath = tempPath;
            }
            if (!FileUtils.isFileExists(outputPath2)) {
                FileUtils.createFileByDeleteOldFile(outputPath2);
            }
        }

        // Android 7 and above get a content URI from SaveBitmapUtils for the same path. Older
        // versions parse the path string as a URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaUri = SaveBitmapUtils.getAudioContentUri(this, audioName);
        } else {
            mediaUri = Uri.parse(audioName);
        }

        // Must be set before any clip is built. The add button, resetRanges and every range
        // callback create their sources through these two fields.
        extractorsFactory = new DefaultExtractorsFactory();
        dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, this.getPackageName()));

        cancelButton = findViewById(R.id.btn_cancel);
        // durationText is bound to btn_save. Its click listener below opens the rename dialog that
        // leads to the export.
        durationText = findViewById(R.id.btn_save);
        indicator = findViewById(R.id.indicator);
        playButton = findViewById(R.id.btn_play);
        addButton = findViewById(R.id.btn_add);
        progressBar = findViewById(R.id.music_sb);
        durationLabel = findViewById(R.id.music_position_text);
        totalTimeText = findViewById(R.id.music_duration_text);
        trimScrollView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.progress);

        // music_trim_layout1 to music_trim_layout10 hold the ten segment rows. Only layouts 2 to
        // 10 are toggled, through cropBarLayout1 to cropBarLayout9.
        rangeLayout1 = findViewById(R.id.music_trim_layout1);
        cropBarLayout1 = findViewById(R.id.music_trim_layout2);
        cropBarLayout2 = findViewById(R.id.music_trim_layout3);
        cropBarLayout3 = findViewById(R.id.music_trim_layout4);
        cropBarLayout4 = findViewById(R.id.music_trim_layout5);
        cropBarLayout5 = findViewById(R.id.music_trim_layout6);
        cropBarLayout6 = findViewById(R.id.music_trim_layout7);
        cropBarLayout7 = findViewById(R.id.music_trim_layout8);
        cropBarLayout8 = findViewById(R.id.music_trim_layout9);
        cropBarLayout9 = findViewById(R.id.music_trim_layout10);

        // Each segment row has a length label, a start label and an end label, bound here row by
        // row from trim_time_N, trim_start_time_N and trim_end_time_N.
        timeLabel1 = findViewById(R.id.trim_time_1);
        startText1 = findViewById(R.id.trim_start_time_1);
        endTimeText1 = findViewById(R.id.trim_end_time_1);
        timeLabel4 = findViewById(R.id.trim_time_2);
        startText2 = findViewById(R.id.trim_start_time_2);
        firstEndLabel = findViewById(R.id.trim_end_time_2);
        timeLabel7 = findViewById(R.id.trim_time_3);
        startText3 = findViewById(R.id.trim_start_time_3);
        secondEndLabel = findViewById(R.id.trim_end_time_3);
        timeLabel10 = findViewById(R.id.trim_time_4);
        startTimeText4 = findViewById(R.id.trim_start_time_4);
        thirdEndLabel = findViewById(R.id.trim_end_time_4);
        timeLabel13 = findViewById(R.id.trim_time_5);
        fourthStartLabel = findViewById(R.id.trim_start_time_5);
        endText5 = findViewById(R.id.trim_end_time_5);
        timeLabel16 = findViewById(R.id.trim_time_6);
        fifthStartLabel = findViewById(R.id.trim_start_time_6);
        endText6 = findViewById(R.id.trim_end_time_6);
        timeLabel19 = findViewById(R.id.trim_time_7);
        sixthStartLabel = findViewById(R.id.trim_start_time_7);
        endText7 = findViewById(R.id.trim_end_time_7);
        timeLabel22 = findViewById(R.id.trim_time_8);
        startText8 = findViewById(R.id.trim_start_time_8);
        endTimeText8 = findViewById(R.id.trim_end_time_8);
        timeLabel25 = findViewById(R.id.trim_time_9);
        startText9 = findViewById(R.id.trim_start_time_9);
        endTimeText9 = findViewById(R.id.trim_end_time_9);
        timeLabel28 = findViewById(R.id.trim_time_10);
        seventhStartLabel = findViewById(R.id.trim_start_time_10);
        seventhEndLabel = findViewById(R.id.trim_end_time_10);

        // A single adapter, constructed with 0 as its second argument, is set on all ten bars
        // below.
        cropAdapter = new MusicCropRvAdapter(MusicTrimAndMergeActivity.this, 0);
        thumbSpacingDecoration = new MusicCropThumbSpacingItemDecoration();
        // Both sides get the same pixel value. That matches the subtraction of twice the margin
        // from each bar's range width.
        thumbSpacingDecoration.setLeftSpacing(ConvertUtils.dp2px(DEFAULT_THUMB_MARGIN));
        thumbSpacingDecoration.setRightSpacing(ConvertUtils.dp2px(DEFAULT_THUMB_MARGIN));

        waveform1 = findViewById(R.id.wave_view_1);
        // Every waveform view gets offset 1. The views receive data only after onResume registers
        // them with VisualizerHelper.
        waveform1.setOffset(1);
        waveform2 = findViewById(R.id.wave_view_2);
        waveform2.setOffset(1);
        waveform3 = findViewById(R.id.wave_view_3);
        waveform3.setOffset(1);
        waveform4 = findViewById(R.id.wave_view_4);
        waveform4.setOffset(1);
        waveform5 = findViewById(R.id.wave_view_5);
        waveform5.setOffset(1);
        waveform6 = findViewById(R.id.wave_view_6);
        waveform6.setOffset(1);
        waveform7 = findViewById(R.id.wave_view_7);
        waveform7.setOffset(1);
        waveform8 = findViewById(R.id.wave_view_8);
        waveform8.setOffset(1);
        waveform9 = findViewById(R.id.wave_view_9);
        waveform9.setOffset(1);
        waveform10 = findViewById(R.id.wave_view_10);
        waveform10.setOffset(1);

        rangeBar1 = findViewById(R.id.trim_rangebar_1);
        // Each bar lays out its items horizontally, left to right, without reversing them.
        rangeBar1.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Zero item animation durations make adapter changes appear at once. The try covers
        // getItemAnimator returning null, and the catch ignores that case.
        try {
            rangeBar1.getItemAnimator().setAddDuration(0);
            rangeBar1.getItemAnimator().setChangeDuration(0);
            rangeBar1.getItemAnimator().setMoveDuration(0);
            rangeBar1.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar1.setAdapter(cropAdapter);
        // inflateViews runs after the adapter is set and before the range width, in the same order
        // for all ten bars.
        rangeBar1.inflateViews();
        // Range width is the screen width minus twice the thumb margin. Example: on a screen 1080
        // px wide where 80 dp comes to 240 px, the range is 840 px.
        rangeBar1.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        // The same decoration instance is added to each of the ten bars.
        rangeBar1.addItemDecoration(thumbSpacingDecoration);
        // Registers this activity as bar 1's listener. Bars 2 to 10 are registered the same way
        // below, each through its own interface type.
        rangeBar1.setAudioTrimRangeBarListener(this);

        // Bars 2 to 10 repeat bar 1's setup step for step. Any change to one bar's setup has to be
        // made for all ten, or the rows will behave differently.
        rangeBar2 = findViewById(R.id.trim_rangebar_2);
        rangeBar2.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar2.getItemAnimator().setAddDuration(0);
            rangeBar2.getItemAnimator().setChangeDuration(0);
            rangeBar2.getItemAnimator().setMoveDuration(0);
            rangeBar2.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar2.setAdapter(cropAdapter);
        rangeBar2.inflateViews();
        rangeBar2.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar2.addItemDecoration(thumbSpacingDecoration);
        rangeBar2.setAudioTrimRangeBarListener(this);

        rangeBar3 = findViewById(R.id.trim_rangebar_3);
        rangeBar3.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar3.getItemAnimator().setAddDuration(0);
            rangeBar3.getItemAnimator().setChangeDuration(0);
            rangeBar3.getItemAnimator().setMoveDuration(0);
            rangeBar3.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar3.setAdapter(cropAdapter);
        rangeBar3.inflateViews();
        rangeBar3.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar3.addItemDecoration(thumbSpacingDecoration);
        rangeBar3.setAudioTrimRangeBarListener(this);

        rangeBar4 = findViewById(R.id.trim_rangebar_4);
        rangeBar4.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar4.getItemAnimator().setAddDuration(0);
            rangeBar4.getItemAnimator().setChangeDuration(0);
            rangeBar4.getItemAnimator().setMoveDuration(0);
            rangeBar4.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar4.setAdapter(cropAdapter);
        rangeBar4.inflateViews();
        rangeBar4.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar4.addItemDecoration(thumbSpacingDecoration);
        rangeBar4.setAudioTrimRangeBarListener(this);

        rangeBar5 = findViewById(R.id.trim_rangebar_5);
        rangeBar5.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar5.getItemAnimator().setAddDuration(0);
            rangeBar5.getItemAnimator().setChangeDuration(0);
            rangeBar5.getItemAnimator().setMoveDuration(0);
            rangeBar5.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar5.setAdapter(cropAdapter);
        rangeBar5.inflateViews();
        rangeBar5.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar5.addItemDecoration(thumbSpacingDecoration);
        rangeBar5.setAudioTrimRangeBarListener(this);

        rangeBar6 = findViewById(R.id.trim_rangebar_6);
        rangeBar6.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar6.getItemAnimator().setAddDuration(0);
            rangeBar6.getItemAnimator().setChangeDuration(0);
            rangeBar6.getItemAnimator().setMoveDuration(0);
            rangeBar6.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar6.setAdapter(cropAdapter);
        rangeBar6.inflateViews();
        rangeBar6.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar6.addItemDecoration(thumbSpacingDecoration);
        rangeBar6.setAudioTrimRangeBarListener(this);

        rangeBar7 = findViewById(R.id.trim_rangebar_7);
        rangeBar7.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar7.getItemAnimator().setAddDuration(0);
            rangeBar7.getItemAnimator().setChangeDuration(0);
            rangeBar7.getItemAnimator().setMoveDuration(0);
            rangeBar7.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar7.setAdapter(cropAdapter);
        rangeBar7.inflateViews();
        rangeBar7.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar7.addItemDecoration(thumbSpacingDecoration);
        rangeBar7.setAudioTrimRangeBarListener(this);

        rangeBar8 = findViewById(R.id.trim_rangebar_8);
        rangeBar8.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar8.getItemAnimator().setAddDuration(0);
            rangeBar8.getItemAnimator().setChangeDuration(0);
            rangeBar8.getItemAnimator().setMoveDuration(0);
            rangeBar8.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar8.setAdapter(cropAdapter);
        rangeBar8.inflateViews();
        rangeBar8.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar8.addItemDecoration(thumbSpacingDecoration);
        rangeBar8.setAudioTrimRangeBarListener(this);

        rangeBar9 = findViewById(R.id.trim_rangebar_9);
        rangeBar9.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar9.getItemAnimator().setAddDuration(0);
            rangeBar9.getItemAnimator().setChangeDuration(0);
            rangeBar9.getItemAnimator().setMoveDuration(0);
            rangeBar9.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar9.setAdapter(cropAdapter);
        rangeBar9.inflateViews();
        rangeBar9.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar9.addItemDecoration(thumbSpacingDecoration);
        rangeBar9.setAudioTrimRangeBarListener(this);

        rangeBar10 = findViewById(R.id.trim_rangebar_10);
        rangeBar10.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar10.getItemAnimator().setAddDuration(0);
            rangeBar10.getItemAnimator().setChangeDuration(0);
            rangeBar10.getItemAnimator().setMoveDuration(0);
            rangeBar10.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar10.setAdapter(cropAdapter);
        rangeBar10.inflateViews();
        rangeBar10.setRangeWidth(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(2 * DEFAULT_THUMB_MARGIN));
        rangeBar10.addItemDecoration(thumbSpacingDecoration);
        rangeBar10.setAudioTrimRangeBarListener(this);


        // Cancel asks other screens to reload the local music list through a local broadcast, then
        // finishes with the exit animation. The back key in onKeyDown does the same.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(MusicTrimAndMergeActivity.this)
                        .sendBroadcast(new Intent("reload_local_music"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename dialog is built afresh on every press of save. Nothing is kept
                // between presses except fileName.
                View view = View.inflate(MusicTrimAndMergeActivity.this, R.layout.dialog_music_trim_rename, null);
                EditText renameText = view.findViewById(R.id.rename_msg);
                TextView cancelBtn = view.findViewById(R.id.cancel);
                TextView confirmBtn = view.findViewById(R.id.confirm);

                Dialog renameDialog = new Dialog(MusicTrimAndMergeActivity.this);
                renameDialog.setContentView(view);
                renameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform's title divider by resource name. The null check skips
                // recoloring when no such view is found in this dialog.
                View titleDivider = renameDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(Color.TRANSPARENT);
                }

                // Proposes the current name with _1 appended. Example: a picked file My Song.mp3
                // gives My Song_1. After that name is confirmed, the next press proposes My
                // Song_1_1, because fileName keeps the confirmed name.
                renameText.setText(fileName + "_1");
                // Puts the cursor at the start of the proposed name.
                renameText.setSelection(0);
                renameText.setFocusable(true);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renameDialog.dismiss();
                    }
                });

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renameDialog.dismiss();
                        // The name is trimmed, so a name of only spaces counts as empty and shows
                        // the toast instead of exporting. The dialog closes in both cases, so an
                        // empty name means pressing save again.
                        String name = renameText.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            fileName = name;
                            // The export builds the public file name from fileName, so it is set
                            // before startTrimAndMerge runs.
                            startTrimAndMerge();
                        } else {
                            try {
                                ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this,
                                        ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        "Please enter a valid file name",
                                        ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                renameDialog.show();
                // Size and gravity go on the window after show(): a fixed width from
                // ConvertUtils.dp2px(330.0F), with height wrapping the content.
                WindowManager.LayoutParams params = renameDialog.getWindow().getAttributes();
                params.width = ConvertUtils.dp2px(330.0F);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                renameDialog.setCancelable(true);
                renameDialog.setCanceledOnTouchOutside(false);
                renameDialog.getWindow().setAttributes(params);
            }
        });

        // Three-way toggle. After playback has ended (isPaused), the button restarts from the
        // beginning after a 400 ms delay. While playing, it pauses. Otherwise it resumes where the
        // player stopped. The icon shows stop while playing and play otherwise, and the indicator
        // draws only while playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPaused) {
                    // The restart is posted on the decor view, so the flags and icon change 400 ms
                    // after the tap, not at once. A second tap inside that window still sees
                    // isPaused true and posts a second restart.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPaused = false;
                            isPlaying = true;

                            if (player != null) {
                                // seekTo(0, 0) goes to the start of the first clip, so a restart
                                // always begins with segment 1.
                                player.seekTo(0, 0);
                                player.setPlayWhenReady(true);
                                indicator.setIsStartDraw(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    }, 400);
                } else if (isPlaying) {
                    // Pausing keeps the position. The next tap takes the last branch and resumes
                    // from there.
                    isPlaying = false;

                    if (player != null) {
                        player.setPlayWhenReady(false);
                        indicator.setIsStartDraw(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play);
                    }
                } else {
                    isPlaying = true;

                    if (player != null) {
                        player.setPlayWhenReady(true);
                        indicator.setIsStartDraw(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }
                }
            }
        });

        // Each tap reveals the first hidden layout, checking cropBarLayout1 to cropBarLayout9 in
        // order. It builds the matching segment's clip from its stored bounds and rebuilds the
        // playlist, which restarts playback from the start. A new segment's bounds are still 0 and
        // durationMs from resetRanges unless its handles were moved, so it first covers the whole
        // track.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropBarLayout1.getVisibility() == View.GONE) {
                    cropBarLayout1.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource secondSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    // Bounds are kept in ms and ClippingMediaSource takes microseconds, hence the
                    // factor 1000. A segment of 0 to 215340 ms becomes 0 to 215340000
                    // microseconds. The same three false flags are passed for every clip in this
                    // class.
                    clipSource2 = new ClippingMediaSource(secondSource, segmentStart2 * 1000,
                            segmentEnd2 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout2.getVisibility() == View.GONE) {
                    cropBarLayout2.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource thirdSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource3 = new ClippingMediaSource(thirdSource, segmentStart3 * 1000,
                            segmentEnd3 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout3.getVisibility() == View.GONE) {
                    cropBarLayout3.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource fourthSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    // clipSource4 is the slot for segment 4, behind cropBarLayout3.
                    clipSource4 = new ClippingMediaSource(fourthSource, segmentStart4 * 1000,
                            segmentEnd4 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout4.getVisibility() == View.GONE) {
                    cropBarLayout4.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource fifthSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource5 = new ClippingMediaSource(fifthSource, segmentStart5 * 1000,
                            segmentEnd5 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout5.getVisibility() == View.GONE) {
                    cropBarLayout5.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource sixthSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource6 = new ClippingMediaSource(sixthSource, segmentStart6 * 1000,
                            segmentEnd6 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout6.getVisibility() == View.GONE) {
                    cropBarLayout6.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource seventhSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource7 = new ClippingMediaSource(seventhSource, segmentStart7 * 1000,
                            segmentEnd7 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout7.getVisibility() == View.GONE) {
                    cropBarLayout7.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource eighthSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource8 = new ClippingMediaSource(eighthSource, segmentStart8 * 1000,
                            segmentEnd8 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout8.getVisibility() == View.GONE) {
                    cropBarLayout8.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource ninthSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource9 = new ClippingMediaSource(ninthSource, segmentStart9 * 1000,
                            segmentEnd9 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout9.getVisibility() == View.GONE) {
                    cropBarLayout9.setVisibility(View.VISIBLE);

                    ProgressiveMediaSource tenthSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    clipSource10 = new ClippingMediaSource(tenthSource, segmentStart10 * 1000,
                            segmentEnd10 * 1000, false, false, false);
                    rebuildPlaylist();
                } else if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                    // Reached only when all nine layouts are visible, that is with ten segments.
                    // The toast counts the nine rows that can be added.
                    try {
                        ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Only add nine items", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Turns a drag of the seek bar, whose range is the joined length of all segments, into a
        // clip index and an offset inside that clip, then resumes playback. Progress set by code,
        // such as setProgress from the loop, arrives with fromUser false and is ignored.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // All layouts hidden: one segment, so the progress is already the position
                    // inside clip 0.
                    if (cropBarLayout1.getVisibility() == View.GONE
                            && cropBarLayout2.getVisibility() == View.GONE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        if (player != null) {
                            player.seekTo(0, progress);
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);
                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout1.getVisibility() == View.VISIBLE
                            && cropBarLayout2.getVisibility() == View.GONE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        if (player != null) {
                            // A progress exactly on a boundary stays in the earlier clip. With a
                            // first segment of 3000 ms, progress 3000 seeks to clip 0 at 3000, and
                            // 3001 seeks to clip 1 at 1.
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                // A seek into an earlier clip calls setPlayPosition on the range bars of later
                                // segments with their start. The int cast keeps ms values up to
                                // Integer.MAX_VALUE, 2,147,483,647 ms, about 24.8 days.
                                rangeBar2.setPlayPosition((int) segmentStart2);
                            } else {
                                // A later clip gets its position by taking the earlier lengths off
                                // the progress.
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout2.getVisibility() == View.VISIBLE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        if (player != null) {
                            // Three segments. Example with lengths 3000, 4000 and 2000, so a seek
                            // bar max of 9000: progress 2000 seeks clip 0 at 2000, 5000 seeks clip
                            // 1 at 2000, and 8000 seeks clip 2 at 1000.
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                // The clip being entered gets its marker from the next tick of the
                                // progress loop, not from this handler.
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                            } else {
                                // The final else needs no upper bound, because the seek bar's max
                                // is the total length of all segments.
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout3.getVisibility() == View.VISIBLE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                            } else {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout4.getVisibility() == View.VISIBLE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // Five segments. Each middle test has the same shape: more than the sum of
                        // the earlier lengths, and at most that sum plus the current clip's
                        // length.
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.setPlayPosition((int) segmentStart5);
                            } else {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout5.getVisibility() == View.VISIBLE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // Six segments, with layout 5 the highest visible.
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout6.getVisibility() == View.VISIBLE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // Seven segments. Here a seek into clips 0 to 4 resets markers on bars up
                        // to 6, and bar 7 is reset when the seek lands in clip 5.
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                // Clip 5 holds segment 6, so the bar reset here is the next
                                // segment's, bar 7.
                                rangeBar7.setPlayPosition((int) segmentStart7);
                            } else {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout7.getVisibility() == View.VISIBLE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // Eight segments, layout 7 the highest visible.
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.setPlayPosition((int) segmentStart7);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))) {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                                rangeBar8.setPlayPosition((int) segmentStart8);
                            } else {
                                player.seekTo(7, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout8.getVisibility() == View.VISIBLE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // Nine segments, layout 8 visible and layout 9 hidden.
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.setPlayPosition((int) segmentStart7);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))) {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                                rangeBar8.setPlayPosition((int) segmentStart8);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8)))) {
                                player.seekTo(7, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                rangeBar9.setPlayPosition((int) segmentStart9);
                            } else {
                                player.seekTo(8, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (segmentEnd8 - segmentStart8));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    } else if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                        // Ten segments. The ten-way split covers clips 0 to 9, and index 9 takes
                        // the final else.
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.setPlayPosition((int) segmentStart2);
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.setPlayPosition((int) segmentStart3);
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.setPlayPosition((int) segmentStart4);
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.setPlayPosition((int) segmentStart5);
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.setPlayPosition((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.setPlayPosition((int) segmentStart7);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))) {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                                rangeBar8.setPlayPosition((int) segmentStart8);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8)))) {
                                player.seekTo(7, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                rangeBar9.setPlayPosition((int) segmentStart9);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8) + (segmentEnd9 - segmentStart9)))) {
                                player.seekTo(8, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (segmentEnd8 - segmentStart8));
                                rangeBar10.setPlayPosition((int) segmentStart10);
                            } else {
                                // Index 9 subtracts the nine earlier lengths. Example: nine
                                // segments of 1000 ms each and a progress of 9500 seek clip 9 at
                                // 500.
                                player.seekTo(9, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (segmentEnd8 - segmentStart8) - (segmentEnd9 - segmentStart9));
                            }
                            player.setPlayWhenReady(true);
                            indicator.setIsStartDraw(true);

                            isPlaying = true;
                            isPaused = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.stop);
                            }
                        }
                    }
                }
            }

            // Nothing happens when a drag starts. Each progress change during the drag already
            // seeks and resumes playback.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go of the thumb resumes playback and the indicator. isPlaying and the
                // icon are left as onProgressChanged set them.
                if (player != null) {
                    player.setPlayWhenReady(true);
                    indicator.setIsStartDraw(true);
                }
            }
        });

        // The first player plays the whole picked file, not clips, until rebuildPlaylist replaces
        // its source after a segment is added or a handle is released.
        try {
            player = ExoPlayerFactory.newSimpleInstance(this);

            // Inside this try, the local DefaultDataSourceFactory shadows the field of the same
            // name, and this first source is built without the shared extractorsFactory.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, this.getPackageName()));

            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

            // prepare starts loading. The activity is added as listener next, and its
            // onPlayerStateChanged starts the progress loop once the player is ready.
            player.prepare(mediaSource);
            player.addListener(this);
        } catch (Exception e) {
            // If building or preparing the player throws, the button shows play and a toast
            // reports the error. When creation itself failed, player stays null and every later
            // call that checks for null does nothing.
            try {
                playButton.setImageResource(R.drawable.play);
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception ee) {

            }
        }

        // The tip dialog shows while the music_trim_first_open preference is true, which it stays
        // until the first dismissal. onResume keeps the player paused while the flag is set, and
        // the dismiss listener starts playback and clears the flag.
        if (PreferenceManager.getDefaultSharedPreferences(MusicTrimAndMergeActivity.this).getBoolean("music_trim_first_open", true)) {
            View view = View.inflate(MusicTrimAndMergeActivity.this, R.layout.dialog_music_trim_tip, null);
            TextView cancelBtn = view.findViewById(R.id.ok);

            Dialog renameDialog = new Dialog(MusicTrimAndMergeActivity.this);

            renameDialog.setContentView(view);
            renameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View titleDivider = renameDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameDialog.dismiss();
                }
            });

            // Any dismissal, through the OK button or through the back key since the dialog is
            // cancelable, starts playback and stores false. Later opens then skip the tip, and
            // onResume plays at once.
            renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        indicator.setIsStartDraw(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.stop);
                    }

                    PreferenceManager.getDefaultSharedPreferences(MusicTrimAndMergeActivity.this).edit().putBoolean("music_trim_first_open", false).apply();
                }
            });

            // As with the rename dialog, the window size and gravity are set only after show.
            renameDialog.show();
            WindowManager.LayoutParams params = renameDialog.getWindow().getAttributes();
            params.width = ConvertUtils.dp2px(330.0F);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            renameDialog.setCancelable(true);
            renameDialog.setCanceledOnTouchOutside(false);
            renameDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * trim the configured segments of the music and merge them into the final output file
     */

    private void startTrimAndMerge() {
        // Stops the preview and the progress loop, then runs the export on a worker thread. Each
        // segment in use is cut from the source into its own MP3 piece, and the pieces are joined
        // with the concat demuxer into outputPath2. A single segment is trimmed straight into
        // outputPath2. On the UI thread, the result is then copied to public Music storage and
        // ShareMusicActivity opens on it.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);//stop progress handler
        }
        // After playback has ended the player is already idle, so only a running preview needs
        // pausing.
        if (!isPaused) {
            if (player != null) {
                player.setPlayWhenReady(false);
                indicator.setIsStartDraw(false);

            }
            if (playButton != null) {
                playButton.setImageResource(com.video.editor.cool.R.drawable.play);

            }
        }

        // Progress dialog time in ms: 3000, plus 200 for each clip in the playlist. Example: four
        // clips give 3800. With no playlist yet, the default of 3000 stays.
        long durationToWait = 3000;

        try {

            if (concatSource != null && concatSource.getSize() > 0) {
                durationToWait = (3000 + (concatSource.getSize() * 200));
            }

        } catch (Exception ex) {

        }
        // Math.round gets the long widened to float and returns an int, so 3800 stays 3800.
        ProgressDialogUtils.showProgressDialogWithDuration(MusicTrimAndMergeActivity.this,
                Math.round(durationToWait), "Trimming music, please wait ...");
        // Below Android 10 the public target path is fixed here, on the UI thread. The ConfigUtils
        // device check picks either a Camera subfolder of Music or the app's own subfolder of
        // Music.
        if (Build.VERSION.SDK_INT < 29) {
            if (ConfigUtils.isXiaomiDevice()) {
                mergePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                        File.separator + "Camera" + File.separator + fileName + ".mp3";
            } else {
                mergePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                        File.separator + "CoolVideoEditor" + File.separator + fileName + ".mp3";
            }
        }
        // Everything below, including all FFmpeg calls, runs on this worker. FFmpeg.execute blocks
        // until its command ends, so the commands run strictly one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scratch files live in the app-specific external folder under fixed names, so
                // every export reuses the same ten piece paths and the same list path. The -y flag
                // lets ffmpeg overwrite pieces left by an earlier export.
                // The join below writes outputPath2 without -y, and ffmpeg does not overwrite a file
                // without it, so the file made at start or by an earlier export goes first.
                FileUtils.delete(outputPath2);
                // Piece paths tempvideo1.mp3 to tempvideo10.mp3 and the list concat.txt sit
                // directly in the app-specific external folder. All of them are deleted after the
                // join, whether it succeeded or not.
                String outputPathMusic1 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo1.mp3";
                String outputPathMusic2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo2.mp3";
                String outputPathMusic3 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo3.mp3";
                String outputPathMusic4 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo4.mp3";
                String outputPathMusic5 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo5.mp3";
                String outputPathMusic6 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo6.mp3";
                String outputPathMusic7 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo7.mp3";
                String outputPathMusic8 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo8.mp3";
                String outputPathMusic9 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo9.mp3";
                String outputPathMusic10 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo10.mp3";
                String outputMerge = getExternalFilesDir(null).getAbsolutePath() + File.separator + "concat.txt";
                // timeFormat is set to a fixed zone at the default raw offset, with no daylight
                // time, so taking that offset off below prints the elapsed time.
                timeFormat.setTimeZone(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), TimeZone.getDefault().getID()));
                /**
                 * MusicSegment1
                 */
                long startTimeMillis = segmentStart1 - TimeZone.getDefault().getRawOffset();
                // Length of segment 1 in ms, formatted below as the -t duration.
                long endTimeMillis = segmentEnd1 - segmentStart1;
                // The raw offset once more, taken off the length before it is formatted.
                int durationMillis = TimeZone.getDefault().getRawOffset();
                // Worked example with a raw offset of 3600000 (one hour): segmentStart1 65500
                // gives format(65500 - 3600000), which in a zone one hour ahead reads
                // 00:01:05.500. A length of 3000 gives 00:00:03.000. Values under 24 hours print
                // exactly.
                String startTime = timeFormat.format(startTimeMillis);
                String endTime = timeFormat.format(endTimeMillis - durationMillis);
                /**
                 * MusicSegment2
                 */
                long startTimeMillis2 = segmentStart2 - TimeZone.getDefault().getRawOffset();
                // Segments 2 to 10 repeat the same steps. All ten strings are made on every
                // export, including those of segments not in use, whose bounds are whatever
                // resetRanges or earlier drags left.
                long endTimeMillis2 = segmentEnd2 - segmentStart2;
                int durationMillis2 = TimeZone.getDefault().getRawOffset();
                String startTime2 = timeFormat.format(startTimeMillis2);
                String endTime2 = timeFormat.format(endTimeMillis2 - durationMillis2);
                /**
                 * MusicSegment3
                 */
                long startTimeMillis3 = segmentStart3 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis3 = segmentEnd3 - segmentStart3;
                int durationMillis3 = TimeZone.getDefault().getRawOffset();
                String startTime3 = timeFormat.format(startTimeMillis3);
                String endTime3 = timeFormat.format(endTimeMillis3 - durationMillis3);
                /**
                 * MusicSegment4
                 */
                long startTimeMillis4 = segmentStart4 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis4 = segmentEnd4 - segmentStart4;
                int durationMillis4 = TimeZone.getDefault().getRawOffset();
                String startTime4 = timeFormat.format(startTimeMillis4);
                String endTime4 = timeFormat.format(endTimeMillis4 - durationMillis4);
                /**
                 * MusicSegment5
                 */
                long startTimeMillis5 = segmentStart5 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis5 = segmentEnd5 - segmentStart5;
                int durationMillis5 = TimeZone.getDefault().getRawOffset();
                String startTime5 = timeFormat.format(startTimeMillis5);
                String endTime5 = timeFormat.format(endTimeMillis5 - durationMillis5);
                /**
                 * MusicSegment6
                 */
                long startTimeMillis6 = segmentStart6 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis6 = segmentEnd6 - segmentStart6;
                int durationMillis6 = TimeZone.getDefault().getRawOffset();
                String startTime6 = timeFormat.format(startTimeMillis6);
                String endTime6 = timeFormat.format(endTimeMillis6 - durationMillis6);
                /**
                 * MusicSegment7
                 */
                long startTimeMillis7 = segmentStart7 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis7 = segmentEnd7 - segmentStart7;
                int durationMillis7 = TimeZone.getDefault().getRawOffset();
                String startTime7 = timeFormat.format(startTimeMillis7);
                String endTime7 = timeFormat.format(endTimeMillis7 - durationMillis7);
                /**
                 * MusicSegment8
                 */
                long startTimeMillis8 = segmentStart8 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis8 = segmentEnd8 - segmentStart8;
                int durationMillis8 = TimeZone.getDefault().getRawOffset();
                String startTime8 = timeFormat.format(startTimeMillis8);
                String endTime8 = timeFormat.format(endTimeMillis8 - durationMillis8);
                /**
                 * MusicSegment9
                 */
                long startTimeMillis9 = segmentStart9 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis9 = segmentEnd9 - segmentStart9;
                int durationMillis9 = TimeZone.getDefault().getRawOffset();
                String startTime9 = timeFormat.format(startTimeMillis9);
                String endTime9 = timeFormat.format(endTimeMillis9 - durationMillis9);
                /**
                 * MusicSegment10
                 */
                long startTimeMillis10 = segmentStart10 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis10 = segmentEnd10 - segmentStart10;
                int durationMillis10 = TimeZone.getDefault().getRawOffset();
                String startTime10 = timeFormat.format(startTimeMillis10);
                String endTime10 = timeFormat.format(endTimeMillis10 - durationMillis10);
                // Android 10 and above read the private copy outputPath. The else branch further
                // down reads sourcePath. Apart from the input, the two branches run the same
                // commands.
                if (Build.VERSION.SDK_INT >= 29) {
                    // One segment: a single FFmpeg run writes the trimmed result straight to
                    // outputPath2, with no pieces and no list.
                    if (cropBarLayout1.getVisibility() == View.GONE
                            && cropBarLayout2.getVisibility() == View.GONE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // -ss and -t come after -i, so they act as output options: ffmpeg decodes
                        // from the start of the input, drops the audio before startTime, and stops
                        // after endTime worth of audio, encoding with libmp3lame. -y lets it
                        // overwrite an existing output.
                        FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                + " -t " + endTime + " " + outputPath2);
                    } else {
                        // From here on, at most one of the count blocks runs: the one for the
                        // highest visible layout. Each block cuts one piece per segment into
                        // tempvideoN.mp3, rewrites concat.txt to list the pieces in segment order,
                        // and joins them.
                        if (cropBarLayout1.getVisibility() == View.VISIBLE
                                && cropBarLayout2.getVisibility() == View.GONE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            // The old list is removed before the new one is written.
                            FileUtils.delete(outputMerge);
                            // Each line names one piece as file '<path>'. The pieces are joined in
                            // the order listed, which is segment order, not their order in the
                            // source. Example: segment 1 at 60000 to 65000 and segment 2 at 10000
                            // to 12000 give 5 seconds from the first minute, followed by 2 seconds
                            // from second ten.
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "'");

                            // -safe 0 lets the concat demuxer accept the absolute paths in the
                            // list, and -c copy joins the pieces without re-encoding. Every piece
                            // was encoded by libmp3lame in this same run.
                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);
                        }
                        // Three segments: the same steps with three pieces.
                        if (cropBarLayout2.getVisibility() == View.VISIBLE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout3.getVisibility() == View.VISIBLE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout4.getVisibility() == View.VISIBLE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout5.getVisibility() == View.VISIBLE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout6.getVisibility() == View.VISIBLE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout7.getVisibility() == View.VISIBLE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout8.getVisibility() == View.VISIBLE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Ten segments: all ten pieces, the most the add button allows.
                        if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime10
                                    + " -t " + endTime10 + " " + outputPathMusic10);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 +
                                            "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9
                                            + "' \n file '" + outputPathMusic10 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                    }
                } else {
                    // Below Android 10 the same commands read sourcePath, which is either the
                    // picked file or its copy tempPath.
                    if (cropBarLayout1.getVisibility() == View.GONE
                            && cropBarLayout2.getVisibility() == View.GONE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // One segment below Android 10: sourcePath is trimmed straight into
                        // outputPath2.
                        FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                + " -t " + endTime + " " + outputPath2);
                    } else {
                        if (cropBarLayout1.getVisibility() == View.VISIBLE
                                && cropBarLayout2.getVisibility() == View.GONE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);
                        }
                        if (cropBarLayout2.getVisibility() == View.VISIBLE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout3.getVisibility() == View.VISIBLE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout4.getVisibility() == View.VISIBLE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout5.getVisibility() == View.VISIBLE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout6.getVisibility() == View.VISIBLE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout7.getVisibility() == View.VISIBLE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout8.getVisibility() == View.VISIBLE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 +
                                            "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime10
                                    + " -t " + endTime10 + " " + outputPathMusic10);
                            FileUtils.delete(outputMerge);
                            FileIOUtils.writeFileFromString(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 +
                                            "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9
                                            + "' \n file '" + outputPathMusic10 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                    }
                }
                // Pieces and list are all deleted, including paths that a smaller segment count
                // never wrote.
                FileUtils.delete(outputPathMusic1);
                FileUtils.delete(outputPathMusic2);
                FileUtils.delete(outputPathMusic3);
                FileUtils.delete(outputPathMusic4);
                FileUtils.delete(outputPathMusic5);
                FileUtils.delete(outputPathMusic6);
                FileUtils.delete(outputPathMusic7);
                FileUtils.delete(outputPathMusic8);
                FileUtils.delete(outputPathMusic9);
                FileUtils.delete(outputPathMusic10);
                FileUtils.delete(outputMerge);
                // Read after every command and delete. Config.getLastReturnCode holds the code of
                // the last FFmpeg.execute in this worker: the join, or for one segment the single
                // trim. It goes into a final local so the UI-thread runnable can read it.
                final int returnCode = Config.getLastReturnCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is closed on the UI thread whatever the outcome.
                        ProgressDialogUtils.dismissProgressDialog();
                        // On any code other than success, a toast is shown and the method returns.
                        // No public file is made and no share screen opens, and outputPath2 is
                        // left for onDestroy to delete.
                        if (returnCode != Config.RETURN_CODE_SUCCESS) {
                            try {
                                ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Trimed music unsuccessfully", ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // Android 10 and above hand outputPath2, a file name and a folder to
                        // SaveBitmapUtils. Then saveFileFinalPath, built from the same folder and
                        // name, goes to the media scanner and to the share screen.
                        if (Build.VERSION.SDK_INT >= 29) {
                            String saveFileFinalPath;
                            // The device check picks the Camera subfolder or the app's own
                            // subfolder, matching the choice made for mergePath below Android 10.
                            if (ConfigUtils.isXiaomiDevice()) {
                                String name = fileName + ".mp3";
                                saveFileFinalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                        + File.separator + "Camera" + File.separator + name;
                                SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(MusicTrimAndMergeActivity.this, outputPath2, name, "Camera");
                            } else {
                                String name = fileName + ".mp3";
                                saveFileFinalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                        + File.separator + "CoolVideoEditor" + File.separator + name;
                                SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(MusicTrimAndMergeActivity.this, outputPath2, name, "CoolVideoEditor");
                            }
                            new SaveBitmapUtils.MediaScanner(getApplicationContext(), saveFileFinalPath);
                            // ShareMusicActivity gets the public path in share_music_input_path
                            // and comes in with the activity_in animation. This activity is not
                            // finished, so it stays behind the share screen.
                            Intent intent = new Intent(MusicTrimAndMergeActivity.this, ShareMusicActivity.class);
                            intent.putExtra("share_music_input_path", saveFileFinalPath);
                            startActivity(intent);
                            MusicTrimAndMergeActivity.this.overridePendingTransition(com.video.editor.cool.R.anim.activity_in, 0);
                        } else {
                            // Below Android 10 this is a plain file copy to mergePath, which the
                            // UI thread set before the worker started.
                            FileUtils.copy(outputPath2, mergePath);
                            new SaveBitmapUtils.MediaScanner(getApplicationContext(), mergePath);
                            Intent intent = new Intent(MusicTrimAndMergeActivity.this, ShareMusicActivity.class);
                            intent.putExtra("share_music_input_path", mergePath);
                            startActivity(intent);
                            MusicTrimAndMergeActivity.this.overridePendingTransition(com.video.editor.cool.R.anim.activity_in, 0);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Lays out all ten segments over the whole track once durationMs is known. Each bar gets the
     * duration and a full trim window, each segment pair becomes 0 to durationMs, each bar's
     * length text is set, and clipSource1 is built. onResume calls it on the UI thread after the
     * duration is known. The player keeps whatever source it has until rebuildPlaylist next runs.
     */
    private void resetRanges() {

        // Clears the shared adapter's music infos before the bars are given a duration.
        cropAdapter.clearMusicInfos();


        // Bar 1 gets the full track, and the stored bounds are set right after to match the bar.
        rangeBar1.setDuration(durationMs);
        rangeBar1.setTrimStartTime(0);
        rangeBar1.setTrimEndTime(durationMs);
        segmentStart1 = 0;
        segmentEnd1 = durationMs;

        // Length text with one decimal, cut off, not rounded. Example: durationMs 215340 gives the
        // float 215.34 and the string 215.34, and the substring up to one digit past the point is
        // 215.3, shown as 215.3s. A zero duration gives 0.0s.
        String totalSecondText = String.valueOf((durationMs * 1.0f) / 1000);
        String totalSecond = totalSecondText.substring(0, totalSecondText.lastIndexOf(".") + 2);
        rangeBar1.setTrimTimeText(totalSecond + "s");


        // Bars 2 to 10 get the same full-track window, so a newly added segment starts out as the
        // whole file.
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

        // Only segment 1's clip is built here. Clips 2 to 10 come from the add button and from
        // their handle callbacks.
        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        clipSource1 = new ClippingMediaSource(
                baseSource,
                segmentStart1 * 1000L,
                segmentEnd1 * 1000L,
                false, false, false);

    }

    /**
     * Releases the player and drops the reference. The later uses either check for null or sit
     * inside a try, as in rebuildPlaylist and in onResume's visualizer task. Callers are
     * onDestroy, onPlayerError and onRestart; only onRestart builds a new player afterwards.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            // Setting null ends the progress loop at its next tick and turns later guarded calls
            // into no-ops.
            player = null;
        }
    }

    /**
     * Builds a new concatenated playlist from the clips of the segments in use and hands it to the
     * player. It seeks to the start, starts playback, and sets the total-time label and the seek
     * bar max to the joined length. Called after a segment is added, after a handle is released,
     * and from onRestart. Any exception inside, for example from a null player, is swallowed and
     * the remaining steps are skipped.
     */
    private void rebuildPlaylist() {
        try {
            long totalDuration;
            // One segment: the playlist holds clipSource1 alone.
            if (cropBarLayout1.getVisibility() == View.GONE && cropBarLayout2.getVisibility() == View.GONE && cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                totalDuration = segmentEnd1 - segmentStart1;
                concatSource = new ConcatenatingMediaSource(clipSource1);
            } else {
                // In this else part, exactly one of the following ifs matches: the one for the
                // highest visible layout. It sets both the playlist and the total. The 0L below is
                // only a starting value that the matching later block replaces.
                if (cropBarLayout1.getVisibility() == View.VISIBLE && cropBarLayout2.getVisibility() == View.GONE && cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2);
                    // Bars after the first have their marker put back at their segment start,
                    // because playback restarts from clip 0.
                    rangeBar2.setPlayPosition((int) segmentStart2);
                } else {
                    totalDuration = 0L;
                }
                if (cropBarLayout2.getVisibility() == View.VISIBLE && cropBarLayout3.getVisibility() == View.GONE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                }
                if (cropBarLayout3.getVisibility() == View.VISIBLE && cropBarLayout4.getVisibility() == View.GONE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                }
                if (cropBarLayout4.getVisibility() == View.VISIBLE && cropBarLayout5.getVisibility() == View.GONE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4, clipSource5);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                    rangeBar5.setPlayPosition((int) segmentStart5);
                }
                if (cropBarLayout5.getVisibility() == View.VISIBLE && cropBarLayout6.getVisibility() == View.GONE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4, clipSource5, clipSource6);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                    rangeBar5.setPlayPosition((int) segmentStart5);
                    rangeBar6.setPlayPosition((int) segmentStart6);
                }
                if (cropBarLayout6.getVisibility() == View.VISIBLE && cropBarLayout7.getVisibility() == View.GONE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4, clipSource5, clipSource6, clipSource7);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                    rangeBar5.setPlayPosition((int) segmentStart5);
                    rangeBar6.setPlayPosition((int) segmentStart6);
                    rangeBar7.setPlayPosition((int) segmentStart7);
                }

                if (cropBarLayout7.getVisibility() == View.VISIBLE && cropBarLayout8.getVisibility() == View.GONE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4, clipSource5, clipSource6, clipSource7, clipSource8);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                    rangeBar5.setPlayPosition((int) segmentStart5);
                    rangeBar6.setPlayPosition((int) segmentStart6);
                    rangeBar7.setPlayPosition((int) segmentStart7);
                    rangeBar8.setPlayPosition((int) segmentStart8);
                }
                if (cropBarLayout8.getVisibility() == View.VISIBLE && cropBarLayout9.getVisibility() == View.GONE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4, clipSource5, clipSource6, clipSource7, clipSource8, clipSource9);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8) + (segmentEnd9 - segmentStart9);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                    rangeBar5.setPlayPosition((int) segmentStart5);
                    rangeBar6.setPlayPosition((int) segmentStart6);
                    rangeBar7.setPlayPosition((int) segmentStart7);
                    rangeBar8.setPlayPosition((int) segmentStart8);
                    rangeBar9.setPlayPosition((int) segmentStart9);
                }
                // Ten segments, the largest playlist.
                if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                    concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2, clipSource3, clipSource4, clipSource5, clipSource6, clipSource7, clipSource8, clipSource9, clipSource10);
                    totalDuration = (segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8) + (segmentEnd9 - segmentStart9) + (segmentEnd10 - segmentStart10);
                    rangeBar2.setPlayPosition((int) segmentStart2);
                    rangeBar3.setPlayPosition((int) segmentStart3);
                    rangeBar4.setPlayPosition((int) segmentStart4);
                    rangeBar5.setPlayPosition((int) segmentStart5);
                    rangeBar6.setPlayPosition((int) segmentStart6);
                    rangeBar7.setPlayPosition((int) segmentStart7);
                    rangeBar8.setPlayPosition((int) segmentStart8);
                    rangeBar9.setPlayPosition((int) segmentStart9);
                    rangeBar10.setPlayPosition((int) segmentStart10);
                }
            }
            // prepare with the new source replaces the old one. seekTo(0, 0) then starts again
            // from the first clip's start, whatever was playing before.
            player.prepare(concatSource);
            player.seekTo(0, 0);

            // Example: lengths 3000 and 4000 give a total of 7000. LongToTimeUtils.timeParse shows
            // it, and it becomes the seek bar max, matching the offsets the progress loop adds.
            totalTimeText.setText(LongToTimeUtils.timeParse(totalDuration));

            progressBar.setMax((int) (totalDuration));

            // Playback always starts after a rebuild, so the flags and the icon are set to the
            // playing state to match.
            player.setPlayWhenReady(true);

            indicator.setIsStartDraw(true);

            isPlaying = true;
            isPaused = false;
            playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
        } catch (Exception ignored) {
        }
    }


    /**
     * Handles a move of segment 4's start handle. Only the stored bound, the labels and clipSource4
     * change; the player picks up the new clip when rebuildPlaylist runs.
     */
    @Override
    public void onStartChanged4(int startTime) {
        // Scrolling stays off while a handle moves. The onRangeReleased callbacks turn it on
        // again.
        trimScrollView.setScroll(false);
        // The bar's int value is widened to long. The length text and the clip below use it with
        // the current end.
        segmentStart4 = startTime;

        startTimeText4.setText(LongToTimeUtils.timeParse(segmentStart4));

        // 小数点后一位
        String totalSecondText3 = String.valueOf((segmentEnd4 - segmentStart4) * 1.0f / 1000);
        // The same one-decimal cut as in resetRanges. Example: start 2000 and end 9350 give 7.35,
        // shown as 7.3s.
        String totalSecond3 = totalSecondText3.substring(0, totalSecondText3.lastIndexOf(".") + 2);
        rangeBar4.setTrimTimeText(totalSecond3 + "s");


        // A new progressive source is built for each new clip; sources are never shared between
        // clips.
        MediaSource baseSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        clipSource4 = new ClippingMediaSource(
                baseSource,
                segmentStart4 * 1000L,
                segmentEnd4 * 1000L,
                false, false, false);
    }


    /**
     * Stores segment 9's new end, updates endTimeText9 and bar 9's length text, and rebuilds
     * clipSource9 with the current start. Playback is not touched until onRangeReleased9.
     */
    @Override
    public void onEndChanged9(int endTime) {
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

    /**
     * The same steps for segment 8's end: endTimeText8, bar 8's length text and clipSource8.
     */
    @Override
    public void onEndChanged8(int endTime) {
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


    /**
     * Segment 1's end, written to endTimeText1 and into clipSource1. While only one segment
     * exists, rebuildPlaylist plays this clip alone.
     */
    @Override
    public void onEndChanged1(int endTime) {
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
     * Bar 7's handle is released: scrolling is allowed again and the playlist is rebuilt, which
     * restarts playback from the first clip. The two arguments are not used; the bounds stored by
     * the change callbacks are.
     */
    @Override
    public void onRangeReleased7(int startTime, int endTime) {
        trimScrollView.setScroll(true);

        rebuildPlaylist();
    }

    /**
     * The same for bar 8: scrolling back on, then a rebuild from the stored bounds.
     */
    @Override
    public void onRangeReleased8(int startTime, int endTime) {
        trimScrollView.setScroll(true);

        rebuildPlaylist();
    }

    /**
     * Segment 3's start, with the int from bar 3 cast to long, then startText3, bar 3's length
     * text and a new clipSource3.
     */
    @Override
    public void onStartChanged3(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentStart3 = (long) i;
        this.startText3.setText(LongToTimeUtils.timeParse(this.segmentStart3));
        String valueOf = String.valueOf((this.segmentEnd3 - this.segmentStart3) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar3.setTrimTimeText(substring + "s");
        this.clipSource3 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart3 * 1000, this.segmentEnd3 * 1000, false, false, false);
    }

    /**
     * Bar 1 is released: scrolling comes back on and the playlist is rebuilt, as in the other nine
     * release callbacks.
     */
    @Override
    public void onRangeReleased1(int i, int i2) {
        this.trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * The same for bar 2.
     */
    @Override
    public void onRangeReleased2(int i, int i2) {
        this.trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * The same for bar 3.
     */
    @Override
    public void onRangeReleased3(int i, int i2) {
        this.trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * The same for bar 4.
     */
    @Override
    public void onRangeReleased4(int i, int i2) {
        this.trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * Segment 7's end, written to endText7 and into clipSource7.
     */
    @Override
    public void onEndChanged7(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentEnd7 = (long) i;
        this.endText7.setText(LongToTimeUtils.timeParse(this.segmentEnd7));
        String valueOf = String.valueOf((this.segmentEnd7 - this.segmentStart7) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar7.setTrimTimeText(substring + "s");
        this.clipSource7 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart7 * 1000, this.segmentEnd7 * 1000, false, false, false);
    }

    /**
     * Segment 2's start, written to startText2 and into clipSource2.
     */
    @Override
    public void onStartChanged2(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentStart2 = (long) i;
        this.startText2.setText(LongToTimeUtils.timeParse(this.segmentStart2));
        String valueOf = String.valueOf((this.segmentEnd2 - this.segmentStart2) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar2.setTrimTimeText(substring + "s");
        this.clipSource2 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart2 * 1000, this.segmentEnd2 * 1000, false, false, false);
    }

    /**
     * Segment 1's start. The progress loop places bar 1's marker at segmentStart1 plus the
     * position, so after the next rebuild the marker follows the new start.
     */
    @Override
    public void onStartChanged1(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentStart1 = (long) i;
        this.startText1.setText(LongToTimeUtils.timeParse(this.segmentStart1));
        String valueOf = String.valueOf((this.segmentEnd1 - this.segmentStart1) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar1.setTrimTimeText(substring + "s");
        this.clipSource1 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart1 * 1000, this.segmentEnd1 * 1000, false, false, false);
    }

    /**
     * Segment 6's end, written to endText6 and into clipSource6.
     */
    @Override
    public void onEndChanged6(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentEnd6 = (long) i;
        this.endText6.setText(LongToTimeUtils.timeParse(this.segmentEnd6));
        String valueOf = String.valueOf((this.segmentEnd6 - this.segmentStart6) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar6.setTrimTimeText(substring + "s");
        this.clipSource6 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart6 * 1000, this.segmentEnd6 * 1000, false, false, false);
    }

    /**
     * Bar 5 is released: scrolling back on, then a rebuild.
     */
    @Override
    public void onRangeReleased5(int i, int i2) {
        this.trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * Segment 9's start, written to startText9 and into clipSource9.
     */
    @Override
    public void onStartChanged9(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentStart9 = (long) i;
        this.startText9.setText(LongToTimeUtils.timeParse(this.segmentStart9));
        String valueOf = String.valueOf((this.segmentEnd9 - this.segmentStart9) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar9.setTrimTimeText(substring + "s");
        this.clipSource9 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart9 * 1000, this.segmentEnd9 * 1000, false, false, false);
    }

    /**
     * Segment 8's start, written to startText8 and into clipSource8.
     */
    @Override
    public void onStartChanged8(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentStart8 = (long) i;
        this.startText8.setText(LongToTimeUtils.timeParse(this.segmentStart8));
        String valueOf = String.valueOf((this.segmentEnd8 - this.segmentStart8) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar8.setTrimTimeText(substring + "s");
        this.clipSource8 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart8 * 1000, this.segmentEnd8 * 1000, false, false, false);
    }

    /**
     * Bar 6 is released: scrolling back on, then a rebuild.
     */
    @Override
    public void onRangeReleased6(int i, int i2) {
        this.trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * Segment 5's end, written to endText5 and into clipSource5.
     */
    @Override
    public void onEndChanged5(int i) {
        this.trimScrollView.setScroll(false);
        this.segmentEnd5 = (long) i;
        this.endText5.setText(LongToTimeUtils.timeParse(this.segmentEnd5));
        String valueOf = String.valueOf((this.segmentEnd5 - this.segmentStart5) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.rangeBar5.setTrimTimeText(substring + "s");
        this.clipSource5 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.segmentStart5 * 1000, this.segmentEnd5 * 1000, false, false, false);
    }

    /**
     * Registers the finish receiver, sets the layout, then sets up the views and the first player.
     * The whole body sits in one try, so an exception anywhere, even in super.onCreate, is
     * swallowed and the later steps are skipped.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            // A local registration: only broadcasts sent through LocalBroadcastManager in this
            // process reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            setContentView(R.layout.activity_music_trim_and_merge);
            setUpViewsAndPlayer();
            // The window background is cleared only after setup has finished.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    /**
     * After super.onDestroy, releases what this activity holds, in this order: the player, the
     * progress messages, the receiver, the indicator, the ten waveform callbacks, the visualizer
     * and the working files. The whole body is in one try, so a failure stops the remaining steps
     * without a trace.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Lets the next instance probe the duration again in onResume.
            firstRun = true;
            releasePlayer();
            this.mediaUri = null;
            if (this.progressHandler != null) {
                this.progressHandler.removeMessages(0);
            }
            if (this.finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
            }
            if (this.indicator != null) {
                this.indicator.release();
                this.indicator = null;
            }
            // VisualizerHelper is reached through getInstance, a shared instance, so the callbacks
            // that onResume added are removed here.
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform1);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform2);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform3);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform4);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform5);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform6);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform7);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform8);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform9);
            VisualizerHelper.getInstance().removeEnergyCallBack(this.waveform10);
            if (this.visualizer != null) {
                this.visualizer.release();
            }
            // outputPath and tempPath can be null, depending on the Android version and the file
            // name. Each delete runs either way.
            FileUtils.delete(this.outputPath);
            FileUtils.delete(this.outputPath2);
            FileUtils.delete(this.tempPath);
        } catch (Exception e) {
        }
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK. Only back is handled here; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        // Back does what the cancel button does and returns true, so the default back handling
        // does not run as well.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_local_music"));
        finish();
        overridePendingTransition(0, R.anim.activity_out);
        return true;
    }

    /**
     * Pauses the preview when the screen is left, unless playback has already ended. isPlaying is
     * left as it is, and onResume decides afresh whether to play.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to MobclickAgent, paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
        if (!this.isPaused) {
            if (this.player != null) {
                this.player.setPlayWhenReady(false);
                // indicator is used without a null check whenever the player exists; onDestroy
                // sets it to null after releasing the player.
                this.indicator.setIsStartDraw(false);
            }
            if (this.playButton != null) {
                this.playButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * On a playback error the player is released and dropped, which also ends the progress loop at
     * its next tick, and the icon shows play. The toast is skipped once onStop has set errorShown.
     * No new player is built here; onRestart is where a new one is made.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        try {
            releasePlayer();
            this.playButton.setImageResource(R.drawable.play);
            if (!this.errorShown) {
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * State 3 is Player.STATE_READY and state 4 is Player.STATE_ENDED; visibility 8 is View.GONE
     * and 0 is View.VISIBLE. When ready, the joined length is recomputed for the label and the
     * seek bar, and the progress loop is started. When ended, the button and the indicator stop,
     * and isPaused marks the end.
     */
    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        if (i == 3) {
            if (this.player != null) {
                long j;
                // Total length of all segments up to the last visible cropper layout
                if (this.cropBarLayout1.getVisibility() == 8 && this.cropBarLayout2.getVisibility() == 8 && this.cropBarLayout3.getVisibility() == 8 && this.cropBarLayout4.getVisibility() == 8 && this.cropBarLayout5.getVisibility() == 8 && this.cropBarLayout6.getVisibility() == 8 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                    // One segment: the length of segment 1 alone.
                    j = this.segmentEnd1 - this.segmentStart1;
                } else {
                    // As in rebuildPlaylist, at most one of the tests below matches, and its sum
                    // replaces the 0L start value.
                    j = this.cropBarLayout1.getVisibility() == 0 && this.cropBarLayout2.getVisibility() == 8 && this.cropBarLayout3.getVisibility() == 8 && this.cropBarLayout4.getVisibility() == 8 && this.cropBarLayout5.getVisibility() == 8 && this.cropBarLayout6.getVisibility() == 8 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8 ? (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) : 0L;
                    if (this.cropBarLayout2.getVisibility() == 0 && this.cropBarLayout3.getVisibility() == 8 && this.cropBarLayout4.getVisibility() == 8 && this.cropBarLayout5.getVisibility() == 8 && this.cropBarLayout6.getVisibility() == 8 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3);
                    }
                    if (this.cropBarLayout3.getVisibility() == 0 && this.cropBarLayout4.getVisibility() == 8 && this.cropBarLayout5.getVisibility() == 8 && this.cropBarLayout6.getVisibility() == 8 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4);
                    }
                    if (this.cropBarLayout4.getVisibility() == 0 && this.cropBarLayout5.getVisibility() == 8 && this.cropBarLayout6.getVisibility() == 8 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4) + (this.segmentEnd5 - this.segmentStart5);
                    }
                    if (this.cropBarLayout5.getVisibility() == 0 && this.cropBarLayout6.getVisibility() == 8 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4) + (this.segmentEnd5 - this.segmentStart5) + (this.segmentEnd6 - this.segmentStart6);
                    }
                    if (this.cropBarLayout6.getVisibility() == 0 && this.cropBarLayout7.getVisibility() == 8 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4) + (this.segmentEnd5 - this.segmentStart5) + (this.segmentEnd6 - this.segmentStart6) + (this.segmentEnd7 - this.segmentStart7);
                    }
                    if (this.cropBarLayout7.getVisibility() == 0 && this.cropBarLayout8.getVisibility() == 8 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4) + (this.segmentEnd5 - this.segmentStart5) + (this.segmentEnd6 - this.segmentStart6) + (this.segmentEnd7 - this.segmentStart7) + (this.segmentEnd8 - this.segmentStart8);
                    }
                    if (this.cropBarLayout8.getVisibility() == 0 && this.cropBarLayout9.getVisibility() == 8) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4) + (this.segmentEnd5 - this.segmentStart5) + (this.segmentEnd6 - this.segmentStart6) + (this.segmentEnd7 - this.segmentStart7) + (this.segmentEnd8 - this.segmentStart8) + (this.segmentEnd9 - this.segmentStart9);
                    }
                    if (this.cropBarLayout9.getVisibility() == 0) {
                        j = (this.segmentEnd1 - this.segmentStart1) + (this.segmentEnd2 - this.segmentStart2) + (this.segmentEnd3 - this.segmentStart3) + (this.segmentEnd4 - this.segmentStart4) + (this.segmentEnd5 - this.segmentStart5) + (this.segmentEnd6 - this.segmentStart6) + (this.segmentEnd7 - this.segmentStart7) + (this.segmentEnd8 - this.segmentStart8) + (this.segmentEnd9 - this.segmentStart9) + (this.segmentEnd10 - this.segmentStart10);
                    }
                }
                // A total of zero, as when all bounds are still 0 before resetRanges has run,
                // falls back to the player's own duration. For the first full-track source, that
                // is the track length.
                if (j == 0) {
                    this.totalTimeText.setText(LongToTimeUtils.timeParse(this.player.getDuration()));
                    this.progressBar.setMax((int) this.player.getDuration());
                } else {
                    this.totalTimeText.setText(LongToTimeUtils.timeParse(j));
                    this.progressBar.setMax((int) j);
                }
                // Posts a tick without removing pending ones. On its next tick, the loop's own
                // removeMessages brings them back down to one.
                this.progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        } else if (i == 4) {
            if (this.playButton != null) {
                this.playButton.setImageResource(R.drawable.play);
            }
            this.indicator.setIsStartDraw(false);
            // Marks the end of playback. The play button, onResume, onPause and startTrimAndMerge
            // all check this flag.
            this.isPaused = true;
            // The loop stops one second after the end is reported. Until then it keeps running and
            // showing the end position.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MusicTrimAndMergeActivity.this.progressHandler != null) {
                        MusicTrimAndMergeActivity.this.progressHandler.removeMessages(0);
                    }
                }
            }, 1000);
        }
    }

    /**
     * On returning from the stopped state, the old player is released and a new one is built.
     * rebuildPlaylist prepares it with the current segments and starts it, and then the listener
     * is added. onResume follows and attaches a new visualizer to the new player's audio session.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        this.player = ExoPlayerFactory.newSimpleInstance(this);
        // The playlist is rebuilt from the clips and bounds kept in the fields, so the segments
        // chosen before leaving carry over.
        rebuildPlaylist();
        this.player.addListener(this);
    }

    /**
     * Sets playback to match the saved flags and the first-open tip, reads the duration once per
     * instance through firstRun, and attaches a visualizer half a second later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Resume playback based on saved state or first-open flag
        if (isPaused) {
            // After the end was reached, returning restarts playback from the first clip's start.
            if (player != null) {
                player.seekTo(0, 0);
                player.setPlayWhenReady(true);
                indicator.setIsStartDraw(true);
            }
            isPlaying = true;
            isPaused = false;
            if (playButton != null) {
                playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
            }
        } else {
            boolean isFirstOpen = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("music_trim_first_open", true);
            // While the tip dialog is still pending (the flag is true), playback stays paused; the
            // dialog's dismiss listener starts it.
            if (isFirstOpen) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    indicator.setIsStartDraw(false);
                }
                if (playButton != null) {
                    playButton.setImageResource(com.video.editor.cool.R.drawable.play);
                }
            } else {
                // Otherwise playback resumes, including after onPause paused it.
                if (player != null) {
                    player.setPlayWhenReady(true);
                    indicator.setIsStartDraw(true);
                }
                if (playButton != null) {
                    playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
                }
            }
        }

        // Read the track length and fill the time labels on first resume
        if (firstRun) {
            // Cleared at once, so a later resume of this instance skips the probe and the layout.
            firstRun = false;

            if (android.os.Build.VERSION.SDK_INT >= 29) {
                // Android 10+: wait until the duration has been set elsewhere
                startText1.setVisibility(View.GONE);
                // The first row's labels, bar 1 and the add button stay hidden behind the spinner.
                // No handle and no add press can act before resetRanges has set the bounds.
                endTimeText1.setVisibility(View.GONE);
                rangeBar1.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();

                // await blocks, so the waiting happens on a separate thread and not on the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This worker waits until the duration probe has finished. The labels
                        // are filled only after that.
                        try {
                            durationLatch.await();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker without touching the UI, so the spinner
                            // stays.
                            return;
                        }
                        // Views may be touched only on the UI thread, so the layout goes through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Hide loading animation, show UI
                                    loadingView.stop();
                                    loadingView.setVisibility(View.GONE);
                                    startText1.setVisibility(View.VISIBLE);
                                    endTimeText1.setVisibility(View.VISIBLE);
                                    rangeBar1.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);

                                    // Show the full track length on every range's labels
                                    timeLabel1.setText(LongToTimeUtils.timeParse(durationMs));
                                    // Every segment row starts at 0 and ends at durationMs,
                                    // matching the bounds that resetRanges stores next.
                                    startText1.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText1.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel4.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText2.setText(LongToTimeUtils.timeParse(0));
                                    firstEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel7.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText3.setText(LongToTimeUtils.timeParse(0));
                                    secondEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel10.setText(LongToTimeUtils.timeParse(durationMs));
                                    startTimeText4.setText(LongToTimeUtils.timeParse(0));
                                    thirdEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel13.setText(LongToTimeUtils.timeParse(durationMs));
                                    fourthStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    endText5.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel16.setText(LongToTimeUtils.timeParse(durationMs));
                                    fifthStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    endText6.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel19.setText(LongToTimeUtils.timeParse(durationMs));
                                    sixthStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    endText7.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel22.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText8.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText8.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel25.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText9.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText9.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel28.setText(LongToTimeUtils.timeParse(durationMs));
                                    seventhStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    seventhEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    // resetRanges comes last, after the labels, and sets the bars
                                    // and the stored bounds.
                                    resetRanges();
                                } catch (Exception e) {
                                    // Any exception during the layout shows an initialization
                                    // toast, and the rest of the block is skipped.
                                    try {
                                        ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Android 9 and below: use FFprobe to get duration
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Probes sourcePath, the picked file or its copy, on this worker.
                            // durationMs is written here and read on the UI thread afterwards.
                            MediaInformation mediaInfo = FFprobe.getMediaInformation(sourcePath);
                            String durationStr = mediaInfo.getDuration();

                            // A value with a point, such as 12.5, gives 12500; otherwise the Long
                            // branch turns 12 into 12000. A null duration also takes the Long
                            // branch, where Long.valueOf throws, and the catch shows the toast.
                            if (durationStr != null && durationStr.contains(".")) {
                                float durationMillis = Float.parseFloat(durationStr) * 1000;
                                durationMs = (long) durationMillis;
                            } else {
                                durationMs = Long.valueOf(mediaInfo.getDuration()) * 1000;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Show the full track length on every range's labels
                                    timeLabel1.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText1.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText1.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel4.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText2.setText(LongToTimeUtils.timeParse(0));
                                    firstEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel7.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText3.setText(LongToTimeUtils.timeParse(0));
                                    secondEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel10.setText(LongToTimeUtils.timeParse(durationMs));
                                    startTimeText4.setText(LongToTimeUtils.timeParse(0));
                                    thirdEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel13.setText(LongToTimeUtils.timeParse(durationMs));
                                    fourthStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    endText5.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel16.setText(LongToTimeUtils.timeParse(durationMs));
                                    fifthStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    endText6.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel19.setText(LongToTimeUtils.timeParse(durationMs));
                                    sixthStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    endText7.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel22.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText8.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText8.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel25.setText(LongToTimeUtils.timeParse(durationMs));
                                    startText9.setText(LongToTimeUtils.timeParse(0));
                                    endTimeText9.setText(LongToTimeUtils.timeParse(durationMs));
                                    timeLabel28.setText(LongToTimeUtils.timeParse(durationMs));
                                    seventhStartLabel.setText(LongToTimeUtils.timeParse(0));
                                    seventhEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
                                    // Lays out the bars with the probed duration.
                                    resetRanges();
                                }
                            });
                        } catch (Exception | Error e) {
                            // Error is caught together with Exception because Errors such as
                            // UnsatisfiedLinkError are not Exceptions. The toast reports the
                            // failure, and durationMs keeps its earlier value.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }

        // Start audio visualizer with a delay to let player initialize
        getWindow().getDecorView().postDelayed(new Runnable() {
            // Half a second after each resume, a new visualizer is attached to the player's
            // current audio session, replacing any earlier one. If the player is null or the
            // Visualizer constructor throws, the catch swallows it and no visualizer remains.
            @Override
            public void run() {
                try {
                    if (visualizer != null) {
                        visualizer.release();
                        visualizer = null;
                    }
                    int sessionId = player.getAudioSessionId();
                    visualizer = new Visualizer(sessionId);
                    // getCaptureSizeRange returns the minimum and the maximum capture size; index
                    // 1 picks the largest.
                    int maxCaptureSize = Visualizer.getCaptureSizeRange()[1];
                    int maxCaptureRate = Visualizer.getMaxCaptureRate();
                    // Three quarters of the highest rate, in integer arithmetic. Example: a
                    // maximum of 20000 mHz gives 15000 mHz.
                    maxCaptureRate = maxCaptureRate * 3 / 4;

                    visualizer.setCaptureSize(maxCaptureSize);
                    // The two true flags ask for both waveform and FFT data, delivered to
                    // VisualizerHelper's listener at the reduced rate.
                    visualizer.setDataCaptureListener(
                            VisualizerHelper.getInstance().getCaptureListener(), maxCaptureRate, true, true);
                    // Normalized scaling makes captured values use the full range whatever the
                    // playback volume.
                    visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                    visualizer.setEnabled(true);

                    // All ten are removed before being added again, so the add and remove calls
                    // stay balanced over repeated resumes.
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform1);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform2);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform3);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform4);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform5);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform6);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform7);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform8);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform9);
                    VisualizerHelper.getInstance().removeEnergyCallBack(waveform10);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform1);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform2);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform3);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform4);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform5);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform6);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform7);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform8);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform9);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveform10);
                } catch (Exception e) {
                }
            }
        }, 500L);
    }

    /**
     * Marks the activity as stopped for onPlayerError's toast check. Nothing in this class resets
     * the flag.
     */
    @Override
    protected void onStop() {
        super.onStop();

        errorShown = true;
    }

    /**
     * Moves the start of segment 6. It updates segmentStart6, fifthStartLabel and bar 6's
     * length text, then rebuilds clipSource6. The other drag handlers follow the same
     * steps for their own pair.
     */
    @Override
    public void onStartChanged6(int newValue) {
        trimScrollView.setScroll(false);
        segmentStart6 = newValue;
        fifthStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd6 - segmentStart6) *1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar6.setTrimTimeText(time + "s");
        // Each change builds a new progressive source for mediaUri, and the clip wraps that new
        // source.
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);
        // segment bounds are in milliseconds, the clip takes microseconds
        clipSource6 = new ClippingMediaSource(mediaSource2, segmentStart6 * 1000,
                segmentEnd6 * 1000, false, false, false);
    }

    /**
     * Segment 5's start, written to fourthStartLabel and into clipSource5.
     */
    @Override
    public void onStartChanged5(int newValue) {
        trimScrollView.setScroll(false);
        segmentStart5 = newValue;
        fourthStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd5 - segmentStart5) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar5.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource5 = new ClippingMediaSource(mediaSource2, segmentStart5 * 1000,
                segmentEnd5 * 1000, false, false, false);
    }

    /**
     * Segment 4's end, written to thirdEndLabel and into clipSource4.
     */
    @Override
    public void onEndChanged4(int newValue) {
        trimScrollView.setScroll(false);
        segmentEnd4 = newValue;
        thirdEndLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd4 - segmentStart4) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar4.setTrimTimeText(time + "s");
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource4 = new ClippingMediaSource(mediaSource2, segmentStart4 * 1000,
                segmentEnd4 * 1000, false, false, false);
    }

    /**
     * Segment 3's end, written to secondEndLabel and into clipSource3.
     */
    @Override
    public void onEndChanged3(int newValue) {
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

    /**
     * Segment 2's end, written to firstEndLabel. Example: a start of 10000 and a new end of 14000
     * give 4.0s and a clip from 10000000 to 14000000 microseconds.
     */
    @Override
    public void onEndChanged2(int newValue) {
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
     * Moves the start of segment 7 and rebuilds clipSource7.
     */
    @Override
    public void onStartChanged7(int newValue) {
        trimScrollView.setScroll(false);
        segmentStart7 = newValue;
        sixthStartLabel.setText(LongToTimeUtils.timeParse(newValue));
        String time = String.valueOf((segmentEnd7 - segmentStart7) * 1.0f/1000);
        time = time.substring(0, time.lastIndexOf(".") + 2);
        rangeBar7.setTrimTimeText(time + "s");
        // Segment 7's start label is sixthStartLabel.
        ProgressiveMediaSource mediaSource3 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaUri);
        clipSource7 = new ClippingMediaSource(mediaSource3, segmentStart7 * 1000,
                segmentEnd7 * 1000, false, false, false);
    }

    /**
     * The start and end handlers of segment 10 both rebuild clipSource10
     * from both stored bounds, so either one leaves the clip consistent.
     */
    @Override
    public void onStartChanged10(int newValue) {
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

    /**
     * Segment 10's end, written to seventhEndLabel.
     */
    @Override
    public void onEndChanged10(int newValue) {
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
     * The release arguments are named after scaled bar positions here, but this callback ignores
     * them like the others and rebuilds from the stored bounds.
     */
    @Override
    public void onRangeReleased9(int mScaledLeftBarX, int mScaledRightBarX) {
        trimScrollView.setScroll(true);
        rebuildPlaylist();
    }
    /**
     * The same for bar 10: scrolling back on, then a rebuild.
     */
    @Override
    public void onRangeReleased10(int leftBarX, int rightBarX) {
        trimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    /**
     * This and the listener methods below only forward to Player.EventListener's default
     * implementations and add no behavior of their own.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    /**
     * The three-argument form is the deprecated variant, and it too only forwards.
     */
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
