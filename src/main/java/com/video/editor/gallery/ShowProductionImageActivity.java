/*
 * Shows saved media paths as a horizontal card carousel and acts on the card in focus: favorite,
 * share, delete, edit, details, burst view and video playback. onCreate calls initViews, which
 * builds the list, adapter and CardScaleHelper from the intent, and then bindClickListeners, which
 * uses those views. Each action takes the helper's index, or the intent's select_position until a
 * scroll first settles, and several store the chosen path in the shared currentPath that
 * shareToPackage reads. Deletes run on an AsyncTask and finish in onActivityResult when consent is
 * needed. Favorites sit in a static list that onStop saves to SQLite.
 */
package com.video.editor.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.VideoActivity;
import com.base.common.utils.CameraDialogUtils;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.image.singleselector.BurstActivity;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.gallery.adapter.CardAdapter;
import com.video.editor.gallery.database.DataBaseHelper;
import com.video.editor.gallery.entry.DataHolder;
import com.video.editor.gallery.entry.Image;
import com.video.editor.gallery.utils.DensityUtil;
import com.video.editor.gallery.utils.ImageSingleSelectorUtils;
import com.video.editor.gallery.view.CardScaleHelper;
import com.video.editor.gallery.view.PhotoLinearLayoutManager;
import com.video.editor.gallery.view.SpeedRecyclerView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ShowProductionImageActivity extends AppCompatActivity
{
    /**
     * Path of the card most recently resolved by an action, an icon refresh or the play broadcast.
     * Many places overwrite it, and it is the only input shareToPackage uses, so any new writer
     * changes what the single-app share buttons send.
     */
    private String currentPath;

    /**
     * Horizontal carousel. After a removal or an insertion its adapter is set again and the scale
     * helper is reattached, so the helper's index matches the new list.
     */
    private SpeedRecyclerView recyclerView;
    /**
     * Top-bar area whose click handler does exactly what albumButton's handler does; a change to
     * one has to be made to both.
     */
    private RelativeLayout backUpGalleryLayout;

    private LinearLayout backToMainButton;
    private LinearLayout albumButton;
    private LinearLayout favoriteButton;
    private LinearLayout shareButton;
    private LinearLayout deleteButton;
    private LinearLayout editButton;
    private LinearLayout detailButton;
    private LinearLayout rateButton;
    private ImageView rateImage;
    private ImageView favoriteIcon;

    private ImageView editIcon;

    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout moreShareButton;
    private LinearLayout lineButton;
    private LinearLayout snapchatButton;
    private LinearLayout tiktokButton;
    private LinearLayout tumblrButton;
    private LinearLayout youtubeButton;
    private LinearLayout downButton;

    private LinearLayout snackbarLayout;

    private ImageView backToMainIcon;

    /**
     * Created in initViews with inJustDecodeBounds set, so every decode through it fills only
     * outWidth and outHeight for the details dialog. The same instance is reused for each details
     * request.
     */
    private BitmapFactory.Options decodeOptions;

    private Calendar calendar;
    /**
     * Created on each onResume unless the Huawei SDK 24+ case applies; cancelled and dropped in
     * onDestroy.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * One timestamp shared by the debounced listeners. Once any of them passes the 500 ms check
     * and finishes, every debounced button ignores clicks for the next 500 ms. The burst button
     * and the dialog buttons do not use it.
     */
    private long lastClickTime;

    /**
     * Scratch File reused by the delete task, restoreEditedPath and addNewImagePath. Each of them
     * sets it before reading it, so its value carries no meaning from one to the next.
     */
    private File currentFile;
    /**
     * Replaced in initViews by the list from DataHolder.getData, and the adapter is built on it.
     * Removals, and insertions at index 0, are made on this list and then passed back to the
     * adapter with setPaths.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private PhotoLinearLayoutManager layoutManager;
    /**
     * Holds the index of the card treated as current. It is null until initViews runs, which is
     * why the icon refresh methods check it. After a list change it gets a new index and is
     * attached again.
     */
    private CardScaleHelper scaleHelper = null;
    private CardAdapter adapter;
    /**
     * Records which screen opened this one. A null value is treated as "select_image_from_main",
     * which also reverses the list.
     */
    private String selectFrom = null;
    /**
     * The intent's select_position, 0 by default. While a fallback flag is set, the matching
     * action uses this index whatever the helper reports.
     */
    private int selectedPosition = 0;
    /**
     * Set after a successful delete. Together with favoriteChanged it decides whether leaving
     * through the album controls or the back key sends the reload_image_from_sdcard broadcast.
     */
    private boolean needReload = false;
    private boolean favoriteChanged;
    /**
     * Folder passed to ImageSingleSelectorUtils.openSelector whenever this screen hands over to
     * the selector.
     */
    private String imageFolderPath;
    private Intent intent;
    /**
     * Read from preferences in onCreate and compared with 2 and 20 to decide whether the rate
     * dialog opens by itself.
     */
    private int enterCount;

    /**
     * These fields are filled by the details dialog's MediaStore lookup. They are not cleared
     * between requests, so any field the cursor loop leaves unset keeps the value from an earlier
     * card.
     */
    private String dateTaken;
    private String imageWidth;
    private String imageHeight;
    private long mediaDuration;
    private String fileSize;
    private String filePath;
    private String displayName;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Formats sizes with one decimal place. Example: 1,572,864 bytes is 1536 KB, which is above
     * 1024, so the dialog shows 1.5 MB.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");

    /**
     * Shown only when the current path contains "video_burst_". It is found last in initViews, so
     * it stays null until then.
     */
    private LinearLayout burstButton;

    private FrameLayout editIconBg;

    /**
     * Set on the AsyncTask's worker thread when the delete throws RecoverableSecurityException,
     * then read and cleared in onPostExecute on the main thread.
     */
    private boolean securityRequestPending = false;
    /**
     * Path being inserted by restoreEditedPath or addNewImagePath. When the .jpg file is missing,
     * it holds the .png variant that was tried.
     */
    private String pendingPath;
    /**
     * The exception whose user action supplies the IntentSender for the consent request.
     */
    private RecoverableSecurityException pendingSecurityException;
    /**
     * Card index chosen at the delete click. On success, onPostExecute removes this index from
     * imagePaths.
     */
    private int pendingIndex;

    /**
     * Index and path that onActivityResult uses to finish a delete after consent. The index is
     * worked out again from the path there.
     */
    private int lastDeleteIndex = -1;
    private String lastDeletePath;

    // Until the first scroll settles, actions use the position passed in the intent.
    private boolean deleteFallbackEnabled = true;
    /**
     * While a flag is set, the ternary that reads it always yields selectedPosition. With
     * select_position 3, a helper index of 3 and a helper index of 0 both give 3. The scroll
     * listener clears all eight flags together, and each flag guards one reader.
     */
    private boolean collectFallbackEnabled = true;
    private boolean shareFallbackEnabled = true;
    private boolean infoFallbackEnabled = true;
    private boolean editFallbackEnabled = true;
    private boolean playFallbackEnabled = true;
    private boolean favoriteFallbackEnabled = true;
    private boolean editIconFallbackEnabled = true;

    /**
     * Attaches every click handler. It dereferences view fields found in initViews, so it must run
     * after initViews, as onCreate does. Most handlers share the lastClickTime debounce and
     * resolve the current card the same way before acting.
     */
    private void bindClickListeners()
    {
        // Leaves this screen. When opened from the gallery it finishes and may ask the gallery to
        // reload; otherwise it opens the selector on imageFolderPath and then finishes.
        backUpGalleryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Example: an accepted click at t=10,000 ms blocks every debounced button up to
                // and including t=10,500 ms.
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");
                // initViews writes this preference from selectFrom, so it records how this screen
                // was entered.
                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false))
                {
                    // is_reload_image_from_sdcard records which way this screen was left. It is
                    // written on both paths.
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                            .putBoolean("is_reload_image_from_sdcard", true).apply();
                    if (needReload || favoriteChanged)
                    {
                        // The reload broadcast goes out only when a delete or a favorite change
                        // has happened on this screen.
                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                    }
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                else
                {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                            .putBoolean("is_reload_image_from_sdcard", false).apply();
                    // The selector is opened before finish, and the screen change uses the
                    // slide-in animation rather than the exit one.
                    ImageSingleSelectorUtils.openSelector(ShowProductionImageActivity.this,
                            1, true, 0, imageFolderPath);
                    finish();
                    overridePendingTransition(R.anim.activity_in, 0);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Home button. It always broadcasts finish_activity before finishing. With the
        // notification preference set, it then also broadcasts start_main_activity.
        backToMainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("notification", false))
                {
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                    // start_main_activity is sent after this screen's finish call, so the request
                    // for the main screen comes after the finish requests.
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("start_main_activity"));
                }
                else
                {
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Runs the same steps as the back-up-gallery handler.
        albumButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_album");
                if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_select_image_from_gallery", false))
                {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                            .putBoolean("is_reload_image_from_sdcard", true).apply();

                    if (needReload || favoriteChanged)
                    {
                        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                    }
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                else
                {
                    PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                            .putBoolean("is_reload_image_from_sdcard", false).apply();
                    ImageSingleSelectorUtils.openSelector(ShowProductionImageActivity.this,
                            1, true, 0, imageFolderPath);
                    finish();
                    overridePendingTransition(R.anim.activity_in, 0);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Toggles the current card in the static favorites list. The card's row is found by
        // scanning the whole MediaStore table and comparing DATA with the path. A card already in
        // the list is removed. Otherwise a new Image with the row's date and duration is added,
        // the icon is switched and animated, and a toast confirms it.
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                try
                {
                    MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_clikc_collect");
                    Image image = new Image();
                    // The position rule used by the actions: the helper's index, or
                    // selectedPosition while the flag is set.
                    int picturePosition = scaleHelper.getCurrentItemPos();
                    if (collectFallbackEnabled)
                    {
                        picturePosition = (picturePosition == selectedPosition) ? picturePosition : selectedPosition;
                    }

                    // An out-of-range index does nothing here, not even a toast.
                    if (picturePosition >= 0 && picturePosition < imagePaths.size())
                    {
                        // The resolved path is also written to currentPath, so a later single-app
                        // share acts on this card.
                        currentPath = imagePaths.get(picturePosition);
                        image.setPath(currentPath);

                        // The image branch takes every path that is an image or is not a normal
                        // edit video. Only a non-image normal edit video takes the video branch.
                        // The same test separates images from videos throughout the class.
                        if (SaveBitmapUtils.isImage(currentPath) || !SaveBitmapUtils.isNormalEditVideo(currentPath))
                        {
                            long dateTaken = 0;
                            String[] queryProjection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                            // No selection is given, so every image row is read. The loop does not
                            // stop at a match, so the last matching row's DATE_ADDED wins, and the
                            // value stays 0 when no row matches.
                            Cursor queryCursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, queryProjection, null, null, null);
                            File file = new File(currentPath);
                            if (queryCursor != null)
                            {
                                while (queryCursor.moveToNext())
                                {
                                    String path = queryCursor.getString(queryCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (path.equals(file.getPath()))
                                    {
                                        dateTaken = queryCursor.getLong(queryCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                    }
                                }
                                queryCursor.close();
                            }
                            // The empty case and the non-empty case end the same way; the
                            // non-empty case only checks first for an existing entry.
                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0)
                            {
                                int size = ImageSingleSelectorUtils.favoriteImages.size();
                                for (int i = 0; i < size; i++)
                                {
                                    if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath))
                                    {
                                        // Returning right after the removal stops the loop from
                                        // reading past the shortened list. This path also skips
                                        // the lastClickTime update at the end.
                                        ImageSingleSelectorUtils.favoriteImages.remove(i);
                                        favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                        // A removal changes the favorites as much as an addition,
                                        // so leaving sends the reload broadcast.
                                        favoriteChanged = true;
                                        return;
                                    }
                                }
                                // Images are stored with duration 0; only the video branch records
                                // a duration.
                                image.setTime(dateTaken);
                                image.setDuration(0);
                                // The new entry is appended at the end of the static list, which
                                // onStop later writes to the table in this order.
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                favoriteChanged = true;
                                playFavoriteAnimation();
                                // The toast is attached to the decor view of whichever activity is
                                // on top.
                                ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        "Added to \"My Favorites\" folder", ToastDialogUtils.Toast_LENGTH);
                            }
                            else
                            {
                                image.setTime(dateTaken);
                                image.setDuration(0);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                favoriteChanged = true;
                                playFavoriteAnimation();
                                ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        "Added to \"My Favorites\" folder", ToastDialogUtils.Toast_LENGTH);
                            }
                        }
                        else
                        {
                            // Videos read DURATION as well as DATE_ADDED from the video table,
                            // with the same lookup that reads every row.
                            long dateTaken = 0;
                            long duration = 0;
                            String[] queryProjection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
                            Cursor queryCursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryProjection, null, null, null);
                            File file = new File(currentPath);
                            if (queryCursor != null)
                            {
                                while (queryCursor.moveToNext())
                                {
                                    String path = queryCursor.getString(queryCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    if (path.equals(file.getPath()))
                                    {
                                        dateTaken = queryCursor.getLong(queryCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                        duration = queryCursor.getLong(queryCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    }
                                }
                                queryCursor.close();
                            }
                            // Same remove-or-add logic as the image branch, keeping the duration.
                            if (ImageSingleSelectorUtils.favoriteImages.size() > 0)
                            {
                                int size = ImageSingleSelectorUtils.favoriteImages.size();
                                for (int i = 0; i < size; i++)
                                {
                                    if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath))
                                    {
                                        ImageSingleSelectorUtils.favoriteImages.remove(i);
                                        favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                        favoriteChanged = true;
                                        return;
                                    }
                                }
                                image.setTime(dateTaken);
                                image.setDuration(duration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                favoriteChanged = true;
                                playFavoriteAnimation();
                                ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        "Added to \"My Favorites\" folder", ToastDialogUtils.Toast_LENGTH);
                            }
                            else
                            {
                                image.setTime(dateTaken);
                                image.setDuration(duration);
                                ImageSingleSelectorUtils.favoriteImages.add(image);
                                favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                favoriteChanged = true;
                                playFavoriteAnimation();
                                ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                        "Added to \"My Favorites\" folder", ToastDialogUtils.Toast_LENGTH);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // The single-app share buttons do not resolve the card themselves. shareToPackage acts on
        // currentPath as it was last set, most often by the icon refreshes after a scroll or in
        // onResume.
        facebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "facebook");
                shareToPackage("com.facebook.katana");
                lastClickTime = System.currentTimeMillis();
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "instagram");
                shareToPackage("com.instagram.android");
                lastClickTime = System.currentTimeMillis();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "twitter");
                shareToPackage("com.twitter.android");
                lastClickTime = System.currentTimeMillis();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "whatsapp");
                shareToPackage("com.whatsapp");
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Unlike the single-app buttons, this handler resolves the card itself and offers every
        // app that accepts the send intent.
        moreShareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "more");
                int picturePosition = scaleHelper.getCurrentItemPos();
                if (shareFallbackEnabled)
                {
                    picturePosition = (picturePosition == selectedPosition) ? picturePosition : selectedPosition;
                }

                try
                {
                    if (picturePosition >= 0 && picturePosition < imagePaths.size())
                    {
                        currentPath = imagePaths.get(picturePosition);

                        if (SaveBitmapUtils.isImage(currentPath) || !SaveBitmapUtils.isNormalEditVideo(currentPath))
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(currentPath);
                            // A missing file still sends the intent, only without EXTRA_STREAM.
                            if (file.exists() && file.isFile())
                            {
                                // From Android N on, a content URI from SaveBitmapUtils is shared
                                // instead of a file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    shareIntent.setType("image/*");
                                    Uri contentUri = SaveBitmapUtils.getImageContentUri(ShowProductionImageActivity.this, file.getAbsolutePath());
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                }
                                else
                                {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            // The subject and the chooser title both use R.string.image_share, and
                            // EXTRA_TEXT is sent empty.
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        }
                        else
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(currentPath);
                            if (file.exists() && file.isFile())
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    shareIntent.setType("video/*");
                                    Uri videoUri = SaveBitmapUtils.getVideoContentUri(ShowProductionImageActivity.this, file.getAbsolutePath());
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                }
                                else
                                {
                                    shareIntent.setType("video/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        }
                    }
                    else
                    {
                        // Shown when the resolved index lies outside the list.
                        ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    }
                }
                catch (Exception e)
                {
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        lineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "line");
                shareToPackage("jp.naver.line.android");
                lastClickTime = System.currentTimeMillis();
            }
        });

        snapchatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "snapchat");
                shareToPackage("com.snapchat.android");
                lastClickTime = System.currentTimeMillis();
            }
        });

        tiktokButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "tiktok");
                shareToPackage("com.zhiliaoapp.musically");
                lastClickTime = System.currentTimeMillis();
            }
        });

        tumblrButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "tumblr");
                shareToPackage("com.tumblr");
                lastClickTime = System.currentTimeMillis();
            }
        });

        youtubeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share_para", "youtube");
                shareToPackage("com.google.android.youtube");
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Hides the share bar by sliding it down by its own height over 350 ms, then makes it GONE
        // when the slide ends.
        downButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                animator.setDuration(350L);
                animator.start();
                // The listener is added after start but still fires, because the animation ends on
                // later frames.
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        snackbarLayout.setVisibility(View.GONE);
                    }
                });
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Makes the share bar visible and slides it from its own height back to 0 over 350 ms.
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                snackbarLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_share");
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0);
                animator.setDuration(350L);
                animator.start();
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Deletes the current card after confirmation. The path is fixed at click time. Confirming
        // posts a task that dismisses the dialog and starts an AsyncTask to remove the file and
        // its MediaStore row. onPostExecute then updates the list, or it starts the consent
        // request whose result arrives in onActivityResult.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_delete");
                // The index is recorded twice. pendingIndex is used by onPostExecute;
                // onActivityResult, when the delete has to wait for the user's consent, sets
                // lastDeleteIndex again from the path the consent was asked for.
                pendingIndex = scaleHelper.getCurrentItemPos();
                if (deleteFallbackEnabled)
                {
                    pendingIndex = (pendingIndex == selectedPosition) ? pendingIndex : selectedPosition;
                }
                // lastDeleteIndex gets the same value here; onActivityResult replaces it with the
                // index of lastDeletePath.
                lastDeleteIndex = pendingIndex;

                // An out-of-range index shows the error toast instead of the dialog.
                if (pendingIndex >= 0 && pendingIndex < imagePaths.size())
                {
                    // The chosen path is also stored in currentPath, like every other action.
                    currentPath = imagePaths.get(pendingIndex);
                    final String deletePath = currentPath;
                    View dialogView = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_delete, null);
                    TextView deleteMsg = (TextView)dialogView.findViewById(R.id.delete_msg);
                    TextView cancelTextView = (TextView)dialogView.findViewById(R.id.cancel);
                    TextView deleteTextView = (TextView)dialogView.findViewById(R.id.delete);

                    // The dialog message follows the same image/video split as the delete itself.
                    if (SaveBitmapUtils.isImage(currentPath) || !SaveBitmapUtils.isNormalEditVideo(currentPath))
                    {
                        deleteMsg.setText(R.string.delete_photo);
                    }
                    else
                    {
                        deleteMsg.setText(R.string.delete_video);
                    }

                    Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The title divider is looked up by name and may not exist, so it is only
                    // recolored when it is found.
                    View titleDividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDividerView != null)
                    {
                        titleDividerView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // Cancel only closes the dialog. Nothing is deleted and no state is reset,
                    // although the pending index fields already hold this card.
                    cancelTextView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                dialog.dismiss();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });

                    deleteTextView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A zero delay still defers the work until the current click has been
                            // handled.
                            dialog.getWindow().getDecorView().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    try
                                    {
                                        new AsyncTask<Void, Void, Boolean>()
                                        {
                                            @Override
                                            protected void onPreExecute()
                                            {
                                                super.onPreExecute();
                                            }

                                            @Override
                                            protected Boolean doInBackground(Void... params)
                                            {
                                                try
                                                {
                                                    boolean deleted = false;
                                                    // deletePath is the item chosen at the click; a
                                                    // swipe meanwhile reassigns currentPath, not it.
                                                    if (SaveBitmapUtils.isImage(deletePath) || !SaveBitmapUtils.isNormalEditVideo(deletePath))
                                                    {
                                                        // A burst capture has a companion folder in the
                                                        // app's external files directory, named after the
                                                        // file without its extension. For example, a path
                                                        // ending in video_burst_7.jpg removes the folder
                                                        // video_burst_7.
                                                        if (deletePath.contains("video_burst_"))
                                                        {
                                                            String burstImageFolder = getExternalFilesDir(null).getAbsolutePath()
                                                                    + File.separator + FileUtils.getFileNameNoExtension(deletePath);
                                                            FileUtils.delete(burstImageFolder);
                                                        }

                                                        // On SDK 29 and later the row is deleted through its
                                                        // content URI. If the item belongs to another app,
                                                        // this throws RecoverableSecurityException, which is
                                                        // caught below.
                                                        if (Build.VERSION.SDK_INT >= 29)
                                                        {
                                                            currentFile = new File(deletePath);
                                                            // A file that is already gone ends the task with
                                                            // false, so onPostExecute changes nothing.
                                                            if (!currentFile.exists())
                                                            {
                                                                try
                                                                {
                                                                    dialog.dismiss();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                }
                                                                return false;
                                                            }
                                                            getApplicationContext().getContentResolver().delete(SaveBitmapUtils.getImageContentUri(ShowProductionImageActivity.this, deletePath), null, null);
                                                            currentFile.delete();
                                                            // Any preference stored with the path as its key is
                                                            // removed along with the file.
                                                            if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(deletePath, null) != null)
                                                            {
                                                                PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(deletePath).apply();
                                                            }
                                                            // deleted reports that these steps ran; the result
                                                            // of File.delete does not affect it.
                                                            deleted = true;
                                                        }
                                                        else
                                                        {
                                                            currentFile = new File(deletePath);
                                                            if (!currentFile.exists())
                                                            {
                                                                try
                                                                {
                                                                    dialog.dismiss();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                }
                                                                return false;
                                                            }
                                                            // Before SDK 29 the row's _ID is found by scanning
                                                            // every row's DATA value and deleted through an _ID
                                                            // selection. Only the first match is removed.
                                                            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                                                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                                            if (cursor != null)
                                                            {
                                                                while (cursor.moveToNext())
                                                                {
                                                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                                                    if (path.equals(currentFile.getPath()))
                                                                    {
                                                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                                        getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id, null);
                                                                        break;
                                                                    }
                                                                }
                                                                cursor.close();
                                                            }
                                                            // Starts a scan request for the path. The scanner
                                                            // connects asynchronously, while the file is deleted
                                                            // right after on this thread.
                                                            new ShowProductionImageActivity.MediaScanner(getApplicationContext(), currentFile.getPath());
                                                            currentFile.delete();
                                                            if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(deletePath, null) != null)
                                                            {
                                                                PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(deletePath).apply();
                                                            }
                                                            deleted = true;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Videos follow the same two SDK cases as images,
                                                        // using the video table and the video content URI.
                                                        if (Build.VERSION.SDK_INT >= 29)
                                                        {
                                                            currentFile = new File(deletePath);
                                                            if (!currentFile.exists())
                                                            {
                                                                try
                                                                {
                                                                    dialog.dismiss();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                }
                                                                return false;
                                                            }
                                                            getApplicationContext().getContentResolver().delete(SaveBitmapUtils.getVideoContentUri(ShowProductionImageActivity.this, deletePath), null, null);
                                                            currentFile.delete();
                                                            if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(deletePath, null) != null)
                                                            {
                                                                PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(deletePath).apply();
                                                            }
                                                            deleted = true;
                                                        }
                                                        else
                                                        {
                                                            currentFile = new File(deletePath);
                                                            if (!currentFile.exists())
                                                            {
                                                                try
                                                                {
                                                                    dialog.dismiss();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                }
                                                                return false;
                                                            }
                                                            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                                                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                                            if (cursor != null)
                                                            {
                                                                while (cursor.moveToNext())
                                                                {
                                                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                                                    if (path.equals(currentFile.getPath()))
                                                                    {
                                                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                                                        getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + id, null);
                                                                        break;
                                                                    }
                                                                }
                                                                cursor.close();
                                                            }
                                                            new ShowProductionImageActivity.MediaScanner(getApplicationContext(), currentFile.getPath());
                                                            currentFile.delete();
                                                            if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getString(deletePath, null) != null)
                                                            {
                                                                PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().remove(deletePath).apply();
                                                            }
                                                            deleted = true;
                                                        }
                                                    }
                                                    // false comes back only from a missing-file exit or
                                                    // from an exception.
                                                    return deleted;
                                                }
                                                catch (RecoverableSecurityException e)
                                                {
                                                    // Media owned by another app needs the user's consent; asked for in onPostExecute.
                                                    securityRequestPending = true;
                                                    pendingSecurityException = e;
                                                }
                                                catch (Exception e)
                                                {
                                                }
                                                catch (Error e)
                                                {
                                                }
                                                return false;
                                            }

                                            // Runs on the main thread with the worker's result.
                                            // List edits happen only here, never in
                                            // doInBackground.
                                            @Override
                                            protected void onPostExecute(Boolean deleted)
                                            {
                                                super.onPostExecute(deleted);
                                                try
                                                {
                                                    if (deleted)
                                                    {
                                                        // With one card left, deleting it would empty the
                                                        // carousel, so the screen finishes and opens the
                                                        // selector instead. The list itself is not changed
                                                        // in that case.
                                                        if (imagePaths != null && imagePaths.size() > 1)
                                                        {
                                                            // Removing the last card needs a new current index.
                                                            // Example: with five cards, deleting index 4 leaves
                                                            // four; 100 ms later the helper is set to 3 and
                                                            // reattached while the list is hidden.
                                                            if (pendingIndex == imagePaths.size() - 1)
                                                            {
                                                                imagePaths.remove(pendingIndex);
                                                                adapter.setPaths(imagePaths);
                                                                adapter.notifyDataSetChanged();
                                                                // The adapter is set again so the recycler rebuilds
                                                                // before the helper is reattached in the delayed
                                                                // task.
                                                                recyclerView.setAdapter(adapter);

                                                                // With exactly one card left, the list stays visible
                                                                // during the 100 ms wait.
                                                                if (imagePaths.size() > 1)
                                                                {
                                                                    recyclerView.setAlpha(0.0f);
                                                                }
                                                                recyclerView.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        scaleHelper.setCurrentItemPos(pendingIndex - 1);
                                                                        scaleHelper.attachToRecyclerView(recyclerView);
                                                                        recyclerView.setAlpha(1.0f);
                                                                    }
                                                                }, 100);
                                                            }
                                                            else
                                                            {
                                                                // Any other index keeps its slot, which now shows
                                                                // the next card. Deleting index 1 of 5 moves the
                                                                // former index 2 into slot 1.
                                                                imagePaths.remove(pendingIndex);
                                                                adapter.setPaths(imagePaths);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                        else
                                                        {
                                                            // Other screens are told to finish before this one
                                                            // finishes and hands over to the selector.
                                                            LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                                                            finish();
                                                            ImageSingleSelectorUtils.openSelector(ShowProductionImageActivity.this, 1, true,
                                                                    0, imageFolderPath);
                                                        }

                                                        // Makes the album controls and the back key
                                                        // broadcast a reload when this screen is left.
                                                        needReload = true;
                                                        // A deleted path is also dropped from favorites.
                                                        // Only the first matching entry is removed.
                                                        if (ImageSingleSelectorUtils.favoriteImages.size() > 0)
                                                        {
                                                            int size = ImageSingleSelectorUtils.favoriteImages.size();
                                                            for (int i = 0; i < size; i++)
                                                            {
                                                                if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(deletePath))
                                                                {
                                                                    ImageSingleSelectorUtils.favoriteImages.remove(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // Both refreshes also reset currentPath and the
                                                        // burst button to the card now in focus.
                                                        updateFavoriteIcon();
                                                        updateEditIcon();
                                                    }
                                                    else if (securityRequestPending)
                                                    {
                                                        // The consent intent is launched only on SDK 29 and
                                                        // later; on other versions the flag is cleared and
                                                        // nothing else happens. Request code 2 is matched in
                                                        // onActivityResult.
                                                        if (Build.VERSION.SDK_INT >= 29)
                                                        {
                                                            // Captured from deletePath, the card chosen at the
                                                            // click, rather than from currentPath.
                                                            lastDeletePath = deletePath;
                                                            startIntentSenderForResult(pendingSecurityException.getUserAction().getActionIntent().getIntentSender(),
                                                                    2, null, 0, 0, 0, null);
                                                        }
                                                        // Cleared so that a later failed delete without this
                                                        // exception does not reuse the stored one.
                                                        securityRequestPending = false;
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                }
                                                catch (Error e)
                                                {
                                                }
                                            }
                                        }.execute();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    catch (Error e)
                                    {
                                    }
                                }
                            }, 0);
                        }
                    });

                    // The size is set after show: 330 dp wide, content height, centered
                    // vertically. Back closes the dialog, but touches outside it do not.
                    try
                    {
                        dialog.show();
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.width = Math.round(DensityUtil.dip2px(ShowProductionImageActivity.this, 330.0f));
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(lp);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    try
                    {
                        ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    }
                    catch (Exception e)
                    {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Opens the editor for the current card, passing a one-element list with its path.
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                try
                {
                    int cardPosition = scaleHelper.getCurrentItemPos();
                    if (editFallbackEnabled)
                    {
                        cardPosition = (cardPosition == selectedPosition) ? cardPosition : selectedPosition;
                    }
                    // An out-of-range index does nothing; any exception from the editor launch is
                    // swallowed.
                    if (cardPosition >= 0 && cardPosition < imagePaths.size())
                    {
                        currentPath = imagePaths.get(cardPosition);

                        MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_cilck_edit");
                        ArrayList<String> editPaths = new ArrayList<>();
                        editPaths.add(currentPath);
                        com.image.singleselector.ShowProductionImageActivity.Companion.startEdit(ShowProductionImageActivity.this, editPaths);
                    }
                }
                catch (Exception e)
                {
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Shows a details dialog for the current card. Dimensions come from decoding the bounds
        // for images or from a video frame. Name, date, size and path come from the matching
        // MediaStore row.
        detailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                MobclickAgent.onEvent(ShowProductionImageActivity.this, "gallery_click_info");
                int detailPosition = scaleHelper.getCurrentItemPos();
                if (infoFallbackEnabled)
                {
                    detailPosition = (detailPosition == selectedPosition) ? detailPosition : selectedPosition;
                }

                if (detailPosition >= 0 && detailPosition < imagePaths.size())
                {
                    currentPath = imagePaths.get(detailPosition);

                    if (SaveBitmapUtils.isImage(currentPath) || !SaveBitmapUtils.isNormalEditVideo(currentPath))
                    {
                        // On Q and later the bounds are decoded from a file descriptor opened
                        // read-only on the item's content URI, rather than from the path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            ParcelFileDescriptor parcelFileDescriptor = null;
                            try
                            {
                                parcelFileDescriptor = getApplicationContext().getContentResolver()
                                        .openFileDescriptor(SaveBitmapUtils.getImageContentUri(ShowProductionImageActivity.this, currentPath), "r");
                                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null)
                                {
                                    // With inJustDecodeBounds set, no bitmap is allocated; only
                                    // outWidth and outHeight are filled.
                                    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, decodeOptions);
                                }
                            }
                            catch (Exception e)
                            {
                            }
                            finally
                            {
                                // The descriptor is closed whether or not decoding succeeded.
                                try
                                {
                                    if (parcelFileDescriptor != null)
                                    {
                                        parcelFileDescriptor.close();
                                        parcelFileDescriptor = null;
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            // The sizes are read from the shared options after the attempt. A
                            // decode error sets them to -1, and a failure before decoding leaves
                            // the previous card's values.
                            imageWidth = String.valueOf(decodeOptions.outWidth);
                            imageHeight = String.valueOf(decodeOptions.outHeight);
                        }
                        else
                        {
                            BitmapFactory.decodeFile(currentPath, decodeOptions);
                            imageWidth = String.valueOf(decodeOptions.outWidth);
                            imageHeight = String.valueOf(decodeOptions.outHeight);
                        }
                        String[] projection = {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.DATE_TAKEN,
                        };
                        // Same whole-table scan as elsewhere, but here a null DATA value is
                        // skipped instead of reaching equals.
                        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        File file = new File(currentPath);
                        if (cursor != null)
                        {
                            while (cursor.moveToNext())
                            {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                if (path != null && path.equals(file.getPath()))
                                {
                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                    fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                }
                            }
                            cursor.close();
                        }

                        // Only the last extension is cut: "IMG_1.final.jpg" becomes "IMG_1.final".
                        if (displayName != null && displayName.contains("."))
                        {
                            displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        }
                        View detailView = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_gallery_detail, null);
                        TextView title = (TextView)detailView.findViewById(R.id.title);
                        TextView time = (TextView)detailView.findViewById(R.id.time);
                        TextView address = (TextView)detailView.findViewById(R.id.address);
                        TextView width = (TextView)detailView.findViewById(R.id.width);
                        TextView height = (TextView)detailView.findViewById(R.id.height);
                        TextView duration = (TextView)detailView.findViewById(R.id.duration);
                        // The duration row is hidden for images and the address row for every
                        // item.
                        duration.setVisibility(View.GONE);
                        TextView size = (TextView)detailView.findViewById(R.id.size);
                        TextView path = (TextView)detailView.findViewById(R.id.path);
                        LinearLayout okLayout = (LinearLayout)detailView.findViewById(R.id.ok);

                        title.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                        try
                        {
                            // DATE_TAKEN is read as a string of milliseconds and formatted as
                            // yyyy-MM-dd HH:mm:ss. A null or non-numeric value throws, and the
                            // line then reads "failure".
                            time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                        }
                        catch (Exception e)
                        {
                            time.setText(getResources().getString(R.string.image_time) + ": " + "failure");
                        }

                        address.setVisibility(View.GONE);
                        width.setText(getResources().getString(R.string.image_width) + ": " + imageWidth);
                        height.setText(getResources().getString(R.string.image_height) + ": " + imageHeight);
                        if (fileSize != null)
                        {
                            try
                            {
                                // Bytes are shown in MB above 1024 KB, otherwise in KB. Example:
                                // 2,621,440 bytes is 2560 KB, shown as 2.5 MB. Exactly 1,048,576
                                // bytes is 1024 KB, which is not above 1024, so it shows 1024.0
                                // KB.
                                if (Float.valueOf(fileSize) / 1024.0f > 1024.0f)
                                {
                                    size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(
                                            Float.valueOf(fileSize) / 1024.0f / 1024.0f) + " MB");
                                }
                                else
                                {
                                    size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(
                                            Float.valueOf(fileSize) / 1024.0f) + " KB");
                                }
                            }
                            catch (Exception e)
                            {
                                size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                            }
                        }
                        else
                        {
                            size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                        }
                        path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                        // Built and sized the same way as the delete dialog. OK is its only
                        // dismiss button besides back.
                        Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                        dialog.setContentView(detailView);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (titleDivider != null)
                        {
                            titleDivider.setBackgroundColor(Color.TRANSPARENT);
                        }

                        okLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });

                        try
                        {
                            dialog.show();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.width = Math.round(DensityUtil.dip2px(ShowProductionImageActivity.this, 330.0f));
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setAttributes(lp);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        // The whole video branch sits in one try, so any failure, including a
                        // frame that cannot be read, shows no dialog and no message.
                        try
                        {
                            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                            // From SDK 29 the retriever opens the content URI; earlier versions
                            // read the path directly.
                            if (Build.VERSION.SDK_INT >= 29)
                            {
                                metadataRetriever.setDataSource(ShowProductionImageActivity.this,
                                        SaveBitmapUtils.getVideoContentUri(ShowProductionImageActivity.this, currentPath));
                            }
                            else
                            {
                                metadataRetriever.setDataSource(currentPath);
                            }
                            Bitmap bitmap = metadataRetriever.getFrameAtTime();
                            // Width and height come from the decoded frame, not from the WIDTH and
                            // HEIGHT columns the query also selects.
                            imageWidth = String.valueOf(bitmap.getWidth());
                            imageHeight = String.valueOf(bitmap.getHeight());
                            // The frame is recycled right after its size is read, and the
                            // retriever is released before the MediaStore query.
                            bitmap.recycle();
                            metadataRetriever.release();

                            String[] projection = {
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DISPLAY_NAME,
                                    MediaStore.Video.Media.DATA,
                                    MediaStore.Video.Media.SIZE,
                                    MediaStore.Video.Media.WIDTH,
                                    MediaStore.Video.Media.HEIGHT,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.DATE_TAKEN,
                            };
                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            File file = new File(currentPath);
                            if (cursor != null)
                            {
                                while (cursor.moveToNext())
                                {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    if (path.equals(file.getPath()))
                                    {
                                        displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                        dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                        fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                        mediaDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    }
                                }
                                cursor.close();
                            }
                            View detailView = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_gallery_detail, null);
                            TextView title = (TextView)detailView.findViewById(R.id.title);
                            TextView address = (TextView)detailView.findViewById(R.id.address);
                            TextView time = (TextView)detailView.findViewById(R.id.time);
                            TextView width = (TextView)detailView.findViewById(R.id.width);
                            TextView height = (TextView)detailView.findViewById(R.id.height);
                            TextView duration = (TextView)detailView.findViewById(R.id.duration);
                            // Videos show the duration row, which images hide.
                            duration.setVisibility(View.VISIBLE);
                            TextView size = (TextView)detailView.findViewById(R.id.size);
                            TextView path = (TextView)detailView.findViewById(R.id.path);
                            LinearLayout okLayout = (LinearLayout)detailView.findViewById(R.id.ok);
                            if (displayName != null && displayName.contains("."))
                            {
                                displayName = displayName.substring(0, displayName.lastIndexOf("."));
                            }
                            title.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                            try
                            {
                                time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                            }
                            catch (Exception e)
                            {
                                time.setText(getResources().getString(R.string.image_time) + ": " + "failure");
                            }

                            address.setVisibility(View.GONE);
                            width.setText(getResources().getString(R.string.image_width) + ": " + imageWidth);
                            height.setText(getResources().getString(R.string.image_height) + ": " + imageHeight);
                            // MediaStore stores DURATION in milliseconds;
                            // LongToTimeUtils.timeParse turns that value into display text.
                            duration.setText(getResources().getString(R.string.video_duration) + ": " + LongToTimeUtils.timeParse(mediaDuration));
                            if (fileSize != null)
                            {
                                try
                                {
                                    if (Float.valueOf(fileSize) / 1024.0f > 1024.0f)
                                    {
                                        size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(
                                                Float.valueOf(fileSize) / 1024.0f / 1024.0f) + " MB");
                                    }
                                    else
                                    {
                                        size.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(
                                                Float.valueOf(fileSize) / 1024.0f) + " KB");
                                    }
                                }
                                catch (Exception e)
                                {
                                    size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                                }
                            }
                            else
                            {
                                size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                            }
                            path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                            Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                            dialog.setContentView(detailView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (titleDivider != null)
                            {
                                titleDivider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            okLayout.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            });

                            // Unlike the image branch, show and sizing share the branch's outer
                            // try.
                            dialog.show();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.width = Math.round(DensityUtil.dip2px(ShowProductionImageActivity.this, 330.0f));
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setAttributes(lp);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                else
                {
                    try
                    {
                        ToastDialogUtils.showToast(ShowProductionImageActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                                getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    }
                    catch (Exception e)
                    {
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Opens the rate dialog on demand.
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - lastClickTime <= 500)
                {
                    return;
                }

                showRateDialog(false);
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Opens BurstActivity for the helper's current card, sent in the input_file_path extra.
        // This handler uses neither the debounce nor the fallback position.
        burstButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent burstIntent = new Intent(ShowProductionImageActivity.this, BurstActivity.class);
                burstIntent.putExtra("input_file_path",
                        imagePaths.get(scaleHelper.getCurrentItemPos()));
                startActivity(burstIntent);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });
    }

    /**
     * Shows the rate dialog and logs the click event. fromAuto does not change what happens.
     */
    private void showRateDialog(boolean fromAuto)
    {
        CameraDialogUtils.showMixPrimeRateDialog(this);
        MobclickAgent.onEvent(this, "gallery_click_like");
    }

    /**
     * Reads the intent, finds the views, orders the list and builds the carousel, then hides the
     * share bar. It must run before bindClickListeners, which uses the views found here.
     */
    private void initViews()
    {
        // The pattern is used with the default locale and time zone for the details dialog's date
        // line.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        intent = getIntent();
        selectFrom = intent.getStringExtra("select_image_from_where");
        selectedPosition = intent.getIntExtra("select_position", 0);
        imageFolderPath = intent.getStringExtra("select_image_folder_path");
        // The field's initial list is replaced here, and the adapter below is created on this one.
        imagePaths = DataHolder.getData();
        recyclerView = (SpeedRecyclerView)findViewById(R.id.recyclerview);
        backUpGalleryLayout = (RelativeLayout)findViewById(R.id.back_up_gallery);
        backToMainButton = (LinearLayout)findViewById(R.id.back_to_main);
        backToMainIcon = (ImageView)findViewById(R.id.back_to_main_icon);
        favoriteButton = (LinearLayout)findViewById(R.id.favorite);
        albumButton = (LinearLayout)findViewById(R.id.album);
        shareButton = (LinearLayout)findViewById(R.id.share);
        deleteButton = (LinearLayout)findViewById(R.id.delete);
        editButton = (LinearLayout)findViewById(R.id.edit);
        detailButton = (LinearLayout)findViewById(R.id.detail);
        rateButton = (LinearLayout)findViewById(R.id.rate);
        rateImage = (ImageView)findViewById(R.id.rate_image);
        favoriteIcon = (ImageView)findViewById(R.id.favorite_icon);
        editIcon = (ImageView)findViewById(R.id.edit_icon);
        editIconBg = (FrameLayout)findViewById(R.id.edit_icon_bg);

        decodeOptions = new BitmapFactory.Options();
        // Bounds-only decoding is set once here and relied on by every details request.
        decodeOptions.inJustDecodeBounds = true;

        if (selectFrom == null)
        {
            selectFrom = "select_image_from_main";
        }
        // When opened from the main screen, the list is reversed in place and select_position is
        // applied to the reversed order without remapping. With ten paths and position 2, the card
        // shown was at index 7 before the reversal. Other selectFrom values leave the preference
        // as it was.
        if (selectFrom.equals("select_image_from_main"))
        {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", false).apply();
            Collections.reverse(imagePaths);
        }
        else if (selectFrom.equals("select_image_from_gallery"))
        {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", true).apply();
        }

        layoutManager = new PhotoLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (recyclerView == null)
        {
            recyclerView = (SpeedRecyclerView)findViewById(R.id.recyclerview);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter(this, imagePaths);
        recyclerView.setAdapter(adapter);

        // The helper gets its index before attaching, so it starts on the selected card.
        scaleHelper = new CardScaleHelper();
        scaleHelper.setCurrentItemPos(selectedPosition);
        scaleHelper.attachToRecyclerView(recyclerView);

        // A start away from index 0 hides the list so the jump is not seen. It is shown again when
        // a scroll settles or after 500 ms.
        if (selectedPosition != 0)
        {
            recyclerView.setAlpha(0.0f);
        }
        recyclerView.scrollToPosition(selectedPosition);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the centered card is worked out from the visible range.
                // First 0 and last 0 gives 0; 0 and 1 gives 1; a single visible card gives that
                // card; otherwise first + 1, so cards 4 to 6 visible gives 5.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    if (ShowProductionImageActivity.this.recyclerView != null)
                    {
                        ShowProductionImageActivity.this.recyclerView.setAlpha(1.0f);
                    }
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (firstVisible == 0 && lastVisible == 0)
                    {
                        scaleHelper.setCurrentItemPos(0);
                    }
                    else if (firstVisible == 0 && lastVisible == 1)
                    {
                        scaleHelper.setCurrentItemPos(1);
                    }
                    else if (firstVisible == lastVisible)
                    {
                        scaleHelper.setCurrentItemPos(lastVisible);
                    }
                    else
                    {
                        scaleHelper.setCurrentItemPos(firstVisible + 1);
                    }

                    // From here on, every action and icon refresh follows the helper instead of
                    // the intent's position.
                    collectFallbackEnabled = false;
                    deleteFallbackEnabled = false;
                    shareFallbackEnabled = false;
                    infoFallbackEnabled = false;
                    editFallbackEnabled = false;
                    playFallbackEnabled = false;
                    favoriteFallbackEnabled = false;
                    editIconFallbackEnabled = false;
                    // The icons are refreshed after the flags are cleared, so they use the
                    // helper's new index.
                    updateFavoriteIcon();
                    updateEditIcon();
                    try
                    {
                        // The catch hides the burst button when the helper's index is outside the
                        // list.
                        if (imagePaths.get(scaleHelper.getCurrentItemPos()).contains("video_burst_"))
                        {
                            burstButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            burstButton.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)
                    {
                        if (burstButton != null)
                        {
                            burstButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // After 500 ms the list scrolls to selectedPosition again and is made visible, even if no
        // idle scroll state has arrived.
        getWindow().getDecorView().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (recyclerView != null)
                {
                    recyclerView.scrollToPosition(selectedPosition);
                    recyclerView.setAlpha(1.0f);
                }
            }
        }, 500);

        // The share-bar views are found after the scroll listener is added; they are only touched
        // in callbacks that run after initViews returns.
        snackbarLayout = (LinearLayout)findViewById(R.id.my_snackbar);
        instagramButton = (LinearLayout)findViewById(R.id.instagram);
        twitterButton = (LinearLayout)findViewById(R.id.twitter);
        whatsappButton = (LinearLayout)findViewById(R.id.whatsapp);
        facebookButton = (LinearLayout)findViewById(R.id.facebook);
        moreShareButton = (LinearLayout)findViewById(R.id.more_share);
        lineButton = (LinearLayout)findViewById(R.id.line);
        snapchatButton = (LinearLayout)findViewById(R.id.snapchat);
        tiktokButton = (LinearLayout)findViewById(R.id.tiktok);
        tumblrButton = (LinearLayout)findViewById(R.id.tumblr);
        youtubeButton = (LinearLayout)findViewById(R.id.youtube);
        downButton = (LinearLayout)findViewById(R.id.down_btn);

        // The share bar starts hidden: it becomes invisible at once, then a 20 ms slide down by
        // its height ends in GONE, so the share button's slide-up starts from below.
        snackbarLayout.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
        animator.setDuration(20L);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                snackbarLayout.setVisibility(View.GONE);
            }
        });

        backToMainIcon.setImageResource(R.drawable.ic_gallery_home);

        // Found last, so the scroll listener and the icon refreshes set its visibility only after
        // this point.
        burstButton = (LinearLayout)findViewById(R.id.burst_btn);
    }

    /**
     * Builds the screen, registers the local receiver and decides whether the rate dialog opens.
     * Any exception along the way finishes the activity and shows the error toast.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            final int activityWidth = getResources().getDisplayMetrics().widthPixels;
            final int activityHeight = getResources().getDisplayMetrics().heightPixels;

            // The content view must be set before initViews looks up the views.
            setContentView(R.layout.activity_show_production_image);

            initViews();
            bindClickListeners();

            getWindow().setBackgroundDrawable(null);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("finish_production_activity");
            intentFilter.addAction("image_double_tab_enable");
            intentFilter.addAction("image_double_tab_disable");
            intentFilter.addAction("play_video");
            intentFilter.addAction("receiver_finish");
            intentFilter.addAction("dismiss_share_anima");
            intentFilter.addAction("refresh_video_shoot_image");
            intentFilter.addAction("reload_file_in_gallery");
            intentFilter.addAction("refresh_burst_path");
            // Registered with LocalBroadcastManager, so only broadcasts sent in-app through it
            // arrive here. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);

            calendar = Calendar.getInstance();
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            int currentYear = calendar.get(Calendar.YEAR);
            // The saved day and year default to today, so on first use the day difference is 0 and
            // no reset happens.
            int savedDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", currentDay);
            int savedYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", currentYear);
            boolean hadShowRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
            boolean hadGotoRate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate", false);

            // A new year resets both rate flags and stores today. The local savedDay is not
            // updated, so saved day 364 with today as day 2 gives a negative difference below.
            if (currentYear > savedYear)
            {
                // This class never writes enter_production_activity_count; the count is reset only
                // through this broadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
            }

            // Once the user has gone to rate, nothing here runs again until the year changes.
            if (!hadGotoRate)
            {
                enterCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_production_activity_count", 0);
                int dayDiff = currentDay - savedDay;
                // Two or more days since the saved day resets the shown flag and sends the count
                // reset. In that case the dialog opens only if the count is exactly 20 and the
                // flag read before the reset was false.
                if (dayDiff >= 2)
                {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                    if (enterCount == 20 && !hadShowRateDialog)
                    {
                        showRateDialog(true);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                    }
                }
                else if (enterCount == 2 && !hadShowRateDialog)
                {
                    showRateDialog(true);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                }
            }
        }
        catch (Exception e)
        {
            // finish is called before the toast, and a failing toast is swallowed as well.
            finish();
            try
            {
                ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                        getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Sends currentPath to one app by package name, through a chooser limited to that package.
     * Nothing happens when currentPath is null, and any exception is swallowed.
     */
    private void shareToPackage(String packageName)
    {
        try
        {
            if (currentPath != null)
            {
                if (SaveBitmapUtils.isImage(currentPath) || !SaveBitmapUtils.isNormalEditVideo(currentPath))
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(currentPath);
                    if (file.exists() && file.isFile())
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            shareIntent.setType("image/*");
                            Uri contentUri = SaveBitmapUtils.getImageContentUri(this, file.getAbsolutePath());
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                        else
                        {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    // setPackage limits intent resolution to the named app.
                    shareIntent.setPackage(packageName);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                }
                else
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(currentPath);
                    if (file.exists() && file.isFile())
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            shareIntent.setType("video/*");
                            Uri contentUri = SaveBitmapUtils.getVideoContentUri(this, file.getAbsolutePath());
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                        else
                        {
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.setPackage(packageName);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Adds an edited item saved by another screen. The path stored under edit_video_path is taken
     * once and cleared. If that file exists it goes to index 0; otherwise the .png variant of the
     * same path is tried. A reload broadcast follows whenever a stored path was found, even if
     * neither file exists.
     */
    public void restoreEditedPath()
    {
        String editVideoPath = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_video_path", null);
        if (editVideoPath != null)
        {
            pendingPath = editVideoPath;
            // Storing null removes the key, so a second call finds nothing and returns early.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_video_path", null).apply();
        }
        // With no stored edit path there is nothing to add; pendingPath may still hold a path
        // an earlier call or addNewImagePath has added already.
        if (editVideoPath == null)
        {
            return;
        }

        currentFile = new File(pendingPath);
        if (currentFile.exists())
        {
            // Inserting at 0 puts the new item first and shifts every other card up by one.
            imagePaths.add(0, pendingPath);
            adapter.setPaths(imagePaths);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);

            // The list is hidden while the helper is moved to index 0 and reattached 100 ms later.
            recyclerView.setAlpha(0.0f);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleHelper.setCurrentItemPos(0);
                    scaleHelper.attachToRecyclerView(recyclerView);
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        }
        else
        {
            // replace changes every ".jpg" in the path, not only the extension; /a/b.jpg becomes
            // /a/b.png.
            pendingPath = pendingPath.replace(".jpg", ".png");
            currentFile = new File(pendingPath);
            if (currentFile.exists())
            {
                imagePaths.add(0, pendingPath);
                adapter.setPaths(imagePaths);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);

                recyclerView.setAlpha(0.0f);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleHelper.setCurrentItemPos(0);
                        scaleHelper.attachToRecyclerView(recyclerView);
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    /**
     * Inserts a path delivered by a broadcast at the front of the list, trying the .png variant
     * when the given file does not exist, then broadcasts a reload. A null path returns before any
     * change or broadcast.
     */
    public void addNewImagePath(String newPath)
    {
        // Overwrites pendingPath, which restoreEditedPath reads only after putting a newly stored
        // edit path in it.
        pendingPath = newPath;
        if (pendingPath == null)
        {
            return;
        }

        currentFile = new File(pendingPath);
        if (currentFile.exists())
        {
            imagePaths.add(0, pendingPath);
            adapter.setPaths(imagePaths);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);

            recyclerView.setAlpha(0.0f);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleHelper.setCurrentItemPos(0);
                    scaleHelper.attachToRecyclerView(recyclerView);
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        }
        else
        {
            // When neither file exists, the list is left unchanged but the reload broadcast below
            // is still sent.
            pendingPath = pendingPath.replace(".jpg", ".png");
            currentFile = new File(pendingPath);
            if (currentFile.exists())
            {
                imagePaths.add(0, pendingPath);
                adapter.setPaths(imagePaths);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);

                recyclerView.setAlpha(0.0f);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleHelper.setCurrentItemPos(0);
                        scaleHelper.attachToRecyclerView(recyclerView);
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    /**
     * Refreshes the edit icon and the burst button for the resolved card. Images and videos get
     * the same icon and an empty background.
     */
    public void updateEditIcon()
    {
        if (scaleHelper != null)
        {
            int editIconPosition = scaleHelper.getCurrentItemPos();
            if (editIconFallbackEnabled)
            {
                editIconPosition = (editIconPosition == selectedPosition) ? editIconPosition : selectedPosition;
            }
            // An out-of-range index leaves the icon, currentPath and the burst button unchanged.
            if (editIconPosition >= 0 && editIconPosition < imagePaths.size())
            {
                // Besides the icon, this reassigns currentPath to the current card. shareToPackage
                // reads that shared field, so it acts on whatever item the last icon update chose.
                currentPath = imagePaths.get(editIconPosition);
                if (SaveBitmapUtils.isImage(currentPath) || !SaveBitmapUtils.isNormalEditVideo(currentPath))
                {
                    editIcon.setImageResource(R.drawable.edit_icon);
                    editIconBg.setBackgroundResource(0);
                }
                else
                {
                    editIcon.setImageResource(R.drawable.edit_icon);
                    editIconBg.setBackgroundResource(0);
                }

                // Burst visibility follows the path's "video_burst_" marker.
                if (currentPath.contains("video_burst_"))
                {
                    burstButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    burstButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pulses the favorite icon from scale 1 to 1.5 and back on both axes over 500 ms.
     */
    public void playFavoriteAnimation()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1f, 1.5f, 1f);
        animatorSet.play(animatorScaleX).with(animatorScaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Shows the selected or the default favorite icon by searching the static favorites for
     * currentPath, which it first resets to the resolved card. On a match it returns at once, so
     * burst visibility is then left as updateEditIcon or the scroll listener set it.
     */
    public void updateFavoriteIcon()
    {
        if (scaleHelper != null)
        {
            int favoritePosition = scaleHelper.getCurrentItemPos();
            if (favoriteFallbackEnabled)
            {
                favoritePosition = (favoritePosition == selectedPosition) ? favoritePosition : selectedPosition;
            }
            if (favoritePosition >= 0 && favoritePosition < imagePaths.size())
            {
                currentPath = imagePaths.get(favoritePosition);
                if (ImageSingleSelectorUtils.favoriteImages.size() > 0)
                {
                    int size = ImageSingleSelectorUtils.favoriteImages.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(currentPath))
                        {
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            return;
                        }
                    }
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                }
                else
                {
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                }

                if (currentPath.contains("video_burst_"))
                {
                    burstButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    burstButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles the result of the consent request. Both results restore an edited path first; a
     * granted consent then deletes the row and updates the list as onPostExecute does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the user-consent flow for a blocked delete.
        if (2 == requestCode)
        {
            // Runs for request 2 whatever the result, including a cancelled consent.
            // restoreEditedPath may insert a path at index 0, so the removal below finds the
            // deleted card again by its path.
            restoreEditedPath();
        }
        if (2 == requestCode && resultCode == RESULT_OK)
        {
            try
            {
                // lastDeletePath is the item the consent was asked for; a swipe while the delete
                // task ran may have moved currentPath on.
                if (SaveBitmapUtils.isImage(lastDeletePath) || !SaveBitmapUtils.isNormalEditVideo(lastDeletePath))
                {
                    // Only the content resolver delete is issued here; no File.delete follows.
                    getApplicationContext().getContentResolver().delete(SaveBitmapUtils.getImageContentUri(this, lastDeletePath), null, null);
                }
                else
                {
                    getApplicationContext().getContentResolver().delete(SaveBitmapUtils.getVideoContentUri(this, lastDeletePath), null, null);
                }

                if (imagePaths != null && imagePaths.size() > 1)
                {
                    // If the path is no longer in the list, indexOf gives -1, remove throws, and
                    // the generic catch shows the error toast.
                    lastDeleteIndex = imagePaths.indexOf(lastDeletePath);
                    // Same last-card rule as before: with four cards and the deleted one at index
                    // 3, three remain and the helper is set to 2.
                    if (lastDeleteIndex == imagePaths.size() - 1)
                    {
                        imagePaths.remove(lastDeleteIndex);
                        adapter.setPaths(imagePaths);
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                        if (imagePaths.size() > 1)
                        {
                            recyclerView.setAlpha(0.0f);
                        }

                        recyclerView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scaleHelper.setCurrentItemPos(lastDeleteIndex - 1);
                                scaleHelper.attachToRecyclerView(recyclerView);
                                recyclerView.setAlpha(1.0f);
                            }
                        }, 100);
                    }
                    else
                    {
                        imagePaths.remove(lastDeleteIndex);
                        adapter.setPaths(imagePaths);
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // With one card left the screen hands over to the selector, as after a direct
                    // delete.
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                    finish();
                    ImageSingleSelectorUtils.openSelector(this, 1, true, 0, imageFolderPath);
                }

                // Makes leaving through the album controls or the back key broadcast a reload, as
                // after a direct delete.
                needReload = true;
                if (ImageSingleSelectorUtils.favoriteImages.size() > 0)
                {
                    int size = ImageSingleSelectorUtils.favoriteImages.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (ImageSingleSelectorUtils.favoriteImages.get(i).getPath().equals(lastDeletePath))
                        {
                            ImageSingleSelectorUtils.favoriteImages.remove(i);
                            break;
                        }
                    }
                }
                // The refreshes reset currentPath and the icons to the card now in focus.
                updateFavoriteIcon();
                updateEditIcon();
            }
            catch (RecoverableSecurityException e)
            {
            }
            catch (Exception e)
            {
                try
                {
                    ToastDialogUtils.showToast(this, ActivityUtils.getTopActivity().getWindow().getDecorView(),
                            getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Dispatches the local broadcasts registered in onCreate by action name. The last three all
     * feed addNewImagePath, each from its own extra.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if (action.equals("finish_production_activity"))
                {
                    finish();
                }
                else if (action.equals("image_double_tab_enable"))
                {
                    // Forwards the double-tap switch to the carousel; nothing else changes.
                    recyclerView.setDoubleTapEnabled(true);
                }
                else if (action.equals("image_double_tab_disable"))
                {
                    recyclerView.setDoubleTapEnabled(false);
                }
                else if (action.equals("play_video"))
                {
                    try
                    {
                        // Plays only when the card is a normal edit video and not an image, the
                        // exact inverse of the image test used elsewhere; image cards ignore the
                        // broadcast.
                        int playIndex = scaleHelper.getCurrentItemPos();
                        if (playFallbackEnabled)
                        {
                            playIndex = (playIndex == selectedPosition) ? playIndex : selectedPosition;
                        }
                        if (playIndex >= 0 && playIndex < imagePaths.size())
                        {
                            currentPath = imagePaths.get(playIndex);
                            if (!SaveBitmapUtils.isImage(currentPath) && SaveBitmapUtils.isNormalEditVideo(currentPath))
                            {
                                Intent videoIntent = new Intent(ShowProductionImageActivity.this, VideoActivity.class);
                                videoIntent.putExtra("saved_media_file", currentPath);
                                // With CLEAR_TOP, if VideoActivity is already in the task, the
                                // activities above it are closed instead of a new one being
                                // stacked.
                                videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(videoIntent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (action.equals("receiver_finish"))
                {
                    // Finishes this screen and tells other listeners to finish too.
                    finish();
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                }
                else if (action.equals("dismiss_share_anima"))
                {
                    // The bar is slid away over 300 ms only while it is visible.
                    if (snackbarLayout != null)
                    {
                        if (snackbarLayout.getVisibility() == View.VISIBLE)
                        {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                            animator.setDuration(300L);
                            animator.start();
                            animator.addListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    super.onAnimationEnd(animation);
                                    snackbarLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
                else if (action.equals("refresh_video_shoot_image"))
                {
                    // Each of these carries its path in a different extra. A missing extra gives
                    // null, and addNewImagePath then does nothing.
                    String shootImagePath = intent.getStringExtra("video_shoot_image_path");
                    addNewImagePath(shootImagePath);
                }
                else if (action.equals("reload_file_in_gallery"))
                {
                    String reloadPath = intent.getStringExtra("reload_file_path");
                    addNewImagePath(reloadPath);
                }
                else if (action.equals("refresh_burst_path"))
                {
                    String burstPath = intent.getStringExtra("burst_path");
                    addNewImagePath(burstPath);
                }
            }
        }
    };

    /**
     * Unregisters the receiver and stops the rate icon animation.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (actionReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        if (rotationAnimator != null)
        {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }

    /**
     * Back first closes an open share bar over 400 ms. Otherwise it leaves the way the album
     * button does, but without opening the selector. Back is always consumed here, so the default
     * back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE)
            {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                animator.setDuration(400L);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        snackbarLayout.setVisibility(View.GONE);
                    }
                });
            }
            else
            {
                // initViews sets this preference, so it records whether this screen was entered
                // from the gallery.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_image_from_gallery", false))
                {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean("is_reload_image_from_sdcard", true).apply();
                    if (needReload || favoriteChanged)
                    {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                    }
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                else
                {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean("is_reload_image_from_sdcard", false).apply();
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Analytics page timing ends here and starts again in onResume under the same page name.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ShowProductionImageActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Starts a single 2-second spin of the rate icon from 0 to 360 degrees in 60-degree steps,
     * except on Huawei devices with SDK 24 or later. Both icons are then refreshed, which also
     * resets currentPath to the resolved card.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ShowProductionImageActivity");
        MobclickAgent.onResume(this);

        if (Build.VERSION.SDK_INT >= 24 && Build.MANUFACTURER.equalsIgnoreCase("huawei"))
        {
        }
        else
        {
            rotationAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY", 0, 60, 120, 180, 240, 300, 360);
            rotationAnimator.setDuration(2000);
            // A repeat count of 0 plays the spin once per resume.
            rotationAnimator.setRepeatCount(0);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.start();
        }

        updateFavoriteIcon();
        updateEditIcon();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Rewrites the favorites table from the static list on every stop. Errors are swallowed,
     * leaving whatever was written so far.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        try
        {
            // Favorites are persisted by dropping and recreating the table, then inserting every
            // entry; an empty list empties the table.
            if (ImageSingleSelectorUtils.favoriteImages != null)
            {
                SQLiteDatabase db = DataBaseHelper.getInstance(this).getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                // Each row holds the path as its key plus the stored time and duration values.
                String createTableSql = "CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);";
                db.execSQL(createTableSql);
                // favorite_path is the primary key, so a duplicate path is not stored twice.
                // SQLiteDatabase.insert reports that failure by returning -1 instead of throwing,
                // and the loop goes on.
                int length = ImageSingleSelectorUtils.favoriteImages.size();
                for (int i = 0; i < length; i++)
                {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("favorite_path", ImageSingleSelectorUtils.favoriteImages.get(i).getPath());
                    contentValues.put("favorite_time", Long.valueOf(ImageSingleSelectorUtils.favoriteImages.get(i).getTime()));
                    contentValues.put("favorite_duration", Long.valueOf(ImageSingleSelectorUtils.favoriteImages.get(i).getDuration()));
                    db.insert("favorite_table", null, contentValues);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Asks the system media scanner to scan one path. The constructor connects, the connection
     * callback starts the scan, and completion disconnects. Callers in this class discard the
     * instance after constructing it.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private String scannedPath;
        private MediaScannerConnection connection;

        public MediaScanner(Context context, String path)
        {
            scannedPath = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected()
        {
            // With a null MIME type, the scanner infers the type from the file extension.
            connection.scanFile(scannedPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            // Disconnecting after the single scan releases the connection, so each instance
            // handles one path.
            connection.disconnect();
        }
    }
}
