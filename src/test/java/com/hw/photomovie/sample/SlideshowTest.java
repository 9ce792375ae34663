/*
 * Builds slideshows through the real navigation. MainActivity's slide-show button starts the image
 * picker, and a faked picker result starts DemoActivity with the photo paths; that activity is
 * then built from the started intent. Test media come from make(), which runs /usr/bin/ffmpeg into
 * the external files dir and asserts exit code 0. save() clicks save, polls until the share screen
 * is started, and checks where the movie landed. The tests then measure the movie with duration()
 * and probe(). The music test replays the picker and crop results by hand, in the order the demo
 * screen asks for them.
 */
package com.hw.photomovie.sample;

import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.probe;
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.hw.photomovie.crop.MusicCropActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.video.editor.MainActivity;
import com.video.editor.cool.R;
import com.video.music.NewMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void threePhotosWithMusicBecomeAMovieWithSound() throws Exception {
        DemoActivity demo = openFromHome(photos());
        ShadowActivity shadow = shadowOf(demo);
        demo.findViewById(R.id.demo_add_music).performClick();
        // Add-music starts the music picker for a result. Its answer of path and title leads
        // straight on to the crop screen with that path.
        Intent picker = started(shadow);
        assertEquals(NewMusicActivity.class.getName(), picker.getComponent().getClassName());
        String music = make("music.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=2");
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("audio_data_list", new ArrayList<>(Arrays.asList(music, "Tone"))));
        Intent crop = started(shadow);
        assertEquals(MusicCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(music, crop.getStringExtra("music_crop_input_path"));
        // A real crop answer sets the music and a volume of 0.5.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("music_crop_output_path", music).putExtra("music_crop_output_path_volume", 0.5f));
        // back from the crop screen without a crop: its output does not exist, the music stays
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("music_crop_output_path", new File(context.getExternalFilesDir(null), "crop/output.mp3").getPath()));
        // The screen shows the music's file name.
        assertEquals("music.mp3", ((TextView) demo.findViewById(R.id.demo_music_name)).getText().toString());

        String movie = save(demo);
        // The movie lasts one PHOTO_TIME_MS per photo, three here, within 0.1 s.
        assertEquals(3 * DemoActivity.PHOTO_TIME_MS / 1000.0, duration(movie), 0.1);
        // Probing the audio stream's codec type must answer "audio", so the music was muxed in.
        assertEquals("audio", probe(movie, "a", "stream=codec_type"));
    }

    @Test
    public void threePhotosWithoutMusicBecomeASilentMovie() throws Exception {
        String movie = save(openFromHome(photos()));
        assertEquals(3 * DemoActivity.PHOTO_TIME_MS / 1000.0, duration(movie), 0.1);
        // An empty answer means the movie has no audio stream at all.
        assertEquals("", probe(movie, "a", "stream=codec_type"));
        // The three photos, of different sizes, all go into a 720x720 video.
        assertEquals("720,720", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height", "-of", "csv=p=0", movie).trim());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsThePhotosOneAfterAnother() throws Exception {
        DemoActivity demo = openFromHome(photos());
        View photo = demo.findViewById(R.id.demo_photo);
        // seen[0] tracks the red photo and seen[1] the green one; the blue test image is not
        // checked.
        boolean[] seen = new boolean[2];
        for (int n = 0; n < 2; n++) {
            for (int i = 0; i < 100 && !seen[n]; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // Each round renders the photo view into a bitmap and samples its centre. The
                // first photo needs red above 200 with green below 50; the second needs green
                // above 100 with red below 50.
                Bitmap shot = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                photo.draw(new Canvas(shot));
                int pixel = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
                seen[n] = n == 0 ? Color.red(pixel) > 200 && Color.green(pixel) < 50 : Color.green(pixel) > 100 && Color.red(pixel) < 50;
            }
            // Advancing the looper by one PHOTO_TIME_MS moves the preview on to the next photo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DemoActivity.PHOTO_TIME_MS));
        }
        assertTrue("red photo first", seen[0]);
        assertTrue("green photo next", seen[1]);
    }

    @Test
    public void aPhotoFfmpegCannotReadSavesNothing() throws Exception {
        File broken = new File(context.getExternalFilesDir(null), "broken.jpg");
        // The .jpg file holds plain text, which ffmpeg cannot decode.
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        DemoActivity demo = openFromHome(new ArrayList<>(Arrays.asList(broken.getAbsolutePath())));
        demo.findViewById(R.id.demo_save).performClick();
        PopupWindow toast = null;
        // Polls up to 300 × 100 ms for the error message, which appears as a popup window rather
        // than a system toast.
        for (int i = 0; i < 300 && toast == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertNotNull(toast);
        assertEquals(context.getString(R.string.error), ((TextView) toast.getContentView()).getText().toString());
        // No share screen may be started after the failure.
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void cancellingThePickerStaysHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_local_slide_show).performClick();
        Intent picker = started(shadowOf(main));
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    /** The screen last started for a result, also taken off the list of started screens. */
    private static Intent started(ShadowActivity shadow) {
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult().intent;
    }

    private DemoActivity openFromHome(ArrayList<String> photos) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_local_slide_show).performClick();
        Intent picker = started(shadowOf(main));
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker answers with select_result, and the same list must be forwarded as
        // photo_pathList.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        Intent next = started(shadowOf(main));
        assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photos, next.getStringArrayListExtra("photo_pathList"));
        return Robolectric.buildActivity(DemoActivity.class, next).setup().get();
    }

    private ArrayList<String> photos() throws Exception {
        return new ArrayList<>(Arrays.asList(
                make("red.jpg", "-f", "lavfi", "-i", "color=red:size=640x480", "-frames:v", "1"),
                make("green.jpg", "-f", "lavfi", "-i", "color=green:size=480x640", "-frames:v", "1"),
                make("blue.png", "-f", "lavfi", "-i", "testsrc=size=500x500", "-frames:v", "1")));
    }

    /** Clicks save and waits for the share screen; answers the saved movie, checked to lie in DCIM/CoolVideoEditor. */
    private String save(DemoActivity demo) throws Exception {
        demo.findViewById(R.id.demo_save).performClick();
        Intent share = null;
        // Waits up to 600 × 100 ms, one minute, for encoding to finish and the share screen to
        // start.
        for (int i = 0; i < 600 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(demo).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the movie path in extra_output.
        File movie = new File(share.getStringExtra("extra_output"));
        assertEquals("CoolVideoEditor", movie.getParentFile().getName());
        assertEquals("DCIM", movie.getParentFile().getParentFile().getName());
        assertTrue(movie.getName().endsWith(".mp4") && movie.length() > 0);
        return movie.getAbsolutePath();
    }

    private String make(String name, String... source) throws Exception {
        File out = new File(context.getExternalFilesDir(null), name);
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(source));
        cmd.add(out.getAbsolutePath());
        // inheritIO sends ffmpeg's errors to the test output, and a non-zero exit fails the test
        // before the file is used.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out.getAbsolutePath();
    }
}
