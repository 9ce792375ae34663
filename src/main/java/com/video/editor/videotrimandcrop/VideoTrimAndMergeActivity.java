package com.video.editor.videotrimandcrop;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.base.common.loading.RotateLoading;
import com.bean.VideoBean;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.video.editor.adapter.VideoTrimRvAdapter;
import com.video.editor.util.ExtractFrameThreadForTrim;
import com.video.editor.view.VideoThumbSpacingItemDecoration;
import java.text.SimpleDateFormat;

/**
 * 视频剪辑Activity（缩略图导航+多片段选择）
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Player.EventListener,
        VideoTrimRangeBar1.IVideoTrimRangeBarListener,
        VideoTrimRangeBar2.IVideoTrimRangeBarListener,
        VideoTrimRangeBar3.IVideoTrimRangeBarListener,
        VideoTrimRangeBar4.IVideoTrimRangeBarListener,
        VideoTrimRangeBar5.IVideoTrimRangeBarListener,
        VideoTrimRangeBar6.IVideoTrimRangeBarListener,
        VideoTrimRangeBar7.IVideoTrimRangeBarListener,
        VideoTrimRangeBar8.IVideoTrimRangeBarListener,
        VideoTrimRangeBar9.IVideoTrimRangeBarListener,
        VideoTrimRangeBar10.IVideoTrimRangeBarListener {

    /**
     * This flag is static, so all instances in the process share it and it keeps its value when
     * the activity is recreated.
     */
    private static boolean isFirstResume = true;

    private boolean initFailed = false;
    private Uri videoUri;
    private String mimeType;
    private String fileExtension;
    private String inputFilePath;
    private String tempOutputPath;
    private String extraPath;

    private float videoWidth;
    private float videoHeight;
    private long videoDurationMs;
    /**
     * The default is 5,000,000. The L suffix keeps the product in long arithmetic.
     */
    private long bitrate = 5 * 1000000L;
    private int frameRate = 30;

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private String inputPath;
    private String workingInputPath;
    private String copiedInputPath;
    private String outputPath;

    private RotateLoading loadingView;
    private ExtractFrameThreadForTrim extractFrameThread;
    private VideoBean videoBean;

    // 每个片段对应的布局
    private LinearLayout segmentLayout1, segmentLayout2, segmentLayout3, segmentLayout4, segmentLayout5,
            segmentLayout6, segmentLayout7, segmentLayout8, segmentLayout9, segmentLayout10;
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
    private SeekBar seekBar;

    // 每个片段的起止时间
    private long segmentStart1, segmentEnd1, segmentStart2, segmentEnd2, segmentStart3, segmentEnd3,
            segmentStart4, segmentEnd4, segmentStart5, segmentEnd5, segmentStart6, segmentEnd6,
            segmentStart7, segmentEnd7, segmentStart8, segmentEnd8, segmentStart9, segmentEnd9,
            segmentStart10, segmentEnd10;

    /**
     * ExoPlayer's ClippingMediaSource takes start and end positions in microseconds, so a
     * millisecond value such as 1500 must become 1,500,000 before it is passed in.
     */
    private ClippingMediaSource clipSource1, clipSource2, clipSource3, clipSource4, clipSource5,
            clipSource6, clipSource7, clipSource8, clipSource9, clipSource10;
    /**
     * ConcatenatingMediaSource plays its children in the order they were added, so this order
     * decides the order in which segments play.
     */
    private ConcatenatingMediaSource concatSource;

    private VideoTrimRvAdapter trimAdapter;
    private VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    private VideoTrimScrollView trimScrollView;

    private SurfaceView surfaceView;
    private FrameLayout playerContainer;
    private ImageView cancelButton, playButton, playErrorImage;
    private LinearLayout addButton;
    private TextView positionText, infoText, durationText;
    // 每个片段的开始时间、结束时间、时长文本
    private TextView startTimeOne, endTimeOne, totalTimeOne, startTimeTwo, endTimeTwo, totalTimeTwo,
            startTimeThree, endTimeThree, totalTimeThree, startTimeFour, endTimeFour, totalTimeFour,
            startTimeFive, endTimeFive, totalTimeFive, startTimeSix, endTimeSix, totalTimeSix,
            startTimeSeven, endTimeSeven, totalTimeSeven, startTimeEight, endTimeEight, totalTimeEight,
            startTimeNine, endTimeNine, totalTimeNine, startTimeTen, endTimeTen, totalTimeTen;

    /**
     * SimpleDateFormat keeps mutable state, so each formatter should be used from a single thread
     * only.
     */
    private SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * This pattern gives hours, minutes, seconds and three-digit milliseconds.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private boolean stopped = false;
    private boolean completed = false;
    /**
     * This flag starts true, before any playback state has been reported.
     */
    private boolean isPlaying = true;
}
