/*
 * Fills in the video's duration with FFprobe before running the parent's extraction, because the
 * VideoBean built here starts with only a path. If the probe gives no information or no duration,
 * nothing is extracted and no message is posted. firstIndex is 0, so arg1 runs from 0 to count -
 * 1.
 */
package com.video.editor.util;

import android.content.Context;
import android.os.Handler;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.bean.VideoBean;

/**
 * Grabs count frames of the video at videoPath, spread from startTime to its end, into dir (the
 * app's cache when dir is empty), posting each like ExtractFrameThreadForTrim.
 */
public class ExtractCertainNumFrameThread extends ExtractFrameThreadForTrim {
    public ExtractCertainNumFrameThread(Context context, int width, int height, Handler handler, String videoPath,
                                        String dir, int startTime, int count, int thumbWidth) {
        // dir must not be null, since isEmpty is called on it.
        super(context, width, height, handler, new VideoBean(), dir.isEmpty() ? context.getCacheDir().getPath() : dir,
                startTime, count, thumbWidth, 0);
        videoBean.setPath(videoPath);
    }

    @Override
    public void run() {
        MediaInformation info = FFprobe.getMediaInformation(videoBean.getPath());
        if (info != null && info.getDuration() != null) {
            // FFprobe reports the duration in seconds as text, e.g. "12.5" becomes 12500 ms.
            videoBean.setDuration((long) (Double.parseDouble(info.getDuration()) * 1000));
            super.run();
        }
    }
}
