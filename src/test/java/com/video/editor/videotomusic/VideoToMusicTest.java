/*
 * Runs the extract-music screen under Robolectric on real clips. Each test opens
 * VideoToMusicDetailActivity, cuts 2 s..5 s through the shared extract helper, and then checks the
 * toast, the mp3 files in the public Music folder and the reload flag in the default preferences.
 * The cases are: a normal clip, a clip with no sound, a non-default time zone, and a big clip that
 * cannot be scaled.
 */
package com.video.editor.videotomusic;

import static com.video.editor.VideoToolSteps.clip;
import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.latestToast;
import static com.video.editor.VideoToolSteps.openFromHome;
import static com.video.editor.VideoToolSteps.probe;
import static com.video.editor.VideoToolSteps.setRange;
import static com.video.editor.VideoToolSteps.text;
import static com.video.editor.VideoToolSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.video.editor.cool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoToMusicTest {
    /**
     * This is the folder where the extracted mp3 is expected. Some tests check that it holds
     * exactly one file, and the silent test checks that it was never created.
     */
    private final File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "CoolVideoEditor");

    @Test
    public void homeExtractGivesAnMp3OfTheRangeAndReloadsTheMusicList() throws Exception {
        Intent intent = openFromHome(R.id.main_extract_music, VideoToMusicActivity.class, clip("music.mp4", 320, 240, 6, true));
        // The home entry goes through VideoToMusicActivity, which should start the detail screen
        // that does the extraction.
        assertEquals(VideoToMusicDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoToMusicDetailActivity extract = extract(intent);

        assertEquals("Extracted music successfully", latestToast());
        File[] outputs = music.listFiles();
        // Exactly one file must be in the folder, so a single extraction writes a single mp3.
        assertEquals(1, outputs.length);
        String output = outputs[0].getPath();
        // The file name is "Extracted_", then eight digits, an underscore and six digits, with an
        // mp3 extension.
        assertTrue(output, output.matches(".*/Music/CoolVideoEditor/Extracted_\\d{8}_\\d{6}\\.mp3"));
        assertEquals("mp3", probe(output, "a:0", "stream=codec_name"));
        // The 2 s..5 s range set by extract gives 3 s.
        assertEquals(3.0, duration(output), 0.15);
        // This flag being true tells the music list to reload and pick up the new file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(extract).getBoolean("need_to_reload_music", false));
    }

    @Test
    public void aVideoWithoutSoundGivesNoMusic() throws Exception {
        // The last argument false makes a clip with no audio stream.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToMusicDetailActivity.class)
                .putExtra("input_file_path", clip("silent.mp4", 320, 240, 6, false));
        VideoToMusicDetailActivity extract = extract(intent);
        assertEquals("Extracted music unsuccessfully", latestToast());
        // No folder at all is created when there is no sound to extract.
        assertFalse(music.exists());
        // The flag stays unset (read with a default of false), so the music list is not reloaded
        // for nothing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(extract).getBoolean("need_to_reload_music", false));
    }

    @Test
    public void aZoneWhoseOffsetChangedSince1970CutsTheSameRange() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToMusicDetailActivity.class)
                .putExtra("input_file_path", clip("london.mp4", 320, 240, 6, true));
        // The old default zone is saved so the finally block can restore it; other tests in the
        // same JVM read it.
        TimeZone zone = TimeZone.getDefault();
        // London kept summer time all year in 1970 and is at +0 now
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            extract(intent);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Even with the zone changed, the cut still lasts 3 s, so the range does not shift with
        // the default zone's offset.
        assertEquals(3.0, duration(music.listFiles()[0].getPath()), 0.15);
    }

    @Test
    public void aBigVideoThatCannotBeScaledIsExtractedFromItself() throws Exception {
        // a quarter of 2340x1080 is 585x270, an odd width the encoder refuses
        extract(new Intent(RuntimeEnvironment.getApplication(), VideoToMusicDetailActivity.class)
                .putExtra("input_file_path", clip("wide.mp4", 2340, 1080, 6, true)));
        // The big clip is still extracted successfully, and at full range length, even though
        // scaling it down fails.
        assertEquals("Extracted music successfully", latestToast());
        assertEquals(3.0, duration(music.listFiles()[0].getPath()), 0.15);
    }

    /** Extracts 2 s..5 s and waits until the screen closes itself. */
    private static VideoToMusicDetailActivity extract(Intent intent) throws InterruptedException {
        // The activity is not kept in a controller, because the screen finishes by itself after
        // the extraction.
        VideoToMusicDetailActivity extract = Robolectric.buildActivity(VideoToMusicDetailActivity.class, intent).setup().get();
        // The range can only be set after the end time shows "00:06", so the clips passed in must
        // be six seconds long.
        waitFor(() -> "00:06".equals(text(extract, R.id.trim_end_time)));
        // On a 6000 ms bar the range is set to 2000..5000, which is 3 s, the length the tests
        // assert.
        setRange(extract.findViewById(R.id.trim_rangebar), 6000, 2000, 5000);
        extract.findViewById(R.id.btn_extract).performClick();
        // Finishing is the only sign that the extraction is done, and the toast and files are
        // checked only after it.
        waitFor(extract::isFinishing);
        return extract;
    }
}
