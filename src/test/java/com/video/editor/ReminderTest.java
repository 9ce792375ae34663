/*
 * Tests the evening photo reminder. The main screen schedules a job at start, a notification
 * service counts recent media and posts a notification that opens the gallery, and later
 * half-hourly checks clear the sent flag once the window has passed. MediaRows answers media
 * queries with fixed rows timed relative to now. localTime shifts the default time zone so that
 * the current moment falls at a chosen local time, and restoreZone puts the original zone back
 * after each test.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.camera.function.main.live.OpJobService;
import com.camera.function.main.service.NotificationService;
import com.video.editor.gallery.ImageProductionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction and restored after each test, since localTime changes the JVM-wide
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    // The media store: photos from yesterday, today and this day last year, and a video from today.
    public static class MediaRows extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so any query gets rows of the shape it asked
            // for.
            MatrixCursor cursor = new MatrixCursor(projection);
            long now = System.currentTimeMillis() / 1000;
            Calendar lastYear = Calendar.getInstance();
            lastYear.add(Calendar.YEAR, -1);
            // Images get three rows, dated a day ago, a minute ago and a year ago; any other URI
            // gets one row dated two minutes ago. Values are in seconds, the unit DATE_ADDED uses.
            long[] added = uri.getPath().contains("/images/") ? new long[]{now - 86400, now - 60, lastYear.getTimeInMillis() / 1000} : new long[]{now - 120};
            for (int i = 0; i < added.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // DATE_ADDED, DATA and DISPLAY_NAME get per-row values, and every other
                    // requested column holds 1000L.
                    row[c] = column.equals(MediaStore.MediaColumns.DATE_ADDED) ? added[i] : column.equals(MediaStore.MediaColumns.DATA)
                            ? "/sdcard/DCIM/m" + i : column.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? "m" + i : (Object) 1000L;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // Sets the default time zone so that it is now the given time of day there.
    private static void localTime(int hour, int minute) {
        long day = Duration.ofDays(1).toMillis();
        // Subtracts the current UTC time of day from the target, and adding two days keeps the
        // difference positive before the modulo. For example, 18:00 UTC with a target of 21:30
        // gives 3.5 h, and 23:00 UTC with a target of 01:00 gives 2 h.
        long offset = ((hour * 60L + minute) * 60000 - System.currentTimeMillis() % day + 2 * day) % day;
        // Offsets above half a day become negative, so 20 h turns into -4 h, keeping every offset
        // within ±12 h; the zone has no daylight saving.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
    }

    @Before
    public void mediaStore() {
        // Registered under the media authority before each test, so media queries made by the
        // service reach MediaRows.
        Robolectric.buildContentProvider(MediaRows.class).create("media");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void settle(NotificationManager manager) throws InterruptedException {
        // Polls up to 50 times at 50 ms intervals, about 2.5 s in all, idling the main looper each
        // time because posting finishes asynchronously.
        for (int i = 0; i < 50 && shadowOf(manager).getNotification(1) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theJobScheduledAtStartPostsTheEveningReminderThatOpensTheGallery() throws Exception {
        // 21:30 local time lies inside the reminder window; the other test's 20:30 doesn't.
        localTime(21, 30);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Six seconds of looper time let the work scheduled at startup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(OpJobService.class.getName(), job.getService().getClassName());

        // onStartJob returns false; the service is then built from startedService's intent and
        // given one start command.
        assertFalse(Robolectric.buildService(OpJobService.class).create().get().onStartJob(null));
        Robolectric.buildService(NotificationService.class, startedService(NotificationService.class)).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        settle(manager);
        Notification notification = shadowOf(manager).getNotification(1);
        // At 21:30 local time the rows dated today are the one-minute-old image and the
        // two-minute-old video; yesterday's image and last year's image are not.
        assertEquals("2 New photos of today >>", shadowOf(notification).getContentText());

        // Sending the content intent records the activity start on the application.
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("notification"));

        // the checks go on every half hour: after the window the sent flag is cleared for the next evening
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_send_notification", false));
        // 23:05 is past the window, and idling 30 minutes runs the next half-hourly check.
        localTime(23, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // The default is true, so false here means the preference was actually written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_send_notification", true));
    }

    @Test
    public void noReminderOutsideTheEveningWindow() throws Exception {
        localTime(20, 30);
        // Started without an intent at 20:30, before the window opens.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1));
        // The true default shows the flag was stored as false, not merely left absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_send_notification", true));
    }
}
