package com.camera.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.camera.function.main.feedback.FeedBackActivity;
import com.camera.function.main.feedback.FeedBackImageAdapter;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;
import com.video.editor.cool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    private HttpServer server;
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private OkHttpClient original;

    // A local stand-in for the feedback endpoint: the first post fails (500), later ones succeed.
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user_feedback/get_user_feedback_data.php", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] answer = "ok".getBytes();
            exchange.sendResponseHeaders(bodies.size() == 1 ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        original = OkGo.getInstance().getOkHttpClient();
        int port = server.getAddress().getPort();
        OkGo.getInstance().setOkHttpClient(original.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
    }

    @After
    public void stopServer() {
        OkGo.getInstance().setOkHttpClient(original);
        server.stop(0);
    }

    private void waitFor(int count) throws Exception {
        for (int i = 0; i < 100 && bodies.size() < count; i++) Thread.sleep(50);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendsTheTypedMessageAndAttachmentsOnlyOncePerSend() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.feedback_et_message);
        assertFalse(activity.findViewById(R.id.feedback_btn_submit).isEnabled());

        File image = new File(activity.getCacheDir(), "shot.png");
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=green:s=64x64",
                "-frames:v", "1", image.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((FeedBackImageAdapter) list.getAdapter()).setImagePaths(new ArrayList<>(Collections.singletonList(image.getPath())));

        message.setText("The camera works well");
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(1);
        assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(2);
        assertTrue(activity.isFinishing());
        String body = bodies.get(1);
        assertTrue(body, body.matches("(?s).*name=\"text\"\\r\\n.*\\r\\n\\r\\nThe camera works well\\r\\n.*"));
        assertTrue(body.contains("name=\"file1\"; filename=\"file1.jpg\""));
        assertFalse("the attachments of the failed send are not sent again", body.contains("name=\"file2\""));
        assertTrue(body.matches("(?s).*name=\"length\"\\r\\n.*\\r\\n\\r\\n1\\r\\n.*"));
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_et_message)).setText("   ");
        assertTrue(activity.findViewById(R.id.feedback_btn_submit).isEnabled());
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bodies.size());
        assertFalse(activity.isFinishing());
    }
}
