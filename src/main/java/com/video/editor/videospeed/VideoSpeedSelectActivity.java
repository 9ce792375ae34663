package com.video.editor.videospeed;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbetec.imageselector.utils.ImageSelectorUtils;

import java.util.ArrayList;

/**
 * Picks one video and opens it in VideoSpeedActivity; closes either way.
 */
public class VideoSpeedSelectActivity extends AppCompatActivity {
    private static final int REQUEST_SELECT_VIDEO = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ImageSelectorUtils.openVideo(this, REQUEST_SELECT_VIDEO, true, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("select_result");
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            startActivity(new Intent(this, VideoSpeedActivity.class).putExtra("input_file_path", paths.get(0)));
        }
        finish();
    }
}
