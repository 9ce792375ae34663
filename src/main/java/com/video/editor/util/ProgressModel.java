/*
 * Holds one snapshot of a download: bytes read so far, the expected total, and whether the two are
 * equal. ProgressResponseBody creates one per read and posts it to the main thread.
 */
package com.video.editor.util;

/**
 * The progress model
 *
 */
public class ProgressModel {
    private long bytesRead;
    private long totalBytes;
    private Boolean done;

    public ProgressModel(long bytesRead, long totalBytes, boolean done) {
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
        this.done = done;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Boolean getDone() {
        return done;
    }
}
