/*
 * A bound client gets the service from ScreenRecordBinder and must call setMediaProjection and
 * setConfig before startRecord. startRecord sizes the video from the settings, prepares a
 * MediaRecorder, and mirrors the projection into its surface through a virtual display. A stop can
 * come from a direct stopRecord call, the "stop record" action, the projection ending, or
 * onDestroy; running makes only the first of these act. stopRecord finishes the file, moves it on
 * SDK 29 and above, and posts a notification that restarts this service with "record_edit", which
 * is relayed as a local broadcast.
 */
package com.video.editor.screenrecord;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.utils.SaveBitmapUtils;
import com.blankj.utilcode.util.FileUtils;
import com.video.editor.cool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen's projection and the microphone into an mp4 in DCIM/CoolVideoEditor, with the quality, bitrate
 * and fps of the settings dialog. Bound by ScreenRecordActivity; its notification's "stop record" stops it, and the
 * "saved" notification sends "record_edit".
 */
public class ScreenRecordService extends Service {
    /**
     * Each preference stores an index into these arrays; the defaults 2, 3 and 2 choose a 1080 px
     * short side, 10 Mbit/s and 30 fps. An index out of range throws inside startRecord's try and
     * ends in the "error" broadcast.
     */
    private static final int[] SHORT_SIDES = {640, 720, 1080};
    private static final int[] MBITS = {1, 2, 5, 10, 15, 20};
    private static final int[] FPS = {24, 25, 30, 50, 60};

    /**
     * It is set only by stopRecord, and holds the final public path of the last recording.
     */
    public String savePath;
    private MediaProjection mediaProjection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    /**
     * These are set by setConfig and must be in place before startRecord, which scales them.
     */
    private int width, height, dpi;
    private boolean running;
    private String recordPath;

    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ScreenRecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is tolerated and ends up doing nothing.
        String action = intent == null ? null : intent.getAction();
        // This acts only while recording; the page learns the saved path from the stopAction
        // broadcast.
        if ("stop record".equals(action) && running) {
            stopRecord();
            send(new Intent(stopAction()).putExtra("save_file_path", savePath));
        } else if ("record_edit".equals(action)) {
            send(new Intent("record_edit").putExtra("record_path", intent.getStringExtra("record_path")));
        }
        // After the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    /** The local broadcast that tells the page a recording was stopped from the notification. */
    String stopAction() {
        return "stop_record";
    }

    public void setMediaProjection(MediaProjection projection) {
        // A replaced projection is stopped, but setting the same object twice leaves it running.
        if (mediaProjection != null && mediaProjection != projection) {
            mediaProjection.stop();
        }
        mediaProjection = projection;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public boolean isRunning() {
        return running;
    }

    public void startRecord() {
        // A second start while recording does nothing.
        if (running) {
            return;
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The scale maps the shorter screen side onto the chosen size. For example, 1440×3120
            // with index 0 gives 640/1440, so w is 640 and h is round(1386.67) = 1387.
            float scale = SHORT_SIDES[prefs.getInt("record_quality_select", 2)] / (float) Math.min(width, height);
            // Each side is then rounded down to an even number, so 1387 becomes 1386.
            int w = Math.round(width * scale) / 2 * 2, h = Math.round(height * scale) / 2 * 2;
            // On SDK 29 and above the file is first written in private storage and copied to DCIM
            // in stopRecord.
            File dir = Build.VERSION.SDK_INT >= 29 ? new File(getExternalFilesDir(null), "CoolVideoEditor/record")
                    : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor");
            dir.mkdirs();
            recordPath = new File(dir, "Cool_VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();
            // MediaRecorder needs this order: sources, then output format, then file, size and
            // encoders, then prepare. A wrong order throws IllegalStateException, which the catch
            // turns into "error".
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(recordPath);
            recorder.setVideoSize(w, h);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Megabits are turned into bits per second, so 10 gives 10,000,000.
            recorder.setVideoEncodingBitRate(MBITS[prefs.getInt("record_bitrate_select", 3)] * 1000000);
            recorder.setVideoFrameRate(FPS[prefs.getInt("record_fps_select", 2)]);
            recorder.prepare();
            // If the projection is ended from outside, this runs the same stop and broadcast as
            // the notification's action.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (running) {
                        stopRecord();
                        send(new Intent(stopAction()).putExtra("save_file_path", savePath));
                    }
                }
            }, null);
            // The recorder's input surface exists only after prepare, so the display is created
            // here and frames flow as soon as start runs.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen_record", w, h, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            // running turns true only after every step succeeded, so a failed start never looks
            // like a recording.
            running = true;
        } catch (Exception e) {
            // release frees whatever part of the recorder and display was built, and clears
            // running.
            release();
            send(new Intent("error"));
        }
    }

    public void stopRecord() {
        if (!running) {
            return;
        }
        // Clearing the flag first makes later stop paths, such as the projection callback or
        // onDestroy, do nothing.
        running = false;
        try {
            // stop throws when nothing was recorded, for example when stopped just after start.
            // The exception is ignored and the file is still handed on.
            recorder.stop();
        } catch (Exception ignored) {
        }
        release();
        savePath = recordPath;
        if (Build.VERSION.SDK_INT >= 29) {
            String name = new File(recordPath).getName();
            SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(this, recordPath, name, "CoolVideoEditor");
            FileUtils.delete(recordPath);
            // savePath now points to the name under public DCIM/CoolVideoEditor instead of the
            // deleted private file.
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CoolVideoEditor/" + name;
        }
        SaveBitmapUtils.videoUpdate(this, savePath);
        // This drops the foreground state and its notification before the "saved" one is posted.
        stopForeground(true);
        // The PendingIntent starts this service with "record_edit"; onStartCommand then relays the
        // path. FLAG_UPDATE_CURRENT replaces the extras of the earlier intent with request code 3,
        // so the newest path is delivered.
        Intent edit = new Intent(this, getClass()).setAction("record_edit").putExtra("record_path", savePath);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(3, notification("Recording saved, click to edit",
                PendingIntent.getService(this, 3, edit, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    Notification notification(String text, PendingIntent action) {
        // The channel is created on every call; creating it again with the same id adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("cool_video_screen_record", "Screen Record", NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(this, "cool_video_screen_record")
                .setSmallIcon(R.drawable.screen_record_notification_icon)
                .setContentTitle("Cool Video Editor")
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(action)
                .build();
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this app's process.
     */
    void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Null checks make repeat calls harmless; the projection is left running for the next
     * recording.
     */
    private void release() {
        running = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDestroy() {
        // stopRecord is a no-op unless recording. The projection is stopped only here and when
        // setMediaProjection replaces it.
        stopRecord();
        release();
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        super.onDestroy();
    }
}
