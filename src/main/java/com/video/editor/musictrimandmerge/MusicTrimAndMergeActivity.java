package com.video.editor.musictrimandmerge;
import android.content.BroadcastReceiver;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.base.common.loading.RotateLoading;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.video.music.Indicator;
import com.video.musiccrop.MusicCropRvAdapter;
import com.video.musiccrop.MusicCropThumbSpacingItemDecoration;
import java.text.SimpleDateFormat;

/**
 * Each numbered slot from 1 to 10 has its own range bar listener interface and its own matching
 * waveform, range bar, layout, text views, segment bounds and clip source. Keep the suffixes
 * aligned when adding or changing a slot.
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
     * Static, so one value is shared by every instance and survives activity recreation while the
     * process lives.
     */
    private static boolean firstRun = true;
    private ImageView cancelButton;
    private ImageView playButton;
    private TextView durationText;
    private LinearLayout addButton;
    private Handler progressHandler;
    private boolean isPlaying;
    private SeekBar progressBar;
    /**
     * A Visualizer holds a native audio-session resource and must be released when no longer used.
     */
    private Visualizer visualizer;
    private TextView durationLabel;
    private TextView totalTimeText;
    private boolean isPaused;
    private boolean errorShown;
    private Indicator indicator;
    private String outputPath;
    private String outputPath2;
    private String fileName;
    private String audioName;
    private String mergePath;
    private String sourcePath;
    private String tempPath;
    private Uri mediaUri;
    /**
     * ExoPlayer's ClippingMediaSource exposes only a window of its child source, with start and
     * end given in microseconds. A millisecond bound must be multiplied by 1000, so 2500 ms
     * becomes 2,500,000 us.
     */
    private ClippingMediaSource clipSource1,clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,
            clipSource8,clipSource9,clipSource10;
    /**
     * A ConcatenatingMediaSource plays its children one after another in list order.
     */
    private ConcatenatingMediaSource concatSource;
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
    private ExtractorsFactory extractorsFactory;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private TextView startText1, endTimeText1, timeLabel1;
    private TextView startText2, endTimeText2, timeLabel2;
    private TextView startText3, endTimeText3, timeLabel3;
    private TextView startText4, endTimeText4, timeLabel4;
    private TextView startText5, endTimeText5, timeLabel5;
    private TextView startText6, endTimeText6, timeLabel6;
    private TextView startText7, endTimeText7, timeLabel7;
    private TextView startText8, endTimeText8, timeLabel8;
    private TextView startText9, endTimeText9, timeLabel9;
    private TextView startText10, endTimeText10, timeLabel10;
    /**
     * Each start should not exceed the matching end, or the clip window is invalid.
     */
    private long durationMs,segmentStart1, segmentEnd1,segmentStart2, segmentEnd2,segmentStart3,
            segmentEnd3,segmentStart4, segmentEnd4,segmentStart5, segmentEnd5;
    private long segmentStart6, segmentEnd6,segmentStart7, segmentEnd7;
    private long segmentStart8,segmentEnd8, segmentStart9, segmentEnd9, segmentStart10, segmentEnd10;
    /**
     * SimpleDateFormat is not thread-safe, so use it from one thread only.
     */
    private SimpleDateFormat timeFormat;
    /**
     * A registered receiver must be unregistered before the activity is destroyed.
     */
    private BroadcastReceiver finishReceiver;
    private RotateLoading progressLoader;
    private LinearLayout cropBarLayout1;
    private LinearLayout cropBarLayout2;
    private LinearLayout cropBarLayout3;
    private LinearLayout cropBarLayout4;
    private LinearLayout cropBarLayout5;
    private LinearLayout cropBarLayout6;
    private LinearLayout cropBarLayout7;
    private LinearLayout cropBarLayout8;
    private LinearLayout cropBarLayout9;
    private LinearLayout cropBarLayout10;
    private MusicTrimScrollView trimScrollView;
    private MusicCropRvAdapter cropAdapter;
    private MusicCropThumbSpacingItemDecoration thumbSpacingDecoration;

}
