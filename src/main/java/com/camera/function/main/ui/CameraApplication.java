package com.camera.function.main.ui;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class CameraApplication extends Application {
    private static CameraApplication instance;

    public static CameraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SplashActivity inits the utilities only on the first launch; later launches need them too
        Utils.init(this);
    }
}
