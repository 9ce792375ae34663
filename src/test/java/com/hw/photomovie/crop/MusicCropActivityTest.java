/*
 * Drives MusicCropActivity on a ten-second sine tone made by ffmpeg and checks the cropped file,
 * the back path and the minimum-length rule. open() writes ten.mp3 into the external files dir,
 * passes it as music_crop_input_path and idles. drag() moves a range-bar handle by dispatching
 * touches. Crop results are read from the result intent, and duration() measures the output file.
 * Because the default time zone is JVM-wide state, @After restores it after tests that change it.
 */
package com.hw.photomovie.crop;

import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.run;
import static com.video.editor.VideoToolSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.blankj.utilcode.util.ConvertUtils;
import com.hw.photomovie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// The play marker asks for a frame every 10 ms; frames then come as the test moves the clock.
@LooperMode(LooperMode.Mode.LEGACY)
public class MusicCropActivityTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Each call moves the legacy main looper's clock forward by 50 ms and runs what falls due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static MusicCropActivity open() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ten.mp3");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=10", song.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicCropActivity.class).putExtra("music_crop_input_path", song.getPath());
        MusicCropActivity activity = Robolectric.buildActivity(MusicCropActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Drags the handle at edge (the panel's left or right side, side -1 or 1) so that the edge stands at the time toMs. */
    private static void drag(MusicCropRangeBar bar, int edge, int side, long toMs) {
        // head is the 40 dp inset before the time track, and width is the track length: screen
        // width minus 80 dp.
        int head = ConvertUtils.dp2px(40), width = MusicCropActivity.screenWidth - ConvertUtils.dp2px(80);
        // The touch goes down 8 dp outside the edge (left of the left edge for side -1, right of
        // the right edge for side 1) at a height of 30 dp.
        int x = edge + side * ConvertUtils.dp2px(8), y = ConvertUtils.dp2px(30);
        // The finger moves by the gap between the edge and the target pixel head + toMs/duration ×
        // width. For example, with a 10000 ms song, a 40 px head and a 400 px track, 2000 ms maps
        // to 40 + 80 = 120 px.
        int to = x + head + Math.round(toMs / (float) bar.getmDuration() * width) - edge;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    @Test
    public void cropsTheChosenRangeOfTheSong() throws Exception {
        // London kept summer time all through 1970, so there its 1970 offset is not its raw offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        MusicCropActivity activity = open();
        MusicCropRangeBar bar = activity.findViewById(R.id.audio_trim_rangebar);
        // The left edge goes to 2 s and the right edge to 5 s, and the test accepts 3.1 ± 0.15 s
        // of output.
        drag(bar, bar.getScrollPanelLeft(), -1, 2000);
        drag(bar, bar.getScrollPanelRight(), 1, 5000);
        // Clicking the volume icon mutes the music, which the result reports as volume 0.
        activity.findViewById(R.id.music_volume_icon).performClick();
        activity.findViewById(R.id.btn_crop).performClick();
        // Polls up to 200 × 50 ms while the crop runs.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("Trimed music successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("music_crop_output_path");
        // The crop is written to crop/output.mp3 in the external files dir.
        assertEquals(new File(activity.getExternalFilesDir(null), "crop/output.mp3").getPath(), out);
        assertEquals(0f, shadowOf(activity).getResultIntent().getFloatExtra("music_crop_output_path_volume", 1f), 0f);
        assertEquals(3.1, duration(out), 0.15);
    }

    @Test
    public void backWithoutCroppingReturnsTheWholeSong() throws Exception {
        MusicCropActivity activity = open();
        File song = new File(activity.getExternalFilesDir(null), "ten.mp3");
        File out = new File(activity.getExternalFilesDir(null), "crop/output.mp3");
        // Waits until crop/output.mp3 has the same length as the source, so the whole song is in
        // place before back is pressed.
        waitFor(100, 50, 50, () -> out.length() == song.length());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out.getPath(), shadowOf(activity).getResultIntent().getStringExtra("music_crop_output_path"));
        // Leaving without a crop returns the full ten seconds.
        assertEquals(10.0, duration(out.getPath()), 0.15);
    }

    @Test
    public void refusesARangeShorterThanHalfASecond() throws Exception {
        MusicCropActivity activity = open();
        MusicCropRangeBar bar = activity.findViewById(R.id.audio_trim_rangebar);
        // 4800 to 5000 ms leaves a 200 ms range, under the 0.5 s minimum, so crop shows the
        // warning toast and the screen stays open.
        drag(bar, bar.getScrollPanelLeft(), -1, 4800);
        drag(bar, bar.getScrollPanelRight(), 1, 5000);
        activity.findViewById(R.id.btn_crop).performClick();
        idle();
        assertEquals("Leave at least 0.5s on both sides", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
