/*
 * Loads the FFmpeg native libraries once and exposes a native execute call that takes a
 * command-line argument array. getInstance records the application context before touching the
 * holder class, so the constructor can pass that context to ReLinker if System.loadLibrary fails.
 */
package com.example.ffmpeg2;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

public class FFmpegUtils {

    private static Context applicationContext;

    private FFmpegUtils(){
        try{
            System.loadLibrary("avutil");
            System.loadLibrary("swresample");
            System.loadLibrary("avcodec");
            System.loadLibrary("avfilter");
            System.loadLibrary("swscale");
            System.loadLibrary("avformat");
            System.loadLibrary("ffmpeginvoke");
        }catch (UnsatisfiedLinkError | ExceptionInInitializerError err){
            ReLinker.loadLibrary(applicationContext,"avutil");
            ReLinker.loadLibrary(applicationContext,"postproc");
            ReLinker.loadLibrary(applicationContext,"swresample");
            ReLinker.loadLibrary(applicationContext,"avcodec");
            ReLinker.loadLibrary(applicationContext,"avfilter");
            ReLinker.loadLibrary(applicationContext,"swscale");
            ReLinker.loadLibrary(applicationContext,"avformat");
            ReLinker.loadLibrary(applicationContext,"ffmpeginvoke");
        }
    }

    public static FFmpegUtils getInstance(Context context){
        // Set before the holder class is first touched, because the constructor's ReLinker
        // fallback reads this field; later calls replace the context but do not rebuild the
        // instance.
        applicationContext = context.getApplicationContext();
        return SingletonInnerHolder.instance;
    }

    public static class SingletonInnerHolder{
        public static FFmpegUtils instance = new FFmpegUtils();
    }

    public native int execute(String[] cmdLine);
}
