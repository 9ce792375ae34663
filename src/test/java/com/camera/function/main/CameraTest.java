/*
 * End-to-end Robolectric tests that go from the home screen to the camera preview and then the
 * picture screen. They use a fake back camera turned 90 degrees and a real NV21 frame made with
 * the ffmpeg command line. They check the orientation of the saved JPEG, keeping and deleting
 * shots, the shutter with no frame, and a denied permission.
 */
package com.camera.function.main;

import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.ShowPictureActivity;
import com.video.editor.MainActivity;
import com.video.editor.cool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    // A 640x480 NV21 preview frame, red on the left half and blue on the right (ffmpeg lavfi).
    private static byte[] frame() throws Exception {
        File out = File.createTempFile("frame", ".nv21");
        // Two 320x480 halves stacked side by side give 640x480. One raw NV21 frame is 640 × 480 ×
        // 1.5 = 460800 bytes.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "color=red:s=320x480[a];color=blue:s=320x480[b];[a][b]hstack", "-frames:v", "1",
                "-pix_fmt", "nv21", "-f", "rawvideo", out.getPath());
        return Files.readAllBytes(out.toPath());
    }

    private CameraPreviewActivity openCameraFromHome() {
        // With the permission granted, the camera opens instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_local_open_camera).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), intent.getComponent().getClassName());
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // Robolectric's SurfaceView has no real surface. Calling surfaceCreated on every
        // registered callback by hand is what starts the preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) camera.findViewById(R.id.camera_surface))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return camera;
    }

    private ShowPictureActivity shoot(CameraPreviewActivity camera, byte[] frame) {
        // Reads the activity's private field "camera" by reflection, so renaming that field breaks
        // these tests.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).isPreviewing());
        // Delivers the frame as preview data. The shutter then saves the last frame it received.
        shadowOf(device).invokePreviewCallback(frame);
        camera.findViewById(R.id.camera_shutter).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
    }

    /**
     * Native graphics make BitmapFactory decode real pixels for the colour checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShotIsTheUprightPreviewFrameInDcim() throws Exception {
        CameraPreviewActivity camera = openCameraFromHome();
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).isPreviewing());
        shadowOf(device).invokePreviewCallback(frame());
        camera.findViewById(R.id.camera_shutter).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), intent.getComponent().getClassName());
        File shot = new File(intent.getStringExtra("saved_image_file"));
        // The shot is saved under DCIM/CoolVideoEditor.
        assertTrue(shot.getParent().endsWith("DCIM/CoolVideoEditor"));
        // The sensor is turned 90 degrees: the landscape frame is saved upright, its left half on top.
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The rotation swaps the sides, so 640x480 becomes 480x640.
        assertEquals(480, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());
        // Both points lie on the centre column, well inside the top and bottom halves.
        int top = bitmap.getPixel(240, 100), bottom = bitmap.getPixel(240, 540);
        // Red must be above 200 and blue below 60. The message shows the pixel in hex when the
        // check fails.
        assertTrue(Integer.toHexString(top), (top >> 16 & 0xff) > 200 && (top & 0xff) < 60);
        assertTrue(Integer.toHexString(bottom), (bottom & 0xff) > 200 && (bottom >> 16 & 0xff) < 60);
    }

    @Test
    public void cameraTakesAPictureThatIsKeptOnSaveAndDeletedOnCancel() throws Exception {
        CameraPreviewActivity camera = openCameraFromHome();
        byte[] frame = frame();

        ShowPictureActivity shown = shoot(camera, frame);
        File kept = new File(shown.getIntent().getStringExtra("saved_image_file"));
        assertNotNull(((ImageView) shown.findViewById(R.id.image)).getDrawable());
        shown.findViewById(R.id.save_layout).performClick();
        // Advancing 600 ms lets the save's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shown.isFinishing());
        assertTrue(kept.exists());

        // A second shot from the same camera and frame gets a file of its own.
        ShowPictureActivity cancelled = shoot(camera, frame);
        File dropped = new File(cancelled.getIntent().getStringExtra("saved_image_file"));
        assertTrue(dropped.exists());
        cancelled.findViewById(R.id.cancel_layout).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel deletes only its own shot. The saved one stays.
        assertFalse(dropped.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void noFrameYetTakesNoPictureAndDeniedCameraCloses() {
        CameraPreviewActivity camera = openCameraFromHome();
        camera.findViewById(R.id.camera_shutter).performClick();
        // Until a preview frame arrives, the shutter starts nothing.
        assertEquals(null, shadowOf(camera).getNextStartedActivity());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraPreviewActivity denied = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // Without the permission, the activity asks for it on launch.
        assertNotNull(shadowOf(denied).getLastRequestedPermission());
        // -1 is PackageManager.PERMISSION_DENIED, and refusing closes the camera screen.
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(denied.isFinishing());
    }
}
