/*
 * Tests the crop and remove-watermark screens end to end. Each run starts at the home screen, goes
 * through the image picker, crops a clip made by ffmpeg, and finishes on the share screen and the
 * player. Before each test, media files are written to the public folders and indexed in a test
 * media store so the picker can list them. Further tests cover the picker's cancel and selection
 * limits, the geometry of CropImageView, and how the share screen sends a picture. The local await
 * helper runs the main looper between polls until a result appears.
 */
package com.video.editor.videotrimandcrop;

import static com.video.editor.VideoToolSteps.assertFailsWith;
import static com.video.editor.VideoToolSteps.brokenClipAfterAKilledSave;
import static com.video.editor.VideoToolSteps.probe;
import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.VideoActivity;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.lanbetec.imageselector.TestMediaStore;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.video.editor.MainActivity;
import com.video.editor.cool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

// Crop and remove-watermark from the home screen, through the picker, on media made by ffmpeg.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class VideoCropTest {
    /**
     * The application context is used to build intents, create the crop view and index media.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The test media store must be installed before any media() call indexes a file into it.
        TestMediaStore.install();
    }

    @Test
    public void cropFromHomeMakesASquareVideoAndOpensTheShareScreen() throws Exception {
        // Crop and remove-watermark share one flow. Only the home button differs, along with the
        // select class that button should start.
        cropToSquare(R.id.main_crop, VideoCropSelectActivity.class);
    }

    @Test
    public void removeWatermarkFromHomeCropsTheMarkAway() throws Exception {
        cropToSquare(R.id.main_remove, VideoRemoveWaterMarkSelectActivity.class);
    }

    private void cropToSquare(int entry, Class<? extends VideoCropSelectActivity> selectClass) throws Exception {
        // Three seconds at 30 fps gives the 90 frames that media() asks for, so this clip is 3 s
        // long and 640x360.
        File clip = media(Environment.DIRECTORY_MOVIES, "clip.mp4", "testsrc=size=640x360:rate=30:duration=3", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        // The home button's started intent must name the select screen, and that select screen is
        // then built from this same intent.
        Intent selectIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(selectClass.getName(), selectIntent.getComponent().getClassName());
        VideoCropSelectActivity select = Robolectric.buildActivity(selectClass, selectIntent).setup().get();

        // The select screen opens the picker as soon as it is set up.
        Intent pickerIntent = shadowOf(select).getNextStartedActivity();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pickerIntent).setup().get();
        RecyclerView list = picker.findViewById(R.id.selector_list);
        // await only returns non-null values, so the condition gives true or null. It waits for
        // the one indexed clip to appear in the list.
        await(() -> list.getChildCount() == 1 ? true : null);
        // Picking a single clip returns at once, without a confirm button.
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(clip.getPath()), picked.getStringArrayListExtra("select_result"));

        // The picker's result is passed to the select screen by hand, since Robolectric does not
        // forward it. The select screen then finishes and starts the crop screen with the path.
        shadowOf(select).receiveResult(pickerIntent, Activity.RESULT_OK, picked);
        assertTrue(select.isFinishing());
        Intent cropIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(clip.getPath(), cropIntent.getStringExtra("input_file_path"));
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().get();
        // For 640x360 with a 1:1 ratio, the height limits the square, so the crop is 360x360, as
        // the probe checks below.
        crop.findViewById(R.id.crop_1_1).performClick();
        crop.findViewById(R.id.btn_ok).performClick();
        // The crop button only appears after the ratio is confirmed with OK.
        assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_crop).getVisibility());
        crop.findViewById(R.id.btn_crop).performClick();

        // The export runs off the main thread, so its start of the share screen is polled for.
        Intent share = await(() -> shadowOf(crop).getNextStartedActivity());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        assertTrue(output, output.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CoolVideoEditor/Cool_VID_"));
        assertEquals("360x360", probe(output, "v:0", "stream=width,height"));
        // free-form comes back for another crop, of the whole frame
        await(() -> crop.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE ? true : null);
        crop.findViewById(R.id.btn_ok).performClick();
        // No ratio is chosen this time, so the crop covers the whole 640x360 frame.
        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals("640x360", probe(await(() -> shadowOf(crop).getNextStartedActivity()).getStringExtra("extra_output"), "v:0", "stream=width,height"));

        // The share screen is built from the first export's intent, so its preview plays that
        // output.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(View.VISIBLE, shareActivity.findViewById(R.id.rl_reedit).getVisibility());
        shareActivity.findViewById(R.id.profile_image).performClick();
        Intent play = shadowOf(shareActivity).getNextStartedActivity();
        // The thumbnail opens the player with the shared file's path.
        assertEquals(output, play.getStringExtra("saved_media_file"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // A player is attached, which means the player screen opened the file.
        assertNotNull(((PlayerView) player.findViewById(R.id.video_player_view)).getPlayer());
        shareActivity.findViewById(R.id.rl_done).performClick();
        // The done press finishes its screens through posted work, so the looper must run before
        // the finishing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shareActivity.isFinishing());
        // Done closes the crop screen as well as the share screen.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aVideoThatCannotBeReadIsNotSavedAsAnEarlierOne() throws Exception {
        // The broken input goes straight to the crop screen. Each step of a normal crop is
        // repeated, and the save must fail with "Crop Error!".
        Intent intent = new Intent(context, VideoCropActivity.class).putExtra("input_file_path", brokenClipAfterAKilledSave());
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        crop.findViewById(R.id.crop_1_1).performClick();
        crop.findViewById(R.id.btn_ok).performClick();
        crop.findViewById(R.id.btn_crop).performClick();
        assertFailsWith(crop, "Crop Error!");
    }

    @Test
    public void cancellingThePickerReturnsNothingAndOpensNoTool() throws Exception {
        // One clip is indexed so the picker has something to show before it is cancelled.
        media(Environment.DIRECTORY_MOVIES, "clip.mp4", "testsrc=size=640x360:rate=30:duration=1", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        VideoCropSelectActivity select = Robolectric.buildActivity(VideoCropSelectActivity.class).setup().get();
        Intent pickerIntent = shadowOf(select).getNextStartedActivity();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pickerIntent).setup().get();
        // Back leaves the picker with RESULT_CANCELED and no data, and the select screen must then
        // close without starting a tool.
        picker.findViewById(R.id.selector_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        shadowOf(select).receiveResult(pickerIntent, Activity.RESULT_CANCELED, null);
        assertTrue(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void pickerMarksUpToItsMaximumAndReturnsThemInOrder() throws Exception {
        File[] photos = new File[3];
        for (int i = 0; i < 3; i++) {
            photos[i] = media(Environment.DIRECTORY_PICTURES, "photo" + i + ".png", "color=c=red:size=64x48:duration=1", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "Done (2/2)" label checked below shows this picker allows two marks.
        ImageSelectorUtils.openPhoto(host, 7, false, 2);
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.selector_list);
        // All three photos must be listed before the clicks, or the list children would not match
        // the photos.
        await(() -> list.getChildCount() == 3 ? true : null);
        View confirm = picker.findViewById(R.id.selector_confirm);
        // Confirm is disabled while nothing is marked.
        assertFalse(confirm.isEnabled());
        // newest first: photo2, photo1, photo0
        list.getChildAt(0).performClick();
        // After child 0 (photo2) and child 2 (photo0) are marked, the limit of two is reached, so
        // the click on child 1 (photo1) is refused.
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick();
        assertEquals("Done (2/2)", ((android.widget.TextView) confirm).getText().toString());
        // Unmarking photo2 and then marking photo1 leaves photo0 and photo1, in the order they
        // were marked. That order is the one the result must keep.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        confirm.performClick();
        assertEquals(Arrays.asList(photos[0].getPath(), photos[1].getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void fixedRatioCropStaysInsideTheVideoWhenResized() {
        CropImageView view = new CropImageView(context, null);
        // A 1:1 crop in 300x200 bounds is the largest square, 200x200, centred: left = (300 - 200)
        // / 2 = 50.
        view.setCropRatio(new RectF(0, 0, 300, 200), 1f);
        assertEquals(new RectF(50, 0, 250, 200), view.getCropRect());
        // Moving the corner out to (400,300), past the bounds, leaves the rectangle unchanged.
        drag(view, 250, 200, 400, 300);
        assertEquals(new RectF(50, 0, 250, 200), view.getCropRect());
        // The corner moved to (150,120) gives a width of 100 and a height of 120. The ratio keeps
        // the smaller side, so the crop becomes 100x100 from (50,0).
        drag(view, 250, 200, 150, 120);
        assertEquals(new RectF(50, 0, 150, 100), view.getCropRect());
        // A drag that starts inside the rectangle moves it, and the move is clamped to the bounds.
        // A target far to the lower left ends the 100x100 crop at the left edge and bottom edge:
        // (0,100)..(100,200).
        drag(view, 100, 50, -500, 500);
        assertEquals(new RectF(0, 100, 100, 200), view.getCropRect());
        // A negative ratio means free-form, and the crop goes back to the whole bounds.
        view.setCropRatio(new RectF(0, 0, 300, 200), -1);
        assertEquals(new RectF(0, 0, 300, 200), view.getCropRect());
    }

    @Test
    public void shareScreenSharesAPictureAsAnImage() throws Exception {
        // With a null table the photo is written but not indexed, yet the shared stream is still
        // an Images content URI.
        File photo = media(Environment.DIRECTORY_DCIM, "shot.jpg", "color=c=blue:size=64x48:duration=1", null);
        Intent intent = new Intent(context, ShareActivity.class).putExtra("extra_output", photo.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(R.id.more_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser, and the real send intent is wrapped in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one timestamp, and there are no points in between, so the view sees a
        // single jump from start to end.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Makes a file with ffmpeg's lavfi source in the given shared folder and, with a table, indexes it there. */
    private File media(String folder, String name, String source, Uri table) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        // For .mp4 the output is capped at 90 frames, and every other file gets one frame. A .png
        // uses rgb24 and every other file yuv420p.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-frames:v",
                name.endsWith(".mp4") ? "90" : "1", "-pix_fmt", name.endsWith(".png") ? "rgb24" : "yuv420p", file.getPath());
        if (table != null) {
            // An .mp4 is indexed with a 3000 ms duration, and any other file with 0.
            TestMediaStore.index(context, table, file, name.endsWith(".mp4") ? 3000 : 0);
        }
        return file;
    }

    /** Polls (bounded) until the call gives non-null, running the main looper's due tasks and frames. */
    private static <T> T await(Callable<T> call) throws Exception {
        // There are at most 600 rounds. Each one runs 20 ms of main-looper time and sleeps 100 ms,
        // to give background work real time to finish.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        // After the last round the test fails, instead of waiting forever.
        throw new AssertionError("timed out");
    }
}
