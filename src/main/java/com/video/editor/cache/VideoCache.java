/*
 * Provides one ExoPlayer SimpleCache, created on first request and kept in a static field. It is
 * stored in a StoryCache folder under an exoPlayer directory and evicts least-recently-used data
 * beyond 512 × 1024 × 1024 = 536,870,912 bytes.
 */
package com.video.editor.cache;

import android.content.Context;
import android.os.Environment;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * 缓存视频信息
 */
public class VideoCache {

    private static SimpleCache cache;

    public static SimpleCache getCache(Context context) {
        if (cache == null) {
            cache = new SimpleCache(new File(getCacheDir(context), "StoryCache"), new LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024));
        }
        return cache;
    }

    public static File getCacheDir(Context context) {
        File cacheDir;
        String path;
        // Uses app-specific external storage when it is mounted, otherwise a directory under
        // internal files. The directory is created if it does not exist.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = File.separator + context.getExternalFilesDir("exoPlayer").getAbsolutePath();
        } else {
            path = File.separator + context.getFilesDir().getAbsolutePath() + File.separator + "exoPlayer";
        }
        cacheDir = new File(path);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

}
