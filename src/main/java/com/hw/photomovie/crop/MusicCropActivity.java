/*
 * Lets the user pick a sub-range of an audio file, hear it on a loop and cut it out with FFmpeg.
 * setupViews reads the input path from the intent, starts background copies into the app's crop
 * folder, reads the duration (MediaMetadataRetriever, then FFprobe) and fills a MusicInfo that
 * owns the player. onCreate then starts playback and a 10 ms poll loop that moves the range bar's
 * play marker while the updating flag is set. Range-bar callbacks keep startTime and endTime in
 * step with the handles. The crop button runs FFmpeg on a worker thread, reporting progress
 * through progressHandler. Every exit returns outputPath and the volume to the caller.
 */
package com.hw.photomovie.crop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.base.common.UI.MarqueeTextView;
import com.base.common.musiceffect.VisualizerHelper;
import com.base.common.musiceffect.WaveformView;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.VideoProgressDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.hw.photomovie.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Activity for trimming an audio file: the range bar selects the clip, playback
 * of the clip is shown on a waveform via the Visualizer API, and the selected
 * range is cut out with FFmpeg.
 */
public class MusicCropActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,MusicCropRangeBar.IAudioTrimRangeBarListener {
    private LinearLayout backButton;
    private WaveformView waveformView;
    private MusicCropRvAdapter rangeAdapter;
    private MusicCropRangeBar rangeBar;
    private MusicCropThumbSpacingItemDecoration thumbDecoration;
    private TextView timeText;
    private MarqueeTextView titleText;
    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;
    private TextView cropButton;
    /**
     * Screen width in pixels, set in setupViews; updateRangeBar needs it to size the thumb strip,
     * so setupViews must run first.
     */
    public static int screenWidth;
    private VideoProgressDialog progressDialog;
    /**
     * While true, updatePlaybackPosition keeps posting itself; the crop button and onDestroy clear
     * it to stop the loop.
     */
    private boolean updating;
    private MusicInfo musicInfo;
    private Visualizer visualizer;
    /**
     * Clip start and end in milliseconds on the full file's timeline; the crop command reads them,
     * so they must follow every handle move.
     */
    private long startTime;
    private long endTime;
    /**
     * Holds a copy of the untrimmed audio until a crop overwrites it, and is returned to the
     * caller on every exit.
     */
    private String outputPath;
    private String sourcePath;
    private String cropInputPath;
    /**
     * Set only on API 29 and above; the crop worker joins it so FFmpeg never reads a half-copied
     * input.
     */
    private Thread copyThread;
    private SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Written by the crop worker thread and read in the UI-thread runnable it posts afterwards.
     */
    private boolean cropSucceeded=false;

    /**
     * Created on the main thread, so FFmpeg statistics posted from the worker update the dialog on
     * the UI thread. Message 0 carries a percentage in arg1, and values above 100 are clamped to
     * 100.
     */
    private Handler progressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(progressDialog!=null){
                        if(msg.arg1<=100){
                            progressDialog.updateProgress(msg.arg1);
                        }else{
                            progressDialog.updateProgress(100);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: setupViews creates musicInfo, and both updateRangeBar and the playback
        // start below dereference it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_crop);
        setupViews();
        setupListeners();
        updateRangeBar();
        //set playing audio state
        musicInfo.getPlayer().play();
        updating=true;
        updatePlaybackPosition();
        titleText.setText(musicInfo.getPath());
        // Both values were set to the file duration in setupViews, so the label starts as the full
        // length over the full length.
        timeText.setText(LongToTimeUtils.formatTime(musicInfo.getDuration())+" / "+LongToTimeUtils.formatTime(musicInfo.getSourceOffset()));
    }

    // init all view
    private void setupViews() {
        backButton= (LinearLayout) findViewById(R.id.back_up);
        waveformView= (WaveformView) findViewById(R.id.wave_view);
        waveformView.setOffset(1);
        rangeBar= (MusicCropRangeBar) findViewById(R.id.audio_trim_rangebar);
        rangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rangeAdapter=new MusicCropRvAdapter(this, 0);
        rangeBar.setAdapter(rangeAdapter);
        timeText= (TextView) findViewById(R.id.trim_time);
        titleText= (MarqueeTextView) findViewById(R.id.music_title);
        volumeSeekBar= (SeekBar) findViewById(R.id.audio_volume_seekbar);
        volumeIcon=(ImageView)findViewById(R.id.music_volume_icon);
        cropButton= (TextView) findViewById(R.id.btn_crop);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // The bar spans the screen minus 80 dp, which matches the 40 dp left and right spacing
        // added by the decoration below.
        int rangeBarWidth = screenWidth - ConvertUtils.dp2px(80);
        rangeBar.inflateViews();
        rangeBar.setRangeWidth(rangeBarWidth);
        thumbDecoration=new MusicCropThumbSpacingItemDecoration();
        thumbDecoration.setLeftSpacing(ConvertUtils.dp2px(40));
        thumbDecoration.setRightSpacing(ConvertUtils.dp2px(40));
        rangeBar.addItemDecoration(thumbDecoration);

        // This local shadows the field until it is assigned at the end of this method; the delayed
        // visualizer runnable captures the local.
        MusicInfo musicInfo = new MusicInfo();
        String path=getIntent().getStringExtra("music_crop_input_path");
        String musicName = FileUtils.getFileNameNoExtension(path);
        // Output keeps the input's extension, so FFmpeg picks the same container from the name,
        // e.g. song.mp3 gives crop/output.mp3.
        outputPath=getExternalFilesDir(null).getAbsolutePath()+ File.separator+"crop"+File.separator+"output."+FileUtils.getFileExtension(path);
        sourcePath=path;
        cropInputPath=getExternalFilesDir(null).getAbsolutePath()+ File.separator+"crop"+File.separator+"input."+FileUtils.getFileExtension(path);
        // On API 29 and above the source is copied into private storage first. The steps run in
        // order on one thread: seed cropInputPath from empty.mp3, overwrite it from the source,
        // then copy the result to outputPath.
        if(Build.VERSION.SDK_INT>=29){
            //适配android 10.0选择默认音乐进行音乐裁剪的操作
            copyThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    String emptyPath=getExternalFilesDir(null).getAbsolutePath()+ File.separator+"emptyVideo"+File.separator+"empty.mp3";
                    FileUtils.copy(emptyPath,cropInputPath);
                    SaveBitmapUtils.copyAudioFromPublicToPrivate(MusicCropActivity.this,sourcePath,cropInputPath);
                    FileUtils.copy(cropInputPath,outputPath);
                }
            });
            copyThread.start();
        }else{
            // Below API 29 outputPath is filled straight from the source on its own thread;
            // nothing waits for this copy.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copy(sourcePath,outputPath);
                }
            }).start();
            // A file name containing a space is copied synchronously to crop/input.ext and
            // sourcePath is switched to that copy, which is what the pre-29 FFmpeg call reads.
            if(FileUtils.getFileName(sourcePath).contains(" ")){//音乐文件名包含空格
                // Takes the text after the last dot, so "my song.mp3" gives "mp3".
                String extension = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
                String copyPath=getExternalFilesDir(null).getAbsolutePath()+ File.separator+"crop"+File.separator+"input."+extension;
                FileUtils.copy(sourcePath,copyPath);
                sourcePath=copyPath;
            }
        }
        // Stays 0 if both lookups fail; a zero duration later selects the timed dialog without
        // percentage progress.
        int duration=0;
        try{
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            // On API 29 and above, paths inside this app's package are opened directly and other
            // paths through a content Uri.
            if(Build.VERSION.SDK_INT>=29){
                if(path.contains(getPackageName())){
                    retr.setDataSource(path);
                }else{
                    retr.setDataSource(this, SaveBitmapUtils.getUriFromPath(this,path));
                }
            }else{
                retr.setDataSource(path);
            }
            // METADATA_KEY_DURATION is a millisecond string; a null or bad value throws here and
            // falls through to FFprobe.
            duration = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retr.release();
        }catch (Exception e){
            try{
                // FFprobe reports seconds, so "12.5" becomes 12500 ms and "12" becomes 12000 ms.
                MediaInformation mediaInformation1 = FFprobe.getMediaInformation(path);
                if(mediaInformation1.getDuration().contains(".")){
                    duration=(int)(Float.parseFloat(mediaInformation1.getDuration())*1000);
                }else{
                    duration=Integer.valueOf(mediaInformation1.getDuration())*1000;
                }
            }catch (Exception e1){

            }
        }
        musicInfo.setName(path);
        musicInfo.setPath(musicName);
        // Start 0 and every end value equal to the duration make the initial selection the whole
        // file.
        musicInfo.setOffset(0);
        musicInfo.setRawEnd(duration);
        musicInfo.setSourceOffset(duration);
        musicInfo.setClipEnd(duration);
        musicInfo.setDuration(duration);
        musicInfo.setStartTime(0);
        musicInfo.setEndTime(duration);
        musicInfo.setPlayer(new MusicCropAudioPlayer(this));
        // The player reads the original path, not either private copy.
        musicInfo.getPlayer().loadSource(this, path);
        this.musicInfo=musicInfo;
        // The Visualizer is built 500 ms later because the audio session id only arrives through
        // the player's listener after preparation. Failures, such as a missing record-audio
        // permission, are swallowed and leave the waveform idle.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                //启动visualizer
                try{
                    int session = musicInfo.getPlayer().getAudioSessionId();
                    visualizer = new Visualizer(session);
                    // Uses the largest capture size and three quarters of the maximum rate, with
                    // both waveform and FFT capture enabled.
                    int size = Visualizer.getCaptureSizeRange()[1];
                    int rate = Visualizer.getMaxCaptureRate() * 3 / 4;
                    visualizer.setCaptureSize(size);
                    visualizer.setDataCaptureListener(VisualizerHelper.getInstance().getCaptureListener(), rate, true, true);
                    visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                    visualizer.setEnabled(true);
                    VisualizerHelper.getInstance().addEnergyCallBack(waveformView);
                }catch (Exception e){

                }
            }
        },500);
        // Built once and reused for every crop; it cannot be cancelled, so the user waits for
        // FFmpeg to finish.
        progressDialog=new VideoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Triming music, please wait ...");
        progressDialog.updateProgress(0);
    }

    // set listener to views
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with back returns the current outputPath and musicInfo's speed value,
                // which this activity uses for the 0–1 volume.
                Intent data = new Intent();
                data.putExtra("music_crop_output_path",outputPath);
                data.putExtra("music_crop_output_path_volume",musicInfo.getSpeed());
                setResult(RESULT_OK,data);
                finish();
                overridePendingTransition(0,R.anim.activity_out);
            }
        });
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between mute and full volume. setProgress here reaches onProgressChanged
                // with fromUser false, so the player volume must be set explicitly.
                if(volumeSeekBar.getProgress()!=0){
                    volumeSeekBar.setProgress(0);
                    if(musicInfo!=null){
                        musicInfo.getPlayer().setVolume(0);
                        musicInfo.setSpeed(0);
                    }
                }else{
                    volumeSeekBar.setProgress(100);
                    if(musicInfo!=null){
                        musicInfo.getPlayer().setVolume(1);
                        musicInfo.setSpeed(1);
                    }
                }
            }
        });
        rangeBar.setAudioTrimRangeBarListener(this);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clips shorter than 500 ms are rejected with a toast.
                if(musicInfo.getEndTime()-musicInfo.getStartTime()>=500){
                    // Stops the poll loop and playback so the player stays paused while FFmpeg
                    // runs.
                    updating=false;
                    musicInfo.getPlayer().pause();
                    cropSucceeded=false;
                    // With an unknown duration no percentage can be computed, so a fixed 1500 ms
                    // dialog is shown instead.
                    if(musicInfo.getDuration()==0){
                        ProgressDialogUtils.showProgressDialogWithDuration(MusicCropActivity.this,Math.round(1500),"Triming music, please wait ...");
                    }else{
                        progressDialog.show();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(musicInfo.getDuration()!=0){
                                // Registered only for a nonzero duration because the callback
                                // divides by it; e.g. time 30000 over a 120000 ms file gives 25.
                                Config.enableStatisticsCallback(new StatisticsCallback() {
                                    @Override
                                    public void apply(Statistics newStatistics) {
                                        Message msg = progressHandler.obtainMessage();
                                        msg.what = 0;
                                        msg.arg1 = newStatistics.getTime()*100/(int)musicInfo.getDuration();
                                        progressHandler.sendMessage(msg);
                                    }
                                });
                            }
                            // timeFormat formats in UTC, so a millisecond count prints as
                            // elapsed time, so 65000 prints as 00:01:05.000.
                            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            long start=startTime;
                            // Adds 100 ms to the length; e.g. start 10000 and end 40000 give -ss
                            // 00:00:10.000 and -t 00:00:30.100.
                            long duration = endTime - startTime + 100;
                            String formatStart = timeFormat.format(start);
                            String formatDuration = timeFormat.format(duration);
                            if(Build.VERSION.SDK_INT>=29){
                                if(copyThread!=null){
                                    try{
                                        // Waits for the private copy to finish; an interrupt is
                                        // ignored and the crop goes ahead.
                                        copyThread.join();
                                    }catch (InterruptedException e){

                                    }
                                }
                                // -y overwrites outputPath; with -ss after -i, FFmpeg seeks by
                                // decoding the input. Return code 0 means success and 255 means
                                // cancelled.
                                int rc = FFmpeg.execute(new String[]{"-y", "-i", cropInputPath, "-ss", formatStart, "-t", formatDuration, outputPath});

                                if (rc == 0) {
                                    cropSucceeded=true;
                                    Log.i("ghost", "Command execution completed successfully.");
                                } else if (rc == 255) {
                                    Log.i("ghost", "Command execution cancelled by user.");
                                } else {
                                    Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                                }
                            }else{
                                // Below API 29 FFmpeg reads sourcePath, which may be the
                                // space-free copy made in setupViews.
                                int rc = FFmpeg.execute(new String[]{"-y", "-i", sourcePath, "-ss", formatStart, "-t", formatDuration, outputPath});

                                if (rc == 0) {
                                    cropSucceeded=true;
                                    Log.i("ghost", "Command execution completed successfully.");
                                } else if (rc == 255) {
                                    Log.i("ghost", "Command execution cancelled by user.");
                                } else {
                                    Log.i("ghost", String.format("Command execution failed with rc=%d and the output below.", rc));
                                }
                            }
                            if(musicInfo.getDuration()!=0){
                                // Clears the statistics state set up for this run's callback.
                                Config.resetStatistics();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(musicInfo.getDuration()==0){
                                        ProgressDialogUtils.dismissProgressDialog();
                                    }else{
                                        try{
                                            progressDialog.dismiss();
                                        }catch (Exception e){

                                        }
                                        // Drops any progress messages still queued after the
                                        // dialog closes.
                                        progressHandler.removeCallbacksAndMessages(null);
                                    }
                                    if(cropSucceeded){
                                        ToastCompat.makeText(MusicCropActivity.this,"Trimed music successfully", Toast.LENGTH_LONG).show();
                                    }else{
                                        ToastCompat.makeText(MusicCropActivity.this,"Trimed music unsuccessfully", Toast.LENGTH_LONG).show();
                                    }
                                    // The result is returned after 500 ms whether or not the crop
                                    // succeeded, leaving time for the toast to show.
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent data=new Intent();
                                            data.putExtra("music_crop_output_path",outputPath);
                                            data.putExtra("music_crop_output_path_volume",musicInfo.getSpeed());
                                            setResult(RESULT_OK,data);
                                            finish();
                                            overridePendingTransition(0,R.anim.activity_out);
                                        }
                                    },500);
                                }
                            });
                        }
                    }).start();
                }else{
                    ToastCompat.makeText(MusicCropActivity.this,"Leave at least 0.5s on both sides", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void updateRangeBar() {
        // Pushes musicInfo's range into the bar, syncs startTime and endTime, and sets the volume
        // bar from speed times 100, e.g. 1 gives 100.
        if (musicInfo == null) return;
        rangeAdapter.clearMusicInfos();
        rangeBar.setDuration(musicInfo.getSourceOffset());
        rangeBar.setTrimStartTime(musicInfo.getStartTime());
        rangeBar.setTrimEndTime(musicInfo.getEndTime());
        volumeSeekBar.setProgress((int)(musicInfo.getSpeed()*100));
        startTime=musicInfo.getStartTime();
        endTime=musicInfo.getEndTime();
        // Dividing by 1.0F only converts to float; e.g. a 1080 px screen at density 3 gives 1080 −
        // 240 = 840, plus 1 makes 841.
        int mThumbsTotalCount = (int) ((screenWidth - ConvertUtils.dp2px(80)) / 1.0F);
        mThumbsTotalCount++;
        MusicInfo info=new MusicInfo();
        info.setThumb(BitmapFactory.decodeResource(getResources(), R.drawable.music_crop_wave_white));
        info.setWidth(mThumbsTotalCount);
        // A single white-wave item as wide as the bar stands in for all thumbnails.
        rangeAdapter.addMusicInfo(info);
    }

    @Override
    public void onLeftChanged(int position) {
        // Records the new start, shows selected length over total, and pauses while the handle
        // moves; onRangeChanged restarts playback.
        startTime=position;
        timeText.setText(LongToTimeUtils.formatTime(endTime-startTime)+" / "+LongToTimeUtils.formatTime(musicInfo.getSourceOffset()));
        try{
            musicInfo.getPlayer().pause();
        }catch (Exception e){

        }
    }

    @Override
    public void onProgressChanged2(int position) {

    }

    @Override
    public void onRightChanged(int position) {
        // Mirror of onLeftChanged for the end handle.
        endTime=position;
        timeText.setText(LongToTimeUtils.formatTime(endTime-startTime)+" / "+LongToTimeUtils.formatTime(musicInfo.getSourceOffset()));
        try{
            musicInfo.getPlayer().pause();
        }catch (Exception e){

        }
    }

    @Override
    public void onRangeChanged(int start, int end) {
        try{
            musicInfo.setRange(start,end,musicInfo.getDuration());
            musicInfo.getPlayer().play();
            updating=true;
            updatePlaybackPosition();
            MusicCropActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(visualizer!=null){
                            visualizer.release();
                            visualizer=null;
                        }
                        int session = musicInfo.getPlayer().getAudioSessionId();
                        visualizer = new Visualizer(session);
                        int size = Visualizer.getCaptureSizeRange()[1];
                        int rate = Visualizer.getMaxCaptureRate() * 3 / 4;
                        visualizer.setCaptureSize(size);
                        visualizer.setDataCaptureListener(VisualizerHelper.getInstance().getCaptureListener(), rate, true, true);
                        visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                        visualizer.setEnabled(true);
                        VisualizerHelper.getInstance().removeEnergyCallBack(waveformView);
                        VisualizerHelper.getInstance().addEnergyCallBack(waveformView);
                    }catch (Exception e){

                    }
                }
            },500);
        }catch (Exception e){

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the player volume (0–100 mapped to 0–1); the icon image follows
        // every change.
        if(fromUser&&musicInfo!=null){
            musicInfo.getPlayer().setVolume(0.01f*progress);
            musicInfo.setSpeed(0.01f*progress);
        }
        if(progress==0){
            volumeIcon.setImageResource(R.drawable.ic_music_crop_volume_mute);
        }else{
            volumeIcon.setImageResource(R.drawable.ic_music_crop_volume);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // function to update and setCurrentPosition for audio playback progress bar
    public void updatePlaybackPosition() {
        if (musicInfo == null) return;
        // Player positions are relative to the clip start, so adding startTime gives the full-file
        // time. Reaching the end loops back, e.g. start 10000, end 40000 and position 30000 give
        // 40000 ≥ 40000, so the player seeks to 0. A negative position also seeks to 0.
        if(musicInfo.getPlayer().getPosition()+musicInfo.getStartTime()>=musicInfo.getEndTime()){
            musicInfo.getPlayer().seekTo(0);
        }else if(musicInfo.getPlayer().getPosition()+musicInfo.getStartTime()<musicInfo.getStartTime()){
            musicInfo.getPlayer().seekTo(0);
        }
        if (rangeBar != null) rangeBar.setPlayPosition((int)(musicInfo.getPlayer().getPosition()+musicInfo.getStartTime()));
        if (updating) {
            // Re-posts itself every 10 ms while updating is true; this is the whole update loop.
            updateHandler.postDelayed(updateRunnable, 10);
        }
    }

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlaybackPosition();
        }
    };

    /**
     * Created when the activity is constructed on the main thread, so the poll loop runs there.
     */
    private Handler updateHandler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MusicCropActivity");
        if(musicInfo!=null){
            // Resumes audio only; the marker moves again only if updating is still true.
            musicInfo.getPlayer().play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MusicCropActivity");
        if(musicInfo!=null){
            musicInfo.getPlayer().pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and removing the runnable stops the poll loop before the player is
        // released.
        updating=false;
        updateHandler.removeCallbacks(updateRunnable);
        // Any exception ends the cleanup steps silently.
        try{
            if(rangeAdapter!=null){
                rangeAdapter.recycleBitmaps();
            }
            if(musicInfo!=null){
                musicInfo.getPlayer().release();
            }
            if(visualizer!=null){
                visualizer.release();
                visualizer=null;
            }
            VisualizerHelper.getInstance().removeEnergyCallBack(waveformView);
        }catch (Exception e){

        }
    }

    //Tracking the events if the user cancels the operation
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result as the on-screen back button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data=new Intent();
            data.putExtra("music_crop_output_path",outputPath);
            data.putExtra("music_crop_output_path_volume",musicInfo.getSpeed());
            setResult(RESULT_OK,data);
            finish();
            overridePendingTransition(0,R.anim.activity_out);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
