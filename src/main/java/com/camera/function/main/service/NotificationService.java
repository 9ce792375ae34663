/*
 * A long-running service that, each evening, counts the images and videos the media store gained
 * today and posts a notification showing that count; tapping it opens ImageProductionActivity.
 * checkRunnable drives a timer loop through handler. Each run asks handler to repost it after 30
 * minutes from noon on, or after 2 hours in the morning. The "is_send_notification" preference
 * stops a second send within the same 21:00–22:59 window. SendNotificationTask counts on a
 * background thread, builds the notification on the main thread and sets that flag. On Android 8.0
 * and later the service runs in the foreground and creates the channel the photo notification
 * uses; a "start_main_activity" broadcast opens CameraPreviewActivity.
 */
package com.camera.function.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.core.app.NotificationCompat;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.s9.camera.R;
import com.video.editor.gallery.ImageProductionActivity;
import com.image.singleselector.entry.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 类功能描述: 定时检查当天新增的照片并推送通知的服务
 */
public class NotificationService extends Service {

    /**
     * Holds the most recent count-and-notify task so that a new send or onDestroy can cancel it.
     */
    private SendNotificationTask sendTask;
    private NotificationManager notificationManager;
    /**
     * The launcher icon is decoded once in onCreate with decodeOptions (inSampleSize 3, a
     * reduced-size decode). It is used only as the large icon on the pre-Lollipop builder path.
     */
    private Bitmap largeIcon;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * This Handler is built with the no-argument constructor, so it runs on the looper of the
     * thread that creates the service, which is the main thread. Message 0 schedules the next
     * check in 30 minutes; message 1 schedules it in 2 hours (60*60*2*1000 = 7,200,000 ms).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                handler.postDelayed(checkRunnable, 30 * 60 * 1000);
            } else if (msg.what == 1) {
                handler.postDelayed(checkRunnable, 60 * 60 * 2 * 1000);
            }
        }
    };
    /**
     * Sends one of the two scheduling messages on every run, which keeps the loop alive until
     * onDestroy clears the handler queue.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {

            long currentTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int am_flag = calendar.get(Calendar.AM_PM);
            // AM_PM is PM for hours 12 through 23, so the half-hour cadence covers noon to
            // midnight, and hours 21 and 22 cover 21:00 to 22:59. For example, a run at 21:05
            // sends and sets the flag, runs at 21:35 and 22:05 skip, and a run at 23:05 clears the
            // flag for the next evening.
            if (am_flag == Calendar.PM) {
                handler.sendEmptyMessage(0);
                if (hourOfDay >= 21 && hourOfDay <= 22) {
                    if (!PreferenceManager.getDefaultSharedPreferences(NotificationService.this).getBoolean("is_send_notification", false)) {
                        // If an earlier send found no photos, the flag is still false, so every
                        // half-hour run in the window counts again.
                        sendPhotoNotification();
                    }
                } else {
                    PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", false).apply();
                }
            } else {
                // Morning runs also reset the flag and check only every two hours. A run at 11:00
                // fires next at 13:00, and from then on the half-hour cadence applies.
                handler.sendEmptyMessage(1);
                PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", false).apply();
            }
        }
    };

    /**
     * Stopping the service triggers onDestroy, which ends the check loop, cancels any running
     * count and clears this service's notifications.
     */
    public static void stopNotificationService(Context context) {
        Intent stopIntent = new Intent(context, NotificationService.class);
        context.stopService(stopIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects every bind, so the service is driven only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        decodeOptions.inSampleSize = 3;
        largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, decodeOptions);

        //注册广播，收到后打开相机主界面
        IntentFilter intentFilter = new IntentFilter();
        // The receiver stays registered for the service's lifetime and is removed in onDestroy.
        intentFilter.addAction("start_main_activity");
        registerReceiver(photoReceiver, intentFilter);

        if (Build.VERSION.SDK_INT >= 26) {
            //Android 8.0 及以上以前台服务运行

            /**8.0开始支持：对于所有想要显示通知的应用，都必须实现通道*/
            String channelId = "com_s9_camera_push";
            String channelName = "New photo push";
            // This channel id must equal the one passed to the builder in showNotification; on 8.0
            // and later a notification without an existing channel is not shown.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            // The foreground notification uses id 3, which keeps it separate from the photo
            // notification posted with id 1.
            startForeground(3, new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.notification_status_bar_icon).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs a check immediately on the main thread; the runnable then
        // schedules its own follow-up runs through handler messages.
        handler.post(checkRunnable);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoReceiver != null) {
            unregisterReceiver(photoReceiver);
        }
        if (handler != null) {
            // Removing all callbacks and messages stops the self-rescheduling loop. Without this,
            // checkRunnable would keep firing after the service is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (sendTask != null) {
            // cancel(true) interrupts a count in progress, and a cancelled AsyncTask skips
            // onPostExecute, so no notification is posted.
            sendTask.cancel(true);
            sendTask = null;
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    private void sendPhotoNotification() {
        // Only one task is kept: a send made while another is still counting cancels the older
        // task so that it cannot also post.
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        sendTask = new SendNotificationTask();
        sendTask.execute();
    }

    /**
     * doInBackground runs countTodayPhotos on a worker thread, and onPostExecute passes the count
     * to showNotification on the main thread.
     */
    public class SendNotificationTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return countTodayPhotos(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showNotification(result);
        }

        /**
         * Counts images and videos whose DATE_ADDED formats to the same year, month and day as now, in
         * the default time zone. Any exception, including a missing storage permission, yields 0.
         */
        protected Integer countTodayPhotos(Void... params) {
            try {
                List<Image> albumList = new ArrayList<>();
                Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                String[] projections = {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media._ID};
                String format = null;
                // A null selection returns every external image row, ordered by DATE_ADDED
                // ascending. Every row is loaded into albumList before any date filtering happens.
                Cursor cursor = mContentResolver.query(imgUri, projections, format, null,
                        MediaStore.Images.Media.DATE_ADDED);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        Image img = new Image(path, dateTime, name, 0);
                        albumList.add(img);
                    }
                    cursor.close();
                }
                // 查询视频
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] videoProjection = {MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DURATION};
                // Videos are queried the same way as images, but each item also keeps its
                // DURATION, while images are given duration 0.
                Cursor videoCursor = mContentResolver.query(videoUri, videoProjection, format, null,
                        MediaStore.Video.Media.DATE_ADDED);
                if (videoCursor != null) {
                    while (videoCursor.moveToNext()) {
                        String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        String name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        long dateTime = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        //当前视频的时长
                        long duration = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        Image img = new Image(path, dateTime, name, duration);
                        albumList.add(img);
                    }
                    videoCursor.close();
                }
                //排序：按添加时间从新到旧
                int len = albumList.size();
                // A selection sort ascending by getTime, followed by the reverse below, leaves the
                // list newest first; for example, times [5, 2, 9] sort to [2, 5, 9] and reverse to
                // [9, 5, 2]. The sort is quadratic in the number of media items and runs entirely
                // inside the background task.
                for (int i = 0; i < len; i++) {
                    int m = i;
                    for (int j = i + 1; j < len; j++) {
                        if (albumList.get(j).getTime() < albumList.get(m).getTime())
                            m = j;
                    }
                    Collections.swap(albumList, i, m);
                }
                Collections.reverse(albumList);

                List<Integer> todayPhotoNumber = new ArrayList<>();
                SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
                String todayDate = time.format(new Date());
                for (int i = 0; i < albumList.size(); i++) {
                    Image image = albumList.get(i);
                    // DATE_ADDED is stored in seconds, so it is multiplied by 1000 to get the
                    // milliseconds that Date expects.
                    String imageDate = time.format(new Date(image.getTime() * 1000L));
                    if (imageDate.equals(todayDate)) {
                        // This stores the list index, but only the number of matches is returned.
                        todayPhotoNumber.add(i);
                    }
                }
                return todayPhotoNumber.size();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        protected void showNotification(Integer todayPhotoNumber) {
            // Runs on the main thread because onPostExecute calls it; the super call is
            // AsyncTask's empty default hook.
            super.onPostExecute(todayPhotoNumber);

            // A zero count posts nothing and leaves "is_send_notification" false, so the next run
            // within 21:00–22:59 tries again.
            if (todayPhotoNumber > 0) {
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Tapping the notification opens ImageProductionActivity in a new task,
                        // clearing any existing task, and carries a "notification" string extra.
                        Intent noticeIntent = new Intent(NotificationService.this, ImageProductionActivity.class);
                        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        noticeIntent.putExtra("notification", "notification");
                        // Request code 0 returns any existing matching PendingIntent rather than
                        // creating a new one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 0, noticeIntent, PendingIntent.FLAG_IMMUTABLE);

                        // 实例化Builder:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this, "com_s9_camera_push");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                            // highPriority true lets the system show this as a heads-up or launch
                            // the activity directly, rather than only adding it to the shade.
                            builder.setFullScreenIntent(pendingIntent, true);
                            builder.setCategory(Notification.CATEGORY_MESSAGE);
                            // The launcher icon is decoded at full size on every post, unlike the
                            // downsampled largeIcon field.
                            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        } else {
                            builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                            builder.setLargeIcon(largeIcon);
                        }
                        // 设置时间
                        builder.setWhen(System.currentTimeMillis());
                        // 设置Flag
                        builder.setAutoCancel(true);
                        builder.setContentTitle("S9 Camera");
                        // The singular wording is used only when the count is exactly 1; a count
                        // of 3 gives "3 New photos of today >>".
                        if (todayPhotoNumber == 1) {
                            builder.setTicker("New photo of today");
                            builder.setContentText(todayPhotoNumber + " New photo of today >>");
                        } else {
                            builder.setTicker("New photos of today");
                            builder.setContentText(todayPhotoNumber + " New photos of today >>");
                        }

                        // 设置PendingIntent
                        builder.setContentIntent(pendingIntent);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        // 获取构建好的Notification
                        Notification notification = builder.build();
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // Posting with id 1 means a later photo notification replaces the previous
                        // one instead of stacking.
                        notificationManager.notify(1, notification);
                        // Setting the flag only after notify returns means it blocks further sends
                        // until a run outside 21:00–22:59 clears it.
                        PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", true).apply();
                    } else {
                        // Below 8.0 no channel exists, so the builder gets a null channel id and
                        // the PendingIntent uses flags 0. Apart from that, this branch builds the
                        // same notification as the one above.
                        Intent noticeIntent = new Intent(NotificationService.this, ImageProductionActivity.class);
                        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        noticeIntent.putExtra("notification", "notification");
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 0, noticeIntent, 0);

                        // 实例化Builder:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this, (String) null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                            builder.setFullScreenIntent(pendingIntent, true);
                            builder.setCategory(Notification.CATEGORY_MESSAGE);
                            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        } else {
                            builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                            builder.setLargeIcon(largeIcon);
                        }
                        // 设置时间
                        builder.setWhen(System.currentTimeMillis());
                        // 设置Flag
                        builder.setAutoCancel(true);
                        builder.setContentTitle("S9 Camera");
                        if (todayPhotoNumber == 1) {
                            builder.setTicker("New photo of today");
                            builder.setContentText(todayPhotoNumber + " New photo of today >>");
                        } else {
                            builder.setTicker("New photos of today");
                            builder.setContentText(todayPhotoNumber + " New photos of today >>");
                        }

                        // 设置PendingIntent
                        builder.setContentIntent(pendingIntent);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        // 获取构建好的Notification
                        Notification notification = builder.build();
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(1, notification);
                        PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", true).apply();

                    }
                } catch (Exception e) {
                    // A failure while building or posting leaves the flag unset, so a later run in
                    // the window retries.
                    e.printStackTrace();
                }
            }
        }
    }

    //广播的内部类
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("start_main_activity")) {
                // FLAG_ACTIVITY_NEW_TASK is required because a service context, not an activity,
                // starts this activity; CLEAR_TASK opens the camera preview on a fresh task.
                Intent intent1 = new Intent(NotificationService.this, CameraPreviewActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
            }
        }
    };
}
