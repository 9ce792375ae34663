package com.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.video.editor.cool.R;
import com.video.editor.themetemplate.ThemeTemplateListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Steps the tests share: clips made by ffmpeg, the home entries, drags, waits, started screens, probes. */
public final class VideoToolSteps {
    private VideoToolSteps() {
    }

    /**
     * Makes Movies/name (testsrc, with a sine track when audio) and tells the host's media retriever
     * what it holds.
     */
    public static String clip(String name, int width, int height, int seconds, boolean audio) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        file.getParentFile().mkdirs();
        String video = "testsrc=size=" + width + "x" + height + ":rate=30:duration=" + seconds;
        if (audio) {
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                    "-pix_fmt", "yuv420p", file.getPath());
        } else {
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", video, "-pix_fmt", "yuv420p", file.getPath());
        }
        describe(file.getPath(), width, height, audio);
        return file.getPath();
    }

    /**
     * Makes Movies/broken.mp4, a damaged video that the retriever and ffmpeg both refuse, beside the
     * scaled temp.mp4 an earlier save left in the app's files when its process was killed. As on a
     * device, a frame file ffmpeg did not write then decodes to null.
     */
    public static String brokenClipAfterAKilledSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ffmpeg("testsrc=size=480x270:rate=30:duration=2", new File(context.getExternalFilesDir(null), "temp.mp4"));
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "broken.mp4");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a video".getBytes());
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(context, Uri.fromFile(broken)), new IllegalArgumentException());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        return broken.getPath();
    }

    /** Waits until the screen shows the toast error or starts another screen, and asserts it started none. */
    public static void assertFailsWith(Activity screen, String error) throws InterruptedException {
        waitFor(() -> error.equals(latestToast()) || shadowOf(screen).peekNextStartedActivity() != null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A clip in the app's files (testsrc at 15 fps with a tone), described to the host's media retriever as the editor reads it. */
    public static String editorClip(String name, int width, int height, int seconds) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=15:duration=" + seconds, "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", clip.getPath());
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        String[] values = {"yes", String.valueOf(width), String.valueOf(height), String.valueOf(seconds * 1000), "0"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), keys[i], values[i]);
        }
        return clip.getPath();
    }

    /** Writes ffmpeg's lavfi source to out: one frame for a .jpg, yuv420p for an .mp4. */
    public static void ffmpeg(String source, File out) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source));
        if (out.getName().endsWith(".jpg")) cmd.addAll(List.of("-frames:v", "1"));
        if (out.getName().endsWith(".mp4")) cmd.addAll(List.of("-pix_fmt", "yuv420p"));
        cmd.add(out.getPath());
        run(cmd.toArray(new String[0]));
    }

    /** What MediaMetadataRetriever finds in the file at path, read by path or by its file Uri. */
    public static void describe(String path, int width, int height, boolean audio) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)), 1, frame);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, audio ? "yes" : null);
    }

    /** Taps the home entry, answers the picker of the select screen with the clip and returns the intent it starts. */
    public static Intent openFromHome(int entry, Class<? extends Activity> selectClass, String clip) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent selectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        assertEquals(selectClass.getName(), selectIntent.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(selectClass, selectIntent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("com.lanbetec.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        shadowOf(select).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(clip);
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertTrue(select.isFinishing());
        return shadowOf(select).getNextStartedActivity();
    }

    /** Drags the bar's handles from the whole clip of clipMs to start..end (ms). */
    public static void setRange(View bar, long clipMs, long start, long end) {
        drag(bar, pixel(clipMs, 0) - 2, pixel(clipMs, start) - 2);
        drag(bar, pixel(clipMs, clipMs) + 2, pixel(clipMs, end) + 2);
    }

    /** Where the bar shows the time ms of a clip of clipMs. */
    public static int pixel(long clipMs, long ms) {
        int head = ConvertUtils.dp2px(40f);
        return (int) (head + ms * (ScreenUtils.getScreenWidth() - 2 * head) / clipMs);
    }

    public static void drag(View view, int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, fromX}, {MotionEvent.ACTION_MOVE, toX}, {MotionEvent.ACTION_UP, toX}}) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String latestToast() {
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return toast == null ? null : ((TextView) toast.getContentView()).getText().toString();
    }

    /** The next screen from started that is type, the others it started before it passed over. */
    public static Intent started(Activity from, Class<?> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The next service the app started that is type, the others started before it passed over. */
    public static Intent startedService(Class<?> type) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    public static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(600, 100, 100, condition);
    }

    /** Checks condition up to tries times, each time after sleeping sleepMs and moving the main looper's clock on by clockMs. */
    public static void waitFor(int tries, long sleepMs, long clockMs, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(sleepMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The page on screen in the theme template list's pager. */
    public static RecyclerView page(ThemeTemplateListActivity list) {
        ViewPager pager = list.findViewById(R.id.data_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (RecyclerView) pager.getChildAt(i);
        }
        return null;
    }

    /** The template names shown on the page on screen. */
    public static List<String> items(ThemeTemplateListActivity list) {
        List<String> names = new ArrayList<>();
        ViewGroup page = page(list);
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            names.add(((TextView) page.getChildAt(i).findViewById(R.id.template_title)).getText().toString());
        }
        return names;
    }

    /** A zip of the entries, given as name, bytes, name, bytes... */
    public static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    /** ffprobe's value of the entries, e.g. "stream=width,height" of the streams chosen by select ("v:0"). */
    public static String probe(String path, String select, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", select, "-show_entries", entries, "-of", "csv=s=x:p=0", path).trim();
    }

    public static double duration(String path) throws Exception {
        return Double.parseDouble(probe(path, "0", "format=duration"));
    }

    /** Runs command and returns its output; it must exit with 0. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }
}
