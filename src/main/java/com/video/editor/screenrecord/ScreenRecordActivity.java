/*
 * Runs screen recording through a bound ScreenRecordService, in two modes. The full-screen mode
 * uses a three-second countdown and a stop notification; the window mode uses a floating overlay
 * with start, stop, settings and a running timer, and works only on M and later with overlay
 * permission. A record tap checks permissions and binds the service, onServiceConnected launches
 * the system capture-consent screen with request code 101, and onActivityResult hands the
 * resulting MediaProjection and display size to the service before recording starts. Stop, error
 * and edit events come back as local broadcasts to recordReceiver, which resets the buttons and
 * opens the share or trim screen. The flags isBound, isProjectionReady and isRecording, plus
 * whether floatWindowManager and floatView are non-null, are state shared by the click handlers,
 * the back key, the receiver and the overlay listeners.
 */
package com.video.editor.screenrecord;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.ShareActivity;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ToastDialogUtils;
import com.camera.function.main.util.DialogHelper;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.List;

/**
 * Handles the page's own buttons through one onClick that switches on the view id. Buttons inside
 * the float window use their own anonymous listeners, because that view lives in a separate system
 * window rather than in this activity's layout.
 */
public class ScreenRecordActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private LinearLayout screenRecordButton;
    private LinearLayout windowRecordButton;
    private ImageView recordIcon;
    private ImageView windowRecordIcon;
    private TextView recordText;
    private TextView windowRecordText;
    private TextView notificationButton;
    /**
     * Filled in from the binder in onServiceConnected. Every start or stop path checks it for
     * null, because taps can arrive before the asynchronous connection completes.
     */
    private ScreenRecordService recordService = null;

    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private DisplayMetrics displayMetrics;
    /**
     * Reads true while a recording started from this page is in progress. The back button and back
     * key read it to send the app home instead of finishing, and the error broadcast, the stop
     * paths and onServiceDisconnected clear it.
     */
    private boolean isRecording = false;
    /**
     * Records that a bind was requested, so a second record tap reuses or replaces the existing
     * connection instead of binding twice. onDestroy and the error broadcast clear it after
     * unbinding.
     */
    private boolean isBound = false;
    /**
     * Set to true only once onActivityResult has obtained a non-null MediaProjection and passed it
     * to the service. A cancelled consent screen, a null projection or an exception sets it false,
     * so the next tap unbinds and rebinds, which asks for consent again.
     */
    private boolean isProjectionReady = false;
    private NotificationManager notificationManager;
    private TextView countdownText;
    private ImageView settingsButton;
    /**
     * Set by each record button before its permission checks. onActivityResult reads it to choose
     * between showing the float window and running the countdown, so the mode is decided by the
     * most recent button tap.
     */
    private boolean isWindowRecord;
    /**
     * Binding is what triggers the consent request. Once the binder arrives, the service reference
     * and the projection manager are stored, and the system capture screen is launched with
     * request code 101, which onActivityResult matches. Each rebind therefore asks the user again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // MediaProjection exists only from API 21. On older devices binding completes
                // without any consent request, so isProjectionReady stays false and recording
                // never starts.
                if (Build.VERSION.SDK_INT >= 21) {
                    ScreenRecordService.ScreenRecordBinder recordBinder = (ScreenRecordService.ScreenRecordBinder) service;
                    recordService = recordBinder.getService();
                    // Kept in a field because onActivityResult needs the same manager to turn the
                    // consent result into a MediaProjection.
                    projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(getApplicationContext().MEDIA_PROJECTION_SERVICE);
                    Intent intent = projectionManager.createScreenCaptureIntent();
                    startActivityForResult(intent, 101);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                ToastDialogUtils.showToast(ScreenRecordActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error! re-enter", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e) {
            }
            isRecording = false;
        }
    };

    /**
     * Receives the three actions registered in onCreate through LocalBroadcastManager, so only
     * broadcasts sent inside this app arrive here. Each branch resets the UI for its event and may
     * open the next screen.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Recording was stopped from outside this page, and the analytics label
                    // "in_notify" marks that. The full-screen button returns to its idle look, and
                    // the saved path from the "save_file_path" extra goes to ShareActivity
                    // unchanged, null included.
                    if (action.equals("stop_record")) {
                        isRecording = false;
                        recordIcon.setImageResource(R.drawable.screen_record_stop);
                        recordText.setText("Start Record");

                        MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_stop_p", "in_notify");

                        String path = intent.getStringExtra("save_file_path");
                        Intent intent1 = new Intent(ScreenRecordActivity.this, ShareActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("extra_output", path);
                        intent1.putExtra("enter_from_record", true);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.activity_in, 0);
                        windowRecordButton.setEnabled(true);
                    } else if (action.equals("error")) {
                        windowRecordButton.setEnabled(true);
                        screenRecordButton.setEnabled(true);
                        isRecording = false;
                        // unbindService throws for a connection that is not registered, so it is
                        // only attempted when a bind was requested, and the catch absorbs any
                        // remaining failure.
                        if (isBound) {
                            try {
                                unbindService(serviceConnection);
                            } catch (Exception e) {
                            }
                        }
                        isBound = false;
                        isProjectionReady = false;
                        recordIcon.setImageResource(R.drawable.screen_record_stop);
                        recordText.setText("Start Record");
                        windowRecordIcon.setImageResource(R.drawable.screen_record_stop);
                        windowRecordText.setText("Start Record");
                        // Other code treats a non-null floatWindowManager as "overlay is showing",
                        // including the back key and the window button, so both fields are nulled
                        // after removing the view.
                        if (floatWindowManager != null && floatView != null) {
                            floatWindowManager.removeView(floatView);
                            floatWindowManager = null;
                            floatView = null;
                        }
                    } else if (action.equals("record_edit")) {
                        String path = intent.getStringExtra("record_path");
                        if (path != null) {
                            Intent intent1 = new Intent(ScreenRecordActivity.this, RecordVideoTrimActivity.class);
                            intent1.putExtra("saved_media_file", path);
                            startActivity(intent1);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Posts notification id 2, whose tap sends the action "stop record" to ScreenRecordService
     * through PendingIntent.getService. The screen-record stop path cancels that same id. The
     * three branches differ only in channel use, the ongoing flag and how the large icon bitmap is
     * obtained.
     */
    private void showRecordNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O onward a notification needs a channel. Creating one whose id already exists
            // does not reset the user's changes to it, so this runs on every start. The id
            // "cool_video_screen_record" must match the CHANNEL_ID extra used when opening
            // notification settings.
            NotificationChannel channel = new NotificationChannel("cool_video_screen_record",
                    "Screen Record", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, ScreenRecordService.class);
            // The action here is "stop record" with a space and goes to the service. The local
            // broadcast the receiver listens for is the separate "stop_record".
            intent.setAction("stop record");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is 0 and the intent is the same on every call, so repeated calls
            // resolve to one matching PendingIntent. FLAG_IMMUTABLE keeps other apps from filling
            // in extras when it is sent.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "cool_video_screen_record");
            builder.setSmallIcon(R.drawable.screen_record_notification_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // Only the O and later branch marks the notification ongoing, so there it cannot be
            // swiped away while recording.
            builder.setOngoing(true);
            builder.setContentTitle("Cool Video Editor");
            builder.setContentText("Click the notification bar to stop recording");
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            notificationManager.notify(2, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, ScreenRecordService.class);
            intent.setAction("stop record");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.screen_record_notification_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle("Cool Video Editor");
            builder.setContentText("Click the notification bar to stop recording");
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            notificationManager.notify(2, notification);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            Intent intent = new Intent(context, ScreenRecordService.class);
            intent.setAction("stop record");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.screen_record_notification_icon);
            builder.setLargeIcon(bmp);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle("Cool Video Editor");
            builder.setContentText("Click the notification bar to stop recording");
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            notificationManager.notify(2, notification);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later in
     * onServiceConnected, so nothing right after this call may assume recordService is set.
     */
    private void bindRecordService() {
        try {
            // Set before the call, so isBound reads true from the moment binding is requested,
            // including while the connection is still pending.
            isBound = true;
            bindService(new Intent(this, ScreenRecordService.class), serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            try {
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error! re-enter", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Shows a 3-2-1 countdown in place of the record icon. Three AnimatorSets each grow and fade
     * in countdownText over 1000 ms, and each end listener changes the digit and starts the next
     * set. That adds up to 1000 + 10 + 1000 + 10 + 1000 = 3020 ms, against the 3000 ms delay
     * callers use before starting the recorder.
     */
    private void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        recordIcon.setVisibility(View.GONE);
        final AnimatorSet set = new AnimatorSet();
        final AnimatorSet set1 = new AnimatorSet();
        final AnimatorSet set2 = new AnimatorSet();
        // The same three animators are added to all three sets. Each set starts only from the
        // previous set's end listener, so the animators are never asked to run in two sets at
        // once.
        final ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(countdownText, "scaleX", 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f);
        final ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(countdownText, "scaleY", 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f);
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(countdownText, "alpha", 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f);
        set.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        set.setDuration(1000);
        set1.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        set1.setDuration(1000);
        set1.setStartDelay(10);
        set2.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        set2.setDuration(1000);
        set2.setStartDelay(10);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countdownText.setText("2");
                set1.start();
            }
        });
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countdownText.setText("1");
                set2.start();
            }
        });
        set2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resetting the text to "3" before hiding it means the next countdown opens on
                // that digit, because the first set does not set any text itself.
                countdownText.setText("3");
                countdownText.setVisibility(View.GONE);
                recordIcon.setVisibility(View.VISIBLE);
            }
        });
        set.start();
    }

    /**
     * Requests the microphone permission group through PermissionUtils. Nothing proceeds on grant,
     * so the user taps the record button again afterwards. Only a permanent denial gets feedback,
     * first as a dialog and then as a toast if the dialog fails.
     */
    private void requestMicPermission() {
        try {
            PermissionUtils permissionUtils = PermissionUtils.permission("MICROPHONE");
            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(@NonNull UtilsTransActivity activity, @NonNull ShouldRequest request) {
                    // Continues straight to the system prompt without showing any custom rationale
                    // UI.
                    request.again(true);
                }
            });
            permissionUtils.callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> granted) {
                }

                @Override
                public void onDenied(List<String> deniedForever, List<String> denied) {
                    // Plain denials that can still be asked again are ignored here. Only a
                    // permanent denial, where the system will no longer prompt, leads the user
                    // toward settings through the dialog.
                    if (!deniedForever.isEmpty()) {
                        try {
                            DialogHelper.showPermissionDeniedDialog();
                        } catch (Exception e) {
                            try {
                                ToastDialogUtils.showToast(ScreenRecordActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.microphone_permission_denied_forever_message), ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }
            });
            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                @Override
                public void onActivityCreate(Activity activity) {
                    // Makes the helper activity that PermissionUtils opens for the request full
                    // screen.
                    ScreenUtils.setFullScreen(activity);
                }
            });
            permissionUtils.request();
        } catch (Exception e) {
            try {
                ToastDialogUtils.showToast(ScreenRecordActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.microphone_permission_denied_forever_message), ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Receives the answer from the consent screen opened in onServiceConnected. Only request code
     * 101 with RESULT_OK proceeds. The projection and the display size from onCreate reach the
     * service through setMediaProjection and setConfig before any startRecord, so a later tap can
     * restart recording without asking again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    // Turns the consent result into a usable projection. The following null check
                    // treats a null result like a refusal.
                    MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    projection = mediaProjection;
                    if (projection != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Window mode on M and later, when PermissionUtils.isGrantedDrawOverlays() holds, only
                            // shows the float window. Recording then waits for its start button
                            // instead of the countdown.
                            if (PermissionUtils.isGrantedDrawOverlays() && isWindowRecord) {
                                isProjectionReady = true;
                                if (recordService != null) {
                                    recordService.setMediaProjection(projection);
                                    // Uses the width, height and density captured once in
                                    // onCreate, so the service gets the display size the page had
                                    // when it was created.
                                    recordService.setConfig(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
                                }
                                goToHome();
                                showFloatWindow();
                            } else {
                                isProjectionReady = true;
                                if (recordService != null) {
                                    recordService.setMediaProjection(projection);
                                    recordService.setConfig(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
                                }
                                // Starts only when the service is idle, so a consent result
                                // arriving while a recording runs leaves that recording alone.
                                if (recordService != null && !recordService.isRunning()) {
                                    // Disables the window-mode button so both modes cannot run
                                    // together. The full-screen stop path and the stop_record
                                    // broadcast enable it again.
                                    windowRecordButton.setEnabled(false);
                                    startCountdown();
                                    // The 3000 ms delay lines up with the countdown. The app then
                                    // goes to the home screen so the recording does not show this
                                    // page, and it sets isRecording, starts the service, switches
                                    // the button to its stop look and logs the start.
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            goToHome();
                                            isRecording = true;
                                            recordService.startRecord();
                                            recordIcon.setImageResource(R.drawable.screen_record_start);
                                            recordText.setText("Stop Record");
                                            MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_start");

                                            getWindow().getDecorView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Show the stop-recording notification shortly after recording starts
                                                    showRecordNotification(ScreenRecordActivity.this);
                                                }
                                            }, 300);

                                        }
                                    }, 3000);
                                }
                            }
                        } else {
                            // Below M there is no window mode, because its layout is hidden in
                            // onCreate, so the projection always goes straight to the countdown
                            // path.
                            isProjectionReady = true;
                            if (recordService != null) {
                                recordService.setMediaProjection(projection);
                                recordService.setConfig(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
                            }
                            if (recordService != null && !recordService.isRunning()) {
                                windowRecordButton.setEnabled(false);
                                startCountdown();
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        goToHome();
                                        isRecording = true;
                                        recordService.startRecord();
                                        recordIcon.setImageResource(R.drawable.screen_record_start);
                                        recordText.setText("Stop Record");
                                        MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_start");

                                        getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Show the stop-recording notification shortly after recording starts
                                                showRecordNotification(ScreenRecordActivity.this);
                                            }
                                        }, 300);

                                    }
                                }, 3000);
                            }
                        }
                    } else {
                        // A null projection is handled like a refusal, so the next tap will rebind
                        // and ask for consent again.
                        isProjectionReady = false;
                    }
                } catch (Exception e) {
                    isProjectionReady = false;
                }
            }
        } else {
            // Covers a cancelled consent screen and any other request code, and leaves isRecording
            // as it was.
            isProjectionReady = false;
        }
    }

    /**
     * Chooses the tablet or phone layout and caches the display metrics later passed to the
     * service. It wires the page buttons, hides the notification shortcut when notifications are
     * already allowed and shows the float-window section only from M. The receiver is registered
     * here, before any recording can start, so no stop or error broadcast is missed while the page
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigUtils.isTablet()) {
            setContentView(R.layout.activity_screenrecord_tab);
        } else {
            setContentView(R.layout.activity_screenrecord);
        }

        displayMetrics = new DisplayMetrics();
        // Captured once here. Every later setConfig call passes these values.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        screenRecordButton = (LinearLayout) findViewById(R.id.screen_record_btn);
        screenRecordButton.setOnClickListener(this);
        windowRecordButton = (LinearLayout) findViewById(R.id.window_screen_record_btn);
        windowRecordButton.setOnClickListener(this);
        recordIcon = (ImageView) findViewById(R.id.btn_icon);
        recordText = (TextView) findViewById(R.id.btn_text);
        windowRecordIcon = (ImageView) findViewById(R.id.window_btn_icon);
        windowRecordText = (TextView) findViewById(R.id.window_btn_text);
        notificationButton = (TextView) findViewById(R.id.notification_btn);
        notificationButton.setOnClickListener(this);
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            notificationButton.setVisibility(View.GONE);
        }
        countdownText = (TextView) findViewById(R.id.countdown_text);
        settingsButton = (ImageView) findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The float window needs the overlay permission flow that PermissionUtils handles from
            // M, so its section is hidden on older devices.
            findViewById(R.id.float_window_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.notificationbar_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.float_window_layout).setVisibility(View.GONE);
            findViewById(R.id.notificationbar_layout).setVisibility(View.VISIBLE);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("stop_record");
        filter.addAction("error");
        filter.addAction("record_edit");
        LocalBroadcastManager.getInstance(this).registerReceiver(recordReceiver, filter);
        // Drops the window's own background drawable, leaving the layout to supply what is painted
        // behind it.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Tells showSettingsDialog and its OK handler whether the settings were opened from the
     * overlay. The OK handler reads it again when closing, so it must keep the value it had when
     * the settings opened.
     */
    private boolean isFromFloatWindow;


    /**
     * Unbinds the service if a bind was requested and unregisters the local receiver. Both calls
     * sit in one try, whose catch absorbs any failure.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (isBound) {
                unbindService(serviceConnection);
                isBound = false;
            }
            if (recordReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(recordReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Full-screen mode. The checks run in order: microphone permission, then notifications
            // enabled, then binding. The first tap only binds, and the consent result starts the
            // countdown. Later taps with a ready projection toggle between start and stop
            // directly, without asking for consent again.
            case R.id.screen_record_btn:
                isWindowRecord = false;
                if (!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                    requestMicPermission();
                    return;
                }
                // The stop control for this mode is the notification, so recording is not allowed
                // while notifications are off. The tip dialog points to settings and this tap
                // ends.
                if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    showNotificationTipDialog();
                    return;
                }
                if (!isBound) {
                    bindRecordService();
                } else {
                    // Bound but without a projection, for example after the consent screen was
                    // cancelled. Unbinding and binding again fires onServiceConnected once more,
                    // which relaunches the consent screen.
                    if (!isProjectionReady) {
                        try {
                            unbindService(serviceConnection);
                            bindRecordService();
                        } catch (Exception e) {
                        }
                    } else {
                        // Same start sequence as in onActivityResult, reusing the projection the
                        // service already holds.
                        if (recordService != null && !recordService.isRunning()) {
                            windowRecordButton.setEnabled(false);
                            startCountdown();
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goToHome();
                                    isRecording = true;
                                    recordService.startRecord();
                                    recordIcon.setImageResource(R.drawable.screen_record_start);
                                    recordText.setText("Stop Record");
                                    MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_start");

                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Show the stop-recording notification shortly after recording starts
                                            showRecordNotification(ScreenRecordActivity.this);
                                        }
                                    }, 300);

                                }
                            }, 3000);
                        } else if (recordService != null && recordService.isRunning()) {
                            isRecording = false;
                            recordIcon.setImageResource(R.drawable.screen_record_stop);
                            recordText.setText("Start Record");
                            recordService.stopRecord();

                            MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_stop_p", "in_page");
                            try {
                                if (notificationManager != null) {
                                    notificationManager.cancel(2);
                                }
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent(this, ShareActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_output", recordService.savePath);
                            intent.putExtra("enter_from_record", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                            windowRecordButton.setEnabled(true);
                        }
                    }
                }
                break;
            // Window mode. It needs the microphone and, from M, the overlay permission. After
            // consent it toggles between stopping a running recording and showing or starting the
            // float window. Notifications are not required here, because the overlay holds the
            // stop button.
            case R.id.window_screen_record_btn:
                isWindowRecord = true;
                if (!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                    requestMicPermission();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the condition PermissionUtils.isGrantedDrawOverlays() checks, it only calls
                    // PermissionUtils.requestDrawOverlays and returns. The user must tap again afterwards.
                    if (!PermissionUtils.isGrantedDrawOverlays()) {
                        try {
                            PermissionUtils.requestDrawOverlays(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {

                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
                // The bind, rebind and ready cases match the full-screen button, with
                // isWindowRecord already true so onActivityResult shows the float window.
                if (!isBound) {
                    bindRecordService();
                } else {
                    if (!isProjectionReady) {
                        try {
                            unbindService(serviceConnection);
                            bindRecordService();
                        } catch (Exception e) {
                        }
                    } else {
                        // Below M this ready branch does nothing, and the window button sits in
                        // the layout section hidden in onCreate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Same teardown as the float window's stop button. It removes the
                            // overlay, resets the timer, clears pending ticks and collapses, stops
                            // the service, puts the float layouts back in their start state and
                            // opens ShareActivity.
                            if (recordService != null && recordService.isRunning()) {
                                screenRecordButton.setEnabled(true);
                                if (floatWindowManager != null && floatView != null) {
                                    floatWindowManager.removeView(floatView);
                                    floatWindowManager = null;
                                    floatView = null;
                                }
                                // The timer adds 1000 before displaying, so starting from -1000
                                // makes the first tick show 0 ms.
                                recordTime = -1000;
                                timerHandler.removeCallbacksAndMessages(null);
                                hideHandler.removeCallbacksAndMessages(null);
                                isRecording = false;
                                windowRecordIcon.setImageResource(R.drawable.screen_record_stop);
                                windowRecordText.setText("Start Record");
                                recordService.stopRecord();
                                startRecordLayout.setVisibility(View.VISIBLE);
                                stopRecordLayout.setVisibility(View.GONE);
                                hideRecordLayout.setVisibility(View.GONE);

                                MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_stop_p", "in_page");
                                Intent intent = new Intent(this, ShareActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("extra_output", recordService.savePath);
                                intent.putExtra("enter_from_record", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                // Not recording. Without an overlay it goes home and shows one.
                                // With an overlay already up it collapses it and starts recording,
                                // the same as the float window's start button.
                                screenRecordButton.setEnabled(false);
                                if (floatWindowManager == null && floatView == null) {
                                    goToHome();
                                    showFloatWindow();
                                } else {
                                    // Uses the same half-screen test as a drag release, but places
                                    // the far side at the full screen width, as hideHandler does.
                                    if (floatParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                                        floatParams.x = 0;
                                    } else {
                                        floatParams.x = ScreenUtils.getScreenWidth();
                                    }
                                    if (floatWindowManager != null) {
                                        floatWindowManager.updateViewLayout(floatView, floatParams);
                                    }
                                    // Half transparency makes the stop panel and the collapsed
                                    // handle show less over the screen being recorded.
                                    stopRecordLayout.setAlpha(0.5f);
                                    hideRecordLayout.setAlpha(0.5f);
                                    startRecordLayout.setVisibility(View.GONE);
                                    stopRecordLayout.setVisibility(View.GONE);
                                    hideRecordLayout.setVisibility(View.VISIBLE);
                                    // Recording starts 100 ms later, and only if the service is
                                    // still idle. A second tap inside that gap posts another
                                    // runnable, which then finds the service running and does
                                    // nothing.
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (recordService != null && !recordService.isRunning()) {
                                                isRecording = true;
                                                windowRecordIcon.setImageResource(R.drawable.screen_record_start);
                                                windowRecordText.setText("Stop Record");
                                                recordService.startRecord();
                                                MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_start");
                                                timerHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    }, 100);
                                }
                            }
                        }
                    }
                }
                break;
            // While recording or while the overlay is up, the page goes to the background instead
            // of finishing, because onDestroy would unbind the service and drop the receiver the
            // overlay and stop flow depend on.
            case R.id.btn_back:
                if (isRecording || floatWindowManager != null) {
                    goToHome();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                break;
            case R.id.settings:
                // Cleared so showSettingsDialog uses an ordinary dialog attached to this activity.
                isFromFloatWindow = false;
                showSettingsDialog();
                break;
            // From O it opens this app's notification settings for the recording channel, and
            // otherwise the app details page. If the first intent fails to start, the catch falls
            // back to the app details page.
            case R.id.notification_btn:
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上打开当前应用通知权限设置页面
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", "cool_video_screen_record");
                    } else {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    }
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The overlay's root view and its window parameters. Non-null values mean the overlay is
     * attached, and every removal path nulls floatView together with floatWindowManager.
     */
    private View floatView;
    private WindowManager.LayoutParams floatParams;
    private WindowManager floatWindowManager;
    /**
     * Last raw touch position during a drag. A value of -1 means no drag is in progress, and the
     * move handler checks for that.
     */
    private float lastX = -1, lastY = -1;
    private LinearLayout startRecordLayout, stopRecordLayout;
    private FrameLayout hideRecordLayout;
    private ImageView floatStartButton;
    private ImageView floatSettingButton, floatCloseButton, floatStopButton;
    private TextView recordTimeText, hideRecordTimeText;
    /**
     * Elapsed recording time in milliseconds shown on the overlay. It starts at -1000 so the first
     * tick displays 0.
     */
    private long recordTime = -1000;
    /**
     * Each message 0 adds 1000 ms, updates both time texts and posts itself again one second
     * later, so ticks show 0, 1000, 2000 and so on. The loop ends only when a stop path calls
     * removeCallbacksAndMessages(null) and resets recordTime.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                recordTime += 1000;
                recordTimeText.setText(LongToTimeUtils.timeParse(recordTime));
                hideRecordTimeText.setText(LongToTimeUtils.timeParse(recordTime));
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Inflates the overlay with three states: a start panel, an expanded stop panel and a
     * collapsed handle. It adds the overlay to the WindowManager and installs the drag, expand and
     * button listeners. The screen-record button is disabled while the overlay exists, and the
     * close and stop buttons enable it again.
     */
    private void showFloatWindow() {
        screenRecordButton.setEnabled(false);
        floatView = LayoutInflater.from(this).inflate(R.layout.open_window_record_layout, null);
        startRecordLayout = (LinearLayout) floatView.findViewById(R.id.start_record_layout);
        stopRecordLayout = (LinearLayout) floatView.findViewById(R.id.stop_record_layout);
        hideRecordLayout = (FrameLayout) floatView.findViewById(R.id.hide_record_layout);

        floatStartButton = (ImageView) floatView.findViewById(R.id.btn_start);
        floatSettingButton = (ImageView) floatView.findViewById(R.id.btn_setting);
        floatCloseButton = (ImageView) floatView.findViewById(R.id.btn_close);
        floatStopButton = (ImageView) floatView.findViewById(R.id.btn_stop);

        recordTimeText = (TextView) floatView.findViewById(R.id.record_time_text);
        hideRecordTimeText = (TextView) floatView.findViewById(R.id.hide_record_time_text);

        floatWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatParams = new WindowManager.LayoutParams();
        // Apps must use TYPE_APPLICATION_OVERLAY from O, and TYPE_PHONE before that. Both need the
        // draw-overlays permission that the callers check first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input such as back goes to whatever app is underneath. Not touch
        // modal, so touches outside the overlay reach the other windows.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With END and BOTTOM gravity, x and y are offsets from the right and bottom edges, which
        // is why the drag code subtracts finger movement.
        floatParams.gravity = Gravity.END | Gravity.BOTTOM;
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.x = 0;
        // With bottom gravity, this offsets the window upward from the bottom edge by half of
        // ScreenUtils.getAppScreenHeight().
        floatParams.y = ScreenUtils.getAppScreenHeight() / 2;
        floatView.setLayoutParams(floatParams);
        if (floatWindowManager != null) {
            floatWindowManager.addView(floatView, floatParams);
        }

        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move that arrives with no recorded start point only records the
                        // position, so the window does not jump by the distance to an old point.
                        if (lastX < 0 || lastY < 0) {
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            break;
                        }
                        int deltaX = (int) (event.getRawX() - lastX);
                        int deltaY = (int) (event.getRawY() - lastY);
                        // The offsets grow toward the left and top, so finger movement is
                        // subtracted. Moving right by 30 px gives deltaX 30 and lowers x by 30,
                        // which moves the window 30 px toward the right edge.
                        floatParams.x = floatParams.x - deltaX;
                        floatParams.y = floatParams.y - deltaY;
                        if (floatWindowManager != null) {
                            floatWindowManager.updateViewLayout(floatView, floatParams);
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        // Cancels a pending collapse while the user is dragging.
                        hideHandler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        try {
                            lastX = -1;
                            lastY = -1;
                            // The start panel is hidden only after recording starts, so the
                            // overlay collapses 3 s after release only during a recording.
                            if (startRecordLayout.getVisibility() == View.GONE) {
                                hideHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                            // Snaps the window to the nearer side on release. x = 0 is flush with
                            // the right edge, and the else branch moves it to the left. For
                            // example, with ScreenUtils.getScreenWidth() at 1080 and a 200 px wide view, the
                            // threshold is 1080 / 2 - 200 = 340.
                            if (floatParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                                floatParams.x = 0;
                            } else {
                                floatParams.x = ScreenUtils.getScreenWidth() - floatView.getWidth();
                            }
                            if (floatWindowManager != null) {
                                floatWindowManager.updateViewLayout(floatView, floatParams);
                            }
                        } catch (Exception e) {
                            try {
                                lastX = -1;
                                lastY = -1;
                                if (startRecordLayout.getVisibility() == View.GONE) {
                                    hideHandler.sendEmptyMessageDelayed(0, 3000);
                                }
                                // ConvertUtils.dp2px(170) stands in for floatView.getWidth() in this
                                // path, so the snap threshold and the left position are computed
                                // without touching the view.
                                if (floatParams.x < ScreenUtils.getScreenWidth() / 2 - ConvertUtils.dp2px(170)) {
                                    floatParams.x = 0;
                                } else {
                                    floatParams.x = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(170);
                                }
                                if (floatWindowManager != null) {
                                    floatWindowManager.updateViewLayout(floatView, floatParams);
                                }
                            } catch (Exception e1) {
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Touching the handle expands it to the stop panel, and lifting schedules a collapse after
        // 3 s. It returns true, so the handle consumes its events and a drag that begins on it
        // does not reach the floatView listener.
        hideRecordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hideRecordLayout.setVisibility(View.GONE);
                        stopRecordLayout.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        hideHandler.sendEmptyMessageDelayed(0, 3000);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Snaps the overlay to a side, switches it to the semi-transparent collapsed handle and
        // starts recording 100 ms later, if the service is idle, together with the timer.
        floatStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (floatParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                        floatParams.x = 0;
                    } else {
                        floatParams.x = ScreenUtils.getScreenWidth();
                    }
                    if (floatWindowManager != null) {
                        floatWindowManager.updateViewLayout(floatView, floatParams);
                    }
                    stopRecordLayout.setAlpha(0.5f);
                    hideRecordLayout.setAlpha(0.5f);
                    startRecordLayout.setVisibility(View.GONE);
                    stopRecordLayout.setVisibility(View.GONE);
                    hideRecordLayout.setVisibility(View.VISIBLE);
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (recordService != null && !recordService.isRunning()) {
                                isRecording = true;
                                windowRecordIcon.setImageResource(R.drawable.screen_record_start);
                                windowRecordText.setText("Stop Record");
                                recordService.startRecord();
                                MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_start");
                                timerHandler.sendEmptyMessage(0);
                            }
                        }
                    }, 100);
                } catch (Exception e) {
                }
            }
        });

        floatSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the overlay as the source, so the settings open as a system overlay while
                // this activity is in the background.
                isFromFloatWindow = true;
                showSettingsDialog();
            }
        });

        // Removes the overlay and re-enables the full-screen button. It does not stop the service
        // or clear isRecording.
        floatCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    screenRecordButton.setEnabled(true);
                    if (floatWindowManager != null && floatView != null) {
                        floatWindowManager.removeView(floatView);
                        floatWindowManager = null;
                        floatView = null;
                    }
                } catch (Exception e) {
                }
            }
        });

        // Acts only while the service is recording. It removes the overlay, resets the timer and
        // both handlers, stops the service, puts the float layouts back in their start state and
        // opens ShareActivity with the saved path.
        floatStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordService != null && recordService.isRunning()) {
                    screenRecordButton.setEnabled(true);
                    if (floatWindowManager != null && floatView != null) {
                        floatWindowManager.removeView(floatView);
                        floatWindowManager = null;
                        floatView = null;
                    }
                    recordTime = -1000;
                    timerHandler.removeCallbacksAndMessages(null);
                    hideHandler.removeCallbacksAndMessages(null);
                    isRecording = false;
                    windowRecordIcon.setImageResource(R.drawable.screen_record_stop);
                    windowRecordText.setText("Start Record");
                    recordService.stopRecord();
                    startRecordLayout.setVisibility(View.VISIBLE);
                    stopRecordLayout.setVisibility(View.GONE);
                    hideRecordLayout.setVisibility(View.GONE);

                    MobclickAgent.onEvent(ScreenRecordActivity.this, "screen_record_click_stop_p", "in_page");
                    Intent intent = new Intent(ScreenRecordActivity.this, ShareActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra_output", recordService.savePath);
                    intent.putExtra("enter_from_record", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                }
            }
        });
    }

    /**
     * Collapses the stop panel into the handle and snaps it to a side, on the 3 s messages from
     * touch releases. The catch absorbs failures when floatView has already been cleared by
     * closing the overlay.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    if (floatParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                        floatParams.x = 0;
                    } else {
                        // The collapsed handle is pushed to x = ScreenUtils.getScreenWidth() itself. The drag
                        // release above uses ScreenUtils.getScreenWidth() minus the view width for the same
                        // side, so the two positions differ by that width.
                        floatParams.x = ScreenUtils.getScreenWidth();
                    }
                    if (floatWindowManager != null) {
                        floatWindowManager.updateViewLayout(floatView, floatParams);
                    }
                    stopRecordLayout.setVisibility(View.GONE);
                    hideRecordLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Views and windows of the settings panel. settingView and settingDialog are replaced each
     * time the panel opens, while settingParams is created once and reused.
     */
    private View settingView;
    private WindowManager.LayoutParams settingParams;
    private IndicatorSeekBar qualitySeekBar;
    private ImageView qualityDefaultIcon;
    private IndicatorSeekBar fpsSeekBar;
    private ImageView fpsDefaultIcon;
    private IndicatorSeekBar bitrateSeekBar;
    private ImageView bitrateDefaultIcon;
    private TextView okText;
    private Dialog settingDialog;
    private WindowManager settingWindowManager;

    /**
     * Opens the recording settings, as a system overlay when started from the float window with
     * overlay permission and as an ordinary dialog otherwise. It then loads the three seek bars
     * from saved tick indices, positions the default markers and saves all three indices when OK
     * is tapped. The defaults are quality index 2, bitrate index 3 and fps index 2.
     */
    private void showSettingsDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses a system overlay only when opened from the float window and PermissionUtils.isGrantedDrawOverlays()
            // holds, because the activity is in the background then. Otherwise it uses a normal
            // Dialog tied to this activity.
            if (PermissionUtils.isGrantedDrawOverlays() && isFromFloatWindow) {
                settingView = LayoutInflater.from(this).inflate(R.layout.dialog_window_screen_record_setting, null);
                settingWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                if (settingParams == null) {
                    settingParams = new WindowManager.LayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        settingParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        settingParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    settingParams.format = PixelFormat.TRANSLUCENT;
                    settingParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    settingParams.gravity = Gravity.CENTER;
                    settingParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20);
                    settingParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    settingParams.x = 0;
                    settingParams.y = 0;
                }
                settingView.setLayoutParams(settingParams);
                if (settingWindowManager != null) {
                    settingWindowManager.addView(settingView, settingParams);
                }

                // Consumes touches that no child handles, so taps on empty areas of the panel do
                // not fall through the overlay.
                settingView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                settingView = View.inflate(this, R.layout.dialog_screen_record_setting, null);
                settingDialog = new Dialog(this);
                settingDialog.setContentView(settingView);
                settingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The title divider is looked up by name at runtime, and the null check covers
                // devices where no such view exists.
                int divierId = this.getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = settingDialog.findViewById(divierId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                try {
                    // The size and gravity are applied after show, to the window the dialog is
                    // then using. Width is the screen width less 20 dp.
                    settingDialog.show();
                    WindowManager.LayoutParams lp = settingDialog.getWindow().getAttributes();
                    lp.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    settingDialog.setCancelable(true);
                    settingDialog.setCanceledOnTouchOutside(false);
                    settingDialog.getWindow().setAttributes(lp);
                } catch (Exception e) {
                }
            }
        } else {
            settingView = View.inflate(this, R.layout.dialog_screen_record_setting, null);
            settingDialog = new Dialog(this);
            settingDialog.setContentView(settingView);
            settingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int divierId = this.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = settingDialog.findViewById(divierId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            try {
                settingDialog.show();
                WindowManager.LayoutParams lp = settingDialog.getWindow().getAttributes();
                lp.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                settingDialog.setCancelable(true);
                settingDialog.setCanceledOnTouchOutside(false);
                settingDialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
            }
        }

        qualitySeekBar = (IndicatorSeekBar) settingView.findViewById(R.id.quality_seekbar);
        qualityDefaultIcon = (ImageView) settingView.findViewById(R.id.quality_seekbar_default);
        // The seek bar stores a tick index, not a label, so the saved value is a position in this
        // array. For example, 2 selects "1080P".
        String[] qualityLabels = {"640P", "720P", "1080P"};
        qualitySeekBar.customTickTexts(qualityLabels);
        qualitySeekBar.setProgress(2f);
        // With nothing saved, the fallback 2 matches the default just set, so both calls leave the
        // thumb on "1080P".
        qualitySeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("record_quality_select", 2));

        bitrateSeekBar = (IndicatorSeekBar) settingView.findViewById(R.id.bitrate_seekbar);
        bitrateDefaultIcon = (ImageView) settingView.findViewById(R.id.bitrate_seekbar_default);
        String[] bitrateLabels = {"1", "2", "5", "10", "15", "20"};
        bitrateSeekBar.customTickTexts(bitrateLabels);
        bitrateSeekBar.setProgress(3f);
        bitrateSeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("record_bitrate_select", 3));

        fpsSeekBar = (IndicatorSeekBar) settingView.findViewById(R.id.fps_seekbar);
        fpsDefaultIcon = (ImageView) settingView.findViewById(R.id.fps_seekbar_default);
        String[] fpsLabels = {"24", "25", "30", "50", "60"};
        fpsSeekBar.customTickTexts(fpsLabels);
        fpsSeekBar.setProgress(2f);
        fpsSeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("record_fps_select", 2));

        okText = (TextView) settingView.findViewById(R.id.text_ok);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bitrateDefaultIcon.getLayoutParams();
        // Positions the bitrate default marker under tick 3 of the 5 gaps between 6 labels. For
        // example, (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36)) = 1000 gives 1000 / 5 * 3 = 600 before
        // the offset. Integer division truncates before the multiply.
        layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36)) / 5 * 3 - ConvertUtils.dp2px(41);
        bitrateDefaultIcon.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) fpsDefaultIcon.getLayoutParams();
        // Positions the fps default marker under tick 2 of the 4 gaps between 5 labels. For
        // example, 1000 / 4 * 2 = 500 before subtracting ConvertUtils.dp2px(36).
        layoutParams1.leftMargin = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36)) / 4 * 2 - ConvertUtils.dp2px(36);
        fpsDefaultIcon.setLayoutParams(layoutParams1);

        qualitySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Shows the default marker only while the thumb sits on the default tick, index 2
                // for quality.
                if (seekParams.thumbPosition == 2) {
                    qualityDefaultIcon.setVisibility(View.VISIBLE);
                } else {
                    qualityDefaultIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        bitrateSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.thumbPosition == 3) {
                    bitrateDefaultIcon.setVisibility(View.VISIBLE);
                } else {
                    bitrateDefaultIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        fpsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.thumbPosition == 2) {
                    fpsDefaultIcon.setVisibility(View.VISIBLE);
                } else {
                    fpsDefaultIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each setting is written in its own asynchronous apply. Closing then
                    // re-checks the overlay permission together with isFromFloatWindow, so it
                    // takes the same branch that opened the panel only if the permission has not
                    // changed in the meantime.
                    PreferenceManager.getDefaultSharedPreferences(ScreenRecordActivity.this).edit().putInt("record_quality_select", qualitySeekBar.getProgress()).apply();
                    PreferenceManager.getDefaultSharedPreferences(ScreenRecordActivity.this).edit().putInt("record_bitrate_select", bitrateSeekBar.getProgress()).apply();
                    PreferenceManager.getDefaultSharedPreferences(ScreenRecordActivity.this).edit().putInt("record_fps_select", fpsSeekBar.getProgress()).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionUtils.isGrantedDrawOverlays() && isFromFloatWindow) {
                            if (settingWindowManager != null) {
                                settingWindowManager.removeView(settingView);
                            }
                        } else {
                            if (settingDialog != null) {
                                settingDialog.dismiss();
                            }
                        }
                    } else {
                        if (settingDialog != null) {
                            settingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shown when the full-screen record tap finds notifications disabled. Allow opens the same
     * settings page as the notification shortcut, and cancel just closes. Recording does not
     * continue from here, so the user taps record again.
     */
    private void showNotificationTipDialog() {
        View mview = View.inflate(this, R.layout.dialog_notificationbar_tip, null);
        //初始化控件
        TextView down_snack_no = (TextView) mview.findViewById(R.id.cancel);
        TextView down_snack_yes = (TextView) mview.findViewById(R.id.allow);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(mview);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int divierId = this.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // Cancel only closes the dialog, and nothing else changes.
        down_snack_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        down_snack_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上打开应用通知权限设置页面
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", "cool_video_screen_record");
                    } else {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    }
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });

        try {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog width is fixed from ConvertUtils.dp2px(330). It is set after show because the
            // window attributes are applied to the shown dialog.
            lp.width = Math.round(ConvertUtils.dp2px(330));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }

    /**
     * Launches the home screen so this activity moves to the background without finishing, keeping
     * the service binding and the receiver alive during a recording.
     */
    private void goToHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * Back behaves like the page's back button: it goes home while recording or while the overlay
     * is up, and otherwise finishes with the exit animation. Returning true stops the default back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecording || floatWindowManager != null) {
                goToHome();
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume to mark this page's session for analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Hides the notification shortcut when the user comes back with notifications enabled, for
        // example from the settings page. Once hidden, the shortcut is not shown again.
        try {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                notificationButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
