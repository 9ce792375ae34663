package com.video.editor.musictrimandmerge;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.base.common.utils.LongToTimeUtils;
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
import com.video.music.Indicator;
import com.video.musiceffect.VisualizerHelper;

/**
 * Trim-and-merge screen with up to ten crop bars over the same media URI. Each bar N reports
 * start/end changes while dragging and a release when the drag ends, and segment N is stored as a
 * clip source.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity implements Player.EventListener,
        MusicCropRangeBar1.IAudioTrimRangeBarListener, MusicCropRangeBar2.IAudioTrimRangeBarListener,
        MusicCropRangeBar3.IAudioTrimRangeBarListener, MusicCropRangeBar4.IAudioTrimRangeBarListener,
        MusicCropRangeBar5.IAudioTrimRangeBarListener, MusicCropRangeBar6.IAudioTrimRangeBarListener,
        MusicCropRangeBar7.IAudioTrimRangeBarListener, MusicCropRangeBar8.IAudioTrimRangeBarListener,
        MusicCropRangeBar9.IAudioTrimRangeBarListener, MusicCropRangeBar10.IAudioTrimRangeBarListener {
    private static boolean isFirstStart = true;
    private ExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;
    private ClippingMediaSource clipSource1;
    private ClippingMediaSource clipSource2;
    private ClippingMediaSource clipSource3;
    private ClippingMediaSource clipSource5;
    private ClippingMediaSource clipSource6;
    private ClippingMediaSource clipSource7;
    private ClippingMediaSource clipSource8;
    private ClippingMediaSource clipSource9;
    private ClippingMediaSource clipSource10;
    private boolean errorShown;
    private Handler handler;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set to true when playback reaches the ended state; it is checked in onPause.
     */
    private boolean isPaused;
    private Uri mediaUri;
    private MusicTrimScrollView musicTrimScrollView;
    private MusicCropRangeBar1 cropRangeBar1;
    private MusicCropRangeBar2 cropRangeBar2;
    private MusicCropRangeBar3 cropRangeBar3;
    private MusicCropRangeBar5 cropRangeBar5;
    private MusicCropRangeBar6 cropRangeBar6;
    private MusicCropRangeBar7 cropRangeBar7;
    private MusicCropRangeBar8 cropRangeBar8;
    private MusicCropRangeBar9 cropRangeBar9;
    private String tempFilePath1;
    private String tempFilePath2;
    private String tempFilePath3;
    private ImageView playerButton;
    private SeekBar seekBar;
    private SimpleExoPlayer player;
    private Indicator sIndicator;
    private TextView totalTimeText;
    private WaveformView1 waveformView1;
    private WaveformView2 waveformView2;
    private WaveformView3 waveformView3;
    private WaveformView4 waveformView4;
    private WaveformView5 waveformView5;
    private WaveformView6 waveformView6;
    private WaveformView7 waveformView7;
    private WaveformView8 waveformView8;
    private WaveformView9 waveformView9;
    private WaveformView10 waveformView10;
    private LinearLayout musicCropperLayout2;
    private LinearLayout musicCropperLayout3;
    private LinearLayout musicCropperLayout4;
    private LinearLayout musicCropperLayout5;
    private LinearLayout musicCropperLayout6;
    private LinearLayout musicCropperLayout7;
    private LinearLayout musicCropperLayout8;
    private LinearLayout musicCropperLayout9;
    private LinearLayout musicCropperLayout10;
    private TextView startText1;
    private TextView startText2;
    private TextView startText3;
    private TextView endText5;
    private TextView endText6;
    private TextView endText7;
    private TextView startText8;
    private TextView startText9;
    /**
     * Segment bounds in milliseconds as reported by the crop bars; they are multiplied by 1000
     * only when they are passed to ClippingMediaSource.
     */
    private long startTime1;
    private long endTime1;
    private long startTime2;
    private long endTime2;
    private long startTime3;
    private long endTime3;
    private long startTime4;
    private long endTime4;
    private long startTime5;
    private long endTime5;
    private long startTime6;
    private long endTime6;
    private long startTime7;
    private long endTime7;
    private long startTime8;
    private long endTime8;
    private long startTime9;
    private long endTime9;
    private long startTime10;
    private long endTime10;

    @Override
    public void onStartChanged3(int i) {
        // Scrolling of the outer view is switched off while a handle is dragged, so the drag is
        // not taken over by the scroll; every onRangeReleased switches it back on.
        this.musicTrimScrollView.setScroll(false);
        this.startTime3 = (long) i;
        this.startText3.setText(LongToTimeUtils.timeParse(this.startTime3));
        String valueOf = String.valueOf((this.endTime3 - this.startTime3) * 1.0f / 1000.0f);
        // Keeps one digit after the decimal point by cutting, not rounding: end 5290 and start
        // 1000 give "4.29", which becomes "4.2".
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar3.setTrimTimeText(substring + "s");
        // ClippingMediaSource takes microseconds while the bar reports milliseconds, hence the
        // factor 1000: 1500 ms becomes 1,500,000 µs. The new source is only stored here. The
        // player gets it when onRangeReleased rebuilds the playlist, so dragging does not
        // re-prepare playback on every step.
        this.clipSource3 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime3 * 1000, this.endTime3 * 1000, false, false, false);
    }

    @Override
    public void onRangeReleased1(int i, int i2) {
        // A drag ends here. Scrolling is re-enabled and the playlist is rebuilt, so the clip
        // sources replaced during the drag take effect only now.
        this.musicTrimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onRangeReleased2(int i, int i2) {
        this.musicTrimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onRangeReleased3(int i, int i2) {
        this.musicTrimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onRangeReleased4(int i, int i2) {
        this.musicTrimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onEndChanged7(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.endTime7 = (long) i;
        this.endText7.setText(LongToTimeUtils.timeParse(this.endTime7));
        String valueOf = String.valueOf((this.endTime7 - this.startTime7) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar7.setTrimTimeText(substring + "s");
        this.clipSource7 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime7 * 1000, this.endTime7 * 1000, false, false, false);
    }

    @Override
    public void onStartChanged2(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.startTime2 = (long) i;
        this.startText2.setText(LongToTimeUtils.timeParse(this.startTime2));
        String valueOf = String.valueOf((this.endTime2 - this.startTime2) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar2.setTrimTimeText(substring + "s");
        this.clipSource2 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime2 * 1000, this.endTime2 * 1000, false, false, false);
    }

    @Override
    public void onStartChanged1(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.startTime1 = (long) i;
        this.startText1.setText(LongToTimeUtils.timeParse(this.startTime1));
        String valueOf = String.valueOf((this.endTime1 - this.startTime1) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar1.setTrimTimeText(substring + "s");
        this.clipSource1 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime1 * 1000, this.endTime1 * 1000, false, false, false);
    }

    @Override
    public void onEndChanged6(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.endTime6 = (long) i;
        this.endText6.setText(LongToTimeUtils.timeParse(this.endTime6));
        String valueOf = String.valueOf((this.endTime6 - this.startTime6) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar6.setTrimTimeText(substring + "s");
        this.clipSource6 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime6 * 1000, this.endTime6 * 1000, false, false, false);
    }

    @Override
    public void onRangeReleased5(int i, int i2) {
        this.musicTrimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onStartChanged9(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.startTime9 = (long) i;
        this.startText9.setText(LongToTimeUtils.timeParse(this.startTime9));
        String valueOf = String.valueOf((this.endTime9 - this.startTime9) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar9.setTrimTimeText(substring + "s");
        this.clipSource9 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime9 * 1000, this.endTime9 * 1000, false, false, false);
    }

    @Override
    public void onStartChanged8(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.startTime8 = (long) i;
        this.startText8.setText(LongToTimeUtils.timeParse(this.startTime8));
        String valueOf = String.valueOf((this.endTime8 - this.startTime8) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar8.setTrimTimeText(substring + "s");
        this.clipSource8 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime8 * 1000, this.endTime8 * 1000, false, false, false);
    }

    @Override
    public void onRangeReleased6(int i, int i2) {
        this.musicTrimScrollView.setScroll(true);
        rebuildPlaylist();
    }

    @Override
    public void onEndChanged5(int i) {
        this.musicTrimScrollView.setScroll(false);
        this.endTime5 = (long) i;
        this.endText5.setText(LongToTimeUtils.timeParse(this.endTime5));
        String valueOf = String.valueOf((this.endTime5 - this.startTime5) * 1.0f / 1000.0f);
        String substring = valueOf.substring(0, valueOf.lastIndexOf(".") + 2);
        this.cropRangeBar5.setTrimTimeText(substring + "s");
        this.clipSource5 = new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaUri), this.startTime5 * 1000, this.endTime5 * 1000, false, false, false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
            // Only the local action "RECEIVER_FINISH_ACTIVITY" is received; onDestroy unregisters
            // the same receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
            setContentView(R.layout.activity_music_trim_and_merge);
            setUpViewsAndPlayer();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The flag is static and shared by every instance; resetting it here lets the next
            // instance of this activity start as a first start.
            isFirstStart = true;
            releasePlayer();
            this.mediaUri = null;
            if (this.handler != null) {
                this.handler.removeMessages(0);
            }
            if (this.broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
            }
            if (this.sIndicator != null) {
                this.sIndicator.release();
                this.sIndicator = null;
            }
            // Detaches each waveform view from the shared VisualizerHelper instance, which
            // outlives this activity.
            VisualizerHelper.getInstance().unregister(this.waveformView1);
            VisualizerHelper.getInstance().unregister(this.waveformView2);
            VisualizerHelper.getInstance().unregister(this.waveformView3);
            VisualizerHelper.getInstance().unregister(this.waveformView4);
            VisualizerHelper.getInstance().unregister(this.waveformView5);
            VisualizerHelper.getInstance().unregister(this.waveformView6);
            VisualizerHelper.getInstance().unregister(this.waveformView7);
            VisualizerHelper.getInstance().unregister(this.waveformView8);
            VisualizerHelper.getInstance().unregister(this.waveformView9);
            VisualizerHelper.getInstance().unregister(this.waveformView10);
            // The three temporary files are deleted only here, when the activity is destroyed.
            FileUtils.delete(this.tempFilePath1);
            FileUtils.delete(this.tempFilePath2);
            FileUtils.delete(this.tempFilePath3);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK; every other key keeps the default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        // The reload broadcast is sent before finish() so receivers can refresh the local music
        // list.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_local_music"));
        finish();
        // Called after finish() to replace the exit animation: no enter animation (0) and
        // activity_out for the closing screen.
        overridePendingTransition(0, R.anim.activity_out);
        // Returning true consumes the back press, so the default back handling does not run as
        // well.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (!this.isPaused) {
            if (this.player != null) {
                this.player.setPlayWhenReady(false);
                // sIndicator is used without a null check whenever the player exists; onDestroy
                // sets it to null after releasing the player.
                this.sIndicator.setIsStartDraw(false);
            }
            if (this.playerButton != null) {
                this.playerButton.setImageResource(R.drawable.play);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        try {
            // Any playback error releases the player; onRestart builds a new one.
            releasePlayer();
            this.playerButton.setImageResource(R.drawable.play);
            if (!this.errorShown) {
                // The toast is attached to the decor view of the current top activity, which may
                // not be this one.
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            }
        } catch (Exception e2) {
        }
    }

    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        // 3 is Player.STATE_READY and 4 is Player.STATE_ENDED.
        if (i == 3) {
            if (this.player != null) {
                long j;
                // Total length of all segments up to the last visible cropper layout
                if (this.musicCropperLayout2.getVisibility() == 8 && this.musicCropperLayout3.getVisibility() == 8 && this.musicCropperLayout4.getVisibility() == 8 && this.musicCropperLayout5.getVisibility() == 8 && this.musicCropperLayout6.getVisibility() == 8 && this.musicCropperLayout7.getVisibility() == 8 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                    j = this.endTime1 - this.startTime1;
                } else {
                    // Each following check matches only when its layout is VISIBLE (0) and every
                    // later layout is GONE (8). So the last assignment that fires belongs to the
                    // highest visible layout, and j sums segments 1 through that one; lower
                    // layouts are not checked. If a later layout is INVISIBLE instead of GONE, no
                    // check matches and j stays 0.
                    j = this.musicCropperLayout2.getVisibility() == 0 && this.musicCropperLayout3.getVisibility() == 8 && this.musicCropperLayout4.getVisibility() == 8 && this.musicCropperLayout5.getVisibility() == 8 && this.musicCropperLayout6.getVisibility() == 8 && this.musicCropperLayout7.getVisibility() == 8 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8 ? (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) : 0L;
                    if (this.musicCropperLayout3.getVisibility() == 0 && this.musicCropperLayout4.getVisibility() == 8 && this.musicCropperLayout5.getVisibility() == 8 && this.musicCropperLayout6.getVisibility() == 8 && this.musicCropperLayout7.getVisibility() == 8 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3);
                    }
                    if (this.musicCropperLayout4.getVisibility() == 0 && this.musicCropperLayout5.getVisibility() == 8 && this.musicCropperLayout6.getVisibility() == 8 && this.musicCropperLayout7.getVisibility() == 8 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4);
                    }
                    if (this.musicCropperLayout5.getVisibility() == 0 && this.musicCropperLayout6.getVisibility() == 8 && this.musicCropperLayout7.getVisibility() == 8 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4) + (this.endTime5 - this.startTime5);
                    }
                    if (this.musicCropperLayout6.getVisibility() == 0 && this.musicCropperLayout7.getVisibility() == 8 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4) + (this.endTime5 - this.startTime5) + (this.endTime6 - this.startTime6);
                    }
                    if (this.musicCropperLayout7.getVisibility() == 0 && this.musicCropperLayout8.getVisibility() == 8 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4) + (this.endTime5 - this.startTime5) + (this.endTime6 - this.startTime6) + (this.endTime7 - this.startTime7);
                    }
                    if (this.musicCropperLayout8.getVisibility() == 0 && this.musicCropperLayout9.getVisibility() == 8 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4) + (this.endTime5 - this.startTime5) + (this.endTime6 - this.startTime6) + (this.endTime7 - this.startTime7) + (this.endTime8 - this.startTime8);
                    }
                    if (this.musicCropperLayout9.getVisibility() == 0 && this.musicCropperLayout10.getVisibility() == 8) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4) + (this.endTime5 - this.startTime5) + (this.endTime6 - this.startTime6) + (this.endTime7 - this.startTime7) + (this.endTime8 - this.startTime8) + (this.endTime9 - this.startTime9);
                    }
                    if (this.musicCropperLayout10.getVisibility() == 0) {
                        j = (this.endTime1 - this.startTime1) + (this.endTime2 - this.startTime2) + (this.endTime3 - this.startTime3) + (this.endTime4 - this.startTime4) + (this.endTime5 - this.startTime5) + (this.endTime6 - this.startTime6) + (this.endTime7 - this.startTime7) + (this.endTime8 - this.startTime8) + (this.endTime9 - this.startTime9) + (this.endTime10 - this.startTime10);
                    }
                }
                // j is 0 when no visibility pattern matched and also when every summed segment is
                // empty; the player's own duration is shown then. Example: segment 1 at 0–3000 ms
                // and segment 2 at 1000–5000 ms with only layout 2 shown gives j = 3000 + 4000 =
                // 7000, so the seek bar max is 7000.
                if (j == 0) {
                    this.totalTimeText.setText(LongToTimeUtils.timeParse(this.player.getDuration()));
                    // The seek bar and the total time use milliseconds, so the duration is cast to
                    // int for setMax.
                    this.seekBar.setMax((int) this.player.getDuration());
                } else {
                    this.totalTimeText.setText(LongToTimeUtils.timeParse(j));
                    this.seekBar.setMax((int) j);
                }
                // Starts the what=0 messages on the handler 100 ms later; the ended branch and
                // onDestroy remove what=0 messages to stop them.
                this.handler.sendEmptyMessageDelayed(0, 100);
            }
        } else if (i == 4) {
            if (this.playerButton != null) {
                this.playerButton.setImageResource(R.drawable.play);
            }
            this.sIndicator.setIsStartDraw(false);
            // Marks playback as ended. While this is true, onPause does not pause the player or
            // reset the button icon.
            this.isPaused = true;
            // Removal waits 1000 ms, so what=0 messages already queued can still run during that
            // second after playback ends.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MusicTrimAndMergeActivity.this.handler != null) {
                        MusicTrimAndMergeActivity.this.handler.removeMessages(0);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        releasePlayer();
        // A released player cannot be reused, so a new instance is created. The listener is added
        // again because it belonged to the old instance.
        this.player = ExoPlayerFactory.newSimpleInstance(this);
        rebuildPlaylist();
        this.player.addListener(this);
    }
}
