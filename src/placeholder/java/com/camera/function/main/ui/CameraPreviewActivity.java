package com.camera.function.main.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.camera.function.main.callback.GoToMainCallback;

// Not written yet: declared so that the home screen builds (see README).
public class CameraPreviewActivity extends AppCompatActivity {
    private static CameraPreviewActivity instance;
    private static GoToMainCallback goToMainCallback;

    public static CameraPreviewActivity getInstance() {
        return instance;
    }

    public static void setGoToMainCallback(GoToMainCallback callback) {
        goToMainCallback = callback;
    }
}
