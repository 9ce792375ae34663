/*
 * Robolectric tests of the video editor's panels, each on a clip made by ffmpeg and described to
 * the shadow media retriever by editorClip. Online parts come from a ContentServer whose files a
 * test can replace with put or break off with cut, and whose request log the asserts read; offline
 * tests never start it. Every screen is started through start so tearDown can take it through
 * pause, stop and destroy before stopping the server and clearing its setting. Downloads and frame
 * extraction finish in the background, so checks go through waitFor, which sleeps and advances the
 * main looper until a condition holds.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.editorClip;
import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;
import com.video.editor.cropimage.CropImageActivity;
import com.video.editor.fragment.NetAnimationPagerFragment;
import com.video.editor.util.NetFontThumbnailLoader;
import com.video.editor.view.GlPlayerView;
import com.video.editor.view.StickerTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import example.content.ContentServer;

// The editor's text, title-frame and animation-pack panels on clips made by ffmpeg, online parts from the content server.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TextPanelsTest {
    /**
     * Path of the served font list, fetched when the font tab fills.
     */
    private static final String FONTS_CFG = "/posterMake/fonts_cfg/fonts_cfg.txt";
    /**
     * Path of the one animation pack that the download area fetches.
     */
    private static final String PACK = "/video_editor/lottie_animate/mobilo.zip";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each controller started through start, kept so tearDown can end its lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ContentServer server;

    @After
    public void tearDown() {
        // Takes every opened screen to destroyed so none keeps running into the next test.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        if (server != null) server.stop();
        // Removes the server property so a later test starts with no server setting.
        System.clearProperty(ContentServer.SETTING);
    }

    @Test
    public void aTextTakesTheSizeColourAndServedFontSetAndIsKeptOnConfirm() throws Exception {
        server = ContentServer.start();
        // A 320x240 clip of three seconds.
        VideoEditActivity editor = editor(editorClip("first.mp4", 320, 240, 3));
        editor.findViewById(R.id.edit_text).performClick();
        idle();
        // Opening the text tool puts one sticker on the preview, and typing goes straight into it.
        StickerTextView sticker = stickers(editor).get(0);
        ((EditText) editor.findViewById(R.id.et_text_input)).setText("Hello");
        assertEquals("Hello", sticker.getText().toString());

        editor.findViewById(R.id.text_size).performClick();
        ((SeekBar) editor.findViewById(R.id.text_size_seekbar)).setProgress(50);
        // The sticker takes the progress as its font size, while the label shows 56 for that same
        // progress. At mdpi, set by the class's qualifiers, density is 1, so the pixel text size
        // also comes to 50.
        assertEquals(50, sticker.getFontSize(), 0);
        assertEquals(50, sticker.getTextSize(), 0.5);
        assertEquals("56", ((TextView) editor.findViewById(R.id.tv_text_size)).getText().toString());

        editor.findViewById(R.id.text_color).performClick();
        idle();
        RecyclerView colors = editor.findViewById(R.id.paint_color_list);
        // Position 4 of the colour list applies red.
        colors.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon).performClick();
        assertEquals(Color.RED, sticker.getCurrentTextColor());

        editor.findViewById(R.id.text_font).performClick();
        RecyclerView fonts = editor.findViewById(R.id.paint_font_list);
        // One local font per file in the fonts asset folder; the served config adds exactly one
        // row after them, at index local.
        int local = context.getAssets().list("fonts").length;
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == local + 1);
        assertTrue(server.requests.contains("GET " + FONTS_CFG));
        // Scrolled so the served row is bound and has a view holder to click.
        fonts.scrollToPosition(local);
        idle();
        TextView served = (TextView) fonts.findViewHolderForAdapterPosition(local).itemView;
        assertEquals("DejaVu Sans", served.getText().toString());
        Typeface before = sticker.getTypeface();
        served.performClick();
        // The font downloads in the background; a new Typeface object on the sticker shows it was
        // applied.
        waitFor(() -> sticker.getTypeface() != before);
        // The served file is the host's DejaVuSans, saved byte for byte under the id-prefixed name
        // 1_DejaVuSans.ttf.
        File font = new File(context.getExternalFilesDir("fonts"), "1_DejaVuSans.ttf");
        assertArrayEquals(Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath()), Files.readAllBytes(font.toPath()));
        assertTrue(shadowOf(sticker.getTypeface()).getFontDescription().getFamilyName().endsWith("1_DejaVuSans.ttf"));
        // Changing the font keeps the colour picked earlier.
        assertEquals(Color.RED, sticker.getCurrentTextColor());

        // confirm opens the text's time panel, and confirming that ends the edit keeping the text
        editor.findViewById(R.id.iv_text_confirm).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_text_trim).getVisibility());
        editor.findViewById(R.id.iv_text_confirm).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());
        // Only Hello is drawn once the edit ends.
        assertEquals(Collections.singletonList("Hello"), editor.getRenderedStickerTexts());

        // dragging the kept text moves it and opens no panel
        float y = sticker.getTranslationY();
        // Down at y 5, then move and up at y 30, all stamped with one time: a 25 px drag. obtain
        // takes x 2 and y from each step.
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_UP, 30}}) {
            sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 2, step[1], 0));
        }
        idle();
        // The translation follows the finger exactly, so 25 px of drag moves the sticker 25 px.
        assertEquals(y + 25, sticker.getTranslationY(), 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());

        // a second text that is cancelled goes, the kept one stays
        editor.findViewById(R.id.edit_text).performClick();
        idle();
        // A second edit adds a second sticker straight away.
        assertEquals(2, stickers(editor).size());
        editor.findViewById(R.id.iv_text_cancel).performClick();
        idle();
        // Cancel removes only the new sticker.
        assertEquals(Collections.singletonList(sticker), stickers(editor));
        assertEquals(Collections.singletonList("Hello"), editor.getRenderedStickerTexts());
    }

    @Test
    public void aServedFontThatCannotBeDownloadedIsReportedAndLeavesTheText() throws Exception {
        server = ContentServer.start();
        // Replaces the served list with one entry whose download the test expects to fail and one
        // without a url, which the parser drops, so the list still shows local + 1 rows.
        server.put(FONTS_CFG, "[{\"id\":7,\"name\":\"Gone\",\"url\":\"https://assets.example/posterMake/fonts/Gone.woff\"},{\"id\":8,\"name\":\"No url\"}]"
                .getBytes(StandardCharsets.UTF_8));
        VideoEditActivity editor = editor(editorClip("first.mp4", 320, 240, 3));
        editor.findViewById(R.id.edit_text).performClick();
        RecyclerView fonts = editor.findViewById(R.id.paint_font_list);
        int local = context.getAssets().list("fonts").length;
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == local + 1);
        fonts.scrollToPosition(local);
        idle();
        StickerTextView sticker = stickers(editor).get(0);
        Typeface before = sticker.getTypeface();
        // Taps the served row at index local.
        fonts.findViewHolderForAdapterPosition(local).itemView.performClick();
        String failed = context.getString(R.string.text_font_download_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.contains("GET /posterMake/fonts/Gone.woff"));
        // A failed download leaves the typeface as it was and no 7_Gone.woff behind, the id
        // prefixed as in the first test.
        assertEquals(before, sticker.getTypeface());
        assertFalse(new File(context.getExternalFilesDir("fonts"), "7_Gone.woff").exists());
    }

    @Test
    public void offlineTheLocalFontsAndARecentColourStillApply() throws Exception {
        // No server is started, so the served font list cannot load.
        VideoEditActivity editor = editor(editorClip("first.mp4", 320, 240, 3));
        editor.findViewById(R.id.edit_text).performClick();
        RecyclerView fonts = editor.findViewById(R.id.paint_font_list);
        int local = context.getAssets().list("fonts").length;
        // Offline, the list holds only the local fonts.
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == local);
        editor.findViewById(R.id.text_color).performClick();
        idle();
        RecyclerView recent = editor.findViewById(R.id.paint_recent_color);
        // Position 1 of the recent colours applies #f6e6c7, with no colour picked before.
        recent.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Color.parseColor("#f6e6c7"), stickers(editor).get(0).getCurrentTextColor());
    }

    @Test
    public void theFontsConfigKeepsEntriesWithAUrlAndAnythingElseGivesNone() {
        // parseFonts keeps entries that have a url and drops one without; text that is not a JSON
        // array gives an empty list rather than an error.
        assertEquals("DejaVu Sans", NetFontThumbnailLoader.parseFonts("[{\"id\":1,\"name\":\"DejaVu Sans\",\"url\":\"u\"},{\"id\":2}]").get(0).name);
        assertEquals(1, NetFontThumbnailLoader.parseFonts("[{\"id\":1,\"name\":\"A\",\"url\":\"u\"},{\"id\":2}]").size());
        assertTrue(NetFontThumbnailLoader.parseFonts("<html>").isEmpty());
    }

    @Test
    public void theTitleFrameOfAClipIsSavedAsAJpegOfTheAskedSizeAndTakesACroppedPhoto() throws Exception {
        String video = editorClip("first.mp4", 320, 240, 3);
        // Red, green and blue frames at seconds 0, 1 and 2; frame times are keyed in microseconds,
        // as MediaMetadataRetriever uses.
        int[] second = {Color.RED, Color.GREEN, Color.BLUE};
        for (int s = 0; s < 3; s++) {
            Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            frame.eraseColor(second[s]);
            ShadowMediaMetadataRetriever.addFrame(video, s * 1000000L, frame);
        }
        ActivityController<VideoEditActivity> controller = start(VideoEditActivity.class, new Intent(context, VideoEditActivity.class)
                .putStringArrayListExtra("video_pathList", new ArrayList<>(Arrays.asList(video))));
        VideoEditActivity editor = controller.get();
        // The clip list fills in the background; one entry means the clip was read.
        waitFor(() -> VideoEditActivity.videoBeanList.size() == 1);
        editor.findViewById(R.id.edit_title_frame).performClick();
        RecyclerView frames = editor.findViewById(R.id.image_recycler);
        // One thumbnail per second of the three-second clip.
        waitFor(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() == 3);
        idle();
        // Each thumbnail's top-left pixel matches the colour given for its second, so thumbnail s
        // is the frame at s seconds.
        for (int s = 0; s < 3; s++) {
            ImageView item = frames.findViewHolderForAdapterPosition(s).itemView.findViewById(R.id.item);
            assertEquals("the frame of second " + s, second[s], ((BitmapDrawable) item.getDrawable()).getBitmap().getPixel(0, 0));
        }

        // Adds the title text, then picks the second frame as the title frame.
        editor.findViewById(R.id.btn_add_text).performClick();
        ((EditText) editor.findViewById(R.id.text_input_edit)).setText("My trip");
        editor.findViewById(R.id.text_input_send).performClick();
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        idle();
        editor.findViewById(R.id.btn_save).performClick();
        idle();
        File saved = new File(context.getExternalFilesDir(null), "video_first_frame_result.jpg");
        // a 320x240 clip in a 360 px square: 360x270, saved at twice that
        assertEquals("JPEG 720x540", jpeg(saved));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());

        // a photo uploaded for the frame goes through the crop screen to the frame's shape
        editor.findViewById(R.id.edit_title_frame).performClick();
        idle();
        editor.findViewById(R.id.btn_upload).performClick();
        // Upload opens the image selector for a result.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.lanbetec.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        File photo = new File(context.getExternalFilesDir(null), "photo.png");
        // A 400x200 yellow photo, a different shape from the 4:3 frame, so the crop has work to
        // do.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=yellow:s=400x200", "-frames:v", "1", photo.getPath());
        // The picker answers with a path list under select_result.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop area passed on is the frame's 360x270 picture.
        assertEquals(360, crop.getIntExtra("extra_area_width", 0));
        assertEquals(270, crop.getIntExtra("extra_area_height", 0));
        // Pauses the editor while the crop screen is in front; resuming it afterwards is what
        // makes the editor collect the result.
        controller.pause();
        CropImageActivity cropper = start(CropImageActivity.class, crop).get();
        cropper.findViewById(R.id.crop_done).performClick();
        assertTrue(cropper.isFinishing());
        // The crop screen hands its output path over through the default preferences.
        String cropped = PreferenceManager.getDefaultSharedPreferences(context).getString("final_crop_image_path", null);
        assertEquals("JPEG 360x270", jpeg(new File(cropped)));
        controller.resume();
        // On resume the editor takes the path, removes it, and stores the upload as
        // frame_upload.jpg.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("final_crop_image_path", null));
        assertTrue(new File(context.getExternalFilesDir(null), "frame_upload.jpg").exists());
    }

    @Test
    public void theTitleFramesOfATwoMinuteClipAreKeptNoBiggerThanThePictureTheyFill() throws Exception {
        // A 480x360 clip of 120 seconds with the same frame at each second.
        String video = editorClip("long.mp4", 480, 360, 120);
        Bitmap frame = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        for (int s = 0; s < 120; s++) {
            ShadowMediaMetadataRetriever.addFrame(video, s * 1000000L, frame);
        }
        VideoEditActivity editor = editor(video);
        editor.findViewById(R.id.edit_title_frame).performClick();
        RecyclerView frames = editor.findViewById(R.id.image_recycler);
        // 120 thumbnails, one per second.
        waitFor(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() == 120);
        idle();
        // a 4:3 clip fills a 360x270 picture in the 360 px square
        Bitmap kept = ((BitmapDrawable) ((ImageView) frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item)).getDrawable()).getBitmap();
        assertEquals("360x270", kept.getWidth() + "x" + kept.getHeight());
    }

    @Test
    public void anAnimationPackIsDownloadedUnzippedListedAndAnItemGoesOnThePreview() throws Exception {
        // Both pack folders are static on the fragment, so leftovers from an earlier test would
        // skip the download step.
        clearPacks();
        server = ContentServer.start();
        VideoEditActivity editor = editor(editorClip("first.mp4", 320, 240, 3));
        editor.findViewById(R.id.edit_animation).performClick();
        idle();
        RecyclerView items = editor.findViewById(R.id.rv_net_animation);
        // With no pack on disk, the item list stays hidden behind the download area.
        assertEquals(View.GONE, items.getVisibility());
        editor.findViewById(R.id.rl_download).performClick();
        // The pack lists two items once unzipped, and mobilo/1.gif shows it went into unzipDir
        // under the zip's name.
        waitFor(() -> items.getVisibility() == View.VISIBLE && items.getAdapter().getItemCount() == 2);
        assertTrue(server.requests.contains("GET " + PACK));
        assertTrue(new File(NetAnimationPagerFragment.unzipDir, "mobilo/1.gif").exists());
        // The progress dialog closes once listing is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle();
        GlPlayerView preview = editor.findViewById(R.id.edit_player);
        // Child count before the tap; the tap adds one ImageView on top of it.
        int children = preview.getChildCount();
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(children + 1, preview.getChildCount());
        assertTrue(preview.getChildAt(children) instanceof ImageView);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());

        // opened again, the panel still lists the downloaded pack
        editor.findViewById(R.id.edit_animation).performClick();
        idle();
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.rl_download).getVisibility());
    }

    @Test
    public void aPackDownloadCutOffMidwayClosesTheDialogAndLeavesTheDownloadArea() throws Exception {
        clearPacks();
        server = ContentServer.start();
        // cut makes the server break off the pack's response partway.
        server.cut(PACK);
        VideoEditActivity editor = editor(editorClip("first.mp4", 320, 240, 3));
        editor.findViewById(R.id.edit_animation).performClick();
        idle();
        editor.findViewById(R.id.rl_download).performClick();
        // The dialog shows as soon as the download starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No half-unpacked folder is left, and the download area stays for another try.
        assertFalse(new File(NetAnimationPagerFragment.unzipDir, "mobilo").exists());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_download).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.rv_net_animation).getVisibility());
    }

    @Test
    public void aBrokenPackZipListsNothingAndLeavesTheDownloadArea() throws Exception {
        clearPacks();
        server = ContentServer.start();
        // Serves bytes that are not a zip.
        server.put(PACK, "not a zip".getBytes(StandardCharsets.UTF_8));
        VideoEditActivity editor = editor(editorClip("first.mp4", 320, 240, 3));
        editor.findViewById(R.id.edit_animation).performClick();
        idle();
        editor.findViewById(R.id.rl_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The download is kept as mobilo.zip, but unpacking fails, so nothing is listed.
        assertTrue(new File(NetAnimationPagerFragment.zipDir, "mobilo.zip").exists());
        assertFalse(new File(NetAnimationPagerFragment.unzipDir, "mobilo").exists());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_download).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.rv_net_animation).getVisibility());
    }

    /** The format and size of an image file, as the JDK's image readers see it. */
    private static String jpeg(File file) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // Takes the first reader that recognises the stream and reads only the first image's
            // size; the format name is upper-cased, so a JPEG gives JPEG. A file no reader knows
            // throws NoSuchElementException here.
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            return reader.getFormatName().toUpperCase() + " " + reader.getWidth(0) + "x" + reader.getHeight(0);
        }
    }

    private static void clearPacks() {
        com.blankj.utilcode.util.FileUtils.delete(NetAnimationPagerFragment.zipDir);
        com.blankj.utilcode.util.FileUtils.delete(NetAnimationPagerFragment.unzipDir);
    }

    /**
     * Collects the preview's StickerTextView children in child order, skipping other overlays such
     * as animation images.
     */
    static List<StickerTextView> stickers(VideoEditActivity editor) {
        GlPlayerView preview = editor.findViewById(R.id.edit_player);
        List<StickerTextView> stickers = new ArrayList<>();
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof StickerTextView) stickers.add((StickerTextView) preview.getChildAt(i));
        }
        return stickers;
    }

    /**
     * Starts the editor on one clip and returns only after its static videoBeanList holds one
     * entry.
     */
    private VideoEditActivity editor(String clip) throws Exception {
        VideoEditActivity editor = start(VideoEditActivity.class, new Intent(context, VideoEditActivity.class)
                .putStringArrayListExtra("video_pathList", new ArrayList<>(Arrays.asList(clip)))).get();
        waitFor(() -> VideoEditActivity.videoBeanList.size() == 1);
        return editor;
    }

    /**
     * setup takes the screen through create, start, post-create, resume and visible; the
     * controller is recorded for tearDown.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A shorter wait than the shared default: 300 tries 50 ms apart, about 15 s, moving the looper
     * clock 50 ms each time, then failing with timed out.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        VideoToolSteps.waitFor(300, 50, 50, condition);
    }
}
