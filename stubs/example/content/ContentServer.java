// Stand-in for the app's online hosts (*.example, 203.0.113.x): an HTTP server on 127.0.0.1 that serves
// every path the app fetches, made on request in the formats its parsers read (media by ffmpeg).
// The setting: system property content.server (its base URL, set by start()); route() sends each request
// to another host there, keeping the path. Unset, such requests fail as if offline.
package example.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Generated bodies sit in the static made map, so each path is made once per process and shared by
 * every server started; put and cut apply only to their own instance.
 */
public final class ContentServer {
    public static final String SETTING = "content.server";
    private static final String HOST = "http://203.0.113.10/video_editor/";
    private static final String[] EFFECT_GROUPS = {"airplane", "animals", "applause", "bells", "children", "drink", "footsteps",
            "game", "heartbeat", "instruments", "laughter", "nature", "popular", "transition", "weapons"};
    private static final Map<String, byte[]> made = new ConcurrentHashMap<>();

    /** "GET /path" or "POST /path" of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The scheme each routed request was made with (its X-Forwarded-Proto), in order. */
    public final List<String> schemes = Collections.synchronizedList(new ArrayList<>());
    /** The last body posted to each path. */
    public final Map<String, byte[]> posted = new ConcurrentHashMap<>();
    private final Map<String, byte[]> put = new ConcurrentHashMap<>();
    private final Set<String> cut = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final String url;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ContentServer start() throws IOException {
        ContentServer s = new ContentServer();
        System.setProperty(SETTING, s.url);
        return s;
    }

    /** Down: requests routed here fail as if offline. */
    public void stop() {
        server.stop(0);
        // The two-argument remove clears the setting only while it still holds this server's URL,
        // so stopping an older server leaves a newer one's setting in place.
        System.getProperties().remove(SETTING, url);
    }

    /** Serves body at path instead of what is made for it. */
    public void put(String path, byte[] body) {
        put.put(path, body);
    }

    /** Announces the body at path at its full length but drops the connection halfway through it. */
    public void cut(String path) {
        cut.add(path);
    }

    public static Response route(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!url.host().equals("127.0.0.1") && !url.host().equals("localhost")) {
            String to = System.getProperty(SETTING);
            if (to == null) throw new IOException("No network: " + SETTING + " is not set, " + url.host() + " not reached");
            HttpUrl base = HttpUrl.get(to);
            // The host is swapped for the setting's scheme, host and port while path and query
            // stay, and the original scheme travels in X-Forwarded-Proto, which handle records.
            request = request.newBuilder().url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build())
                    .header("X-Forwarded-Proto", url.scheme()).build();
        }
        return chain.proceed(request);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        schemes.add(exchange.getRequestHeaders().getFirst("X-Forwarded-Proto"));
        byte[] body = put.get(path);
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                posted.put(path, exchange.getRequestBody().readAllBytes());
                body = "success".getBytes(StandardCharsets.UTF_8);
            } else if (body == null) {
                body = made.computeIfAbsent(path, ContentServer::make);
            }
        } catch (RuntimeException e) {
            // A path that make cannot produce throws, and the request becomes a 404 with no body;
            // computeIfAbsent stores nothing on a throw, so a later request tries again.
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // A cut path still announces its full length but gets half, rounded down: a 1001-byte
            // body sends 500 bytes, so the client sees a short read.
            if (body != null) out.write(body, 0, cut.contains(path) ? body.length / 2 : body.length);
        }
    }

    private static byte[] make(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        StringBuilder json = new StringBuilder();
        if (name.equals("vidoe_music_song_cfg.txt")) {
            json.append("[").append(song("Morning_Walk.mp3")).append(",").append(song("City_Lights.mp3")).append("]");
        } else if (name.equals("vidoe_music_effect_cfg.txt")) {
            for (String group : EFFECT_GROUPS) json.append(json.length() == 0 ? "{" : ",").append('"').append(group).append("\":[").append(song(group + "_1.mp3")).append("]");
            json.append("}");
        } else if (path.matches(".*/template/(recommend|travel|festival|emotion|food)\\.txt")) {
            String c = stem.equals("recommend") ? "travel" : stem, t = HOST + "template/" + c + "/" + c + "_1";
            json.append("{\"data\":[{\"name\":\"").append(c).append(" 1\",\"image_url\":\"").append(t).append(".png\",\"effect_url\":\"")
                    .append(t).append("_effect.zip\",\"effect_video_url\":\"").append(t).append("_effect_video.zip\"}]}");
        } else if (name.equals("video_online_template_version_cfg.txt")) {
            json.append("{\"online_version\":1}");
        } else if (name.endsWith(".json")) {
            // a theme: the state the editor applies at start (VideoEditActivity.applyProjectState)
            json.append("{\"theme\":\"").append(stem).append("\",\"filter\":true,\"background\":").append(0xFF000000 | stem.hashCode() & 0xFFFFFF).append("}");
        } else if (name.equals("fonts_cfg.txt")) {
            json.append("[{\"id\":1,\"name\":\"DejaVu Sans\",\"url\":\"https://assets.example/posterMake/fonts/DejaVuSans.ttf\"}]");
        }
        if (json.length() > 0) return json.toString().getBytes(StandardCharsets.UTF_8);
        if (name.equals("video_online_template_update_2_cfg.zip")) {
            return zip(Map.of("video_online_template_update_2_cfg.txt", ("{\"tab_names\":[{\"name_1\":\"Frame\"},{\"name_2\":\"Intro/Outro\"}],"
                    + "\"tab_sizes\":[{\"size_1\":1},{\"size_2\":1}],\"tab_datas\":[{\"data_1\":[" + template("Frame 1") + "]},{\"data_2\":["
                    + template("Intro Outro 1") + "]}]}").getBytes(StandardCharsets.UTF_8)));
        }
        if (path.contains("/lottie_animate/")) return zip(Map.of(stem + "/1.gif", make("/1.gif"), stem + "/2.png", make("/2.png")));
        if (name.endsWith("_effect.zip")) return zip(Map.of("effect/frame_1.png", make("/1.png"), "effect/frame_2.png", make("/2.png")));
        if (name.endsWith("_effect_video.zip")) {
            return zip(Map.of("t/effect/frame_1.png", make("/1.png"), "t/effect/frame_2.png", make("/2.png"), "t/video.mp4", make("/v.mp4")));
        }
        if (stem.startsWith("Intro_Outro")) return zip(Map.of(stem + "/intro.mp4", make("/v.mp4")));
        if (name.endsWith(".zip")) return zip(Map.of(stem + "/center/center_1.png", make("/1.png"), stem + "/center/center_2.png", make("/2.png"), stem + "/bg.png", make("/bg.png")));
        if (name.endsWith(".ttf")) return read(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        String color = String.format("0x%06X", name.hashCode() & 0xFFFFFF);
        // Each mp3's tone frequency comes from its name's hash: 220 plus the low nine bits, so 220
        // to 731 Hz.
        if (name.endsWith(".mp3")) return ffmpeg(".mp3", "-f", "lavfi", "-i", "sine=f=" + (220 + (name.hashCode() & 511)) + ":d=3", "-c:a", "libmp3lame", "-b:a", "32k");
        if (name.endsWith(".png")) return ffmpeg(".png", "-f", "lavfi", "-i", "color=c=" + color + ":s=64x64", "-frames:v", "1");
        if (name.endsWith(".gif")) return ffmpeg(".gif", "-f", "lavfi", "-i", "testsrc=s=64x64:d=1:r=5");
        if (name.endsWith(".mp4")) {
            return ffmpeg(".mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=3:r=15", "-f", "lavfi", "-i", "sine=d=3",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
        }
        throw new IllegalArgumentException(path);
    }

    private static String song(String name) {
        return "{\"name\":\"" + name + "\",\"duration\":\"3000\",\"size\":\"12K\"}";
    }

    private static String template(String name) {
        String t = "https://cdn.example/video_editor/template/online/" + name.replace(' ', '_');
        return "{\"name\":\"" + name + "\",\"image_url\":\"" + t + ".png\",\"thumb_url\":\"" + t + "_thumb.png\",\"effect_url\":\"" + t
                + ".zip\",\"show_x\":0,\"show_y\":0,\"show_width\":0,\"show_height\":0}";
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : new java.util.TreeSet<>(entries.keySet())) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entries.get(entry));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] ffmpeg(String ext, String... args) {
        try {
            File out = File.createTempFile("content", ext);
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
            Collections.addAll(cmd, args);
            cmd.add(out.getPath());
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + ext);
            byte[] body = read(out);
            out.delete();
            return body;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
