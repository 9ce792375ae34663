/*
 * An Application subclass that publishes itself as a static singleton in onCreate and records once
 * whether the device reports low RAM.
 */
package com.camera.function.main.ui;

import android.app.ActivityManager;
import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class CameraApplication extends Application {
    private static CameraApplication instance;
    public static boolean lowEndDevice;

    /**
     * Returns null until onCreate has run.
     */
    public static CameraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Computed once per process start, so readers see a fixed value.
        lowEndDevice = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice();
        // SplashActivity inits the utilities only on the first launch; later launches need them too
        Utils.init(this);
    }
}
