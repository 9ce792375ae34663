/*
 * Drives the video editor through Robolectric from three entry points: a theme picked from the
 * online list, a template saved on disk, and a frame template from the theme-template list. Each
 * test opens screens through open, which records every controller so tearDown can pause, stop and
 * destroy it. answerPicker returns photos to the picker, and the editor is started from the intent
 * that follows. Media files come from the ffmpeg helper under external files, and remote content
 * comes from a ContentServer started by the tests that need it. Loading and rendering finish
 * asynchronously, so checks go through waitFor.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.ffmpeg;
import static com.video.editor.VideoToolSteps.items;
import static com.video.editor.VideoToolSteps.page;
import static com.video.editor.VideoToolSteps.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.ConfigUtils;
import com.bean.VideoBean;
import com.bumptech.glide.Glide;
import com.video.editor.cool.R;
import com.video.editor.themetemplate.ThemeTemplateListActivity;
import com.video.editor.view.GlPlayerView;
import com.video.editor.view.TemplateContentLayout;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// The editor opened from a theme, a saved template and a theme template: what each holds is applied at start.
@RunWith(RobolectricTestRunner.class)
public class EditorThemesAndTemplatesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every activity built through open, kept so tearDown can take each one through pause, stop
     * and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set only by tests that need remote content; tearDown stops it when it is set.
     */
    private ContentServer server;

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        if (server != null) server.stop();
        // Clears Glide's singleton so that loads from one test don't carry into the next.
        Glide.tearDown();
    }

    @Test
    public void aThemesJsonIsAppliedAtStart() throws Exception {
        server = ContentServer.start();
        ThemeActivity themes = open(ThemeActivity.class, new Intent(context, ThemeActivity.class));
        RecyclerView list = themes.findViewById(R.id.theme_list);
        // The list fills asynchronously, so the holder at position 0 only exists once the adapter
        // has bound it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.theme_item).performClick();
        // The click only records the next activity; the test builds that activity from the
        // recorded intent.
        ThemePreviewActivity preview = open(ThemePreviewActivity.class, shadowOf(themes).getNextStartedActivity());
        // The progress view is hidden once the theme's download has ended, so Use is pressed only
        // after the theme is present.
        waitFor(() -> preview.findViewById(R.id.download_progress).getVisibility() == View.GONE);
        preview.findViewById(R.id.theme_use).performClick();
        // Two photos of different colours go back as the picker's result.
        VideoEditActivity editor = editor(answerPicker(preview, photo("a.jpg", "red"), photo("b.jpg", "blue")));

        GlPlayerView player = editor.findViewById(R.id.edit_player);
        // The theme brings exactly one regular filter period and no fx or art fx periods.
        assertEquals(1, player.getFilterList().getFilterPeriods().size());
        assertTrue(player.getFxFilterList().getFilterPeriods().isEmpty());
        assertTrue(player.getArtFxFilterList().getFilterPeriods().isEmpty());
        // the renderer's surface comes after the start; its own canvas then gives way to the theme's
        player.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        waitFor(() -> player.getDecoderSurface() != null);
        // The expected background is the low 24 bits of the theme name's hash with full alpha;
        // only its red and blue channels are compared.
        int color = 0xFF000000 | "lets_fly".hashCode() & 0xFFFFFF;
        float[] canvas = player.getDecoderSurface().getRenderFilter().backgroundColor;
        // Canvas components are floats from 0 to 1, so each is scaled to 0–255 and rounded before
        // it is compared with the colour channel.
        waitFor(() -> Math.round(canvas[0] * 255) == Color.red(color) && Math.round(canvas[2] * 255) == Color.blue(color));
        // the theme's filter is kept as a confirmed one: cancelling the panel leaves it
        editor.findViewById(R.id.edit_filter).performClick();
        // Lets the filter panel open before cancel is pressed.
        idle();
        editor.findViewById(R.id.iv_cancel).performClick();
        assertEquals(1, player.getFilterList().getFilterPeriods().size());
    }

    @Test
    public void aSavedTemplateIsListedAndReopensTheEditorWithItsStateOnPickedPhotos() throws Exception {
        // Saved templates are read from the Template folder under external files, as a jpg and a
        // json sharing the base name Template_1.
        File dir = new File(context.getExternalFilesDir(null), "Template");
        dir.mkdirs();
        File song = new File(context.getExternalFilesDir(null), "song.mp3");
        ffmpeg("sine=d=2", song);
        ffmpeg("color=c=0x3366CC:s=160x120", new File(dir, "Template_1.jpg"));
        // The json names a video, a videoSize of 2, fx on and the song as music; the asserts below
        // expect two clips, one fx period and the song's name.
        Files.write(new File(dir, "Template_1.json").toPath(), ("{\"template_video_path\":\"" + clip("t.mp4") + "\",\"videoSize\":2,"
                + "\"fx\":true,\"music\":\"" + song + "\"}").getBytes(StandardCharsets.UTF_8));

        TemplateActivity templates = open(TemplateActivity.class, new Intent(context, TemplateActivity.class));
        RecyclerView grid = templates.findViewById(R.id.template_list);
        // The grid holds one child once the folder has been read.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.template_item).performClick();
        TemplatePreviewActivity preview = open(TemplatePreviewActivity.class, shadowOf(templates).getNextStartedActivity());
        preview.findViewById(R.id.template_use).performClick();
        Intent intent = answerPicker(preview, photo("p1.jpg", "red"), photo("p2.jpg", "blue"));
        // The json's base name reaches the editor as templateJsonName.
        assertEquals("Template_1", intent.getStringExtra("templateJsonName"));
        VideoEditActivity editor = editor(intent);

        // each photo is a still clip of 3 s
        assertEquals(2, VideoEditActivity.videoBeanList.size());
        // Picked photos arrive as mp4 clips, not as the jpg paths that were chosen.
        assertTrue(VideoEditActivity.videoBeanList.get(0).getPath().endsWith(".mp4"));
        // Two clips of 3 s each make 6000 ms, with 200 ms of tolerance.
        assertEquals(6000, VideoBean.totalDuration, 200);
        GlPlayerView player = editor.findViewById(R.id.edit_player);
        assertEquals(1, player.getFxFilterList().getFilterPeriods().size());
        assertTrue(player.getFilterList().getFilterPeriods().isEmpty());
        assertEquals("song.mp3", ((TextView) editor.findViewById(R.id.edit_music_name)).getText().toString());
    }

    @Test
    public void aThemeTemplateFromTheListIsLaidOverThePreviewInTemplateEdit() throws Exception {
        server = ContentServer.start();
        // the frame template sits in the second tab, after one template of the first
        server.put("/video_editor/template/video_online_template_update_2_cfg.zip", zip("video_online_template_update_2_cfg.txt",
                ("{\"tab_names\":[{\"name_1\":\"Intro/Outro\"},{\"name_2\":\"Frame\"}],\"tab_sizes\":[{\"size_1\":1},{\"size_2\":1}],"
                        + "\"tab_datas\":[{\"data_1\":[" + template("Intro Outro 1") + "]},{\"data_2\":[" + template("Frame 1") + "]}]}").getBytes(StandardCharsets.UTF_8)));
        ThemeTemplateListActivity list = open(ThemeTemplateListActivity.class, new Intent(context, ThemeTemplateListActivity.class));
        RecyclerView titles = list.findViewById(R.id.title_list);
        // Two titles appear once the config has been parsed; the second is the Frame tab.
        waitFor(() -> titles.getChildCount() == 2);
        titles.getChildAt(1).performClick();
        // items returns the names on the shown page, so waiting for exactly Frame 1 confirms the
        // tab has switched.
        waitFor(() -> items(list).equals(List.of("Frame 1")));
        page(list).getChildAt(0).performClick();
        // Waits until the item click has started an activity for result, the picker answered
        // below.
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        shadowOf(list).getNextStartedActivity();
        Intent intent = answerPicker(list, photo("p1.jpg", "red"));
        assertTrue(intent.getBooleanExtra("template_edit", false));
        // Built outside open so the test can destroy the editor itself and then check that the
        // flag has been reset.
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        VideoEditActivity editor = controller.get();
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.edit_clips)).getAdapter() != null);

        // A static flag that is on while this editor runs in template edit mode and off after it
        // is destroyed, as the last assert checks.
        assertTrue(ConfigUtils.sIsTemplateEdit);
        ViewGroup player = editor.findViewById(R.id.edit_player);
        // The template layer is the player's last child view.
        TemplateContentLayout layer = (TemplateContentLayout) player.getChildAt(player.getChildCount() - 1);
        waitFor(() -> layer.middleView.getDrawable() != null);
        // The frame template fills the middle and filter views and leaves the top view empty.
        assertNotNull(layer.filterView.getDrawable());
        assertEquals(null, layer.topView.getDrawable());
        controller.pause().stop().destroy();
        assertFalse(ConfigUtils.sIsTemplateEdit);
    }

    private VideoEditActivity editor(Intent intent) throws Exception {
        // Makes sure the picker's answer led to the editor before it is built.
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        VideoEditActivity editor = open(VideoEditActivity.class, intent);
        // The clip list gets its adapter only once the editor has loaded its clips, so tests wait
        // for it before asserting.
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.edit_clips)).getAdapter() != null);
        return editor;
    }

    /** Answers the picker the screen opened with the given paths; returns the screen it starts next. */
    private static Intent answerPicker(Activity activity, String... paths) {
        // Takes the picker's start-for-result, then drops the plain started entry that comes
        // before it, so the final read returns what the result handler starts.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(paths))));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String template(String name) {
        // Builds one template entry in which the name's spaces become underscores in the image,
        // thumb and effect URLs, and every show bound is zero.
        String t = "https://cdn.example/video_editor/template/online/" + name.replace(' ', '_');
        return "{\"name\":\"" + name + "\",\"image_url\":\"" + t + ".png\",\"thumb_url\":\"" + t + "_thumb.png\",\"effect_url\":\"" + t
                + ".zip\",\"show_x\":0,\"show_y\":0,\"show_width\":0,\"show_height\":0}";
    }

    private String clip(String name) throws Exception {
        File out = new File(context.getExternalFilesDir(null), name);
        // A 2 s, 160x120 test pattern at 15 frames per second.
        ffmpeg("testsrc=s=160x120:d=2:r=15", out);
        return out.getPath();
    }

    private String photo(String name, String color) throws Exception {
        File out = new File(context.getExternalFilesDir(null), name);
        // A plain 64x48 image of one colour, written under the given name.
        ffmpeg("color=c=" + color + ":s=64x48", out);
        return out.getPath();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void idle() {
        // Advances the main looper by 50 ms, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Every wait in this class uses the same limits.
        VideoToolSteps.waitFor(300, 50, 50, done);
    }
}
