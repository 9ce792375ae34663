/*
 * onCreate reads the input path and starts convert only on a first creation. convert shows a
 * dialog the user cannot cancel, then runs FFprobe and FFmpeg on a new thread, writing a temporary
 * convert.mp4 in app-private external storage. On success it copies that file to DCIM under a
 * timestamped name, and it deletes the temporary file either way. Back on the UI thread it shows
 * an error toast, or it refreshes the media entry and opens ShareActivity. The FFmpeg statistics
 * callback is global Config state, set before the run and cleared after it.
 */
package com.video.editor.convert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.ShareActivity;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.base.common.utils.VideoProgressDialog;
import com.video.editor.cool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts the video in saved_media_file through FFmpeg into an H.264/AAC mp4 that the editor can
 * open, saves it in DCIM/CoolVideoEditor and opens it in ShareActivity.
 */
public class TransVideoActivity extends AppCompatActivity {
    /**
     * Date-and-time pattern to the second, used in the saved file's name.
     */
    private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private VideoProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_video);
        String input = getIntent().getStringExtra("saved_media_file");
        findViewById(R.id.back_up).setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        });
        if (input == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.trans_video_name)).setText(new File(input).getName());
        // Skipped on recreation, so a conversion is not started twice for one launch.
        if (savedInstanceState == null) {
            convert(input);
        }
    }

    private void convert(String input) {
        progressDialog = new VideoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.convert_progress));
        progressDialog.show();
        // Fixed name; each run overwrites the previous temporary file, since FFmpeg gets "-y".
        String output = getExternalFilesDir(null).getAbsolutePath() + File.separator + "convert.mp4";
        new Thread(() -> {
            MediaInformation info = FFprobe.getMediaInformation(input);
            // FFprobe reports the duration as text in seconds; with no information the value is 0,
            // and progress updates stay off.
            double seconds = info == null || info.getDuration() == null ? 0 : Double.parseDouble(info.getDuration());
            if (seconds > 0) {
                // getTime is in milliseconds, so the percent is ms * 100 / (seconds * 1000) = ms /
                // (10 * seconds); e.g. 15000 ms into a 30 s video gives 50.
                Config.enableStatisticsCallback(s -> runOnUiThread(() -> progressDialog.setProgress((int) (s.getTime() / (10 * seconds)))));
            }
            // even sides for yuv420p; subtitles dropped (mp4 takes no bitmap ones)
            int rc = FFmpeg.execute(new String[]{"-y", "-i", input, "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "libx264",
                    "-pix_fmt", "yuv420p", "-c:a", "aac", "-sn", output});
            // Cleared so that later FFmpeg runs do not call back into this activity's dialog.
            Config.enableStatisticsCallback(null);
            // The name is built once and used both for the copy and for the path opened later, so
            // the two match.
            String name = "Cool_VID_" + fileNameFormat.format(new Date()) + ".mp4";
            if (rc == Config.RETURN_CODE_SUCCESS) {
                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(this, output, name, "CoolVideoEditor");
            }
            // Deleted whether or not the conversion succeeded.
            new File(output).delete();
            runOnUiThread(() -> {
                progressDialog.dismiss();
                if (rc != Config.RETURN_CODE_SUCCESS) {
                    ToastDialogUtils.showToast(this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    return;
                }
                // Rebuilt from the same DCIM folder and name that were passed to the copy.
                String saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + File.separator + "CoolVideoEditor" + File.separator + name;
                SaveBitmapUtils.videoUpdate(getApplicationContext(), saved);
                Intent videoShareIntent = new Intent(this, ShareActivity.class);
                videoShareIntent.putExtra("extra_output", saved);
                videoShareIntent.putExtra("enter_from_camera", false);
                startActivity(videoShareIntent);
                overridePendingTransition(R.anim.activity_in, 0);
                // Closing here means Back from the share screen skips this screen.
                finish();
            });
        }).start();
    }
}
