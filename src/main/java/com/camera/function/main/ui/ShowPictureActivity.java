/*
 * Shows a captured photo whose file path and rotation arrive as intent extras, and lets the user
 * keep it, discard it, share it or tap edit. initViews decodes the file, sizes the preview from
 * its aspect ratio and applies the EXIF rotation. It also starts a background scan whose
 * installed-app flags the share buttons read. The orientation listener, enabled only between
 * onResume and onPause, feeds handleOrientation, then updateRotationFromDisplay, then rotateImage,
 * which turns the held bitmap by the difference from the last applied angle. Leaving through
 * cancel or back while saved is false deletes the file and its MediaStore row.
 */
package com.camera.function.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.AppInfo;
import com.base.common.utils.ConfigUtils;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.util.AnimationUtils;
import com.camera.function.main.util.ScreenUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class ShowPictureActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout rootView;
    private FrameLayout bottomLayout;
    private ImageView imageView;

    private String imagePath;

    private LinearLayout buttonLayout;
    private FrameLayout cancelLayout;
    private FrameLayout saveLayout;
    private FrameLayout shareLayout;
    private FrameLayout editLayout;

    private ImageView cancelButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private ImageView editButton;
    private RotateLoading progressBar;

    /**
     * Chooses between the plain and the "_fs" icon sets, both at layout time and when the
     * save-done icon is shown.
     */
    private boolean fullScreen = false;

    /**
     * Rotated copy of the decoded photo that is shown in the preview; rotateImage replaces it on
     * each turn, and onDestroy recycles it.
     */
    private Bitmap bitmap;
    /**
     * Angle, in degrees, that the shown bitmap is currently turned by relative to its
     * EXIF-corrected form; rotateImage subtracts it from the new target to get the turn it still
     * has to apply.
     */
    private float imageRotation;
    /**
     * Rotation extra exactly as received, kept after imageRotation is reset, so rotateImage can
     * pick the scale type by how the photo was taken.
     */
    private float originalRotation;
    /**
     * Last device orientation accepted by handleOrientation, snapped to 0, 90, 180 or 270; it
     * starts at 0.
     */
    private int currentRotation;

    private OrientationEventListener orientationListener;

    /**
     * Set by the save button; while true, cancel and back leave the photo file in place instead of
     * deleting it.
     */
    private boolean saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);

        initViews();
        getWindow().setBackgroundDrawable(null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean("new_user_statistics", true)){
            MobclickAgent.onEvent(this, "newuser_operation_para", "enter-pic-preview");
        }
    }

    private void initViews() {
        // imagePath may be null when the extra is absent; the decode below is then skipped, but
        // the share, edit and delete paths still use it.
        imagePath = getIntent().getStringExtra("saved_image_file");
        imageRotation = getIntent().getIntExtra("saved_image_rotation", 0);
        originalRotation = imageRotation;

        // A 90 or 270 capture angle is treated as already matching the display, so no extra turn
        // is counted; originalRotation keeps the real value.
        if(imageRotation == 270){
            imageRotation = 0;
        } else if(imageRotation == 90){
            imageRotation = 0;
        }

        rootView = (FrameLayout) findViewById(R.id.root_view);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        imageView = (ImageView) findViewById(R.id.image);

        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        cancelLayout = (FrameLayout) findViewById(R.id.cancel_layout);
        saveLayout = (FrameLayout) findViewById(R.id.save_layout);
        shareLayout = (FrameLayout) findViewById(R.id.share_layout);
        editLayout = (FrameLayout) findViewById(R.id.edit_layout);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        saveButton = (ImageView) findViewById(R.id.btn_save);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        editButton = (ImageView) findViewById(R.id.btn_edit);
        progressBar = (RotateLoading) findViewById(R.id.progress_bar);

        rootView.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        AnimationUtils.startAnimation(buttonLayout, this, R.anim.fadein, 0);

        if(imagePath != null){
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if(bitmap != null){
                // Exact float comparison: 3000x4000 gives 0.75, which equals 3f/4f, and 4000x3000
                // gives the same float as 4f/3f. A size like 4000x2992 matches neither and falls
                // through to the full-screen branch.
                float aspect = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
                // Square photo: the view is screenWidth by screenWidth on a white background with
                // no bottom strip.
                if(aspect == 1){
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = ScreenUtils.screenWidth;
                    params.height = ScreenUtils.screenWidth;
                    imageView.setLayoutParams(params);

                    cancelButton.setImageResource(R.drawable.bg_exit_video);
                    saveButton.setImageResource(R.drawable.bg_save_video);
                    editButton.setImageResource(R.drawable.bg_edit_picture);
                    rootView.setBackgroundColor(0xffffffff);
                    bottomLayout.setBackground(null);
                    fullScreen = false;
                } else if(aspect == 4.0f / 3.0f || aspect == 3.0f / 4.0f){
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = ScreenUtils.screenWidth;
                    params.height = Math.round(ScreenUtils.screenWidth / 3f * 4f);
                    imageView.setLayoutParams(params);

                    cancelButton.setImageResource(R.drawable.bg_exit_video);
                    saveButton.setImageResource(R.drawable.bg_save_video);
                    editButton.setImageResource(R.drawable.bg_edit_picture);
                    rootView.setBackgroundColor(0xffffffff);
                    bottomLayout.setBackground(null);
                    fullScreen = false;
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = ScreenUtils.screenWidth;
                    params.height = ScreenUtils.screenHeight;
                    imageView.setLayoutParams(params);

                    cancelButton.setImageResource(R.drawable.bg_exit_video_fs);
                    saveButton.setImageResource(R.drawable.bg_save_video_fs);
                    editButton.setImageResource(R.drawable.bg_edit_picture_fs);
                    rootView.setBackgroundColor(0xffffffff);
                    bottomLayout.setBackgroundResource(R.drawable.ic_bottom_bg);
                    fullScreen = true;
                }

                // Stays 0 when the EXIF tag is missing, holds another value, or the file can't be
                // read, so the bitmap is then shown unturned.
                int rotation = 0;
                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Bakes the EXIF rotation into a new bitmap so later turns in rotateImage start
                // from the upright image.
                this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (this.bitmap != null) {
                    imageView.setImageBitmap(this.bitmap);
                }
            }
        }

        initShareButtons();
        // Created here but not enabled; onResume enables it and onPause disables it, so rotation
        // tracking runs only while the activity is in the foreground.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
            }
        };
    }

    /**
     * Applies only the difference between the target angle and imageRotation. For example, from 0
     * a target of 90 turns by 90, then a target of 270 turns by 180, then a target of 0 turns by
     * -270, which is the same as +90. Each call resamples the current bitmap, not the original.
     */
    private void rotateImage(final float rotation){
        // The scale type flips with the orientation parity. A sideways target on a sideways
        // capture, or an upright target on an upright capture, fills with CENTER_CROP; mixed cases
        // use CENTER_INSIDE.
        if(rotation == 90 || rotation == 270){
            if(originalRotation == 90 || originalRotation == 270){
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } else {
            if(originalRotation == 90 || originalRotation == 270){
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        float degree = rotation - imageRotation;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if(bitmap != null){
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(bitmap);
        }

        // Recorded even when bitmap is null, so the next call still computes its delta from this
        // angle.
        imageRotation = rotation;
    }

    private LinearLayout snackbar;
    private LinearLayout facebookButton;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout linkedinButton;
    private LinearLayout moreButton;
    private LinearLayout downButton;

    /**
     * Written by detectInstalledApps on a background thread and read by the click handlers on the
     * UI thread; until the scan finishes they stay false, and a tap shows the not-installed toast.
     */
    private boolean facebookInstalled;
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;
    private boolean linkedinInstalled;

    private void initShareButtons() {
        snackbar = (LinearLayout) findViewById(R.id.my_snackbar);
        instagramButton = (LinearLayout) findViewById(R.id.share_instagram);
        twitterButton = (LinearLayout) findViewById(R.id.share_twitter);
        whatsappButton = (LinearLayout) findViewById(R.id.share_whatsapp);
        facebookButton = (LinearLayout) findViewById(R.id.share_facebook);
        linkedinButton = (LinearLayout) findViewById(R.id.share_linkedin);
        moreButton = (LinearLayout) findViewById(R.id.share_more);
        downButton = (LinearLayout) findViewById(R.id.down_btn);

        // Makes the panel visible and then slides it down by its own height in 20 ms, ending in
        // GONE, so the share panel starts hidden. Its height is whatever the view reports at this
        // point in onCreate.
        snackbar.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
        animator.setDuration(20);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            snackbar.setVisibility(View.GONE);
        }
    });

        // The app list lookup runs off the UI thread; any exception is only printed, which leaves
        // every installed flag false.
        new Thread(new Runnable() {
            public void run() {
                try {
                    detectInstalledApps();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }).start();

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "facebook");
                // Each network button follows the same pattern: log the tap, then either send the
                // image straight to that package or show a toast when the scan did not find it.
                if (facebookInstalled) {
                    shareToPackage("com.facebook.katana");
                } else {
                    try {
                        Toast.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "instagram");
                if (instagramInstalled) {
                    shareToPackage("com.instagram.android");
                } else {
                    try {
                        Toast.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "twitter");
                if (twitterInstalled) {
                    shareToPackage("com.twitter.android");
                } else {
                    try {
                        Toast.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "whatsapp");
                if (whatsappInstalled) {
                    shareToPackage("com.whatsapp");
                } else {
                    try {
                        Toast.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowPictureActivity.this, "savepage_click_share_para", "linkedin");
                if (linkedinInstalled) {
                    shareToPackage("com.linkedin.android");
                } else {
                    try {
                        Toast.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(ShowPictureActivity.this, "review_click_share");
                try {
                    Intent shareIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    // imagePath must be non-null here, because new File(null) throws a
                    // NullPointerException that the catch below does not handle. If the file is
                    // missing, the intent is still sent without a stream or type.
                    File file = new File(imagePath);
                    if(file.exists() && file.isFile()){
                        if (Build.VERSION.SDK_INT >= 24) {
                            shareIntent.setType("image/*");
                            Uri imageUri = toContentUri(file);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        } else {
                            shareIntent.setType("image/*");
                            Uri imageUri = Uri.fromFile(file);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        }
                    }

                    shareIntent.putExtra(
                            android.content.Intent.EXTRA_SUBJECT, getResources()
                                    .getString(R.string.image_share));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same slide-down as the other close paths: move by the panel height over 350 ms,
                // then set it GONE when the animation ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar
                        .getHeight());
                animator.setDuration(350);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Message 0 is posted 500 ms after a save tap; it stops the spinner, shows the done icon that
     * matches fullScreen, and closes the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(progressBar != null) {
                    progressBar.stop();
                }
                if(saveButton != null) {
                    saveButton.setVisibility(View.VISIBLE);
                    if (fullScreen) {
                        saveButton.setImageResource(R.drawable.bg_save_video_done_fs);
                    } else {
                        saveButton.setImageResource(R.drawable.bg_save_video_done);
                    }
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                // Tapping the background only closes an open share panel; with the panel hidden it
                // does nothing.
                if(snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbar.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case R.id.cancel_layout:
                // Discarding an unsaved photo removes its MediaStore row and deletes the file
                // before the activity closes.
                if(!saved){
                    deleteFromMediaStore();
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                if (sp.getBoolean("new_user_statistics", true)){
                    MobclickAgent.onEvent(this, "newuser_operation_para", "pic-preview-back");
                }
                break;
            case R.id.save_layout:
                // A second tap on an already saved photo finishes at once, then still runs the
                // steps below.
                if(saved) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                // Marks the photo as kept, so later exits skip deletion. It disables the button
                // and swaps the icon for the spinner until the handler message arrives.
                saved = true;
                saveLayout.setEnabled(false);
                saveButton.setVisibility(View.GONE);
                progressBar.start();
                handler.sendEmptyMessageDelayed(0, 500);
                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(this);
                if (sp1.getBoolean("new_user_statistics", true)){
                    MobclickAgent.onEvent(this, "newuser_operation_para", "pic-preview-save");
                }
                break;
            case R.id.share_layout:
                MobclickAgent.onEvent(this, "review_click_share");
                snackbar.setVisibility(View.VISIBLE);
                // Slides the panel up from one panel height below its resting place to 0 over 350
                // ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", snackbar.getHeight(), 0);
                animator.setDuration(350);
                animator.start();
                sp1 = PreferenceManager.getDefaultSharedPreferences(this);
                if (sp1.getBoolean("new_user_statistics", true)){
                    MobclickAgent.onEvent(this, "newuser_operation_para", "pic-preview-share");
                }
                break;
            case R.id.edit_layout:
                // Edit returns early unless the path contains a known image extension.
                if(!isImageFile(imagePath)){
                    return;
                }
                // Builds a timestamped .jpg path in DCIM/"s9 camera", creating the folder first if
                // it doesn't exist.
                String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + File.separator + "s9 camera";
                File dirFile = new File(saveDir);
                if(!dirFile.exists()){
                    dirFile.mkdirs();
                }
                String savePath = new File(dirFile, System.currentTimeMillis() + ".jpg").getAbsolutePath();
                MobclickAgent.onEvent(this, "picture_preview_click_edit");

                sp1 = PreferenceManager.getDefaultSharedPreferences(this);
                if (sp1.getBoolean("new_user_statistics", true)){
                    MobclickAgent.onEvent(this, "newuser_operation_para", "pic-preview-edit");
                }
                break;
        }
    }

    /**
     * Matches any of the listed extensions anywhere in the path, not only at the end, so
     * "a.jpg.txt" returns true. A null path throws a NullPointerException.
     */
    private boolean isImageFile(String filePath){
        String[] suffix = new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF"};
        boolean result = false;
        for (int i = 0; i < suffix.length; i++) {
            if (filePath.contains(suffix[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void shareToPackage(String packageName){
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        File file = new File(imagePath);
        if(file.exists() && file.isFile()){
            if (Build.VERSION.SDK_INT >= 24) {
                share.setType("image/*");
                Uri imageUri = toContentUri(file);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                share.setType("image/*");
                Uri imageUri = Uri.fromFile(file);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        }

        share.putExtra(Intent.EXTRA_SUBJECT, "Share");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.setPackage(packageName);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Sets a flag for each known package name that appears as a substring of an installed package,
     * so "com.whatsapp.w4b" also sets whatsappInstalled. Flags are only ever set to true here,
     * never cleared.
     */
    public void detectInstalledApps() {
        // ConfigUtils.appInfoList is a shared static list that this call clears and replaces.
        if (ConfigUtils.appInfoList != null && ConfigUtils.appInfoList.size() > 0) {
            ConfigUtils.appInfoList.clear();
        }
        // Replaces the shared static list with a fresh result, so any other reader of
        // ConfigUtils.appInfoList sees this call's result afterwards.
        ConfigUtils.appInfoList = ConfigUtils.getAppInfoList(getApplicationContext());
        if (ConfigUtils.appInfoList != null && ConfigUtils.appInfoList.size() > 0) {
            for (AppInfo localAppsInfos : ConfigUtils.appInfoList) {
                if (localAppsInfos.getPackageName().contains("com.facebook.katana")) {
                    facebookInstalled = true;
                }
                if (localAppsInfos.getPackageName().contains("com.instagram.android")) {
                    instagramInstalled = true;
                }
                if (localAppsInfos.getPackageName().contains("com.twitter.android")) {
                    twitterInstalled = true;
                }
                if (localAppsInfos.getPackageName().contains("com.whatsapp")) {
                    whatsappInstalled = true;
                }
                if (localAppsInfos.getPackageName().contains("com.linkedin.android")) {
                    linkedinInstalled = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShowPictureActivity");
        MobclickAgent.onResume(this);
        try {
            // Starts delivering sensor angles to handleOrientation; the catch only logs a failure.
            orientationListener.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShowPictureActivity");
        MobclickAgent.onPause(this);
        try {
            // Stops orientation callbacks while the activity is not in the foreground.
            orientationListener.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview pixels; the null check and the isRecycled check keep a second
        // recycle from running.
        if(bitmap != null){
            if(!bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open share panel first. Otherwise it behaves like the cancel button,
        // including deleting an unsaved photo, and returns true so the default back handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                animator.setDuration(350);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                    }
                });
            } else {
                if(!saved) {
                    deleteFromMediaStore();
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                if (sp.getBoolean("new_user_statistics", true)){
                    MobclickAgent.onEvent(this, "newuser_operation_para", "pic-preview-back");
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Uri toContentUri(File paramFile) {
        String str = paramFile.getAbsolutePath();
        Cursor localCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"},
                "_data=? ",
                new String[]{str}, null);
        if (localCursor != null && localCursor.moveToFirst()) {
            int i = localCursor.getInt(localCursor
                    .getColumnIndex("_id"));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            localCursor.close();
            return Uri.withAppendedPath(baseUri, "" + i);
        } else if (paramFile.exists()) {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("_data", str);
            return getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    localContentValues);
        }
        return null;
    }

    /**
     * Walks every external image row and deletes the first one whose DATA equals the file path. It
     * then asks the media scanner to rescan that path and deletes the file. The whole method does
     * nothing if the file is already gone.
     */
    private void deleteFromMediaStore() {
        File file = new File(imagePath);
        if (file.exists()) {
            String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    // Rows with a null DATA value or a different path are skipped; the loop stops
                    // after the first match is deleted.
                    if (path == null || !path.equals(file.getPath())) {
                        continue;
                    }
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.ImageColumns._ID + "=" + id, null);
                    break;
                }
                cursor.close();
            }
            // Nothing keeps a reference to this object; it works through the connection callbacks
            // alone.
            new MediaScanner(getApplicationContext(), file.getPath());
            file.delete();
        }
    }

    /**
     * Connects to the media scanner on construction, scans the single path once connected, and
     * disconnects when that scan completes.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanner;
        private String path;

        public MediaScanner(Context ctx, String path){
            this.path = path;
            mediaScanner = new MediaScannerConnection(ctx, MediaScanner.this);
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mediaScanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }
    }

    /**
     * Ignores moves of 60 degrees or less from currentRotation, measured the short way around the
     * circle. From 0, a reading of 300 gives a delta of 60 and is ignored, while 290 gives 70. A
     * reading of 290 snaps by (290+45)/90*90 to 270.
     */
    public void handleOrientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int delta = Math.abs(orientation - currentRotation);
        // Wraps the gap across 0/360: with currentRotation 0, a reading of 350 gives a raw delta
        // of 350, which becomes 10.
        if (delta > 180) {
            delta = 360 - delta;
        }
        if (delta > 60) {
            orientation = (orientation + 45) / 90 * 90;
            // A reading near 360 rounds up to 360, so the modulo maps it back to 0. For example,
            // from 90 a reading of 320 gives (365)/90*90 = 360, which becomes 0.
            orientation = orientation % 360;
            if (orientation != currentRotation) {
                currentRotation = orientation;
                updateRotationFromDisplay();
            }
        }
    }

    public void updateRotationFromDisplay() {
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Adds the display's own rotation to the device angle, then negates the sum mod 360 to get
        // the counter-turn for the image. For example, a device angle of 90 on a display at
        // ROTATION_0 gives 90, then 270, so rotateImage(270) is called.
        degrees = (currentRotation + degrees) % 360;
        degrees = (360 - degrees) % 360;

        rotateImage(degrees);
    }
}
