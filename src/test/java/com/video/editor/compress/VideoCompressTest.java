/*
 * Drives the compress screen under Robolectric on real clips, then checks the files it writes
 * using ffmpeg-based helpers. Each test builds a VideoCompressActivity from an intent that carries
 * the clip under "saved_media_file". It waits for the trim bar's end label to show the clip's
 * length, picks a size in the compress dialog, and reads the output path from "extra_output" on
 * the next activity started. The cases are a trimmed Low compress reached from home, a second
 * compress of a big clip at High, an unreadable clip, and a one-second clip. Each test destroys
 * its controller at the end, and the default time zone changed by the first test is restored after
 * every test.
 */
package com.video.editor.compress;

import static com.video.editor.VideoToolSteps.assertFailsWith;
import static com.video.editor.VideoToolSteps.brokenClipAfterAKilledSave;
import static com.video.editor.VideoToolSteps.clip;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.openFromHome;
import static com.video.editor.VideoToolSteps.probe;
import static com.video.editor.VideoToolSteps.run;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {
    /**
     * JUnit creates a new instance for each test, so this holds the default zone as it was before
     * that test changed anything.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Puts back the zone set in the first test, so later tests in the same JVM see the original
     * default.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeCompressAtLowGivesASmallerFileAtTheChosenSize() throws Exception {
        String clip = clip("my clip.mp4", 1280, 720, 6, true);
        // a zone whose offset in 1970 is not its raw offset now
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // Goes through the home screen's compress button; the returned intent must name the
        // compress activity and pass on the same clip path.
        Intent intent = openFromHome(R.id.main_compress, CompressActivity.class, clip);
        assertEquals(VideoCompressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(clip, intent.getStringExtra("saved_media_file"));
        ActivityController<VideoCompressActivity> controller = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup();
        VideoCompressActivity compress = controller.get();
        // Blocks until the clip's length has been read; "00:06" matches the 6 seconds passed to
        // clip above.
        waitFor(() -> "00:06".equals(text(compress, R.id.trim_end_time)));
        // The 1000 and 5000 bounds inside the 6000 ms clip are what the 4.0 s duration check below
        // traces back to: 5000 - 1000 = 4000 ms.
        setRange(compress.findViewById(R.id.trim_rangebar), 6000, 1000, 5000);

        compress.findViewById(R.id.btn_compress).performClick();
        // rl_640 is the Low choice in the dialog opened by the compress button; the output is read
        // from the activity the compress then starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_640).performClick();
        Intent share = waitForStart(compress);
        assertEquals("com.base.common.ShareActivity", share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        // The output must sit under DCIM/CoolVideoEditor, named "Compressed_" followed by eight
        // digits, an underscore and six digits.
        assertTrue(output, output.matches(".*/DCIM/CoolVideoEditor/Compressed_\\d{8}_\\d{6}\\.mp4"));
        // Scaling 1280x720 down to a 640 height keeps the aspect ratio: 1280 * 640 / 720 = 1137.8,
        // which rounds to the 1138 width expected.
        assertEquals("1138x640", probe(output, "v:0", "stream=width,height"));
        // Allows 0.15 s of slack around the 4 s selected range.
        assertEquals(4.0, duration(output), 0.15);
        // Low must shrink the file itself, not just the frame size.
        assertTrue(new File(output).length() < new File(clip).length());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBigClipCompressedAgainAtHighIsEncodedFromTheSource() throws Exception {
        // 1920x1080 is ConfigUtils.BIG_VIDEO_SIZE, so each compress first scales the clip down
        String clip = clip("big.mp4", 1920, 1080, 2, false);
        // Opens the compress screen directly, without going through the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressActivity.class).putExtra("saved_media_file", clip);
        ActivityController<VideoCompressActivity> controller = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup();
        VideoCompressActivity compress = controller.get();
        waitFor(() -> "00:02".equals(text(compress, R.id.trim_end_time)));
        // First pass at Low; its output is not checked, only that it starts the next screen.
        compress.findViewById(R.id.btn_compress).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_640).performClick();
        waitForStart(compress);

        // Second pass at High on the same screen, with no new clip handed in.
        compress.findViewById(R.id.btn_compress).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_1080).performClick();
        String output = waitForStart(compress).getStringExtra("extra_output");
        // High keeps the full 1920x1080 frame and the whole 2 s.
        assertEquals("1920x1080", probe(output, "v:0", "stream=width,height"));
        assertEquals(2.0, duration(output), 0.15);
        // from the source the High output is about 31 dB from the clip; from the first compress's
        // Low copy (15 fps, a fifth of the bitrate) about 29
        String psnr = run("ffmpeg", "-i", output, "-i", clip, "-lavfi", "psnr", "-f", "null", "-")
                .replaceAll("(?s).*average:([0-9.]+).*", "$1");
        // The replaceAll above keeps only the number after "average:" in ffmpeg's psnr report; a
        // 30 dB threshold sits between the two figures in the comment, so the check fails if the
        // High pass was encoded from the Low copy.
        assertTrue(psnr, Double.parseDouble(psnr) > 30);
        controller.pause().stop().destroy();
        // Once the screen is destroyed, no input.mp4 may remain under CoolVideoEditor/compress in
        // the app's external files dir.
        assertFalse(new File(compress.getExternalFilesDir(null), "CoolVideoEditor/compress/input.mp4").exists());
    }

    @Test
    public void aVideoThatCannotBeReadIsNotSavedAsAnEarlierOne() throws Exception {
        // The clip comes from brokenClipAfterAKilledSave, a file the screen cannot read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressActivity.class)
                .putExtra("saved_media_file", brokenClipAfterAKilledSave());
        ActivityController<VideoCompressActivity> controller = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup();
        VideoCompressActivity compress = controller.get();
        // Waits for the progress view to go rather than for a time label, because an unreadable
        // clip never gets one; the range bar must then stay hidden.
        waitFor(() -> compress.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, compress.findViewById(R.id.trim_rangebar).getVisibility());
        compress.findViewById(R.id.btn_compress).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_640).performClick();
        // Choosing Low must end in the app's error string, not in a saved file.
        assertFailsWith(compress, compress.getString(R.string.error));
        controller.pause().stop().destroy();
    }

    @Test
    public void aOneSecondClipGetsItsTrimBar() throws Exception {
        // A 64x48 clip lasting 1 s, the shortest clip in this class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressActivity.class)
                .putExtra("saved_media_file", clip("short.mp4", 64, 48, 1, false));
        ActivityController<VideoCompressActivity> controller = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup();
        VideoCompressActivity compress = controller.get();
        // Even at one second, the end label must read "00:01" and the compress button must stay
        // visible.
        waitFor(() -> "00:01".equals(text(compress, R.id.trim_end_time)));
        assertEquals(View.VISIBLE, compress.findViewById(R.id.btn_compress).getVisibility());
        controller.pause().stop().destroy();
    }
}
