package com.video.editor.musictrimandmerge;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.common.code.util.ActivityUtils;
import com.common.code.util.ConvertUtils;
import com.common.code.util.FileUtils;
import com.common.code.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.video.editor.cool.R;
import com.video.music.Indicator;
import com.video.musiccrop.MusicCropRvAdapter;
import com.video.musiccrop.MusicCropThumbSpacingItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 音频拼接剪切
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

    /**
     * Thumb margin in one place for the decoration and the range width: both ends of the
     * decoration get ConvertUtils.c of 40, and each range bar's width subtracts ConvertUtils.c of
     * 2 × 40 = 80, so the two stay in step when this changes.
     */
    private static final float DEFAULT_THUMB_MARGIN = 40.0F;

    private String audioName;
    private String fileName;
    private String tempPath;
    private String sourcePath;
    private String outputPath;
    private String outputPath2;
    private long durationMs;
    private SimpleExoPlayer player;
    private ConcatenatingMediaSource concatSource;
    /**
     * Clip slots for segments 1 to 10, in playlist order; slot 4 is named clip4.
     */
    private ClippingMediaSource clipSource1;
    private ClippingMediaSource clipSource2;
    private ClippingMediaSource clipSource3;
    private ClippingMediaSource clip4;
    private ClippingMediaSource clipSource5;
    private ClippingMediaSource clipSource6;
    private ClippingMediaSource clipSource7;
    private ClippingMediaSource clipSource8;
    private ClippingMediaSource clipSource9;
    private ClippingMediaSource clipSource10;
    private ExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;


    private ImageView cancelButton, playButton;
    private LinearLayout addButton;
    private TextView durationText, durationLabel, totalTimeText;

    private MusicCropRvAdapter cropAdapter;

    private MusicCropThumbSpacingItemDecoration thumbSpacingDecoration;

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

    /**
     * rangeLayout1 is music_trim_layout1, the row of the first segment; cropBarLayoutN is
     * music_trim_layout(N+1), the row of segment N+1. The visibility of these nine rows is the
     * state that the add button and the seek bar read.
     */
    private LinearLayout rangeLayout1;
    private LinearLayout cropBarLayout1;
    private LinearLayout cropBarLayout2;
    private LinearLayout cropBarLayout3;
    private LinearLayout cropBarLayout4;
    private LinearLayout cropBarLayout5;
    private LinearLayout cropBarLayout6;
    private LinearLayout cropBarLayout7;
    private LinearLayout cropBarLayout8;
    private LinearLayout cropBarLayout9;

    private MusicTrimScrollView trimScrollView;
    private Indicator indicator;
    private RotateLoading loadingView;
    private SeekBar progressBar;

    private SimpleDateFormat timeFormat;

    /**
     * These drive the play button: isPaused means the next tap restarts from clip 1, isPlaying
     * means it pauses. Every user seek sets isPlaying and clears isPaused.
     */
    private boolean isPlaying = false;
    private boolean isPaused = false;

    private Uri mediaUri;

    /**
     * The number in a label's name does not follow its id: timeLabel4 is trim_time_2,
     * firstEndLabel is trim_end_time_2, seventhStartLabel is trim_start_time_10. Go by the
     * bindings in setUpViewsAndPlayer.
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
     * Segment bounds are in ms: they are compared with seek bar progress, passed to seekTo, and
     * multiplied by 1000 for ClippingMediaSource. Segment 1 is always present; segment N+1 belongs
     * to cropBarLayoutN.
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

    private BroadcastReceiver finishReceiver;

    //剪切多个
    private void setUpViewsAndPlayer() {
        // audioName comes from the "input_file_path" extra; the caller must set it, since both
        // storage branches, the file name and mediaUri all derive from it.
        audioName = getIntent().getStringExtra("input_file_path");
        fileName = FileUtils.B(audioName);
        //剪切暂时保存文件
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            //将包external-file目录播放展示
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both paths sit in the app-specific external directory, which needs no
                    // storage permission.
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "music_trim" + File.separator + "input.mp3";
                    outputPath2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "music_trim" + File.separator + "output.mp3";
                    FileUtils.c(getExternalFilesDir(null).getAbsolutePath() + File.separator + "emptyVideo" + File.separator + "empty.mp3",
                            outputPath);
                    // FFprobe below reads outputPath, so this call has to finish first; both run
                    // in order on the same thread.
                    SaveBitmapUtils.copyAudioFromPublicToPrivate(MusicTrimAndMergeActivity.this, audioName, outputPath);
                    try {
                        // FFprobe gives the duration in seconds as text. A value with a dot is
                        // parsed as float: "12.345" gives 12345 ms; a whole number is parsed as
                        // long: "12" gives 12000 ms. If the duration is null or anything throws,
                        // durationMs keeps its previous value, 0 on first use, and the error is
                        // dropped.
                        MediaInformation mediaInformation = FFprobe.getMediaInformation(outputPath);
                        String duration = mediaInformation.getDuration();
                        if (duration != null) {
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
                    if (!FileUtils.I(outputPath2)) {
                        FileUtils.i(outputPath2);
                    }
                }
            }).start();
        } else {
            // Before Q, outputPath2 is set at once on this thread, unlike the Q branch; outputPath
            // is not set here.
            outputPath2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "music_trim" + File.separator + "output.mp3";
            sourcePath = audioName;
            String mAudioPath = FileUtils.A(sourcePath);
            // When the value from FileUtils.A contains a space, FileUtils.c runs with both paths
            // and sourcePath is replaced by tempPath, named music_trim.<extension> in the app's
            // external files directory. Example: ".../My Song.mp3" gives extension "mp3" and
            // ".../music_trim.mp3".
            if (mAudioPath.contains(" ")) {
                String extension = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
                tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "music_trim." + extension;
                FileUtils.c(sourcePath, tempPath);
                sourcePath = tempPath;
            }
            if (!FileUtils.I(outputPath2)) {
                FileUtils.i(outputPath2);
            }
        }

        // From API 24 the player gets a content Uri for audioName; on older versions the path text
        // is parsed as it is, and a Uri with no scheme is read by ExoPlayer's default data source
        // as a local file. The player and every added clip read mediaUri, not the paths set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaUri = SaveBitmapUtils.getAudioContentUri(this, audioName);
        } else {
            mediaUri = Uri.parse(audioName);
        }

        // Kept in fields for the clips the add button builds; all added clips share these two
        // factories.
        extractorsFactory = new DefaultExtractorsFactory();
        // The user agent is built from the package name; the first player source builds its own
        // factory the same way.
        dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, this.getPackageName()));

        cancelButton = findViewById(R.id.btn_cancel);
        durationText = findViewById(R.id.btn_save);
        indicator = findViewById(R.id.indicator);
        playButton = findViewById(R.id.btn_play);
        addButton = findViewById(R.id.btn_add);
        progressBar = findViewById(R.id.music_sb);
        durationLabel = findViewById(R.id.music_position_text);
        totalTimeText = findViewById(R.id.music_duration_text);
        trimScrollView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.progress);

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

        cropAdapter = new MusicCropRvAdapter(MusicTrimAndMergeActivity.this, 0);
        thumbSpacingDecoration = new MusicCropThumbSpacingItemDecoration();
        thumbSpacingDecoration.a(ConvertUtils.c(DEFAULT_THUMB_MARGIN));
        thumbSpacingDecoration.b(ConvertUtils.c(DEFAULT_THUMB_MARGIN));

        waveform1 = findViewById(R.id.wave_view_1);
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
        // All ten range bars are set up alike and share one cropAdapter and one
        // thumbSpacingDecoration. Item animations get zero duration so changes show at once.
        // getItemAnimator can return null if the animator was removed; the resulting exception is
        // dropped and setup goes on.
        rangeBar1.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            rangeBar1.getItemAnimator().setAddDuration(0);
            rangeBar1.getItemAnimator().setChangeDuration(0);
            rangeBar1.getItemAnimator().setMoveDuration(0);
            rangeBar1.getItemAnimator().setRemoveDuration(0);
        } catch (Exception e) {

        }
        rangeBar1.setAdapter(cropAdapter);
        rangeBar1.h();
        rangeBar1.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
        rangeBar1.addItemDecoration(thumbSpacingDecoration);
        rangeBar1.setAudioTrimRangeBarListener(this);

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
        rangeBar2.h();
        rangeBar2.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar3.h();
        rangeBar3.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar4.h();
        rangeBar4.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar5.h();
        rangeBar5.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar6.h();
        rangeBar6.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar7.h();
        rangeBar7.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar8.h();
        rangeBar8.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar9.h();
        rangeBar9.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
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
        rangeBar10.h();
        rangeBar10.setRangeWidth(ScreenUtils.e() - ConvertUtils.c(2 * DEFAULT_THUMB_MARGIN));
        rangeBar10.addItemDecoration(thumbSpacingDecoration);
        rangeBar10.setAudioTrimRangeBarListener(this);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent through LocalBroadcastManager, so only receivers in this process registered
                // for "reload_local_music" get it; the action text must match theirs.
                LocalBroadcastManager.getInstance(MusicTrimAndMergeActivity.this)
                        .sendBroadcast(new Intent("reload_local_music"));
                finish();
                // Called right after finish() so the exit animation applies: no enter animation,
                // and R.anim.activity_out for this activity.
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        // durationText is bound to R.id.btn_save: tapping it opens the rename dialog that starts
        // the save.
        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(MusicTrimAndMergeActivity.this, R.layout.dialog_music_trim_rename, null);
                EditText renameText = view.findViewById(R.id.rename_msg);
                TextView cancelBtn = view.findViewById(R.id.cancel);
                TextView confirmBtn = view.findViewById(R.id.confirm);

                Dialog renameDialog = new Dialog(MusicTrimAndMergeActivity.this);
                renameDialog.setContentView(view);
                renameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // getIdentifier returns 0 when the id does not exist, and some themes have no
                // title divider, so the lookup can give null; hence the check.
                View titleDivider = renameDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(Color.TRANSPARENT);
                }

                // The suggested name is fileName plus "_1", e.g. "song" becomes "song_1";
                // selection 0 puts the cursor before the text.
                renameText.setText(fileName + "_1");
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
                        // The dialog closes before the name is checked, so an empty entry shows a
                        // toast and the user has to tap save again.
                        renameDialog.dismiss();
                        // Whitespace around the name is trimmed, and a blank or whitespace-only
                        // name is rejected. On success fileName is overwritten before
                        // startTrimAndMerge runs, so the next time the dialog opens it offers the
                        // new name plus "_1".
                        String name = renameText.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            fileName = name;
                            startTrimAndMerge();
                        } else {
                            // Any failure while showing the toast is dropped.
                            try {
                                ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this,
                                        ActivityUtils.a().getWindow().getDecorView(),
                                        "Please enter a valid file name",
                                        ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                renameDialog.show();
                // Size and gravity go on the window after show(): a fixed width from
                // ConvertUtils.c(330.0F), with height wrapping the content.
                WindowManager.LayoutParams params = renameDialog.getWindow().getAttributes();
                params.width = ConvertUtils.c(330.0F);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                renameDialog.setCancelable(true);
                // The back key closes the dialog; a touch outside it does not.
                renameDialog.setCanceledOnTouchOutside(false);
                renameDialog.getWindow().setAttributes(params);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states. isPaused restarts from the start of clip 1 after 400 ms; isPlaying
                // pauses; otherwise playback resumes where it stopped. In the restart case the
                // flags change only when the posted runnable runs.
                if (isPaused) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPaused = false;
                            isPlaying = true;

                            if (player != null) {
                                // Window 0 is clip 1, and position 0 is its clipped start, not the
                                // start of the file.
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
                    // Pausing keeps the position, so the next tap takes the resume branch.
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

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropBarLayout1.getVisibility() == View.GONE) {
                    cropBarLayout1.setVisibility(View.VISIBLE);

                    // Each press reveals the first hidden layout and builds the clip for the
                    // segment behind it: cropBarLayout1 gives clipSource2, and so on up to
                    // cropBarLayout9 and clipSource10. Every slot gets a fresh
                    // ProgressiveMediaSource over the same mediaUri and the shared factories, and
                    // the clip field is assigned before rebuildPlaylist is called.
                    ProgressiveMediaSource secondSource = new ProgressiveMediaSource.Factory(
                            dataSourceFactory, extractorsFactory).createMediaSource(mediaUri);

                    // ClippingMediaSource takes start and end in microseconds while the segment
                    // fields hold ms, hence the factor 1000: 2500 ms becomes 2,500,000 µs. The
                    // three false flags switch off the initial discontinuity, dynamic clipping
                    // updates and positions relative to the default position, so the bounds are
                    // fixed times in the file.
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

                    // clip4 is the slot for segment 4, behind cropBarLayout3.
                    clip4 = new ClippingMediaSource(fourthSource, segmentStart4 * 1000,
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
                    try {
                        ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.a().getWindow().getDecorView(), "Only add nine items", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e) {
                    }
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seek bar progress is a position in ms on the joined timeline of all clips in
                    // the playlist. The add button reveals the crop layouts only in order, 1 to 9,
                    // so "cropBarLayoutN visible and every later one gone" means N+1 clips at
                    // playlist indexes 0 to N. Each test below only rules out later layouts, so
                    // the branches must stay ordered from fewest to most visible layouts. When all
                    // nine are gone only clip 1 exists, and progress is used unchanged as the
                    // position inside it.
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
                            // Two clips. A clip's length is segmentEnd minus segmentStart, in ms.
                            // Up to and including clip 1's length the position stays in window 0;
                            // past it the remainder goes to window 1. A boundary goes to the
                            // earlier clip: with segment 1 at 1000–6000 (length 5000), progress
                            // 5000 seeks to (0, 5000), the end of clip 1, not (1, 0), and progress
                            // 6500 seeks to (1, 1500).
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                // A seek into an earlier clip calls l on the range bars of later
                                // segments with their start. The int cast keeps ms values up to
                                // Integer.MAX_VALUE, 2,147,483,647 ms, about 24.8 days.
                                rangeBar2.l((int) segmentStart2);
                            } else {
                                // The last clip has no upper bound check: any progress past the
                                // earlier clips lands in it.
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
                            // Each test compares progress with running sums of clip lengths. The
                            // offset passed to seekTo is progress minus the lengths of all earlier
                            // clips, a position relative to that clip's own start, not to the
                            // file. Example: lengths 5000 and 4000, with segment 2 starting at
                            // 2000; progress 7000 falls in (5000, 9000], so this seeks to (1,
                            // 2000), which plays file time 4000.
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                            } else {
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
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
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
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.l((int) segmentStart5);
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
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.l((int) segmentStart6);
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
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.l((int) segmentStart7);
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
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.l((int) segmentStart7);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))) {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                                rangeBar8.l((int) segmentStart8);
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
                        if (player != null) {
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.l((int) segmentStart7);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))) {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                                rangeBar8.l((int) segmentStart8);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8)))) {
                                player.seekTo(7, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                rangeBar9.l((int) segmentStart9);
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
                        if (player != null) {
                            // Ten clips, playlist indexes 0 to 9, using the same running-sum rule
                            // as the branches above.
                            if (progress <= (segmentEnd1 - segmentStart1)) {
                                player.seekTo(0, progress);
                                rangeBar2.l((int) segmentStart2);
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > (segmentEnd1 - segmentStart1)) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2)))) {
                                player.seekTo(1, progress - (segmentEnd1 - segmentStart1));
                                rangeBar3.l((int) segmentStart3);
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2))) && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))) {
                                player.seekTo(2, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2));
                                rangeBar4.l((int) segmentStart4);
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))) {
                                player.seekTo(3, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3));
                                rangeBar5.l((int) segmentStart5);
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))) {
                                player.seekTo(4, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4));
                                rangeBar6.l((int) segmentStart6);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))) {
                                player.seekTo(5, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5));
                                rangeBar7.l((int) segmentStart7);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))) {
                                player.seekTo(6, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6));
                                rangeBar8.l((int) segmentStart8);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8)))) {
                                player.seekTo(7, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7));
                                rangeBar9.l((int) segmentStart9);
                            } else if ((progress > ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8)))
                                    && (progress <= ((segmentEnd1 - segmentStart1) + (segmentEnd2 - segmentStart2) + (segmentEnd3 - segmentStart3) + (segmentEnd4 - segmentStart4) + (segmentEnd5 - segmentStart5) + (segmentEnd6 - segmentStart6) + (segmentEnd7 - segmentStart7) + (segmentEnd8 - segmentStart8) + (segmentEnd9 - segmentStart9)))) {
                                player.seekTo(8, progress - (segmentEnd1 - segmentStart1) - (segmentEnd2 - segmentStart2) - (segmentEnd3 - segmentStart3) - (segmentEnd4 - segmentStart4) - (segmentEnd5 - segmentStart5) - (segmentEnd6 - segmentStart6) - (segmentEnd7 - segmentStart7) - (segmentEnd8 - segmentStart8));
                                rangeBar10.l((int) segmentStart10);
                            } else {
                                // The remainder after the nine earlier clip lengths goes to window
                                // 9, the tenth clip.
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

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    player.setPlayWhenReady(true);
                    indicator.setIsStartDraw(true);
                }
            }
        });

        try {
            // If newSimpleInstance throws, player stays null, and every handler above checks for
            // that before touching it; if prepare throws instead, player is already set. Either
            // way a toast reports the error.
            player = ExoPlayerFactory.newSimpleInstance(this);

            // This local shadows the dataSourceFactory field. The first source is built without
            // extractorsFactory, so it uses the library's default extractors, while the added
            // clips pass the field in.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, this.getPackageName()));

            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

            player.prepare(mediaSource);
            // This activity is the Player.EventListener for playback events.
            player.addListener(this);
        } catch (Exception e) {
            try {
                playButton.setImageResource(R.drawable.play);
                ToastDialogUtils.showToast(this, ActivityUtils.a().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception ee) {

            }
        }

        // The tip dialog appears while "music_trim_first_open" is true, which is also the default
        // when the key is absent, so the first launch shows it.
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

            // onDismiss runs for the OK button and for the back key alike, since the dialog is
            // cancelable. Either way playback starts and the flag is cleared, so the tip is shown
            // once; apply() writes the flag in the background.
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

            renameDialog.show();
            WindowManager.LayoutParams params = renameDialog.getWindow().getAttributes();
            params.width = ConvertUtils.c(330.0F);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            renameDialog.setCancelable(true);
            // As with the rename dialog, the back key closes it but a touch outside does not.
            renameDialog.setCanceledOnTouchOutside(false);
            renameDialog.getWindow().setAttributes(params);
        }
    }

}
