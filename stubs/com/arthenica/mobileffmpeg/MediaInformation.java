// Stand-in for mobile-ffmpeg's MediaInformation: the format section of ffprobe's JSON output.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class MediaInformation {
    private final JSONObject format;

    MediaInformation(JSONObject format) {
        this.format = format;
    }

    /** Duration in seconds, as ffprobe prints it (e.g. "6.000000"), or null. */
    public String getDuration() {
        return format.optString("duration", null);
    }

    /** Bit rate in bits per second (e.g. "128000"), or null. */
    public String getBitrate() {
        return format.optString("bit_rate", null);
    }
}
