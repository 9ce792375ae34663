/*
 * Drives the video-to-GIF tool from the home button through its select screen into
 * VideoToGifActivity, and also opens that activity directly. Each test waits until the clip's
 * length appears as the trim end time, because the range bar and the export depend on it. The
 * export is checked through the share intent's output path and the probe helpers. The other cases
 * cover a one-second clip and a refused range over a minute. The first test changes the default
 * time zone, so an @After restores the zone captured when the instance was built.
 */
package com.video.editor.videophototogif;

import static com.video.editor.VideoToolSteps.clip;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.latestToast;
import static com.video.editor.VideoToolSteps.openFromHome;
import static com.video.editor.VideoToolSteps.probe;
import static com.video.editor.VideoToolSteps.setRange;
import static com.video.editor.VideoToolSteps.text;
import static com.video.editor.VideoToolSteps.waitFor;
import static com.video.editor.VideoToolSteps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoToGifTest {
    /**
     * JUnit builds a new instance for each test, so this holds the zone that was in force before
     * that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeGifIsAGifOfTheRangeAtTheChosenQuality() throws Exception {
        // A 6-second 320x240 clip, which the end time later shows as "00:06".
        Intent intent = openFromHome(R.id.main_gif, VideoToGifSelectActivity.class, clip("gif.mp4", 320, 240, 6, true));
        // a zone whose offset in 1970 is not its raw offset now
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // openFromHome returns the intent the select screen started, which must target the GIF
        // editor.
        assertEquals(VideoToGifActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoToGifActivity> controller = Robolectric.buildActivity(VideoToGifActivity.class, intent).setup();
        VideoToGifActivity gif = controller.get();
        // The trim bar can only be set once the clip's length is known, so the test waits for the
        // end label first.
        waitFor(() -> "00:06".equals(text(gif, R.id.trim_end_time)));
        // Range bar of 6000 ms total, set to 1000..3000 ms, so the GIF should last 2 s.
        setRange(gif.findViewById(R.id.trim_rangebar), 6000, 1000, 3000);

        gif.findViewById(R.id.btn_compress).performClick();
        // The 640 quality option starts the export; for this 320x240 source the output is checked
        // below to be 80x60, which keeps the 4:3 ratio.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_640).performClick();
        Intent share = waitForStart(gif);
        assertEquals("com.base.common.ShareActivity", share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        // Output name is Cool_VID_ followed by an 8-digit date and a 6-digit time, in the public
        // DCIM folder.
        assertTrue(output, output.matches(".*/DCIM/CoolVideoEditor/Cool_VID_\\d{8}_\\d{6}\\.gif"));
        assertEquals("gif", probe(output, "0", "format=format_name"));
        assertEquals("80x60", probe(output, "v:0", "stream=width,height"));
        // 3000 − 1000 ms = 2.0 s, allowed ±0.15 s for frame rounding.
        assertEquals(2.0, duration(output), 0.15);
        // Runs the activity through its end of life so its work does not carry into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aOneSecondClipGetsItsTrimBar() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToGifActivity.class)
                .putExtra("input_file_path", clip("short.mp4", 64, 48, 1, false));
        ActivityController<VideoToGifActivity> controller = Robolectric.buildActivity(VideoToGifActivity.class, intent).setup();
        VideoToGifActivity gif = controller.get();
        waitFor(() -> "00:01".equals(text(gif, R.id.trim_end_time)));
        // Even a clip only one second long must show its range bar.
        assertEquals(View.VISIBLE, gif.findViewById(R.id.trim_rangebar).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRangeOverAMinuteIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToGifActivity.class)
                .putExtra("input_file_path", clip("long.mp4", 64, 48, 61, false));
        ActivityController<VideoToGifActivity> controller = Robolectric.buildActivity(VideoToGifActivity.class, intent).setup();
        VideoToGifActivity gif = controller.get();
        waitFor(() -> "01:01".equals(text(gif, R.id.trim_end_time)));
        gif.findViewById(R.id.btn_compress).performClick();
        assertEquals("Please limit the video time to one minute", latestToast());
        // The refusal happens before the quality dialog, so no dialog may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }
}
