/*
 * Robolectric tests for the editor's blend panel, on a 3 s clip made by ffmpeg whose retriever
 * metadata is set by hand. open() builds the editor and finds the preview's BlendView, and every
 * test must call it because tearDown destroys its controller. Tests tap patterns in the blend
 * list, seek the player through CustomPlayerControlView and drag handles on the timeline strip
 * with touch events whose pixel positions drag() works out from the strip's scale. The BlendView
 * must show a blend only inside its confirmed range and keep it after a cancelled change.
 */
package com.video.editor.fragment;

import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bean.VideoBean;
import com.video.editor.VideoEditActivity;
import com.video.editor.VideoToolSteps;
import com.video.editor.adapter.ProgressRvAdapter;
import com.video.editor.cool.R;
import com.video.editor.view.BlendView;
import com.video.editor.view.CustomPlayerControlView;
import com.video.editor.view.ProgressRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

// The editor's blend panel on a clip made by ffmpeg: a pattern over a range set on its timeline.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-mdpi")
public class BlendEditTest {
    /**
     * Set by open(), along with editor, controls and blend; tearDown uses the controller.
     */
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;
    private CustomPlayerControlView controls;
    /**
     * Stays null if the preview has no BlendView child; if it has several, the last one is used.
     */
    private BlendView blend;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void blendThreeOverOneToTwoSecondsIsKeptOnConfirmAndShowsOnlyThere() throws Exception {
        open();
        editor.findViewById(R.id.edit_blend).performClick();
        RecyclerView blends = editor.findViewById(R.id.blend_list);
        ProgressRecyclerView strip = ((View) blends.getParent()).findViewById(R.id.rv_sticker_trim);
        // Waits for the first thumbnail to have a drawable, so the strip is laid out before any
        // drag.
        waitFor(() -> strip.getChildCount() > 0 && ((ImageView) strip.getChildAt(0)).getDrawable() != null);
        tapBlend(blends, 3);
        seek(1500);
        // The strip's head must follow the player to within 20 ms.
        assertEquals(1500, strip.getHeadPosition(), 20);
        // the new blend runs from 0 to the end: its handles go to 1 s and 2 s
        drag(strip, 0, 1000);
        drag(strip, VideoBean.totalDuration, 2000);
        assertShown(R.drawable.ic_blend_3);
        editor.findViewById(R.id.iv_blend_confirm).performClick();
        idle();
        // After confirming, the bottom bar is shown again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());

        // Checks 100 ms either side of each bound: outside at 900 and 2100, inside at 1100 and
        // 1900.
        seek(900);
        assertEquals(View.GONE, blend.getVisibility());
        seek(1100);
        assertShown(R.drawable.ic_blend_3);
        seek(1900);
        assertShown(R.drawable.ic_blend_3);
        seek(2100);
        assertEquals(View.GONE, blend.getVisibility());

        // another pattern chosen and cancelled leaves the kept one
        editor.findViewById(R.id.edit_blend).performClick();
        idle();
        tapBlend(blends, 5);
        seek(1500);
        assertShown(R.drawable.ic_blend_5);
        // Back cancels the new pattern 5, and pattern 3 must still show in its range.
        editor.onBackPressed();
        idle();
        seek(1600);
        assertShown(R.drawable.ic_blend_3);
    }

    @Test
    public void noneRemovesTheBlendAndANewOneStartsAtTheHead() throws Exception {
        open();
        editor.findViewById(R.id.edit_blend).performClick();
        RecyclerView blends = editor.findViewById(R.id.blend_list);
        waitFor(() -> blends.findViewHolderForAdapterPosition(0) != null);
        seek(2000);
        tapBlend(blends, 2);
        // Position 0 is "none": choosing it right after pattern 2 must hide the blend.
        tapBlend(blends, 0);
        assertEquals(View.GONE, blend.getVisibility());
        seek(1000);
        // The blend added here starts at the 1000 ms head, so it must be hidden at 500 and shown
        // at 2900, before the 3 s end.
        tapBlend(blends, 7);
        editor.findViewById(R.id.iv_blend_confirm).performClick();
        seek(500);
        assertEquals(View.GONE, blend.getVisibility());
        seek(2900);
        assertShown(R.drawable.ic_blend_7);
    }

    private void open() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "blend.mp4");
        // 3 s of 160x120 at 15 fps in yuv420p; the duration matches the 3000 ms set as metadata
        // below.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=3",
                "-pix_fmt", "yuv420p", clip.getPath());
        // what the host's MediaMetadataRetriever finds in it
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION};
        String[] values = {"yes", "160", "120", "3000"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), keys[i], values[i]);
        }
        controller = Robolectric.buildActivity(VideoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra("video_pathList", new ArrayList<>(Collections.singletonList(clip.getPath())))).setup();
        editor = controller.get();
        controls = editor.findViewById(R.id.edit_control);
        // The clip list's adapter appearing shows the editor has loaded the clip.
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.edit_clips)).getAdapter() != null);
        ViewGroup preview = editor.findViewById(R.id.edit_player);
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof BlendView) {
                blend = (BlendView) preview.getChildAt(i);
            }
        }
    }

    private void assertShown(int pattern) {
        assertEquals(View.VISIBLE, blend.getVisibility());
        // Checks the shown pattern by the resource the drawable was made from.
        assertEquals(pattern, shadowOf(blend.getDrawable()).getCreatedFromResId());
    }

    private static void tapBlend(RecyclerView blends, int position) throws Exception {
        // Waits for the RecyclerView to lay out the item before clicking it.
        waitFor(() -> blends.findViewHolderForAdapterPosition(position) != null);
        blends.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void seek(long position) throws Exception {
        controls.seekToPosition(position);
        // Waits until the shared playback position is within 20 ms of the target.
        waitFor(() -> Math.abs(CustomPlayerControlView.totalCurrentPosition - position) < 20);
    }

    /** Drags the timeline's handle at time from (ms) to time to, the head being where the strip shows it. */
    private static void drag(ProgressRecyclerView strip, long from, long to) {
        // Pixels per millisecond across the full timeline. For example, at 0.1 px/ms with the head
        // at 1500 ms and a 400 px strip, time 1000 maps to x = 200 + (1000 − 1500) × 0.1 = 150.
        float scale = ((ProgressRvAdapter) strip.getAdapter()).getTotalWidth() / (float) VideoBean.totalDuration;
        float head = strip.getWidth() / 2f;
        float fromX = head + (from - strip.getHeadPosition()) * scale, toX = head + (to - strip.getHeadPosition()) * scale;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at y = 4, each 10 ms apart, then the looper is idled so the strip
        // handles the gesture.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 4, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 4, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 4, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses the shared polling helper with this test's settings in place of the local loops the
        // other tests use.
        VideoToolSteps.waitFor(200, 20, 50, condition);
    }
}
