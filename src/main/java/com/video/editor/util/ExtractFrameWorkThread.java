/*
 * Extracts every clip one after another on this single thread by calling
 * ExtractFrameThreadForTrim.run() directly, so messages arrive in index order. The list is copied
 * at construction, so later changes by the caller don't reach the running thread. The view width
 * serves as the thumbnail width, which makes each frame exactly width x height.
 */
package com.video.editor.util;

import android.content.Context;
import android.os.Handler;

import com.base.common.utils.VideoCodecUtils;
import com.bean.VideoBean;

import java.util.Vector;

/**
 * Grabs the thumbnails of a panel's timeline: for each clip, one frame per step from startTime,
 * the step being the panels' (333 ms for selections up to a minute, else 500 ms). Frames are
 * numbered across the clips and posted like ExtractFrameThreadForTrim.
 */
public class ExtractFrameWorkThread extends Thread {
    private final Context context;
    private final int width;
    private final int height;
    private final Handler handler;
    private final Vector<VideoBean> videos;
    private final String dir;
    private final long startTime;

    public ExtractFrameWorkThread(Context context, int width, int height, Handler handler, Vector<VideoBean> videos,
                                  String dir, long startTime) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videos = new Vector<>(videos);
        this.dir = dir;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // 1000 / 3 is integer division, 333 ms, used only for a selection above 0 and up to 60000
        // ms.
        long step = VideoCodecUtils.SELECT_VIDEO_DURATION > 0 && VideoCodecUtils.SELECT_VIDEO_DURATION <= 60000 ? 1000 / 3 : 500;
        int index = 0;
        for (VideoBean video : videos) {
            // Rounds up, e.g. 10000 ms at 333 ms gives (10000 + 332) / 333 = 31 frames, and at 500
            // ms gives 20.
            int count = (int) ((video.getDuration() + step - 1) / step);
            if (count > 0 && !isInterrupted()) {
                // Every clip uses the same startTime, and the child spreads count frames over the
                // part of the clip from startTime to its end.
                new ExtractFrameThreadForTrim(context, width, height, handler, video, dir, startTime, count, width, index).run();
            }
            // The index moves on even when a clip is skipped for an interrupt, so the numbers stay
            // tied to each clip's place.
            index += count;
        }
    }
}
