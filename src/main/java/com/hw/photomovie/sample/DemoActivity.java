/*
 * onCreate wires the buttons, and onResume and onPause start and stop both the photo cycle on the
 * main-thread handler and the preview music. Music comes in two steps: the picker's result opens
 * the crop screen, and the crop result replaces the MediaPlayer with one that loops the cropped
 * file at its chosen volume. Saving builds one ffmpeg command from the photos and the music and
 * runs it on a worker thread into a private temp file. A successful result is copied to the public
 * folder, and the main thread then dismisses the progress dialog and opens the share screen.
 */
package com.hw.photomovie.sample;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.ShareActivity;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.hw.photomovie.R;
import com.hw.photomovie.crop.MusicCropActivity;
import com.video.music.NewMusicActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The slideshow: plays the picked photos ("photo_pathList") one after another, takes music from the music picker
 * and the crop screen, and saves the movie with its music as an mp4 in DCIM/CoolVideoEditor.
 */
public class DemoActivity extends AppCompatActivity {
    /** How long each photo shows, in the preview and in the saved movie. */
    public static final int PHOTO_TIME_MS = 3000;
    /**
     * Request codes that tell the music picker's result apart from the crop screen's in
     * onActivityResult.
     */
    private static final int REQUEST_MUSIC = 2002;
    private static final int REQUEST_MUSIC_CROP = 2003;
    /**
     * Side in pixels of the square frame each photo is fitted into in the saved movie.
     */
    private static final int MOVIE_SIZE = 720;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<String> photoPaths;
    private ImageView photoView;
    private TextView musicText;
    /**
     * Index of the next photo to show, which wraps to 0 after the last.
     */
    private int photoIndex;
    private String musicPath;
    /**
     * Volume from the crop screen, used both for the preview player and for the saved audio.
     */
    private float musicVolume = 1f;
    private MediaPlayer musicPlayer;
    /**
     * Set while a save runs, so repeated taps on save start only one encode; it is cleared on the
     * main thread when the save ends.
     */
    private boolean saving;

    private final Runnable showNextPhoto = new Runnable() {
        @Override
        public void run() {
            // Shows the current photo, then advances the index and schedules itself again, so with
            // 3 photos the order is 0, 1, 2, 0, one every three seconds.
            Glide.with(DemoActivity.this).load(photoPaths.get(photoIndex)).into(photoView);
            photoIndex = (photoIndex + 1) % photoPaths.size();
            handler.postDelayed(this, PHOTO_TIME_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPaths = getIntent().getStringArrayListExtra("photo_pathList");
        // Without photos there is nothing to play or save, so the screen closes before any view is
        // set up.
        if (photoPaths == null || photoPaths.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_demo);
        photoView = findViewById(R.id.demo_photo);
        musicText = findViewById(R.id.demo_music_name);
        findViewById(R.id.demo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        findViewById(R.id.demo_add_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DemoActivity.this, NewMusicActivity.class), REQUEST_MUSIC);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });
        findViewById(R.id.demo_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saving) {
                    saving = true;
                    saveMovie();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting starts the cycle at once with the photo after the last one shown; onPause
        // removes it so it never runs while the screen is hidden.
        handler.post(showNextPhoto);
        if (musicPlayer != null) {
            // The player is set only after a crop, so no music plays before that.
            musicPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(showNextPhoto);
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            // Releasing frees the player's native resources, and clearing the field keeps later
            // calls from using the released player.
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves everything unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MUSIC) {
            ArrayList<String> audios = data.getStringArrayListExtra("audio_data_list");
            if (audios == null || audios.isEmpty()) {
                ToastDialogUtils.showToast(this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                return;
            }
            // The crop screen reads the movie's length from this static.
            ConfigUtils.sMusicCropTime = (long) photoPaths.size() * PHOTO_TIME_MS;
            // Only the first picked audio is cropped; with 4 photos the crop screen was told a
            // length of 4 * 3000 = 12000 ms.
            Intent intent = new Intent(this, MusicCropActivity.class);
            intent.putExtra("music_crop_input_path", audios.get(0));
            startActivityForResult(intent, REQUEST_MUSIC_CROP);
            overridePendingTransition(R.anim.activity_in, 0);
        } else if (requestCode == REQUEST_MUSIC_CROP && data.getStringExtra("music_crop_output_path") != null
                && new File(data.getStringExtra("music_crop_output_path")).exists()) {
            // Reached only when the crop output file exists, so a missing file keeps the previous
            // music.
            musicPath = data.getStringExtra("music_crop_output_path");
            musicVolume = data.getFloatExtra("music_crop_output_path_volume", 1f);
            musicText.setText(new File(musicPath).getName());
            musicText.setVisibility(View.VISIBLE);
            // The old player is released before the new one replaces it.
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            try {
                // prepare reads the file synchronously on the main thread. On any failure the new
                // player is released and there is no preview music, though musicPath stays set and
                // saving still uses it.
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(musicPath);
                musicPlayer.setLooping(true);
                musicPlayer.setVolume(musicVolume, musicVolume);
                musicPlayer.prepare();
            } catch (Exception e) {
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }

    /** Encodes the photos, each PHOTO_TIME_MS long and fitted into a square, with the music looped over the whole movie. */
    private void saveMovie() {
        // Total length in ms, for example 15000 for 5 photos, used for the progress dialog and as
        // the output's -t.
        final int total = photoPaths.size() * PHOTO_TIME_MS;
        ProgressDialogUtils.showProgressDialogWithDuration(this, total, getString(R.string.slideshow_saving));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Per-photo duration in seconds, in the form ffmpeg expects: 3000 ms gives "3.0".
                String seconds = String.valueOf(PHOTO_TIME_MS / 1000f);
                // -xerror: a photo ffmpeg cannot decode fails the job instead of looping for ever.
                List<String> cmd = new ArrayList<>(Arrays.asList("-xerror"));
                StringBuilder filter = new StringBuilder();
                StringBuilder concat = new StringBuilder();
                for (int i = 0; i < photoPaths.size(); i++) {
                    // Each photo becomes an input looped as a still image for its duration, so
                    // photo i is ffmpeg input i.
                    cmd.add("-loop"); cmd.add("1"); cmd.add("-t"); cmd.add(seconds); cmd.add("-i"); cmd.add(photoPaths.get(i));
                    // Each input is scaled to fit inside 720x720 while keeping its shape, padded
                    // to the square with the image centred, and given square pixels, 25 fps and
                    // yuv420p, so the concat filter receives matching streams.
                    filter.append('[').append(i).append(":v]scale=").append(MOVIE_SIZE).append(':').append(MOVIE_SIZE)
                            .append(":force_original_aspect_ratio=decrease,pad=").append(MOVIE_SIZE).append(':').append(MOVIE_SIZE)
                            .append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25,format=yuv420p[v").append(i).append("];");
                    concat.append("[v").append(i).append(']');
                }
                // With 2 photos the graph ends in [v0][v1]concat=n=2:v=1:a=0[v], which joins the
                // clips into one video with no audio.
                filter.append(concat).append("concat=n=").append(photoPaths.size()).append(":v=1:a=0[v]");
                if (musicPath != null) {
                    // The music is looped without end and must come after the photos, because its
                    // input index is the photo count; the final -t cuts it to the movie's length.
                    cmd.add("-stream_loop"); cmd.add("-1"); cmd.add("-i"); cmd.add(musicPath);
                }
                cmd.add("-filter_complex"); cmd.add(filter.toString()); cmd.add("-map"); cmd.add("[v]");
                if (musicPath != null) {
                    // Input number photoPaths.size() is the music, so 3 photos make it "3:a"; its
                    // volume is scaled by the crop setting and it is encoded as AAC.
                    cmd.add("-map"); cmd.add(photoPaths.size() + ":a"); cmd.add("-filter:a"); cmd.add("volume=" + musicVolume);
                    cmd.add("-c:a"); cmd.add("aac");
                }
                // The encode writes to app-private external storage first, and -y overwrites any
                // temp file left by an earlier save.
                final String tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "slideshow_temp.mp4";
                cmd.add("-t"); cmd.add(String.valueOf(total / 1000f)); cmd.add("-y"); cmd.add(tempPath);
                // FFmpeg.execute blocks this worker thread until the encode ends, and 0 means
                // success.
                final int rc = FFmpeg.execute(cmd.toArray(new String[0]));
                // The public file name carries the local time to the second in the yyyyMMdd_HHmmss
                // pattern, so saves made in different seconds do not collide.
                final String name = "Cool_VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
                // Built from the same folder name and file name that are passed to the copy below.
                final String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + File.separator + "CoolVideoEditor" + File.separator + name;
                if (rc == 0) {
                    // Only a successful encode is copied out and passed to videoUpdate.
                    SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(DemoActivity.this, tempPath, name, "CoolVideoEditor");
                    SaveBitmapUtils.videoUpdate(getApplicationContext(), outputPath);
                }
                // The temp file is deleted whether or not the encode succeeded.
                FileUtils.delete(tempPath);
                // UI work returns to the main thread, and saving is reset there so a failed save
                // can be retried.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissProgressDialog();
                        saving = false;
                        if (rc != 0) {
                            ToastDialogUtils.showToast(DemoActivity.this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                            return;
                        }
                        // On success the share screen opens on the saved movie's path.
                        Intent intent = new Intent(DemoActivity.this, ShareActivity.class);
                        intent.putExtra("extra_output", outputPath);
                        intent.putExtra("enter_from_camera", false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                });
            }
        }).start();
    }
}
