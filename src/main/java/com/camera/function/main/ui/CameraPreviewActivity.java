/*
 * The camera opens in onResume, once permission is granted, and is released in onPause. The
 * preview starts only when both the camera and the surface exist: whichever of openCamera and
 * surfaceCreated runs second calls startPreview. Every preview frame replaces one frame reference.
 * The shutter converts that NV21 frame to ARGB in Java, rotates it to match the display, saves a
 * JPEG and asks the media scanner to index it.
 */
package com.camera.function.main.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.camera.function.main.callback.GoToMainCallback;
import com.camera.function.main.util.StorageUtils;
import com.camera.s9.camera.R;

import java.io.File;
import java.io.FileOutputStream;

// The camera: shows the back camera's preview and saves its latest preview frame into DCIM on the
// shutter, then opens ShowPictureActivity on that file.
public class CameraPreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Cleared in onDestroy only if it still points at this activity, so a newer instance is never
     * wiped by an older one.
     */
    private static CameraPreviewActivity instance;
    private static GoToMainCallback goToMainCallback;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * The back camera's mounting angle in degrees; it keeps its last value (0 at first) if no back
     * camera is found.
     */
    private int orientation;
    /**
     * The newest preview frame; null before the first frame and after release.
     */
    private byte[] frame;
    /**
     * The preview size read when the camera opens; takePicture assumes every frame has this size.
     */
    private int frameWidth, frameHeight;

    public static CameraPreviewActivity getInstance() {
        return instance;
    }

    public static void setGoToMainCallback(GoToMainCallback callback) {
        goToMainCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_camera_preview);
        ((SurfaceView) findViewById(R.id.camera_surface)).getHolder().addCallback(this);
        findViewById(R.id.camera_shutter).setOnClickListener(v -> takePicture());
        findViewById(R.id.camera_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The answer arrives in onRequestPermissionsResult; a denial closes the activity.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    private void openCamera() {
        // Guards against opening twice, since both onResume and the permission result call this
        // method.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera; it returns null when
            // there is none and throws when the camera is busy.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                break;
            }
        }
        // The display's rotation index (0-3) times 90 gives degrees. For example, sensor 90 with
        // the display at index 1 gives (90-90+360)%360 = 0; at index 0 it gives 90.
        int degrees = (orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
        camera.setDisplayOrientation(degrees);
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (holder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // A failure is only logged; the activity stays open with no preview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a released
            // camera. The frame is dropped so a shot taken after reopening cannot save an old
            // image.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            frame = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps only the reference; the shutter uses whichever frame is newest when it is tapped.
        frame = data;
    }

    private void takePicture() {
        // Copied to a local so that a frame arriving during the shot cannot swap out the array
        // being read.
        byte[] nv21 = frame;
        // NV21 needs width*height*3/2 bytes; for 640x480 that is 460800. A missing or shorter
        // frame makes the tap do nothing.
        if (nv21 == null || nv21.length < frameWidth * frameHeight * 3 / 2) {
            return;
        }
        // The display rotation in degrees, used for the turn here and passed on to the next
        // screen.
        int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
        Matrix matrix = new Matrix();
        // The same angle the preview uses for its display, so the saved photo matches what was on
        // screen.
        matrix.postRotate((orientation - rotation + 360) % 360);
        Bitmap bitmap = Bitmap.createBitmap(toArgb(nv21, frameWidth, frameHeight), frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        // filter=true smooths the rotated pixels; at 90 or 270 degrees the result has width and
        // height swapped.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, frameWidth, frameHeight, matrix, true);
        File dir = new StorageUtils(this).getSaveFolder();
        // The result of mkdirs is ignored; if it fails, the write below fails and shows the error
        // toast.
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Indexing makes the file visible to gallery apps; the callback is null because nothing
        // waits for the scan.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        Intent intent = new Intent(this, ShowPictureActivity.class);
        intent.putExtra("saved_image_file", file.getAbsolutePath());
        intent.putExtra("saved_image_rotation", rotation);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    // NV21 (the preview's default format): a full-size Y plane, then interleaved V/U at half size.
    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The chroma rows start after the Y plane, and rows y and y+1 share chroma row y/2.
            // Each chroma row is width bytes, holding width/2 V,U pairs.
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                // The coefficients carry 10 fractional bits to match clamp's >>10; for example,
                // 1192/1024 ≈ 1.164. Luma below 16 is floored to 0.
                int lum = Math.max(0, (nv21[y * width + x] & 0xff) - 16) * 1192;
                // x & ~1 rounds x down to even, so pixels 2k and 2k+1 share one pair, with V
                // before U.
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(lum + 1634 * v), g = clamp(lum - 833 * v - 400 * u), b = clamp(lum + 2066 * u);
                // Alpha is forced to opaque; r, g and b are each already 0-255, so the shifted
                // fields never overlap.
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        // Drops the 10 fractional bits, then clamps: 300000>>10 = 292 becomes 255, and any
        // negative becomes 0.
        return Math.min(255, Math.max(0, value >> 10));
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // If the camera is already open, the preview starts now; otherwise openCamera starts it.
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview stops because its surface is gone, but the camera stays open until onPause
        // releases it.
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps; onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
