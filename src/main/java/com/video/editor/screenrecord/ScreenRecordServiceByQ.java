/*
 * Runs screen recording for API 29 and up as a foreground service of the media-projection type, on
 * top of the shared ScreenRecordService. onStartCommand takes the consent result and the capture
 * size from its intent, turns the service foreground, and passes the projection and the config to
 * the parent. Recording then starts at once, or when a local "start_record" broadcast arrives. The
 * receiver listens from onCreate until onDestroy, and every stop copies the parent's savePath into
 * the static savedFilePath for other screens to read.
 */
package com.video.editor.screenrecord;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The screen recorder of API 29+: a foreground service started with the projection consent, recording at once
 * (need_to_start) or on "start_record", stopping on "stop_record" or from its notification.
 */
public class ScreenRecordServiceByQ extends ScreenRecordService {
    /**
     * Static, so it outlives the service instance; it is written only in stopRecord and keeps the
     * last recording's path until the next stop.
     */
    public static String savedFilePath;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action stops, but the filter built in onCreate lets through only
            // "start_record" and "stop_record".
            if ("start_record".equals(intent.getAction())) {
                startRecord();
            } else {
                stopRecord();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("start_record");
        filter.addAction("stop_record");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A projection can't be made without the consent data, so these starts, including a
        // restart with a null intent, get only the parent's handling.
        if (intent == null || !intent.hasExtra("resultData")) {
            return super.onStartCommand(intent, flags, startId);
        }
        Intent stop = new Intent(this, ScreenRecordServiceByQ.class).setAction("stop record");
        // The service goes foreground with the media-projection type before getMediaProjection is
        // called, because the platform requires that type to be running for capture from API 29;
        // notification id and request code are both 2.
        startForeground(2, notification("Click the notification bar to stop recording",
                PendingIntent.getService(this, 2, stop, PendingIntent.FLAG_IMMUTABLE)), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        setMediaProjection(manager.getMediaProjection(intent.getIntExtra("resultCode", 0), intent.getParcelableExtra("resultData")));
        // Each missing extra reads as 0.
        setConfig(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0), intent.getIntExtra("density", 0));
        if (intent.getBooleanExtra("need_to_start", false)) {
            startRecord();
        }
        // The consent result can't be replayed, so the system isn't asked to recreate the service
        // after killing it.
        return START_NOT_STICKY;
    }

    @Override
    String stopAction() {
        return "stop_record_state";
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        // Copied after the parent's stop has run, so it takes whatever savePath holds at that
        // point.
        savedFilePath = savePath;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; left registered, the receiver would keep the dead
        // service reachable and still get broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
