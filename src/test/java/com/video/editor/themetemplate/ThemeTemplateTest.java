/*
 * Robolectric tests that drive the theme-template screens against a local ContentServer: home to
 * template list, list to picker or editor, reloading a bad config, the offline case, and photo and
 * video frame templates rendered into real movies checked with ffmpeg and ffprobe. Most tests
 * start the server before building any activity, and tearDown stops it, tears down Glide and
 * restores the default time zone, so no test leaks into the next. The helper template() supplies
 * the extras the list screen would pass. The helper save() drives the quality dialog and polls
 * until the share screen opens. The helper make() renders one-frame images from ffmpeg lavfi
 * sources.
 */
package com.video.editor.themetemplate;

import static com.video.editor.VideoToolSteps.drag;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.items;
import static com.video.editor.VideoToolSteps.page;
import static com.video.editor.VideoToolSteps.pixel;
import static com.video.editor.VideoToolSteps.run;
import static com.video.editor.VideoToolSteps.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.bumptech.glide.Glide;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.video.editor.MainActivity;
import com.video.editor.VideoEditActivity;
import com.video.editor.VideoToolSteps;
import com.video.editor.cool.R;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ThemeTemplateTest {
    /**
     * Base of the thumb and zip URLs that template() puts in the extras and assertTemplateExtras
     * expects; the server logs requests under this same path, such as
     * /video_editor/template/online/Frame_1.zip.
     */
    private static final String ONLINE = "https://cdn.example/video_editor/template/online/";
    /**
     * Shared by the file checks and helpers, which place inputs in its cache dir and look for
     * unpacked templates under its external files dir.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by every test except aOneSecondClipGetsTheTrimBar, which leaves it null.
     */
    private ContentServer server;
    /**
     * Captured when the instance is built, so it holds the zone from before
     * aVideoInAFrameTemplateIsTrimmedAndBecomesAMovie changes the JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Glide outlives the test's application; its disk cache would point into this test's removed folders. */
    @After
    public void tearDown() {
        // The null check covers the one test that never starts a server.
        if (server != null) server.stop();
        Glide.tearDown();
        // TimeZone.setDefault is process-wide, so without this the London zone would carry into
        // later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeListsTwoTabsAndAFrameTemplateOpensTheEditorAfterThePicker() throws Exception {
        server = ContentServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.themetemplate_layout).performClick();
        // The home tile starts the list for a result, so the intent is taken from the for-result
        // queue.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ThemeTemplateListActivity.class.getName(), open.getComponent().getClassName());
        ThemeTemplateListActivity list = Robolectric.buildActivity(ThemeTemplateListActivity.class, open).setup().get();
        RecyclerView titles = list.findViewById(R.id.title_list);
        // Tabs and items load asynchronously, so the test waits for both tabs and the first tab's
        // items before reading the views.
        waitFor(() -> titles.getChildCount() == 2 && !items(list).isEmpty());
        assertEquals("Frame", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("Intro/Outro", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals(List.of("Frame 1"), items(list));
        assertEquals(View.GONE, list.findViewById(R.id.tab_layout).getVisibility());

        // Switching tabs replaces the page's items, and switching back restores Frame 1.
        titles.getChildAt(1).performClick();
        waitFor(() -> items(list).equals(List.of("Intro Outro 1")));
        titles.getChildAt(0).performClick();
        waitFor(() -> items(list).equals(List.of("Frame 1")));
        page(list).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(list);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // The picker's launch is recorded in both the plain and the for-result queues; popping it
        // from the plain queue lets the call after receiveResult return the editor and not the
        // picker.
        shadow.getNextStartedActivity();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // By the time the picker opens, Frame_1.zip has been fetched and unpacked under
        // onlineTemplate, as the file check and the server log confirm.
        assertTrue(new File(context.getExternalFilesDir(null), "onlineTemplate/Frame_1/center/center_2.png").isFile());
        assertTrue(server.requests.contains("GET /video_editor/template/online/Frame_1.zip"));

        // make renders 64x48 single-frame images in the cache dir and returns their absolute
        // paths.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(make("a.jpg", "color=red:s=64x48"), make("b.jpg", "color=blue:s=64x48")));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The picked photo paths are forwarded unchanged as the editor's video_pathList, and tab 0
        // is reported as selected.
        assertEquals(photos, editor.getStringArrayListExtra("video_pathList"));
        assertTemplateExtras(editor, 0);
    }

    @Test
    public void anIntroOutroTemplateOpensTheEditorWithItsClip() throws Exception {
        server = ContentServer.start();
        ThemeTemplateListActivity list = Robolectric.buildActivity(ThemeTemplateListActivity.class).setup().get();
        RecyclerView titles = list.findViewById(R.id.title_list);
        waitFor(() -> titles.getChildCount() == 2);
        titles.getChildAt(1).performClick();
        waitFor(() -> items(list).equals(List.of("Intro Outro 1")));
        page(list).getChildAt(0).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        File clip = new File(context.getExternalFilesDir(null), "onlineTemplate/Intro_Outro_1/intro.mp4");
        assertEquals(List.of(clip.getAbsolutePath()), editor.getStringArrayListExtra("video_pathList"));
        assertTemplateExtras(editor, 1);
    }

    @Test
    public void aNewConfigThatFailsToLoadIsDownloadedAgainNextTime() throws Exception {
        server = ContentServer.start();
        String config = "/video_editor/template/video_online_template_update_2_cfg.zip";
        byte[] served;
        // The original config is read before it is replaced, so it can be served again in the
        // second half of the test.
        try (InputStream in = new URL(System.getProperty(ContentServer.SETTING) + config).openStream()) {
            served = in.readAllBytes();
        }
        // The swapped config zip unpacks to a text file holding only "{}", which gives the list
        // nothing to load.
        server.put(config, zip("video_online_template_update_2_cfg.txt", "{}".getBytes(StandardCharsets.UTF_8)));
        Robolectric.buildActivity(ThemeTemplateListActivity.class).setup();
        File folder = new File(context.getExternalFilesDir(null), "onlineTemplate");
        // The wait ends once that text file is on disk and template.zip is absent.
        waitFor(() -> new File(folder, "video_online_template_update_2_cfg.txt").isFile() && !new File(folder, "template.zip").exists());

        // With the real config back, a fresh list shows Frame 1, which proves the earlier failed
        // config was fetched again and not reused.
        server.put(config, served);
        ThemeTemplateListActivity list = Robolectric.buildActivity(ThemeTemplateListActivity.class).setup().get();
        waitFor(() -> items(list).equals(List.of("Frame 1")));
    }

    @Test
    public void withoutNetworkTheListSaysSoAndCloses() throws Exception {
        // The server is stopped at once, and the connectivity shadow reports no active network.
        server = ContentServer.start();
        server.stop();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ThemeTemplateListActivity list = Robolectric.buildActivity(ThemeTemplateListActivity.class).setup().get();
        // The list finishes within setup and shows the no_network_tip toast.
        assertTrue(list.isFinishing());
        assertEquals(context.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoPhotosInAFrameTemplateBecomeAMovieWithTheCroppedBackground() throws Exception {
        server = ContentServer.start();
        byte[] center = Files.readAllBytes(new File(make("center.png", "color=yellow:s=32x32")).toPath());
        byte[] bg = Files.readAllBytes(new File(make("bg.png", "color=lime:s=100x200")).toPath());
        // Frame_1.zip is replaced with a 32x32 yellow center and a 100x200 lime background, so the
        // crop sizes below follow from known inputs.
        server.put("/video_editor/template/online/Frame_1.zip", zip("Frame_1/center/center_1.png", center, "Frame_1/bg.png", bg));
        // The middle path points to a file that make never creates, so only the 640x480 and
        // 480x640 photos exist; the expected 00:06 shows the screen loads despite the missing
        // photo.
        Intent open = template(ThemeTemplatePhotoDetailActivity.class)
                .putStringArrayListExtra("input_photo_path", new ArrayList<>(Arrays.asList(make("red.jpg", "color=red:s=640x480"),
                        new File(context.getCacheDir(), "deleted.jpg").getPath(), make("blue.jpg", "testsrc=s=480x640"))));
        ThemeTemplatePhotoDetailActivity detail = Robolectric.buildActivity(ThemeTemplatePhotoDetailActivity.class, open).setup().get();
        waitFor(() -> detail.findViewById(R.id.frame_middle).getVisibility() == View.VISIBLE);
        assertEquals("00:06", ((TextView) detail.findViewById(R.id.video_duration_text)).getText().toString());
        ImageView crop = detail.findViewById(R.id.frame_filter);
        Bitmap cropped = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        assertEquals(100, cropped.getWidth());
        // The cropped background keeps the source width of 100, and its height follows the view's
        // aspect; for a 300x600 layout, round(100 × 600 / 300) = 200.
        assertEquals(Math.round(100f * crop.getLayoutParams().height / crop.getLayoutParams().width), cropped.getHeight());

        String movie = save(detail);
        // The saved movie is 640x480, matching the 640P choice that save() makes in the quality
        // dialog.
        assertEquals("640,480", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height", "-of", "csv=p=0", movie).trim());
        assertEquals(6.0, duration(movie), 0.2);
    }

    @Test
    public void aVideoInAFrameTemplateIsTrimmedAndBecomesAMovie() throws Exception {
        server = ContentServer.start();
        // a zone whose offset in 1970 is not its raw offset now
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // The test clip lasts 3 s at 320x240 and 15 fps, with a sine audio track, so that trimming
        // has a known length to cut from.
        File clip = new File(context.getExternalFilesDir(null), "clip.mp4");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=320x240:d=3:r=15", "-f", "lavfi", "-i", "sine=d=3",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", clip.getPath());
        // The shadow retriever does not read the file, so the audio flag and a frame at 1000 ms
        // are registered for this path.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ThemeTemplateVideoDetailActivity detail = Robolectric.buildActivity(ThemeTemplateVideoDetailActivity.class,
                template(ThemeTemplateVideoDetailActivity.class).putExtra("input_file_path", clip.getPath())).setup().get();
        waitFor(() -> detail.findViewById(R.id.frame_middle).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.btn_trim_video).performClick();
        // As at the picker, the trim launch is popped from the plain queue before its for-result
        // entry is read.
        shadowOf(detail).getNextStartedActivity();
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        ThemeTemplateVideoTrimActivity trim = Robolectric.buildActivity(ThemeTemplateVideoTrimActivity.class, open).setup().get();
        TextView end = trim.findViewById(R.id.trim_end_time);
        waitFor(() -> trim.findViewById(R.id.trim_rangebar).getVisibility() == View.VISIBLE && "00:03".equals(end.getText().toString()));
        // Judging by the start time asserted next, the drag moves the range bar's start from 0 to
        // 1 s of the 3000 ms clip.
        drag(trim.findViewById(R.id.trim_rangebar), pixel(3000, 0) - 2, pixel(3000, 1000) - 2);
        assertEquals("00:01", ((TextView) trim.findViewById(R.id.trim_start_time)).getText().toString());
        trim.findViewById(R.id.btn_trim).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        // Activities built separately by Robolectric do not hand results to each other, so the
        // trim result is fed back to the detail screen by hand.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(trim).getResultIntent());

        String movie = save(detail);
        assertEquals("640,480", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height", "-of", "csv=p=0", movie).trim());
        // The clip is 3 s and the first second is trimmed off, so the expected length is 2 s, with
        // 0.25 s of tolerance.
        assertEquals(2.0, duration(movie), 0.25);
    }

    @Test
    public void aBigVideoThatCannotBeScaledBecomesAMovieOfItself() throws Exception {
        server = ContentServer.start();
        // a quarter of 2340x1080 is 585x270, an odd width the encoder refuses
        File clip = new File(context.getExternalFilesDir(null), "wide.mp4");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=2340x1080:d=2:r=15", "-pix_fmt", "yuv420p", clip.getPath());
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000, Bitmap.createBitmap(2340, 1080, Bitmap.Config.ARGB_8888));
        ThemeTemplateVideoDetailActivity detail = Robolectric.buildActivity(ThemeTemplateVideoDetailActivity.class,
                template(ThemeTemplateVideoDetailActivity.class).putExtra("input_file_path", clip.getPath())).setup().get();
        waitFor(() -> detail.findViewById(R.id.frame_middle).getVisibility() == View.VISIBLE);
        // Scaling fails, so the movie comes from the clip itself, and its length stays the
        // source's 2 s.
        assertEquals(2.0, duration(save(detail)), 0.25);
    }

    @Test
    public void aOneSecondClipGetsTheTrimBar() throws Exception {
        // No server is started, and the trim screen is opened directly with input_video_path.
        File clip = new File(context.getExternalFilesDir(null), "short.mp4");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=320x240:d=1:r=15", "-pix_fmt", "yuv420p", clip.getPath());
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ThemeTemplateVideoTrimActivity trim = Robolectric.buildActivity(ThemeTemplateVideoTrimActivity.class,
                new Intent(context, ThemeTemplateVideoTrimActivity.class).putExtra("input_video_path", clip.getPath())).setup().get();
        waitFor(() -> trim.findViewById(R.id.trim_rangebar).getVisibility() == View.VISIBLE);
        // A clip of only 1 s still shows the range bar, with an end time of 00:01.
        assertEquals("00:01", ((TextView) trim.findViewById(R.id.trim_end_time)).getText().toString());
    }

    /** The list screen's extras for the two served templates, the first one chosen. */
    private Intent template(Class<?> screen) {
        // Both TemplateConfig entries are all zeros, matching the 0 width that
        // assertTemplateExtras expects.
        return new Intent(context, screen)
                .putStringArrayListExtra("title_names", new ArrayList<>(Arrays.asList("Frame", "Intro/Outro")))
                .putIntegerArrayListExtra("tab_size", new ArrayList<>(Arrays.asList(1, 1)))
                .putStringArrayListExtra("big_template_names", new ArrayList<>(Arrays.asList("Frame 1", "Intro Outro 1")))
                .putStringArrayListExtra("big_template_thumb_urls", new ArrayList<>(Arrays.asList(ONLINE + "Frame_1_thumb.png", ONLINE + "Intro_Outro_1_thumb.png")))
                .putStringArrayListExtra("big_template_effect_urls", new ArrayList<>(Arrays.asList(ONLINE + "Frame_1.zip", ONLINE + "Intro_Outro_1.zip")))
                .putParcelableArrayListExtra("big_template_configs", new ArrayList<>(Arrays.asList(new TemplateConfig(0, 0, 0, 0), new TemplateConfig(0, 0, 0, 0))));
    }

    /** Saves at 640P through the quality dialog; answers the movie the share screen is opened with, in DCIM. */
    private static String save(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_save).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        ((SeekBar) quality.findViewById(R.id.quality_seekbar)).setProgress(0);
        quality.findViewById(R.id.text_ok).performClick();
        Intent share = null;
        // Encoding runs off the main thread, so the loop polls up to 900 times at 100 ms, about 90
        // s, and idles the main looper each round so that posted callbacks, including the share
        // launch, can run.
        for (int i = 0; i < 900 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String movie = share.getStringExtra("extra_output");
        // Output lands under DCIM/CoolVideoEditor with a Cool_VID_ file name prefix.
        assertTrue(movie.contains("DCIM/CoolVideoEditor/Cool_VID_"));
        return movie;
    }

    /**
     * Checks that every list extra is forwarded unchanged to the editor, together with
     * template_edit, editMode -1, and the chosen tab with item 0.
     */
    private void assertTemplateExtras(Intent editor, int tab) {
        assertTrue(editor.getBooleanExtra("template_edit", false));
        assertEquals(-1, editor.getIntExtra("editMode", 0));
        assertEquals(List.of("Frame", "Intro/Outro"), editor.getStringArrayListExtra("title_names"));
        assertEquals(List.of(1, 1), editor.getIntegerArrayListExtra("tab_size"));
        assertEquals(List.of("Frame 1", "Intro Outro 1"), editor.getStringArrayListExtra("big_template_names"));
        assertEquals(List.of(ONLINE + "Frame_1_thumb.png", ONLINE + "Intro_Outro_1_thumb.png"), editor.getStringArrayListExtra("big_template_thumb_urls"));
        assertEquals(List.of(ONLINE + "Frame_1.zip", ONLINE + "Intro_Outro_1.zip"), editor.getStringArrayListExtra("big_template_effect_urls"));
        ArrayList<TemplateConfig> configs = editor.getParcelableArrayListExtra("big_template_configs");
        assertEquals(2, configs.size());
        assertEquals(0, configs.get(tab).getWidth());
        assertEquals(tab, editor.getIntExtra("select_title_position", -1));
        assertEquals(0, editor.getIntExtra("select_item_position", -1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        VideoToolSteps.waitFor(300, 50, 100, done);
    }

    /**
     * The output extension chooses the image format ffmpeg writes; one frame is taken from the
     * lavfi source into the cache dir.
     */
    private String make(String name, String source) throws Exception {
        File out = new File(context.getCacheDir(), name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-frames:v", "1", out.getPath());
        return out.getAbsolutePath();
    }
}
