/*
 * Robolectric tests for converting a picked video to MP4, using real files made by the ffmpeg
 * binary and indexed in TestMediaStore. Each flow passes intents from one activity to the next by
 * reading the started activity off the shadow and building the next activity from it: home, then
 * ConvertActivity, the picker and TransVideoActivity, or home, the picker and the editor, whose
 * broadcast brings back the converter or the list of videos it cannot open. The outcome is checked
 * with ffprobe. Background work is awaited by the local waitFor, which both advances the main
 * looper and sleeps.
 */
package com.video.editor.convert;

import static com.video.editor.VideoToolSteps.latestToast;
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
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.ShareActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.lanbetec.imageselector.TestMediaStore;
import com.video.editor.MainActivity;
import com.video.editor.VideoEditActivity;
import com.video.editor.cool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

// Convert from the home screen and through the editor's goto_convert_video_format broadcast, on media made by ffmpeg.
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A two-second MKV rebuilt before every test; the conversion tests use it as input.
     */
    private File mkv;

    @Before
    public void setUp() throws Exception {
        // Must come before ffmpeg(), which indexes each new file through TestMediaStore.
        TestMediaStore.install();
        // 160x120 test pattern at 10 fps in MPEG-4 with a Vorbis sine track, cut to 2 s; none of
        // it is H.264 or AAC, so the later probe shows a real conversion.
        mkv = ffmpeg("clip.mkv", "-f lavfi -i testsrc=size=160x120:rate=10 -f lavfi -i sine -t 2 -c:v mpeg4 -c:a libvorbis");
    }

    @Test
    public void anMkvPickedForConvertBecomesAnMp4AndIsShared() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_convert).performClick();
        Intent convertIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), convertIntent.getComponent().getClassName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, convertIntent).setup().get();
        // ConvertActivity opens the picker by itself during setup.
        Intent pickerIntent = shadowOf(convert).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // Answers the picker with a one-item path list under "select_result".
        shadowOf(convert).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(mkv.getPath()))));
        // After the pick, ConvertActivity finishes and hands the path on to the converter.
        assertTrue(convert.isFinishing());
        Intent transIntent = shadowOf(convert).getNextStartedActivity();
        assertEquals(mkv.getPath(), transIntent.getStringExtra("saved_media_file"));

        TransVideoActivity trans = Robolectric.buildActivity(TransVideoActivity.class, transIntent).setup().get();
        assertEquals("clip.mkv", ((TextView) trans.findViewById(R.id.trans_video_name)).getText().toString());
        // Peek rather than get, so the share intent is still queued for the next line to take.
        waitFor(() -> shadowOf(trans).peekNextStartedActivity() != null);
        Intent share = shadowOf(trans).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        // The output must be in DCIM/CoolVideoEditor and its name must start with Cool_VID_.
        assertTrue(output, output.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CoolVideoEditor/Cool_VID_"));
        String probed = probe(output);
        // Converted streams must be H.264 video and AAC audio in an MP4-family container.
        assertTrue(probed, probed.contains("codec_name=h264") && probed.contains("codec_name=aac") && probed.contains("format_name=mov,mp4"));
        assertTrue(trans.isFinishing());
    }

    @Test
    public void anMkvPickedForTheEditorOpensTheConverterThroughTheBroadcast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_local_video_edit).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(mkv.getPath()))));
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editIntent.getComponent().getClassName());
        // Only create() is run: the editor finishes itself on the MKV before reaching later
        // lifecycle steps.
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, editIntent).create().get();
        assertTrue(editor.isFinishing());
        // Delivers what the editor posted to the main looper; only after that has MainActivity
        // started the converter.
        shadowOf(Looper.getMainLooper()).idle();
        Intent trans = shadowOf(main).getNextStartedActivity();
        assertEquals(TransVideoActivity.class.getName(), trans.getComponent().getClassName());
        assertEquals(mkv.getPath(), trans.getStringExtra("saved_media_file"));
    }

    @Test
    public void withoutAVideoTheBroadcastListsTheVideosTheEditorCannotOpen() throws Exception {
        // A playable MP4; the metadata below makes the shadow retriever report it as a 160x120
        // video of 1000 ms.
        File mp4 = ffmpeg("clip.mp4", "-f lavfi -i testsrc=size=160x120:rate=10 -t 1 -pix_fmt yuv420p");
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION};
        String[] values = {"yes", "160", "120", "1000"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), keys[i], values[i]);
        }
        // Audio-only output with no retriever metadata, so it has no video the editor can read.
        File broken = ffmpeg("broken.mp4", "-f lavfi -i anullsrc -t 1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents queued while MainActivity started, so the next read is the one the
        // broadcast caused.
        shadowOf(main).clearNextStartedActivities();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("goto_convert_video_format"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(UnableEditVideoListActivity.class.getName(), listIntent.getComponent().getClassName());

        UnableEditVideoListActivity list = Robolectric.buildActivity(UnableEditVideoListActivity.class, listIntent).setup().get();
        ListView videos = list.findViewById(R.id.convert_list);
        waitFor(() -> videos.getEmptyView() != null);
        // The playable MP4 is left out: only broken.mp4 and clip.mkv are listed, in that order.
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("broken.mp4", videos.getAdapter().getItem(0));
        assertEquals("clip.mkv", videos.getAdapter().getItem(1));
        // Clicking position 1 (clip.mkv) must start the converter on the MKV's path.
        shadowOf(videos).performItemClick(1);
        assertEquals(mkv.getPath(), shadowOf(list).getNextStartedActivity().getStringExtra("saved_media_file"));
    }

    @Test
    public void aFileFfmpegCannotReadShowsTheErrorAndSavesNothing() throws Exception {
        File bad = new File(mkv.getParent(), "bad.mkv");
        // A file with a video extension but text content, which ffmpeg fails to read.
        Files.write(bad.toPath(), "not a video".getBytes());
        Intent intent = new Intent(context, TransVideoActivity.class).putExtra("saved_media_file", bad.getPath());
        TransVideoActivity trans = Robolectric.buildActivity(TransVideoActivity.class, intent).setup().get();
        // The toast shows up as the application's latest popup window; waiting for it means the
        // failure has been reported.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(context.getString(R.string.error), latestToast());
        assertNull(shadowOf(trans).getNextStartedActivity());
        assertFalse(trans.isFinishing());
        // No convert.mp4 may be left in the app's external files folder.
        assertFalse(new File(context.getExternalFilesDir(null), "convert.mp4").exists());
    }

    /** Makes a file in Movies with ffmpeg (args split at spaces) and indexes it as a video. */
    private File ffmpeg(String name, String args) throws Exception {
        // Files land in the public Movies folder, whose parent folders may not exist yet.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        file.getParentFile().mkdirs();
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        // Splitting at single spaces means no argument may itself contain a space.
        cmd.addAll(Arrays.asList(args.split(" ")));
        cmd.add(file.getPath());
        // ffmpeg runs quietly (-v error) and overwrites any earlier file (-y), with the output
        // path last; a nonzero exit code fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        // The file must also be indexed as a video, or the picker and broadcast flows cannot find
        // it.
        assertNotNull(TestMediaStore.index(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, 2000));
        return file;
    }

    private static String probe(String path) throws Exception {
        // Prints each stream's codec_name and the container's format_name as key=value lines
        // without section wrappers.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=format_name", "-of", "default=nw=1", path).trim();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each moving the main looper 20 ms ahead and sleeping 50 ms of real
        // time so background threads can finish; that is at most 300 × 50 ms = 15 s of sleeping.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        // Checks once more after the last round, so a condition that becomes true on the final
        // round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
