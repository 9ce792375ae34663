/*
 * onCreate wires a ListView to names, which runs parallel to paths by index. A new thread asks
 * MediaStore for file paths, newest first, and keeps those whose file exists and that
 * isNormalEditVideo rejects. The UI thread then fills both lists together and notifies the
 * adapter. The empty view is attached only after loading.
 */
package com.video.editor.convert;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.SaveBitmapUtils;
import com.video.editor.cool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos (MediaStore, newest first) that the editor cannot open and converts
 * the one tapped through TransVideoActivity.
 */
public class UnableEditVideoListActivity extends AppCompatActivity {
    /**
     * Kept parallel: names.get(i) is the file name of paths.get(i), and both are changed only on
     * the UI thread.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unable_edit_video_list);
        ListView list = findViewById(R.id.convert_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_unable_edit_video, R.id.convert_video_name, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes paths, which is valid because names was filled in the
            // same order.
            startActivity(new Intent(this, TransVideoActivity.class).putExtra("saved_media_file", paths.get(position)));
            overridePendingTransition(R.anim.activity_in, 0);
        });
        findViewById(R.id.back_up).setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        });
        new Thread(() -> {
            List<String> found = new ArrayList<>();
            try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path, or whose file no longer exists, are skipped.
                    if (path != null && new File(path).exists() && !SaveBitmapUtils.isNormalEditVideo(path)) {
                        found.add(path);
                    }
                }
            } catch (Exception e) {
            }
            runOnUiThread(() -> {
                paths.addAll(found);
                for (String path : found) {
                    names.add(new File(path).getName());
                }
                adapter.notifyDataSetChanged();
                // Attached only now, so the empty message does not show while the query is
                // running.
                list.setEmptyView(findViewById(R.id.convert_empty));
            });
        }).start();
    }
}
