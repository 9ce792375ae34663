/*
 * Robolectric tests for the download screen, run against a ContentServer started and stopped
 * around each test, whose base address is read from a system property. open() reaches
 * DownloadActivity from the home screen and start() types a link and presses start. A good link
 * must end with the file saved in DCIM/CoolVideoEditor and passed to the share screen; a bad link
 * and a missing file must both leave an error toast, no next activity and the screen still open.
 * The server's request log shows what was actually fetched.
 */
package com.video.editor.download;

import static com.video.editor.VideoToolSteps.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.lanbetec.imageselector.TestMediaStore;
import com.video.editor.MainActivity;
import com.video.editor.cool.R;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Download from the home screen: a video the content server serves, a bad link and a failed download.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The app's save folder, used to check where a download is saved and that nothing is saved on
     * failure.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor");
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        // A new server per test, so its request log only holds that test's fetches.
        server = ContentServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aServedVideoIsSavedInTheAppFolderAndShared() throws Exception {
        DownloadActivity download = open();
        start(download, System.getProperty(ContentServer.SETTING) + "/videos/clip.mp4");
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        Intent share = shadowOf(download).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        // The saved file must be named Cool_VID_ followed by anything and .mp4, inside the save
        // folder.
        assertTrue(output, output.startsWith(folder + "/Cool_VID_") && output.endsWith(".mp4"));
        assertEquals("320x240", probe(output, "v:0", "stream=width,height"));
        assertTrue(server.requests.contains("GET /videos/clip.mp4"));
        // The progress dialog must have reached 100% and then been dismissed.
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_percent)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(download.isFinishing());
    }

    @Test
    public void aBadLinkShowsTheErrorAndFetchesNothing() throws Exception {
        DownloadActivity download = open();
        start(download, "not a link");
        // Checked right away: a link that cannot be parsed is rejected without waiting on any
        // background work.
        assertError(download);
        // Nothing reached the server, so the link was rejected before any request.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndSavesNothing() throws Exception {
        DownloadActivity download = open();
        start(download, System.getProperty(ContentServer.SETTING) + "/videos/missing.avi");
        // The 404 comes back on a background thread, so the test waits for the toast.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertError(download);
        assertTrue(server.requests.contains("GET /videos/missing.avi"));
        String[] saved = folder.list();
        // list() gives null when the folder was never created; either way nothing may be saved.
        assertTrue(saved == null || saved.length == 0);
    }

    private DownloadActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_download).performClick();
        // The home download button must start DownloadActivity, which is then built from that same
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    private static void start(DownloadActivity download, String link) {
        ((EditText) download.findViewById(R.id.download_link)).setText(link);
        download.findViewById(R.id.download_start).performClick();
    }

    private static void assertError(DownloadActivity download) {
        // Runs anything still queued on the main looper, such as a posted toast.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the toast as the application's latest popup window; its content view
        // is the message TextView.
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(toast);
        assertEquals(download.getString(R.string.error), ((TextView) toast.getContentView()).getText().toString());
        assertNull(shadowOf(download).getNextStartedActivity());
        assertFalse(download.isFinishing());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms looper time and 50 ms real sleep, about 15 s of sleeping at
        // most, then a last check that fails with "timed out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
