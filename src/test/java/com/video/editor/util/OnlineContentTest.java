/*
 * Checks that the app's three network paths (the HttpUtil download helper, Glide image loads and
 * OkGo requests) are answered by a local ContentServer started inside the test, and that a request
 * fails when no server is named. Each test wires callbacks into CompletableFutures. The await
 * helper then waits on those futures while it drains the paused main looper, because the libraries
 * post their callbacks there. The server field is shared with tearDown, which stops whatever
 * server a test started.
 */
package com.video.editor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;

// The placeholder hosts of the code are reached only through the content server the setting names.
@RunWith(RobolectricTestRunner.class)
public class OnlineContentTest {
    /**
     * Stays null in the test that starts no server, which is why tearDown checks it before
     * stopping.
     */
    private ContentServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Polls up to 200 rounds of 50 ms (about 10 s), idling the main looper each round so callbacks
     * posted to it can run; get with a zero timeout then throws TimeoutException if the future
     * never finished, or ExecutionException if it failed.
     */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        for (int i = 0; i < 200 && !future.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return future.get(0, TimeUnit.SECONDS);
    }

    @Test
    public void downloadFileReportsProgressToTheEndOfAServedPack() throws Exception {
        server = ContentServer.start();
        CompletableFuture<byte[]> body = new CompletableFuture<>();
        CompletableFuture<Long> done = new CompletableFuture<>();
        // The progress listener fires many times; only the call flagged finished records its byte
        // count, so done holds the total read at the end.
        HttpUtil.downloadFile("https://cdn.example/video_editor/lottie_animate/mobilo.zip", (read, total, finished) -> {
            if (finished) done.complete(read);
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                body.complete(response.body().bytes());
            }
        });
        byte[] zip = await(body);
        // The final progress count must equal the whole body length, meaning progress was reported
        // through to the last byte.
        assertEquals(zip.length, (long) await(done));
        // Zip archives begin with the bytes "PK", so a 'P' shows a real archive arrived and not an
        // error page.
        assertEquals('P', zip[0]);
        // The server logs only the method and path, so this shows the request meant for the cdn
        // host was served locally.
        assertTrue(server.requests.contains("GET /video_editor/lottie_animate/mobilo.zip"));
    }

    @Test
    public void imageLoadsByUrlComeFromTheServer() throws Exception {
        server = ContentServer.start();
        // Runs off the main thread because Glide's blocking get may not be called there; checked
        // exceptions are wrapped so the future fails and await rethrows.
        CompletableFuture<File> file = CompletableFuture.supplyAsync(() -> {
            try {
                return Glide.with(RuntimeEnvironment.getApplication()).asFile()
                        .load("http://203.0.113.20/camera/s10_camera/frame_thumbnail/frame_sticker_1.png").submit().get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        byte[] png = Files.readAllBytes(await(file).toPath());
        // The first four bytes of every PNG file are 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        assertTrue(server.requests.contains("GET /camera/s10_camera/frame_thumbnail/frame_sticker_1.png"));
    }

    @Test
    public void withoutTheSettingNoHostIsReached() throws Exception {
        // With the setting cleared and no server started, the request must end in onError;
        // reaching onSuccess makes the assertion below fail.
        System.clearProperty(ContentServer.SETTING);
        CompletableFuture<String> error = new CompletableFuture<>();
        OkGo.<String>get("http://203.0.113.10/video_editor/music/songs/vidoe_music_song_cfg.txt").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                error.complete("reached");
            }

            @Override
            public void onError(Response<String> response) {
                error.complete("not reached");
            }
        });
        assertEquals("not reached", await(error));
    }
}
