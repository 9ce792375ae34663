/*
 * Exercises MappingActivity by dispatching synthetic touch strokes and reading back the saved PNG.
 * open() hands a pending bitmap to the activity before it is built. stroke() feeds a down, ten
 * moves and an up to the zoomable frame. save() clicks confirm, waits for the activity to finish,
 * checks the path stored in the default preferences and decodes filesDir/doodle.png. NATIVE
 * graphics mode makes drawing produce real pixels that getPixel can read, and the fixed screen
 * qualifiers keep view sizes the same between runs.
 */
package com.example.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

// The doodle screen: a finger stroke over a 400x200 blue picture, saved as filesDir/doodle.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DoodleTest {
    private MappingActivity open() {
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The pending bitmap is static hand-off state and must be set before the activity is built
        // so the screen opens on it.
        MappingActivity.setPendingBitmap(picture);
        return Robolectric.buildActivity(MappingActivity.class).setup().get();
    }

    // Across the middle of the picture, through the zoomable frame that holds the canvas.
    private static void stroke(View frame) {
        // The stroke starts at 20% of the width and steps 6% per move, so the tenth move lands at
        // 0.2 + 0.06 × 10 = 80%, where ACTION_UP ends it. Moves are 10 ms apart, the up comes at
        // 120 ms, and y stays at the vertical middle.
        float w = frame.getWidth(), y = frame.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, y, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.2f + 0.06f * i), y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.8f, y, 0));
    }

    private static Bitmap save(MappingActivity activity) throws Exception {
        activity.findViewById(R.id.ic_confirm).performClick();
        // Waits up to 100 × 50 ms for saving to finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        File out = new File(activity.getFilesDir(), "doodle.png");
        // The saved path is published in the default shared preferences under
        // doodle_result_file_path.
        assertEquals(out.getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("doodle_result_file_path", null));
        byte[] png = Files.readAllBytes(out.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void drawUndoRedoAndSave() throws Exception {
        MappingActivity activity = open();
        MyView paintView = activity.findViewById(R.id.MyView);
        stroke(activity.findViewById(R.id.myViewL));
        assertTrue(paintView.canUndo());
        activity.findViewById(R.id.IvUndo).performClick();
        assertFalse(paintView.canUndo());
        activity.findViewById(R.id.IvRedo).performClick();
        Bitmap saved = save(activity);
        // The output keeps the picture's 400x200 size, not the size of the view.
        assertEquals(400, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // Redo brought the stroke back, so the centre pixel on the stroke line is white. A pixel
        // near the top edge, off the stroke, stays blue.
        assertEquals(Color.WHITE, saved.getPixel(200, 100));
        assertEquals(Color.BLUE, saved.getPixel(200, 10));
    }

    @Test
    public void aDrawingWithoutAPictureKeepsItsStrokesWhenTheCanvasIsResized() throws Exception {
        // With no pending picture the canvas starts blank and takes its size from the layout.
        MappingActivity.setPendingBitmap(null);
        MappingActivity activity = Robolectric.buildActivity(MappingActivity.class).setup().get();
        MyView paintView = activity.findViewById(R.id.MyView);
        stroke(activity.findViewById(R.id.myViewL));
        // the next touch hides the side panel, which makes the canvas taller
        int height = paintView.getHeight();
        activity.hideSidePanel();
        // Idling 100 ms lets the relayout run. The taller canvas must still keep the stroke in its
        // undo history.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(paintView.getHeight() > height);
        assertTrue(paintView.canUndo());
    }

    @Test
    public void eraserTakesTheStrokeOffThePicture() throws Exception {
        MappingActivity activity = open();
        View frame = activity.findViewById(R.id.myViewL);
        stroke(frame);
        // The eraser pass follows the same path as the stroke, so the centre pixel goes back to
        // the picture's blue.
        activity.findViewById(R.id.IvEraser).performClick();
        stroke(frame);
        assertEquals(Color.BLUE, save(activity).getPixel(200, 100));
    }
}
