/*
 * Shows the saved photo or video after capture or editing and lets the user send it on. The path
 * comes from the launching intent, or from a stored preference when the intent has none. Meanwhile
 * a background thread rebuilds the shared ConfigUtils app list and sets one flag per target
 * package. Clicks read those flags to either open a chooser limited to one package or show a
 * not-installed toast. Both share paths build the stream URI the same way, and every exit finishes
 * with the same exit animation, two of them after a local RECEIVER_FINISH_ACTIVITY broadcast.
 */
package com.base.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.s9.camera.R;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {
    private ImageView backUpButton;
    private ImageView backHomeButton;
    private FrameLayout reeditLayout;
    private FrameLayout doneLayout;
    private ImageView profileImage;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout moreShareButton;

    /**
     * Tag for the debug logs in getImageContentUri; getClass().getName() gives the fully qualified
     * class name.
     */
    private String logTag = getClass().getName();
    /**
     * Path of the media file to show and share. It is null when neither the intent extra nor the
     * preference supplies one; in that case more-share shows an error toast and the package
     * buttons do nothing.
     */
    private String outputPath;
    private Bitmap bitmap;

    /**
     * Time of the last handled click in milliseconds. It starts at 0, so the first click always
     * passes the one-second check.
     */
    private long lastClickTime;
    /**
     * These flags are written by checkInstalledApps on a background thread and read in onClick on
     * the UI thread. Each stays false until the scan finds its package, and all are reset in
     * onDestroy.
     */
    private boolean hasFacebook;
    private boolean hasInstagram;
    private boolean hasTwitter;
    private boolean hasWhatsapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the platform throws if content
        // has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        findViews();
        setupViews();
        // The installed-app scan runs off the UI thread. Until it sets the flags, every share
        // button behaves as if its app were missing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkInstalledApps();
            }
        }).start();
        // Clearing the window background leaves only the layout to draw behind the content.
        getWindow().setBackgroundDrawable(null);
    }

    public void findViews() {
        // The extra may be absent; setupViews then falls back to the stored preference.
        outputPath = getIntent().getStringExtra("extra_output");
        backUpButton = (ImageView) findViewById(R.id.back_up);
        backHomeButton = (ImageView) findViewById(R.id.back_to_home);
        reeditLayout = (FrameLayout) findViewById(R.id.rl_reedit);
        doneLayout = (FrameLayout) findViewById(R.id.rl_done);

        profileImage = (ImageView) findViewById(R.id.profile_image);

        instagramButton = (LinearLayout) findViewById(R.id.instagram);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);
        moreShareButton = (LinearLayout) findViewById(R.id.more_share);
    }

    public void setupViews() {
        if (outputPath != null) {
            try {
                // Both Glide caches are skipped, so the file is read fresh rather than shown from
                // an earlier image cached under the same path. Load failures are swallowed and
                // leave the preview empty.
                Glide.with(this).load(outputPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(profileImage);
            } catch (Exception e) {
            }
        } else {
            // Used when the intent carried no path: the last path stored under edit_extra_output.
            // If that is missing too, the preview stays blank, but the click listeners below are
            // still set.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            outputPath = prefs.getString("edit_extra_output", null);
            if (outputPath != null) {
                try {
                    Glide.with(this).load(outputPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(profileImage);
                } catch (Exception e) {
                }
            }
        }

        backUpButton.setOnClickListener(this);
        backHomeButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        reeditLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds the shared ConfigUtils.appInfoList and turns it into the four has-flags. Matching
     * uses contains, so a package whose name includes the target string also counts, and flags are
     * only ever set to true here. Exceptions and OutOfMemoryError are swallowed, leaving any unset
     * flags false.
     */
    public void checkInstalledApps() {
        try {
            if (ConfigUtils.appInfoList != null && ConfigUtils.appInfoList.size() > 0) {
                // Clearing empties the old list object itself, so any other holder of that same
                // list sees it emptied before the new list replaces it.
                ConfigUtils.appInfoList.clear();
            }
            ConfigUtils.appInfoList = ConfigUtils.getAppInfoList(getApplicationContext());
            if (ConfigUtils.appInfoList != null && ConfigUtils.appInfoList.size() > 0) {
                for (AppInfo appInfo : ConfigUtils.appInfoList) {
                    String packageName = appInfo.getPackageName();
                    if (packageName.contains("com.facebook.katana")) {
                        hasFacebook = true;
                    }

                    if (packageName.contains("com.instagram.android")) {
                        hasInstagram = true;
                    }

                    if (packageName.contains("com.twitter.android")) {
                        hasTwitter = true;
                    }

                    if (packageName.contains("com.whatsapp")) {
                        hasWhatsapp = true;
                    }
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    // Clicks within a second of the last handled one are ignored
    @Override
    public void onClick(View v) {
        if (v == backUpButton) {
            // Example: a click handled at t=5000 ms sets lastClickTime. A tap at 5800 gives 800,
            // which is not over 1000, so it is dropped; a tap at 6200 gives 1200 and finishes the
            // screen.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == backHomeButton) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                // The local broadcast reaches only receivers in this process registered for
                // RECEIVER_FINISH_ACTIVITY, and it is sent before this screen finishes.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("RECEIVER_FINISH_ACTIVITY"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == reeditLayout) {
            // Re-edit only closes this screen, returning to whatever activity lies beneath it.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == doneLayout) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("RECEIVER_FINISH_ACTIVITY"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == profileImage) {
            // Opens VideoActivity with outputPath, which may be null, without the click-time check
            // and without updating lastClickTime.
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("saved_media_file", outputPath);
            startActivity(intent);
        } else if (v == instagramButton) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                // The flag comes from the background scan, so a tap before the scan ends shows the
                // toast even if the app is present.
                if (hasInstagram) {
                    shareToPackage("com.instagram.android");
                } else {
                    try {
                        ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == twitterButton) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                if (hasTwitter) {
                    shareToPackage("com.twitter.android");
                } else {
                    try {
                        ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == whatsappButton) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                if (hasWhatsapp) {
                    shareToPackage("com.whatsapp");
                } else {
                    try {
                        ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == facebookButton) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                if (hasFacebook) {
                    shareToPackage("com.facebook.katana");
                } else {
                    try {
                        ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == moreShareButton) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                // Same type and URI logic as shareToPackage, but with no target package, so the
                // chooser lists every app that accepts ACTION_SEND for this type.
                Uri uri = null;
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = outputPath != null ? new File(outputPath) : null;
                if (file != null && file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setType(SaveBitmapUtils.isImage(outputPath) ? "image/*" : "video/*");
                        uri = getImageContentUri(file);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        intent.setType(SaveBitmapUtils.isImage(outputPath) ? "image/*" : "video/*");
                        uri = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "Share"));
                } else {
                    try {
                        ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Maps a file to a MediaStore content URI. It looks in the images or video table, chosen by
     * SaveBitmapUtils.isImage, for the row whose DATA equals the absolute path, and returns the
     * table URI with the row ID appended; ID 42 gives the table URI followed by /42. With no row
     * it inserts one with only DATA set and returns the URI from insert. It returns null when the
     * file does not exist.
     */
    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Uri table = SaveBitmapUtils.isImage(filePath) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The _ID and DATA constants come from MediaStore.Video but are the shared media column
        // names, so the same query also works on the images table.
        Cursor cursor = getContentResolver().query(table,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            Log.d(logTag, "getImageContentUri: imageFile 1= " + imageFile);
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = table;
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                Log.d(logTag, "getImageContentUri: imageFile 2= " + imageFile);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return getContentResolver().insert(table, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Builds an ACTION_SEND for outputPath as the more-share branch does, then setPackage narrows
     * the chooser to the given package. Nothing happens when outputPath is null. When the file is
     * missing, the intent goes out with only subject and text. Any exception, such as no activity
     * to receive it, is printed and swallowed.
     */
    private void shareToPackage(String packageName) {
        Intent intent;
        Uri uri = null;

        try {
            if (outputPath != null) {
                intent = new Intent(Intent.ACTION_SEND);
                File file = new File(outputPath);
                if (file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setType(SaveBitmapUtils.isImage(outputPath) ? "image/*" : "video/*");
                        uri = getImageContentUri(file);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        intent.setType(SaveBitmapUtils.isImage(outputPath) ? "image/*" : "video/*");
                        uri = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the exit animation and consumes the event, with no click-time check
        // and no broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasFacebook = false;
        hasInstagram = false;
        hasTwitter = false;
        hasWhatsapp = false;
        if (profileImage != null) {
            Drawable profileImageDrawable = profileImage.getDrawable();

            if (profileImageDrawable != null) {
                // The drawable's callback and the view's background are cleared so they are
                // detached from the ImageView before the field is dropped.
                profileImageDrawable.setCallback(null);
            }

            profileImage.setBackground(null);
            profileImage = null;
        }
    }
}
