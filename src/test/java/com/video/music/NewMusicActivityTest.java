/*
 * Robolectric tests of NewMusicActivity's three tabs: local songs, online songs and effects. The
 * local tab reads from Media, a provider registered in setUp under the "media" authority, whose
 * static state stands for the device's audio table and records deletes. The online tabs talk to a
 * ContentServer that the test starts and that tearDown stops. open builds an activity, clicks one
 * tab and records the controller so tearDown can destroy it. view finds a widget inside the
 * attached fragment of a given class, and result reads the list the activity returns when it
 * finishes.
 */
package com.video.music;

import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.music.MusicEffectsFragment;
import com.base.common.music.MusicLocalFragment;
import com.base.common.music.MusicSongsFragment;
import com.video.editor.VideoToolSteps;
import com.video.editor.cool.R;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewMusicActivityTest {
    /**
     * Set only by tests that need the online lists; tearDown stops it when present.
     */
    private ContentServer server;
    /**
     * Every controller open made, destroyed in tearDown in the order opened.
     */
    private final List<ActivityController<NewMusicActivity>> opened = new ArrayList<>();

    /** The device's MediaStore audio table: one song, and the deletes asked of it. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the tests reach its state only
         * through these fields, which setUp resets.
         */
        static String song;
        /**
         * Holds the first selection argument of each delete, which the delete test expects to be
         * the file path.
         */
        static final List<String> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "title", "album", "artist", "duration"});
            // A row is returned only if a song is set and not deleted, and either there are no
            // selection args or the first equals the song's path, so a lookup of any other path
            // gets an empty cursor.
            if (song != null && !deleted.contains(song) && (args == null || args[0].equals(song))) {
                // The 3000 ms duration matches the 3 s sine the local test writes and the media
                // info set in setUp.
                cursor.addRow(new Object[]{1, song, "Local Song", "Album", "Artist", 3000});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Always reports one row deleted; the row vanishes only because query checks this
            // list.
            deleted.add(args[0]);
            return 1;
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
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // "media" is the MediaStore authority, so the app's MediaStore queries and deletes reach
        // Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.song = null;
        Media.deleted.clear();
        // Every MediaPlayer source reports a 3000 ms duration and no preparation delay, so
        // playback prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        for (ActivityController<NewMusicActivity> c : opened) c.pause().stop().destroy();
    }

    private NewMusicActivity open(int tab) {
        ActivityController<NewMusicActivity> controller = Robolectric.buildActivity(NewMusicActivity.class).setup();
        opened.add(controller);
        NewMusicActivity activity = controller.get();
        // Tab 0 is local, 1 songs and 2 effects; any other index throws
        // ArrayIndexOutOfBoundsException.
        activity.findViewById(new int[]{R.id.music_tab_local, R.id.music_tab_songs, R.id.music_tab_effects}[tab]).performClick();
        idle();
        return activity;
    }

    private static void idle() {
        // Moves the main looper's clock 50 ms ahead and runs what comes due, enough for posted UI
        // work but not for background loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        VideoToolSteps.waitFor(200, 50, 50, done);
    }

    /**
     * Takes the first attached fragment of that class; requireView throws if it has no view yet,
     * and the AssertionError names the class when none is attached.
     */
    private static <T extends View> T view(NewMusicActivity activity, Class<?> fragment, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.requireView().findViewById(id);
        }
        throw new AssertionError(fragment.getName());
    }

    /**
     * Fails unless the activity has finished with RESULT_OK. The returned list holds the chosen
     * file's path and then its title.
     */
    private static ArrayList<String> result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("audio_data_list");
    }

    @Test
    public void onlineSongIsListedDownloadedAndReturned() throws Exception {
        server = ContentServer.start();
        NewMusicActivity activity = open(1);
        RecyclerView songs = view(activity, MusicSongsFragment.class, R.id.recyclerview);
        // The server's song list gives two rows.
        waitFor(() -> songs.getChildCount() == 2);
        assertEquals("Morning_Walk.mp3", ((TextView) songs.getChildAt(0).findViewById(R.id.title)).getText().toString());

        songs.getChildAt(0).findViewById(R.id.ll_audio_item).performClick();
        // Tapping the row selects the song; the test waits for the use button before pressing it.
        waitFor(() -> songs.getChildAt(0).findViewById(R.id.tv_use).getVisibility() == View.VISIBLE);
        songs.getChildAt(0).findViewById(R.id.tv_use).performClick();

        ArrayList<String> picked = result(activity);
        File song = new File(activity.getExternalFilesDir(null), "music/Morning_Walk.mp3");
        // The online song is saved under music/ in the app's external files folder, and that path
        // is what comes back.
        assertEquals(song.getAbsolutePath(), picked.get(0));
        assertEquals("Morning_Walk.mp3", picked.get(1));
        // More than 1000 bytes shows the body was written, not only the file created.
        assertTrue(song.length() > 1000);
        assertTrue(server.requests.contains("GET /video_editor/music/songs/Morning_Walk.mp3"));
    }

    @Test
    public void serverDownLeavesTheSongsEmptyAndOfflineSaysNoNetwork() throws Exception {
        server = ContentServer.start();
        // Stopping right after starting leaves nothing answering, so the songs request fails.
        server.stop();
        NewMusicActivity activity = open(1);
        RecyclerView songs = view(activity, MusicSongsFragment.class, R.id.recyclerview);
        // A real sleep, because the failing request runs off the main thread; idle then runs the
        // callbacks it posted.
        Thread.sleep(500);
        idle();
        // On failure the list is hidden and its sibling noaudio_tips is shown.
        assertEquals(View.GONE, songs.getVisibility());
        assertEquals(View.VISIBLE, ((View) songs.getParent()).findViewById(R.id.noaudio_tips).getVisibility());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second open gives the "No network" toast instead of a
        // request.
        shadowOf(network).setActiveNetworkInfo(null);
        open(1);
        waitFor(() -> "No network".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void localSongIsReturnedFromTheFirstTabAndDeletedOnLongPress() throws Exception {
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "local.mp3");
        song.getParentFile().mkdirs();
        // A 3 s sine in the public Music folder; Media.song is then set to its path so the
        // provider lists it.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=3", song.getPath());
        Media.song = song.getAbsolutePath();
        NewMusicActivity activity = open(0);
        RecyclerView local = view(activity, MusicLocalFragment.class, R.id.recyclerview);
        waitFor(() -> local.getChildCount() == 1);

        // The long press opens a delete dialog. The receiver is registered after it but before the
        // delete click, so it still catches the broadcast.
        local.getChildAt(0).findViewById(R.id.ll_audio_item).performLongClick();
        List<String> reloads = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                reloads.add(intent.getStringExtra("delete_music_path"));
            }
        }, new android.content.IntentFilter("update_edit_audio_manager_state"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.music_delete).performClick();
        waitFor(() -> local.getVisibility() == View.GONE);
        // Both the provider delete and the broadcast carry the same absolute path.
        assertEquals(List.of(song.getAbsolutePath()), Media.deleted);
        assertEquals(List.of(song.getAbsolutePath()), reloads);

        // With the delete record cleared the provider lists the song again, and the
        // reload_local_music broadcast makes the tab query it anew.
        Media.deleted.clear();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new android.content.Intent("reload_local_music"));
        waitFor(() -> local.getVisibility() == View.VISIBLE && local.getChildCount() == 1);
        local.getChildAt(0).findViewById(R.id.ll_audio_item).performClick();
        // The click selects the row; idling lets its use button show before it is pressed.
        idle();
        local.getChildAt(0).findViewById(R.id.tv_use).performClick();
        assertEquals(List.of(song.getAbsolutePath(), "Local Song"), result(activity));
    }

    @Test
    public void backClosesAnEffectListBeforeTheScreen() throws Exception {
        server = ContentServer.start();
        open(2);
        // A rotation: the new activity gets back the fragments the old one held.
        NewMusicActivity activity = opened.get(0).recreate().get();
        idle();
        RecyclerView groups = view(activity, MusicEffectsFragment.class, R.id.effect_tab);
        waitFor(() -> groups.getChildCount() > 0);
        // Opens the third effect group, whose list the server answers with one file.
        groups.getChildAt(2).findViewById(R.id.tab_item).performClick();
        View effectList = ((View) groups.getParent()).findViewById(R.id.effect_list_layout);
        RecyclerView effects = effectList.findViewById(R.id.effect_list);
        waitFor(() -> effects.getChildCount() == 1);
        assertEquals("applause_1.mp3", ((TextView) effects.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // The first back only closes the open effect list and shows the groups again; the second
        // one finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, effectList.getVisibility());
        assertEquals(View.VISIBLE, groups.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
