/*
 * Shows a preview of a downloadable theme video and, on request, hands the theme on to an image
 * picker and then the video editor. initViews reads the theme title and URLs from the launching
 * intent, caches the theme JSON, and either plays a cached MP4 under the app's external "Theme"
 * directory or downloads it first and plays it once it is complete. One listener instance is
 * shared by every player the screen builds; it starts playback when ready, loops at the end, and
 * rebuilds the player once on an error. The lifecycle callbacks share the paused and stopped flags
 * with that listener and with the download callbacks, so playback and error toasts follow whether
 * the screen is visible.
 */
package com.video.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.common.loading.RotateLoading;
import com.base.common.utils.ToastDialogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;

import java.io.File;
import java.util.ArrayList;

public class ThemePreviewActivity extends AppCompatActivity {

    /**
     * Replaced rather than reused: each rebuild goes through releasePlayer first, and the field is
     * null between a release and the next build.
     */
    private SimpleExoPlayer player;

    private FrameLayout videoFrame;

    private RotateLoading loadingView;

    private TextView downloadProgressView;

    private SurfaceView surfaceView;

    /**
     * The final local copy, named after the theme JSON file with an .mp4 extension; it only
     * appears once a download has fully succeeded, because the data is first written to temp.mp4.
     */
    private File themeVideoFile;

    private SimpleExoplayerListen playerListener;

    private LinearLayout backButton;

    private TextView titleView;

    private TextView useThemeButton;

    private String themeTitle;

    private String themeVideoUrl;

    private String themeJsonUrl;

    /**
     * Starts as the remote video URL and switches to the local file path once that file exists, so
     * a rebuild before the download ends streams from the network.
     */
    private Uri videoUri;

    /**
     * Set to -1 just before the picker opens and passed unchanged to VideoEditActivity as
     * "editMode".
     */
    private int editMode;

    /**
     * Set in onStop and cleared in onRestart or by a download error; while set, a download error
     * shows no toast.
     */
    private boolean stopped = false;

    /**
     * Set between onPause and onResume, so a player that becomes ready in the background does not
     * start playing.
     */
    private boolean paused = false;

    /**
     * Allows exactly one rebuild per failure streak; the listener clears it on STATE_READY.
     */
    private boolean playbackRetried = false;

    /**
     * The base name shared by the cached JSON, the cached MP4 and the "themeJsonName" extra sent
     * to the editor.
     */
    private String themeJsonName;

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        useThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor is offered only once FileUtils.isFileExists accepts the local video; otherwise
                // the user is asked to wait.
                if (FileUtils.isFileExists(themeVideoFile)) {
                    // Raised before the picker opens and lowered in onActivityResult only after
                    // the editor has been launched.
                    PreferenceManager.getDefaultSharedPreferences(ThemePreviewActivity.this).edit().putBoolean("is_from_theme", true).apply();
                    editMode = -1;
                    // Request code 1002 must match the check in onActivityResult, or the picked
                    // images are ignored.
                    ImageSelectorUtils.openPhoto(ThemePreviewActivity.this, 1002, false, 30);
                } else {
                    try {
                        // Wrapped so that any exception while finding the top activity's decor
                        // view just drops the toast instead of crashing; every toast in this class
                        // is guarded the same way.
                        ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), "Please wait for the resource loading to complete", ToastDialogUtils.Toast_LENGTH);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Used by onRestart and by the error retry, it always builds a fresh player and, unlike the
     * players built in initViews, starts at position 0 with play-when-ready set right away.
     */
    private void startPlayback() {
        releasePlayer();
        // Only onDestroy nulls videoUri, so this fallback to the local path applies when the
        // screen is rebuilt after that.
        if (videoUri==null) {
            videoUri = Uri.parse(themeVideoFile.getAbsolutePath());
        }
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(playerListener);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    private void initViews() {
        playerListener = new SimpleExoplayerListen();
        Intent intent = getIntent();
        themeTitle = intent.getStringExtra("theme_title");
        themeVideoUrl = intent.getStringExtra("theme_video_url");
        themeJsonUrl = intent.getStringExtra("theme_json_url");
        backButton = findViewById(R.id.back_up);
        titleView = findViewById(R.id.title);
        titleView.setText(themeTitle);
        videoUri = Uri.parse(themeVideoUrl);
        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        loadingView = findViewById(R.id.progress);
        useThemeButton = findViewById(R.id.theme_use);
        downloadProgressView = findViewById(R.id.download_progress);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Fits the surface to the screen width less 26dp with a 16:9 height: on a 1080px screen at
        // density 3, width is 1080 - 78 = 1002 and height is round(1002 / 1.7777778) = 564.
        frameLayoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px((float) 26);
        frameLayoutParams.height = Math.round(((float) frameLayoutParams.width) / 1.7777778f);
        // 17 is Gravity.CENTER.
        frameLayoutParams.gravity = 17;
        surfaceView.setLayoutParams(frameLayoutParams);
        // Takes the text between the last slash and the last dot, so ".../themes/summer.json"
        // gives "summer"; a URL whose last dot comes before its last slash makes subSequence
        // throw, which onCreate catches by finishing the activity.
        int startIndex = themeJsonUrl.lastIndexOf("/") + 1;
        int endIndex = themeJsonUrl.lastIndexOf(".");
        themeJsonName = themeJsonUrl.subSequence(startIndex, endIndex).toString();
        // The theme JSON is fetched only when FileIOUtils.readFile2String gives null for the cached path, and it
        // is written back to that same path.
        if (FileIOUtils.readFile2String(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Theme" + File.separator + themeJsonName + ".json")) == null) {
            OkGo.get(themeJsonUrl).execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body().toString();
                    if (result != null) {
                        File file = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Theme" + File.separator + themeJsonName + ".json");
                        FileIOUtils.writeFileFromString(file, result);
                    }
                }
            });
        }
        // The existence check below chooses between playing the cached file at once and
        // downloading it.
        themeVideoFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Theme", themeJsonName + ".mp4");
        if (themeVideoFile.exists()) {
            videoUri = Uri.parse(themeVideoFile.getAbsolutePath());
            // The surface is attached before prepare, and no play-when-ready is set here; the
            // listener starts playback once the player is ready.
            player = ExoPlayerFactory.newSimpleInstance(this);
            DataSource.Factory dataSourceFactory2 = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            MediaSource videoSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory2).createMediaSource(videoUri);
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.prepare(videoSource2);
            player.addListener(playerListener);
        } else {
            // Downloads into temp.mp4 rather than the final name, so a partial file never passes
            // the checks against themeVideoFile.
            OkGo.get(themeVideoUrl).execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Theme", "temp.mp4") {
                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Percentage of bytes received, for example 512 of 2048 bytes gives round(0.25
                    // * 100) = 25%.
                    int persent = Math.round((((float) progress.currentSize) * 1.0f) / (((float) progress.totalSize) * 1.0f) * 100.0f);
                    downloadProgressView.setText(String.valueOf(persent) + "%");
                }

                @Override
                public void onSuccess(Response<File> response) {
                    downloadProgressView.setVisibility(View.GONE);
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    // The copy to the final name happens before the temp file is deleted and
                    // before the new player points at the local path.
                    FileUtils.copy(response.body(), themeVideoFile);
                    File tempFile = response.body();
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    videoUri = Uri.parse(themeVideoFile.getAbsolutePath());
                    // Drops any player that startPlayback may have built meanwhile from the remote
                    // URL, so only the player reading the local file remains.
                    releasePlayer();
                    player = ExoPlayerFactory.newSimpleInstance(ThemePreviewActivity.this);
                    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(ThemePreviewActivity.this, Util.getUserAgent(ThemePreviewActivity.this, getPackageName()));
                    MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                    player.setVideoSurface(surfaceView.getHolder().getSurface());
                    player.prepare(videoSource);
                    player.addListener(playerListener);
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    // Removes any partial temp file so a later attempt starts clean.
                    File tempFile = response.body();
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    downloadProgressView.setVisibility(View.GONE);
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    // An error while the screen is stopped is not shown, and the flag is reset so
                    // the next error is.
                    if (!stopped) {
                        try {
                            ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                        } catch (Exception e) {
                        }
                    } else {
                        stopped = false;
                    }
                }
            });
            downloadProgressView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    /**
     * Clears the field so later null checks and the listener's guards see that no player is live.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(playerListener);
            player = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled picker or another request code falls straight
        // through to super.
        if (requestCode == 1002 && resultCode == -1) {
            try {
                // A null data intent throws here, and the outer catch turns that into the same
                // error toast as an empty selection.
                ArrayList<String> datas = data.getStringArrayListExtra("select_result");
                if (datas != null && datas.size() > 0) {
                    Intent intent = new Intent(this, VideoEditActivity.class);
                    intent.putExtra("editMode", editMode);
                    intent.putExtra("themeJsonName", themeJsonName);
                    intent.putStringArrayListExtra("video_pathList", datas);
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.anim_photo_alpha_out);
                    PreferenceManager.getDefaultSharedPreferences(ThemePreviewActivity.this).edit().putBoolean("is_from_theme", false).apply();
                } else {
                    try {
                        ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                try {
                    ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                } catch (Exception e2) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Catches OutOfMemoryError as well as exceptions from layout inflation and initViews, and
        // closes the screen with an error toast instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_theme_preview);
            initViews();
            setClickListeners();
            // Removing the window background after the layout is set means the window draws no
            // background behind the content.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            try {
                ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), ThemePreviewActivity.this.getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
            } catch (Exception e2) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Cancels every request on the shared OkGo instance, which stops the JSON fetch and the
        // video download if either is still running.
        OkGo.getInstance().cancelAll();
        videoUri = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK; Back closes with the same exit animation as the on-screen back
        // button.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        overridePendingTransition(0, R.anim.activity_out);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        paused = true;
        if (player != null) {
            // Only pauses playback; the player and its surface stay in place until onRestart
            // rebuilds them.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing the flag here means a download error after returning shows its toast again.
        stopped = false;
        try {
            // Rebuilds the player because the surface may not have survived the stop; playback
            // resumes from the beginning, not from the paused position.
            startPlayback();
        } catch (Exception e) {
            try {
                ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e2) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        paused = false;
        if (player != null) {
            // Resumes a player kept across a pause that did not reach onStop; after a stop,
            // onRestart has already built a new one.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * A single instance is created in initViews and attached to every player, so its callbacks
     * always act on the current value of the player field, not on the player that raised the
     * event.
     */
    public class SimpleExoplayerListen implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            switch (playbackState) {
                // This is what starts the players built in initViews, which never call
                // setPlayWhenReady themselves.
                case Player.STATE_READY:
                    // Reaching ready ends the failure streak, so a later error gets its own
                    // rebuild.
                    playbackRetried = false;
                    if (player != null && !paused) {
                        player.setPlayWhenReady(true);
                    }
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_ENDED:
                    // loop the preview from the start
                    if (player != null) {
                        // The guard matters because releasePlayer may have cleared the field while
                        // events were still arriving.
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    break;
                case Player.STATE_IDLE:
                    break;
                default:
                    break;
            }
        }

        /**
         * A playback error rebuilds the player once; a failure while rebuilding, or a repeated
         * error before the player gets ready again, is shown as a toast.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (playbackRetried) {
                try {
                    ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
                } catch (Exception e2) {
                }
                return;
            }
            // Set before startPlayback, so an error raised by the rebuilt player before it is
            // ready goes to the toast branch instead of rebuilding again.
            playbackRetried = true;
            try {
                startPlayback();
            } catch (Exception e) {
                try {
                    ToastDialogUtils.showToast(ThemePreviewActivity.this,ActivityUtils.getTopActivity().getWindow().getDecorView(), "Play Error!", ToastDialogUtils.Toast_LENGTH);
                } catch (Exception e2) {
                }
            }
        }
    }
}
