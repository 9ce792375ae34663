/*
 * A RelativeLayout that inflates a seek bar, time labels, a play button and a sticker confirm
 * button, and drives a SimpleExoPlayer playing a list of VideoBean clips as one continuous
 * timeline. The total position is the sum of the earlier clips' durations plus the player's
 * position inside the current window. updateProgress recomputes that position, pushes it to the
 * seek bar, fragments and listener, and reschedules itself every 50 ms through progressHandler
 * while the player is neither idle nor ended. Seek bar changes arrive in the inner
 * ComponentListener, which maps a total position back to a window and offset through
 * seekToPosition and tells the host activity and every fragment that has been set. Static fields
 * carry play state, position and speed-range values shared with other classes, so the player, clip
 * list, adapter, texture view and progress listener need to be set before ticks start.
 */
package com.video.editor.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.PackageCheckUtils;
import com.base.common.utils.VideoCodecUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.AppUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.util.BlendUtils;
import com.util.CountDownUtils;
import com.util.FrameUtils;
import com.util.MaterialUtils;
import com.video.editor.VideoEditActivity;
import com.video.editor.adapter.RecyclerAdapter;
import com.video.editor.cool.R;
import com.video.editor.fragment.AnimationFragment;
import com.video.editor.fragment.ArtFilterEditFragment;
import com.video.editor.fragment.ArtFxFragment;
import com.video.editor.fragment.AudioManagerFragment;
import com.video.editor.fragment.BlendEditFragment;
import com.video.editor.fragment.ClipFragment;
import com.video.editor.fragment.FilterEditFragment;
import com.video.editor.fragment.FilterFragment;
import com.video.editor.fragment.FxFilterEditFragment;
import com.video.editor.fragment.FxFragment;
import com.video.editor.fragment.MultitrackEditFragment;
import com.video.editor.fragment.RemoveBgFragment;
import com.video.editor.fragment.SpeedFragment;
import com.video.editor.fragment.StickerEditFragment;
import com.video.editor.fragment.StickerFragment;
import com.video.editor.fragment.VideoManagerFragment;
import com.video.editor.themetemplate.TemplateUtils;

import java.util.Vector;

public class CustomPlayerControlView extends RelativeLayout {

    /**
     * Static values shared with other classes; start and end mark a range in total-timeline
     * milliseconds that plays at playSpeed, and the duration formulas in updateTimeText and
     * updateDurationText read all three.
     */
    public static long playStartTime = 0;
    public static long playEndTime = 0;
    public static float playSpeed = 1f;
    /**
     * Static index of the clip that updateProgress last saw playing; a difference from the
     * player's current period index is how a clip change is detected.
     */
    public static int currentVideoIndex = 0;
    /**
     * Static position on the whole timeline in milliseconds, rewritten on each updateProgress
     * tick; some reads happen earlier in a tick and so see the previous tick's value.
     */
    public static long totalCurrentPosition;
    /**
     * True while the player is playing; the preview's renderer reads it.
     */
    public static boolean playState;
    /**
     * Listener notified about playback progress updates.
     */
    public ProgressUpdateListener progressUpdateListener;
    /**
     * Its max is set to the total duration in milliseconds, so seek bar progress values are
     * timeline milliseconds.
     */
    public SeekBar timeBar;
    /**
     * Set to true when the renderer reports its first frame; nothing in this class resets it.
     */
    public boolean hasRenderedFirstFrame;
    private SimpleExoPlayer player;
    private LinearLayout seekBarLayout;
    private TextView progressText;
    private TextView durationText;
    private TextView speedDurationText;
    private ImageView speedDurationArrow;
    private ImageView playButton;
    private ImageView stickerConfirmButton;
    private CustomTextureView textureView;
    private VideoManagerFragment videoManagerFragment;
    private StickerFragment stickerFragment;
    private AnimationFragment animationFragment;
    private FilterFragment filterFragment;
    private StickerEditFragment stickerEditFragment;
    private FilterEditFragment filterEditFragment;
    private FxFilterEditFragment fxFilterEditFragment;
    private ArtFilterEditFragment artFilterEditFragment;
    private MultitrackEditFragment multiTrackEditFragment;
    private AudioManagerFragment audioManagerFragment;
    private SpeedFragment speedFragment;
    private RemoveBgFragment removeBgFragment;
    private BlendEditFragment blendEditFragment;
    private ClipFragment clipFragment;
    private FxFragment fxFragment;
    private ArtFxFragment artFxFragment;
    /**
     * One object serves as the seek bar listener and the player event and video listener, so every
     * callback reaches the same fragments and fields.
     */
    private ComponentListener componentListener;
    /**
     * Clips in timeline order; index i is expected to match player window or period i in every
     * position calculation.
     */
    private Vector<VideoBean> videoBeans;
    private ConcatenatingMediaSource mediaSource;
    private RecyclerAdapter sectionAdapter;
    /**
     * Clip whose end boundary the transition preview plays across; updateProgress clamps it to the
     * last index if it runs past the list.
     */
    public int previewWindowIndex;
    public boolean isPreviewTransition;
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Any message
     * triggers updateProgress, which removes pending message 0 before posting a new one, so only
     * one tick is queued at a time.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // An exception here ends the tick loop, because the next message is only posted at the
            // end of a successful updateProgress.
            try {
                updateProgress();
            } catch (Exception e) {
                //ignore
            }
        }
    };

    /**
     * Window of the previous seekToPosition call; a different window takes the delayed
     * window-switch path instead of an immediate seek.
     */
    public int lastSeekWindowIndex = 0;

    public CustomPlayerControlView(Context context, AttributeSet attrs) {
        // All setup happens in the three-argument constructor.
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Log tag is the fully qualified class name.
     */
    private String tag = CustomPlayerControlView.class.getName();

    public CustomPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Created before initViews because setListeners attaches it to the seek bar.
        componentListener = new ComponentListener();

        initViews();
    }

    /**
     * Wires the seek bar to componentListener and installs the play toggle and the confirm
     * dispatcher.
     */
    private void setListeners() {
        timeBar.setOnSeekBarChangeListener(componentListener);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the package name check fails, the click does nothing at all: no toggle,
                    // no seek and no progress update.
                    boolean res = com.base.common.utils.PackageCheckUtils.checkPkgName(AppUtils.getAppPackageName());
                    if (!res) {
                        return;
                    }

                    // Toggles playWhenReady. Pausing also notifies the audio and video manager
                    // fragments and stops the template slideshow; resuming only restarts the
                    // slideshow.
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);

                        if (audioManagerFragment != null) {
                            audioManagerFragment.onPlayerPaused();
                        }

                        if (videoManagerFragment != null) {
                            videoManagerFragment.onPlayerPaused();
                        }

                        if (ConfigUtils.sIsTemplateEdit) {
                            //template edit
                            TemplateUtils.stopSlideshow();
                        }
                    } else {
                        player.setPlayWhenReady(true);

                        if (ConfigUtils.sIsTemplateEdit) {
                            //template edit
                            TemplateUtils.startSlideshow();
                        }
                    }

                    // The state is read after the toggle. An ended player is replayed from the
                    // start, whichever way the toggle went.
                    int state = player.getPlaybackState();
                    if (state == Player.STATE_ENDED) {
                        ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).prepareWindowSwitch(300);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Seeks to window 0 at 10 ms and resumes, then tells the fragments
                                // playback restarted so their own timelines reset as well.
                                player.seekTo(0, 10);//replay
                                player.setPlayWhenReady(true);
                                if (audioManagerFragment != null) {
                                    audioManagerFragment.onPlayerRestarted();
                                }

                                if (videoManagerFragment != null) {
                                    videoManagerFragment.onPlayerRestarted();
                                }

                                if (ConfigUtils.sIsTemplateEdit) {
                                    //template edit
                                    TemplateUtils.startSlideshow();
                                }
                            }
                        }, 30l);
                    } else if (isPreviewTransition && getTotalCurrentPosition() >= previewOffset && !player.getPlayWhenReady()) {
                        //preview transition
                        player.seekTo(-500);
                        // Reached when this click left the player paused at or after
                        // previewOffset, which updateProgress sets to the end of the previewed
                        // clip minus 400 ms; the seek steps back 500 ms inside the current window
                        // first.
                        player.setPlayWhenReady(true);
                        playButton.performClick();

                        if (ConfigUtils.sIsTemplateEdit) {
                            //template edit
                            TemplateUtils.startSlideshow();
                        }
                    }
                    // Restarts the 50 ms progress loop so the seek bar moves as soon as playback
                    // resumes.
                    updateProgress();
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        // Confirms the first visible panel in the order sticker, animation, filter; the button
        // does nothing if none of them is visible.
        stickerConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerFragment != null && stickerFragment.isVisible()) {
                    stickerFragment.performConfirm();
                } else if (animationFragment != null && animationFragment.isVisible()) {
                    animationFragment.performConfirm();
                } else if (filterFragment != null && filterFragment.isVisible()) {
                    filterFragment.performConfirm();
                }
            }
        });
    }

    private void initViews() {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_control_view, this, true);

        seekBarLayout = findViewById(R.id.ll_seekbar);
        timeBar = findViewById(R.id.timebar);
        progressText = findViewById(R.id.progress_tv);
        durationText = findViewById(R.id.duration_tv);
        speedDurationText = findViewById(R.id.speed_duration_text);
        speedDurationArrow = findViewById(R.id.speed_duration_arrow);
        playButton = findViewById(R.id.player_play);
        stickerConfirmButton = findViewById(R.id.sticker_confirm);

        // Listeners are attached only after every view field is assigned, because they reference
        // playButton, timeBar and stickerConfirmButton.
        setListeners();
    }

    /**
     * Rewrites the static VideoBean.totalDuration as the sum of all clip durations, for example
     * 3000 + 5000 + 4000 = 12000 ms; an empty list gives 0.
     */
    private void updateTotalDuration() {
        VideoBean.totalDuration = 0;
        for (int pos = 0; pos < videoBeans.size(); pos++) {
            VideoBean.totalDuration += videoBeans.get(pos).getDuration();
        }
    }

    /**
     * The play icon shows when ended, idle or not set to play; the stop icon shows only while
     * playWhenReady is true and the state is buffering or ready. A null player leaves the icon
     * unchanged.
     */
    private void updatePlayButtonImage() {
        if (player != null) {
            int state = player.getPlaybackState();
            if (state == Player.STATE_ENDED || state == Player.STATE_IDLE || !player.getPlayWhenReady()) {
                playButton.setImageResource(R.drawable.play);
            } else {
                playButton.setImageResource(R.drawable.stop);
            }
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity is found, because a
     * view's context can wrap the activity. Returns null for a null view or a chain with no
     * Activity.
     */
    public static Activity getActivity(View view) {
        if (view == null) return null;
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void hideSeekBarLayout() {
        seekBarLayout.setVisibility(GONE);
    }

    /**
     * Converts a total-timeline position into a window index and an offset inside it. With clip
     * durations 3000, 5000 and 4000, 9500 becomes 6500 after window 0, then 1500 after window 1,
     * and stops at window 2 with offset 1500.
     */
    public void seekToPosition(long positionMs) {
        try {
            Log.d(tag, "seekToPosition: positionMs = " + positionMs);
            Timeline currentTimeline = player.getCurrentTimeline();
            // Fragments receive the total position before the loop below turns positionMs into a
            // window offset.
            if (audioManagerFragment != null) {
                audioManagerFragment.onSeekTo(positionMs);
            }

            if (videoManagerFragment != null) {
                videoManagerFragment.onSeekTo(positionMs);
            }

            int windowIndex;
            if (!currentTimeline.isEmpty()) {
                int periodCount = currentTimeline.getPeriodCount();
                // convert the total position into a window index and a position inside that window
                for (windowIndex = 0; windowIndex < videoBeans.size(); windowIndex++) {
                    long duration = videoBeans.get(windowIndex).getDuration();
                    if (positionMs < duration) {
                        break;
                    }
                    // On the last period a position past the end is clamped to that clip's
                    // duration; with the clips above, 20000 lands on window 2 at 4000.
                    if (windowIndex == periodCount - 1) {
                        positionMs = duration;
                        break;
                    }
                    positionMs -= duration;
                }
            } else {
                // With an empty timeline the position is not converted and is used as the offset
                // in the current window.
                windowIndex = player.getCurrentWindowIndex();
            }
            Log.d(tag, "seekToPosition: positionMs2 = " + positionMs);

            // Same window as the last seek: the seek happens at once and any template slideshow is
            // stopped.
            if (windowIndex == lastSeekWindowIndex) { //just seek

                if (!player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
                player.seekTo(windowIndex, positionMs);

                if (ConfigUtils.sIsTemplateEdit) {
                    //template edit
                    TemplateUtils.stopSlideshow();
                }
            } else { // change window
                Log.d(tag, "seekToPosition: windowIndex = " + windowIndex);
                Log.d(tag, "seekToPosition: lastSeekWindowIndex = " + lastSeekWindowIndex);
                ((VideoEditActivity) CustomPlayerControlView.getActivity(this)).prepareWindowSwitch(300);
                final int finalWindowIndex = windowIndex;
                final long finalPositionMs = positionMs;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!player.getPlayWhenReady()) {
                                player.setPlayWhenReady(false);
                            }
                            player.seekTo(finalWindowIndex, finalPositionMs);

                            if (ConfigUtils.sIsTemplateEdit) {
                                //template edit
                                TemplateUtils.stopSlideshow();
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }, 5);
            }

            // Recorded even when the seek is deferred, so a second call before the Runnable runs
            // is compared with the new window.
            lastSeekWindowIndex = windowIndex;

        } catch (Exception ex) {
            //ignore
        }
    }

    public void showPlayButton() {
        playButton.setVisibility(VISIBLE);
    }

    /**
     * Hides the play button.
     */
    public void hidePlayButton() {
        playButton.setVisibility(GONE);
    }

    public void showStickerConfirmButton() {
        if (stickerConfirmButton != null) {
            stickerConfirmButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the sticker confirm button.
     */
    public void hideStickerConfirmButton() {
        if (stickerConfirmButton != null) {
            stickerConfirmButton.setVisibility(GONE);
        }
    }

    public void showSeekBarLayout() {
        seekBarLayout.setVisibility(VISIBLE);
    }

    /**
     * Recomputes the total duration, resizes the seek bar to it, refreshes the duration label and
     * publishes the total to VideoCodecUtils.
     */
    public void updateTimeText() {
        updateTotalDuration();
        timeBar.setMax((int) VideoBean.totalDuration);

        // update speed duration text
        if (speedFragment != null) {
            if (speedFragment.isVisible()) {
                // While the speed panel is visible, only the range between playStartTime and
                // playEndTime is scaled. Total 10000, start 2000, end 6000, speed 2 gives 2000 +
                // 4000 + 2000 = 8000 ms.
                long duration = playStartTime + (VideoBean.totalDuration - playEndTime) + Math.round((playEndTime - playStartTime) / playSpeed);
                durationText.setText(LongToTimeUtils.timeParse(duration));
            } else {
                durationText.setText(LongToTimeUtils.timeParse(VideoBean.totalDuration));
            }
        } else {
            durationText.setText(LongToTimeUtils.timeParse(VideoBean.totalDuration));
        }

        // Other code reads the selected duration from this static field, so it follows every
        // recalculation.
        VideoCodecUtils.SELECT_VIDEO_DURATION = VideoBean.totalDuration;
    }

    /**
     * One tick of the progress loop: recomputes the total position, applies the current clip's
     * volume, alpha and speed, handles preview limits and notifies listeners.
     */
    public void updateProgress() {
        // Clears any queued tick so calls from clicks and state changes do not start a second 50
        // ms loop.
        progressHandler.removeMessages(0);

        // Compares the player's position inside the current window with the whole timeline length
        // and pauses once it reaches that length.
        if (player.getCurrentPosition() >= VideoBean.totalDuration) {
            player.setPlayWhenReady(false);
            if (ConfigUtils.sIsTemplateEdit) {
                //template edit
                TemplateUtils.stopSlideshow();
            }
        }

        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Work and rescheduling happen only while the player is active and clips exist; once idle
        // or ended the loop stops until a click or a state change calls this again.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED && videoBeans.size() > 0) {
            updateTimeText();
            // index of the currently playing video
            int windowIndex = player.getCurrentPeriodIndex();
            Timeline currentTimeline = player.getCurrentTimeline();
            Log.d(tag, "updateProgress: mCurrentVideoIndex = " + currentVideoIndex);

            // A clip change is handled only for an index inside the list. currentVideoIndex is
            // updated first, so the change is reported once per clip.
            if (currentVideoIndex != windowIndex && windowIndex < videoBeans.size() && windowIndex >= 0) {
                currentVideoIndex = windowIndex;
                VideoBean videoBean = videoBeans.get(windowIndex);
                if (videoBean.getPath() != null) {
                    // If the timeline holds a single window but there are several clips, the clip
                    // at VideoBean.selectedIndex is reported. Otherwise the playing clip is
                    // reported and synced with totalCurrentPosition, which at this point still
                    // holds the previous tick's value.
                    if (currentTimeline.getWindowCount() <= 1 && videoBeans.size() > 1) {
                        ((VideoEditActivity) CustomPlayerControlView.getActivity(this)).onCurrentVideoChanged(videoBeans.get(VideoBean.selectedIndex).getPath(), videoBeans.get(VideoBean.selectedIndex).getMediaInfo()
                                , videoBeans.get(VideoBean.selectedIndex));
                    } else {
                        ((VideoEditActivity) CustomPlayerControlView.getActivity(this)).onCurrentVideoChanged(videoBeans.get(currentVideoIndex).getPath(), videoBeans.get(currentVideoIndex).getMediaInfo()
                                , videoBeans.get(currentVideoIndex));
                        ((VideoEditActivity) CustomPlayerControlView.getActivity(this)).syncCurrentVideo(videoBeans.get(currentVideoIndex), totalCurrentPosition);
                    }
                }
                // Refreshes the clip list so it can highlight the clip that is now playing.
                sectionAdapter.notifyDataSetChanged();
            }
            //set current video volume and alpha
            player.setVolume(videoBeans.get(currentVideoIndex).getVolume());
            // Volume and alpha are reapplied on every tick, so edits to the current clip show up
            // within about 50 ms.
            textureView.setAlpha(videoBeans.get(currentVideoIndex).getAlpha());
            if (videoBeans.size() > 1) {//per-video speed only applies with several videos
                // Sets the playback speed from the current clip's own speed value.
                player.setPlaybackParameters(new PlaybackParameters(videoBeans.get(currentVideoIndex).getSpeed()));
            }
            // Offset of the current window on the timeline: the durations of all earlier clips.
            // For window 2 with earlier clips of 3000 and 5000, this is 8000.
            long position = 0L;
            if (currentTimeline != null) {
                // get total position of current running video
                for (int pos = 0; pos < windowIndex; pos++) {
                    position += videoBeans.get(pos).getDuration();
                }
            }

            Log.d(tag, "updateProgress: player.getCurrentPosition() = " + player.getCurrentPosition());

            // limit playback to the previewed transition
            if (isPreviewTransition) {
                // Recomputed from zero on each tick. With durations 3000 and 5000 and
                // previewWindowIndex 0, the sum is 3000, previewDuration becomes 4500 and
                // previewOffset becomes 2600, so playback runs 1.5 s into the next clip.
                previewDuration = 0;
                previewOffset = 0;

                // get duration of preview video
                for (int pos = 0; pos <= previewWindowIndex; pos++) {
                    try {
                        previewDuration += videoBeans.get(pos).getDuration();
                        previewOffset += videoBeans.get(pos).getDuration();
                    } catch (Exception e) {
                        // An index past the list throws on get; the index is clamped to the last
                        // clip and the sum keeps what was already added.
                        previewWindowIndex = videoBeans.size() - 1;
                        break;
                    }
                }

                previewDuration += 1500;
                previewOffset -= 400;
                // if completed, pause
                if (totalCurrentPosition >= previewDuration) {
                    // Pauses once the preview end is reached; the comparison uses the total
                    // position from the previous tick, since it is updated below.
                    player.setPlayWhenReady(false);
                    if (ConfigUtils.sIsTemplateEdit) {
                        //template edit
                        TemplateUtils.stopSlideshow();
                    }

                }
            }

            // Position in the current window plus the earlier clips' durations; with 8000 before
            // and 1500 inside, the total is 9500.
            totalCurrentPosition = position + player.getCurrentPosition();

            Log.d(tag, "updateProgress: player.getCurrentPosition() = " + player.getCurrentPosition());

            // update progress bar
            timeBar.setProgress((int) totalCurrentPosition);
            // The clip fragment receives both the timeline position and the position inside the
            // current clip.
            if (clipFragment != null) {
                clipFragment.updateTotalProgress((int) totalCurrentPosition);
                clipFragment.updateCurrentProgress((int) player.getCurrentPosition());
            }
            if (fxFragment != null) {
                fxFragment.setCurrentPosition((int) totalCurrentPosition);
            }
            if (artFxFragment != null) {
                artFxFragment.updateSplitProgress((int) totalCurrentPosition);
            }

            // listener
            progressUpdateListener.onProgressUpdate(totalCurrentPosition);

            // Queues the next tick, giving about 20 updates per second while playing.
            progressHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * Shows the same speed-adjusted duration as updateTimeText, whether or not the speed panel is
     * visible.
     */
    public void updateDurationText() {
        long duration = playStartTime + (VideoBean.totalDuration - playEndTime) + Math.round((playEndTime - playStartTime) / playSpeed);
        durationText.setText(LongToTimeUtils.timeParse(duration));
    }

    /**
     * Returns the seek bar's progress, which may lag the player by up to one tick.
     */
    public int getCurrentPosition() {
        return timeBar.getProgress();
    }

    public Player getPlayer() {
        return player;
    }

    public SeekBar getTimeBar() {
        return timeBar;
    }

    /**
     * The total position minus 20 ms, floored at 0: 1000 gives 980 and 15 gives 0. The play click
     * compares this against previewOffset.
     */
    public long getTotalCurrentPosition() {
        if (totalCurrentPosition - 20 < 0) {
            return 0;
        }
        return totalCurrentPosition - 20;
    }

    /**
     * Same sum as updateTotalDuration, returned as an int instead of written to
     * VideoBean.totalDuration.
     */
    public int getTotalDuration() {
        int duration = 0;
        for (int pos = 0; pos < videoBeans.size(); pos++) {
            duration += videoBeans.get(pos).getDuration();
        }
        return duration;
    }

    public void setAnimationFragment(AnimationFragment animationFragment) {
        this.animationFragment = animationFragment;
    }

    public void setArtFilterEditFragment(ArtFilterEditFragment artFilterEditFragment) {
        this.artFilterEditFragment = artFilterEditFragment;
    }

    public void setArtFxFragment(ArtFxFragment artFxFragment) {
        this.artFxFragment = artFxFragment;
    }

    public void setAudioManagerFragment(AudioManagerFragment audioManagerFragment) {
        this.audioManagerFragment = audioManagerFragment;
    }

    public void setBlendEditFragment(BlendEditFragment blendEditFragment) {
        this.blendEditFragment = blendEditFragment;
    }

    public void setClipFragment(ClipFragment clipFragment) {
        this.clipFragment = clipFragment;
    }

    /**
     * Registers the listener for player and video events and prepares the source; nothing happens
     * until setPlayer has supplied a player.
     */
    public void setConcatenatingMediaSource(ConcatenatingMediaSource mediaSource) {
        try {
            this.mediaSource = mediaSource;
            if (player != null) {
                player.addListener(componentListener);
                player.addVideoListener(componentListener);
                player.prepare(mediaSource);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Writes the static index, so the next updateProgress compares the period index against this
     * value.
     */
    public void setCurrentVideoIndex(int position) {
        currentVideoIndex = position;
    }

    public void setFilterEditFragment(FilterEditFragment filterEditFragment) {
        this.filterEditFragment = filterEditFragment;
    }

    public void setFilterFragment(FilterFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    public void setFxFilterEditFragment(FxFilterEditFragment filterEditFragment) {
        this.fxFilterEditFragment = filterEditFragment;
    }

    public void setFxFragment(FxFragment fxFragment) {
        this.fxFragment = fxFragment;
    }

    /**
     * While this is true, each updateProgress tick recomputes the preview bounds and pauses past
     * previewDuration.
     */
    public void setIsPreviewTransition(boolean isPreviewTransition) {
        this.isPreviewTransition = isPreviewTransition;
    }

    public void setMultiTrackEditFragment(MultitrackEditFragment multiTrackEditFragment) {
        this.multiTrackEditFragment = multiTrackEditFragment;
    }

    /**
     * Moves the listener from the old player to the new one; passing the same instance returns
     * early, so the listener is not added twice.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            this.player.addListener(componentListener);
        }
    }

    public void setProgressUpdateListener(CustomPlayerControlView.ProgressUpdateListener progressUpdateListener) {
        this.progressUpdateListener = progressUpdateListener;
    }

    public void setRemoveBgFragment(RemoveBgFragment removeBgFragment) {
        this.removeBgFragment = removeBgFragment;
    }

    public void setSectionAdapter(RecyclerAdapter adapter) {
        this.sectionAdapter = adapter;
    }

    public void setSpeedFragment(SpeedFragment speedFragment) {
        this.speedFragment = speedFragment;
    }

    public void setStickerEditFragment(StickerEditFragment stickerEditFragment) {
        this.stickerEditFragment = stickerEditFragment;
    }

    public void setStickerFragment(StickerFragment stickerFragment) {
        this.stickerFragment = stickerFragment;
    }

    public void setTextureView(CustomTextureView textureView) {
        this.textureView = textureView;
    }

    public void setTrimEndTime(long trimEndTime) {
    }

    /**
     * Treats the trim start as a total-timeline position and seeks there through the window
     * mapping.
     */
    public void setTrimStartTime(long trimStartTime) {
        seekToPosition(trimStartTime);
    }

    /**
     * Keeps the Vector it is given, so later changes to the caller's list are seen by every
     * duration and index calculation.
     */
    public void setVideoBeanList(Vector<VideoBean> beanList) {
        this.videoBeans = beanList;
    }

    public void setVideoManagerFragment(VideoManagerFragment videoManagerFragment) {
        this.videoManagerFragment = videoManagerFragment;
    }

    /**
     * Receives the total-timeline position in milliseconds on every progress tick.
     */
    public interface ProgressUpdateListener {

        /**
         * Called when the playback progress is updated.
         *
         * @param progress The new progress.
         */
        void onProgressUpdate(long progress);
    }

    /**
     * Package-level preview bounds in timeline milliseconds, written by updateProgress and read by
     * the play click handler.
     */
    long previewDuration = 0L;
    long previewOffset = 0L;

    /**
     * Routes player state changes, seek bar movement and renderer events to the enclosing view.
     */
    public final class ComponentListener implements Player.EventListener, OnClickListener, SeekBar.OnSeekBarChangeListener, VideoRendererEventListener, VideoListener {

            /**
             * Timeline changes are not handled here; position mapping reads the timeline again on
             * each seek and tick.
             */
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            //ignore
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            //ignore
            }

            /**
             * Refreshes progress, duration text and the play icon on every state change and tells
             * the fragments when playback is not running.
             */
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(tag, "onPlayerStateChanged: playbackState = " + playbackState);
            Log.d(tag, "onPlayerStateChanged: playWhenReady = " + playWhenReady);
            // Only ready with playWhenReady counts as playing for the renderer; buffering sets it
            // to false.
            playState = playWhenReady && playbackState == Player.STATE_READY;
            try {

                // Restarts the tick loop, which stays stopped after reaching idle or ended.
                updateProgress();
            } catch (Exception e) {
                //ignore
            }

            updateTimeText();
            updatePlayButtonImage();

            // Ready or buffering with playWhenReady counts as playing; every other case, including
            // ended and idle, is reported to the manager fragments as a pause.
            if ((playWhenReady && playbackState == Player.STATE_READY) || (playWhenReady && playbackState == Player.STATE_BUFFERING && playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED)) {
                //playing
            } else {
                if (audioManagerFragment != null) {
                    audioManagerFragment.onPlayerPaused();
                }
                if (videoManagerFragment != null) {
                    videoManagerFragment.onPlayerPaused();
                }
                //pausing
            }

            // Stops the template slideshow when the timeline ends.
            if (playbackState == Player.STATE_ENDED && ConfigUtils.sIsTemplateEdit) {
                //template edit
                TemplateUtils.stopSlideshow();
            }
        }

            @Override
            public void onPositionDiscontinuity(int reason) {
            Log.d(tag, "onPositionDiscontinuity: totalCurrentPosition = " + totalCurrentPosition);

            // Only an automatic move into the next window refreshes the clip list; seeks report
            // other reasons and are skipped.
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                sectionAdapter.notifyDataSetChanged();
            }
        }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            //ignore
            }

            @Override
            public void onClick(View view) {
            //ignore
            }

            @Override
            public void onStartTrackingTouch(SeekBar slider) {
            //ignore
            }

            /**
             * Called both for user drags and for the setProgress calls that updateProgress makes
             * on each tick.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // The play state is captured before any seek so the fragments get the value from
                // before this change.
                boolean playWhenReady = player != null ? player.getPlayWhenReady() : false;
                if (fromUser) {
                    // User drags seek. Programmatic changes seek only while the one-shot
                    // sIsEnterHasVideoThumb flag is set, which is cleared further down.
                    seekToPosition(progress);
                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).onUserSeek();
                } else if (ConfigUtils.sIsEnterHasVideoThumb) {
                    seekToPosition(progress);

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).onUserSeek();
                }

                // Each effect type selects its configured item while progress is inside its start
                // and end range and item 0 outside it.
                if (progress >= ConfigUtils.sEffectStartTime && progress <= ConfigUtils.sEffectEndTime) {
                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectEffectItem(ConfigUtils.sEffectItemPosition);
                } else {
                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectEffectItem(0);
                }

                if (progress >= ConfigUtils.sMaterialStartTime && progress <= ConfigUtils.sMaterialEndTime) {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectMaterialItem(ConfigUtils.sMaterialItemPosition);
                    // The first 50 ms of the range restart the material; with a start of 2000,
                    // progress from 2000 to 2050 restarts it.
                    if (progress <= ConfigUtils.sMaterialStartTime + 50) {
                        MaterialUtils.restart();
                    }

                } else {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectMaterialItem(0);
                }

                if (progress >= ConfigUtils.sFrameStartTime && progress <= ConfigUtils.sFrameEndTime) {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectFrameItem(ConfigUtils.sFrameItemPosition);
                    // Same 50 ms restart window as materials, applied to frames.
                    if (progress <= ConfigUtils.sFrameStartTime + 50) {
                        FrameUtils.restart();
                    }

                } else {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectFrameItem(0);
                }

                if (progress >= ConfigUtils.sCountDownStartTime && progress <= ConfigUtils.sCountDownEndTime) {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectCountDownItem(ConfigUtils.sCountDownItemPosition);
                    // Same 50 ms restart window, applied to the countdown.
                    if (progress <= ConfigUtils.sCountDownStartTime + 50) {
                        CountDownUtils.restart();
                    }

                } else {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectCountDownItem(0);
                }

                if (progress >= ConfigUtils.sBlendStartTime && progress <= ConfigUtils.sBlendEndTime) {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectBlendItem(ConfigUtils.sBlendItemPosition);
                    // Same 50 ms restart window, applied to blends.
                    if (progress <= ConfigUtils.sBlendStartTime + 50) {
                        BlendUtils.restart();
                    }

                } else {

                    ((VideoEditActivity) CustomPlayerControlView.getActivity(CustomPlayerControlView.this)).selectBlendItem(0);
                }

                // With the speed panel visible, the label shows the total duration in the summary
                // color and the seek bar is hidden in favor of the speed duration text and arrow.
                if (speedFragment != null) {
                    if (speedFragment.isVisible()) {
                        progressText.setText(LongToTimeUtils.timeParse(VideoBean.totalDuration));
                        progressText.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));
                        speedDurationText.setVisibility(VISIBLE);
                        speedDurationArrow.setVisibility(VISIBLE);
                        timeBar.setVisibility(GONE);
                    } else {
                        progressText.setText(LongToTimeUtils.timeParse(progress));
                        progressText.setTextColor(context.getResources().getColor(R.color.theme_default_text_color));
                        speedDurationText.setVisibility(GONE);
                        speedDurationArrow.setVisibility(GONE);
                        timeBar.setVisibility(VISIBLE);
                    }
                } else {
                    progressText.setText(LongToTimeUtils.timeParse(progress));
                }
                // The confirm button is toggled only when all three panels have been set;
                // otherwise its visibility is left as it is.
                if (stickerFragment != null && animationFragment != null && filterFragment != null) {

                    if (stickerFragment.isVisible() || animationFragment.isVisible() || filterFragment.isVisible()) {
                        stickerConfirmButton.setVisibility(VISIBLE);
                    } else {
                        stickerConfirmButton.setVisibility(GONE);
                    }
                }

                // In the flagged case every fragment is told the change came from the user, and
                // the flag is then cleared so later programmatic updates are reported as
                // programmatic.
                if (ConfigUtils.sIsEnterHasVideoThumb) {
                    if (speedFragment != null) {
                        speedFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (removeBgFragment != null) {
                        removeBgFragment.seekProgress(progress, true, playWhenReady);
                    }

                    if (stickerEditFragment != null) {
                        stickerEditFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (filterEditFragment != null) {
                        filterEditFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (fxFilterEditFragment != null) {
                        fxFilterEditFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (artFilterEditFragment != null) {
                        artFilterEditFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (multiTrackEditFragment != null) {
                        multiTrackEditFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (audioManagerFragment != null) {
                        audioManagerFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (videoManagerFragment != null) {
                        videoManagerFragment.onPlayerProgressChanged(progress, true, playWhenReady);
                    }

                    if (blendEditFragment != null) {
                        blendEditFragment.scrollToPositionSafely(progress, true, playWhenReady);
                    }

                    ConfigUtils.sIsEnterHasVideoThumb = false;
                } else {
                    // Normal case: fragments receive the real fromUser value.
                    if (speedFragment != null) {
                        speedFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (removeBgFragment != null) {
                        removeBgFragment.seekProgress(progress, fromUser, playWhenReady);
                    }

                    if (stickerEditFragment != null) {
                        stickerEditFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (filterEditFragment != null) {
                        filterEditFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (fxFilterEditFragment != null) {
                        fxFilterEditFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (artFilterEditFragment != null) {
                        artFilterEditFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (multiTrackEditFragment != null) {
                        multiTrackEditFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (audioManagerFragment != null) {
                        audioManagerFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (videoManagerFragment != null) {
                        videoManagerFragment.onPlayerProgressChanged(progress, fromUser, playWhenReady);
                    }

                    if (blendEditFragment != null) {
                        blendEditFragment.scrollToPositionSafely(progress, fromUser, playWhenReady);
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }

            /**
             * Seeks again to the final thumb position when the drag ends.
             */
            @Override
            public void onStopTrackingTouch(SeekBar slider) {
            seekToPosition(slider.getProgress());
        }

            @Override
            public void onVideoEnabled(DecoderCounters counters) {
            // The renderer event callbacks only log under the RenderEvent tag.
            Log.d("RenderEvent", "onVideoEnabled decoderInitCount = " + counters.decoderInitCount);
        }

            @Override
            public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            Log.d("RenderEvent", "onVideoDecoderInitialized: decoderName = " + decoderName);
        }

            @Override
            public void onVideoInputFormatChanged(Format format) {
            Log.d("RenderEvent", "onVideoInputFormatChanged format = " + format);
        }

            @Override
            public void onDroppedFrames(int count, long elapsedMs) {
            Log.d("RenderEvent", "onDroppedFrames: count = " + count);
        }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d("RenderEvent", "onVideoSizeChanged");
        }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
            // The player also reports the size to the four-argument method above.
        }

            @Override
            public void onRenderedFirstFrame() {
            Log.d("RenderEvent", "onRenderedFirstFrame");
            // Marks that video output has started; other code can read the public field.
            hasRenderedFirstFrame = true;
        }

            @Override
            public void onVideoDisabled(DecoderCounters counters) {
            Log.d("RenderEvent", "onVideoDisabled decoderInitCount = " + counters.decoderInitCount);
        }
    }


}
