/*
 * The frames are taken at startTime + i * step, where step splits what is left of the clip into
 * count equal parts, so the last frame falls one step before the end. Each frame is one blocking
 * FFmpeg call on the thread that runs run(), and ExtractFrameWorkThread calls run() directly
 * without starting a new thread. The loop stops early when the thread is interrupted. A frame
 * whose command fails or writes no file is skipped and leaves a gap in the numbers.
 */
package com.video.editor.util;

import android.content.Context;
import android.os.Handler;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.bean.VideoBean;
import com.video.editor.bean.VideoEditInfo;

import java.io.File;

/**
 * Grabs count frames spread evenly from startTime to the end of the clip, each scaled to
 * thumbWidth wide in the aspect width:height and saved as a jpg in dir. Every frame is posted to
 * the handler as what 0 with its VideoEditInfo in obj and firstIndex plus its number in arg1.
 */
public class ExtractFrameThreadForTrim extends Thread {
    private final int width;
    private final int height;
    private final Handler handler;
    protected final VideoBean videoBean;
    private final String dir;
    private final long startTime;
    private final int count;
    private final int thumbWidth;
    private final int firstIndex;

    public ExtractFrameThreadForTrim(Context context, int width, int height, Handler handler, VideoBean videoBean,
                                     String dir, long startTime, int count, int thumbWidth, int firstIndex) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoBean = videoBean;
        this.dir = dir;
        this.startTime = startTime;
        this.count = count;
        this.thumbWidth = thumbWidth;
        this.firstIndex = firstIndex;
    }

    @Override
    public void run() {
        new File(dir).mkdirs();
        // count must be above 0, since 0 throws ArithmeticException. Example: duration 10000,
        // startTime 2000, count 4 gives step 2000 and times 2000, 4000, 6000, 8000.
        long step = (videoBean.getDuration() - startTime) / count;
        // Integer math truncates the height: thumbWidth 120 with a 1080:1920 video gives 120 *
        // 1920 / 1080 = 213, so the size is "120x213".
        String size = thumbWidth + "x" + thumbWidth * height / width;
        for (int i = 0; i < count && !isInterrupted(); i++) {
            long time = startTime + i * step;
            // The millisecond time plus the index keeps names apart within a run and from earlier
            // runs.
            String path = dir + File.separator + System.currentTimeMillis() + "_" + i + ".jpg";
            // -ss comes before -i, so FFmpeg seeks the input before decoding; milliseconds become
            // seconds, e.g. 2500 gives "2.5"; -y overwrites any file already there.
            if (FFmpeg.execute(new String[]{"-y", "-ss", String.valueOf(time / 1000f), "-i", videoBean.getPath(),
                    "-frames:v", "1", "-s", size, path}) == 0 && new File(path).exists()) {
                VideoEditInfo info = new VideoEditInfo();
                info.path = path;
                handler.obtainMessage(0, firstIndex + i, 0, info).sendToTarget();
            }
        }
    }
}
