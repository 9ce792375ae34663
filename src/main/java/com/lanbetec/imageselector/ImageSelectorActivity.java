/*
 * Runs the media picker. The intent's extras choose videos or photos, single or multiple mode, and
 * a cap. The grid starts empty while a background thread queries MediaStore and posts the list to
 * the adapter on the UI thread. The selected list is shared by reference with ImageAdapter, so
 * onImageClick edits it and then redraws the grid and the confirm label. returnResult puts a copy
 * of the selection in the select_result extra with RESULT_OK and closes.
 */
package com.lanbetec.imageselector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbetec.imageselector.adapter.ImageAdapter;
import com.lanbetec.imageselector.entry.Image;
import com.video.editor.cool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos or photos from MediaStore, newest first. A single pick returns at the
 * first tap; otherwise up to the maximum are marked and returned with the confirm button.
 */
public class ImageSelectorActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO = "is_video";
    public static final String EXTRA_SINGLE = "is_single";
    public static final String EXTRA_MAX = "max_select_count";

    /**
     * Paths in the order they were picked. The adapter reads this same list to draw the marks, so
     * it is never replaced, only changed in place.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private ImageAdapter adapter;
    private TextView confirmButton;
    private boolean isSingle;
    private int maxSelectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        final boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        isSingle = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        // Values below 1 become 1, so a missing, zero or negative extra (e.g. -3) still allows one
        // pick.
        maxSelectCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
        ((TextView) findViewById(R.id.selector_title)).setText(video ? "Videos" : "Photos");
        confirmButton = findViewById(R.id.selector_confirm);
        confirmButton.setVisibility(isSingle ? TextView.GONE : TextView.VISIBLE);
        // A tap with nothing picked is ignored. updateConfirm also disables the button in that
        // state.
        confirmButton.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                returnResult();
            }
        });
        findViewById(R.id.selector_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.selector_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageAdapter(this, selected, this::onImageClick);
        list.setAdapter(adapter);
        // Called once before loading, so the label reads "Done (0/max)" and the button starts
        // disabled.
        updateConfirm();
        // The query runs off the main thread. Its result is posted back because the adapter and
        // RecyclerView may only be touched on the UI thread.
        new Thread(() -> {
            final List<Image> images = loadImages(video);
            runOnUiThread(() -> adapter.setImages(images));
        }).start();
    }

    private List<Image> loadImages(boolean video) {
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // DATA is column 0 for both tables, and only videos add DURATION as column 1, which is why
        // getLong(1) is read only for videos.
        String[] columns = video ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA};
        List<Image> images = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped, so the grid
                // lists only files present at query time.
                if (path != null && new File(path).exists()) {
                    // Photos get duration 0, which makes the adapter hide the length label.
                    images.add(new Image(path, video ? cursor.getLong(1) : 0));
                }
            }
        } catch (Exception e) {
            // A failing query leaves whatever rows were read before it, so the picker shows that
            // partial or empty list.
            e.printStackTrace();
        }
        return images;
    }

    private void onImageClick(Image image) {
        String path = image.getPath();
        if (isSingle) {
            // In single mode a tap replaces any selection and returns at once.
            selected.clear();
            selected.add(path);
            returnResult();
            return;
        }
        // remove returns true when the path was already picked, so a second tap unmarks it.
        // Otherwise the path is added unless the cap is reached: with max 3 and three picked, a
        // fourth tap only shows the toast.
        if (!selected.remove(path)) {
            if (selected.size() >= maxSelectCount) {
                Toast.makeText(this, "You can pick up to " + maxSelectCount, Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        // The whole grid is redrawn because positions of the changed cells are not tracked here.
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirmButton.setText("Done (" + selected.size() + "/" + maxSelectCount + ")");
        confirmButton.setEnabled(!selected.isEmpty());
    }

    private void returnResult() {
        // A new list is put in the result, so it does not share the list the adapter reads.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(selected)));
        finish();
    }
}
