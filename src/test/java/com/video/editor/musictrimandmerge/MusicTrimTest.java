/*
 * Tests the music trim flow: the song list, the trim screen with two range bars, the rename dialog
 * and the share screen. setUp installs the test MediaStore, grants audio and microphone
 * permissions, makes a 10 s MP3 and registers it with a 10000 ms duration. start builds each
 * activity, puts its controller at the front of controllers so tearDown destroys the newest first,
 * and idles the looper briefly. setRange turns millisecond targets into x positions on a bar, and
 * drag sends down, move and up touches there. The default time zone is saved when the instance is
 * made and restored in tearDown, since one test changes it.
 */
package com.video.editor.musictrimandmerge;

import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.run;
import static com.video.editor.VideoToolSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.ShareMusicActivity;
import com.lanbetec.imageselector.TestMediaStore;
import com.video.editor.MainActivity;
import com.video.editor.VideoToolSteps;
import com.video.editor.cool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicTrimTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Newest first, because start inserts at index 0.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private File song;
    /**
     * Read when the test instance is made, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        // With both granted, the song list loads without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3");
        makeTone(song, 10);
        // The list reads this registered duration, not the file's real one.
        register(song, 10000);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void twoRangesOfASongBecomeOneMp3OnTheShareScreen() throws Exception {
        // London kept summer time all through 1970, so there its 1970 offset is not its raw offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        MainActivity main = start(MainActivity.class, null);
        // The trim button opens a dialog whose music_trim item starts the song list.
        main.findViewById(R.id.main_trim).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.music_trim).performClick();
        MusicSelectActivity select = start(MusicSelectActivity.class, started(main, MusicSelectActivity.class));
        ListView list = select.findViewById(R.id.music_list);
        // Only song is listed at this point.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("song"));
        shadowOf(list).performItemClick(0);

        Intent trim = shadowOf(select).getNextStartedActivity();
        // The trim screen receives the chosen song's path.
        assertEquals(song.getPath(), trim.getStringExtra("input_file_path"));
        MusicTrimAndMergeActivity screen = start(MusicTrimAndMergeActivity.class, trim);
        // A dialog appears on this first open; renameRefusesABlankName avoids it by setting
        // music_trim_first_open to false.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        MusicCropRangeBar1 bar1 = screen.findViewById(R.id.trim_rangebar_1);
        // setRange needs the panel bounds, so wait until the bar is visible and laid out.
        waitFor(() -> bar1.getVisibility() == View.VISIBLE && bar1.getScrollPanelRight() > 0);
        // Keeps 1 s to 3 s; the labels show whole seconds, 00:01 and 00:03.
        setRange(bar1, 1000, 3000);
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.trim_start_time_1)).getText().toString());
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.trim_end_time_1)).getText().toString());

        // btn_add brings in the second range bar.
        screen.findViewById(R.id.btn_add).performClick();
        MusicCropRangeBar2 bar2 = screen.findViewById(R.id.trim_rangebar_2);
        waitFor(() -> bar2.isShown() && bar2.getWidth() > 0);
        // Second range 6 s to 7 s, so 2 s plus 1 s is kept.
        setRange(bar2, 6000, 7000);
        assertEquals("00:06", ((TextView) screen.findViewById(R.id.trim_start_time_2)).getText().toString());

        screen.findViewById(R.id.btn_save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.rename_msg);
        // The rename dialog offers the song name plus _1.
        assertEquals("song_1", name.getText().toString());
        name.setText("cut");
        rename.findViewById(R.id.confirm).performClick();

        Intent[] share = new Intent[1];
        // The assignment inside the condition keeps the first intent found, since each later call
        // would pop another entry.
        waitFor(() -> share[0] != null || (share[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ShareMusicActivity.class.getName(), share[0].getComponent().getClassName());
        // The file is saved under Music/CoolVideoEditor with the typed name and .mp3.
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "CoolVideoEditor/cut.mp3");
        assertEquals(out.getPath(), share[0].getStringExtra("share_music_input_path"));
        // The two ranges add up to 3 s, within 0.25 s.
        assertEquals(3.0, duration(out.getPath()), 0.25);

        ShareMusicActivity shareScreen = start(ShareMusicActivity.class, share[0]);
        assertEquals("cut.mp3", ((TextView) shareScreen.findViewById(R.id.share_music_name)).getText().toString());
        // Going home finishes the share, trim and song-list screens together.
        shareScreen.findViewById(R.id.back_to_home).performClick();
        idle();
        assertTrue(shareScreen.isFinishing());
        assertTrue(screen.isFinishing());
        assertTrue(select.isFinishing());
    }

    @Test
    public void renameRefusesABlankName() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("music_trim_first_open", false).commit();
        Intent intent = new Intent(app, MusicTrimAndMergeActivity.class).putExtra("input_file_path", song.getPath());
        MusicTrimAndMergeActivity screen = start(MusicTrimAndMergeActivity.class, intent);
        View bar1 = screen.findViewById(R.id.trim_rangebar_1);
        waitFor(() -> bar1.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_msg)).setText("   ");
        rename.findViewById(R.id.confirm).performClick();
        idle();
        // The dialog closes anyway, a message is shown and no share screen starts.
        assertFalse(rename.isShowing());
        assertTrue(shownTexts().contains("Please enter a valid file name"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btn_save).performClick();
        // Reopening offers song_1 again, so the blank name was not kept.
        assertEquals("song_1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.rename_msg)).getText().toString());
    }

    @Test
    public void songListSkipsClipsOfOneSecondAndReloadsOnBroadcast() throws Exception {
        // A 500 ms entry is registered but must not be listed; no file is written for it.
        register(new File(song.getParent(), "beep.mp3"), 500);
        MusicSelectActivity select = start(MusicSelectActivity.class, new Intent(app, MusicSelectActivity.class));
        ListView list = select.findViewById(R.id.music_list);
        assertEquals(1, list.getAdapter().getCount());

        register(new File(song.getParent(), "later.mp3"), 4000);
        // The reload_local_music broadcast makes the open list query again.
        LocalBroadcastManager.getInstance(select).sendBroadcast(new Intent("reload_local_music"));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        // Two songs now, with the newly registered later first.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("later"));
    }

    @Test
    public void songListAsksForAudioAndMicrophone() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        MusicSelectActivity select = start(MusicSelectActivity.class, new Intent(app, MusicSelectActivity.class));
        String[] asked = shadowOf(select).getLastRequestedPermission().requestedPermissions;
        // Both permissions are requested together, audio first, then microphone.
        assertEquals(List.of(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO), List.of(asked));
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Inserted at 0 so tearDown destroys the newest activity first.
        controllers.add(0, c);
        // Lets the new activity's posted work run before it is used.
        idle();
        return c.get();
    }

    /** Drags the left handle, then the right one, of a bar that spans the whole 10 s song. */
    private void setRange(MusicTrimRangeBar bar, int startMs, int endMs) throws Exception {
        // head is the left panel edge; width is the span that stands for the whole 10 s song.
        int head = bar.getScrollPanelLeft();
        float width = bar.getScrollPanelRight() - head;
        // The press starts 7 px left of the left edge and ends 7 px left of the target; with head
        // 100 and width 500, 1000 ms ends at 100 + 0.1 * 500 - 7 = 143.
        drag(bar, head - 7, head + startMs / 10000f * width - 7);
        // The right handle is grabbed 7 px right of the right edge; with the same bar, 3000 ms
        // ends at 100 + 0.3 * 500 + 7 = 257.
        drag(bar, bar.getScrollPanelRight() + 7, head + endMs / 10000f * width + 7);
    }

    private void drag(View bar, float fromX, float toX) throws Exception {
        float y = bar.getHeight() / 2f;
        // All three events share one timestamp.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
        // The next drag reads the panel bounds, so wait until the bar has laid out again.
        waitFor(() -> !bar.isLayoutRequested());
    }

    private static void idle() {
        // Advances the main looper clock by 20 ms, running the tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The fixed polling settings every wait in this class uses.
        VideoToolSteps.waitFor(600, 100, 20, done);
    }

    private static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        // Searches every window root, so text outside the activity's own window is found too.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            addTexts(root, texts);
        }
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        // Only shown TextViews count; groups are walked whatever their visibility, and isShown
        // then skips hidden leaves.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void makeTone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // A 440 Hz tone encoded as MP3 with libmp3lame.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame", file.getPath());
    }

    private void register(File file, long durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, file.getPath());
        // The title is the file name without .mp3, which is what the list and the rename dialog
        // show.
        v.put(MediaStore.Audio.Media.TITLE, file.getName().replace(".mp3", ""));
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        // Only a MediaStore row is added; the file itself must already exist if a screen is to
        // read it.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }
}
