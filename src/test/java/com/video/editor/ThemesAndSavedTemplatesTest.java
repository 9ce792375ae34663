/*
 * Tests the theme and saved-template screens reached from the home screen. It covers downloading a
 * theme once and replaying it from the cache, a failed download, and listing, previewing, using
 * and deleting saved templates. Screens are chained by taking the intent each one starts from its
 * shadow and opening the next with open, which records every controller for tearDown. The image
 * picker is never run: answerPicker feeds its result back, and pauseAndResume checks that preview
 * playback follows the screen's lifecycle.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.ffmpeg;
import static com.video.editor.VideoToolSteps.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lanbetec.imageselector.TestMediaStore;
import com.video.editor.cool.R;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ThemesAndSavedTemplatesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds every opened screen's controller, so tearDown can end them all and pauseAndResume can
     * find the latest one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ContentServer server;

    @After
    public void tearDown() {
        // Each screen is paused, stopped and destroyed; the server is stopped only if the test
        // started one.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void themeIsDownloadedOnceThenPlayedFromTheCacheAndUsedWithTwoClips() throws Exception {
        server = ContentServer.start();
        // The theme at list position 0, opened from a fresh home screen.
        Intent preview = pickTheme(0);
        assertEquals("Lets fly", preview.getStringExtra("theme_title"));
        ThemePreviewActivity first = open(ThemePreviewActivity.class, preview);
        assertEquals("Lets fly", ((TextView) first.findViewById(R.id.title)).getText().toString());
        View progress = first.findViewById(R.id.download_progress);
        File video = new File(context.getExternalFilesDir(null), "Theme/lets_fly.mp4");
        File json = new File(context.getExternalFilesDir(null), "Theme/lets_fly.json");
        // The download is finished when the progress view is hidden and the json exists.
        waitFor(() -> progress.getVisibility() == View.GONE && json.exists());
        assertTrue(video.length() > 1000);
        // No temp.mp4 may remain next to the video once the download is done.
        assertFalse(new File(video.getParentFile(), "temp.mp4").exists());
        assertEquals("lets_fly", new org.json.JSONObject(new String(Files.readAllBytes(json.toPath()))).getString("theme"));
        // Sorting the log makes the check independent of which of the two files was fetched first;
        // exactly these two requests are expected.
        assertEquals(List.of("GET /video_editor/theme/json/lets_fly.json", "GET /video_editor/theme/video/lets_fly.mp4"),
                server.requests.stream().sorted().collect(Collectors.toList()));

        // The log is emptied so the second preview can be shown to make no requests.
        server.requests.clear();
        ThemePreviewActivity second = open(ThemePreviewActivity.class, preview);
        assertEquals(View.GONE, second.findViewById(R.id.download_progress).getVisibility());
        // The private player field is read by reflection so that playback can be observed.
        Field field = ThemePreviewActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(second);
        // A one-element array holds the count, since the anonymous listener cannot assign a local
        // variable.
        int[] ends = {0};
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) ends[0]++;
            }
        });
        waitFor(() -> player.getCurrentPosition() > 1000);
        // The position first passes one second; then an ended state is followed by playing again
        // below one second, showing the preview restarts after reaching its end.
        waitFor(() -> ends[0] > 0 && player.isPlaying() && player.getCurrentPosition() < 1000);
        // Nothing was fetched, so the second preview played from the cached files.
        assertTrue(server.requests.isEmpty());
        pauseAndResume(player);

        second.findViewById(R.id.theme_use).performClick();
        // Tapping use marks the flow as coming from a theme before the picker opens.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_from_theme", false));
        // Two clip paths answer the picker. The editor intent carries the theme json name, an
        // editMode of -1 and the two paths in order.
        Intent editor = answerPicker(second, "/sdcard/DCIM/a.mp4", "/sdcard/DCIM/b.mp4");
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("lets_fly", editor.getStringExtra("themeJsonName"));
        assertEquals(-1, editor.getIntExtra("editMode", 0));
        assertEquals(List.of("/sdcard/DCIM/a.mp4", "/sdcard/DCIM/b.mp4"), editor.getStringArrayListExtra("video_pathList"));
        // The flag is cleared again once the editor is started; the lookup's true default makes a
        // missing key fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_from_theme", true));
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndUseWaits() throws Exception {
        server = ContentServer.start();
        // Stopping the server at once leaves nothing to answer, so the download fails.
        server.stop();
        ThemePreviewActivity preview = open(ThemePreviewActivity.class, pickTheme(4));
        View progress = preview.findViewById(R.id.download_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The failure is reported with the app's error string, and no video file is left.
        assertEquals(context.getString(R.string.error), latestToast());
        assertFalse(new File(context.getExternalFilesDir(null), "Theme/so_cool.mp4").exists());

        // Earlier started intents are discarded, so the null check below sees only what use
        // starts.
        shadowOf(preview).clearNextStartedActivities();
        preview.findViewById(R.id.theme_use).performClick();
        // While the resource is missing, use refuses with a wait message and starts no screen.
        assertEquals("Please wait for the resource loading to complete", latestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void savedTemplateIsListedPreviewedUsedAndDeletedByLongPress() throws Exception {
        // The test media store is installed so the indexed movie can be found.
        TestMediaStore.install();
        File dir = new File(context.getExternalFilesDir(null), "Template");
        dir.mkdirs();
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor/Cool_VID_1.mp4");
        movie.getParentFile().mkdirs();
        // A 2-second 320x240 test clip is written to the public DCIM folder and then indexed.
        ffmpeg("testsrc=s=320x240:d=2:r=15", movie);
        TestMediaStore.index(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movie, 2000);
        // Template_1 names the real movie with two clips; Template_2 names a file that does not
        // exist, with one clip.
        saveTemplate(dir, "Template_1", movie.getPath(), 2);
        saveTemplate(dir, "Template_2", new File(dir, "gone.mp4").getPath(), 1);

        MainActivity main = open(MainActivity.class, null);
        View strip = main.findViewById(R.id.template_layout);
        // The home screen's template strip is awaited until visible, and tapping it opens
        // TemplateActivity for a result.
        waitFor(() -> strip.getVisibility() == View.VISIBLE);
        strip.performClick();
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TemplateActivity.class.getName(), list.getComponent().getClassName());
        TemplateActivity templates = open(TemplateActivity.class, list);
        RecyclerView grid = templates.findViewById(R.id.template_list);
        // Both templates are listed, Template_1 first.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Template_1", ((TextView) grid.getChildAt(0).findViewById(R.id.template_title)).getText().toString());

        // Template_2's video is missing, so its preview shows the cover image and hides the video
        // surface.
        grid.getChildAt(1).findViewById(R.id.template_item).performClick();
        TemplatePreviewActivity cover = open(TemplatePreviewActivity.class, shadowOf(templates).getNextStartedActivity());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.surface_view).getVisibility());

        grid.getChildAt(0).findViewById(R.id.template_item).performClick();
        Intent previewIntent = shadowOf(templates).getNextStartedActivity();
        // Template_1's preview gets its json path and plays the video on the surface instead of
        // showing the image.
        assertEquals(new File(dir, "Template_1.json").getPath(), previewIntent.getStringExtra("template_json_path"));
        TemplatePreviewActivity preview = open(TemplatePreviewActivity.class, previewIntent);
        assertEquals("Template_1", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.surface_view).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.image_view).getVisibility());
        Field field = TemplatePreviewActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        // The preview is the last screen opened, which pauseAndResume relies on.
        pauseAndResume((SimpleExoPlayer) field.get(preview));
        preview.findViewById(R.id.template_use).performClick();
        // Use stores the template's clip count, 2 from its json, before the picker opens.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("template_video_size", 1));
        Intent editor = answerPicker(preview, "/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg");
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Template_1", editor.getStringExtra("templateJsonName"));
        assertEquals(2, editor.getStringArrayListExtra("video_pathList").size());
        // The template flag is cleared once the editor is started.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_from_template", true));

        // Deletes the first listed template twice. Each round is a long press, then confirm, then
        // a wait for one and then zero items.
        for (int left = 1; left >= 0; left--) {
            grid.getChildAt(0).findViewById(R.id.template_item).performLongClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.confirm).performClick();
            idle();
            // A copy of the loop value is needed because the lambda can take only effectively
            // final locals.
            int count = left;
            waitFor(() -> grid.getChildCount() == count);
        }
        // The cover and json files of both templates are removed, and the list screen closes once
        // it is empty.
        assertFalse(new File(dir, "Template_1.jpg").exists());
        assertFalse(new File(dir, "Template_2.json").exists());
        waitFor(templates::isFinishing);
    }

    /** Pauses the screen opened last while its preview plays: playback stays paused until it resumes. */
    private void pauseAndResume(SimpleExoPlayer player) throws Exception {
        waitFor(player::isPlaying);
        // The screen opened last must be the one whose player is passed in.
        ActivityController<?> screen = opened.get(opened.size() - 1);
        screen.pause();
        idle();
        // While the screen is paused, the player is not set to play when ready.
        assertFalse(player.getPlayWhenReady());
        screen.resume();
        waitFor(player::isPlaying);
    }

    private Intent pickTheme(int position) throws Exception {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.theme_layout).performClick();
        // The theme strip starts ThemeActivity for a result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        ThemeActivity themes = open(ThemeActivity.class, intent);
        RecyclerView list = themes.findViewById(R.id.theme_list);
        // Scrolling first creates the view holder for that position, which is then awaited before
        // the click.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.theme_item).performClick();
        Intent preview = shadowOf(themes).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    /** Answers the photo picker the screen opened with the given paths; returns the screen it starts next. */
    private static Intent answerPicker(Activity activity, String... paths) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.lanbetec.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        // The picker must have been requested with request code 1002.
        assertEquals(1002, picker.requestCode);
        // The picker intent also sits in the plain started-activity queue. Taking it out makes the
        // next read return the screen started after the result.
        shadowOf(activity).getNextStartedActivity();
        Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(paths)));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A template as the editor saves it: the cover jpg and the json of the same name. */
    private static void saveTemplate(File dir, String name, String video, int clips) throws Exception {
        // The cover is a 160x120 solid-colour image made by ffmpeg; the json records the video
        // path and the clip count.
        ffmpeg("color=c=0x3366CC:s=160x120", new File(dir, name + ".jpg"));
        try (FileWriter w = new FileWriter(new File(dir, name + ".json"))) {
            w.write("{\"template_video_path\":\"" + video + "\",\"videoSize\":" + clips + "}");
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent builds the activity with its default intent; setup runs it to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void idle() {
        // Unlike a plain idle, this advances the main looper's clock by 50 ms, so tasks posted
        // with short delays also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls through the shared helper with the same fixed arguments as the text panel tests.
        VideoToolSteps.waitFor(300, 50, 50, done);
    }
}
