// Stand-in for mobile-ffmpeg's FFprobe: runs the system ffprobe (/usr/bin/ffprobe) and reads its JSON.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

public class FFprobe {
    /** Returns null when ffprobe cannot read the file. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-hide_banner", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectInput(new File("/dev/null"))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            if (p.waitFor() != 0) return null;
            JSONObject format = new JSONObject(out.toString("UTF-8")).optJSONObject("format");
            return format == null ? null : new MediaInformation(format);
        } catch (Exception e) {
            Log.e(Config.TAG, "ffprobe failed on " + path, e);
            return null;
        }
    }
}
