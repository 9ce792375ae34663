/*
 * Drives the video editor end to end under Robolectric, using clips that ffmpeg writes into the
 * app's files and describes to the media retriever. Each test opens the editor either through the
 * home screen's picker (openEditor) or with a direct intent (editor), then waits for the clip
 * strip's adapter before touching anything. It then clicks panels and reads the player's filter
 * lists, or leaves the editor and checks draft.json and DraftActivity. Every editor opened through
 * start is kept in opened, so tearDown can pause, stop and destroy it after each test. Two waits
 * are used: waitFor only runs due looper tasks between real sleeps, while play also moves the
 * looper clock forward so playback can advance.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.VideoBean;
import com.google.android.exoplayer2.Player;
import com.filter.more.transition.GlBaseTransitionFilter;
import com.filter.more.transition.GlTransitionWipeRight;
import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;
import com.video.editor.adapter.RecyclerAdapter;
import com.video.editor.cool.R;
import com.video.editor.util.OptionFilter;
import com.video.editor.view.CustomPlayerControlView;
import com.video.editor.view.GlPlayerView;
import com.video.editor.view.PrimeActivity;
import com.video.editor.view.StickerTextView;
import com.video.music.NewMusicActivity;

import org.json.JSONObject;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

// The editor opened from the home screen on clips made by ffmpeg: clip strip, filter panel, transitions, music, drafts.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class VideoEditTest {
    /**
     * Shared Robolectric application, used for the app's external files directory where clips, the
     * song and draft.json live.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers from start, in opening order; tearDown walks this list so no editor outlives its
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeEditPlaysTwoClipsInTurnAndTheStripSelectsAndSwapsThem() throws Exception {
        String first = clip("first.mp4", 2), second = clip("second.mp4", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_local_video_edit).performClick();
        VideoEditActivity editor = openEditor(main, -1, first, second);
        RecyclerView strip = editor.findViewById(R.id.edit_clips);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Static total across the loaded clips: the 2 s and 3 s clips give 2000 + 3000 = 5000 ms,
        // within 100 ms.
        assertEquals(5000, VideoBean.totalDuration, 100);
        CustomPlayerControlView controls = editor.findViewById(R.id.edit_control);
        Player player = controls.getPlayer();
        editor.findViewById(R.id.player_play).performClick();
        // Advances the player clock until the control view reports the second clip as current and
        // a control position beyond the first clip's 2000 ms.
        play(() -> CustomPlayerControlView.currentVideoIndex == 1 && controls.getCurrentPosition() > 2000);
        editor.findViewById(R.id.player_play).performClick();
        assertFalse(player.getPlayWhenReady());
        // Tapping the first strip item is expected to seek playback back to window 0 at position
        // 0.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_clip_item_layout).performClick();
        play(() -> player.getCurrentWindowIndex() == 0);
        assertEquals(0, player.getCurrentPosition(), 100);

        ((RecyclerAdapter) strip.getAdapter()).onMove(0, 1);
        GlPlayerView preview = editor.findViewById(R.id.edit_player);
        waitFor(() -> second.equals(preview.videoBeanList.get(0).getPath()));
        assertEquals(first, preview.videoBeanList.get(1).getPath());
        // After the swap the 3 s clip comes first, so the moved 2 s clip starts at 3000 ms.
        assertEquals(3000, preview.videoBeanList.get(1).getStartTime(), 100);
    }

    @Test
    public void homeEditPutsAWipeOverTheFirstCutOnConfirmAndNothingOverTheSecondOnCancel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_local_video_edit).performClick();
        VideoEditActivity editor = openEditor(main, -1, clip("first.mp4", 2), clip("second.mp4", 2), clip("third.mp4", 2));
        RecyclerView strip = editor.findViewById(R.id.edit_clips);
        // Transitions live in their own filter list on the preview, separate from the colour
        // filter list.
        GlFilterList transitions = ((GlPlayerView) editor.findViewById(R.id.edit_player)).getTransitionFilterList();
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add_transition).performClick();
        idle();
        // Opening the transition chooser is expected to set the player playing.
        assertTrue(((CustomPlayerControlView) editor.findViewById(R.id.edit_control)).getPlayer().getPlayWhenReady());
        RecyclerView options = editor.findViewById(R.id.rv_transition);
        options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.transition_item_layout).performClick();
        editor.findViewById(R.id.iv_transition_confirm).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());
        List<GlFilterPeriod> wipes = new ArrayList<>();
        for (GlFilterPeriod period : transitions.getFilterPeriods()) {
            // The cut between the two first 2 s clips sits at 2000 ms, so only a wipe period
            // spanning that time counts; exactly one must exist after confirm.
            if (period.filter instanceof GlTransitionWipeRight && period.startTimeMs < 2000 && period.endTimeMs > 2000) {
                wipes.add(period);
            }
        }
        assertEquals(1, wipes.size());
        ImageView firstCut = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add_transition);
        // The strip's transition button shows the chosen transition's icon once it is confirmed.
        assertEquals(R.drawable.ic_transition_wipe_right, shadowOf(firstCut.getDrawable()).getCreatedFromResId());

        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_add_transition).performClick();
        idle();
        options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.transition_item_layout).performClick();
        editor.findViewById(R.id.iv_transition_cancel).performClick();
        idle();
        for (GlFilterPeriod period : transitions.getFilterPeriods()) {
            // The second cut is at 2000 + 2000 = 4000 ms; after cancel, no transition of any kind
            // may span it.
            assertFalse(period.filter instanceof GlBaseTransitionFilter && period.startTimeMs < 4000 && period.endTimeMs > 4000);
        }
        ImageView secondCut = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_add_transition);
        assertEquals(R.drawable.ic_add_transition, shadowOf(secondCut.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFreeFilterStaysOnConfirmAndGoesOnCancel() throws Exception {
        VideoEditActivity editor = editor(clip("first.mp4", 2));
        GlFilterList filters = ((GlPlayerView) editor.findViewById(R.id.edit_player)).getFilterList();
        // Option 4 is expected to be free, so tapping it alone adds one period without a purchase
        // screen.
        tapFilter(editor, 4);
        assertEquals(1, filters.getFilterPeriods().size());
        editor.findViewById(R.id.iv_cancel).performClick();
        idle();
        assertTrue(filters.getFilterPeriods().isEmpty());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_bottom).getVisibility());

        // A new choice after the cancel, kept this time by the filter panel's confirm button.
        tapFilter(editor, 5);
        editor.findViewById(R.id.iv_filter_confirm).performClick();
        idle();
        assertEquals(1, filters.getFilterPeriods().size());
        // a later choice that is cancelled leaves the confirmed filter
        Object kept = filters.getFilterPeriods().get(0);
        tapFilter(editor, 6);
        editor.findViewById(R.id.iv_cancel).performClick();
        // The same period object must remain, not a replacement, after the cancelled option 6.
        assertEquals(Arrays.asList(kept), filters.getFilterPeriods());
    }

    @Test
    public void aPaidFilterOpensPrimeWhenNothingIsBought() throws Exception {
        VideoEditActivity editor = editor(clip("first.mp4", 2));
        // Option 0 is expected to need a purchase; with nothing bought, the tap starts
        // PrimeActivity and applies no filter.
        tapFilter(editor, 0);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(PrimeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(((GlPlayerView) editor.findViewById(R.id.edit_player)).getFilterList().getFilterPeriods().isEmpty());
    }

    @Test
    public void anFxEffectAsksForARatingFirstThenAppliesAndItsStripSeeks() throws Exception {
        VideoEditActivity editor = editor(clip("first.mp4", 2));
        GlFilterList effects = ((GlPlayerView) editor.findViewById(R.id.edit_player)).getFxFilterList();
        editor.findViewById(R.id.edit_fx).performClick();
        idle();
        // Child 1 of the edit panel is the FX panel, and its indicator strip fills asynchronously,
        // hence the wait for all 16 items.
        View panel = ((ViewGroup) editor.findViewById(R.id.edit_panel)).getChildAt(1);
        RecyclerView strip = panel.findViewById(R.id.rv_indicator);
        waitFor(() -> strip.getAdapter().getItemCount() == 16);
        ViewGroup options = panel.findViewById(R.id.ll_container);
        // The first tap on option 8 only shows a dialog; the second tap applies it.
        options.getChildAt(8).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(effects.getFilterPeriods().isEmpty());
        options.getChildAt(8).performClick();
        assertEquals(1, effects.getFilterPeriods().size());
        panel.findViewById(R.id.iv_fx_confirm).performClick();
        editor.findViewById(R.id.edit_fx).performClick();
        idle();
        // Option 0 clears the effect, and cancel afterwards restores the one confirmed before.
        options.getChildAt(0).performClick();
        assertTrue(effects.getFilterPeriods().isEmpty());
        panel.findViewById(R.id.iv_fx_cancel).performClick();
        assertEquals(1, effects.getFilterPeriods().size());

        editor.findViewById(R.id.edit_fx).performClick();
        idle();
        // Touch at three quarters of the strip's padded width; on the 2000 ms clip that maps to
        // 1500 ms, checked within 150 ms.
        int x = strip.getPaddingLeft() + (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) * 3 / 4;
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0);
        strip.dispatchTouchEvent(touch);
        idle();
        assertEquals(1500, ((CustomPlayerControlView) editor.findViewById(R.id.edit_control)).getPlayer().getCurrentPosition(), 150);
    }

    @Test
    public void homeAddMusicPutsTheSongInTheProject() throws Exception {
        String video = clip("first.mp4", 2);
        File song = new File(context.getExternalFilesDir(null), "song.mp3");
        // A 2 s ffmpeg sine tone stands as the picked song file.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=2", song.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_music).performClick();
        // The music entry on the home screen passes editMode 9, and the editor then opens the
        // music picker itself.
        VideoEditActivity editor = openEditor(main, 9, video);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(NewMusicActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's answer is a list of the song's path followed by a name.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("audio_data_list", new ArrayList<>(Arrays.asList(song.getPath(), "song"))));
        TextView name = editor.findViewById(R.id.edit_music_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The label shows the file's name taken from its path, not the name sent in the list.
        assertEquals("song.mp3", name.getText().toString());
        editor.onBackPressed();
        // Leaving the editor writes draft.json; its "id" array holds keys, and each key names an
        // object whose "music" field holds the song path.
        JSONObject drafts = new JSONObject(new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "draft.json").toPath())));
        assertEquals(song.getPath(), drafts.getJSONObject(drafts.getJSONArray("id").get(0).toString()).getString("music"));
    }

    @Test
    public void leavingTheEditorWritesADraftThatDraftActivityListsAndReopens() throws Exception {
        String first = clip("first.mp4", 2), second = clip("second.mp4", 3);
        VideoEditActivity editor = editor(first, second);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.draft_list);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("First", ((TextView) row.findViewById(R.id.draft_title)).getText().toString());
        row.findViewById(R.id.draft_item).performClick();
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        assertEquals("draft", reopen.getStringExtra("video_source"));

        // The reopen intent carries video_source "draft", and the editor fills the static
        // videoBeanList from the draft asynchronously.
        VideoEditActivity reopened = start(reopen);
        waitFor(() -> VideoEditActivity.videoBeanList.size() == 2);
        assertEquals(first, VideoEditActivity.videoBeanList.get(0).getPath());
        assertEquals(second, VideoEditActivity.videoBeanList.get(1).getPath());
        reopened.onBackPressed();
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "draft.json").toPath())));
        // Reopening a draft and leaving again must update it rather than add another, so draftSize
        // stays 1.
        assertEquals(1, saved.getInt("draftSize"));
    }

    @Test
    public void aDraftWhoseVideoIsGoneLeavesTheListAndTheOtherStays() throws Exception {
        String first = clip("first.mp4", 2), second = clip("second.mp4", 2);
        editor(first).onBackPressed();
        editor(second).onBackPressed();
        // Removes the first draft's video so the cleanup in DraftActivity must drop that draft.
        new File(first).delete();
        ActivityController<DraftActivity> drafts = Robolectric.buildActivity(DraftActivity.class).setup();
        idle();
        // left and back before the cleanup runs, so the row binds again
        drafts.pause().resume();
        // Moves the looper clock 500 ms so delayed cleanup work runs.
        VideoToolSteps.idle(500);
        assertEquals(1, ((RecyclerView) drafts.get().findViewById(R.id.draft_list)).getAdapter().getItemCount());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "draft.json").toPath())));
        // Both the count and the id array in draft.json shrink to one, not just the visible list.
        assertEquals(1, saved.getInt("draftSize"));
        assertEquals(1, saved.getJSONArray("id").length());
    }

    @Test
    public void aDraftPickedBeforeTheCleanupEndsEditModeIsNotDeletedWithALaterPick() throws Exception {
        String second = clip("second.mp4", 2);
        for (String clip : new String[]{clip("first.mp4", 2), second, clip("third.mp4", 2)}) {
            editor(clip).onBackPressed();
        }
        ActivityController<DraftActivity> controller = Robolectric.buildActivity(DraftActivity.class).setup();
        DraftActivity drafts = controller.get();
        RecyclerView list = drafts.findViewById(R.id.draft_list);
        VideoToolSteps.idle(500);
        // Enters edit mode, where tapping a row marks it instead of opening it.
        drafts.findViewById(R.id.edit_and_cancel).performClick();
        idle();
        draftRow(list, "First").performClick();
        // The file of "Second" is removed after "First" is picked, so the cleanup that follows
        // drops only "Second".
        new File(second).delete();
        controller.pause().resume();
        VideoToolSteps.idle(500);
        // Only the missing-video draft goes: three become two.
        assertEquals(2, list.getAdapter().getItemCount());

        // Re-enters edit mode; the earlier pick of "First" must not stay marked into this round.
        drafts.findViewById(R.id.edit_and_cancel).performClick();
        idle();
        draftRow(list, "Third").performClick();
        // Deletes the picked drafts after the dialog's confirm; only "Third" may go, leaving
        // "First".
        drafts.findViewById(R.id.delete_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.draft_title)).getText().toString());
    }

    @Test
    public void aDraftReopenedFromDraftActivityHasItsFilterFxArtAndTextBack() throws Exception {
        VideoEditActivity editor = editor(clip("first.mp4", 2));
        tapFilter(editor, 5);
        editor.findViewById(R.id.iv_filter_confirm).performClick();
        idle();
        // FX "Blur" (panel 1) and art "Oil" (panel 2), each kept on confirm
        for (int[] panel : new int[][]{{R.id.edit_fx, 1, 8, R.id.iv_fx_confirm}, {R.id.edit_art, 2, 3, R.id.iv_art_confirm}}) {
            editor.findViewById(panel[0]).performClick();
            idle();
            View view = ((ViewGroup) editor.findViewById(R.id.edit_panel)).getChildAt(panel[1]);
            ((ViewGroup) view.findViewById(R.id.ll_container)).getChildAt(panel[2]).performClick();
            view.findViewById(panel[3]).performClick();
            idle();
        }
        editor.findViewById(R.id.edit_text).performClick();
        idle();
        StickerTextView text = TextPanelsTest.stickers(editor).get(0);
        ((EditText) editor.findViewById(R.id.et_text_input)).setText("Hello");
        editor.findViewById(R.id.text_size).performClick();
        ((SeekBar) editor.findViewById(R.id.text_size_seekbar)).setProgress(50);
        // A drag from (10,10) to (40,30) is expected to move the sticker by 30 and 20, checked
        // after reopening.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 30, 0));
        editor.findViewById(R.id.iv_text_confirm).performClick();
        editor.findViewById(R.id.iv_text_confirm).performClick();
        idle();
        editor.onBackPressed();

        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        idle();
        ((RecyclerView) drafts.findViewById(R.id.draft_list)).getChildAt(0).findViewById(R.id.draft_item).performClick();
        VideoEditActivity reopened = start(shadowOf(drafts).getNextStartedActivity());
        GlPlayerView preview = reopened.findViewById(R.id.edit_player);
        GlFilterList[] lists = {preview.getFilterList(), preview.getFxFilterList(), preview.getArtFxFilterList()};
        // Runs the player clock until the sticker and exactly one period in each of the three
        // lists are back from the draft.
        play(() -> !TextPanelsTest.stickers(reopened).isEmpty() && Arrays.stream(lists).allMatch(l -> l.getFilterPeriods().size() == 1));
        String[] options = {"Mist", "Blur", "Oil"};
        // Option indexes tapped above: filter 5, FX 8, art 3.
        int[] indexes = {5, 8, 3};
        for (int i = 0; i < 3; i++) {
            GlFilterPeriod period = lists[i].getFilterPeriods().get(0);
            assertEquals(indexes[i], ((OptionFilter) period.filter).index);
            assertEquals(options[i], ((OptionFilter) period.filter).option.getOptionName());
            // Each restored period covers the whole 2000 ms clip, within 100 ms.
            assertEquals(2000, period.endTimeMs, 100);
        }
        StickerTextView restored = TextPanelsTest.stickers(reopened).get(0);
        assertEquals("Hello", restored.getText().toString());
        assertEquals(50, restored.getFontSize(), 0);
        assertEquals(30, restored.getTranslationX(), 0);
        assertEquals(20, restored.getTranslationY(), 0);
        // The editor's rendered sticker texts must include the restored text, not just the view.
        assertEquals(Arrays.asList("Hello"), reopened.getRenderedStickerTexts());

        // the filter panel opens with the kept option ringed, and its cancel keeps it
        reopened.findViewById(R.id.edit_filter).performClick();
        idle();
        // Child 0 of the pager is taken as the first filter page, as in tapFilter.
        RecyclerView page = (RecyclerView) ((ViewPager) reopened.findViewById(R.id.filter_pager)).getChildAt(0);
        // The ring is on the item view, so position 5 must be scrolled into a bound view holder
        // first.
        page.scrollToPosition(5);
        waitFor(() -> page.findViewHolderForAdapterPosition(5) != null);
        assertEquals(View.VISIBLE, page.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_beauty_circle).getVisibility());
        reopened.findViewById(R.id.iv_cancel).performClick();
        assertEquals(1, lists[0].getFilterPeriods().size());
    }

    @Test
    public void aFileThatIsNoVideoClosesTheEditor() throws Exception {
        // A text file with an .mp4 name and no metadata registered, so the editor cannot read it
        // as video and must finish itself.
        File text = new File(context.getExternalFilesDir(null), "note.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        VideoEditActivity editor = start(new Intent(context, VideoEditActivity.class)
                .putStringArrayListExtra("video_pathList", new ArrayList<>(Arrays.asList(text.getPath()))));
        waitFor(editor::isFinishing);
    }

    /**
     * Searches only the attached child rows, so the row must already be laid out; a missing title
     * fails the test.
     */
    private static View draftRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.draft_title)).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.draft_item);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** Answers the home screen's picker with the clips and opens the editor the home screen starts. */
    private VideoEditActivity openEditor(MainActivity main, int editMode, String... clips) throws Exception {
        // The home screen first starts the picker for a result; its intent is the one answered
        // below.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.lanbetec.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        // Robolectric also records the for-result start in the plain started-activity queue, so
        // this drops it and the next read returns the editor intent.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(clips))));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail for both -1 and 9.
        assertEquals(editMode, intent.getIntExtra("editMode", 0));
        VideoEditActivity editor = start(intent);
        RecyclerView strip = editor.findViewById(R.id.edit_clips);
        // The strip gets its adapter only after the editor has loaded the clips, so callers can
        // use the strip right away.
        waitFor(() -> strip.getAdapter() != null);
        return editor;
    }

    /**
     * Opens the editor straight from an intent, with editMode -1 as the home edit entry sends it.
     */
    private VideoEditActivity editor(String... clips) throws Exception {
        VideoEditActivity editor = start(new Intent(context, VideoEditActivity.class)
                .putStringArrayListExtra("video_pathList", new ArrayList<>(Arrays.asList(clips))).putExtra("editMode", -1));
        RecyclerView strip = editor.findViewById(R.id.edit_clips);
        waitFor(() -> strip.getAdapter() != null);
        return editor;
    }

    /**
     * Creates, starts and resumes the editor, and records its controller for tearDown.
     */
    private VideoEditActivity start(Intent intent) {
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the filter panel if it is closed and taps the option at position on the first page. */
    private static void tapFilter(VideoEditActivity editor, int position) throws Exception {
        // A visible bottom bar means the filter panel is closed; when it is already open the
        // button is not tapped, so repeated calls stay in the same panel.
        if (editor.findViewById(R.id.edit_bottom).getVisibility() == View.VISIBLE) {
            editor.findViewById(R.id.edit_filter).performClick();
            idle();
        }
        ViewPager pager = editor.findViewById(R.id.filter_pager);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        // Scrolls first so the item has a view holder; positions off screen would give null.
        page.scrollToPosition(position);
        idle();
        waitFor(() -> page.findViewHolderForAdapterPosition(position) != null);
        page.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String clip(String name, int seconds) throws Exception {
        // Every clip is 160x120, with its length set by seconds.
        return VideoToolSteps.editorClip(name, 160, 120, seconds);
    }

    /**
     * Runs the main-looper tasks already due without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the player's clock run until condition holds. */
    private static void play(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries, sleeping 10 ms and moving the clock 100 ms each, so about 10 s of
        // player time at most.
        VideoToolSteps.waitFor(100, 10, 100, condition);
    }

    /**
     * Up to 300 tries of a 50 ms real sleep and an idle without moving the clock, about 15 s of
     * wall time, for work done on other threads.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
