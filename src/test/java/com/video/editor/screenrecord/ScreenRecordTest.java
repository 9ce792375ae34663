/*
 * Tests screen recording across the platform-Q page and service, the bound service, the floating
 * window, notifications, permissions and trimming. record and grant play the system's part. They
 * answer the capture-consent request with a TestProjection, wait out the countdown, and then start
 * ScreenRecordServiceByQ by hand from the intent the page sent. ShadowFfmpegMediaRecorder writes
 * real files, so probe reads duration, size and frame rate back with ffprobe. Activities started
 * through start are kept and torn down newest first. The service controller and the default time
 * zone are shared state that tearDown resets.
 */
package com.video.editor.screenrecord;

import static com.video.editor.VideoToolSteps.idle;
import static com.video.editor.VideoToolSteps.run;
import static com.video.editor.VideoToolSteps.started;
import static com.video.editor.VideoToolSteps.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.video.editor.MainActivity;
import com.video.editor.VideoToolSteps;
import com.video.editor.cool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFfmpegMediaRecorder.class)
public class ScreenRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Newest first, because start inserts at index 0; tearDown closes them in that order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set by record or by a test that builds the service itself; tearDown destroys it when
     * present.
     */
    private ServiceController<ScreenRecordServiceByQ> service;

    /**
     * Captured before any test changes the default zone, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // The trim test sets a different default zone, and without this reset it would leak into
        // later tests.
        TimeZone.setDefault(zone);
        if (service != null) {
            service.destroy();
        }
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void homeRecordsTheScreenAtTheChosenSettingsAndOpensTheRecordingForTrim() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.main_screen_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.screen_record).performClick();
        ScreenRecordActivityByQ page = start(ScreenRecordActivityByQ.class, started(main, ScreenRecordActivityByQ.class));

        page.findViewById(R.id.settings).performClick();
        // With both seek bars at 0, the recording is later expected at 640x940 and 24 fps.
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SeekBar) settings.findViewById(R.id.quality_seekbar)).setProgress(0);
        ((SeekBar) settings.findViewById(R.id.fps_seekbar)).setProgress(0);
        settings.findViewById(R.id.text_ok).performClick();

        record(page, 2000);
        page.findViewById(R.id.screen_record_btn).performClick();
        // Gives the page time to finish stopping and open the share screen before started is read.
        idle(700);
        Intent share = started(page, com.base.common.ShareActivity.class);
        String video = share.getStringExtra("extra_output");
        assertTrue(video, video.contains("DCIM/CoolVideoEditor/Cool_VID_"));
        assertEquals(2.0, Double.parseDouble(probe(video, "format=duration")), 0.4);
        // The first line of ffprobe's CSV answer is width, height and frame rate of the first
        // video stream.
        assertEquals("640,940,24/1", probe(video, "stream=width,height,r_frame_rate").trim().split("\n")[0]);

        // Reads the notification posted with id 3 and replays its content intent into the running
        // service as start 2. The page must then open the trim screen with the recorded file.
        Notification saved = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        service.withIntent(shadowOf(saved.contentIntent).getSavedIntent()).startCommand(0, 2);
        idle(10);
        Intent trim = started(page, RecordVideoTrimActivity.class);
        assertEquals(video, trim.getStringExtra("saved_media_file"));
    }

    @Test
    public void stoppingFromTheNotificationSharesTheRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordActivityByQ page = start(ScreenRecordActivityByQ.class, new Intent(app, ScreenRecordActivityByQ.class));
        record(page, 1000);
        // The notification with id 2, read while recording is still running. Replaying its content
        // intent stops the recording.
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        service.withIntent(shadowOf(ongoing.contentIntent).getSavedIntent()).startCommand(0, 2);
        idle(700);
        String video = started(page, com.base.common.ShareActivity.class).getStringExtra("extra_output");
        // The file handed to the share screen must be the path the service keeps in its static
        // savedFilePath.
        assertEquals(ScreenRecordServiceByQ.savedFilePath, video);
        assertEquals(1.0, Double.parseDouble(probe(video, "format=duration")), 0.4);
        // Stopping from outside the page must still return its button text to the idle label.
        assertEquals("Start Record", ((TextView) page.findViewById(R.id.btn_text)).getText().toString());
    }

    @Test
    public void theFloatingWindowStartsAndStopsARecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        ScreenRecordActivityByQ page = start(ScreenRecordActivityByQ.class, new Intent(app, ScreenRecordActivityByQ.class));
        page.findViewById(R.id.window_screen_record_btn).performClick();
        grant(page);
        Intent start = startedService(ScreenRecordServiceByQ.class);
        // A window launch starts the service with need_to_start false, so the service must come up
        // without recording (checked just below).
        assertFalse(start.getBooleanExtra("need_to_start", true));
        service = Robolectric.buildService(ScreenRecordServiceByQ.class, start).create().startCommand(0, 1);
        assertFalse(service.get().isRunning());
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(page.getSystemService(WindowManager.class))).getViews();
        // The floating window is taken as the most recently added view in the shadow window
        // manager.
        View window = views.get(views.size() - 1);
        window.findViewById(R.id.btn_start).performClick();
        // Recording starts only after the window's start button is tapped.
        idle(200);
        assertTrue(service.get().isRunning());
        Thread.sleep(1000);
        window.findViewById(R.id.btn_stop).performClick();
        idle(700);
        String video = started(page, com.base.common.ShareActivity.class).getStringExtra("extra_output");
        assertEquals(1.0, Double.parseDouble(probe(video, "format=duration")), 0.4);
        assertTrue(page.findViewById(R.id.screen_record_btn).isEnabled());
    }

    @Test
    public void stoppingAWindowRecordingFromTheNotificationClosesTheWindow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        ScreenRecordActivityByQ page = start(ScreenRecordActivityByQ.class, new Intent(app, ScreenRecordActivityByQ.class));
        page.findViewById(R.id.window_screen_record_btn).performClick();
        grant(page);
        service = Robolectric.buildService(ScreenRecordServiceByQ.class, startedService(ScreenRecordServiceByQ.class)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(page.getSystemService(WindowManager.class));
        View window = windows.getViews().get(windows.getViews().size() - 1);
        window.findViewById(R.id.btn_start).performClick();
        idle(200);
        Thread.sleep(1000);
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        service.withIntent(shadowOf(ongoing.contentIntent).getSavedIntent()).startCommand(0, 2);
        idle(700);
        started(page, com.base.common.ShareActivity.class);
        // Stopping from the notification must also remove the floating window from the window
        // manager.
        assertFalse(windows.getViews().contains(window));
    }

    @Test
    public void aProjectionThatCannotBeHadResetsThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordActivityByQ page = start(ScreenRecordActivityByQ.class, new Intent(app, ScreenRecordActivityByQ.class));
        page.findViewById(R.id.screen_record_btn).performClick();
        // The consent result carries an empty Intent with no projection binder, so no projection
        // can be obtained. After the countdown the service must stay idle and the page must return
        // to its start state.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle(3100);
        service = Robolectric.buildService(ScreenRecordServiceByQ.class, startedService(ScreenRecordServiceByQ.class)).create().startCommand(0, 1);
        idle(10);
        assertFalse(service.get().isRunning());
        assertEquals("Start Record", ((TextView) page.findViewById(R.id.btn_text)).getText().toString());
        assertTrue(page.findViewById(R.id.window_screen_record_btn).isEnabled());
    }

    @Test
    public void theBoundRecorderRecordsUntilThePageStopsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<ScreenRecordService> bound = Robolectric.buildService(ScreenRecordService.class).create();
        // Makes the page's bindService connect to this already-created service, so the test and
        // the page share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                bound.get().onBind(new Intent()));
        ScreenRecordActivity page = start(ScreenRecordActivity.class, new Intent(app, ScreenRecordActivity.class));
        page.findViewById(R.id.screen_record_btn).performClick();
        idle(10);
        // The bound page asks for consent only after the button tap has been processed, hence the
        // idle before grant.
        grant(page);
        idle(3100);
        assertTrue(bound.get().isRunning());
        Thread.sleep(1000);
        page.findViewById(R.id.screen_record_btn).performClick();
        String video = started(page, com.base.common.ShareActivity.class).getStringExtra("extra_output");
        assertEquals(bound.get().savePath, video);
        assertEquals(1.0, Double.parseDouble(probe(video, "format=duration")), 0.4);
        bound.destroy();
    }

    @Test
    public void aRefusedMicrophoneShowsThePermissionDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordActivityByQ page = start(ScreenRecordActivityByQ.class, new Intent(app, ScreenRecordActivityByQ.class));
        page.findViewById(R.id.screen_record_btn).performClick();
        idle(10);
        // The permission request runs in its own transparent activity, which is started here so
        // its requested permissions can be read and answered.
        UtilsTransActivity ask = start(UtilsTransActivity.class, started(page, UtilsTransActivity.class));
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Answers the request as denied. A permission-denied dialog with the forever-denied
        // message must then show.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.microphone_permission_denied_forever_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRecordingTrimmedAtLowQualityIsSmallerThanAtHigh() throws Exception {
        // Written under the app's external files folder with the recorder's own name prefix.
        File clip = new File(app.getExternalFilesDir(null), "Cool_VID_20240101_120000.mp4");
        // Builds a 4-second 640x940, 30 fps, 2 Mbit/s clip with a 440 Hz tone, so the trim screen
        // has real audio and video to re-encode.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc2=size=640x940:rate=30:duration=4", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4", "-c:v", "libx264", "-b:v", "2M", "-pix_fmt", "yuv420p", "-c:a", "aac", clip.getPath());
        // Registers a frame for this file with the shadow metadata retriever, which the trim
        // screen reads while loading.
        ShadowMediaMetadataRetriever.addFrame(app, Uri.fromFile(clip), 1, Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888));
        // a zone whose offset in 1970 is not its raw offset now
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // The end label must read 00:04, the whole clip. Exporting at 0 and then 2 compares file
        // sizes of the same full-length trim.
        RecordVideoTrimActivity trim = start(RecordVideoTrimActivity.class,
                new Intent(app, RecordVideoTrimActivity.class).putExtra("saved_media_file", clip.getPath()));
        waitFor(() -> trim.findViewById(R.id.btn_trim).getVisibility() == View.VISIBLE);
        assertEquals("00:04", ((TextView) trim.findViewById(R.id.trim_end_time)).getText().toString());
        long low = export(trim, 0);
        long high = export(trim, 2);
        assertTrue(low + " < " + high, low < high);
    }

    /** Trims the whole recording at quality 0 (Low), 1 (Medium) or 2 (High); returns the shared file's size. */
    private long export(RecordVideoTrimActivity trim, int quality) throws Exception {
        // Each export goes through the trim button and the quality dialog that follows it.
        trim.findViewById(R.id.btn_trim).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.quality_seekbar)).setProgress(quality);
        dialog.findViewById(R.id.text_ok).performClick();
        Intent[] share = new Intent[1];
        // Polls until the trim screen starts the share screen, keeping the first intent found so
        // later polls pop nothing more.
        waitFor(() -> share[0] != null || (share[0] = shadowOf(trim).getNextStartedActivity()) != null);
        assertEquals(com.base.common.ShareActivity.class.getName(), share[0].getComponent().getClassName());
        String video = share[0].getStringExtra("extra_output");
        assertEquals(4.0, Double.parseDouble(probe(video, "format=duration")), 0.3);
        // Output size is 720x1058 at every quality tested, so only the bitrate can explain the
        // size difference.
        assertEquals("720,1058", probe(video, "stream=width,height").trim());
        return new File(video).length();
    }

    /** Asks for the projection, lets the system grant it, waits out the countdown, runs the service and records for ms. */
    private void record(ScreenRecordActivityByQ page, long ms) throws Exception {
        page.findViewById(R.id.screen_record_btn).performClick();
        grant(page);
        // Three thousand one hundred milliseconds are idled so the page's countdown finishes and
        // it starts the service.
        idle(3100);
        Intent start = startedService(ScreenRecordServiceByQ.class);
        // A page-button recording asks the service to start recording immediately, unlike the
        // window path.
        assertTrue(start.getBooleanExtra("need_to_start", false));
        service = Robolectric.buildService(ScreenRecordServiceByQ.class, start).create().startCommand(0, 1);
        assertTrue(service.get().isRunning());
        assertEquals("Stop Record", ((TextView) page.findViewById(R.id.btn_text)).getText().toString());
        // Wall-clock time, because the ffmpeg recorder writes in real time and the file's duration
        // follows it.
        Thread.sleep(ms);
    }

    /** Answers the page's screen capture request (101) as the system does when the user accepts. */
    private static void grant(Activity page) {
        // Takes the pending consent launch; it must carry the page's request code before it is
        // answered.
        ShadowActivity.IntentForResult consent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, consent.requestCode);
        Bundle grant = new Bundle();
        // The projection binder is stored under the extra key the platform's projection manager
        // reads, so the page can obtain a projection from the result.
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new TestProjection());
        shadowOf(page).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(grant));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible. The controller is
        // kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(0, c);
        return c.get();
    }

    /**
     * Public and static so other record tests share the same polling settings.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        VideoToolSteps.waitFor(600, 100, 10, condition);
    }

    static String probe(String path, String entries) throws Exception {
        // Asserting a non-empty file first makes a missing recording fail with its path instead of
        // an ffprobe error.
        assertTrue(path, new File(path).length() > 0);
        // csv=p=0 prints bare comma-separated values. The stream filter picks the first video
        // stream, and format entries such as duration are printed for the whole file.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", path);
    }

    /** The system's side of a granted screen capture: a projection that allows capturing the display. */
    static class TestProjection extends android.media.projection.IMediaProjection.Stub {
        @Override public void start(android.media.projection.IMediaProjectionCallback callback) { }
        @Override public void stop() { }
        @Override public boolean canProjectAudio() { return false; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(android.media.projection.IMediaProjectionCallback callback) { }
        @Override public void unregisterCallback(android.media.projection.IMediaProjectionCallback callback) { }
        @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
        @Override public void setTaskId(int taskId) { }
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) { }
    }
}
