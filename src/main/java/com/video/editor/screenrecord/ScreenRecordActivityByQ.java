/*
 * Runs screen recording on Android Q and later in one of two modes. Full-screen mode plays a
 * three-second countdown and then starts ScreenRecordServiceByQ with capture enabled. Window mode
 * shows a draggable overlay whose start, stop, settings and close controls drive the recording.
 * Both modes first check the microphone permission, plus notification state or overlay permission,
 * and then request screen capture with code 101; onActivityResult starts the foreground service
 * with the display size and the capture result. Later starts and stops go out as the local
 * broadcasts "start_record" and "stop_record", while recordStateReceiver turns incoming
 * "stop_record_state", "error" and "record_edit" broadcasts into UI resets or new screens. The
 * flags startPending and recording, together with the non-null floatWindowManager and floatView
 * pair, form the shared state that the record buttons, the back key and the receiver all read and
 * reset.
 */
package com.video.editor.screenrecord;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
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

public class ScreenRecordActivityByQ extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fetched again on each record tap that still needs capture permission, and used only to build
     * the screen capture intent.
     */
    private MediaProjectionManager projectionManager;

    /**
     * Set by whichever record button was tapped last. onActivityResult reads it to choose between
     * the overlay flow and the countdown flow, so each button sets it before anything else.
     */
    private boolean windowMode;

    /**
     * Non-null only while the floating window is attached. Every removal site nulls it together
     * with floatView, so the back handling and the window button treat the pair as the "overlay
     * showing" flag.
     */
    private WindowManager floatWindowManager;

    /**
     * Offsets are measured from the bottom-right corner because gravity is END | BOTTOM. A larger
     * x moves the window left and a larger y moves it up, which is why the drag code subtracts
     * finger movement.
     */
    private WindowManager.LayoutParams floatLayoutParams;

    /**
     * Root of the inflated overlay layout; null whenever the overlay is not attached.
     */
    private View floatView;

    /**
     * Filled once in onCreate. Its widthPixels, heightPixels and densityDpi are passed to the
     * service as the capture size and density.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Label of the full-screen record button, toggled between "Start Record" and "Stop Record".
     */
    private TextView buttonText;

    private ImageView buttonIcon;

    /**
     * Icon and label of the window record button; they follow the overlay recording state rather
     * than the full-screen one.
     */
    private ImageView windowButtonIcon;

    private TextView windowButtonText;

    /**
     * Used only when the settings are not shown as an overlay; the OK handler dismisses it.
     */
    private Dialog settingsDialog;

    /**
     * Each default marker is shown only while its seek bar's thumb sits at that bar's default
     * position.
     */
    private ImageView fpsDefaultIcon;

    private ImageView bitrateDefaultIcon;

    private ImageView qualityDefaultIcon;

    private TextView buttonOK;

    /**
     * The three seek bars are looked up again on every showSettingsDialog call, and the OK handler
     * saves their progress to shared preferences.
     */
    private IndicatorSeekBar qualitySeekBar;

    private IndicatorSeekBar bitrateSeekBar;

    private IndicatorSeekBar fpsSeekBar;

    /**
     * Window manager and params for the overlay form of the settings. The params are built on the
     * first overlay show and reused afterwards.
     */
    private WindowManager settingsWindowManager;

    private WindowManager.LayoutParams settingsLayoutParams;

    /**
     * Becomes true once capture permission is granted and the service has been started. While it
     * is true, record taps toggle recording through broadcasts instead of asking for capture
     * permission again. Stop, error, a refused or unrelated activity result, and an exception in
     * onActivityResult all clear it.
     */
    private boolean startPending = false;

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy.
     * LocalBroadcastManager delivers to it on the main thread, so it may touch views directly.
     */
    private BroadcastReceiver recordStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(action != null) {
                    // A stop reported from outside this screen, logged with the label "in_notify".
                    // It resets both buttons and the flags, detaches the overlay if present, stops
                    // the timer and dock handlers, and then opens the share screen.
                    if(action.equals("stop_record_state")) {
                        startPending = false;
                        recording = false;
                        buttonIcon.setImageResource(R.drawable.screen_record_stop);
                        buttonText.setText("Start Record");
                        screenRecordButton.setEnabled(true);
                        // Both references are nulled after removal, so later checks see no overlay
                        // and the window button inflates a fresh one.
                        if(floatWindowManager != null && floatView != null) {
                            floatWindowManager.removeView(floatView);
                            floatWindowManager = null;
                            floatView = null;
                        }
                        // Reset to -1000 rather than 0 because the first timer tick adds 1000
                        // before displaying, so the next recording starts at a shown time of 0.
                        elapsedMillis = -1000;
                        timerHandler.removeCallbacksAndMessages(null);
                        hideHandler.removeCallbacksAndMessages(null);
                        windowButtonIcon.setImageResource(R.drawable.screen_record_stop);
                        windowButtonText.setText("Start Record");
                        MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_stop_p", "in_notify");

                        // ShareActivity opens 600 ms later with the path taken from this
                        // broadcast's "save_file_path" extra. The other stop paths instead read
                        // ScreenRecordServiceByQ.savedFilePath.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String saveFilePath = intent.getStringExtra("save_file_path");
                                Intent shareIntent = new Intent(ScreenRecordActivityByQ.this, ShareActivity.class);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.putExtra("extra_output", saveFilePath);
                                shareIntent.putExtra("enter_from_record", true);
                                startActivity(shareIntent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        }, 600);

                        // Re-enables the window button, which the countdown flow disables.
                        windowRecordButton.setEnabled(true);

                    } else if(action.equals("error")) {

                        windowRecordButton.setEnabled(true);

                        screenRecordButton.setEnabled(true);

                        startPending = false;
                        recording = false;
                        buttonIcon.setImageResource(R.drawable.screen_record_stop);
                        buttonText.setText("Start Record");

                        windowButtonIcon.setImageResource(R.drawable.screen_record_stop);
                        windowButtonText.setText("Start Record");

                        if(floatWindowManager != null && floatView != null) {
                            floatWindowManager.removeView(floatView);
                            floatWindowManager = null;
                            floatView = null;
                        }

                    } else if(action.equals("record_edit")) {
                        String recordPath = intent.getStringExtra("record_path");
                        if(recordPath != null) {
                            Intent cutIntent = new Intent(ScreenRecordActivityByQ.this, RecordVideoTrimActivity.class);
                            cutIntent.putExtra("saved_media_file", recordPath);
                            startActivity(cutIntent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }

                    }
                }
            }
        }
    };

    /**
     * True while a recording is considered running. The window flow sets it 100 ms after a start
     * tap. The full-screen flow sets it when the countdown ends on the first start, or at the tap
     * itself on later starts.
     */
    private boolean recording = false;

    private TextView recordTimeText;

    private TextView hiddenRecordTimeText;

    /**
     * Last raw touch point of a drag on the overlay; -1 in either coordinate means no drag is in
     * progress.
     */
    private float touchX = -1;

    private float touchY = -1;

    private ImageView closeButton;

    private ImageView stopButton;

    /**
     * Shown duration in milliseconds; timerHandler raises it by 1000 per tick.
     */
    private long elapsedMillis = -1000;

    /**
     * Overlay face before recording starts; once it is GONE, releasing a drag schedules the
     * auto-dock.
     */
    private LinearLayout startRecordLayout;

    /**
     * Expanded recording face with the stop button and timer.
     */
    private LinearLayout stopRecordLayout;

    /**
     * Collapsed recording face that shows only the timer.
     */
    private FrameLayout hiddenRecordLayout;

    private ImageView startButton;

    private ImageView floatSettingButton;

    /**
     * Created while the activity is constructed, so it runs on the main looper. Message 0 is a
     * one-second tick that re-posts itself and stops only when removeCallbacksAndMessages clears
     * the queue. Starting from -1000, the ticks display 0, 1000, 2000 and so on, each formatted by
     * LongToTimeUtils.timeParse.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                elapsedMillis += 1000;
                recordTimeText.setText(LongToTimeUtils.timeParse(elapsedMillis));
                hiddenRecordTimeText.setText(LongToTimeUtils.timeParse(elapsedMillis));
                // Schedules the next tick. A second sendEmptyMessage(0) while one is pending would
                // start a parallel chain and double the count speed.
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    // Docks the floating window to a screen edge and collapses it to the timer only.
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                try {
                    // x = 0 docks the window to the right edge, and the other branch sets x to the
                    // full screen width, the largest offset toward the left. Example with a screen
                    // width of 1080 and a view width of 300: the threshold is 540 - 300 = 240, so
                    // x = 100 becomes 0 and x = 500 becomes 1080.
                    if (floatLayoutParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                        floatLayoutParams.x = 0;
                    } else {
                        floatLayoutParams.x = ScreenUtils.getScreenWidth();
                    }
                    if (floatWindowManager != null) {
                        floatWindowManager.updateViewLayout(floatView, floatLayoutParams);
                    }
                    // Collapses the overlay to the timer-only face. Any exception in this block is
                    // swallowed.
                    stopRecordLayout.setVisibility(View.GONE);
                    hiddenRecordLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Shows 3, 2, 1 by chaining three one-second animator sets, where each set's end listener sets
     * the next digit and starts the next set. The whole run lasts about 3020 ms, which is why
     * callers post the real start 3000 ms after calling it. The last listener puts "3" back and
     * restores the icon, so the view is ready for the next countdown.
     */
    private void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        buttonIcon.setVisibility(View.GONE);

        AnimatorSet animatorSet1 = new AnimatorSet();
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet animatorSet3 = new AnimatorSet();

        // Keyframes grow and fade the digit in from nothing to full size over each set's 1000 ms.
        ObjectAnimator animator1X = ObjectAnimator.ofFloat(countdownText, "scaleX", new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f});
        ObjectAnimator animator1Y = ObjectAnimator.ofFloat(countdownText, "scaleY", new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f});
        ObjectAnimator animator1Alpha = ObjectAnimator.ofFloat(countdownText, "alpha", new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f});

        // All three sets share the same three animators. This works because the sets run strictly
        // one after another, each starting from the previous set's end callback.
        animatorSet1.playTogether(animator1X, animator1Y, animator1Alpha);
        animatorSet1.setDuration(1000);

        animatorSet2.playTogether(animator1X, animator1Y, animator1Alpha);
        animatorSet2.setDuration(1000);
        animatorSet2.setStartDelay(10);

        animatorSet3.playTogether(animator1X, animator1Y, animator1Alpha);
        animatorSet3.setDuration(1000);
        animatorSet3.setStartDelay(10);

        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countdownText.setText("2");
                animatorSet2.start();
            }
        });
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countdownText.setText("1");
                animatorSet3.start();
            }
        });
        animatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countdownText.setText("3");
                countdownText.setVisibility(View.GONE);
                buttonIcon.setVisibility(View.VISIBLE);
            }
        });
        animatorSet1.start();
    }

    private TextView countdownText;

    /**
     * Builds and attaches the recording overlay and wires its controls. It disables the
     * full-screen button so both modes cannot run at once; close, stop and the receiver re-enable
     * it.
     */
    private void showFloatWindow() {
        screenRecordButton.setEnabled(false);

        floatLayoutParams = new WindowManager.LayoutParams();
        floatView = LayoutInflater.from(this).inflate(R.layout.open_window_record_layout, null);
        startRecordLayout = floatView.findViewById(R.id.start_record_layout);
        stopRecordLayout = floatView.findViewById(R.id.stop_record_layout);
        hiddenRecordLayout = floatView.findViewById(R.id.hide_record_layout);
        startButton = floatView.findViewById(R.id.btn_start);
        floatSettingButton = floatView.findViewById(R.id.btn_setting);
        closeButton = floatView.findViewById(R.id.btn_close);
        stopButton = floatView.findViewById(R.id.btn_stop);
        recordTimeText = floatView.findViewById(R.id.record_time_text);
        hiddenRecordTimeText = floatView.findViewById(R.id.hide_record_time_text);
        floatWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is the overlay type allowed for apps from Android O on; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        floatLayoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL lets touches outside the small
        // window, and all key input, reach whatever lies beneath it.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.x = 0;
        // Starts flush with the right edge and half the app screen height above the bottom.
        floatLayoutParams.y = ScreenUtils.getAppScreenHeight() / 2;

        floatView.setLayoutParams(floatLayoutParams);

        if (floatWindowManager != null) {
            floatWindowManager.addView(floatView, floatLayoutParams);
        }

        // Drags the overlay and snaps it to a side on release. The listener returns false for
        // every event, so the view's normal touch handling still runs.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchX = event.getRawX();
                        touchY = event.getRawY();

                        return false;

                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A MOVE that arrives with no recorded DOWN only records the start point,
                        // so the first delta is never measured from -1.
                        if (touchX < 0 || touchY < 0) {
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            return false;
                        }
                        // Deltas are subtracted because of END | BOTTOM gravity. A finger moving
                        // 20 px right raises rawX by 20 and lowers x by 20, which shifts the
                        // window 20 px toward the right edge.
                        int x = (int) (event.getRawX() - touchX);
                        int y = (int) (event.getRawY() - touchY);
                        floatLayoutParams.x = floatLayoutParams.x - x;
                        floatLayoutParams.y = floatLayoutParams.y - y;
                        if (floatWindowManager != null) {
                            floatWindowManager.updateViewLayout(floatView, floatLayoutParams);
                        }
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        // An active drag cancels any pending auto-dock.
                        hideHandler.removeMessages(0);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        try {
                            touchX = -1;
                            touchY = -1;
                            // Re-arms the 3-second auto-dock only once recording has started, that
                            // is, once the start face is hidden.
                            if(startRecordLayout.getVisibility() == View.GONE) {
                                hideHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                            // Snaps to the nearer side. x = 0 is flush with the right edge because
                            // of END gravity. Before the view is laid out, getWidth() is 0 and the
                            // threshold becomes half of ScreenUtils.getScreenWidth().
                            if (floatLayoutParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                                floatLayoutParams.x = 0;
                            } else {
                                // Example with a screen width of 1080 and a view width of 300: the
                                // threshold is 240, so x = 500 becomes 780 and the window covers
                                // the leftmost 300 px.
                                floatLayoutParams.x = ScreenUtils.getScreenWidth() - floatView.getWidth();
                            }
                            if (floatWindowManager != null) {
                                floatWindowManager.updateViewLayout(floatView, floatLayoutParams);
                            }
                        } catch (Exception e) {
                            try {
                                touchX = -1;
                                touchY = -1;
                                if(startRecordLayout.getVisibility() == View.GONE) {
                                    hideHandler.sendEmptyMessageDelayed(0, 3000);
                                }
                                // Runs only if the first attempt threw. It repeats the snap with
                                // ConvertUtils.dp2px(170f) in place of the measured view width.
                                if (floatLayoutParams.x < ScreenUtils.getScreenWidth() / 2 - ConvertUtils.dp2px(170f)) {
                                    floatLayoutParams.x = 0;
                                } else {
                                    floatLayoutParams.x = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(170f);
                                }
                                if (floatWindowManager != null) {
                                    floatWindowManager.updateViewLayout(floatView, floatLayoutParams);
                                }
                            } catch (Exception e1) {

                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });

        // Tapping the collapsed timer expands it to the stop face, and lifting the finger
        // schedules a collapse 3 seconds later. Returning true consumes these events, so the
        // overlay's drag listener never receives them.
        hiddenRecordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        hiddenRecordLayout.setVisibility(View.GONE);
                        stopRecordLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        hideHandler.sendEmptyMessageDelayed(0, 3000);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return true;
            }
        });

        // Docks the window, dims the recording faces to half opacity and shows the collapsed
        // timer. After 100 ms it broadcasts "start_record" and starts the timer. The !recording
        // guard means only the first of two overlapping start requests broadcasts and starts a
        // timer chain.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (floatLayoutParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                        floatLayoutParams.x = 0;
                    } else {
                        floatLayoutParams.x = ScreenUtils.getScreenWidth();
                    }
                    if (floatWindowManager != null) {
                        floatWindowManager.updateViewLayout(floatView, floatLayoutParams);
                    }
                    stopRecordLayout.setAlpha(0.5f);
                    hiddenRecordLayout.setAlpha(0.5f);
                    startRecordLayout.setVisibility(View.GONE);
                    stopRecordLayout.setVisibility(View.GONE);
                    hiddenRecordLayout.setVisibility(View.VISIBLE);

                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!recording) {
                                recording = true;
                                LocalBroadcastManager.getInstance(ScreenRecordActivityByQ.this)
                                        .sendBroadcast(new Intent("start_record"));
                                windowButtonIcon.setImageResource(R.drawable.screen_record_start);
                                windowButtonText.setText("Stop Record");
                                MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_start");
                                timerHandler.sendEmptyMessage(0);
                            }
                        }
                    }, 100);
                } catch (Exception e) {

                }
            }
        });

        // Marks the request as coming from the overlay, which selects the overlay form of the
        // settings when overlay permission is granted.
        floatSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromWindowSettings = true;
                showSettingsDialog();
            }
        });

        // Detaches the overlay and re-enables the full-screen button without touching recording,
        // the timer or the dock handler. The next window-button tap inflates a new overlay.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    screenRecordButton.setEnabled(true);
                    if(floatWindowManager != null && floatView != null) {
                        floatWindowManager.removeView(floatView);
                        floatWindowManager = null;
                        floatView = null;
                    }
                } catch (Exception e) {

                }
            }
        });

        // Acts only while recording. It detaches the overlay, clears both handlers, resets the
        // window button and broadcasts "stop_record". It then restores the start face on the
        // detached views and opens ShareActivity 600 ms later with
        // ScreenRecordServiceByQ.savedFilePath.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recording) {
                    screenRecordButton.setEnabled(true);
                    if(floatWindowManager != null && floatView != null) {
                        floatWindowManager.removeView(floatView);
                        floatWindowManager = null;
                        floatView = null;
                    }
                    elapsedMillis = -1000;
                    timerHandler.removeCallbacksAndMessages(null);
                    hideHandler.removeCallbacksAndMessages(null);
                    recording = false;
                    windowButtonIcon.setImageResource(R.drawable.screen_record_stop);
                    windowButtonText.setText("Start Record");
                    LocalBroadcastManager.getInstance(ScreenRecordActivityByQ.this)
                            .sendBroadcast(new Intent("stop_record"));

                    startRecordLayout.setVisibility(View.VISIBLE);
                    stopRecordLayout.setVisibility(View.GONE);
                    hiddenRecordLayout.setVisibility(View.GONE);

                    // Clearing startPending makes the next record tap ask for capture permission
                    // again.
                    startPending = false;

                    MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_stop_p", "in_page");

                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ScreenRecordActivityByQ.this, ShareActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_output", ScreenRecordServiceByQ.savedFilePath);
                            intent.putExtra("enter_from_record", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }, 600);
                }
            }
        });
    }

    private View settingsView;

    /**
     * Set by the caller just before showSettingsDialog. The OK handler re-evaluates the same
     * overlay condition to choose between removeView and dismiss, so the flag must not change
     * while the settings are open.
     */
    private boolean fromWindowSettings;

    /**
     * Shows the quality, bitrate and fps settings. From the floating window, and when
     * PermissionUtils.isGrantedDrawOverlays() holds on Android M+, it appears as an overlay window. Otherwise it is a
     * Dialog attached to this activity.
     */
    private void showSettingsDialog() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(PermissionUtils.isGrantedDrawOverlays() && fromWindowSettings) {
                settingsView = LayoutInflater.from(this).inflate(R.layout.dialog_window_screen_record_setting, null);
                settingsWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                // Created only once and reused on later overlay shows. The width is the screen
                // width minus 20 dp, and the height fills the screen.
                if(settingsLayoutParams == null) {
                    settingsLayoutParams = new WindowManager.LayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        settingsLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        settingsLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    settingsLayoutParams.format = PixelFormat.TRANSLUCENT;
                    settingsLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    settingsLayoutParams.gravity = Gravity.CENTER;
                    settingsLayoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20f);
                    settingsLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    settingsLayoutParams.x = 0;
                    settingsLayoutParams.y = 0;
                }

                settingsView.setLayoutParams(settingsLayoutParams);

                if (settingsWindowManager != null) {
                    settingsWindowManager.addView(settingsView, settingsLayoutParams);
                }

                // Returns true so touches on the panel background that no child handles are
                // consumed there.
                settingsView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                settingsView = View.inflate(this, R.layout.dialog_screen_record_setting, null);
                settingsDialog = new Dialog(this);
                settingsDialog.setContentView(settingsView);
                settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Hides the dialog's title divider when the platform theme has one; the null check
                // covers themes without it.
                int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = settingsDialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                // The dialog is shown before it is sized, then the window attributes are set to
                // the screen width minus 20 dp and centered. It can be closed with the back key
                // but not by tapping outside. Any exception here is swallowed.
                try {
                    settingsDialog.show();
                    WindowManager.LayoutParams lp = settingsDialog.getWindow().getAttributes();
                    lp.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20f);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    settingsDialog.setCancelable(true);
                    settingsDialog.setCanceledOnTouchOutside(false);
                    settingsDialog.getWindow().setAttributes(lp);
                } catch (Exception e) {

                }
            }
        } else {
            settingsView = View.inflate(this, R.layout.dialog_screen_record_setting, null);
            settingsDialog = new Dialog(this);
            settingsDialog.setContentView(settingsView);
            settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = settingsDialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            try {
                settingsDialog.show();
                WindowManager.LayoutParams lp = settingsDialog.getWindow().getAttributes();
                lp.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20f);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                settingsDialog.setCancelable(true);
                settingsDialog.setCanceledOnTouchOutside(false);
                settingsDialog.getWindow().setAttributes(lp);
            } catch (Exception e) {

            }
        }

        qualitySeekBar = settingsView.findViewById(R.id.quality_seekbar);
        qualityDefaultIcon = settingsView.findViewById(R.id.quality_seekbar_default);
        // With no saved value, each bar falls back to the same index passed to setProgress just
        // before it: 2 for quality, 3 for bitrate and 2 for fps. The saved value is whatever
        // getProgress() returned when OK was last pressed.
        String[] valueArray = new String[]{"640P", "720P", "1080P"};
        qualitySeekBar.customTickTexts(valueArray);
        qualitySeekBar.setProgress(2);
        int qualitySelect = PreferenceManager.getDefaultSharedPreferences(this).getInt("record_quality_select", 2);
        qualitySeekBar.setProgress(qualitySelect);

        bitrateSeekBar = settingsView.findViewById(R.id.bitrate_seekbar);
        bitrateDefaultIcon = settingsView.findViewById(R.id.bitrate_seekbar_default);
        String[] valueArray2 = new String[]{"1", "2", "5", "10", "15", "20"};
        bitrateSeekBar.customTickTexts(valueArray2);
        bitrateSeekBar.setProgress(3);
        int bitrateSelect = PreferenceManager.getDefaultSharedPreferences(this).getInt("record_bitrate_select", 3);
        bitrateSeekBar.setProgress(bitrateSelect);

        fpsSeekBar = settingsView.findViewById(R.id.fps_seekbar);
        fpsDefaultIcon = settingsView.findViewById(R.id.fps_seekbar_default);
        String[] fpsArray = new String[]{"24", "25", "30", "50", "60"};
        fpsSeekBar.customTickTexts(fpsArray);
        fpsSeekBar.setProgress(2);
        int fpsSelect = PreferenceManager.getDefaultSharedPreferences(this).getInt("record_fps_select", 2);
        fpsSeekBar.setProgress(fpsSelect);

        buttonOK = settingsView.findViewById(R.id.text_ok);

        LinearLayout.LayoutParams bitrateParams = (LinearLayout.LayoutParams) bitrateDefaultIcon.getLayoutParams();
        // The bitrate bar has six labels and therefore five gaps, and its default index 3 sits
        // three gaps in. Integer division truncates before the multiply: a span of 1003 px gives
        // 1003 / 5 = 200, then 200 * 3 = 600, before ConvertUtils.dp2px(41f) is subtracted.
        bitrateParams.leftMargin = ((ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36f)) / 5) * 3 - ConvertUtils.dp2px(41f);
        bitrateDefaultIcon.setLayoutParams(bitrateParams);

        LinearLayout.LayoutParams fpsParams = (LinearLayout.LayoutParams) fpsDefaultIcon.getLayoutParams();
        // The fps bar has five labels and therefore four gaps, and its default index 2 sits two
        // gaps in. For example, a span of 1000 px gives (1000 / 4) * 2 = 500, before
        // ConvertUtils.dp2px(36f) is subtracted.
        fpsParams.leftMargin = ((ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36f)) / 4) * 2 - ConvertUtils.dp2px(36f);
        fpsDefaultIcon.setLayoutParams(fpsParams);

        qualitySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            // The quality marker stays visible only while the thumb is at position 2, the quality
            // bar's default.
            @Override
            public void onSeeking(SeekParams seekParams) {
                if(seekParams.thumbPosition == 2) {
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
                // The bitrate marker follows thumb position 3, the index used as the bitrate
                // default.
                if(seekParams.thumbPosition == 3) {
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
                // The fps marker follows thumb position 2, the index used as the fps default.
                if(seekParams.thumbPosition == 2) {
                    fpsDefaultIcon.setVisibility(View.VISIBLE);
                } else {
                    fpsDefaultIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Saves the three progress values as three separate edits and then closes the settings the
        // same way they were opened. Any exception is swallowed, and the settings then stay open.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PreferenceManager.getDefaultSharedPreferences(ScreenRecordActivityByQ.this).edit()
                            .putInt("record_quality_select", qualitySeekBar.getProgress()).apply();
                    PreferenceManager.getDefaultSharedPreferences(ScreenRecordActivityByQ.this).edit()
                            .putInt("record_bitrate_select", bitrateSeekBar.getProgress()).apply();
                    PreferenceManager.getDefaultSharedPreferences(ScreenRecordActivityByQ.this).edit()
                            .putInt("record_fps_select", fpsSeekBar.getProgress()).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(PermissionUtils.isGrantedDrawOverlays() && fromWindowSettings) {
                            if (settingsWindowManager != null) {
                                settingsWindowManager.removeView(settingsView);
                            }
                        } else {
                            if (settingsDialog != null) {
                                settingsDialog.dismiss();
                            }
                        }
                    } else {
                        if (settingsDialog != null) {
                            settingsDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Requests the microphone permission group through PermissionUtils. The rationale callback
     * always asks again. onGranted does nothing, so the user has to tap the record button again
     * after granting.
     */
    private void requestMicPermission() {
        try {
            PermissionUtils requestMicPermission = PermissionUtils.permission("MICROPHONE");
            requestMicPermission.rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(@NonNull UtilsTransActivity activity,
                        @NonNull PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    shouldRequest.again(true);
                }
            });
            requestMicPermission.callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> granted) {
                }

                @Override
                public void onDenied(List<String> deniedForever, List<String> denied) {
                    // Only a permanent denial gives feedback: a dialog, or if that throws, a toast
                    // over the current top activity.
                    if(!deniedForever.isEmpty()) {
                        try {
                            DialogHelper.showPermissionDeniedDialog();
                        } catch (Exception e) {
                            try {
                                ToastDialogUtils.showToast(ScreenRecordActivityByQ.this,
                                        ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        getResources().getString(R.string.microphone_permission_denied_forever_message),
                                        ToastDialogUtils.Toast_LENGTH);
                            } catch (Exception e1) {

                            }
                        }
                    }
                }
            });
            // Makes the transient permission-request activity full screen.
            requestMicPermission.theme(new PermissionUtils.ThemeCallback() {
                @Override
                public void onActivityCreate(Activity activity) {
                    ScreenUtils.setFullScreen(activity);
                }
            });
            requestMicPermission.request();
        } catch (Exception e) {
            try {
                ToastDialogUtils.showToast(ScreenRecordActivityByQ.this,
                        ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        getResources().getString(R.string.microphone_permission_denied_forever_message),
                        ToastDialogUtils.Toast_LENGTH);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Sends the user to the launcher so recording proceeds while this activity stays in the
     * background.
     */
    private void goHome() {
        Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
        HomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(HomeIntent);
    }

    /**
     * Shown when a full-screen start is attempted with notifications disabled. Allow opens the
     * app's notification settings with a channel extra on Android O and later, and the app details
     * page otherwise. If launching that intent throws, it falls back to the app details page.
     */
    private void showNotificationTip() {
        View dialogView = View.inflate(this, R.layout.dialog_notificationbar_tip, null);
        TextView textCancel = dialogView.findViewById(R.id.cancel);
        TextView textAllow = dialogView.findViewById(R.id.allow);

        Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", "cool_video_screen_record");
                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    }
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });

        try {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            // Fixed 330 dp width, centered vertically; like the settings dialog it can be
            // cancelled only with the back key.
            lp.width = Math.round(ConvertUtils.dp2px(330f));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            lp.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }

    private LinearLayout screenRecordButton;

    private LinearLayout windowRecordButton;

    private TextView notificationButton;

    private LinearLayout backButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: result of the screen capture permission request
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Below Android Q a granted capture result changes nothing, and startPending stays
            // false.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // The overlay path is taken only in window mode with overlay permission. It
                    // marks the service started, goes home, shows the overlay and starts the
                    // service with "need_to_start" false; the overlay's start button later sends
                    // "start_record".
                    if(PermissionUtils.isGrantedDrawOverlays() && windowMode) {
                        try {
                            startPending = true;

                            goHome();

                            showFloatWindow();

                            Intent intent = new Intent(ScreenRecordActivityByQ.this, ScreenRecordServiceByQ.class);
                            intent.putExtra("width", displayMetrics.widthPixels);
                            intent.putExtra("height", displayMetrics.heightPixels);
                            intent.putExtra("density", displayMetrics.densityDpi);
                            intent.putExtra("resultCode", resultCode);
                            intent.putExtra("resultData", data);
                            intent.putExtra("need_to_start", false);

                            startForegroundService(intent);

                            recording = false;
                            windowButtonIcon.setImageResource(R.drawable.screen_record_stop);
                            windowButtonText.setText("Start Record");

                        } catch (Exception e) {

                        }

                    } else {
                        startPending = true;

                        windowRecordButton.setEnabled(false);

                        startCountdown();

                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    goHome();

                                    Intent intent = new Intent(ScreenRecordActivityByQ.this, ScreenRecordServiceByQ.class);
                                    intent.putExtra("width", displayMetrics.widthPixels);
                                    intent.putExtra("height", displayMetrics.heightPixels);
                                    intent.putExtra("density", displayMetrics.densityDpi);
                                    intent.putExtra("resultCode", resultCode);
                                    intent.putExtra("resultData", data);
                                    intent.putExtra("need_to_start", true);

                                    startForegroundService(intent);

                                    recording = true;

                                    buttonIcon.setImageResource(R.drawable.screen_record_start);
                                    buttonText.setText("Stop Record");

                                } catch (Exception e) {

                                }
                            }
                        }, 3000);
                    }
                } catch (Exception e) {
                    recording = false;
                    startPending = false;

                }
            }
        } else {
            startPending = false;
        }
    }

    /**
     * Routes taps from the back, record, notification and settings buttons by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.screen_record_btn) {
            windowMode = false;

            // Each missing prerequisite returns early, so the user taps again after fixing it. The
            // microphone permission is checked before notification state.
            if(!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                requestMicPermission();
                return;
            }

            if (!NotificationManagerCompat.from(ScreenRecordActivityByQ.this).areNotificationsEnabled()) {
                showNotificationTip();
                return;
            }

            // The first tap requests capture. Once the service is running, taps toggle recording
            // through broadcasts.
            if (!startPending) {
                try {
                    projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
                } catch (Exception e) {

                }
            } else {
                // Stops a full-screen recording through "stop_record", opens the share screen 600
                // ms later and re-enables the window button.
                if (recording) {
                    recording = false;
                    buttonIcon.setImageResource(R.drawable.screen_record_stop);
                    buttonText.setText("Start Record");
                    LocalBroadcastManager.getInstance(ScreenRecordActivityByQ.this)
                            .sendBroadcast(new Intent("stop_record"));

                    startPending = false;

                    MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_stop_p", "in_page");

                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ScreenRecordActivityByQ.this, ShareActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_output", ScreenRecordServiceByQ.savedFilePath);
                            intent.putExtra("enter_from_record", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }, 600);

                    windowRecordButton.setEnabled(true);
                } else {
                    // Restarts on the already-running service. recording becomes true at the tap,
                    // and the "start_record" broadcast is sent after the 3000 ms countdown.
                    recording = true;
                    windowRecordButton.setEnabled(false);
                    startCountdown();

                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                            LocalBroadcastManager.getInstance(ScreenRecordActivityByQ.this)
                                    .sendBroadcast(new Intent("start_record"));
                            buttonIcon.setImageResource(R.drawable.screen_record_start);
                            buttonText.setText("Stop Record");
                            MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_start");
                        }
                    }, 3000);
                }
            }
        } else if (i == R.id.btn_back) {
            // While recording or while the overlay is shown, the activity goes home instead of
            // finishing, so it stays alive; onDestroy would otherwise stop the service.
            if (recording || floatWindowManager != null) {
                goHome();
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        } else if (i == R.id.window_screen_record_btn) {
            windowMode = true;

            if(!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                requestMicPermission();
                return;
            }

            // Window mode needs PermissionUtils.isGrantedDrawOverlays() on M+. Both callbacks are empty, so after the
            // request the user taps again.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isGrantedDrawOverlays()) {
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

            if (!startPending) {
                try {
                    projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
                } catch (Exception e) {

                }
            } else {
                // Stops an overlay recording the same way as the overlay's stop button, including
                // the 600 ms delayed share screen.
                if (recording) {
                    screenRecordButton.setEnabled(true);

                    if(floatWindowManager != null && floatView != null) {
                        floatWindowManager.removeView(floatView);
                        floatWindowManager = null;
                        floatView = null;
                    }
                    elapsedMillis = -1000;
                    timerHandler.removeCallbacksAndMessages(null);
                    hideHandler.removeCallbacksAndMessages(null);
                    recording = false;
                    windowButtonIcon.setImageResource(R.drawable.screen_record_stop);
                    windowButtonText.setText("Start Record");
                    LocalBroadcastManager.getInstance(ScreenRecordActivityByQ.this)
                            .sendBroadcast(new Intent("stop_record"));

                    startRecordLayout.setVisibility(View.VISIBLE);
                    stopRecordLayout.setVisibility(View.GONE);
                    hiddenRecordLayout.setVisibility(View.GONE);

                    startPending = false;

                    MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_stop_p", "in_page");

                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ScreenRecordActivityByQ.this, ShareActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_output", ScreenRecordServiceByQ.savedFilePath);
                            intent.putExtra("enter_from_record", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }, 600);
                } else {
                    // Starts a window recording from the main screen. If the overlay was closed,
                    // it goes home and shows a new one. Otherwise it repeats the overlay start
                    // button's dock-and-start sequence.
                    screenRecordButton.setEnabled(false);
                    if (floatWindowManager == null && floatView == null) {
                        goHome();
                        showFloatWindow();
                    } else {
                        if (floatLayoutParams.x < ScreenUtils.getScreenWidth() / 2 - floatView.getWidth()) {
                            floatLayoutParams.x = 0;
                        } else {
                            floatLayoutParams.x = ScreenUtils.getScreenWidth();
                        }
                        if (floatWindowManager != null) {
                            floatWindowManager.updateViewLayout(floatView, floatLayoutParams);
                        }
                        stopRecordLayout.setAlpha(0.5f);
                        hiddenRecordLayout.setAlpha(0.5f);
                        startRecordLayout.setVisibility(View.GONE);
                        stopRecordLayout.setVisibility(View.GONE);
                        hiddenRecordLayout.setVisibility(View.VISIBLE);

                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!recording) {
                                    recording = true;
                                    LocalBroadcastManager.getInstance(ScreenRecordActivityByQ.this)
                                            .sendBroadcast(new Intent("start_record"));
                                    windowButtonIcon.setImageResource(R.drawable.screen_record_start);
                                    windowButtonText.setText("Stop Record");
                                    MobclickAgent.onEvent(ScreenRecordActivityByQ.this, "screen_record_click_start");
                                    timerHandler.sendEmptyMessage(0);
                                }
                            }
                        }, 100);
                    }
                }
            }
        } else if (i == R.id.notification_btn) {
            // Opens the same notification settings target as the tip dialog, with the same
            // fallback.
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra("android.intent.extra.CHANNEL_ID", "cool_video_screen_record");
                } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                }
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        } else if (i == R.id.settings) {
            // From the main screen the settings always appear as a dialog.
            fromWindowSettings = false;
            showSettingsDialog();
        }
    }

    /**
     * Picks the tablet or phone layout, captures display metrics, wires the buttons and registers
     * recordStateReceiver. The notification button is hidden when notifications are already
     * enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(ConfigUtils.isTablet()) {
            setContentView(R.layout.activity_screenrecord_tab);
        } else {
            setContentView(R.layout.activity_screenrecord);
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        screenRecordButton = findViewById(R.id.screen_record_btn);
        screenRecordButton.setOnClickListener(this);

        windowRecordButton = findViewById(R.id.window_screen_record_btn);
        windowRecordButton.setOnClickListener(this);

        buttonIcon = findViewById(R.id.btn_icon);
        buttonText = findViewById(R.id.btn_text);

        windowButtonIcon = findViewById(R.id.window_btn_icon);
        windowButtonText = findViewById(R.id.window_btn_text);

        notificationButton = findViewById(R.id.notification_btn);
        notificationButton.setOnClickListener(this);
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            notificationButton.setVisibility(View.GONE);
        }

        countdownText = findViewById(R.id.countdown_text);

        settingsEntryButton = findViewById(R.id.settings);
        settingsEntryButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("stop_record_state");
        filter.addAction("error");
        filter.addAction("record_edit");
        LocalBroadcastManager.getInstance(this).registerReceiver(recordStateReceiver, filter);

        // Drops the window's background drawable.
        getWindow().setBackgroundDrawable(null);
    }

    private ImageView settingsEntryButton;

    /**
     * Unregisters the receiver and asks ScreenRecordServiceByQ to stop, so destroying the activity
     * also ends the service. Exceptions are swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(recordStateReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(recordStateReceiver);
            }
            Intent intent = new Intent(this, ScreenRecordServiceByQ.class);
            stopService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The back key behaves like the back button and returns true, which keeps the default back
     * handling from finishing the activity while recording or while the overlay is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (recording || floatWindowManager != null) {
                    goHome();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to MobclickAgent as analytics session events.
        MobclickAgent.onPause(ScreenRecordActivityByQ.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(ScreenRecordActivityByQ.this);

        // Hides the notification button once notifications are enabled, for example after
        // returning from settings; nothing here shows it again.
        try {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                notificationButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }
}
