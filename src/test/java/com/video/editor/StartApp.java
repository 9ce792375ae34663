/*
 * Drives the app from a first launch to its home screen and records what that screen shows. The
 * splash screen is built and its consent button clicked, and the intent it starts is fed to a new
 * MainActivity. After a short real-time wait the main looper is drained. The visible texts are
 * then collected depth-first from the decor view, and the same view is drawn into a bitmap that is
 * written out as a PNG.
 */
package com.video.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The README's start command: SplashActivity (consent given with its start button) through to the
// home screen, whose visible texts are printed and which is drawn to target/screenshots/home.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(com.video.editor.cool.R.id.privacy_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Half a second of wall time passes first, then the queued main-thread work runs, so
        // anything posted during the wait is applied before the view tree is read and drawn.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("Screen: " + home.getClass().getName() + "\n" + texts);
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap rejects a zero
        // width or height, so this relies on setup having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        // The path is relative to the working directory, and mkdirs creates target/screenshots on
        // the first run.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Appends each non-empty TextView text, indented by two spaces, one per line, in depth-first
     * order. A view that is GONE or INVISIBLE returns at once, so none of its children are read
     * even if they are visible themselves.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
