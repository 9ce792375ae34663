/*
 * Removes the background from the first clip of an edit and can lay the cutout over a chosen
 * picture. removeBackground runs on a worker thread: it cuts the selected range into stills with
 * FFmpeg, masks each still with ML Kit selfie segmentation and re-encodes the masked stills into
 * an MP4. composeCutoutVideo later paints those stills over the cropped background picture. Shared
 * flags link the steps: removeBackground sets processed, onResume sets cropped when a crop result
 * arrives, and startProcessing composes only when both hold.
 */
package com.video.editor.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.base.common.utils.ConfigUtils
import com.base.common.utils.PackageCheckUtils
import com.base.common.utils.ProgressDialogUtils
import com.base.common.utils.SaveBitmapUtils
import com.base.common.utils.ToastDialogUtils
import com.base.common.utils.VideoCodecUtils
import com.bean.VideoBean
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.lanbetec.imageselector.utils.ImageSelectorUtils
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import com.video.editor.VideoEditActivity
import com.video.editor.adapter.BackgroundComplexRvAdapter
import com.video.editor.adapter.ProgressRvAdapter
import com.video.editor.bean.VideoEditInfo
import com.video.editor.cool.R
import com.video.editor.cropimage.CropImageActivity
import com.video.editor.util.DisplayUtil
import com.video.editor.util.ExtractFrameWorkThread
import com.video.editor.view.BaseImageView
import com.video.editor.view.BubbleHandleView
import com.video.editor.view.CustomPlayerControlView
import com.video.editor.view.GlPlayerView
import com.video.editor.view.ProgressLinearLayoutManager
import com.video.editor.view.ProgressRecyclerView
import com.video.editor.view.VideoThumbSpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_remove_bg_layout.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.Vector

/**
 * Acts as listener for its own buttons, for the timeline's IProgressRecyclerViewListener callbacks
 * and for the three background-list callbacks, so all user input on this screen lands in this one
 * instance. The host must implement RemoveBgListener and call the bind methods before loadVideos,
 * onResume or the timeline code run.
 */
class RemoveBgFragment : Fragment(), View.OnClickListener, ProgressRecyclerView.IProgressRecyclerViewListener,
    BackgroundComplexRvAdapter.OnBgColorAddClickListener, BackgroundComplexRvAdapter.OnBlurItemClickListener,
    BackgroundComplexRvAdapter.OnBitmapItemClickListener {

    private lateinit var mContext: Context
    /**
     * Receives thumbnails from the ExtractFrameWorkThread started in refreshTimeline. A message
     * with what 0 carries a VideoEditInfo in obj and a position in arg1, which the timeline
     * adapter stores; other message codes are ignored.
     */
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val info = msg.obj as VideoEditInfo
                progressRvAdapter.addVideoEditInfo(info, msg.arg1)
            }
        }
    }
    /**
     * Set in onAttach from the host context; results and finish events go out through it.
     */
    lateinit var listener: RemoveBgListener
    private lateinit var progressRvAdapter: ProgressRvAdapter
    private lateinit var progressRecyclerView: ProgressRecyclerView
    private lateinit var backgroundAdapter: BackgroundComplexRvAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var controlView: CustomPlayerControlView
    lateinit var playerView: GlPlayerView
    lateinit var thumbSpacingDecoration: VideoThumbSpacingItemDecoration
    private var mainView: View? = null
    /**
     * viewList, currentView and videoBeanList are supplied by the host through the bind methods;
     * reading any of them before binding throws because they are lateinit.
     */
    private lateinit var viewList: ArrayList<BaseImageView>
    private lateinit var currentView: BaseImageView
    private lateinit var videoBeanList: Vector<VideoBean>
    /**
     * Stamps saved output names, so each save gets a name of the form Removed_ followed by the
     * date and time in yyyyMMdd_HHmmss form.
     */
    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
    lateinit var inputVideoFilePath: String
    lateinit var inputFilePath: String
    lateinit var previewFrame: FrameLayout
    lateinit var backgroundImage: ImageView
    lateinit var videoImage: ImageView
    lateinit var imageFiles: List<String>
    /**
     * Assigned in onResume and scaled to the player's texture size. cropped becomes true only
     * after this assignment, and composeCutoutVideo is reachable only when cropped is set, so it
     * reads an initialised bitmap.
     */
    lateinit var bgBitmap: Bitmap
    lateinit var copyFilePath: String
    /**
     * Path of the latest result MP4, set by removeBackground and composeCutoutVideo. It starts
     * empty in onActivityCreated; saveFinalVideo falls back to the input video while it is empty
     * or the file is missing.
     */
    lateinit var tempCutoutFilePath: String
    /**
     * tempImageFilePath is the cover still grabbed at two seconds. tempInputFilePath is the
     * private copy of the input used on API 29 and above; after a downscale it points to temp.mp4
     * instead.
     */
    lateinit var tempImageFilePath: String
    lateinit var tempInputFilePath: String
    /**
     * Formats millisecond offsets for the ffmpeg -ss and -t options; see the raw-offset adjustment
     * in removeBackground.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS")
    lateinit var finalOutputFilePath: String
    var isEditing: Boolean = false
    /**
     * Set when a removal is started. It decides whether leaving asks to compose and whether
     * saveFinalVideo or submitInputVideo report anything. loadVideos and a failed removal clear
     * it.
     */
    private var hasChanges: Boolean = false
    private var videoList: Vector<VideoBean> = Vector()
    /**
     * cropped means a background picture came back from the crop screen. processed means
     * segmentation finished and the cutoutdetach stills exist. startProcessing composes only when
     * both are true.
     */
    private var cropped: Boolean = false
    private var processed: Boolean = false
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * When processed is set, onRemoveBgClick flips this to switch the reported file between the
     * input video and the cutout result.
     */
    private var showingOriginal: Boolean = false
    /**
     * The first time the fragment is shown, the timeline is built with setNeedFirst(true); later
     * shows rebuild it with false.
     */
    private var firstLoad: Boolean = true
    private var frameIndex: Int = 0
    private var screenWidth: Int = 0
    /**
     * Set by applyMaskToFrame when a still runs out of memory. The worker thread checks it after
     * queuing stills and while waiting, and throws to reach its failure handler.
     */
    private var aborted: Boolean = false
    /**
     * Milliseconds of video per timeline thumbnail. initProgressView replaces the 1000 default
     * with 333 or 500 before any count is taken.
     */
    private var frameIntervalMs: Long = 1000
    private lateinit var extractThread: ExtractFrameWorkThread
    /**
     * Downscaled copy that removeBackground writes for large frames; onDestroy deletes it. It
     * stays empty when no downscale ran.
     */
    private var tempVideoPath: String = ""

    /**
     * Implemented by the host activity, which onAttach casts to this type. onResultFiles receives
     * a one-element list holding the file to play or keep.
     */
    interface RemoveBgListener {
        fun onBackgroundLayoutHidden()

        fun onEditFinished()

        fun onResultFiles(outPutFiles: List<String>)
    }

    /**
     * The host context must implement RemoveBgListener; any other context makes the cast throw
     * ClassCastException during attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        listener = context as RemoveBgListener
    }

    /**
     * Inflates the layout once and returns the same view on later calls, so state in its children
     * survives the fragment being hidden and shown again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_remove_bg_layout, null)
        }
        return mainView
    }

    /**
     * Order matters here. initProgressView needs mainView and sets frameIntervalMs before any
     * frame count is computed, and the click and list setup use views inflated in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tempCutoutFilePath = ""
        initProgressView()
        bindClickListeners()
        initBackgroundList()
        progressRecyclerView.setProgressRecyclerViewListener(this)
    }

    /**
     * Each time the fragment becomes visible, playback pauses. After 50 ms the timeline scrolls to
     * 0 and is rebuilt: on first show 200 ms later with setNeedFirst(true), otherwise 50 ms later
     * with false. A set_video_thumb_position broadcast is then sent. Any exception in that block
     * is dropped.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            controlView.player.playWhenReady = false
            uiHandler.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        progressRecyclerView.scrollToProgress(0, false, false)
                        progressRecyclerView.setHeadPosition(0)
                        if (firstLoad) {
                            uiHandler.postDelayed({
                                firstLoad = false
                                refreshTimeline(true)
                            }, 200)
                        } else {
                            if (isEditing) {
                                uiHandler.postDelayed({ refreshTimeline(false) }, 50)
                            } else {
                                uiHandler.postDelayed({ refreshTimeline(false) }, 50)
                            }
                        }
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            Intent("set_video_thumb_position")
                        )
                    } catch (e: Exception) {
                    }
                }
            }, 50)
        }
    }

    /**
     * Rebuilds the thumbnail timeline. The adapter is cleared and given the thumbnail widths and
     * count, then a new ExtractFrameWorkThread fills thumbnails asynchronously through uiHandler,
     * and the scroll range is set from the adapter's total width.
     */
    fun refreshTimeline(isNeedFirst: Boolean) {
        progressRvAdapter.setNeedFirst(isNeedFirst)
        progressRvAdapter.clearData()
        progressRvAdapter.setThumbWidths(getThumbWidths())
        progressRvAdapter.setFrameCount(getTotalFrameCount())
        thumbSpacingDecoration.setItemCount(getTotalFrameCount())
        val strCacheFileDir = Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM" + File.separator + "CoolVideoEditor" + File.separator + "tempPics"
        // Thumbnails are cached in a tempPics folder under the public DCIM directory, and
        // uiHandler is handed over for the results.
        extractThread = ExtractFrameWorkThread(mContext, 50, 50, uiHandler, VideoEditActivity.getVideoList(), strCacheFileDir, 0L)
        try {
            extractThread.start()
        } catch (e: Exception) {
        }
        // The range width is read after the new widths and count are set, so it replaces the
        // estimate made in initProgressView.
        val width = progressRvAdapter.getTotalWidth()
        progressRecyclerView.setRangeWidth(width)
        progressRecyclerView.setmDuration(VideoBean.totalDuration)
        progressRecyclerView.updateRange()
    }

    /**
     * Adds one entry per thumbnail for each bound clip, each entry three times dp2px(20) wide. The
     * count per clip is the duration divided by frameIntervalMs, rounded up.
     */
    fun getThumbWidths(): List<Int> {
        val thumbWidths = ArrayList<Int>()
        videoBeanList.forEach {
            // Worked example: a duration of 1000 ms at 333 ms gives 3, and the remainder of 1 adds
            // one more, so 4 thumbnails.
            var frameCount = (it.duration * 1F / (frameIntervalMs * 1F)).toInt()//每视频所需的缩略图数量
            if (it.duration % frameIntervalMs != 0L) {
                frameCount++
            }
            val ratio = it.duration * 1F / it.startTime
            for (i in 1..frameCount) {
                thumbWidths.add(DisplayUtil.dp2px(20) * 3)
            }
        }
        return thumbWidths
    }

    /**
     * Uses the same rounded-up count as getThumbWidths, but summed over
     * VideoEditActivity.getVideoList() rather than the bound videoBeanList. With 500 ms intervals,
     * clips of 2000 and 2100 ms give 4 + 5 = 9.
     */
    fun getTotalFrameCount(): Int {
        var total = 0
        VideoEditActivity.getVideoList().forEach {
            var frameCount = (it.duration * 1F / (frameIntervalMs * 1F)).toInt()//每视频所需的缩略图数量
            if (it.duration % frameIntervalMs != 0L) {
                frameCount++
            }
            total += frameCount
        }
        return total
    }

    /**
     * Picks up the crop result. When a path is stored under final_crop_image_path, the picture
     * becomes the background and cropped is set. The file and the key are then removed so the same
     * result is not applied twice. Any failure hides the preview and clears the key as well.
     */
    override fun onResume() {
        super.onResume()
        try {
            val path = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("final_crop_image_path", null)

            if (!TextUtils.isEmpty(path)) {
                // On API 29 and above, a path inside this app's package is read directly; other
                // paths go through SaveBitmapUtils.readBitmapFromPathByQ.
                if (Build.VERSION.SDK_INT >= 29) {
                    bgBitmap = if (path!!.contains(mContext.packageName)) {
                        BitmapFactory.decodeFile(path)
                    } else {
                        SaveBitmapUtils.readBitmapFromPathByQ(activity, path)
                    }
                } else {
                    bgBitmap = BitmapFactory.decodeFile(path)
                }

                val fw = playerView.textureView.width
                val fh = playerView.textureView.height
                // Scaled to the texture view's pixel size so it matches backgroundImage, whose
                // size loadVideos set from the same view.
                bgBitmap = Bitmap.createScaledBitmap(bgBitmap, fw, fh, true)
                backgroundImage.setImageBitmap(bgBitmap)

                // After segmentation, the first cutout still is shown over the new background;
                // with no segmented stills the preview stays hidden.
                if (processed) {
                    ConfigUtils.orderByName(
                        activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutoutdetach"
                    )
                    imageFiles = ConfigUtils.orderFileList
                    if (imageFiles.size > 0) {
                        videoImage.setImageBitmap(BitmapFactory.decodeFile(imageFiles[0]))
                        previewFrame.visibility = View.VISIBLE
                    } else {
                        previewFrame.visibility = View.GONE
                    }
                } else {
                    previewFrame.visibility = View.GONE
                }
                FileUtils.delete(path)
                cropped = true
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("final_crop_image_path", null).apply()
            } else {
                previewFrame.visibility = View.GONE
            }
        } catch (e: Exception) {
            previewFrame.visibility = View.GONE
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("final_crop_image_path", null).apply()
        }
    }

    /**
     * Resets all result flags for a new clip list and prepares a readable input file from the
     * first clip. The other clips in the list are not read here.
     */
    fun loadVideos(videolist: Vector<VideoBean>) {
        hasChanges = false
        cropped = false
        processed = false
        showingOriginal = false
        videoList = videolist
        inputVideoFilePath = videolist[0].path
        tempImageFilePath = activity?.getExternalFilesDir(null)!!.absolutePath + File.separator + "video.jpg"
        // On API 29 and above the clip is always worked on as cutout/input.mp4 in the app's
        // external files directory. It is copied directly when the path is inside the app package,
        // otherwise through copyVideoFromPublicToPrivate.
        if (Build.VERSION.SDK_INT >= 29) {
            if (inputVideoFilePath.contains(activity!!.packageName)) {
                tempInputFilePath = activity?.getExternalFilesDir(null)!!.absolutePath +
                        File.separator + "CoolVideoEditor" + File.separator + "cutout" + File.separator + "input.mp4"
                if (!FileUtils.isFileExists(tempInputFilePath)) {
                    FileUtils.createFileByDeleteOldFile(tempInputFilePath)
                }
                FileUtils.copy(inputVideoFilePath, tempInputFilePath)
            } else {
                tempInputFilePath = activity?.getExternalFilesDir(null)!!.absolutePath +
                        File.separator + "CoolVideoEditor" + File.separator + "cutout" + File.separator + "input.mp4"
                if (!FileUtils.isFileExists(tempInputFilePath)) {
                    FileUtils.createFileByDeleteOldFile(tempInputFilePath)
                }
                // The empty.mp4 template is copied in first, so input.mp4 exists before
                // copyVideoFromPublicToPrivate is handed the same target.
                FileUtils.copy(
                    activity?.getExternalFilesDir(null)!!.absolutePath + File.separator + "emptyVideo" + File.separator + "empty.mp4",
                    tempInputFilePath
                )
                SaveBitmapUtils.copyVideoFromPublicToPrivate(activity, inputVideoFilePath, tempInputFilePath)
            }
        } else {
            inputFilePath = inputVideoFilePath
            val executableName = FileUtils.getFileName(inputFilePath)
            // The ffmpeg commands here are built by plain concatenation without quoting, so a
            // space would split a path into separate arguments. When FileUtils.getFileName(inputFilePath)
            // contains a space, the file is first copied to a private name. The extension is
            // everything after the first dot: ".../a.mp4" gives "mp4".
            if (executableName.contains(" ")) {
                val filed: String = inputFilePath.substring(inputFilePath.indexOf(".") + 1)
                copyFilePath = activity?.getExternalFilesDir(null)!!.absolutePath + File.separator + "cutout." + filed
                if (!FileUtils.isFileExists(copyFilePath)) {
                    FileUtils.createFileByDeleteOldFile(copyFilePath)
                }
                FileUtils.copy(inputFilePath, copyFilePath)
                inputFilePath = copyFilePath
            }
        }

        // apply the preview image sizes after the video is set
        val videoWidth = playerView.textureView.width
        val videoHeight = playerView.textureView.height
        // Both overlay image views get the texture view's current pixel size, so a cutout still in
        // videoImage lines up with the picture in backgroundImage. A texture view not yet measured
        // yields 0 by 0.
        var layoutParams = backgroundImage.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = videoWidth
        layoutParams.height = videoHeight
        backgroundImage.layoutParams = layoutParams

        layoutParams = videoImage.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = videoWidth
        layoutParams.height = videoHeight
        videoImage.layoutParams = layoutParams
    }

    /**
     * All four buttons route to onClick.
     */
    fun bindClickListeners() {
        remove_bg_video.setOnClickListener(this)
        add_background.setOnClickListener(this)
        add_foreground.setOnClickListener(this)
        remove_bg_confirm.setOnClickListener(this)
    }

    /**
     * ProgressRecyclerView init, basic config
     */
    fun initProgressView() {
        // Shorter selections get denser thumbnails. A SELECT_VIDEO_DURATION from 1 ms to 60000 ms
        // uses one thumbnail per 333 ms; anything else, including 0, uses one per 500 ms.
        frameIntervalMs = if (VideoCodecUtils.SELECT_VIDEO_DURATION in 1L..60000L) 333L else 500L
        screenWidth = mContext.resources.displayMetrics.widthPixels
        val frameWidth = DisplayUtil.dp2px(20)
        // First estimate of the timeline width, dp2px(20) per interval: a totalDuration of 10000
        // ms at 500 ms gives 20 widths of dp2px(20). refreshTimeline later replaces it with the
        // adapter's total width.
        val progressRecyclerViewRangeWidth =
            (frameWidth * (VideoBean.totalDuration / (frameIntervalMs * 1F))).toInt()  // 设置timeline选择框的宽度
        progressRecyclerView = mainView!!.findViewById(R.id.rv_sticker_trim)
        progressRecyclerView.layoutManager = ProgressLinearLayoutManager(context, 0, false)
        progressRvAdapter = ProgressRvAdapter(mContext, 0)
        try {
            progressRecyclerView.itemAnimator?.addDuration = 0
            progressRecyclerView.itemAnimator?.changeDuration = 0
            progressRecyclerView.itemAnimator?.moveDuration = 0
            progressRecyclerView.itemAnimator?.removeDuration = 0
        } catch (e: Exception) {
        }
        progressRecyclerView.setAdapter(progressRvAdapter)
        progressRecyclerView.setScrollPanelLeft(DisplayUtil.dp2px(40))
        progressRecyclerView.setScrollPanelRight(DisplayUtil.dp2px(120))
        progressRecyclerView.initScrollPanel()
        progressRecyclerView.setRangeWidth(progressRecyclerViewRangeWidth)
        progressRecyclerView.setmDuration(VideoBean.totalDuration)
        // Half a screen of padding at both ends lets the first and last thumbnails scroll to the
        // middle of the screen.
        thumbSpacingDecoration =
            VideoThumbSpacingItemDecoration(screenWidth / 2, getTotalFrameCount())
        thumbSpacingDecoration.setLeftSpacing(screenWidth / 2)
        thumbSpacingDecoration.setRightSpacing(screenWidth / 2)
        progressRecyclerView.addItemDecoration(thumbSpacingDecoration)
    }

    /**
     * background list init
     */
    fun initBackgroundList() {
        val manager = mContext.applicationContext
        // The layout manager and adapter use the application context, and this fragment is
        // registered for colour, picture and blur picks.
        gridLayoutManager = GridLayoutManager(manager, 5)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = rv_background.adapter
                // The colour row (type 1) fills a whole row of the five-column grid; the pictures take one cell each.
                return if (adapter!!.getItemViewType(position) == 1) gridLayoutManager.spanCount else 1
            }
        }
        val rvBackground: RecyclerView = rv_background
        rvBackground.layoutManager = gridLayoutManager
        backgroundAdapter =
            BackgroundComplexRvAdapter(mContext.applicationContext)
        backgroundAdapter.setOnBgColorAddClickListener(this)
        backgroundAdapter.setOnBitmapItemClickListener(this)
        backgroundAdapter.setOnBlurItemClickListener(this)
        rv_background.adapter = backgroundAdapter
    }

    /**
     * Builds a solid-colour background the size of the video frame. The first frame is read to get
     * the width and height, and an RGB_565 bitmap of that size is filled with the colour. It is
     * then saved as removebg.jpg and sent to the crop screen.
     */
    override fun onBgColorAddClick(clikcColor: Int) {
        val mmr2 = MediaMetadataRetriever()
        if (Build.VERSION.SDK_INT >= 29) {
            mmr2.setDataSource(tempInputFilePath)
        } else {
            mmr2.setDataSource(inputFilePath)
        }
        mmr2.extractMetadata(16)
        // The frame at 2000 microseconds is tried when the default frame lookup returns null; the
        // !! below throws if both are null.
        val bitmap2 = mmr2.frameAtTime
            ?: mmr2.getFrameAtTime(2000)
        val v_width = bitmap2!!.width
        val v_height = bitmap2.height

        val video_bitrate = mmr2.extractMetadata(20)
        Integer.parseInt(video_bitrate!!)
        mmr2.release()
        val output = Bitmap.createBitmap(v_width, v_height, Bitmap.Config.RGB_565)
        val canvas = Canvas(output)
        canvas.drawColor(clikcColor)
        val outPath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "removebg.jpg"
        ImageUtils.save(
            output,
            outPath,
            Bitmap.CompressFormat.JPEG
        )
        openCropImage(outPath)
    }

    /**
     * Every background source (colour, picture, blur) ends here with removebg.jpg. The crop screen
     * gets the texture view size as its target area, and onResume later looks for its result under
     * final_crop_image_path.
     */
    fun openCropImage(path: String) {
        val intent: Intent = Intent(activity, CropImageActivity::class.java)
        intent.putExtra("extra_file_path", path)
        intent.putExtra("extra_area_width", playerView.textureView.width)
        intent.putExtra("extra_area_height", playerView.textureView.height)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.activity_in, 0)
    }

    /**
     * Start and end handle moves write the new value straight to the BaseImageView the handle
     * belongs to; a handle without a view is ignored.
     */
    override fun onEndTimeChanged(bubbleHandleView: BubbleHandleView?, i: Int) {
        bubbleHandleView?.baseImageView?.setEndTime(i)
    }

    override fun onStartTimeChanged(bubbleHandleView: BubbleHandleView?, i: Int) {
        bubbleHandleView?.baseImageView?.setStartTime(i)
    }

    fun showBubbleHandle(currentEditBaseImageView: BaseImageView) {
        progressRecyclerView.setCertainBubbleHandleInControl(currentEditBaseImageView)
    }

    /**
     * Scrubbing the timeline pauses playback and moves the player to the given position; the play
     * index and start position are not used.
     */
    override fun onProgressSeek(play_index: Int,
                               start_pos: Int,
                               progress: Long) {
        controlView.player.playWhenReady = false
        controlView.seekToPosition(progress)
    }

    fun removeBubbleHandle(currentEditBaseImageView: BaseImageView) {
        progressRecyclerView.removeBubbleHandle(currentEditBaseImageView)
    }

    /**
     * The !! throws when the timeline reports null; updatePlayState is an empty hook.
     */
    override fun onEditStateChanged(play: Boolean?) {
        updatePlayState(play!!)
    }

    open fun updatePlayState(play: Boolean) {
    }

    /**
     * Moves the timeline to total_play_index and, when processed is set, shows the matching
     * segmented still in the preview.
     */
    fun seekProgress(total_play_index: Int, seek: Boolean, false_auto_true_user: Boolean) {
        try {
            // Skipped while the list is being dragged or is settling, so programmatic scrolling
            // does not override the user's gesture.
            if (progressRecyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING
                && progressRecyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING
            ) {
                progressRecyclerView.scrollToProgress(total_play_index, seek, false_auto_true_user)
            }
            if (processed) {
                // The preview frame index is total_play_index / 100, so 2550 gives 25. Values up
                // to 100 show imageFiles[0]. An index past the end throws and is swallowed, and
                // the current image stays.
                if (total_play_index > 100) {
                    frameIndex = total_play_index / 100
                    videoImage.setImageBitmap(BitmapFactory.decodeFile(imageFiles[frameIndex]))
                } else {
                    frameIndex = 0
                    videoImage.setImageBitmap(BitmapFactory.decodeFile(imageFiles[frameIndex]))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Both ends of a handle's range move together; the offsets are passed on as start and end
     * times unchanged.
     */
    override fun onTimeRangeChanged(bubbleHandleView: BubbleHandleView?, offsetLeft: Int, offsetRight: Int) {
        bubbleHandleView?.baseImageView?.setStartTime(offsetLeft)
        bubbleHandleView?.baseImageView?.setEndTime(offsetRight)
    }

    /**
     * Only the list and the current view reach the timeline; isFound is not used.
     */
    fun updateSelection(baseImageViews: ArrayList<BaseImageView>, baseImageView: BaseImageView, isFound: Boolean) {
        progressRecyclerView.updateBubbles(baseImageViews, baseImageView)
    }

    /**
     * Leaves exactly one view in edit mode: all are cleared, then the handle's view is marked and
     * raised above its siblings. The !! throws when the handle has no view.
     */
    override fun onBubbleSelected(bubbleHandleView: BubbleHandleView?) {
        for (view in this.viewList) {
            view.setInEdit(false)
        }
        currentView = bubbleHandleView?.baseImageView!!
        bubbleHandleView?.baseImageView?.setInEdit(true)
        currentView.bringToFront()
    }

    /**
     * The host shares its own collections here; they are stored by reference, not copied.
     */
    fun bindVideoBeanList(videoBeanList: Vector<VideoBean>) {
        this.videoBeanList = videoBeanList
    }

    fun bindViewList(viewList: ArrayList<BaseImageView>) {
        this.viewList = viewList
    }

    fun bindCurrentView(currentView: BaseImageView) {
        this.currentView = currentView
    }

    /**
     * Entry point of the remove button. It checks storage and length, then either toggles between
     * existing results or starts removeBackground on a new thread under a progress dialog.
     */
    fun onRemoveBgClick() {
        // Only the first clip's selected range is processed.
        startTime = videoList[0].startTime
        endTime = videoList[0].endTime

        // Refused when ConfigUtils.getSdcardFreeSize() reports less than 800.
        if (ConfigUtils.getSdcardFreeSize() < 800L) {
            try {
                ToastDialogUtils.showToast(activity, ActivityUtils.getTopActivity().window.decorView, "Not enough storage space", ToastDialogUtils.Toast_LENGTH);
            } catch (e: Exception) {
            }
            return
        }
        // The limit is 30 * 2 * 1000 + 1000 = 61000 ms, so a 61000 ms range is refused and a 60999
        // ms range is accepted.
        if (endTime - startTime >= (30 * 2 * 1000 + 1000).toLong()) {  //limit 1 minute for cutout
            try {
                ToastDialogUtils.showToast(activity, ActivityUtils.getTopActivity().window.decorView, "The video is too long, please reduce it (preferably no more than 1 minute)", ToastDialogUtils.Toast_LENGTH);
            } catch (e: Exception) {
            }
            return
        }
        hasChanges = true
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            Intent("reset_video_play_state")
        )
        try {
            if (processed) {
                // toggle between the original video and the cutout result
                if (!showingOriginal) {
                    showingOriginal = true
                    if (listener != null) {
                        listener.onResultFiles(arrayListOf(inputVideoFilePath))
                    }
                } else {
                    showingOriginal = false
                    if (listener != null) {
                        listener.onResultFiles(arrayListOf(tempCutoutFilePath))
                    }
                }
                return
            }
            // The dialog's expected time is six times the whole seconds in the range: 30500 ms
            // becomes 30 s, then 180000 ms.
            val duration = (endTime - startTime).toInt() / 1000 * 6 * 1000
            ProgressDialogUtils.showProgressDialogWithDuration(activity, duration, "Removing background, please wait ...")
            // Runs off the UI thread because FFmpeg.execute and the wait for segmentation block;
            // results come back through runOnUiThread.
            Thread { removeBackground() }.start()
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
    }

    /**
     * Reads the frame size, bitrate and audio flag, and downscales large input. It grabs a cover
     * still, cuts the audio for the range and cuts the range into stills at 10 per second. Each
     * still is segmented into a transparent PNG; once all PNGs exist, they are re-encoded, with
     * the audio muxed in when present, into video_cutout_temp_video_final.mp4. Any exception or
     * OutOfMemoryError resets state and deletes the intermediate files.
     */
    private fun removeBackground() {
        aborted = false
        try {
            // create cutout dir
            val cutoutFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutout"
            // create cutoutdetach dir
            var cutoutDetachFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutoutdetach"
            val cutoutVideoFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_video.mp4"
            val cutoutAudioFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_audio.mp3"
            tempCutoutFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_video_final.mp4"
            val cutoutFilePathFile = File(cutoutFilePath)
            if (!cutoutFilePathFile.exists()) {
                cutoutFilePathFile.mkdirs()
            }
            val cutoutDetachFilePathFile = File(cutoutDetachFilePath)
            if (!cutoutDetachFilePathFile.exists()) {
                cutoutDetachFilePathFile.mkdirs()
            }

            // FFmpeg image2 patterns. %3d pads the number to three characters, so sorting paths
            // keeps frame order for up to 999 stills. The cutoutdetach pattern matches the
            // unpadded names cutoutdetach_1.png and onward written for each still.
            val cutoutFilePathFileJPG = File(cutoutFilePathFile, "cutout_%3d.png")
            val cutoutDetachFilePathFileJPG = File(cutoutDetachFilePathFile, "cutoutdetach_%1d.png")
            val mmr = MediaMetadataRetriever()
            if (Build.VERSION.SDK_INT >= 29) {
                mmr.setDataSource(tempInputFilePath)
            } else {
                mmr.setDataSource(inputFilePath)
            }
            // The string yes marks an audio track; only then is audio extracted and muxed.
            val hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            val bitmap1 = mmr.frameAtTime
                ?: mmr.getFrameAtTime(2000)
            val v_width = bitmap1!!.width
            val v_height = bitmap1.height

            // Metadata key 20 is parsed as an integer and passed to ffmpeg -b for the downscale; a
            // missing or non-numeric value throws into the failure handler.
            val video_bitrate = mmr.extractMetadata(20)
            val bitrate = Integer.parseInt(video_bitrate!!)
            mmr.release()

            // Frames with an area at or above ConfigUtils.BIG_VIDEO_SIZE pixels are re-encoded at
            // a quarter of each side, so 1920x1080 becomes 480x270. When that run succeeds, the
            // reduced file replaces the input path used by every later ffmpeg call; a failed run
            // leaves temp.mp4 emptied or an older one, so then the input is kept.
            if (v_width * v_height >= ConfigUtils.BIG_VIDEO_SIZE) {
                // shrink large videos to a quarter of their size first
                val tempCopyVideoFile: String
                tempVideoPath = activity!!.getExternalFilesDir(null)!!.absolutePath +
                        File.separator + "temp.mp4"
                tempCopyVideoFile = activity!!.getExternalFilesDir(null)!!.absolutePath +
                        File.separator + "copy.mp4"
                // The source is copied to copy.mp4 first and ffmpeg reads from that copy while
                // writing temp.mp4; the copy is deleted afterwards.
                FileUtils.copy(if (Build.VERSION.SDK_INT >= 29) tempInputFilePath else inputFilePath, tempCopyVideoFile)

                if (Build.VERSION.SDK_INT >= 29) {
                    if (FFmpeg.execute(
                        " -y -i " + tempCopyVideoFile
                                + " -s " + (v_width / 4) + "x" + (v_height / 4)
                                + " -b " + bitrate
                                + " -r 30 "
                                + tempVideoPath
                    ) == Config.RETURN_CODE_SUCCESS) {
                        tempInputFilePath = tempVideoPath
                    }
                } else {
                    if (FFmpeg.execute(
                        " -y -i " + tempCopyVideoFile
                                + " -s " + (v_width / 4) + "x" + (v_height / 4)
                                + " -b " + bitrate
                                + " -r 30 "
                                + tempVideoPath
                    ) == Config.RETURN_CODE_SUCCESS) {
                        inputFilePath = tempVideoPath
                    }
                }

                FileUtils.delete(tempCopyVideoFile)
            }
            if (Build.VERSION.SDK_INT >= 29) {
                // The still at two seconds is decoded below only for its size, which sets the
                // segmentation frame size.
                val executionCoverImage = FFmpeg.execute(
                    " -y -i " + tempInputFilePath
                            + " -f image2 -ss 00:00:02 -vframes 1 "   // 2nd second snapshot as cover
                            + tempImageFilePath
                )
                logResult(executionCoverImage)
            } else {
                val executionCoverImage = FFmpeg.execute(
                    " -y -i " + inputFilePath
                            + " -f image2 -ss 00:00:02 -vframes 1 "   // 2nd second snapshot as cover
                            + tempImageFilePath
                )
                logResult(executionCoverImage)
            }

            val bitmap: Bitmap? = BitmapFactory.decodeFile(tempImageFilePath)
            val video_width = bitmap?.width ?: 0
            val video_height = bitmap?.height ?: 0

            // Segmentation frames are extracted at half the cover size, so a 1280x720 cover gives
            // "640x360". Only when the cover is missing or reports 0x0 is -s left out; the frames are then
            // halved at decode time through inSampleSize.
            val split_s = "" + (video_width / 2) + "x" + (video_height / 2)

            // timeFormat renders in the default zone, so subtracting its raw offset makes the
            // clock reading equal the elapsed time. A start of 5000 and an end of 35000 give
            // 00:00:05.000 and 00:00:30.000 when no daylight-saving shift applies.
            val totalPlayTime = startTime - TimeZone.getDefault().rawOffset
            val duration = endTime - startTime - TimeZone.getDefault().rawOffset
            val start_Time = timeFormat.format(totalPlayTime)
            val start_Duration = timeFormat.format(duration)
            // The audio is cut to the same range with -vn, so its length matches the stills
            // extracted next.
            if (hasAudio != null && hasAudio == "yes") {
                if (Build.VERSION.SDK_INT >= 29) {
                    val executionExtractAudio = FFmpeg.execute(
                        " -y -i " + tempInputFilePath
                                + " -vn"
                                + " -ss " + start_Time
                                + " -t " + start_Duration
                                + " " + cutoutAudioFilePath
                    )
                    logResult(executionExtractAudio)
                } else {
                    val executionExtractAudio = FFmpeg.execute(
                        " -y -i " + inputFilePath
                                + " -vn"
                                + " -ss " + start_Time
                                + " -t " + start_Duration
                                + " " + cutoutAudioFilePath
                    )
                    logResult(executionExtractAudio)
                }
            }

            // Stills are taken at 10 per second with -q:v 2 over the selected range, so a 30 s
            // range gives about 300 PNGs in cutout.
            val execution: Int
            if (Build.VERSION.SDK_INT >= 29) {
                if (video_width == 0 && video_height == 0) {
                    execution = FFmpeg.execute(
                        " -y -i " + tempInputFilePath
                                + " -f image2 -r 10 -q:v 2 "
                                + " -ss " + start_Time
                                + " -t " + start_Duration
                                + " " + cutoutFilePathFileJPG.absolutePath
                    )
                } else {
                    execution = FFmpeg.execute(
                        " -y -i " + tempInputFilePath
                                + " -f image2 -r 10 -q:v 2 "
                                + " -s " + split_s
                                + " -ss " + start_Time
                                + " -t " + start_Duration
                                + " " + cutoutFilePathFileJPG.absolutePath
                    )
                }
            } else {
                if (video_width == 0 && video_height == 0) {
                    execution = FFmpeg.execute(
                        " -y -i " + inputFilePath
                                + " -f image2 -r 10 -q:v 2 "
                                + " -ss " + start_Time
                                + " -t " + start_Duration
                                + " " + cutoutFilePathFileJPG.absolutePath
                    )
                } else {
                    execution = FFmpeg.execute(
                        " -y -i " + inputFilePath
                                + " -f image2 -r 10 -q:v 2 "
                                + " -s " + split_s
                                + " -ss " + start_Time
                                + " -t " + start_Duration
                                + " " + cutoutFilePathFileJPG.absolutePath
                    )
                }
            }
            logResult(execution)

            // Sorting puts the stills in frame order. The loop index i names each output
            // cutoutdetach_(i+1).png, so output numbering follows that order.
            val imgFiles = FileUtils.listFilesInDir(cutoutFilePath)
            Collections.sort(imgFiles)
            // SINGLE_IMAGE_MODE treats each still independently instead of as part of a stream.
            val opts = SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                .build()
            val segmenter = Segmentation.getClient(opts)

            // inSampleSize 2 halves each side at decode; it is used only when the stills were
            // extracted without -s.
            val op = BitmapFactory.Options()
            op.inSampleSize = 2
            for (i in imgFiles.indices) {
                val imgFile = imgFiles[i]
                var bitmap: Bitmap
                if (video_width == 0 && video_height == 0) {
                    bitmap = BitmapFactory.decodeFile(imgFile.absolutePath, op)
                } else {
                    bitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                }
                val outTempCutPicPath = cutoutDetachFilePath

                // The picture's rotation from ConfigUtils.readPictureDegree is passed to ML Kit
                // along with the bitmap.
                val degree: Int = ConfigUtils.readPictureDegree(activity, imgFile.absolutePath)
                val image = InputImage.fromBitmap(bitmap, degree)
                val width_temp = bitmap.width
                val height_temp = bitmap.height
                val mSize = width_temp * height_temp
                // Both pixel arrays hold width times height ints, so 640x360 gives 230400. The
                // source array is filled now and the output array by applyMaskToFrame.
                val mSize_int: IntArray = IntArray(mSize)
                bitmap.getPixels(mSize_int, 0, width_temp, 0, 0, width_temp, height_temp)
                val mSize_int_out: IntArray = IntArray(mSize)
                // process only queues the still and its listeners run later. This loop therefore
                // finishes before the PNGs exist, and the wait below collects them.
                segmenter.process(image)
                    .addOnSuccessListener { mask ->
                        applyMaskToFrame(
                            height_temp,
                            width_temp,
                            mSize_int_out,
                            mSize_int,
                            outTempCutPicPath,
                            i,
                            this,
                            mask
                        )
                    }
                    .addOnFailureListener(object : OnFailureListener {
                        // A failed segmentation still writes a PNG under the same name, so the
                        // count that the wait below checks can still be reached.
                        override fun onFailure(e: Exception) {
                            // keep the unsegmented frame
                            ImageUtils.save(
                                bitmap,
                                cutoutDetachFilePath + File.separator + "cutoutdetach_" + (i + 1) + ".png",
                                Bitmap.CompressFormat.PNG
                            )
                        }
                    })
            }

            // An out-of-memory abort seen here or during the wait throws, which sends control to
            // the exception handler that clears state and files. The wait compares the PNG count
            // in cutoutdetach with the number of stills.
            if (aborted) {
                throw RuntimeException()
            }
            // wait until every frame has been written
            while (FileUtils.listFilesInDir(cutoutDetachFilePath).size != imgFiles.size) {
                if (aborted) {
                    throw RuntimeException()
                }
            }

            // merge video and audio
            if (hasAudio != null && hasAudio == "yes") {
                // Stills are read at 10 per second and written at 25, so the video keeps the real
                // duration of the range; the audio is then muxed into the final file.
                var executionDetachVideo = FFmpeg.execute(
                    " -y -r 10 -f image2"
                            + " -i " + cutoutDetachFilePathFileJPG.absolutePath
                            + " -pix_fmt yuv420p -c:v libx264 -b:v 5000k -r 25 "
                            + cutoutVideoFilePath
                )
                logResult(executionDetachVideo)

                executionDetachVideo = FFmpeg.execute(
                    " -y -i " + cutoutVideoFilePath
                            + " -i " + cutoutAudioFilePath
                            + " -b:v 5000k -r 25 -g 25 "
                            + tempCutoutFilePath
                )
                logResult(executionDetachVideo)
            } else {
                // Without audio, the stills go straight into the final file, with a keyframe every
                // 25 frames.
                val executionDetachVideo = FFmpeg.execute(
                    " -y -r 10 -f image2"
                            + " -i " + cutoutDetachFilePathFileJPG.absolutePath
                            + " -pix_fmt yuv420p -c:v libx264 -b:v 5000k -r 25 -g 25 "
                            + tempCutoutFilePath
                )
                logResult(executionDetachVideo)
            }

            // Back on the UI thread, the cutout file is reported and processed is set. If a
            // background was already cropped, the first cutout still is shown over it.
            activity?.runOnUiThread {
                ProgressDialogUtils.dismissProgressDialog()

                if (listener != null) {
                    listener.onResultFiles(arrayListOf(tempCutoutFilePath))
                }
                processed = true
                if (cropped) {
                    if (processed) {
                        ConfigUtils.orderByName(
                            activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutoutdetach"
                        )
                        imageFiles = ConfigUtils.orderFileList
                        if (imageFiles.size > 0) {
                            videoImage.setImageBitmap(BitmapFactory.decodeFile(imageFiles[0]))
                            previewFrame.visibility = View.VISIBLE
                        } else {
                            previewFrame.visibility = View.GONE
                        }
                    } else {
                        previewFrame.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            // A failure resets hasChanges and processed and deletes the intermediate files, but
            // keeps the prepared input, since deleteTempFiles is called with false.
            activity?.runOnUiThread {
                ProgressDialogUtils.dismissProgressDialog()
                hasChanges = false
                processed = false
                deleteTempFiles(false)
                try {
                    ToastDialogUtils.showToast(activity, ActivityUtils.getTopActivity().window.decorView, "Failed to remove background, please reduce video duration and try again", ToastDialogUtils.Toast_LENGTH);
                } catch (e: Exception) {
                }
            }
        } catch (e: OutOfMemoryError) {
            // An OutOfMemoryError is handled the same way as other failures.
            activity?.runOnUiThread {
                ProgressDialogUtils.dismissProgressDialog()
                hasChanges = false
                processed = false
                deleteTempFiles(false)
                try {
                    ToastDialogUtils.showToast(activity, ActivityUtils.getTopActivity().window.decorView, "Failed to remove background, please reduce video duration and try again", ToastDialogUtils.Toast_LENGTH);
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Turns one still into a cutout PNG: pixels the mask marks as foreground keep their colour,
     * and everything else becomes 0, fully transparent in ARGB_8888. It writes
     * cutoutdetach_(index+1).png in outTempCutPicPath. A null mask writes nothing, and an
     * OutOfMemoryError sets aborted on the fragment.
     */
    private fun applyMaskToFrame(height_temp: Int, width_temp: Int, mSize_int_out: IntArray, mSize_int: IntArray, outTempCutPicPath: String, index: Int, fragment: RemoveBgFragment, mask: SegmentationMask?) {
        if (mask != null) {
            try {
                val byteBuffer = mask.buffer
                val maskWidth = mask.width
                val maskHeight = mask.height
                // Pixels outside the mask's own width and height become transparent. Inside it,
                // byteBuffer.float advances one float per pixel, so the mask is read in row order
                // alongside the pixels. A confidence of 0.95 keeps a pixel and 0.5 clears it.
                val mPathRect = RectF(0f, 0f, maskWidth.toFloat(), maskHeight.toFloat())
                for (y in 0 until height_temp) {
                    for (x in 0 until width_temp) {
                        val index_x_y = y * width_temp + x
                        if (mPathRect.contains(x.toFloat(), y.toFloat())) {
                            // 前景不透明，背景透明
                            if (byteBuffer.float >= 0.9) {
                                mSize_int_out[index_x_y] = mSize_int[index_x_y]
                            } else {
                                mSize_int_out[index_x_y] = 0
                            }
                        } else {
                            mSize_int_out[index_x_y] = 0
                        }
                    }
                }
                // setPixels copies the masked array into a fresh ARGB_8888 bitmap, so cleared
                // pixels keep zero alpha in the saved PNG.
                val buff = Bitmap.createBitmap(width_temp, height_temp, Bitmap.Config.ARGB_8888)
                buff.setPixels(mSize_int_out, 0, width_temp, 0, 0, width_temp, height_temp)
                ImageUtils.save(
                    buff,
                    outTempCutPicPath + File.separator + "cutoutdetach_" + (index + 1) + ".png",
                    Bitmap.CompressFormat.PNG
                )
            } catch (e: OutOfMemoryError) {
                fragment.aborted = true
            }
        }
    }

    /**
     * Logs the FFmpeg return code under the tag ghost. Return codes are only logged, and the
     * caller continues whatever the result.
     */
    private fun logResult(execution: Int) {
        if (execution == Config.RETURN_CODE_SUCCESS) {
            Log.i("ghost", "Command execution completed successfully.")
        } else if (execution == Config.RETURN_CODE_CANCEL) {
            Log.i("ghost", "Command execution cancelled by user.")
        } else {
            val msg: String = String.format(
                "Command execution failed with rc=%d and the output below.",
                execution
            )
            Log.i("ghost", msg)
        }
    }

    /**
     * This public form also deletes the prepared input copy.
     */
    fun deleteTempFiles() {
        deleteTempFiles(true)
    }

    /**
     * Clears the cutout, cutoutdetach and cutout_bg folders, the intermediate and final MP4 and
     * MP3 files, and the cover still. An exception stops the remaining deletions and is dropped.
     */
    private fun deleteTempFiles(withInput: Boolean) {
        try {
            FileUtils.deleteAllInDir(activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutout")
            FileUtils.deleteAllInDir(activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutoutdetach")
            FileUtils.deleteAllInDir(activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutout_bg")
            FileUtils.delete(activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_video.mp4")
            FileUtils.delete(activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_audio.mp3")
            FileUtils.delete(activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_video_final.mp4")
            FileUtils.delete(tempImageFilePath)
            // Failed removals call with false, so the input copy stays. On API 29 and above that
            // copy is tempInputFilePath; below it, it is the space-free copyFilePath.
            if (withInput) {
                if (Build.VERSION.SDK_INT >= 29) {
                    FileUtils.delete(tempInputFilePath)
                } else {
                    FileUtils.delete(copyFilePath)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A picked picture takes the same removebg.jpg and crop route as colours and blur.
     */
    override fun onBitmapItemClick(bitmap: Bitmap, url: String) {
        val outPath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "removebg.jpg"
        ImageUtils.save(
            bitmap,
            outPath,
            Bitmap.CompressFormat.JPEG
        )
        openCropImage(outPath)
    }

    /**
     * Opens the picker with request code 1124 and records is_image_cutout as true in the default
     * preferences.
     */
    override fun onBgImageAddClick() {
        ImageSelectorUtils.openPhoto(
            activity,
            1124,
            false, 6
        )
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean("is_image_cutout", true).apply()
    }

    /**
     * Builds a blurred background from the video's first frame, using stackBlur with radius 15.
     * The result is saved as removebg.jpg and sent to the crop screen. Any exception is dropped.
     */
    override fun onBlurItemClick(type: Int) {
        try {
            val mmr = MediaMetadataRetriever()
            if (Build.VERSION.SDK_INT >= 29) {
                mmr.setDataSource(tempInputFilePath)
            } else {
                mmr.setDataSource(inputFilePath)
            }
            var preview = mmr.frameAtTime
            if (preview == null) {
                preview = mmr.getFrameAtTime(0)
            }
            mmr.release()
            preview = ImageUtils.stackBlur(
                preview,
                15
            )

            val outPath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "removebg.jpg"
            ImageUtils.save(
                preview,
                outPath,
                Bitmap.CompressFormat.JPEG
            )
            openCropImage(outPath)
        } catch (e: Exception) {
        }
    }

    /**
     * Playback is reset before the background list opens.
     */
    fun showBackgroundLayout() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            Intent("reset_video_play_state")
        )
        background_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the background list when it is showing. Otherwise it tells the host the layout is
     * closed, deletes all temporary files including the input copy, and hides the preview.
     */
    fun toggleBackgroundLayout() {
        if (background_layout.visibility == View.VISIBLE) {
            background_layout.visibility = View.GONE;
        } else {
            if (::listener.isInitialized) {
                listener.onBackgroundLayoutHidden()
                deleteTempFiles()
            }
            previewFrame.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.remove_bg_confirm -> showExitDialog()
            R.id.remove_bg_video -> onRemoveBgClick()
            R.id.add_background -> showBackgroundLayout()
            R.id.add_foreground -> pickForegroundImage()
        }
    }

    /**
     * Works like onBgImageAddClick, but resets playback first and uses request code 1123.
     */
    fun pickForegroundImage() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            Intent("reset_video_play_state")
        )
        ImageSelectorUtils.openPhoto(
            activity,
            1123,
            false, 6
        )
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean("is_image_cutout", true).apply()
    }

    /**
     * The confirm button works as a back step. It first closes the background list if that is
     * open. With no removal started, it finishes and cleans up; otherwise it asks whether to
     * compose, and Yes runs startProcessing.
     */
    fun showExitDialog() {
        // if the background layout is showing, just hide it
        if (background_layout.visibility == View.VISIBLE) {
            background_layout.visibility = View.GONE;
        } else if (!hasChanges) {
            // Finishing happens only when PackageCheckUtils.checkPkgName accepts the app's package
            // name; otherwise nothing happens.
            if (PackageCheckUtils.checkPkgName(AppUtils.getAppPackageName())) {
                if (::listener.isInitialized) {
                    listener.onEditFinished()
                    deleteTempFiles()
                }
                previewFrame.visibility = View.GONE
            }
        } else {
            val dialogView = View.inflate(activity, R.layout.dialog_exit, null)
            val tv_delete_msg = dialogView.findViewById<View>(R.id.delete_msg) as TextView
            val cancel = dialogView.findViewById<View>(R.id.cancel) as TextView
            val delete = dialogView.findViewById<View>(R.id.delete) as TextView
            tv_delete_msg.text = "Is compose background into a new video?"
            cancel.text = "No"
            delete.text = "Yes"
            val dialog = Dialog(mContext)
            dialog.setContentView(dialogView)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            // The platform title divider is looked up by name and made transparent; the ?. skips
            // this when no such view exists.
            val divider = dialog.findViewById<View>(activity!!.resources.getIdentifier("android:id/titleDivider", null, null))
            divider?.setBackgroundColor(Color.TRANSPARENT)
            cancel.setOnClickListener { dialog.dismiss() }
            delete.setOnClickListener {
                dialog.dismiss()
                startProcessing()
            }
            // Size and gravity are set on the window after show(): 330 dp wide, content height and
            // vertically centred. Back cancels the dialog, but a touch outside does not.
            try {
                dialog.show()
                val window = dialog.window
                val wl = window!!.attributes
                wl.width = ConvertUtils.dp2px(330f)
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
                wl.gravity = Gravity.CENTER_VERTICAL
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(false)
                window.attributes = wl
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Composes only when a background was cropped and segmentation finished. cropped without
     * processed does nothing, and with no background the edit finishes directly.
     */
    fun startProcessing() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            Intent("reset_video_play_state")
        )
        try {
            if (cropped) {
                if (processed) {
                    // The estimate is two seconds per whole second of range, so 30000 ms gives
                    // 60000.
                    val tempDurationTime = (endTime - startTime).toInt() / 1000 * 2 * 1000

                    ProgressDialogUtils.showProgressDialogWithDuration(
                        activity,
                        tempDurationTime,
                        "Processing video, please wait ..."
                    )
                    Thread(Runnable { composeCutoutVideo() }).start()
                }
            } else {
                if (PackageCheckUtils.checkPkgName(AppUtils.getAppPackageName()) && ::listener.isInitialized) {
                    listener.onEditFinished()
                    deleteTempFiles()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Paints each cutout PNG over the scaled background and saves the results as JPEG stills in
     * cutout_bg. It then encodes them into video_cutout_temp_video_final.mp4, adding the audio
     * from removeBackground when that file exists.
     */
    private fun composeCutoutVideo() {
        try {
            // Reads the field once, so the whole loop uses the same bitmap even if onResume
            // replaces it meanwhile.
            val bgBitmap = bgBitmap
            val cutoutFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutoutdetach"
            val cutoutVideoFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "cutout_bg"
            val cutoutTempVideoFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_video.mp4"
            val cutoutAudioFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_audio.mp3"
            tempCutoutFilePath = activity?.getExternalFilesDir(null)?.absolutePath + File.separator + "video_cutout_temp_video_final.mp4"
            val cutoutFilePathFile = File(cutoutVideoFilePath)
            if (!cutoutFilePathFile.exists()) {
                cutoutFilePathFile.mkdirs()
            }
            val cutoutVideoFilePathFile = File(cutoutFilePathFile, "cutoutfinal_%1d.jpg")
            ConfigUtils.orderByName(cutoutFilePath)
            val orderFileList = ConfigUtils.orderFileList
            // The first cutout still fixes the output size; every still is drawn at 0,0 on a
            // canvas of this size.
            val f_s: Bitmap = BitmapFactory.decodeFile(orderFileList[0])
            val preview: Bitmap

            // The background is scaled to the still's width, keeping its aspect ratio, and drawn
            // from the top-left. On 640-wide stills, a 1920x1080 picture becomes 640x360 and a
            // 1080x1920 one becomes 640x1137.
            preview = if ((bgBitmap.width > bgBitmap.height)) {
                val rate = (bgBitmap.width * 1f / bgBitmap.height * 1f)
                Bitmap.createScaledBitmap(bgBitmap, f_s.width, (f_s.width / rate).toInt(), true)
            } else {
                val rate = (bgBitmap.height * 1f / bgBitmap.width * 1f)
                Bitmap.createScaledBitmap(bgBitmap, f_s.width, (f_s.width * rate).toInt(), true)
            }

            // draw each cutout frame over the scaled background
            for (i in orderFileList.indices) {
                val newBitmap = Bitmap.createBitmap(
                    f_s.width,
                    f_s.height,
                    Bitmap.Config.ARGB_8888
                )
                val paint = Paint()
                paint.isDither = true
                paint.isFilterBitmap = true
                val cv = Canvas(newBitmap)
                cv.drawBitmap(preview, 0f, 0f, paint)
                val mbitmap = BitmapFactory.decodeFile(orderFileList[i])
                cv.drawBitmap(mbitmap, 0f, 0f, paint)
                val frameFilePath =
                    cutoutVideoFilePath + File.separator + "cutoutfinal_" + (1 + i) + ".jpg"
                // JPEG has no alpha, so the transparent parts of the cutout show the background
                // beneath.
                ImageUtils.save(
                    newBitmap, frameFilePath, Bitmap.CompressFormat.JPEG);
            }
            var execution: Int

            // The MP3 left by removeBackground decides whether audio is muxed; deleteTempFiles
            // removes it.
            if (FileUtils.isFileExists(cutoutAudioFilePath)) {
                execution = FFmpeg.execute(
                    " -y " + "-r 10 -f image2"
                            + " -i " + cutoutVideoFilePathFile.absolutePath
                            + " -pix_fmt yuv420p -c:v libx264 -b:v 5000k -r 25 "
                            + cutoutTempVideoFilePath
                )
                logResult(execution)
                execution = FFmpeg.execute(
                    " -y"
                            + " -i " + cutoutTempVideoFilePath
                            + " -i " + cutoutAudioFilePath
                            + " -b:v 5000k -r 25 -g 25 "
                            + tempCutoutFilePath
                )
                logResult(execution)
            } else {
                execution = FFmpeg.execute(
                    " -y "
                            + "-r 10 -f image2"
                            + " -i " + cutoutVideoFilePathFile.absolutePath
                            + " -pix_fmt yuv420p -c:v libx264 -b:v 5000k -r 25 -g 25 "
                            + tempCutoutFilePath
                )

                logResult(execution)
            }

            activity?.let {
                it.runOnUiThread {
                    onComposeFinished()
                }
            }
        } catch (e: Exception) {
            activity?.runOnUiThread {
                ProgressDialogUtils.dismissProgressDialog()
                try {
                    ToastDialogUtils.showToast(activity, ActivityUtils.getTopActivity().window.decorView, getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Reports the composed file, then finishes the edit and cleans up only when the package check
     * passes.
     */
    private fun onComposeFinished() {
        ProgressDialogUtils.dismissProgressDialog()

        if (listener != null) {
            listener.onResultFiles(arrayListOf(tempCutoutFilePath))
        }
        if (PackageCheckUtils.checkPkgName(AppUtils.getAppPackageName()) && ::listener.isInitialized) {
            listener.onEditFinished()
            deleteTempFiles()
        }
        previewFrame.visibility = View.GONE
    }

    /**
     * Publishes the result into DCIM. Nothing happens unless a removal was started. A present
     * result file is copied out; otherwise the input path is reported through submitInputVideo.
     */
    fun saveFinalVideo() {
        if (!hasChanges) {
            return
        }
        val useAppLib = !TextUtils.isEmpty(tempCutoutFilePath)
        if (useAppLib && FileUtils.isFileExists(tempCutoutFilePath)) {
            // On API 29 and above, the file is copied through SaveBitmapUtils into DCIM/Camera or
            // the app's DCIM folder, chosen by a ConfigUtils device check. finalOutputFilePath is
            // built to match that location and then reported.
            if (Build.VERSION.SDK_INT >= 29) {
                if (ConfigUtils.isXiaomiDevice()) {
                    val filename = "Removed" + "_" + timestampFormat.format(Date()) + ".mp4"
                    finalOutputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                            File.separator + "Camera" + File.separator + filename

                    SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(activity, tempCutoutFilePath, filename, "Camera")
                } else {
                    val filename = "Removed" + "_" + timestampFormat.format(Date()) + ".mp4"
                    finalOutputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                            File.separator + "CoolVideoEditor" + File.separator + filename

                    SaveBitmapUtils.copyVideoFromExternalPrivateToDCIM(activity, tempCutoutFilePath, filename, "CoolVideoEditor")
                }
                SaveBitmapUtils.videoUpdate(activity?.applicationContext, finalOutputFilePath)
                if (listener != null) {
                    listener.onResultFiles(arrayListOf(finalOutputFilePath))
                }
            } else {
                if (ConfigUtils.isXiaomiDevice()) {
                    finalOutputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                            File.separator + "Camera" + File.separator + "Removed" + "_" + timestampFormat.format(Date()) + ".mp4"
                } else {
                    finalOutputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                            File.separator + "CoolVideoEditor" + File.separator + "Removed" + "_" + timestampFormat.format(Date()) + ".mp4"
                }

                // -c copy copies the streams into the public path without re-encoding.
                val execution = FFmpeg.execute(
                    " -y -i "
                            + tempCutoutFilePath + " -c copy "
                            + finalOutputFilePath
                )
                logResult(execution)
                SaveBitmapUtils.videoUpdate(activity?.applicationContext, finalOutputFilePath)
                if (listener != null) {
                    listener.onResultFiles(arrayListOf(finalOutputFilePath))
                }
            }
        } else {
            submitInputVideo()
        }
    }

    /**
     * Reports the unchanged input path when a removal was started but no result file exists.
     */
    fun submitInputVideo() {
        if (!hasChanges) {
            return
        }
        if (listener != null) {
            listener.onResultFiles(arrayListOf(inputVideoFilePath))
        }
    }

    /**
     * Only the downscaled temp.mp4 is removed here; the other temporary files are left to
     * deleteTempFiles.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            FileUtils.delete(tempVideoPath)
        } catch (e: Exception) {
        }
    }

    /**
     * The player must be bound before loadVideos, onResume or openCropImage run, since they read
     * its texture view size.
     */
    fun bindPlayerView(playerView: GlPlayerView) {
        this.playerView = playerView
    }

    fun bindBackgroundImage(backgroundImage: ImageView) {
        this.backgroundImage = backgroundImage
    }

    fun bindVideoImage(videoImage: ImageView) {
        this.videoImage = videoImage
    }

    fun bindPreviewFrame(previewFrame: FrameLayout) {
        this.previewFrame = previewFrame
    }
}
