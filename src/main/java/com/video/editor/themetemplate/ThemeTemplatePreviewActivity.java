/*
 * Previews a theme template as a looping video with an image slideshow laid over it, and lets the
 * user pick a photo or video to apply it to. On creation it reads the template title and two
 * download URLs from the intent. It then either downloads and unpacks a zip into the app's
 * external Themetemplate folder, or uses the copies already there. Once the video file and effect
 * folder exist, ConfigUtils.readConfig supplies the slideshow image paths and an ExoPlayer renders
 * the video into the SurfaceView. The player listener keeps the video looping and starts the
 * slideshow handler, while the lifecycle callbacks pause, rebuild and release the player. Picking
 * media passes the chosen file and the effect folder path to a photo or video editing screen.
 */
package com.video.editor.themetemplate;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeTemplatePreviewActivity extends AppCompatActivity {

    /**
     * Request code given to the image selector and matched in onActivityResult, so only that
     * picker's result opens an editing screen.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE_THEME_TEMPLATE = 1002;

    private String templateTitle, effectUrl, effectVideoUrl, videoFileName;
    private Uri videoUri;
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private SimpleExoplayerListen playerListener;
    private RotateLoading loadingView;
    private TextView titleView, downloadProgressView;
    private LinearLayout backButton;
    private TextView useButton;
    /**
     * videoFile and effectDir are where a download ends up. Whether they exist decides which
     * branch loadResources takes and whether the use button goes ahead.
     */
    private File videoFile, effectDir;
    private ImageView effectImageView;
    /**
     * Index of the slideshow image on screen. -1 means none is shown yet, so the first tick raises
     * it to 0.
     */
    private int imageIndex = -1;
    /**
     * Replaced by ConfigUtils.imagePaths once the effect config has been read. Until then it stays
     * empty.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Set in onStop and cleared in onRestart. While it is set, the download error toast and the
     * first-ready seek are skipped.
     */
    private boolean stopped = false;
    /**
     * Makes the seek-to-start in STATE_READY run once per activity instance. Later rebuilds rely
     * on the seek inside restartPlayer.
     */
    private boolean firstReadyHandled = false;
    /**
     * Message 1 is a slideshow tick. Each tick shows the next image and schedules the following
     * tick 50 ms later, so the overlay cycles through imagePaths for as long as ticks keep coming.
     */
    private Handler slideshowHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // With an empty list, get(0) throws. The exception is swallowed before a next tick
                // is scheduled, so the slideshow simply stops.
                try {
                    // Wrap-around example with 3 paths: the index runs 0, 1, 2. At 2 the test 2 >=
                    // 2 resets it to -1, and the increment brings it back to 0.
                    if (imageIndex >= imagePaths.size() - 1) {
                        imageIndex = -1;
                    }
                    imageIndex++;
                    effectImageView.setVisibility(View.VISIBLE);
                    effectImageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(imageIndex)));
                    // Clearing pending ticks before scheduling one keeps a single chain, even when
                    // STATE_READY queues an extra tick.
                    slideshowHandler.removeMessages(1);
                    slideshowHandler.sendEmptyMessageDelayed(1, 50);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Any exception or OutOfMemoryError while inflating the layout or loading resources closes the
     * screen with an error toast.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be inflated before loadResources, because its findViewById calls
            // need the views.
            setContentView(R.layout.activity_theme_template_preview);
            loadResources();
            setClickListeners();
            // Removes the window's background drawable, so only the layout is drawn behind the
            // video.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadResources() {
        playerListener = new SimpleExoplayerListen();
        Intent getIntent = getIntent();
        templateTitle = getIntent.getStringExtra("theme_template_title");
        effectUrl = getIntent.getStringExtra("theme_template_effect_url");
        effectVideoUrl = getIntent.getStringExtra("theme_template_effect_video_url");
        backButton = findViewById(com.video.editor.R.id.back_up);
        titleView = findViewById(com.video.editor.R.id.title);
        videoFrame = findViewById(com.video.editor.R.id.video_frame);
        surfaceView = findViewById(com.video.editor.R.id.surface_view);
        effectImageView = findViewById(com.video.editor.R.id.effect_image);
        loadingView = findViewById(com.video.editor.R.id.progress);
        useButton = findViewById(com.video.editor.R.id.template_use);
        downloadProgressView = findViewById(com.video.editor.R.id.download_progress);

        // The video file name comes from a keyword in the effect URL. If none of the four words
        // appears, videoFileName stays null, the File constructor below throws
        // NullPointerException, and onCreate catches it and closes the screen.
        if (effectUrl.contains("travel")) {
            videoFileName = "travel.mp4";
        } else if (effectUrl.contains("emotion")) {
            videoFileName = "emotion.mp4";
        } else if (effectUrl.contains("festival")) {
            videoFileName = "festival.mp4";
        } else if (effectUrl.contains("food")) {
            videoFileName = "food.mp4";
        }

        // Width follows a 9:16 portrait aspect ratio
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        // Example: a screen height of 2000 px and 150 dp at density 3 (450 px) give a height of
        // 1550. The width is then round(1550 / 1.7777778) = round(871.875) = 872.
        layoutParams.width = Math.round((ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(150.0F)) / 1.7777778F);
        layoutParams.height = ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(150.0F);
        videoFrame.setLayoutParams(layoutParams);

        videoFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate", videoFileName);
        effectDir = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate", StringUtils.null2Length0(templateTitle));

        // With neither file present, the full bundle is fetched from effectVideoUrl. That bundle
        // holds both the effect folder and the video.
        if (!FileUtils.isFileExists(videoFile) && !FileUtils.isFileExists(effectDir)) {
            // The download is saved as Themetemplate/temp.zip, and both success paths delete it
            // after unpacking.
            OkGo.get(effectVideoUrl).execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate", "temp.zip") {
                @Override
                public void onSuccess(Response<File> response) {
                    try {
                        downloadProgressView.setVisibility(View.GONE);
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                        String unzipPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate" + File.separator + "temp";
                        ZipUtils.unzipFile(response.body().getAbsolutePath(), unzipPath);
                        FileUtils.delete(response.body().getAbsolutePath());
                        // Only the first top-level entry of the unpacked bundle is opened, and its
                        // first two children are used. Whatever order the listing returns, the
                        // directory goes to effectDir and the other entry becomes videoFile.
                        List<File> fileList = FileUtils.listFilesInDir(FileUtils.listFilesInDir(unzipPath).get(0));
                        if (fileList.get(0).isDirectory()) {
                            FileUtils.move(fileList.get(0), effectDir);
                            FileUtils.move(fileList.get(1), videoFile);
                        } else {
                            FileUtils.move(fileList.get(1), effectDir);
                            FileUtils.move(fileList.get(0), videoFile);
                        }
                        // Removing the temp folder leaves the next download an empty place to
                        // unpack into.
                        FileUtils.delete(unzipPath);
                        // readConfig fills the static ConfigUtils.imagePaths, so it has to run
                        // before that list is copied into the field.
                        ConfigUtils.readConfig(effectDir.getAbsolutePath());
                        imagePaths = ConfigUtils.imagePaths;
                        String videoPath = videoFile.getAbsolutePath();
                        videoUri = Uri.parse(videoPath);
                        // The player is built only after the files have been moved. The listener
                        // is attached last, so its STATE_READY handling starts playback and the
                        // slideshow. Any failure in this block is swallowed and leaves no player.
                        player = ExoPlayerFactory.newSimpleInstance(ThemeTemplatePreviewActivity.this);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ThemeTemplatePreviewActivity.this, Util.getUserAgent(ThemeTemplatePreviewActivity.this, getPackageName()));
                        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                        player.setVideoSurface(surfaceView.getHolder().getSurface());
                        player.prepare(mediaSource);
                        player.addListener(playerListener);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    File file = response.body();
                    if (file != null) {
                        file.delete();
                    }
                    downloadProgressView.setVisibility(View.GONE);
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    // The error toast appears only while the screen is visible. If it was stopped,
                    // the flag is reset instead.
                    if (stopped == false) {
                        ToastCompat.makeText(ThemeTemplatePreviewActivity.this, "Loading error, re-enter", Toast.LENGTH_SHORT).show();
                    } else {
                        stopped = false;
                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    long currentSize = progress.currentSize; //当前已经下载的大小
                    long totalSize = progress.totalSize;     //文件的总大小
                    // Example: 512000 of 2048000 bytes gives 0.25 * 100 = 25, shown as "25%".
                    int progressInt = Math.round(currentSize * 1.0F / totalSize * 1.0F * 100.0F);
                    downloadProgressView.setText(String.valueOf(progressInt) + "%");
                }
            });

            // The progress text and spinner appear once the request is queued. onSuccess or
            // onError hides them again.
            downloadProgressView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        } else if (FileUtils.isFileExists(videoFile) && !FileUtils.isFileExists(effectDir)) {
            OkGo.get(effectUrl).execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate", "temp.zip") {
                @Override
                public void onSuccess(Response<File> response) {
                    try {
                        downloadProgressView.setVisibility(View.GONE);
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                        String unzipPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate" + File.separator + "temp";
                        ZipUtils.unzipFile(response.body().getAbsolutePath(), unzipPath);
                        FileUtils.delete(response.body().getAbsolutePath());
                        // Here the unpacked root is listed directly, and its first entry is moved
                        // to effectDir only if it is a directory.
                        List<File> fileList = FileUtils.listFilesInDir(unzipPath);
                        if (fileList.get(0).isDirectory()) {
                            FileUtils.move(fileList.get(0), effectDir);
                        }
                        FileUtils.delete(unzipPath);
                        ConfigUtils.readConfig(effectDir.getAbsolutePath());
                        imagePaths = ConfigUtils.imagePaths;
                        String videoPath = videoFile.getAbsolutePath();
                        videoUri = Uri.parse(videoPath);
                        player = ExoPlayerFactory.newSimpleInstance(ThemeTemplatePreviewActivity.this);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ThemeTemplatePreviewActivity.this, Util.getUserAgent(ThemeTemplatePreviewActivity.this, getPackageName()));
                        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                        player.setVideoSurface(surfaceView.getHolder().getSurface());
                        player.prepare(mediaSource);
                        player.addListener(playerListener);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    File file = response.body();
                    if (file != null) {
                        file.delete();
                    }
                    downloadProgressView.setVisibility(View.GONE);
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    if (stopped == false) {
                        ToastCompat.makeText(ThemeTemplatePreviewActivity.this, "Loading error, re-enter", Toast.LENGTH_SHORT).show();
                    } else {
                        stopped = false;
                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    long currentSize = progress.currentSize; //当前已经下载的大小
                    long totalSize = progress.totalSize;     //文件的总大小
                    int progressInt = Math.round(currentSize * 1.0F / totalSize * 1.0F * 100.0F);
                    downloadProgressView.setText(String.valueOf(progressInt) + "%");
                }
            });

            downloadProgressView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        } else {
            ConfigUtils.readConfig(effectDir.getAbsolutePath());
            imagePaths = ConfigUtils.imagePaths;
            String videoPath = videoFile.getAbsolutePath();
            videoUri = Uri.parse(videoPath);
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.prepare(mediaSource);
            player.addListener(playerListener);
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes with no enter animation and the activity_out exit animation. The back key
                // does the same.
                overridePendingTransition(0, com.example.doodle.R.anim.activity_out);
            }
        });

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the video and the effect folder must exist, so tapping during a download
                // only shows a toast.
                if (FileUtils.isFileExists(videoFile) && FileUtils.isFileExists(effectDir)) {
                    // The preference is set to true before the selector opens. onActivityResult
                    // sets it back to false after launching an editor.
                    PreferenceManager.getDefaultSharedPreferences(ThemeTemplatePreviewActivity.this).edit().putBoolean("is_from_themetemplate", true).apply();
                    ImageSelectorUtils.openPhoto(ThemeTemplatePreviewActivity.this, REQUEST_CODE_SELECT_IMAGE_THEME_TEMPLATE, false, 30);
                } else {
                    ToastCompat.makeText(ThemeTemplatePreviewActivity.this, "Please wait for the resource loading to complete", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing stopped first lets error toasts show again. The player is then rebuilt from the
        // local file instead of reusing the old one.
        stopped = false;
        restartPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // There is no player while a download is still running, so this check lets resume pass
        // without starting anything.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only flags the stop. The player is paused by onPause and replaced in onRestart.
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels every OkGo request, including an unfinished template
        // download. It also drops pending slideshow ticks so no more images are decoded.
        releasePlayer();
        OkGo.getInstance().cancelAll();
        videoUri = null;
        if (slideshowHandler != null) {
            slideshowHandler.removeMessages(1);
        }
    }

    /**
     * Builds a fresh player from the local video file and starts it at position 0. videoUri is
     * rebuilt from videoFile when onDestroy cleared it or no branch set it.
     */
    private void restartPlayer() {
        releasePlayer();
        if (videoUri == null) {
            String videoPath = videoFile.getAbsolutePath();
            videoUri = Uri.parse(videoPath);
        }
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory videoDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource videoMediaSource = new ProgressiveMediaSource.Factory(videoDataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoMediaSource);
        player.addListener(playerListener);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    /**
     * Nulling the field is what the listener's null checks depend on. A second call does nothing
     * because player is then null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(playerListener);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here (returns true), so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, com.example.doodle.R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result from this screen's selector request is handled. Other results
        // go straight to the superclass.
        if (requestCode == REQUEST_CODE_SELECT_IMAGE_THEME_TEMPLATE && resultCode == RESULT_OK) {
            try {
                // This local list of picked paths hides the slideshow field of the same name, and
                // only its first entry is used.
                ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                if (imagePaths != null && imagePaths.size() > 0) {
                    // A picked image opens the photo detail screen. Anything else opens the video
                    // trim screen. Both receive the effect folder path.
                    if (SaveBitmapUtils.isImage(imagePaths.get(0))) {
                        Intent photoEditIntent = new Intent(this, ThemeTemplatePhotoDetailActivity.class);
                        photoEditIntent.putExtra("input_photo_path", imagePaths.get(0));
                        photoEditIntent.putExtra("effect_path", effectDir.getAbsolutePath());
                        startActivity(photoEditIntent);
                        overridePendingTransition(com.example.doodle.R.anim.activity_in, 0);
                    } else {
                        Intent videoEditIntent = new Intent(this, ThemeTemplateVideoTrimActivity.class);
                        videoEditIntent.putExtra("input_video_path", imagePaths.get(0));
                        videoEditIntent.putExtra("effect_path", effectDir.getAbsolutePath());
                        startActivity(videoEditIntent);
                        overridePendingTransition(com.example.doodle.R.anim.activity_in, 0);
                    }
                    // Reset only after an editor is launched. An empty result or an exception
                    // leaves the flag as the use button set it.
                    PreferenceManager.getDefaultSharedPreferences(ThemeTemplatePreviewActivity.this).edit().putBoolean("is_from_themetemplate", false).apply();
                } else {
                    ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Player callbacks that restart playback after the first ready state and at the end, start the
     * slideshow, and recover from playback errors.
     */
    public class SimpleExoplayerListen implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                // The first time the player becomes ready, it starts from the beginning and starts
                // playing. It also queues an immediate slideshow tick, so the image overlay starts
                // together with the video.
                case Player.STATE_READY:
                    // The player is null after releasePlayer, so late callbacks skip the seek. A
                    // download that finishes while the screen is stopped waits for onRestart.
                    if (player != null && !firstReadyHandled && !stopped) {
                        firstReadyHandled = true;
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    // Sent on every READY, not only the first. The handler clears pending ticks,
                    // so the extra tick merges into one chain.
                    slideshowHandler.sendEmptyMessageDelayed(1, 0);
                    break;
                // At the end of the video the player seeks to 0 and keeps playing, so the preview
                // loops.
                case Player.STATE_ENDED:
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // On a playback error the player is recreated from the local video file, if present.
            if (FileUtils.isFileExists(videoFile)) {
                restartPlayer();
            } else {
                // Without the video file the player is only released. After that the null checks
                // elsewhere skip any further player calls.
                releasePlayer();
            }
        }
    }
}
