/*
 * Robolectric tests of the feedback screen. A send made while the content server is down shows the
 * fail toast and keeps the screen open. A second send once the server runs posts the typed text
 * and one attached image as a multipart body over https, in exactly one request. A message of
 * blanks produces no request at all. Each test drives the screen by clicks and idles the main
 * looper while the send finishes in the background.
 */
package com.camera.function.main;

import static com.video.editor.VideoToolSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.camera.function.main.feedback.FeedBackActivity;
import com.camera.function.main.feedback.FeedBackImageAdapter;
import com.video.editor.cool.R;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    /**
     * Started only inside a test, so it stays null otherwise and stopServer checks it before
     * stopping.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Removes the property ContentServer uses, so the next test starts with no server setting
        // left over.
        System.clearProperty(ContentServer.SETTING);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each time so
     * posted callbacks and toasts run. It does not fail on timeout; the caller's assert does.
     */
    private void waitFor(String toast) throws Exception {
        for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendsTheTypedMessageAndAttachmentsOnlyOncePerSend() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.feedback_et_message);
        // Before anything is typed, submit is disabled.
        assertFalse(activity.findViewById(R.id.feedback_btn_submit).isEnabled());

        File image = new File(activity.getCacheDir(), "shot.png");
        // ffmpeg's lavfi colour source writes one real 64x64 green frame to attach.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=green:s=64x64",
                "-frames:v", "1", image.getPath());
        // The image path goes straight into the adapter instead of through a picker.
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((FeedBackImageAdapter) list.getAdapter()).setImagePaths(new ArrayList<>(Collections.singletonList(image.getPath())));

        // Sent first while the content server is not running: it fails and the screen stays.
        System.clearProperty(ContentServer.SETTING);
        message.setText("The camera works well");
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(activity.getString(R.string.feedback_fail));
        assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The resend keeps the same text and the same attachment list.
        server = ContentServer.start();
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(activity.getString(R.string.feedback_succeed));
        assertTrue(activity.isFinishing());
        // A single logged request shows the failed attempt left nothing queued to replay.
        assertEquals(Collections.singletonList("POST /user_feedback/get_user_feedback_data.php"), server.requests);
        assertEquals("the message and photos go over TLS", Collections.singletonList("https"), server.schemes);
        // ISO-8859-1 maps each byte to one char, so the binary image part cannot break the string
        // matching below.
        String body = new String(server.posted.get("/user_feedback/get_user_feedback_data.php"), StandardCharsets.ISO_8859_1);
        // (?s) lets .* run across the CRLF lines between a part's header and its value.
        assertTrue(body, body.matches("(?s).*name=\"text\"\\r\\n.*\\r\\n\\r\\nThe camera works well\\r\\n.*"));
        assertTrue(body.contains("name=\"file1\"; filename=\"file1.jpg\""));
        assertFalse("the attachments of the failed send are not sent again", body.contains("name=\"file2\""));
        // The length part carries 1, matching the single file part above.
        assertTrue(body.matches("(?s).*name=\"length\"\\r\\n.*\\r\\n\\r\\n1\\r\\n.*"));
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_et_message)).setText("   ");
        // Blanks alone enable the button, so the blank check has to happen on click.
        assertTrue(activity.findViewById(R.id.feedback_btn_submit).isEnabled());
        server = ContentServer.start();
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        // With no condition to wait on, a fixed 300 ms sleep and an idle give any background send
        // time to reach the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
