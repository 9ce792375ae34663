/*
 * Exercises the editor's remove-background panel on clips made by ffmpeg. MediaStore is stubbed,
 * and Robolectric's metadata retriever is told each clip's size, bitrate and length. open() makes
 * the clip, registers its metadata for both the clip in Movies and
 * CoolVideoEditor/cutout/input.mp4, opens VideoEditActivity on it and opens the panel; tearDown
 * destroys the editor that open stored. Tapping remove_bg_video starts the cut-out, and most tests
 * wait until the first entry of the static VideoEditActivity.videoBeanList points at
 * video_cutout_temp_video_final.mp4 in the app's external files dir. The tests then check the
 * cut-out's size and length, compose it over a background and save it to DCIM, route a picked
 * photo to cropping, or check that a long clip is refused.
 */
package com.video.editor.fragment;

import static com.video.editor.VideoToolSteps.run;
import static com.video.editor.VideoToolSteps.describe;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.latestToast;
import static com.video.editor.VideoToolSteps.probe;
import static com.video.editor.VideoToolSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bean.VideoBean;
import com.lanbetec.imageselector.TestMediaStore;
import com.video.editor.VideoEditActivity;
import com.video.editor.cool.R;
import com.video.editor.cropimage.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// The editor's remove-background panel on clips made by ffmpeg: a red box (the person) before a green backdrop.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// runs in its own JVM with java.io opened (pom.xml): on SDK 35 BitmapFactory.decodeFile needs it under native graphics
public class RemoveBgTest {
    /**
     * The app's external files dir, which holds the cut-out, the panel's input path and the
     * grabbed frame.
     */
    private final File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    /**
     * Set only by open(), and tearDown dereferences it, so every test has to call open first.
     */
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void thePersonOverAWhiteBackgroundIsExportedToDcimAndEditedOn() throws Exception {
        // A 160x120 clip is cut out at 80x60, the frame size read back at the end of this test.
        String clip = open(3, 160, 120);
        editor.findViewById(R.id.remove_bg_video).performClick();
        String cutout = new File(ext, "video_cutout_temp_video_final.mp4").getPath();
        // Polls until the cut-out has replaced the clip as the first entry of the shared list.
        waitFor(() -> cutout.equals(VideoEditActivity.videoBeanList.get(0).getPath()));

        editor.findViewById(R.id.add_background).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.background_layout).getVisibility());
        // The colour list is bound later, so the wait covers both the view existing and its first
        // row having a holder before it is tapped.
        waitFor(() -> editor.findViewById(R.id.bg_colors) != null
                && ((RecyclerView) editor.findViewById(R.id.bg_colors)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) editor.findViewById(R.id.bg_colors)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.color_item).performClick();
        // Picking a colour leads to the crop screen first.
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is driven by hand; the idle lets it finish its queued setup before Done
        // is tapped.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idle();
        cropper.findViewById(R.id.crop_done).performClick();
        assertTrue(cropper.isFinishing());
        // Pausing and resuming the editor plays the part of coming back from the crop screen.
        controller.pause().resume();

        // the first tick closes the background list, the next asks to compose
        editor.findViewById(R.id.remove_bg_confirm).performClick();
        // After the first tick, the list must be hidden and the preview shown.
        assertEquals(View.GONE, editor.findViewById(R.id.background_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_remove_bg_preview).getVisibility());
        editor.findViewById(R.id.remove_bg_confirm).performClick();
        // Confirms the dialog that the second tick opens; its button id is delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor");
        // The save has finished once the first entry's path moves under DCIM/CoolVideoEditor.
        waitFor(() -> VideoEditActivity.videoBeanList.get(0).getPath().startsWith(dcim.getPath()));
        String result = VideoEditActivity.videoBeanList.get(0).getPath();
        // The saved name must be "Removed_" followed by eight digits, an underscore and six
        // digits.
        assertTrue(new File(result).getName().matches("Removed_\\d{8}_\\d{6}\\.mp4"));
        // Composing keeps the clip's length, to within 0.3 s.
        assertEquals(duration(clip), duration(result), 0.3);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());
        assertTrue(new File(result).exists());
        // The temporary cut-out must be gone once the composed video is saved.
        assertTrue(!new File(cutout).exists());

        // the box spans x 30..50, y 15..45 of the 80x60 frames
        File frame = new File(ext, "frame.png");
        // ffmpeg writes the frame found 1 s into the saved video as a PNG.
        run("ffmpeg", "-y", "-v", "error", "-ss", "1", "-i", result, "-frames:v", "1", frame.getPath());
        Bitmap picture = BitmapFactory.decodeFile(frame.getPath());
        // A width of 80 shows that the half-size cut-out frames carried through to the output.
        assertEquals(80, picture.getWidth());
        // Point (3,3) lies outside the box and (40,30) at its centre. On an 80x60 frame, drawbox
        // x=iw*3/8, w=iw/4 gives x 30..50, and y=ih/4, h=ih/2 gives y 15..45.
        int corner = picture.getPixel(3, 3), person = picture.getPixel(40, 30);
        // The first colour in the list yields a white backdrop; each channel only needs to exceed
        // 200, to allow for encoding loss.
        assertTrue(Color.red(corner) > 200 && Color.green(corner) > 200 && Color.blue(corner) > 200);
        // The person stays red: a strong red channel and a weak green one.
        assertTrue(Color.red(person) > 150 && Color.green(person) < 100);
    }

    @Test
    public void aBigClipIsCutOutAtAQuarterOfItsSize() throws Exception {
        // A 2560x1440 clip lasting 3 s.
        open(3, 2560, 1440);
        editor.findViewById(R.id.remove_bg_video).performClick();
        String cutout = new File(ext, "video_cutout_temp_video_final.mp4").getPath();
        waitFor(() -> cutout.equals(VideoEditActivity.videoBeanList.get(0).getPath()));
        // The expected 320x180 is 2560/8 by 1440/8.
        assertEquals("320x180", probe(cutout, "v:0", "stream=width,height"));
        assertEquals(3, duration(cutout), 0.3);
    }

    @Test
    public void aBigClipThatCannotBeScaledIsCutOutAtItsOwnSize() throws Exception {
        // a quarter of 2340x1080 is 585x270, an odd width the encoder refuses
        open(2, 2340, 1080);
        editor.findViewById(R.id.remove_bg_video).performClick();
        String cutout = new File(ext, "video_cutout_temp_video_final.mp4").getPath();
        waitFor(() -> cutout.equals(VideoEditActivity.videoBeanList.get(0).getPath()));
        // The expected 1170x540 is half of each side of 2340x1080, with both sides even.
        assertEquals("1170x540", probe(cutout, "v:0", "stream=width,height"));
    }

    @Test
    public void aClipShorterThanTwoSecondsIsCutOut() throws Exception {
        open(1, 160, 120);
        editor.findViewById(R.id.remove_bg_video).performClick();
        String cutout = new File(ext, "video_cutout_temp_video_final.mp4").getPath();
        // Also stops waiting on a toast, so a refusal ends the wait early and the next assertion
        // reports it.
        waitFor(() -> cutout.equals(VideoEditActivity.videoBeanList.get(0).getPath()) || latestToast() != null);
        assertEquals(cutout, VideoEditActivity.videoBeanList.get(0).getPath());
        assertEquals("80x60", probe(cutout, "v:0", "stream=width,height"));
    }

    @Test
    public void aPickedPhotoGoesToTheCropScreenAndLeavingPutsTheClipBack() throws Exception {
        String clip = open(3, 160, 120);
        editor.findViewById(R.id.remove_bg_video).performClick();
        // Waits only for the clip to be replaced, not for a particular file.
        waitFor(() -> !clip.equals(VideoEditActivity.videoBeanList.get(0).getPath()));
        editor.findViewById(R.id.add_background).performClick();
        waitFor(() -> editor.findViewById(R.id.bg_add_image) != null);
        editor.findViewById(R.id.bg_add_image).performClick();
        // The add-image tap starts the photo picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.lanbetec.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        // Discards the picker's start from the plain queue of started intents, so the next read
        // returns the crop screen's intent.
        shadowOf(editor).getNextStartedActivity();
        // A result shaped like the picker's: one chosen path under "select_result".
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/photos/p.jpg"))));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The chosen path reaches the crop screen unchanged under "extra_file_path".
        assertEquals("/photos/p.jpg", crop.getStringExtra("extra_file_path"));

        // The first back closes only the background list.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.background_layout).getVisibility());
        // The second back leaves the panel; once the looper has run, the bottom bar is back and
        // the original clip heads the list again.
        editor.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());
        assertEquals(clip, VideoEditActivity.videoBeanList.get(0).getPath());
    }

    @Test
    public void aClipOfAMinuteOrMoreIsRefused() throws Exception {
        // At 61 seconds the clip is past the one-minute limit the toast names.
        open(61, 160, 120);
        editor.findViewById(R.id.remove_bg_video).performClick();
        idle();
        assertEquals("The video is too long, please reduce it (preferably no more than 1 minute)", latestToast());
        // A refused clip opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Confirming after the refusal just closes the panel.
        editor.findViewById(R.id.remove_bg_confirm).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());
    }

    /** Opens the editor and its remove-background panel on a clip of seconds in Movies, the box at its middle. */
    private String open(int seconds, int width, int height) throws Exception {
        // Installs the test MediaStore before the editor queries it.
        TestMediaStore.install();
        // as on a device, MediaStore's files (kept under the storage root) are in the public folders
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // person.mp4 goes into the public Movies folder.
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "person.mp4");
        clip.getParentFile().mkdirs();
        // Builds a green 0x00A000 backdrop at 10 fps for the given seconds, with a 440 Hz tone of
        // the same length and a filled red box in the middle; -shortest stops at the shorter
        // stream, and yuv420p keeps the pixel format widely decodable.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=0x00A000:s=" + width + "x" + height + ":r=10:d=" + seconds, "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, "-vf", "drawbox=x=iw*3/8:y=ih/4:w=iw/4:h=ih/2:color=red:t=fill",
                "-shortest", "-pix_fmt", "yuv420p", clip.getPath());
        // The panel's input path receives the same metadata as the clip, so lookups on either path
        // give the same answers.
        String input = new File(ext, "CoolVideoEditor/cutout/input.mp4").getPath();
        for (String path : new String[]{clip.getPath(), input}) {
            describe(path, width, height, true);
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_BITRATE, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION};
            // Bitrate 200000, has video, width, height and duration in ms, which is seconds * 1000
            // (for example "3000" for a 3 s clip).
            String[] values = {"200000", "yes", String.valueOf(width), String.valueOf(height), String.valueOf(seconds * 1000)};
            for (int i = 0; i < keys.length; i++) {
                ShadowMediaMetadataRetriever.addMetadata(path, keys[i], values[i]);
            }
        }
        // The editor is opened with the clip as its only path.
        controller = Robolectric.buildActivity(VideoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra("video_pathList", new ArrayList<>(Collections.singletonList(clip.getPath())))).setup();
        editor = controller.get();
        // The clip list is ready once its adapter is set.
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.edit_clips)).getAdapter() != null);
        // The editor's total duration must be within 200 ms of the clip's length, for example 3000
        // ± 200 for a 3 s clip.
        assertEquals(seconds * 1000, VideoBean.totalDuration, 200);
        // Opens the panel, and the idle runs the queued main-thread work so the panel is showing
        // before the test taps it.
        editor.findViewById(R.id.edit_remove_bg).performClick();
        idle();
        return clip.getPath();
    }

    /**
     * Runs everything queued on the paused main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
