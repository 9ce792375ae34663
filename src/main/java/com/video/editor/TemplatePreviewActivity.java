/*
 * Shows a preview of one template before the user picks media for it. The intent supplies a title,
 * a preview image path and a JSON config path, and the config supplies a video path and a clip
 * count. initViews sizes the preview to the bitmap's aspect ratio and shows one of two things: a
 * SurfaceView that plays that video in a loop through ExoPlayer, or an ImageView with the bitmap.
 * The use button writes template flags to default shared preferences and opens the photo picker
 * with request code 1002. onActivityResult then passes the chosen paths, editMode and the config's
 * base name to VideoEditActivity and resets the flags, while lifecycle and listener callbacks
 * share the single player field.
 */
package com.video.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.SaveBitmapUtils;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class TemplatePreviewActivity extends AppCompatActivity implements Player.EventListener {

    private LinearLayout backButton;
    private TextView titleView;
    private TextView useButton;

    private SurfaceView surfaceView;
    private ImageView imageView;

    private Uri videoUri;
    private SimpleExoPlayer player;

    private String templateTitle;
    private String templateVideoPath;
    private String templateImagePath;
    private String templateJsonPath;

    /**
     * Config file name without folder or extension, sent to the editor as templateJsonName.
     */
    private String templateJsonName;

    /**
     * Set to -1 each time the use button is tapped and forwarded unchanged to the editor.
     */
    private int editMode;
    /**
     * Clip count read from the config's videoSize; stays 1 when that key is never read.
     */
    private int templateVideoSize = 1;

    /**
     * Guards onPlayerError so one rebuild runs per ready period; cleared again when the player
     * reaches STATE_READY.
     */
    private boolean playbackRetried = false;

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both preferences are set before the picker opens and restored to false and 1 in
                // onActivityResult after a non-empty selection.
                PreferenceManager.getDefaultSharedPreferences(TemplatePreviewActivity.this).edit().putBoolean("is_from_template", true).apply();
                PreferenceManager.getDefaultSharedPreferences(TemplatePreviewActivity.this).edit().putInt("template_video_size", templateVideoSize).apply();

                editMode = - 1;
                // Request code 1002 must match the check in onActivityResult or the selection is
                // ignored.
                ImageSelectorUtils.openPhoto(TemplatePreviewActivity.this, 1002, false, 30);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        /** 用户的选择结果 */
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // A null data intent throws inside this try and, like an empty selection, ends in the
            // error toast instead of a crash.
            try {
                ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                if (resultList != null && resultList.size() > 0) {
                    Intent intent = new Intent(TemplatePreviewActivity.this, VideoEditActivity.class);
                    intent.putExtra("editMode", editMode);
                    intent.putExtra("templateJsonName", templateJsonName);
                    intent.putStringArrayListExtra("video_pathList", resultList);
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.anim_photo_alpha_out);

                    // Reset only after the editor has been started, returning both preferences to
                    // their defaults.
                    PreferenceManager.getDefaultSharedPreferences(TemplatePreviewActivity.this).edit().putBoolean("is_from_template", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(TemplatePreviewActivity.this).edit().putInt("template_video_size", 1).apply();
                } else {
                    try {
                        // Failures while showing the toast are swallowed, so a missing top
                        // activity does not break result handling.
                        ToastDialogUtils.showToast(TemplatePreviewActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception es) {
                    }
                }
            }catch (Exception e){


                try {
                    ToastDialogUtils.showToast(TemplatePreviewActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                            getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                } catch (Exception es) {
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startPlayer() {
        try {
            // Any earlier player is released first, so repeated calls from onRestart and
            // onPlayerError do not leave an older instance attached.
            releasePlayer();

            player = ExoPlayerFactory.newSimpleInstance(this);

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(videoSource);
            player.addListener(this);
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            // Starts from the beginning and plays at once, unlike initViews, which only prepares
            // and leaves starting to onResume.
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
        }
    }

    private void initViews() {

        Intent intent = getIntent();
        templateTitle = intent.getStringExtra("template_title");
        templateImagePath = intent.getStringExtra("template_image_path");
        templateJsonPath = intent.getStringExtra("template_json_path");

        backButton = findViewById(R.id.back_up);
        titleView = findViewById(R.id.title);
        titleView.setText(templateTitle);

        surfaceView = findViewById(R.id.surface_view);
        imageView = findViewById(R.id.image_view);

        useButton = findViewById(R.id.template_use);

        // Decoded at full size; its dimensions decide the preview shape in both branches below,
        // and an OutOfMemoryError here is caught by onCreate.
        Bitmap bitmap = BitmapFactory.decodeFile(templateImagePath);


        int nameStart = templateJsonPath.lastIndexOf("/") + 1;
        int nameEnd = templateJsonPath.lastIndexOf(".");
        templateJsonName  = templateJsonPath.subSequence(nameStart, nameEnd).toString();


        // If the read yields null or parsing fails partway, each field keeps whatever it held
        // before the failure.
        String configString = FileIOUtils.readFile2String(new File(templateJsonPath));
        if (configString != null) {
            try {
                JSONObject config = new JSONObject(configString);
                templateVideoPath = config.getString("template_video_path");
                templateVideoSize = config.getInt("videoSize");
            } catch (Exception e) {
            }
        }

        if (FileUtils.isFileExists(templateVideoPath)) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Landscape or square bitmaps fill the screen width minus 13dp per side and take
            // height from the ratio: a 1080px screen at density 3 gives 1080 - 78 = 1002, and a
            // 1920x1080 bitmap gives round(1002 / 1.7778) = 564.
            if (bitmapWidth >= bitmapHeight) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(13 * 2);
                params.height = Math.round((params.width) / ((bitmapWidth * 1.0f / bitmapHeight) * 1.0f));
                surfaceView.setLayoutParams(params);
            } else {
                // Portrait bitmaps fill the screen height minus 75dp top and bottom instead: a
                // 2160px screen at density 3 gives 2160 - 450 = 1710, and a 1080x1920 bitmap gives
                // width round(1710 / 1.7778) = 962.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(75 * 2);
                params.width = Math.round((params.height) / ((bitmapHeight * 1.0f / bitmapWidth) * 1.0f));
                surfaceView.setLayoutParams(params);
            }

            surfaceView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // From Android N on, the path is turned into a content Uri by SaveBitmapUtils; older
            // versions parse the raw path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = SaveBitmapUtils.getVideoContentUri(this, templateVideoPath);
            } else {
                videoUri = Uri.parse(templateVideoPath);
            }
            // Prepared but not started; onResume, which runs after onCreate, seeks to 0 and begins
            // playback.
            player = ExoPlayerFactory.newSimpleInstance(this);
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.prepare(videoSource);
            player.addListener(this);
        } else {

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Same sizing as the video branch, except that a square bitmap takes the height-based
            // branch here because the test is strict.
            if (bitmapWidth > bitmapHeight) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(13 * 2);
                params.height = Math.round((params.width) / ((bitmapWidth * 1.0f / bitmapHeight) * 1.0f));
                imageView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight() - ConvertUtils.dp2px(75 * 2);
                params.width = Math.round((params.height) / ((bitmapHeight * 1.0f / bitmapWidth) * 1.0f));
                imageView.setLayoutParams(params);
            }

            surfaceView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void releasePlayer() {
        try {
            // Setting player to null makes the null checks in onPause, onResume and
            // onPlayerStateChanged skip it afterwards; any exception is swallowed.
            if (player != null) {
                player.release();
                player.removeListener(this);
                player = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_template_preview);
            initViews();
            setupListeners();

            // Clears the window background so only the layout draws behind the preview.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught along with exceptions, so a failed decode or a missing
            // extra closes the screen with a toast instead of crashing.
            finish();

            try {
                ToastDialogUtils.showToast(TemplatePreviewActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);

            } catch (Exception es) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and drops its listener; videoUri is cleared along with it.
        releasePlayer();
        videoUri = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //系统按键backkey
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key mirrors the back button: same exit animation, and returning true stops
            // the default handling.
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (player != null) {
            // Only pauses; media and position stay until onResume rewinds or onRestart rebuilds.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // A playback error rebuilds the player from scratch through startPlayer, once until the
        // player gets ready again; a repeated error leaves it stopped.
        if (playbackRetried) {
            return;
        }
        playbackRetried = true;
        startPlayer();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            // Reaching READY arms the one-shot retry in onPlayerError again.
            if (playbackState == Player.STATE_READY) {
                playbackRetried = false;
            }
            // An ended video is rewound and played again, so the preview loops until paused.
            if (playbackState == Player.STATE_ENDED && player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning from the stopped state rebuilds the player entirely; onResume then also seeks
        // to 0 and plays.
        startPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Null when initViews chose the image branch and no player has been built since.
        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
    }
}
