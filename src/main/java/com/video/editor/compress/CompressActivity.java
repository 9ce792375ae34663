package com.video.editor.compress;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbetec.imageselector.utils.ImageSelectorUtils;

import java.util.ArrayList;

/**
 * Picks one video and opens it in VideoCompressActivity; closes either way.
 */
public class CompressActivity extends AppCompatActivity {
    private static final int REQUEST_SELECT_VIDEO = 1008;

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
            startActivity(new Intent(this, VideoCompressActivity.class).putExtra("saved_media_file", paths.get(0)));
        }
        finish();
    }
}
