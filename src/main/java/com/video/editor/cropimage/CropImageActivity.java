package com.video.editor.cropimage;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.SaveBitmapUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.video.editor.cool.R;
import com.video.editor.videotrimandcrop.CropImageView;

import java.io.File;

/**
 * Crops the picture at extra_file_path to the shape of an area (extra_area_width x
 * extra_area_height): the picture is shown whole under a frame of the area's ratio that the user
 * moves and resizes. The tick saves the framed part at the area's size and leaves its path in the
 * pref final_crop_image_path for the screen that opened this one.
 */
public class CropImageActivity extends AppCompatActivity {
    private Bitmap picture;
    private ImageView image;
    private CropImageView cropView;
    private int areaWidth, areaHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        picture = SaveBitmapUtils.readBitmapFromPathByQ(this, getIntent().getStringExtra("extra_file_path"));
        if (picture == null) {
            finish();
            return;
        }
        areaWidth = getIntent().getIntExtra("extra_area_width", 0);
        areaHeight = getIntent().getIntExtra("extra_area_height", 0);
        image = findViewById(R.id.crop_image);
        cropView = findViewById(R.id.crop_view);
        image.setImageBitmap(picture);
        cropView.post(() -> cropView.setCropRatio(shownRect(), areaHeight > 0 ? areaWidth / (float) areaHeight : 0));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_confirm).setOnClickListener(v -> save());
    }

    /** Where the picture shows inside the view, fitted whole and centred. */
    private RectF shownRect() {
        float scale = Math.min(image.getWidth() / (float) picture.getWidth(), image.getHeight() / (float) picture.getHeight());
        float width = picture.getWidth() * scale, height = picture.getHeight() * scale;
        return new RectF((image.getWidth() - width) / 2, (image.getHeight() - height) / 2, (image.getWidth() + width) / 2, (image.getHeight() + height) / 2);
    }

    private void save() {
        RectF shown = shownRect(), crop = cropView.getCropRect();
        float scale = picture.getWidth() / shown.width();
        int x = Math.max(0, Math.round((crop.left - shown.left) * scale));
        int y = Math.max(0, Math.round((crop.top - shown.top) * scale));
        int width = Math.max(1, Math.min(picture.getWidth() - x, Math.round(crop.width() * scale)));
        int height = Math.max(1, Math.min(picture.getHeight() - y, Math.round(crop.height() * scale)));
        Bitmap part = Bitmap.createBitmap(picture, x, y, width, height);
        if (areaWidth > 0 && areaHeight > 0) {
            part = Bitmap.createScaledBitmap(part, areaWidth, areaHeight, true);
        }
        String path = new File(getExternalFilesDir(null), "crop_" + System.currentTimeMillis() + ".jpg").getPath();
        if (ImageUtils.save(part, path, Bitmap.CompressFormat.JPEG)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("final_crop_image_path", path).apply();
        }
        finish();
    }
}
