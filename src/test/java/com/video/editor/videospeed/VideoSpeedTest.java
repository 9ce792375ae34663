/*
 * Runs the speed screen under Robolectric on real clips. Each test opens VideoSpeedActivity with a
 * clip, sets the scale to 2.0x by dragging it, presses save and measures the saved file. The
 * helpers open, setSpeedTwo and export are meant to be called in that order: export needs the
 * screen loaded and the scale already moved. Other tests check that only a chosen range is sped
 * up, that a working copy is removed, and that an unreadable input fails instead of producing a
 * file.
 */
package com.video.editor.videospeed;

import static com.video.editor.VideoToolSteps.assertFailsWith;
import static com.video.editor.VideoToolSteps.brokenClipAfterAKilledSave;
import static com.video.editor.VideoToolSteps.clip;
import static com.video.editor.VideoToolSteps.describe;
import static com.video.editor.VideoToolSteps.drag;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.openFromHome;
import static com.video.editor.VideoToolSteps.setRange;
import static com.video.editor.VideoToolSteps.text;
import static com.video.editor.VideoToolSteps.waitFor;
import static com.video.editor.VideoToolSteps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.video.editor.cool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoSpeedTest {

    @Test
    public void homeSpeedTwoHalvesTheClip() throws Exception {
        // The home entry first goes through the select screen, and openFromHome returns the intent
        // that screen starts, so it should name the speed screen.
        Intent intent = openFromHome(R.id.main_speed, VideoSpeedSelectActivity.class, clip("speed.mp4", 320, 240, 6, true));
        assertEquals(VideoSpeedActivity.class.getName(), intent.getComponent().getClassName());
        // The "00:06" end and the audio flag match the six-second clip with sound made on the line
        // above.
        ActivityController<VideoSpeedActivity> controller = open(intent, "00:06", true);
        VideoSpeedActivity speed = controller.get();
        setSpeedTwo(speed);

        String output = export(speed);
        assertTrue(output, output.contains("/DCIM/CoolVideoEditor/Cool_VID_"));
        // Six seconds played at 2.0x should give about 3 s; the tolerance allows for encoded
        // lengths that are not exact.
        assertEquals(3.0, duration(output), 0.15);
        controller.pause().stop().destroy();
    }

    @Test
    public void aRangeAloneIsSpedAndASecondExportIsMadeAnew() throws Exception {
        String clip = clip("range.mp4", 320, 240, 6, true);
        // The speed screen is started directly with the input path, skipping home and the picker.
        ActivityController<VideoSpeedActivity> controller = open(new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class)
                .putExtra("input_file_path", clip), "00:06", true);
        VideoSpeedActivity speed = controller.get();
        setSpeedTwo(speed);
        // With no range set, the first export speeds up the whole clip: 6 s becomes 3 s.
        assertEquals(3.0, duration(export(speed)), 0.15);

        // Only 2 s..4 s is sped up, and the rest is kept as it is: 2 s + (2 s / 2) + 2 s = 5 s.
        setRange(speed.findViewById(R.id.trim_rangebar), 6000, 2000, 4000);
        // A second press of save with the same screen must make a new file that reflects the
        // range. A result equal to the first export's 3 s would fail this check.
        assertEquals(5.0, duration(export(speed)), 0.2);
        controller.pause().stop().destroy();
    }

    @Test
    public void aClipOfOneSecondIsSpedToo() throws Exception {
        String clip = clip("short.mp4", 320, 240, 1, false);
        ActivityController<VideoSpeedActivity> controller = open(new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class)
                .putExtra("input_file_path", clip), "00:01", false);
        VideoSpeedActivity speed = controller.get();
        setSpeedTwo(speed);
        // A clip of one second at 2.0x should give 0.5 s; the tighter tolerance suits the shorter
        // length.
        assertEquals(0.5, duration(export(speed)), 0.1);
        controller.pause().stop().destroy();
    }

    @Test
    public void aBigClipSpedTwiceLeavesNoCopyBehind() throws Exception {
        // 1920x1080 is ConfigUtils.BIG_VIDEO_SIZE, so each export first scales the clip down
        String clip = clip("big.mp4", 1920, 1080, 2, false);
        ActivityController<VideoSpeedActivity> controller = open(new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class)
                .putExtra("input_file_path", clip), "00:02", false);
        VideoSpeedActivity speed = controller.get();
        setSpeedTwo(speed);
        // The whole 2 s clip at 2.0x gives 1 s.
        assertEquals(1.0, duration(export(speed)), 0.15);

        setRange(speed.findViewById(R.id.trim_rangebar), 2000, 1000, 2000);
        // 1 s kept plus the second half sped to 0.5 s gives 1.5 s.
        assertEquals(1.5, duration(export(speed)), 0.15);
        controller.pause().stop().destroy();
        // The check comes after destroy, so it shows the working copy is gone once the screen
        // closes, not just between exports.
        assertFalse(new File(speed.getExternalFilesDir(null), "CoolVideoEditor/video_speed/input.mp4").exists());
    }

    @Test
    public void aVideoThatCannotBeReadIsNotSavedAsAnEarlierOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class)
                .putExtra("input_file_path", brokenClipAfterAKilledSave());
        // The open helper is not used here, because its wait needs an end time and a visible
        // scale, and an unreadable file never shows either.
        ActivityController<VideoSpeedActivity> controller = Robolectric.buildActivity(VideoSpeedActivity.class, intent).setup();
        VideoSpeedActivity speed = controller.get();
        // The progress view being hidden is the only sign here that loading has finished.
        waitFor(() -> speed.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The range bar stays hidden, so no range can be chosen for the broken input.
        assertEquals(View.GONE, speed.findViewById(R.id.trim_rangebar).getVisibility());
        speed.findViewById(R.id.btn_trim).performClick();
        // Saving must fail with the app's error string, not produce an output file.
        assertFailsWith(speed, speed.getString(R.string.error));
        controller.pause().stop().destroy();
    }

    /** Opens the screen and waits until the probe shows end as the clip's end and the speed scale. */
    private static ActivityController<VideoSpeedActivity> open(Intent intent, String end, boolean audio) throws InterruptedException {
        // The working-copy path is the same one the big-clip test expects to be gone at the end.
        String copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CoolVideoEditor/video_speed/input.mp4").getPath();
        // describe is called on the working-copy path before the activity is built, so it must run
        // before setup.
        describe(copy, 320, 240, audio);
        ActivityController<VideoSpeedActivity> controller = Robolectric.buildActivity(VideoSpeedActivity.class, intent).setup();
        VideoSpeedActivity speed = controller.get();
        // The end time and the scale's visibility are both awaited, because the drag in
        // setSpeedTwo needs the scale laid out.
        waitFor(() -> end.equals(text(speed, R.id.trim_end_time)) && speed.findViewById(R.id.speedview).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Drags the scale ten marks (8 dp each) to the left: from 1.0x to 2.0x. */
    private static void setSpeedTwo(VideoSpeedActivity speed) {
        View scale = speed.findViewById(R.id.speedview);
        // The drag starts from the middle of the scale, which is where 1.0x sits.
        int centre = scale.getWidth() / 2;
        // Each mark is 8 dp, rounded to whole pixels at the current density. At density 1.0 that
        // is 8 px per mark, so the finger moves 80 px to the left.
        drag(scale, centre, centre - 10 * Math.round(8 * scale.getResources().getDisplayMetrics().density));
        // Checking the label here makes any failure show up as a bad drag, not as a wrong export
        // length later.
        assertEquals("2.0x", text(speed, R.id.speed_number));
    }

    private static String export(VideoSpeedActivity speed) throws InterruptedException {
        speed.findViewById(R.id.btn_trim).performClick();
        // waitForStart polls until the save has started another screen and returns that screen's
        // intent.
        Intent share = waitForStart(speed);
        assertEquals("com.base.common.ShareActivity", share.getComponent().getClassName());
        // The path of the saved video is carried in the "extra_output" extra of the share intent.
        return share.getStringExtra("extra_output");
    }
}
