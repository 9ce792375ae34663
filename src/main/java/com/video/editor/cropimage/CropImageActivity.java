/*
 * Keeps a crop rectangle in bitmap pixels with the area's aspect ratio, starting as the largest
 * centred one. When the container is laid out, the image view is resized to the area's shape
 * fitted inside it. Every layout of the image then calls show, which maps the crop rectangle onto
 * the whole view with a matrix. Dragging moves the rectangle against the finger, clamped inside
 * the bitmap, and save cuts it out, scales it and writes it.
 */
package com.video.editor.cropimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.video.editor.cool.R;

import java.io.File;

/**
 * Crops the picture extra_file_path to the shape of extra_area_width x extra_area_height: the largest
 * such part of it, centred, which the user drags into place. Done saves that part at the area's size
 * as ext/crop_<time>.jpg and leaves its path in the pref final_crop_image_path.
 */
public class CropImageActivity extends AppCompatActivity {
    private Bitmap bitmap;
    private ImageView image;
    /**
     * Output size taken from the extras; it also fixes the aspect ratio of the crop and of the
     * view.
     */
    private int areaWidth, areaHeight;
    /** The part of the picture kept, in its pixels. */
    private final RectF crop = new RectF();
    private final Matrix matrix = new Matrix();
    /**
     * Last touch point in view pixels, updated on every event, so a new drag measures from its own
     * down point.
     */
    private float lastX, lastY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        String path = getIntent().getStringExtra("extra_file_path");
        areaWidth = getIntent().getIntExtra("extra_area_width", 0);
        areaHeight = getIntent().getIntExtra("extra_area_height", 0);
        bitmap = path == null ? null : ConfigUtils.getBitmapByPath(this, path);
        if (bitmap == null || areaWidth <= 0 || areaHeight <= 0) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // e.g. a 1000x800 bitmap and a 500x500 area give min(2, 1.6) = 1.6, an 800x800 crop, then
        // an offset of (100, 0).
        float scale = Math.min((float) bitmap.getWidth() / areaWidth, (float) bitmap.getHeight() / areaHeight);
        crop.set(0, 0, areaWidth * scale, areaHeight * scale);
        crop.offset((bitmap.getWidth() - crop.width()) / 2, (bitmap.getHeight() - crop.height()) / 2);
        image = findViewById(R.id.crop_image);
        image.setImageBitmap(bitmap);
        // The matrix depends on the view's size, so it is recomputed after every relayout.
        image.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> show());
        findViewById(R.id.crop_container).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // the frame: the area's shape, as large as the screen lets it be
            float fit = Math.min((float) (r - l) / areaWidth, (float) (b - t) / areaHeight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            // Params are set only when the size changes, so this listener does not loop; they are
            // posted so the layout is not requested during a layout pass.
            if (params.width != (int) (areaWidth * fit) || params.height != (int) (areaHeight * fit)) {
                params.width = (int) (areaWidth * fit);
                params.height = (int) (areaHeight * fit);
                image.post(() -> image.setLayoutParams(params));
            }
        });
        image.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && image.getWidth() > 0) {
                // Bitmap pixels per view pixel; e.g. an 800-wide crop in a 400 px view gives 2.
                float k = crop.width() / image.getWidth();
                // Last minus current: dragging right moves the crop left, so the picture follows
                // the finger.
                float dx = (lastX - event.getX()) * k, dy = (lastY - event.getY()) * k;
                // Each shift is clamped to between -left and the space left before the bitmap's
                // edge, so the crop never leaves the bitmap.
                crop.offset(Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right)),
                        Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom)));
                show();
            }
            lastX = event.getX();
            lastY = event.getY();
            // Every event is consumed, so MOVE events keep arriving after DOWN.
            return true;
        });
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
    }

    private void show() {
        // FILL does not distort the picture, because the view and the crop have the same aspect
        // ratio.
        matrix.setRectToRect(crop, new RectF(0, 0, image.getWidth(), image.getHeight()), Matrix.ScaleToFit.FILL);
        image.setImageMatrix(matrix);
    }

    private void save() {
        Rect part = new Rect();
        crop.round(part);
        // Rounding can push an edge one pixel past the bitmap; intersect trims it back.
        part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The output is always areaWidth x areaHeight; e.g. an 800x800 region is scaled down to
        // 500x500.
        Bitmap out = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height()),
                areaWidth, areaHeight, true);
        File file = new File(getExternalFilesDir(null), "crop_" + System.currentTimeMillis() + ".jpg");
        if (!ImageUtils.save(out, file, Bitmap.CompressFormat.JPEG)) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The result path travels through preferences; the result intent carries no data.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("final_crop_image_path", file.getPath()).apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // Overridden so every exit (cancel, done, back or an error) uses activity_out.
        super.finish();
        overridePendingTransition(0, R.anim.activity_out);
    }
}
