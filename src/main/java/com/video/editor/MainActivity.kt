/*
 * Runs the home screen of the editor. It picks a layout for the device shape and wires each
 * feature tile to an activity launch behind a shared one-second tap debounce. Picker results for
 * request codes 1002 and 1003 go into the video and slideshow editors. On every resume it resets
 * preference flags used across screens, clears static bitmap caches, and starts a background pass
 * that reads the Template folder and draft.json, posts thumbnail updates back to the UI thread,
 * and rewrites draft.json without empty or broken drafts. Returns with code 1004 and cancelled
 * picks may show an interstitial at most once per ten seconds, unless the one-time purchase flag
 * is set. First-run permission, font, cache and material cleanups are each gated by a preference
 * flag that is turned off after running once.
 */
package com.video.editor

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.Purchase
import com.arthenica.mobileffmpeg.FFmpeg
import com.base.common.utils.ConfigUtils
import com.base.common.utils.SaveBitmapUtils
import com.base.common.utils.ToastDialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.camera.function.main.callback.GoToMainCallback
import com.camera.function.main.live.OpJobService
import com.camera.function.main.ui.CameraPreviewActivity
import com.camera.function.main.util.MobClickUtil
import com.camera.function.main.util.ScreenUtils
import com.camera.function.main.util.StorageUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.PermissionUtils
import com.lanbetec.imageselector.utils.ImageSelectorUtils
import com.hw.photomovie.sample.DemoActivity
import com.image.singleselector.OpenEditListener
import com.image.singleselector.ShowProductionImageActivity
import com.umeng.analytics.MobclickAgent
import com.util.CountDownUtils
import com.util.FrameUtils
import com.util.MaterialUtils
import com.video.editor.compress.CompressActivity
import com.video.editor.convert.ConvertActivity
import com.video.editor.convert.TransVideoActivity
import com.video.editor.convert.UnableEditVideoListActivity
import com.video.editor.cool.R
import com.video.editor.download.DownloadActivity
import com.video.editor.gallery.ImageProductionActivity
import com.video.editor.gallery.utils.DensityUtil
import com.video.editor.musictrimandmerge.MusicSelectActivity
import com.video.editor.prime.BillingManager
import com.video.editor.record.AudioRecordActivity
import com.video.editor.screenrecord.ScreenRecordActivity
import com.video.editor.screenrecord.ScreenRecordActivityByQ
import com.video.editor.themetemplate.TemplateUtils
import com.video.editor.themetemplate.ThemeTemplateListActivity
import com.video.editor.util.AdUtil
import com.video.editor.util.FileUtils
import com.video.editor.util.PackageCheckUtils
import com.video.editor.util.TypefaceResourceUtils
import com.video.editor.view.PrimeActivity
import com.video.editor.videophototogif.VideoToGifSelectActivity
import com.video.editor.videospeed.VideoSpeedSelectActivity
import com.video.editor.videotomusic.VideoToMusicActivity
import com.video.editor.videotrimandcrop.VideoCropSelectActivity
import com.video.editor.videotrimandcrop.VideoRemoveWaterMarkSelectActivity
import com.video.editor.videotrimandcrop.VideoTrimSelectActivity
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import org.json.JSONArray
import org.json.JSONObject
import com.blankj.utilcode.util.FileUtils as CommonFileUtils

// Home screen with the editor's feature entries, template and draft previews.
class MainActivity : AppCompatActivity(), OpenEditListener, GoToMainCallback, BillingManager.BillingUpdatesListener {

    /**
     * Screen height divided by width, set in onCreate. A value above 1.9 selects the tall layout:
     * 2340/1080 ≈ 2.17 picks activity_main_max, while 1920/1080 ≈ 1.78 keeps activity_main.
     * Because it is height over width, a landscape start gives a value below 1 and the standard
     * layout.
     */
    private var aspectRatio: Float = 0f

    /**
     * Handle on the "RateSize" preference file, kept apart from the default preferences and used
     * here only for the ShowPermission flag. prefsEditor is made from it in onCreate and reused by
     * onPause, onDestroy and the permission dialog, so those must not run before onCreate has set
     * it.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Sent to the editors as the "editMode" extra. The plain edit tile and onEditVideosSelected
     * set -1, the add-music tile sets 9. The value stays until the next tile changes it, so the
     * slideshow path passes on whatever a video tile last set.
     */
    private var editMode: Int = 0
    /**
     * Created in onCreate only while is_one_time_pay is false. The activity passes itself as the
     * listener, so purchase updates arrive in onPurchasesUpdated2.
     */
    private lateinit var mBillingManager: BillingManager
    /**
     * Shared debounce stamp for the home tiles. A tap counts only when more than 1000 ms have
     * passed since the last accepted tap on any tile: an accepted tap at 5000 ms blocks every tile
     * until 6001 ms.
     */
    private var lastClickTime = 0L
    /**
     * Time of the last back press that showed the exit toast. handleBackPress closes the screen
     * when the next press comes within 2000 ms of it.
     */
    private var lastBackPressTime = 0L

    /**
     * Save time, as text, of the last entry in draft.json's id array, written by the background
     * draft load.
     */
    private var latestDraftId: String? = null
    /**
     * Copy of the "draftSize" field of draft.json. The background load and removeFailedDrafts read
     * it, subtract the entries they drop and write it back, so it must match the file before they
     * subtract.
     */
    private var draftCount = 0
    /**
     * Set when the background pass moves from the template folder to draft.json.
     */
    private var lastDraftLoadTime = 0L

    /**
     * Filled by findCachedView and keyed by view id. The three home layouts do not all hold the
     * same views, so callers cast lookups to nullable types.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Whether the explanatory permission dialog shows on this launch. onCreate reads it from
     * ShowPermission with a default of true, so only a launch before the flag is stored as false
     * sees the dialog; later launches request permissions directly.
     */
    private var showPermission = true

    /**
     * Opens the video picker. Its "select_result" list returns in onActivityResult under code 1002
     * and is passed on to VideoEditActivity with the current editMode.
     */
    private fun openVideoSelector(reqCode: Int) {
        ImageSelectorUtils.openVideo(this, 1002, false, 30)
    }

    /**
     * Opens the photo picker. Its result comes back under code 1003 and goes to the slideshow
     * editor, DemoActivity.
     */
    private fun openSlideshowSelector() {
        ImageSelectorUtils.openPhoto(this, 1003, false, 6)
    }

    /**
     * Started under code 1004, so coming back from the camera screen takes part in the homepage ad
     * check in onActivityResult.
     */
    private fun openCameraPreview() {
        startActivityForResult(Intent(this, CameraPreviewActivity::class.java), 1004)
        overridePendingTransition(R.anim.activity_in, 0)
    }

    /**
     * Sends the picked paths under "video_pathList" together with editMode. Code 1004 makes the
     * return from the editor eligible for the ad check in onActivityResult.
     */
    private fun startEditWithVideos(selection: ArrayList<String>, cls: Class<*>) {
        val intent = Intent(this, cls)
        intent.putStringArrayListExtra("video_pathList", selection)
        intent.putExtra("editMode", editMode)
        startActivityForResult(intent, 1004)
        overridePendingTransition(R.anim.activity_in, 0)
    }

    /**
     * Photo counterpart of startEditWithVideos: same request code and editMode, but the list
     * travels under "photo_pathList".
     */
    private fun startEditWithPhotos(selection: ArrayList<String>, cls: Class<*>) {
        val intent = Intent(this, cls)
        intent.putStringArrayListExtra("photo_pathList", selection)
        intent.putExtra("editMode", editMode)
        startActivityForResult(intent, 1004)
        overridePendingTransition(R.anim.activity_in, 0)
    }

    /**
     * Sets the bundled medium font on the three main tile labels. A missing font asset is caught
     * and leaves the default font; a layout without one of the labels skips it through the
     * nullable cast.
     */
    private fun applyTypefaces() {
        try {
            val bold = Typeface.createFromAsset(assets, "fonts/ROBOTO-MEDIUM.TTF")
            (findCachedView(R.id.tv_Edit) as TextView?)?.typeface = bold
            (findCachedView(R.id.tv_slide_show) as TextView?)?.typeface = bold
            (findCachedView(R.id.tv_camera) as TextView?)?.typeface = bold
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true when the media read permissions for this API level are already held. Otherwise
     * it sends one request with code 1000 for just the missing ones and returns false, and the
     * answer arrives in onRequestPermissionsResult. From API 33 the split READ_MEDIA_IMAGES and
     * READ_MEDIA_VIDEO are checked, on 23 to 32 read and write external storage are checked, and
     * below 23 install-time grants make it true.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val required = if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 33) {
                val hasImages = ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES")
                val needed = mutableListOf<String>()
                if (hasImages != PackageManager.PERMISSION_GRANTED) {
                    needed += "android.permission.READ_MEDIA_IMAGES"
                }
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) {
                    needed += "android.permission.READ_MEDIA_VIDEO"
                }
                // Only the missing names go into the array: a device that already grants images
                // but not video requests a one-element array.
                if (needed.isNotEmpty()) {
                    ActivityCompat.requestPermissions(this, needed.toTypedArray(), 1000)
                    return false
                }
                true
            } else {
                val hasRead = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                val needed = mutableListOf<String>()
                if (!hasRead) {
                    needed += "android.permission.READ_EXTERNAL_STORAGE"
                }
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    needed += "android.permission.WRITE_EXTERNAL_STORAGE"
                }
                if (needed.isNotEmpty()) {
                    ActivityCompat.requestPermissions(this, needed.toTypedArray(), 1000)
                    return false
                }
                true
            }
        } else {
            true
        }
        return required
    }

    /**
     * Closes the home screen when the request from checkAndRequestPermissions is refused. Only the
     * first entry of grantResults decides. An empty array, which the platform returns when the
     * request is interrupted, closes the screen too.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1000) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish()
            }
        }
    }

    /**
     * Two-press exit. Presses at 10000 and 11500 ms close the screen with a fade-out, while
     * presses at 10000 and 12500 ms only show the toast again and restart the window. If the toast
     * cannot be shown, the first press already closes the screen.
     */
    private fun handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
            finish()
            overridePendingTransition(0, R.anim.activity_alpha_out)
            return
        }
        lastBackPressTime = System.currentTimeMillis()
        try {
            ToastDialogUtils.showToast(
                this,
                ActivityUtils.getTopActivity().window.decorView,
                resources.getString(R.string.press_back_again_to_close_s9_camera),
                ToastDialogUtils.Toast_LENGTH
            )
        } catch (e: Throwable) {
            finish()
            overridePendingTransition(0, R.anim.activity_alpha_out)
        }
    }

    /**
     * Loads the fixed theme and theme-template artwork into their slots, using the tablet variants
     * when ConfigUtils.isTablet() is true. It then starts loadDraftsAndTemplates on a new thread.
     * onResume calls it, and it runs again after drafts are pruned, so the strips follow changes
     * to draft.json. Exceptions and OutOfMemoryError are both swallowed, so a failed image leaves
     * a slot empty instead of ending the screen.
     */
    fun loadThemeThumbnails() {
        try {
            // requestOptions is configured and locked in onCreate, which finishes before the first
            // onResume, so every load here sees the final no-disk-cache, center-crop, no-animation
            // settings.
            val options = requestOptions
            if (ConfigUtils.isTablet()) {
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_theme_lets_fly_tab).into(findCachedView(R.id.theme_item_1) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_theme_lets_sport_tab).into(findCachedView(R.id.theme_item_2) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_theme_go_head_tab).into(findCachedView(R.id.theme_item_3) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_themetemplate_1_tab).into(findCachedView(R.id.themetemplate_item_1) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_themetemplate_2_tab).into(findCachedView(R.id.themetemplate_item_2) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_themetemplate_3_tab).into(findCachedView(R.id.themetemplate_item_3) as ImageView)
            } else {
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_theme_lets_fly).into(findCachedView(R.id.theme_item_1) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_theme_lets_sport).into(findCachedView(R.id.theme_item_2) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_theme_go_head).into(findCachedView(R.id.theme_item_3) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_themetemplate_1).into(findCachedView(R.id.themetemplate_item_1) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_themetemplate_2).into(findCachedView(R.id.themetemplate_item_2) as ImageView)
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.ic_themetemplate_3).into(findCachedView(R.id.themetemplate_item_3) as ImageView)
            }
            // The folder scan and the draft.json rewrite run off the UI thread. Every view change
            // they cause goes back through runOnUiThread or a posted runnable.
            Thread { loadDraftsAndTemplates(this) }.start()
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
    }

    /**
     * Reached only through openPrimeRunnable, which the prime icon posts 80 ms after a tap.
     */
    private fun openPrimeActivity(activity: MainActivity) {
        activity.startActivity(Intent(activity, PrimeActivity::class.java))
        activity.overridePendingTransition(R.anim.activity_in, 0)
    }

    /**
     * Returns the cached view for the id, or falls back to findViewById. Only non-null results are
     * cached, so an id missing from the current layout is searched again on every call and keeps
     * returning null. Both the activity and the companion's UI-thread helpers look views up here.
     */
    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * A result code of -1 is RESULT_OK. A successful pick for 1002 opens VideoEditActivity and one
     * for 1003 opens DemoActivity, while an empty pick shows an error toast. A non-OK result on
     * 1002 or 1003, and any result on 1004, may show the homepage interstitial. That is throttled
     * through backhome_time and skipped once is_one_time_pay is true.
     */
    override fun onActivityResult(reqCode: Int, result: Int, data: Intent?) {
        if (result == -1 && data != null) {
            if (reqCode == 1002) {
                // The picker returns its paths under "select_result". A null or empty list counts
                // as a failed pick.
                val selection = data.getStringArrayListExtra("select_result")
                if (selection != null && selection.size > 0) {
                    startEditWithVideos(selection, VideoEditActivity::class.java)
                } else {
                    try {
                        ToastDialogUtils.showToast(
                            this,
                            ActivityUtils.getTopActivity().window.decorView,
                            resources.getString(R.string.error),
                            ToastDialogUtils.Toast_SHORT
                        )
                    } catch (e: Exception) {
                    }
                }
            } else if (reqCode == 1003) {
                val selection = data.getStringArrayListExtra("select_result")
                if (selection != null && selection.size > 0) {
                    startEditWithPhotos(selection, DemoActivity::class.java)
                } else {
                    try {
                        ToastDialogUtils.showToast(
                            this,
                            ActivityUtils.getTopActivity().window.decorView,
                            resources.getString(R.string.error),
                            ToastDialogUtils.Toast_SHORT
                        )
                    } catch (e: Exception) {
                    }
                }
            }
        } else if (reqCode == 1002) {
            // The ad needs strictly more than 10 whole seconds since backhome_time. Elapsed time
            // is divided by 1000 with integer division, so 10999 ms gives 10 and shows nothing,
            // while 11000 ms gives 11 and shows the ad. The new stamp is written before showAd, so
            // a throwing ad call still starts a new ten-second window.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_one_time_pay", false)) {
                val last = PreferenceManager.getDefaultSharedPreferences(this).getLong("backhome_time", 0)
                if ((System.currentTimeMillis() - last) / 1000 > 10) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("backhome_time", System.currentTimeMillis()).apply()
                    try {
                        AdUtil.showAd(this, "ad_homepage_show_para")
                    } catch (e: Exception) {
                    }
                }
            }
        } else if (reqCode == 1003 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_one_time_pay", false)) {
            // Same throttle for a slideshow pick that came back without a result. The purchase
            // check sits in the branch condition, so paying users skip the preference reads.
            val last = PreferenceManager.getDefaultSharedPreferences(this).getLong("backhome_time", 0)
            if ((System.currentTimeMillis() - last) / 1000 > 10) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("backhome_time", System.currentTimeMillis()).apply()
                try {
                    AdUtil.showAd(this, "ad_homepage_show_para")
                } catch (e: Exception) {
                }
            }
        }

        // Runs apart from the chain above, for every 1004 return whatever its result code. That
        // includes returns from the editors opened by startEditWithVideos and startEditWithPhotos
        // and from the feature tiles.
        if (reqCode == 1004 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_one_time_pay", false)) {
            val last = PreferenceManager.getDefaultSharedPreferences(this).getLong("backhome_time", 0)
            if ((System.currentTimeMillis() - last) / 1000 > 10) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("backhome_time", System.currentTimeMillis()).apply()
                try {
                    AdUtil.showAd(this, "ad_homepage_show_para")
                } catch (e: Exception) {
                }
            }
        }
        // The super call comes after the app's own handling, so fragments still receive results
        // for their own codes.
        super.onActivityResult(reqCode, result, data)
    }

    /**
     * Builds the screen once: window flags, layout choice, broadcast receiver, helper media files,
     * tile listeners, permission flow and one-time cleanups. A failure while setting the layout or
     * creating the emptyVideo folder shows an error toast and finishes the screen, although the
     * rest of onCreate still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which throws if it is called
        // afterwards, so the no-title and fullscreen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val screenHeight = resources.displayMetrics.heightPixels.toFloat()
        aspectRatio = screenHeight / screenWidth

        // Purchases are only watched for users who have not paid. For paying users the lateinit
        // manager stays unset.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_one_time_pay", false)) {
            mBillingManager = BillingManager(this, this)
        }
        ScreenUtils.initScreen(this)

        try {
            // Tablets always get the tab layout whatever their aspect. Phones taller than 1.9 get
            // the max layout, and all others the standard one.
            if (ConfigUtils.isTablet()) {
                setContentView(R.layout.activity_main_tab)
            } else if (aspectRatio > 1.9) {
                setContentView(R.layout.activity_main_max)
            } else {
                setContentView(R.layout.activity_main)
            }
            // The emptyVideo folder under the app's external files directory holds the empty.mp4
            // and empty.mp3 helper files copied below. mkdir creates only this last level, which
            // is enough because getExternalFilesDir creates its own directory.
            val emptyDir = File("${getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo")
            if (!emptyDir.exists()) {
                emptyDir.mkdir()
            }
        } catch (e: Exception) {
            try {
                ToastDialogUtils.showToast(
                    this,
                    ActivityUtils.getTopActivity().window.decorView,
                    resources.getString(R.string.error),
                    ToastDialogUtils.Toast_SHORT
                )
            } catch (e: Exception) {
            }
            // finish() only schedules the close: the receiver registration and listener setup
            // below still run on this call.
            finish()
        }

        // Registers draftReceiver on the in-process broadcast bus for goto_convert_video_format.
        // The matching unregister is in onDestroy.
        val receiverFilter = IntentFilter()
        receiverFilter.addAction("goto_convert_video_format")
        LocalBroadcastManager.getInstance(this).registerReceiver(draftReceiver, receiverFilter)

        try {
            // Each helper file is copied only when missing. The copy is deferred 500 ms through
            // the decor view and then runs on its own thread, so startup does not wait on asset
            // I/O.
            val emptyVideoPath = "${getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo${File.separator}empty.mp4"
            if (!CommonFileUtils.isFileExists(emptyVideoPath)) {
                window.decorView.postDelayed({ copyEmptyVideoInBackground(this) }, 500)
            }
            val emptyAudioPath = "${getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo${File.separator}empty.mp3"
            if (!CommonFileUtils.isFileExists(emptyAudioPath)) {
                window.decorView.postDelayed({ copyEmptyAudioInBackground(this) }, 500)
            }
        } catch (e: Exception) {
            try {
                // Reached when building the paths above throws. It copies both helpers one after
                // the other on a single thread without checking whether they exist.
                Thread { copyEmptyFiles(this) }.start()
            } catch (e: Exception) {
            }
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_prime_month", true).apply()
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_remove_ad", true).apply()
        window.setBackgroundDrawable(null)

        prefs = getSharedPreferences("RateSize", Context.MODE_PRIVATE)
        prefsEditor = prefs!!.edit()
        // Read after the preference file is opened so the permission step near the end of onCreate
        // knows whether to show the dialog.
        showPermission = prefs!!.getBoolean("ShowPermission", true)

        (findCachedView(R.id.tv_local_video_edit) as ImageView?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_edit")
                // The plain edit tile sends -1 and opens the picker. The result is handled under
                // code 1002 in onActivityResult.
                editMode = -1
                openVideoSelector(1002)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.tv_local_open_camera) as ImageView?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                // Apart from edit, gallery, drafts, theme, template and the two dimmed shortcuts,
                // every tile also requires PackageCheckUtils.isValid on the app's own package
                // name. When that is false the tap does nothing and does not move the debounce
                // stamp.
                MobClickUtil.onEvent(this, "homepage_click_camera")
                openCameraPreview()
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.tv_local_slide_show) as ImageView?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_slideshow")
                openSlideshowSelector()
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.setting) as ImageView?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_setting")
                startActivity(Intent(this, SettingActivity::class.java))
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        val primeIcon = findCachedView(R.id.prime) as ImageView?
        primeIcon?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_prime")
                // The prime screen opens through the main-thread handler 80 ms after the tap
                // instead of at once. The debounce stamp is set immediately.
                handler.postDelayed(openPrimeRunnable, 80)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_remove) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_remove_watermark")
                startActivityForResult(Intent(this, VideoRemoveWaterMarkSelectActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_music) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_add_music")
                // Add music reuses the video picker and the 1002 path, so VideoEditActivity
                // receives editMode 9.
                editMode = 9
                openVideoSelector(1002)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_gif) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_gif")
                startActivityForResult(Intent(this, VideoToGifSelectActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_download) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_download")
                startActivityForResult(Intent(this, DownloadActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_convert) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_convert")
                val intent = Intent(this, ConvertActivity::class.java)
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_compress) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_compress")
                val intent = Intent(this, CompressActivity::class.java)
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_gallery) as LinearLayout?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_gallery")
                // The gallery is opened without a request code, so returning from it never reaches
                // the ad check in onActivityResult.
                val intent = Intent(this, ImageProductionActivity::class.java)
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_screen_record) as LinearLayout?)?.setOnClickListener { view ->
            if (Build.VERSION.SDK_INT >= 21) {
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    MobClickUtil.onEvent(this, "homepage_click_screen_record")
                    val dialogView = View.inflate(this, R.layout.dialog_record, null)
                    val audioButton = dialogView.findViewById<LinearLayout>(R.id.audio_record)
                    val screenButton = dialogView.findViewById<LinearLayout>(R.id.screen_record)
                    val dialog = Dialog(this)
                    dialog.setContentView(dialogView)
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    // Looks the platform title divider up by name and clears its colour. When no
                    // such view exists, the safe call skips it.
                    val divider = dialog.findViewById<View>(resources.getIdentifier("android:id/titleDivider", null, null))
                    divider?.setBackgroundColor(Color.TRANSPARENT)
                    audioButton.setOnClickListener { v ->
                        dialog.dismiss()
                        val intent = Intent(this, AudioRecordActivity::class.java)
                        intent.flags = FLAG_ACTIVITY_NEW_TASK
                        startActivityForResult(intent, 1004)
                        overridePendingTransition(R.anim.activity_in, 0)
                    }
                    screenButton.setOnClickListener { v ->
                        dialog.dismiss()
                        // From API 29 the recorder built for that level is started; below it the
                        // older ScreenRecordActivity is used.
                        if (Build.VERSION.SDK_INT >= 29) {
                            val intent = Intent(this, ScreenRecordActivityByQ::class.java)
                            intent.flags = FLAG_ACTIVITY_NEW_TASK
                            startActivityForResult(intent, 1004)
                            overridePendingTransition(R.anim.activity_in, 0)
                        } else {
                            val intent = Intent(this, ScreenRecordActivity::class.java)
                            intent.flags = FLAG_ACTIVITY_NEW_TASK
                            startActivityForResult(intent, 1004)
                            overridePendingTransition(R.anim.activity_in, 0)
                        }
                    }
                    // Size and gravity are applied after show() and written back to the window.
                    // The width is 330 dp converted by DensityUtil, about 990 px at density 3.0. A
                    // failure here is swallowed, leaving the dialog at its default size.
                    try {
                        dialog.show()
                        val attrs = dialog.window!!.attributes
                        attrs.width = Math.round(DensityUtil.dip2px(this, 330f))
                        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        attrs.gravity = Gravity.CENTER_VERTICAL
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.window!!.attributes = attrs
                    } catch (e: Exception) {
                    }
                    // Only opening the dialog is debounced. The two buttons inside dismiss it and
                    // launch at once without touching lastClickTime.
                    lastClickTime = System.currentTimeMillis()
                }
            } else {
                try {
                    ToastDialogUtils.showToast(
                        this,
                        ActivityUtils.getTopActivity().window.decorView,
                        "Sorry, this device does not support",
                        ToastDialogUtils.Toast_LENGTH
                    )
                } catch (e: Exception) {
                }
            }
        }
        (findCachedView(R.id.main_trim) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_trim")
                // The trim tile first asks which kind to trim: audio opens MusicSelectActivity and
                // video opens VideoTrimSelectActivity, both under code 1004.
                val dialogView = View.inflate(this, R.layout.dialog_trim, null)
                val musicButton = dialogView.findViewById<LinearLayout>(R.id.music_trim)
                val videoButton = dialogView.findViewById<LinearLayout>(R.id.video_trim)
                val dialog = Dialog(this)
                dialog.setContentView(dialogView)
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                val divider = dialog.findViewById<View>(resources.getIdentifier("android:id/titleDivider", null, null))
                divider?.setBackgroundColor(Color.TRANSPARENT)
                musicButton.setOnClickListener { v ->
                    dialog.dismiss()
                    startActivityForResult(Intent(this, MusicSelectActivity::class.java), 1004)
                    overridePendingTransition(R.anim.activity_in, 0)
                }
                videoButton.setOnClickListener { v ->
                    dialog.dismiss()
                    startActivityForResult(Intent(this, VideoTrimSelectActivity::class.java), 1004)
                    overridePendingTransition(R.anim.activity_in, 0)
                }
                try {
                    dialog.show()
                    val attrs = dialog.window!!.attributes
                    attrs.width = Math.round(DensityUtil.dip2px(this, 330f))
                    attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    attrs.gravity = Gravity.CENTER_VERTICAL
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.window!!.attributes = attrs
                } catch (e: Exception) {
                }
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_crop) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_crop")
                startActivityForResult(Intent(this, VideoCropSelectActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_extract_music) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_extract_music")
                startActivityForResult(Intent(this, VideoToMusicActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_speed) as LinearLayout?)?.setOnClickListener { view ->
            if (PackageCheckUtils.isValid(AppUtils.getAppPackageName()) && System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_speed")
                startActivityForResult(Intent(this, VideoSpeedSelectActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.draft_more) as LinearLayout?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_draft_more")
                // draft_more and draft_item open the same draft list with the slide-in animation
                // and is_alpha_in false. Both log the same analytics event.
                val intent = Intent(this, DraftActivity::class.java)
                intent.putExtra("is_alpha_in", false)
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.draft_item) as LinearLayout?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_draft_more")
                val intent = Intent(this, DraftActivity::class.java)
                intent.putExtra("is_alpha_in", false)
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.theme_layout) as RelativeLayout?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_theme")
                startActivityForResult(Intent(this, ThemeActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.template_layout) as RelativeLayout?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_template")
                startActivityForResult(Intent(this, TemplateActivity::class.java), 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.themetemplate_layout) as RelativeLayout?)?.setOnClickListener { view ->
            if (ConfigUtils.isTablet()) {
                // On tablets the toast is shown before the debounce check, so repeated taps each
                // show it and never open the list.
                try {
                    ToastDialogUtils.showToast(
                        this,
                        ActivityUtils.getTopActivity().window!!.decorView,
                        "Currently not supporting tablets, sorry",
                        ToastDialogUtils.Toast_LENGTH
                    )
                } catch (e: Exception) {
                }
            } else if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_themetemplate")
                val intent = Intent(this, ThemeTemplateListActivity::class.java)
                intent.putExtra("is_alpha_in", false)
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_in, 0)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_template_icon) as ImageView?)?.alpha = 0.5f
        (findCachedView(R.id.main_template_text) as TextView?)?.alpha = 0.5f
        (findCachedView(R.id.main_draft_icon) as ImageView?)?.alpha = 0.5f
        (findCachedView(R.id.main_draft_text) as TextView?)?.alpha = 0.5f
        (findCachedView(R.id.main_template) as LinearLayout?)?.setOnClickListener { view ->
            if (ConfigUtils.isTablet()) {
                try {
                    ToastDialogUtils.showToast(
                        this,
                        ActivityUtils.getTopActivity().window.decorView,
                        "Currently not supporting tablets, sorry",
                        ToastDialogUtils.Toast_LENGTH
                    )
                } catch (e: Exception) {
                }
            } else if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_themetemplate")
                val intent = Intent(this, ThemeTemplateListActivity::class.java)
                // is_alpha_in true goes together with the stay-alpha transitions. The
                // theme-template strip and the draft list tiles send false with the slide-in
                // animation.
                intent.putExtra("is_alpha_in", true)
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out)
                lastClickTime = System.currentTimeMillis()
            }
        }
        (findCachedView(R.id.main_draft) as LinearLayout?)?.setOnClickListener { view ->
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                MobClickUtil.onEvent(this, "homepage_click_draft_more")
                val intent = Intent(this, DraftActivity::class.java)
                intent.putExtra("is_alpha_in", true)
                startActivityForResult(intent, 1004)
                overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out)
                lastClickTime = System.currentTimeMillis()
            }
        }
        // Static hooks let the production-image screen and the camera screen call back into this
        // activity. onDestroy sets both to null so the static holders drop the destroyed instance.
        ShowProductionImageActivity.setOpenEditListener(this)
        CameraPreviewActivity.setGoToMainCallback(this)

        // First launch: the dialog explains the request and its allow button calls
        // checkAndRequestPermissions. Later launches request straight away.
        if (showPermission) {
            showRequestPermissionDialog()
            // The in-memory flag drops at once. The stored ShowPermission becomes false when allow
            // is tapped or in onDestroy.
            showPermission = false
        } else {
            checkAndRequestPermissions()
        }

        // Runs after setContentView because it looks up the labels of the chosen layout.
        applyTypefaces()

        // One-shot prime prompt: when some other screen has set is_show_prime_view and the user
        // has not paid, the flag is cleared first and PrimeActivity opens once.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_show_prime_view", false) &&
            !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_one_time_pay", false)
        ) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_prime_view", false).apply()
            val intent = Intent(this, PrimeActivity::class.java)
            startActivity(intent)
        }
        AdUtil.preloadAd(this)
        // lock() freezes the shared options, so a later change on them throws instead of altering
        // every load that uses them. Any variant needs clone() first.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().dontAnimate().lock()

        try {
            // One-shot flag, true by default: the cached fontJson.json is deleted on the first
            // run, then the flag is stored as false. The same pattern gates the cache and material
            // cleanups below.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("update_text_font", true)) {
                CommonFileUtils.delete("${TypefaceResourceUtils.getFontDir(this)}${File.separator}fontJson.json")
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("update_text_font", false).apply()
            }
        } catch (e: Exception) {
        }

        // Codec information is gathered on a plain background thread so onCreate does not wait for
        // it.
        Thread { loadCodecInfo(this) }.start()

        // Clears Glide's memory and disk caches and empties both cache directories on the first
        // run. Any exception inside is swallowed, and the flag is set to false either way, so the
        // cleanup is never retried.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("clear_glide_cache", true)) {
            try {
                Glide.get(this).clearMemory()
                Glide.get(this).clearDiskCache()
                CommonFileUtils.deleteAllInDir(externalCacheDir?.absolutePath)
                CommonFileUtils.deleteAllInDir(cacheDir?.absolutePath)
            } catch (e: Exception) {
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("clear_glide_cache", false).apply()
        }

        // Empties the downloaded material folder once. As with the cache step, the flag is stored
        // false even when deletion throws.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("update_material", true)) {
            try {
                CommonFileUtils.deleteAllInDir("${getExternalFilesDir(null)?.absolutePath}${File.separator}material")
            } catch (e: Exception) {
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("update_material", false).apply()
        }

        try {
            // Runs an empty FFmpeg command only to touch the native library. Any Error thrown
            // there turns into a warning toast instead of a crash, and the screen stays open.
            FFmpeg.execute("")
        } catch (e: Error) {
            try {
                ToastDialogUtils.showToast(
                    this,
                    ActivityUtils.getTopActivity().window.decorView,
                    "The device may not support all functions",
                    ToastDialogUtils.Toast_LENGTH
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Stores ShowPermission as false, detaches the static hooks, releases billing and the
     * receiver, then ends the app process. All steps share one try block, so the first step that
     * throws skips everything after it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            showPermission = false
            prefsEditor!!.putBoolean("ShowPermission", showPermission)
            prefsEditor!!.apply()
            ShowProductionImageActivity.setOpenEditListener(null)
            CameraPreviewActivity.setGoToMainCallback(null)
            mBillingManager.destroy()
            LocalBroadcastManager.getInstance(this).unregisterReceiver(draftReceiver)
            // Ends the whole process, not just this activity, so every other screen and background
            // thread of the app stops with it.
            Process.killProcess(Process.myPid())
        } catch (e: Exception) {
        }
    }

    /**
     * Back is always consumed here and handed to the two-press exit. Every other key goes to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Closes the analytics page session opened in onResume. ShowPermission is written only if the
     * in-memory flag is still true.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("MainActivity")
        MobclickAgent.onPause(this)
        if (showPermission) {
            showPermission = false
            prefsEditor!!.putBoolean("ShowPermission", showPermission)
            prefsEditor!!.apply()
        }
    }

    /**
     * Runs on every return to the home screen. It clears the state other screens leave behind,
     * refreshes the template and draft strips, and starts the background folder setup and temp
     * cleanup. Each half sits in its own catch-all block, so a failure in the first does not stop
     * the second.
     */
    override fun onResume() {
        try {
            super.onResume()
            MobclickAgent.onPageStart("MainActivity")
            MobclickAgent.onResume(this)
            // Resets the flags that theme, template, cutout and replace flows set while in use, so
            // a new session starts from the plain editor. template_video_size returns to 1.
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.putBoolean("is_from_theme", false)
            editor.putBoolean("is_from_template", false)
            editor.putInt("template_video_size", 1)
            editor.putBoolean("is_image_cutout", false)
            editor.putBoolean("is_video_cutout", false)
            editor.putBoolean("is_video_replace", false)
            editor.putBoolean("is_from_themetemplate", false)
            editor.putBoolean("need_add_frame", false)
            editor.apply()
            // Refreshes artwork and starts a new draft scan each time the screen becomes visible,
            // so drafts saved on other screens show up.
            loadThemeThumbnails()
            // Empties the static bitmap and path lists kept by the template, material, frame,
            // countdown and watermark helpers, so their contents do not stay alive while the home
            // screen is shown.
            TemplateUtils.bitmaps.clear()
            TemplateUtils.bitmapPaths.clear()
            MaterialUtils.bitmaps.clear()
            MaterialUtils.bitmapPaths.clear()
            FrameUtils.bitmaps.clear()
            FrameUtils.bitmapPaths.clear()
            CountDownUtils.bitmaps.clear()
            CountDownUtils.bitmapPaths.clear()
            ConfigUtils.sWaterMarkBitmaps.clear()
            ConfigUtils.sWaterMarkBitmapUrls.clear()
            // After a one-time purchase the prime icon is hidden. It is never shown again here,
            // because nothing sets it back to visible.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_one_time_pay", false)) {
                (findCachedView(R.id.prime) as ImageView?)?.visibility = View.GONE
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_music_view", true).apply()
        } catch (e: Throwable) {
        }
        try {
            // One-shot folder setup, done once the read permission for this API level is held.
            // create_folder is stored false right after the thread starts, without waiting for it
            // to finish.
            if (Build.VERSION.SDK_INT >= 33) {
                if (PermissionUtils.isGranted("android.permission.READ_MEDIA_IMAGES") &&
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("create_folder", true)
                ) {
                    Thread { createImageFolders(this) }.start()
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("create_folder", false).apply()
                }
            } else if (PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE") &&
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("create_folder", true)
            ) {
                Thread { createImageFoldersLegacy(this) }.start()
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("create_folder", false).apply()
            }
            // Temporary cutout, gif and frame files from earlier edits are removed on every
            // resume, on a background thread.
            Thread {
                clearTempFiles(this)
            }.start()
        } catch (e: Throwable) {
        }
    }

    /**
     * Schedules OpJobService 5 seconds after each start through the decor view.
     */
    override fun onStart() {
        super.onStart()
        window.decorView.postDelayed({
            startOpJobService(this)
        }, 5000)
        try {
            Thread { runIdleTask(this) }.start()
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
    }

    /**
     * Called through the static hook set in onCreate with paths chosen on the production-image
     * screen. It sets editMode to -1 and opens VideoEditActivity like a normal edit pick; a null
     * or empty list shows the error toast.
     */
    override fun onEditVideosSelected(context: Context, paths: ArrayList<String>?) {
        if (paths != null && paths.size > 0) {
            editMode = -1
            startEditWithVideos(paths, VideoEditActivity::class.java)
        } else {
            try {
                ToastDialogUtils.showToast(
                    this,
                    ActivityUtils.getTopActivity().window.decorView,
                    resources.getString(R.string.error),
                    ToastDialogUtils.Toast_SHORT
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Marks the one-time purchase as owned when any purchase's e() string contains the one-time
     * product id. Nothing here ever sets the flag back to false, and later screens read it to skip
     * ads and the prime prompt.
     */
    override fun onPurchasesUpdated2(purchases: MutableList<Purchase>?) {
        if (purchases != null) {
            val size = purchases.size
            var index = 0
            while (index < size) {
                if (purchases[index].e().contains("cool_video_editor_one_time_pay")) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_one_time_pay", true).apply()
                }
                index++
            }
        }
    }

    /**
     * Shows the permission explanation with a single allow button. Tapping it dismisses the
     * dialog, starts the system request and stores ShowPermission as false.
     */
    private fun showRequestPermissionDialog() {
        val dialogView = View.inflate(this, R.layout.dialog_permission, null)
        val allowButton = dialogView.findViewById<LinearLayout>(R.id.request_permission)
        val dialog = Dialog(this)
        dialog.setContentView(dialogView)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val divider = dialog.findViewById<View>(resources.getIdentifier("android:id/titleDivider", null, null))
        divider?.setBackgroundColor(Color.TRANSPARENT)
        allowButton.setOnClickListener { view ->
            dialog.dismiss()
            checkAndRequestPermissions()
            showPermission = false
            prefsEditor!!.putBoolean("ShowPermission", showPermission)
            prefsEditor!!.apply()
        }
        try {
            // A failing show() is only logged. The attribute changes below still run on the
            // dialog's window.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val attrs = dialog.window!!.attributes
        attrs.width = Math.round(DensityUtil.dip2px(this, 330f))
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attrs.gravity = Gravity.CENTER_VERTICAL
        // Back and outside taps cannot dismiss it, so the allow button is the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.attributes = attrs
    }

    /**
     * Drops drafts whose video files went missing from draft.json. It lowers draftSize, removes
     * each id's entry, rebuilds the id array from draftSaveTimes and writes the file back. The
     * background draft load calls it from its worker thread as its last step.
     */
    fun removeFailedDrafts() {
        if (failedDraftIds.size > 0) {
            val draftJsonFile = File("${getExternalFilesDir(null)!!.absolutePath}${File.separator}draft.json")
            val jsonText = FileIOUtils.readFile2String(draftJsonFile)
            if (jsonText != null) {
                try {
                    val draftJson = JSONObject(jsonText)
                    // Starts from the stored draftSize instead of counting ids. A file with
                    // draftSize 4 and one failed id ends with 3.
                    draftCount = draftJson.get("draftSize").toString().toInt()
                    draftCount -= failedDraftIds.size
                    draftJson.put("draftSize", draftCount)
                    val size = failedDraftIds.size
                    var index = 0
                    while (index < size) {
                        draftJson.remove(failedDraftIds[index])
                        draftVideoPaths.remove(failedDraftIds[index])
                        draftTitles.remove(failedDraftIds[index])
                        // toLong() turns this into removal of the matching value, not removal by
                        // index, so the id is taken out of the save-time list.
                        draftSaveTimes.remove(failedDraftIds[index].toLong())
                        index++
                    }
                    // The id array is rebuilt from what is left in draftSaveTimes, keeping their
                    // order, rather than edited in place.
                    draftJson.remove("id")
                    val idArray = JSONArray()
                    for (saveTime in draftSaveTimes) {
                        idArray.put(saveTime)
                    }
                    draftJson.putOpt("id", idArray)
                    val updatedJsonFile = File("${getExternalFilesDir(null)!!.absolutePath}${File.separator}draft.json")
                    FileIOUtils.writeFileFromString(updatedJsonFile, draftJson.toString())
                    // The list is emptied before the reload, so the removeFailedDrafts call at the
                    // end of that reload sees only newly found failures.
                    failedDraftIds.clear()
                    loadThemeThumbnails()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The helpers take the activity as a parameter. Those that run on background threads work only
     * on files and preferences, and view changes go through runOnUiThread or a posted runnable.
     */
    companion object {
        /**
         * The copy runs on a thread of its own, started from the delayed post in onCreate.
         */
        private fun copyEmptyVideoInBackground(activity: MainActivity) {
            Thread { copyEmptyVideo(activity) }.start()
        }

        private fun copyEmptyAudioInBackground(activity: MainActivity) {
            Thread { copyEmptyAudio(activity) }.start()
        }

        /**
         * Errors are swallowed. A failed copy leaves empty.mp4 missing, so the existence check in
         * the next onCreate tries again.
         */
        private fun copyEmptyVideo(activity: MainActivity) {
            try {
                val assetName = "emptyvideo.mp4"
                val target = "${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo${File.separator}empty.mp4"
                FileUtils.copyAssetFile(activity, assetName, target)
            } catch (e: Exception) {
            }
        }

        private fun copyEmptyAudio(activity: MainActivity) {
            try {
                val assetName = "emptyaudio.mp3"
                val target = "${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo${File.separator}empty.mp3"
                FileUtils.copyAssetFile(activity, assetName, target)
            } catch (e: Exception) {
            }
        }

        /**
         * Fallback used when onCreate's path building throws. Unlike the single copies, it has no
         * catch of its own.
         */
        private fun copyEmptyFiles(activity: MainActivity) {
            FileUtils.copyAssetFile(
                activity,
                "emptyvideo.mp4",
                "${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo${File.separator}empty.mp4"
            )
            FileUtils.copyAssetFile(
                activity,
                "emptyaudio.mp3",
                "${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}emptyVideo${File.separator}empty.mp3"
            )
        }

        /**
         * From API 29 it writes a test.jpg into a DCIM subfolder through SaveBitmapUtils, looks
         * the image's content Uri up by its public path and deletes that entry. The subfolder name
         * depends on ConfigUtils.isXiaomiDevice(). Below 29 it just creates the StorageUtils save
         * folder with mkdirs.
         */
        private fun createImageFolders(activity: MainActivity) {
            if (Build.VERSION.SDK_INT >= 29) {
                val logoBitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_launcher)
                if (ConfigUtils.isXiaomiDevice()) {
                    val path = Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DCIM}${File.separator}Camera${File.separator}test.jpg").path
                    SaveBitmapUtils.saveJpegBitmapToFolderByQ(activity, logoBitmap, "test.jpg", "Camera")
                    val resolver = activity.applicationContext.contentResolver
                    val uri = SaveBitmapUtils.getImageContentUri(activity, path)!!
                    resolver.delete(uri, null, null)
                } else {
                    val path = Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DCIM}${File.separator}CoolVideoEditor${File.separator}test.jpg").path
                    SaveBitmapUtils.saveJpegBitmapToFolderByQ(activity, logoBitmap, "test.jpg", "CoolVideoEditor")
                    val resolver = activity.applicationContext.contentResolver
                    val uri = SaveBitmapUtils.getImageContentUri(activity, path)!!
                    resolver.delete(uri, null, null)
                }
            } else {
                // Below API 29 the save folder is created directly on disk. mkdirs also creates
                // any missing parent folders.
                val storageDir = StorageUtils(activity).getSaveFolder()
                val folder = File(storageDir.absolutePath)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
            }
        }

        /**
         * Same steps as createImageFolders. onResume picks this one when the READ_EXTERNAL_STORAGE
         * check applies instead of READ_MEDIA_IMAGES.
         */
        private fun createImageFoldersLegacy(activity: MainActivity) {
            if (Build.VERSION.SDK_INT >= 29) {
                val logoBitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_launcher)
                if (ConfigUtils.isXiaomiDevice()) {
                    val path = Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DCIM}${File.separator}Camera${File.separator}test.jpg").path
                    SaveBitmapUtils.saveJpegBitmapToFolderByQ(activity, logoBitmap, "test.jpg", "Camera")
                    val resolver = activity.applicationContext.contentResolver
                    val uri = SaveBitmapUtils.getImageContentUri(activity, path)!!
                    resolver.delete(uri, null, null)
                } else {
                    val path = Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DCIM}${File.separator}CoolVideoEditor${File.separator}test.jpg").path
                    SaveBitmapUtils.saveJpegBitmapToFolderByQ(activity, logoBitmap, "test.jpg", "CoolVideoEditor")
                    val resolver = activity.applicationContext.contentResolver
                    val uri = SaveBitmapUtils.getImageContentUri(activity, path)!!
                    resolver.delete(uri, null, null)
                }
            } else {
                val storageDir = StorageUtils(activity).getSaveFolder()
                val folder = File(storageDir.absolutePath)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
            }
        }

        /**
         * Removes leftovers of the cutout, gif, frame-extraction and frame-upload flows from the
         * app's external files directory. Folders are emptied, single files are deleted.
         */
        private fun clearTempFiles(activity: MainActivity) {
            CommonFileUtils.deleteAllInDir("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}cutout")
            CommonFileUtils.deleteAllInDir("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}cutoutdetach")
            CommonFileUtils.deleteAllInDir("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}cutout_bg")
            CommonFileUtils.delete("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}video_cutout_temp_video.mp4")
            CommonFileUtils.delete("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}video_cutout_temp_audio.mp3")
            CommonFileUtils.delete("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}video_cutout_temp_video_final.mp4")
            CommonFileUtils.deleteAllInDir("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}gif")
            CommonFileUtils.deleteAllInDir("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}tempframes")
            CommonFileUtils.delete("${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}video_first_frame.jpg")
            CommonFileUtils.delete("${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}video_first_frame_result.jpg")
            CommonFileUtils.delete("${activity.getExternalFilesDir(null)?.absolutePath}${File.separator}frame_upload.jpg")
        }

        /**
         * Runs on the thread started in onCreate.
         */
        private fun loadCodecInfo(activity: MainActivity) {
            ConfigUtils.getCodecInfo(activity)
        }

        /**
         * Scheduling needs API 21 or later. Below that the call is skipped.
         */
        private fun startOpJobService(activity: MainActivity) {
            if (Build.VERSION.SDK_INT >= 21) {
                OpJobService.schedule(activity)
            }
        }

        /**
         * Posted 200 ms after empty drafts are pruned, so the strips reload from the rewritten
         * draft.json.
         */
        private fun refreshThemeThumbnails(activity: MainActivity) {
            activity.loadThemeThumbnails()
        }

        private fun runIdleTask(activity: MainActivity) {
        }

        // Loads the template and draft previews from disk and drops empty drafts from draft.json.
        private fun loadDraftsAndTemplates(activity: MainActivity) {
            // First half: the Template folder. A missing folder, an empty folder and any exception
            // all hide the template strip through the UI thread.
            try {
                val templateDir = File("${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}Template")
                if (CommonFileUtils.isFileExists(templateDir.absolutePath)) {
                    if (CommonFileUtils.listFilesInDir(templateDir.absolutePath).size > 0) {
                        val templateFiles = CommonFileUtils.listFilesInDir(templateDir.absolutePath)
                        val templatePaths = ArrayList<String>()
                        templatePaths.clear()
                        for (file in templateFiles) {
                            // Any path containing ".jpg" anywhere counts as a thumbnail. Other
                            // files are ignored.
                            if (file.absolutePath.contains(".jpg")) {
                                templatePaths.add(file.toString())
                            }
                        }
                        // Plain string sort, so "1.jpg", "10.jpg", "2.jpg" stay in that order and
                        // the first three after sorting fill the strip.
                        templatePaths.sort()
                        activity.runOnUiThread { showTemplateThumbnails(templatePaths, activity) }
                    } else {
                        activity.runOnUiThread { hideTemplateLayoutEmpty(activity) }
                    }
                } else {
                    activity.runOnUiThread { hideTemplateLayoutMissing(activity) }
                }
            } catch (e: Exception) {
                activity.runOnUiThread { hideTemplateLayoutOnError(activity) }
            }
            activity.lastDraftLoadTime = System.currentTimeMillis()

            val draftJsonFile = File("${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}draft.json")
            val jsonText = FileIOUtils.readFile2String(draftJsonFile)
            if (jsonText != null) {
                try {
                    // The lists are cleared before each parse, so repeated resumes rebuild them
                    // instead of appending duplicates.
                    activity.emptyDraftIds.clear()
                    activity.draftVideoPaths.clear()
                    activity.draftTitles.clear()
                    activity.draftSaveTimes.clear()
                    val draftJson = JSONObject(jsonText)
                    // draft.json holds draftSize, an id array of save times, and one object per id
                    // with videoSize, videourl_1 to videourl_N and title.
                    activity.draftCount = draftJson.get("draftSize").toString().toInt()
                    val idArray = draftJson.getJSONArray("id")
                    for (index in 0 until idArray.length()) {
                        // Every id, including empty drafts, is added here. Empty ones are taken
                        // out again further down.
                        activity.draftSaveTimes.add(idArray.get(index).toString().toLong())
                        val draftItem = draftJson.getJSONObject(idArray.get(index).toString())
                        val videoSize = draftItem.get("videoSize").toString().toInt()
                        // A draft with videoSize 0 contributes no thumbnail or title and is marked
                        // for removal.
                        if (videoSize != 0) {
                            // The first video path and the title are added before the files are
                            // checked, so a draft that fails the check below still has its
                            // thumbnail in this pass.
                            activity.draftVideoPaths.add(draftItem.get("videourl_1").toString())
                            activity.draftTitles.add(draftItem.get("title").toString())
                            // Checks videourl_1 to videourl_N in turn. The first missing file
                            // records the id once and stops: with videoSize 3 and videourl_2
                            // missing, the id is added a single time and videourl_3 is never
                            // checked.
                            for (videoIndex in 1..videoSize) {
                                val videoPath = draftItem.get("videourl_$videoIndex").toString()
                                if (!File(videoPath).exists()) {
                                    activity.failedDraftIds.add(idArray.get(index).toString())
                                    break
                                }
                            }
                        } else {
                            activity.emptyDraftIds.add(idArray.get(index).toString())
                        }
                    }
                    // The last id in the array becomes latestDraftId. An empty id array makes the
                    // index -1, and the exception lands in the catch below, which hides the draft
                    // strip.
                    activity.latestDraftId = activity.draftSaveTimes[activity.draftSaveTimes.size - 1].toString()
                    activity.runOnUiThread { showDraftThumbnails(activity) }

                    // Empty drafts are pruned from the parsed JSON and from draftSaveTimes, and
                    // draftSize drops by their count: 5 with two empty drafts becomes 3. The
                    // rebuilt id array keeps the remaining save times in their order.
                    if (activity.emptyDraftIds.size > 0) {
                        for (emptyIndex in activity.emptyDraftIds.indices) {
                            draftJson.remove(activity.emptyDraftIds[emptyIndex])
                            activity.draftSaveTimes.remove(activity.emptyDraftIds[emptyIndex].toLong())
                        }
                        activity.draftCount -= activity.emptyDraftIds.size
                        draftJson.put("draftSize", activity.draftCount)
                        draftJson.remove("id")
                        val idArray = JSONArray()
                        for (saveTime in activity.draftSaveTimes) {
                            idArray.put(saveTime)
                        }
                        draftJson.putOpt("id", idArray)
                        val updatedJsonFile = File("${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}draft.json")
                        FileIOUtils.writeFileFromString(updatedJsonFile, draftJson.toString())
                        // The refresh re-runs loadThemeThumbnails and so this whole scan on the
                        // new file. That pass finds no empty drafts and does not post again.
                        activity.window.decorView.postDelayed({ refreshThemeThumbnails(activity) }, 200)
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread { hideDraftLayoutOnError(activity) }
                }
            } else {
                activity.runOnUiThread { hideDraftLayout(activity) }
            }
            // Runs on this worker thread after both branches, so failed drafts are removed only
            // after the scan above has filled failedDraftIds.
            activity.removeFailedDrafts()
        }

        /**
         * Fills up to three template slots in sorted order and clears any unused slot with
         * setImageResource(0). With no thumbnails at all it empties the Template folder and hides
         * the strip instead.
         */
        private fun showTemplateThumbnails(templatePaths: ArrayList<String>, activity: MainActivity) {
            if (templatePaths.size == 0) {
                // No thumbnails left: clear the template folder and hide the strip.
                val emptyDir = File("${activity.getExternalFilesDir(null)!!.absolutePath}${File.separator}Template")
                CommonFileUtils.deleteAllInDir(emptyDir.absolutePath)
                (activity.findCachedView(R.id.template_layout) as RelativeLayout?)?.visibility = View.GONE
            } else {
                if (templatePaths.size == 1) {
                    Glide.with(activity).applyDefaultRequestOptions(activity.requestOptions).load(templatePaths[0]).into(activity.findCachedView(R.id.template_item_1) as ImageView)
                    (activity.findCachedView(R.id.template_item_2) as ImageView?)?.setImageResource(0)
                    (activity.findCachedView(R.id.template_item_3) as ImageView?)?.setImageResource(0)
                } else if (templatePaths.size == 2) {
                    Glide.with(activity).applyDefaultRequestOptions(activity.requestOptions).load(templatePaths[0]).into(activity.findCachedView(R.id.template_item_1) as ImageView)
                    Glide.with(activity).applyDefaultRequestOptions(activity.requestOptions).load(templatePaths[1]).into(activity.findCachedView(R.id.template_item_2) as ImageView)
                    (activity.findCachedView(R.id.template_item_3) as ImageView?)?.setImageResource(0)
                } else if (templatePaths.size >= 3) {
                    Glide.with(activity).applyDefaultRequestOptions(activity.requestOptions).load(templatePaths[0]).into(activity.findCachedView(R.id.template_item_1) as ImageView)
                    Glide.with(activity).applyDefaultRequestOptions(activity.requestOptions).load(templatePaths[1]).into(activity.findCachedView(R.id.template_item_2) as ImageView)
                    Glide.with(activity).applyDefaultRequestOptions(activity.requestOptions).load(templatePaths[2]).into(activity.findCachedView(R.id.template_item_3) as ImageView)
                }
                (activity.findCachedView(R.id.template_layout) as RelativeLayout?)?.visibility = View.VISIBLE
            }
        }

        /**
         * The three template hide helpers do the same thing. They differ only in the case that
         * reaches them: empty folder, missing folder, or an exception while scanning.
         */
        private fun hideTemplateLayoutEmpty(activity: MainActivity) {
            val templateLayout = activity.findCachedView(R.id.template_layout) as RelativeLayout?
            templateLayout?.visibility = View.GONE
        }

        private fun hideTemplateLayoutMissing(activity: MainActivity) {
            val templateLayout = activity.findCachedView(R.id.template_layout) as RelativeLayout?
            templateLayout?.visibility = View.GONE
        }

        private fun hideTemplateLayoutOnError(activity: MainActivity) {
            val templateLayout = activity.findCachedView(R.id.template_layout) as RelativeLayout?
            templateLayout?.visibility = View.GONE
        }

        /**
         * Fills the draft slots newest first: the last path goes to draft_item_1, the one before
         * it to draft_item_2, and so on. Paths [a, b, c, d] show d, c, b. Unused slots are
         * cleared. With no paths, no branch matches but the strip is still made visible, and any
         * exception leaves it as it was.
         */
        private fun showDraftThumbnails(activity: MainActivity) {
            try {
                when {
                    activity.draftVideoPaths.size == 1 -> {
                        // From API 29, a path that contains the app's package name is loaded
                        // directly. Any other path is loaded through the content Uri returned by
                        // SaveBitmapUtils.getVideoContentUri.
                        if (Build.VERSION.SDK_INT >= 29) {
                            val path = activity.draftVideoPaths[activity.draftVideoPaths.size - 1]
                            if (path.contains(activity.packageName)) {
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                                // Asks Glide for a 0.2-scale thumbnail alongside the full frame
                                // load into the slot.
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                            } else {
                                val uri = SaveBitmapUtils.getVideoContentUri(activity, activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(uri)
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                            }
                        } else {
                            val request = Glide.with(activity)
                                .applyDefaultRequestOptions(activity.requestOptions)
                                .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                            request.thumbnail(0.2f)
                            request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                        }
                        (activity.findCachedView(R.id.draft_item_2) as ImageView?)?.setImageResource(0)
                        (activity.findCachedView(R.id.draft_item_3) as ImageView?)?.setImageResource(0)
                    }
                    activity.draftVideoPaths.size == 2 -> {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val path = activity.draftVideoPaths[activity.draftVideoPaths.size - 1]
                            if (path.contains(activity.packageName)) {
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                            } else {
                                val uri = SaveBitmapUtils.getVideoContentUri(activity, activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(uri)
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                            }
                        } else {
                            val request = Glide.with(activity)
                                .applyDefaultRequestOptions(activity.requestOptions)
                                .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                            request.thumbnail(0.2f)
                            request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                        }

                        if (Build.VERSION.SDK_INT >= 29) {
                            val path = activity.draftVideoPaths[activity.draftVideoPaths.size - 2]
                            if (path.contains(activity.packageName)) {
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 2])
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_2) as ImageView)
                            } else {
                                val uri = SaveBitmapUtils.getVideoContentUri(activity, activity.draftVideoPaths[activity.draftVideoPaths.size - 2])
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(uri)
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_2) as ImageView)
                            }
                        } else {
                            val request = Glide.with(activity)
                                .applyDefaultRequestOptions(activity.requestOptions)
                                .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 2])
                            request.thumbnail(0.2f)
                            request.into(activity.findCachedView(R.id.draft_item_2) as ImageView)
                        }
                        (activity.findCachedView(R.id.draft_item_3) as ImageView?)?.setImageResource(0)
                    }
                    activity.draftVideoPaths.size >= 3 -> {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val path = activity.draftVideoPaths[activity.draftVideoPaths.size - 1]
                            if (path.contains(activity.packageName)) {
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                            } else {
                                val uri = SaveBitmapUtils.getVideoContentUri(activity, activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(uri)
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                            }
                        } else {
                            val request = Glide.with(activity)
                                .applyDefaultRequestOptions(activity.requestOptions)
                                .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 1])
                            request.thumbnail(0.2f)
                            request.into(activity.findCachedView(R.id.draft_item_1) as ImageView)
                        }

                        if (Build.VERSION.SDK_INT >= 29) {
                            val path = activity.draftVideoPaths[activity.draftVideoPaths.size - 2]
                            if (path.contains(activity.packageName)) {
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 2])
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_2) as ImageView)
                            } else {
                                val uri = SaveBitmapUtils.getVideoContentUri(activity, activity.draftVideoPaths[activity.draftVideoPaths.size - 2])
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(uri)
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_2) as ImageView)
                            }
                        } else {
                            val request = Glide.with(activity)
                                .applyDefaultRequestOptions(activity.requestOptions)
                                .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 2])
                            request.thumbnail(0.2f)
                            request.into(activity.findCachedView(R.id.draft_item_2) as ImageView)
                        }

                        if (Build.VERSION.SDK_INT >= 29) {
                            val path = activity.draftVideoPaths[activity.draftVideoPaths.size - 3]
                            if (path.contains(activity.packageName)) {
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 3])
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_3) as ImageView)
                            } else {
                                val uri = SaveBitmapUtils.getVideoContentUri(activity, activity.draftVideoPaths[activity.draftVideoPaths.size - 3])
                                val request = Glide.with(activity)
                                    .applyDefaultRequestOptions(activity.requestOptions)
                                    .load(uri)
                                request.thumbnail(0.2f)
                                request.into(activity.findCachedView(R.id.draft_item_3) as ImageView)
                            }
                        } else {
                            val request = Glide.with(activity)
                                .applyDefaultRequestOptions(activity.requestOptions)
                                .load(activity.draftVideoPaths[activity.draftVideoPaths.size - 3])
                            request.thumbnail(0.2f)
                            request.into(activity.findCachedView(R.id.draft_item_3) as ImageView)
                        }
                    }
                }
                (activity.findCachedView(R.id.draft_layout) as RelativeLayout).visibility = View.VISIBLE
            } catch (e: Exception) {
            }
        }

        /**
         * Hides the draft strip when draft.json cannot be read.
         */
        private fun hideDraftLayout(activity: MainActivity) {
            (activity.findCachedView(R.id.draft_layout) as RelativeLayout).visibility = View.GONE
        }

        /**
         * Hides the draft strip when draft.json exists but fails to parse or lacks the expected
         * fields.
         */
        private fun hideDraftLayoutOnError(activity: MainActivity) {
            (activity.findCachedView(R.id.draft_layout) as RelativeLayout).visibility = View.GONE
        }
    }

    /**
     * Posted by the prime icon with an 80 ms delay.
     */
    private val openPrimeRunnable = Runnable { openPrimeActivity(this) }

    /**
     * Bound to the main looper, so posted runnables such as openPrimeRunnable run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * First video path of each non-empty draft, in id order, which showDraftThumbnails reads from
     * the end. The worker thread fills it and the UI thread reads it.
     */
    private val draftVideoPaths = ArrayList<String>()

    /**
     * Titles matching draftVideoPaths one for one.
     */
    private val draftTitles = ArrayList<String>()

    /**
     * Save times of every id in draft.json, including empty drafts until they are pruned. These
     * values are written back as the id array whenever the file is rewritten.
     */
    private val draftSaveTimes = ArrayList<Long>()

    /**
     * Ids with videoSize 0 found by the last scan, removed from draft.json in the same pass.
     */
    private val emptyDraftIds = ArrayList<String>()

    /**
     * Ids with at least one missing video file. removeFailedDrafts removes them from draft.json
     * and then empties this list.
     */
    private val failedDraftIds = ArrayList<String>()

    /**
     * Shared Glide defaults for every thumbnail on this screen, configured and locked in onCreate.
     */
    private val requestOptions = RequestOptions()

    /**
     * Receives goto_convert_video_format broadcasts sent within the app and opens a converter
     * screen. Registration happens in onCreate and removal in onDestroy.
     */
    private val draftReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                if (action != null && action == "goto_convert_video_format") {
                    val videoPath = intent.getStringExtra("convert_video_path")
                    // No convert_video_path extra, or an empty one, opens the list of videos that
                    // cannot be edited. A path opens TransVideoActivity with that file under
                    // saved_media_file.
                    if (TextUtils.isEmpty(videoPath)) {
                        val converterIntent = Intent(this@MainActivity, UnableEditVideoListActivity::class.java)
                        converterIntent.flags = FLAG_ACTIVITY_NEW_TASK
                        startActivity(converterIntent)
                        overridePendingTransition(R.anim.activity_in, 0)
                    } else {
                        val converterIntent = Intent(this@MainActivity, TransVideoActivity::class.java)
                        converterIntent.flags = FLAG_ACTIVITY_NEW_TASK
                        converterIntent.putExtra("saved_media_file", videoPath)
                        startActivity(converterIntent)
                        overridePendingTransition(R.anim.activity_in, 0)
                    }
                }
            }
        }
    }
}
