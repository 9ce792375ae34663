/*
 * Shows, in a three-column grid, the picture files found in the folder under the app's external
 * files directory that carries the base name (no extension) of the path passed as input_file_path.
 * The folder is listed, only entries SaveBitmapUtils.isImage accepts are kept, and the sorted
 * paths go to ImageProductionActivity.ThumbAdapter. The folder name heads the screen, and the
 * empty notice shows when nothing qualifies.
 */
package com.image.singleselector;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.SaveBitmapUtils;
import com.blankj.utilcode.util.FileUtils;
import com.video.editor.cool.R;
import com.video.editor.gallery.ImageProductionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The burst photos of the work at input_file_path: the pictures in the app's folder named after it.
 */
public class BurstActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_production);
        String name = FileUtils.getFileNameNoExtension(getIntent().getStringExtra("input_file_path"));
        ArrayList<String> photos = new ArrayList<>();
        // listFiles gives null when the folder is missing or can't be read, and the check below
        // turns that into an empty grid.
        File[] files = new File(getExternalFilesDir(null), name).listFiles();
        if (files != null) {
            for (File file : files) {
                if (SaveBitmapUtils.isImage(file.getPath())) {
                    photos.add(file.getPath());
                }
            }
        }
        // Sorting full paths that share one folder orders them by file name as text, so "10.jpg"
        // comes before "2.jpg".
        Collections.sort(photos);
        ((TextView) findViewById(R.id.production_folder_name)).setText(name);
        findViewById(R.id.production_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView grid = findViewById(R.id.production_images);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new ImageProductionActivity.ThumbAdapter(photos, null));
        findViewById(R.id.production_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
