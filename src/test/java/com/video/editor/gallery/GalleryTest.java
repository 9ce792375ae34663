/*
 * Covers the gallery of saved works, reached from the home screen, and the full-screen viewer it
 * opens. saveTwoWorks writes a photo and a video into DCIM/CoolVideoEditor with ffmpeg, dates the
 * video 100 s later, registers its metadata and builds MainActivity. openGallery and openWork then
 * click through and build each next activity from the intent the previous one started. Every
 * gallery and viewer goes into galleries or viewers so closeGalleries can destroy it, and back()
 * removes a viewer from that list as it destroys it. The tests cover ordering and folders,
 * favourites kept across a restart, deletes (including a swipe while the delete task is pending
 * and a MediaStore that asks for consent), and the edit, play and burst buttons.
 */
package com.video.editor.gallery;

import static com.video.editor.VideoToolSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.VideoActivity;
import com.base.common.utils.SaveBitmapUtils;
import com.image.singleselector.BurstActivity;
import com.lanbetec.imageselector.TestMediaStore;
import com.video.editor.MainActivity;
import com.video.editor.VideoEditActivity;
import com.video.editor.VideoToolSteps;
import com.video.editor.cool.R;
import com.video.editor.gallery.entry.DataHolder;
import com.video.editor.gallery.entry.Image;
import com.video.editor.gallery.utils.ImageSingleSelectorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * DCIM/CoolVideoEditor, where the ffmpeg helper writes every work file in this class.
     */
    private File works;
    private String photo;
    private String video;
    /**
     * The home screen, built once per test; openGallery clicks through it each time.
     */
    private MainActivity main;
    /**
     * Galleries in the order they were opened; the last element is the one openGallery just built.
     */
    private final ArrayList<ActivityController<ImageProductionActivity>> galleries = new ArrayList<>();
    private final ArrayList<ActivityController<ShowProductionImageActivity>> viewers = new ArrayList<>();

    @Before
    public void saveTwoWorks() throws Exception {
        // favoriteImages is static, so without this clear it would carry marks over from an
        // earlier test.
        ImageSingleSelectorUtils.favoriteImages.clear();
        works = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor");
        works.mkdirs();
        // A single red 64x48 frame saved as a jpg.
        photo = ffmpeg("-f lavfi -i color=c=red:s=64x48 -frames:v 1", "Cool_IMG_1.jpg");
        // One second of test pattern at 10 fps.
        video = ffmpeg("-f lavfi -i testsrc=size=64x48:rate=10 -t 1 -pix_fmt yuv420p", "Cool_VID_2.mp4");
        // The video's mtime is 100 000 ms later than the photo's, so newest-first puts the video
        // at position 0 and the photo at 1, which the openWork calls rely on.
        new File(photo).setLastModified(1_700_000_000_000L);
        new File(video).setLastModified(1_700_000_100_000L);
        // what the file holds, for the MediaMetadataRetriever of the host
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION};
        // Matches what the ffmpeg command made: 64x48 and 1000 ms.
        String[] values = {"yes", "64", "48", "1000"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(video, keys[i], values[i]);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** LocalBroadcastManager outlives the test: a gallery or viewer left open would act on the next test's broadcasts. */
    @After
    public void closeGalleries() {
        for (ActivityController<ImageProductionActivity> gallery : galleries) {
            gallery.pause().stop().destroy();
        }
        for (ActivityController<ShowProductionImageActivity> viewer : viewers) {
            viewer.pause().stop().destroy();
        }
    }

    @Test
    public void homeGalleryListsTheSavedWorksNewestFirst() throws Exception {
        // notes.txt is not media, so the list must leave it out.
        new File(works, "notes.txt").createNewFile();
        ImageProductionActivity gallery = openGallery();
        assertEquals(Arrays.asList("Cool_VID_2.mp4", "Cool_IMG_1.jpg"), shownNames(gallery));
        RecyclerView folders = gallery.findViewById(R.id.production_folders);
        assertEquals(3, folders.getAdapter().getItemCount());
        gallery.findViewById(R.id.production_folder_name).performClick();
        // Opens the folder list and waits until all three rows are bound.
        waitFor(() -> folders.getChildCount() == 3);
        assertEquals("2 videos", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_folder_size)).getText().toString());
        // Row 1 reads "Empty" while nothing is marked; the favourite test taps the same row to
        // list marked works.
        assertEquals("Empty", ((TextView) folders.getChildAt(1).findViewById(R.id.tv_folder_size)).getText().toString());
        assertEquals("CoolVideoEditor", ((TextView) folders.getChildAt(2).findViewById(R.id.tv_folder_name)).getText().toString());
    }

    @Test
    public void aFavouriteMarkIsKeptAndItsRemovalToo() throws Exception {
        ImageProductionActivity gallery = openGallery();
        // Position 1 is the older work, the photo.
        ActivityController<ShowProductionImageActivity> viewer = openWork(gallery, 1);
        click(viewer.get(), R.id.favorite);
        assertEquals(R.drawable.ic_favorite_select, iconOf(viewer.get(), R.id.favorite_icon));
        // Holds the current list object so the reload can be detected when the gallery replaces
        // it.
        ArrayList<Image> listed = ImageSingleSelectorUtils.imageList;
        back(viewer);
        // The reload is detected by object identity, not by contents.
        waitFor(() -> ImageSingleSelectorUtils.imageList != listed);

        // the app starts again: no gallery is open and the favourites are not read yet
        galleries.remove(0).pause().stop().destroy();
        ImageSingleSelectorUtils.favoriteImages.clear();
        gallery = openGallery();
        gallery.findViewById(R.id.production_folder_name).performClick();
        RecyclerView again = gallery.findViewById(R.id.production_folders);
        waitFor(() -> again.getChildCount() == 3);
        // Row 1 lists the marked works, which should be only the photo.
        again.getChildAt(1).performClick();
        RecyclerView grid = gallery.findViewById(R.id.production_images);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Cool_IMG_1.jpg"), shownNames(gallery));
        viewer = openWork(gallery, 0);
        // The mark must come back from storage, because favoriteImages was cleared before this
        // gallery opened.
        assertEquals(R.drawable.ic_favorite_select, iconOf(viewer.get(), R.id.favorite_icon));
        click(viewer.get(), R.id.favorite);
        assertEquals(R.drawable.ic_favorite_default, iconOf(viewer.get(), R.id.favorite_icon));
        back(viewer);
        // After unmarking, the favourites list is empty on return.
        waitFor(() -> grid.getAdapter().getItemCount() == 0);

        ImageSingleSelectorUtils.favoriteImages.clear();
        openGallery();
        // Reading the favourites afresh finds none, so the removal was stored as well.
        assertTrue(ImageSingleSelectorUtils.favoriteImages.isEmpty());
    }

    @Test
    public void theFirstSwipeShowsTheMarkOfTheCardSwipedTo() throws Exception {
        ActivityController<ShowProductionImageActivity> viewer = openWork(openGallery(), 1);
        click(viewer.get(), R.id.favorite);
        // After the photo is marked, swiping to the video at position 0 must show the video's
        // unmarked icon, not carry the photo's over.
        swipe(viewer.get(), 0);
        assertEquals(R.drawable.ic_favorite_default, iconOf(viewer.get(), R.id.favorite_icon));
    }

    @Test
    public void deletingAWorkRemovesItsFile() throws Exception {
        ImageProductionActivity gallery = openGallery();
        ActivityController<ShowProductionImageActivity> viewer = openWork(gallery, 1);
        click(viewer.get(), R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Deleting the photo uses the delete_photo message.
        assertEquals(gallery.getString(R.string.delete_photo), ((TextView) dialog.findViewById(R.id.delete_msg)).getText().toString());
        dialog.findViewById(R.id.delete).performClick();
        // The file is removed in the background, so the test polls for it.
        waitFor(() -> !new File(photo).exists());
        // Only the chosen work is deleted.
        assertTrue(new File(video).exists());
        back(viewer);
        RecyclerView grid = gallery.findViewById(R.id.production_images);
        // On return, the gallery reloads down to the video alone.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Cool_VID_2.mp4"), shownNames(gallery));
    }

    @Test
    public void aDeleteBeforeAShareStillReloadsTheGallery() throws Exception {
        ImageProductionActivity gallery = openGallery();
        ActivityController<ShowProductionImageActivity> viewer = openWork(gallery, 1);
        click(viewer.get(), R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor(() -> !new File(photo).exists());
        viewer.pause().resume(); // the share chooser came and went
        back(viewer);
        RecyclerView grid = gallery.findViewById(R.id.production_images);
        // The reload still reaches the gallery after the pause and resume.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aDeleteCancelledAfterADeleteStillReloadsTheGallery() throws Exception {
        ImageProductionActivity gallery = openGallery();
        // Position 0 is the video here.
        ActivityController<ShowProductionImageActivity> viewer = openWork(gallery, 0);
        click(viewer.get(), R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor(() -> !new File(video).exists());
        // A second delete dialog is opened and cancelled; the reload owed for the first delete
        // must still happen.
        click(viewer.get(), R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        back(viewer);
        RecyclerView grid = gallery.findViewById(R.id.production_images);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void deletingAWorkWhoseFileIsGoneKeepsItsCard() throws Exception {
        ImageProductionActivity gallery = openGallery();
        ActivityController<ShowProductionImageActivity> viewer = openWork(gallery, 1);
        // The file is removed behind the viewer's back before the delete is confirmed.
        new File(photo).delete();
        click(viewer.get(), R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle(1000);
        RecyclerView cards = viewer.get().findViewById(R.id.recyclerview);
        // Both cards remain when there was no file left to delete.
        assertEquals(2, cards.getAdapter().getItemCount());
    }

    @Test
    public void aSwipeWhileTheDeleteRunsDeletesTheChosenWork() throws Exception {
        ActivityController<ShowProductionImageActivity> viewer = openWork(openGallery(), 1);
        // The delete task runs only after the swipe to position 0 has settled.
        deleteTheSecondCardSwipingAway(viewer.get()).run();
        idle(100);
        // The photo, chosen before the swipe, is the one deleted; the card swiped to is kept.
        assertFalse(new File(photo).exists());
        assertTrue(new File(video).exists());
    }

    /** MediaStore where the app may not delete a work until the user consents. */
    public static class ConsentMediaStore extends TestMediaStore {
        /**
         * Static, so the provider instance Robolectric creates reads the value the test set.
         */
        static boolean consented;

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Without consent, delete throws a RecoverableSecurityException carrying a
            // RemoteAction with an immutable PendingIntent; the icon and empty texts only fill the
            // required fields.
            if (!consented) {
                PendingIntent ask = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "", new RemoteAction(
                        Icon.createWithResource(getContext(), R.drawable.ic_favorite_default), "", "", ask));
            }
            // Once consented, the delete goes through to TestMediaStore.
            return super.delete(uri, selection, args);
        }
    }

    @Test
    public void aConsentedDeleteRemovesTheChosenCard() throws Exception {
        ConsentMediaStore.consented = false;
        // Registers the consenting store under MediaStore's authority for this test.
        Robolectric.setupContentProvider(ConsentMediaStore.class, MediaStore.AUTHORITY);
        // Rows for both works, so the delete goes through the content provider.
        TestMediaStore.index(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(photo), 0);
        TestMediaStore.index(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(video), 1000);
        ActivityController<ShowProductionImageActivity> viewer = openWork(openGallery(), 1);
        deleteTheSecondCardSwipingAway(viewer.get()).run();
        idle(100);
        // The refused delete made the viewer launch an intent sender with request code 2.
        assertEquals(2, shadowOf(viewer.get()).getLastIntentSenderRequest().requestCode);

        // an edit saved meanwhile comes back as the first card
        String edited = ffmpeg("-f lavfi -i color=c=blue:s=64x48 -frames:v 1", "Cool_IMG_3.jpg");
        // The new file is recorded under edit_video_path before the consent result arrives.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("edit_video_path", edited).apply();
        ConsentMediaStore.consented = true;
        // Delivers consent under the same code 2 the request used.
        viewer.get().onActivityResult(2, Activity.RESULT_OK, null);
        idle(200);
        // The edit leads, the video follows, and the photo is gone.
        assertEquals(Arrays.asList(edited, video), DataHolder.getData()); // the cards shown
        // getImageContentUri falls back to a file: uri for the photo, while the video still
        // resolves to a content: uri.
        assertEquals("file", SaveBitmapUtils.getImageContentUri(main, photo).getScheme()); // its row is gone
        assertEquals("content", SaveBitmapUtils.getVideoContentUri(main, video).getScheme());
    }

    @Test
    public void aDeclinedConsentAddsNoCardTwice() throws Exception {
        ShowProductionImageActivity viewer = openWork(openGallery(), 0).get();
        String shot = ffmpeg("-f lavfi -i color=c=blue:s=64x48 -frames:v 1", "Cool_IMG_3.jpg");
        // The reload broadcast puts the new shot in front of the existing cards.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("reload_file_in_gallery").putExtra("reload_file_path", shot));
        idle(200);
        assertEquals(Arrays.asList(shot, video, photo), DataHolder.getData());
        // A cancelled consent must not add the shot a second time.
        viewer.onActivityResult(2, Activity.RESULT_CANCELED, null);
        idle(200);
        assertEquals(Arrays.asList(shot, video, photo), DataHolder.getData());
    }

    @Test
    public void editHandsThePathToTheEditor() throws Exception {
        ActivityController<ShowProductionImageActivity> viewer = openWork(openGallery(), 0);
        // Clears earlier starts so the next read returns the editor's intent.
        shadowOf(main).clearNextStartedActivities();
        click(viewer.get(), R.id.edit);
        // The edit start is recorded on the home activity, not on the viewer.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(video)), edit.getStringArrayListExtra("video_pathList"));
    }

    @Test
    public void aVideoCardPlaysInTheVideoScreen() throws Exception {
        ShowProductionImageActivity viewer = openWork(openGallery(), 0).get();
        RecyclerView cards = viewer.findViewById(R.id.recyclerview);
        waitFor(() -> cards.getChildCount() > 0);
        View icon = cards.getChildAt(0).findViewById(R.id.video_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        idle(100);
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video's path under "saved_media_file".
        assertEquals(video, play.getStringExtra("saved_media_file"));
    }

    @Test
    public void aBurstWorkShowsItsBurstPhotos() throws Exception {
        // With the video removed and the photo moved below, only the burst jpg is left in the
        // works dir.
        new File(video).delete();
        String burst = ffmpeg("-f lavfi -i color=c=blue:s=64x48 -frames:v 1", "video_burst_7.jpg");
        // A folder in the external files dir named after the burst file without its extension.
        File frames = new File(main.getExternalFilesDir(null), "video_burst_7");
        frames.mkdirs();
        // The photo becomes that burst's single frame, 1.jpg.
        new File(photo).renameTo(new File(frames, "1.jpg"));
        ShowProductionImageActivity viewer = openWork(openGallery(), 0).get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.burst_btn).getVisibility());
        viewer.findViewById(R.id.burst_btn).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // The burst button passes the burst jpg's own path.
        assertEquals(burst, intent.getStringExtra("input_file_path"));
        BurstActivity burstScreen = Robolectric.buildActivity(BurstActivity.class, intent).setup().get();
        RecyclerView grid = burstScreen.findViewById(R.id.production_images);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("1.jpg", grid.getChildAt(0).findViewById(R.id.production_thumb).getContentDescription().toString());
    }

    private ImageProductionActivity openGallery() throws Exception {
        // Clears earlier starts so the read below returns the gallery's intent.
        shadowOf(main).clearNextStartedActivities();
        Thread.sleep(1100); // the home screen takes one click a second
        main.findViewById(R.id.main_gallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), intent.getComponent().getClassName());
        galleries.add(Robolectric.buildActivity(ImageProductionActivity.class, intent).setup());
        ImageProductionActivity gallery = galleries.get(galleries.size() - 1).get();
        RecyclerView folders = gallery.findViewById(R.id.production_folders);
        // The gallery is usable once its folders have loaded.
        waitFor(() -> folders.getAdapter().getItemCount() > 0);
        return gallery;
    }

    private ActivityController<ShowProductionImageActivity> openWork(ImageProductionActivity gallery, int position) throws Exception {
        RecyclerView grid = gallery.findViewById(R.id.production_images);
        // Waits until the cell at position has been bound before clicking it.
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ShowProductionImageActivity> viewer = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup();
        viewers.add(viewer);
        assertFalse(viewer.get().isFinishing());
        return viewer;
    }

    private static ArrayList<String> shownNames(ImageProductionActivity gallery) throws InterruptedException {
        RecyclerView grid = gallery.findViewById(R.id.production_images);
        // Waits until every item has a bound view, so the names come from the whole list in
        // display order.
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(grid.getChildAt(i).findViewById(R.id.production_thumb).getContentDescription().toString());
        }
        return names;
    }

    /**
     * Clicks a view in the viewer after a 600 ms pause, then calls idle(100) so the click's
     * follow-up work runs before returning.
     */
    private static void click(ShowProductionImageActivity viewer, int id) throws Exception {
        Thread.sleep(600);
        viewer.findViewById(id).performClick();
        idle(100);
    }

    private void back(ActivityController<ShowProductionImageActivity> viewer) {
        // Taken out first so closeGalleries does not destroy the viewer a second time.
        viewers.remove(viewer);
        // The back key must finish the viewer by itself.
        viewer.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
        idle(100);
    }

    /**
     * smoothScrollToPosition animates, so the idle of 1000 lets the scroll settle on the target
     * card.
     */
    private static void swipe(ShowProductionImageActivity viewer, int position) {
        ((RecyclerView) viewer.findViewById(R.id.recyclerview)).smoothScrollToPosition(position);
        idle(1000);
    }

    /** Confirms the delete of the second card and swipes to the first before the delete task runs; returns the task. */
    private static Runnable deleteTheSecondCardSwipingAway(ShowProductionImageActivity viewer) throws Exception {
        ArrayList<Runnable> worker = new ArrayList<>();
        // AsyncTasks are handed to this list instead of running, which holds the delete until the
        // caller runs it.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        click(viewer, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle(100);
        swipe(viewer, 0);
        // The first captured task is the delete the dialog started.
        return worker.get(0);
    }

    private static int iconOf(ShowProductionImageActivity viewer, int id) {
        // The resource id the ImageView's drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) viewer.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String ffmpeg(String input, String name) throws Exception {
        File out = new File(works, name);
        ArrayList<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-loglevel", "error", "-y"));
        // The input is split on single spaces, so no argument in it can contain a space.
        command.addAll(Arrays.asList(input.split(" ")));
        command.add(out.getPath());
        // inheritIO shows ffmpeg's errors in the test output, and an exit code other than 0 fails
        // the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out.getPath();
    }

    /**
     * Every wait in this class goes through the shared waiter with the same fixed arguments.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        VideoToolSteps.waitFor(400, 50, 50, condition);
    }
}
