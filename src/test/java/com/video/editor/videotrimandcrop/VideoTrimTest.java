/*
 * Tests the trim screens on ffmpeg-made clips. VideoTrimAndMergeActivity joins several ranges into
 * one video, and VideoTrimActivity cuts a single range. Each test starts a screen with an input
 * path, waits for the end time to show, sets ranges with setRange or by dragging handles, saves,
 * and measures the video on the share intent. The local waitFor and waitForStart run the main
 * looper between polls. waitForStart keeps the first started intent, because reading the queue
 * removes it.
 */
package com.video.editor.videotrimandcrop;

import static com.video.editor.VideoToolSteps.assertFailsWith;
import static com.video.editor.VideoToolSteps.brokenClipAfterAKilledSave;
import static com.video.editor.VideoToolSteps.clip;
import static com.video.editor.VideoToolSteps.drag;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.pixel;
import static com.video.editor.VideoToolSteps.run;
import static com.video.editor.VideoToolSteps.setRange;
import static com.video.editor.VideoToolSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.MainActivity;
import com.video.editor.cool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimTest {
    /**
     * The 6000 ms matches the duration=6 that makeClip passes to ffmpeg. It is the full length of
     * every bar here except the big clip's.
     */
    private static final long CLIP_MS = 6000;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeTrimJoinsTwoRangesIntoOneVideoAndSharesIt() throws Exception {
        String clip = makeClip();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_trim).performClick();
        // The trim button shows a dialog, and its video_trim entry starts the select screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.video_trim).performClick();
        // A start for result is also queued among plain started activities. Draining both keeps a
        // later getNextStartedActivity from returning this intent again.
        Intent selectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        assertEquals(VideoTrimSelectActivity.class.getName(), selectIntent.getComponent().getClassName());
        VideoTrimSelectActivity select = Robolectric.buildActivity(VideoTrimSelectActivity.class, selectIntent).setup().get();
        pick(select, clip);
        Intent trimIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(VideoTrimAndMergeActivity.class.getName(), trimIntent.getComponent().getClassName());
        assertTrue(select.isFinishing());

        ActivityController<VideoTrimAndMergeActivity> controller = Robolectric.buildActivity(VideoTrimAndMergeActivity.class, trimIntent).setup();
        VideoTrimAndMergeActivity trim = controller.get();
        waitFor(() -> "00:06".equals(text(trim, R.id.trim_end_time_1)));
        // The trim screen shows a dialog after loading, and it is dismissed before the ranges are
        // set.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        // The first range is 1 s..2 s, and the add button shows a second bar.
        setRange(trim.findViewById(R.id.trim_rangebar_1), CLIP_MS, 1000, 2000);
        trim.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, trim.findViewById(R.id.video_trim_layout2).getVisibility());
        setRange(trim.findViewById(R.id.trim_rangebar_2), CLIP_MS, 4000, 5000);
        assertEquals("00:04", text(trim, R.id.trim_start_time_2));

        trim.findViewById(R.id.btn_save).performClick();
        Intent share = waitForStart(trim);
        assertEquals("com.base.common.ShareActivity", share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        assertTrue(output, output.contains("DCIM/CoolVideoEditor/Cool_VID_"));
        // 1 s from the first range plus 1 s from the second gives 2 s.
        assertEquals(2.0, duration(output), 0.25);

        // a second save makes its video anew
        drag(trim.findViewById(R.id.trim_rangebar_2), pixel(CLIP_MS, 4000) - 2, pixel(CLIP_MS, 3000) - 2);
        assertEquals("00:03", text(trim, R.id.trim_start_time_2));
        trim.findViewById(R.id.btn_save).performClick();
        // 1 s + 2 s gives 3 s, which shows the second save made its video anew and did not reuse
        // the first.
        assertEquals(3.0, duration(waitForStart(trim).getStringExtra("extra_output")), 0.25);
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoThatCannotBeReadIsNotSavedAsAnEarlierOne() throws Exception {
        Intent intent = new Intent(context, VideoTrimAndMergeActivity.class).putExtra("input_file_path", brokenClipAfterAKilledSave());
        ActivityController<VideoTrimAndMergeActivity> controller = Robolectric.buildActivity(VideoTrimAndMergeActivity.class, intent).setup();
        VideoTrimAndMergeActivity trim = controller.get();
        waitFor(() -> trim.findViewById(R.id.progress).getVisibility() == View.GONE);
        // For an unreadable input, loading ends with the add button hidden.
        assertEquals(View.GONE, trim.findViewById(R.id.btn_add).getVisibility());

        trim.findViewById(R.id.btn_save).performClick();
        assertFailsWith(trim, context.getString(R.string.error));
        controller.pause().stop().destroy();
    }

    @Test
    public void theTrimScreenDoesNotSaveAVideoThatCannotBeReadAsAnEarlierOne() throws Exception {
        Intent intent = new Intent(context, VideoTrimActivity.class).putExtra("input_file_path", brokenClipAfterAKilledSave());
        ActivityController<VideoTrimActivity> controller = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup();
        VideoTrimActivity trim = controller.get();
        // On this screen the sign that loading finished is the range bar being hidden.
        waitFor(() -> trim.findViewById(R.id.trim_rangebar).getVisibility() == View.GONE);
        trim.findViewById(R.id.btn_trim).performClick();
        assertFailsWith(trim, context.getString(R.string.error));
        controller.pause().stop().destroy();
    }

    @Test
    public void trimScreenCutsTheChosenRange() throws Exception {
        String clip = makeClip();
        Intent intent = new Intent(context, VideoTrimActivity.class).putExtra("input_file_path", clip);
        ActivityController<VideoTrimActivity> controller = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup();
        VideoTrimActivity trim = controller.get();
        waitFor(() -> "00:06".equals(text(trim, R.id.trim_end_time)));
        RecyclerView bar = trim.findViewById(R.id.trim_rangebar);
        // The range is set only after the bar's adapter reaches its 8 items.
        waitFor(() -> bar.getAdapter().getItemCount() == 8);

        // A range of 1 s..3 s should give a 2 s output.
        setRange(bar, CLIP_MS, 1000, 3000);
        assertEquals("00:01", text(trim, R.id.trim_start_time));
        assertEquals("00:03", text(trim, R.id.trim_end_time));
        trim.findViewById(R.id.btn_trim).performClick();
        Intent share = waitForStart(trim);
        assertEquals("com.base.common.ShareActivity", share.getComponent().getClassName());
        assertEquals(2.0, duration(share.getStringExtra("extra_output")), 0.25);
        controller.pause().stop().destroy();
    }

    @Test
    public void aHandleStopsAtTheOtherHandle() throws Exception {
        Intent intent = new Intent(context, VideoTrimActivity.class).putExtra("input_file_path", makeClip());
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        waitFor(() -> "00:06".equals(text(trim, R.id.trim_end_time)));
        RecyclerView bar = trim.findViewById(R.id.trim_rangebar);
        // The end handle goes from 6 s to 3 s. Then the start handle is dragged toward 5 s, but it
        // stops at the end handle, so both times show 00:03.
        drag(bar, pixel(CLIP_MS, CLIP_MS) + 2, pixel(CLIP_MS, 3000) + 2);
        drag(bar, pixel(CLIP_MS, 0) - 2, pixel(CLIP_MS, 5000) - 2);
        assertEquals("00:03", text(trim, R.id.trim_start_time));
        assertEquals("00:03", text(trim, R.id.trim_end_time));
    }

    @Test
    public void anEleventhRangeIsRefused() throws Exception {
        Intent intent = new Intent(context, VideoTrimAndMergeActivity.class).putExtra("input_file_path", makeClip());
        ActivityController<VideoTrimAndMergeActivity> controller = Robolectric.buildActivity(VideoTrimAndMergeActivity.class, intent).setup();
        VideoTrimAndMergeActivity trim = controller.get();
        waitFor(() -> "00:06".equals(text(trim, R.id.trim_end_time_1)));
        // Nine presses add ranges 2 to 10, which fills all ten layouts.
        for (int i = 0; i < 9; i++) {
            trim.findViewById(R.id.btn_add).performClick();
        }
        assertEquals(View.VISIBLE, trim.findViewById(R.id.video_trim_layout10).getVisibility());
        // The tenth press, asking for an eleventh range, is refused with a toast that Robolectric
        // records as a popup window.
        trim.findViewById(R.id.btn_add).performClick();
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(toast);
        assertEquals("Only add nine items", ((TextView) toast.getContentView()).getText().toString());
        controller.pause().stop().destroy();
    }

    /** Answers the picker with the clip. */
    private static void pick(VideoTrimSelectActivity select, String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent data = new Intent().putStringArrayListExtra("select_result", paths);
        // The picker is started for result. The same start is also drained from the plain queue,
        // so the trim screen's start is the next one read by the caller.
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("com.lanbetec.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The first intent found is stored, because getNextStartedActivity removes it from the
        // queue. Without the null check, the final check inside waitFor would read the queue again
        // and get null.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of a 100 ms sleep, each followed by running the main looper's queued
        // tasks, so background work can post its results.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, and the test fails with "timed out"
        // if it still does not hold.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String makeClip() throws Exception {
        File clip = new File(context.getExternalFilesDir(null), "source clip.mp4");
        // The file holds 6 s of 320x240 test video at 30 fps and a sine tone, with -shortest
        // ending it at the shorter stream.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=6", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=6", "-shortest", "-pix_fmt", "yuv420p", clip.getAbsolutePath());
        return clip.getAbsolutePath();
    }

    @Test
    public void aBigClipTrimmedTwiceLeavesNoCopyBehind() throws Exception {
        // 1920x1080 is ConfigUtils.BIG_VIDEO_SIZE, so each trim first scales the clip down
        String clip = clip("big.mp4", 1920, 1080, 2, false);
        Intent intent = new Intent(context, VideoTrimActivity.class).putExtra("input_file_path", clip);
        ActivityController<VideoTrimActivity> controller = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup();
        VideoTrimActivity trim = controller.get();
        waitFor(() -> "00:02".equals(text(trim, R.id.trim_end_time)));
        trim.findViewById(R.id.btn_trim).performClick();
        // With no range set, the trim keeps the whole 2 s clip.
        assertEquals(2.0, duration(waitForStart(trim).getStringExtra("extra_output")), 0.25);

        // A range of 1 s..2 s on a 2000 ms bar should give a 1 s output.
        setRange(trim.findViewById(R.id.trim_rangebar), 2000, 1000, 2000);
        trim.findViewById(R.id.btn_trim).performClick();
        assertEquals(1.0, duration(waitForStart(trim).getStringExtra("extra_output")), 0.25);
        controller.pause().stop().destroy();
        // This is checked after destroy, so it shows the scaled working copy is gone once the
        // screen closes.
        assertFalse(new File(trim.getExternalFilesDir(null), "CoolVideoEditor/video_trim/input.mp4").exists());
    }
}
