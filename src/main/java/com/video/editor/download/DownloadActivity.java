/*
 * The start button reads the link, and OkHttp's HttpUrl parses it. The saved name is a timestamp
 * plus the extension of the URL's last path segment when isVideo accepts it, else .mp4. OkGo
 * downloads into a private download folder. convertResponse then copies that file to DCIM, deletes
 * it and returns the DCIM file, after which onSuccess or onError closes the dialog. Requests are
 * tagged with the activity and cancelled in onDestroy.
 */
package com.video.editor.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ShareActivity;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.base.common.utils.VideoProgressDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.video.editor.cool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Downloads the video at the link the user gives into DCIM/CoolVideoEditor, showing the progress,
 * and opens it in ShareActivity.
 */
public class DownloadActivity extends AppCompatActivity {
    private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private VideoProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        findViewById(R.id.back_up).setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        });
        findViewById(R.id.download_start).setOnClickListener(v ->
                download(((EditText) findViewById(R.id.download_link)).getText().toString().trim()));
    }

    private void download(String link) {
        // Null when the text is not an http or https URL, e.g. when the scheme is missing.
        HttpUrl url = HttpUrl.parse(link);
        if (url == null) {
            showError();
            return;
        }
        List<String> segments = url.pathSegments();
        // The name of the last path part, e.g. clip.mov for a link ending in /videos/clip.mov.
        String last = segments.get(segments.size() - 1);
        String name = "Cool_VID_" + fileNameFormat.format(new Date())
                + (SaveBitmapUtils.isVideo(last) ? last.substring(last.lastIndexOf('.')) : ".mp4");
        // Only a path here; the file itself is written by the copy in convertResponse.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor" + File.separator + name);
        progressDialog = new VideoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.download_progress));
        progressDialog.show();
        // The temporary download uses the same name as the final file, inside the private download
        // folder.
        OkGo.<File>get(url.toString()).tag(this).execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "download", name) {
            @Override
            public File convertResponse(okhttp3.Response response) throws Throwable {
                // The super call writes the response body to the temporary file and reports
                // progress while it does.
                File temp = super.convertResponse(response);
                SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(DownloadActivity.this, temp.getPath(), name, "CoolVideoEditor");
                temp.delete();
                // The DCIM file is returned as the response body that onSuccess receives.
                return saved;
            }

            @Override
            public void downloadProgress(Progress progress) {
                if (progress.totalSize > 0) {
                    // Long arithmetic, multiplied before dividing; e.g. 5 MB of 20 MB gives 25.
                    // When the total size is unknown (0 or less), the bar is left as it is.
                    progressDialog.setProgress((int) (progress.currentSize * 100 / progress.totalSize));
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                progressDialog.dismiss();
                SaveBitmapUtils.videoUpdate(getApplicationContext(), saved.getPath());
                Intent videoShareIntent = new Intent(DownloadActivity.this, ShareActivity.class);
                videoShareIntent.putExtra("extra_output", saved.getPath());
                videoShareIntent.putExtra("enter_from_camera", false);
                startActivity(videoShareIntent);
                overridePendingTransition(R.anim.activity_in, 0);
                finish();
            }

            @Override
            public void onError(Response<File> response) {
                progressDialog.dismiss();
                showError();
            }
        });
    }

    private void showError() {
        ToastDialogUtils.showToast(this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download still running, so its callbacks do not reach a destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
