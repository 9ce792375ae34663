/*
 * schedule registers a periodic job under a fixed id. Each run tries to start NotificationService
 * in the foreground and reports itself finished at once. Nothing else reschedules the job.
 */
package com.camera.function.main.live;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.camera.function.main.service.NotificationService;

// The app's periodic background job: it (re)starts the photo reminder service.
public class OpJobService extends JobService {
    /**
     * A fixed id means calling schedule again replaces the pending job instead of adding a second
     * one.
     */
    private static final int JOB_ID = 1101;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        // 15 minutes is the shortest period JobScheduler allows. The job is not persisted, so
        // after a reboot it exists only once schedule runs again.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, OpJobService.class))
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(false)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            ContextCompat.startForegroundService(this, new Intent(this, NotificationService.class));
        } catch (IllegalStateException e) {
            // Foreground start not allowed right now; the next periodic run tries again.
        }
        // Returning false tells the system the work is done here, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not retried; the next periodic run takes its
        // place.
        return false;
    }
}
