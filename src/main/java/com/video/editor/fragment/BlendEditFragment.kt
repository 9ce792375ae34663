/*
 * Runs the blend-mode editing panel, which pairs a horizontal list of blend icons with a thumbnail
 * timeline carrying draggable bubble handles. The host activity must implement BlendEditListener
 * and receives the cancel, confirm and icon-selection callbacks. It also injects controlView,
 * viewList, currentView and videoBeanList through setters before they are used. Bubble drags write
 * start and end times onto the bubble's BaseImageView and, for a BlendView, into the static
 * ConfigUtils blend range, and applyBlendRangeToPlayer then picks the blend item from the player
 * position. Thumbnails come from an extraction thread whose messages mUIHandler passes to the
 * timeline adapter.
 */
package com.video.editor.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.common.utils.ConfigUtils
import com.base.common.utils.PackageCheckUtils
import com.base.common.utils.VideoCodecUtils
import com.bean.VideoBean
import com.camera.function.main.ui.CameraApplication
import com.blankj.utilcode.util.AppUtils
import com.util.BlendUtils
import com.video.editor.VideoEditActivity
import com.video.editor.adapter.ProgressRvAdapter
import com.video.editor.bean.VideoEditInfo
import com.video.editor.cool.R
import com.video.editor.util.DisplayUtil
import com.video.editor.util.DraftConfig
import com.video.editor.util.ExtractFrameWorkThread
import com.video.editor.view.BaseImageView
import com.video.editor.view.BlendView
import com.video.editor.view.BubbleHandleView
import com.video.editor.view.CustomPlayerControlView
import com.video.editor.view.ProgressLinearLayoutManager
import com.video.editor.view.ProgressRecyclerView
import com.video.editor.view.VideoThumbSpacingItemDecoration
import java.io.File
import java.util.Vector

/**
 * Acts as the click listener for its own cancel and confirm buttons, and as the listener for
 * timeline seeks and bubble edits.
 */
class BlendEditFragment : Fragment(), View.OnClickListener, ProgressRecyclerView.IProgressRecyclerViewListener {
    private lateinit var mContext: Context

    /**
     * Assigned in onAttach by casting the host context, so a host that does not implement
     * BlendEditListener fails there with a ClassCastException.
     */
    lateinit var listener: BlendEditListener

    interface BlendEditListener {
        fun onBlendCancelled()
        fun onBlendItemSelected(position: Int)
        fun onBlendConfirmed()
    }

    private var mMainView: View? = null

    /**
     * Both are lateinit and set only through the setters or onBubbleSelected, so onBubbleSelected
     * throws if setViewListOf has not run first.
     */
    private lateinit var currentView: BaseImageView
    private lateinit var viewList: ArrayList<BaseImageView>
    fun notifyEditStateChanged(bl: Boolean) {

    }

    /**
     * Must be injected by the host before a seek, a show or a range change, because those paths
     * read the player from it.
     */
    lateinit var controlView: CustomPlayerControlView

    /**
     * Used only by buildThumbWidths; the frame count and the extraction thread read
     * VideoEditActivity.videoBeanList instead.
     */
    private lateinit var videoBeanList: Vector<VideoBean>
    /**
     * Set from outside; the next time the fragment is shown it triggers a thumbnail reload, and it
     * is cleared afterwards.
     */
    var pendingRefresh: Boolean = false
    private val TAG: String = BlendEditFragment::class.java.name

    private lateinit var mBlendRecyclerView: RecyclerView
    private lateinit var mBlendAdapter: BlendListAdapter
    /**
     * Index into blendIcons whose row shows the selection marker.
     */
    private var mSelectedPosition = 0

    private lateinit var mProgressRecyclerView: ProgressRecyclerView
    private lateinit var mProgressRvAdapter: ProgressRvAdapter
    lateinit var videoThumbSpacingItemDecoration: VideoThumbSpacingItemDecoration
    private lateinit var mExtractFrameWorkThread: ExtractFrameWorkThread
    private var mScreenWidth = 0

    /**
     * Milliseconds of video covered by one thumbnail; setupProgressView replaces it with 333 or
     * 500.
     */
    private var mStepDuration: Long = 1 * 1000

    /**
     * True until the fragment is first shown, which is the only time reloadThumbnails runs with
     * needFirst set to true.
     */
    private var mShouldResume = true

    /**
     * Index 0 is the "none" entry; the array length sets the list size, and a tapped index goes to
     * the listener unchanged.
     */
    val blendIcons = intArrayOf(
        R.drawable.ic_blend_none,
        R.drawable.ic_blend_1,
        R.drawable.ic_blend_2,
        R.drawable.ic_blend_3,
        R.drawable.ic_blend_4,
        R.drawable.ic_blend_5,
        R.drawable.ic_blend_6,
        R.drawable.ic_blend_7,
        R.drawable.ic_blend_8,
        R.drawable.ic_blend_9,
        R.drawable.ic_blend_10
    )

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. It
     * casts obj to VideoEditInfo and ignores any what other than 0.
     */
    private val mUIHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val videoEditInfo = msg.obj as VideoEditInfo
                // arg1 is passed through as the adapter's index for this frame.
                mProgressRvAdapter.addVideoEditInfo(videoEditInfo, msg.arg1)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        listener = context as BlendEditListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated hierarchy is kept and reused when the view is recreated; because the parent
        // is null, the XML root's layout params are not applied.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_blend_edit, null)
        }
        return mMainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before the listener line below, because it assigns mProgressRecyclerView.
        setupProgressView()
        bindClickListeners()
        mProgressRecyclerView.setProgressRecyclerViewListener(this)

        //sticker paste delay
        if (DraftConfig.isFromDraft) {
            // When restoring a draft, the sticker views are restored after 1000 ms, or 1100 ms if
            // a long delay is flagged, and only if the draft holds at least one sticker, text, GIF
            // or mosaic.
            var delay: Long = 1000
            if (DraftConfig.needLongDelay) {
                delay = 1100
            }
            if (DraftConfig.stickerCount > 0 || DraftConfig.textCount > 0
                || DraftConfig.gifCount > 0 || DraftConfig.mosaicCount > 0) {
                activity?.window?.decorView?.postDelayed({ postRestoreStickerView(this@BlendEditFragment) }, delay)
            }
        }
    }

    override fun onProgressSeek(position: Int, offset: Int, seekTime: Long) {
        // Playback is paused before seeking, so the player stays on the time picked on the
        // timeline.
        controlView.player.setPlayWhenReady(false)
        controlView.seekToPosition(seekTime)
    }

    override fun onEditStateChanged(bl: Boolean?) {
        bl?.let { notifyEditStateChanged(it) }
    }


    override fun onStartTimeChanged(view: BubbleHandleView?, startTime: Int) {
        // The new start is stored on the bubble's view; only a BlendView also updates the shared
        // blend range that applyBlendRangeToPlayer reads.
        view?.baseImageView?.startTime = startTime
        if(view?.baseImageView is BlendView) {
            ConfigUtils.sBlendStartTime = startTime
        }
        applyBlendRangeToPlayer()
    }

    override fun onEndTimeChanged(view: BubbleHandleView?, endTime: Int) {
        view?.baseImageView?.endTime = endTime
        if(view?.baseImageView is BlendView) {
            ConfigUtils.sBlendEndTime = endTime
        }
        applyBlendRangeToPlayer()
    }

    /**
     * Both ends are applied before the range is re-evaluated, so the player never sees a
     * half-updated range.
     */
    override fun onTimeRangeChanged(view: BubbleHandleView?, startTime: Int, endTime: Int) {
        view?.baseImageView?.startTime = startTime
        view?.baseImageView?.endTime = endTime
        if(view?.baseImageView is BlendView) {
            ConfigUtils.sBlendStartTime = startTime
            ConfigUtils.sBlendEndTime = endTime
        }
        applyBlendRangeToPlayer()
    }

    override fun onBubbleSelected(view: BubbleHandleView?) {
        // Only one view stays in edit mode: every view is cleared and then the selected one is
        // marked and raised. The !! throws if the bubble has no view.
        for (baseImageView in viewList) {
            baseImageView.setInEdit(false)
        }
        currentView = view?.baseImageView!!
        view?.baseImageView?.setInEdit(true)
        currentView.bringToFront()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Placeholder entries are skipped, so the timeline gets only the number of real clips.
        var clipSize = 0
        for (v in VideoEditActivity.videoBeanList) {
            if (!v.isPlaceholder()) {
                clipSize += 1
            }
        }
        mProgressRecyclerView.setVideoBeanListSize(clipSize)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On becoming visible, playback pauses and, after 50 ms, the timeline scrolls to 0. Then
        // exactly one of three delayed refreshes runs: a full reload on first show, a reload when
        // pendingRefresh is set, or otherwise only a seek nudge and a bubble redraw.
        if (!hidden) {
            controlView.player.setPlayWhenReady(false)
            mUIHandler.postDelayed(Runnable {
                // This try covers only the code inside this runnable; the nested runnables run
                // later and outside it.
                try {
                    mProgressRecyclerView.scrollToProgress(
                        0,
                        false, false
                    )
                    mProgressRecyclerView.headPosition = 0
                    if (mShouldResume) {
                        mUIHandler.postDelayed(Runnable {
                            // The nudge moves 20 ms forward when more than 40 ms remain, or else
                            // 20 ms back. For example, with a duration of 10000 and a position of
                            // 9970, 30 ms remain, so the seek goes to 9950.
                            if (controlView.totalDuration - controlView.totalCurrentPosition > 40) {
                                controlView.seekToPosition(controlView.totalCurrentPosition + 20)
                            } else {
                                controlView.seekToPosition(controlView.totalCurrentPosition - 20)
                            }
                            // mShouldResume is still true here, so the adapter is told to treat
                            // the first frame specially; the flag is cleared afterwards so this
                            // branch runs once.
                            reloadThumbnails(mShouldResume)
                            mProgressRecyclerView.refreshBubbles()
                            mShouldResume = false
                        }, 200)
                    } else {
                        if (pendingRefresh) {
                            mUIHandler.postDelayed(Runnable {
                                Log.d(
                                    TAG,
                                    "onhiddenChanged controlView.totalCurrentPosition = " + controlView.totalCurrentPosition
                                )
                                if (controlView.totalDuration - controlView.totalCurrentPosition > 40) {
                                    controlView.seekToPosition(controlView.totalCurrentPosition + 20)
                                } else {
                                    controlView.seekToPosition(controlView.totalCurrentPosition - 20)
                                }
                                // mShouldResume is already false on this path, so the reload runs
                                // without needFirst.
                                reloadThumbnails(mShouldResume)
                                mProgressRecyclerView.refreshBubbles()
                                pendingRefresh = false
                            }, 50)
                        } else {
                            // Neither first show nor pending refresh: the thumbnails are kept and
                            // only the position and bubbles are refreshed.
                            Log.d(TAG, "onhiddenChanged 3")
                            mUIHandler.postDelayed(Runnable {
                                if (controlView.totalDuration - controlView.totalCurrentPosition > 40) {
                                    controlView.seekToPosition(controlView.totalCurrentPosition + 20)
                                } else {
                                    controlView.seekToPosition(controlView.totalCurrentPosition - 20)
                                }
                                mProgressRecyclerView.refreshBubbles()
                            }, 50)
                        }
                    }
                    // Sent right after the delayed work is scheduled, not after it finishes.
                    LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(Intent("set_video_thumb_position"))
                } catch (e: Exception) {
                    return@Runnable
                }
            }, 50)
        }
    }

    private fun postRestoreStickerView(fragment: BlendEditFragment) {
        try {
            // If activity is null, the !! throws and the catch sends the same broadcast through
            // the application instance. Both paths then save the current head position.
            LocalBroadcastManager.getInstance(fragment.activity!!)
                .sendBroadcast(Intent("restore_sticker_view"))
            fragment.mProgressRecyclerView.savedHeadPosition = fragment.mProgressRecyclerView.headPosition
        } catch (e: java.lang.Exception) {
            LocalBroadcastManager.getInstance(CameraApplication.getInstance())
                .sendBroadcast(Intent("restore_sticker_view"))
            fragment.mProgressRecyclerView.savedHeadPosition = fragment.mProgressRecyclerView.headPosition
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_blend_cancel).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_blend_confirm).setOnClickListener(this)
    }

    private fun setupProgressView() {
        // A selection of 1 to 60000 ms gets 1000/3, which is 333 ms in integer maths; zero,
        // negative or longer selections get 500 ms per thumbnail.
        if (VideoCodecUtils.SELECT_VIDEO_DURATION > 0 && VideoCodecUtils.SELECT_VIDEO_DURATION <= 60000) {
            mStepDuration = (1000 / 3).toLong()
        } else {
            mStepDuration = (1 * 1000 / 2).toLong()
        }
        mScreenWidth = mContext.resources.displayMetrics.widthPixels

        val strip_edit_margin: Int = DisplayUtil.dp2px(20);
        // Each step is 20 dp wide. For example, 10000 ms at 500 ms per step gives 20 steps; if 20
        // dp is 60 px, the range is 1200 px.
        val rangeWidth = (strip_edit_margin * (VideoBean.totalDuration / (mStepDuration * 1.0f))).toInt()
        mProgressRecyclerView = mMainView!!.findViewById(R.id.rv_sticker_trim)
        mProgressRecyclerView.setLayoutManager(
            ProgressLinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL, false
            )
        )
        mProgressRvAdapter = ProgressRvAdapter(mContext, 0)
        // Zero-length animations make thumbnail inserts and changes appear at once; any failure
        // here is ignored.
        try {
            mProgressRecyclerView.getItemAnimator()?.setAddDuration(0)
            mProgressRecyclerView.getItemAnimator()?.setChangeDuration(0)
            mProgressRecyclerView.getItemAnimator()?.setMoveDuration(0)
            mProgressRecyclerView.getItemAnimator()?.setRemoveDuration(0)
        } catch (e: Exception) {
        }
        mProgressRecyclerView.setAdapter(mProgressRvAdapter)
        // The panel margins are set before initScrollPanel, which runs after them.
        mProgressRecyclerView.setScrollPanelLeft(DisplayUtil.dp2px(40))
        mProgressRecyclerView.setScrollPanelRight(DisplayUtil.dp2px(120))
        mProgressRecyclerView.initScrollPanel()
        mProgressRecyclerView.setRangeWidth(rangeWidth)
        mProgressRecyclerView.setmDuration(VideoBean.totalDuration)
        // Half the screen width of empty space is added before the first thumbnail and after the
        // last one.
        videoThumbSpacingItemDecoration =
            VideoThumbSpacingItemDecoration(mScreenWidth/2, countTotalFrames())
        videoThumbSpacingItemDecoration.setLeftSpacing(mScreenWidth/2)
        videoThumbSpacingItemDecoration.setRightSpacing(mScreenWidth/2)
        mProgressRecyclerView.addItemDecoration(videoThumbSpacingItemDecoration)


        mBlendRecyclerView = mMainView!!.findViewById(R.id.blend_list)
        mBlendRecyclerView.setLayoutManager(
            ProgressLinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL, false
            )
        )
        // The blend list shares mSelectedPosition with setSelectedPosition, and rows read it when
        // they are bound.
        mBlendAdapter = BlendListAdapter()
        mBlendRecyclerView.setAdapter(mBlendAdapter)
}

    private fun countTotalFrames(): Int {
        var totalFrames = 0
        for (v in VideoEditActivity.videoBeanList) {
            // Each clip needs ceil(duration / step) thumbnails. For example, 1200 ms at 500 ms
            // gives 2 from the division, and the 200 ms remainder adds a third. All entries count,
            // placeholders included.
            var count = ((v.getDuration() * 1.0f) / (mStepDuration * 1.0f) ).toInt()
            if (v.getDuration() % mStepDuration != 0L) {
                count++
            }
            totalFrames += count
        }
        return totalFrames
    }

    fun setScrollRange(start: Int, end: Int) {
        mProgressRecyclerView.setScrollRange(start, end)
    }

    /**
     * Uses the same per-clip ceiling as countTotalFrames, but over the injected videoBeanList, and
     * gives every thumbnail a width of three times 20 dp.
     */
    private fun buildThumbWidths(): List<Int> {
        val thumbGaps: MutableList<Int> = ArrayList()
        for (v in videoBeanList) {
            var count = ((v.getDuration() * 1.0f) / (mStepDuration * 1.0f)).toInt();
            if (v.getDuration() % mStepDuration != 0L) {
                count++
            }
            val videoDuration = v.getDuration()
            val clipEnd = v.getEndTime()
            var index = 0
            while (index < count) {
                thumbGaps.add(DisplayUtil.dp2px(20) * 3)
                ++index
            }
        }
        return thumbGaps
    }

    private fun reloadThumbnails(z: Boolean) {
        // The order matters: the adapter is cleared and resized, the decoration gets the new
        // count, and only then does the extraction thread start posting frames into it.
        mProgressRvAdapter.setNeedFirst(z)
        mProgressRvAdapter.clearData()
        mProgressRvAdapter.setThumbWidths(buildThumbWidths())
        mProgressRvAdapter.setFrameCount(countTotalFrames())
        videoThumbSpacingItemDecoration.setItemCount(countTotalFrames())
        val picDir = (Environment.getExternalStorageDirectory().absolutePath
                + File.separator + "DCIM"
                + File.separator + "CoolVideoEditor"
                + File.separator + "tempPics")
        // Frames are requested at 50 by 50 for every clip and written under
        // DCIM/CoolVideoEditor/tempPics on external storage, then delivered through mUIHandler.
        mExtractFrameWorkThread = ExtractFrameWorkThread(
            mContext,
            50, 50,
            mUIHandler,
            VideoEditActivity.videoBeanList,
            picDir, 0L)
        // If the thread fails to start, the error is swallowed and the timeline range is still
        // recomputed below.
        try {
            mExtractFrameWorkThread.start()
        } catch (e: Exception) {

        }

        // The range width is taken from the adapter's total width, which follows the thumbnail
        // widths set above.
        mProgressRecyclerView.setRangeWidth(mProgressRvAdapter.getTotalWidth())
        mProgressRecyclerView.setmDuration(VideoBean.totalDuration)
        mProgressRecyclerView.updateRange()
    }

    fun cancelBlend() {
        // The call goes to the listener only when the package-name check passes and a listener is
        // attached; otherwise the tap does nothing.
        if (PackageCheckUtils.checkPkgName(AppUtils.getAppPackageName()) && this::listener.isInitialized) {
            listener.onBlendCancelled()
        }
    }

    fun confirmBlend() {
        if (PackageCheckUtils.checkPkgName(AppUtils.getAppPackageName()) && this::listener.isInitialized) {
            listener.onBlendConfirmed()
        }
    }

    fun setControlViewTarget(currentEditBaseImageView: BaseImageView) {
        mProgressRecyclerView.setCertainBubbleHandleInControl(currentEditBaseImageView)
    }

    fun clearBubbleHandle(currentEditBaseImageView: BaseImageView) {
        mProgressRecyclerView.removeBubbleHandle(currentEditBaseImageView)
    }

    /**
     * Moves the marker without notifying the listener, unlike a tap in the list, and redraws every
     * row.
     */
    fun setSelectedPosition(position: Int) {
        mSelectedPosition = position
        mBlendAdapter.notifyDataSetChanged()
    }

    fun setCurrentViewOf(currentView: BaseImageView) {
        this.currentView = currentView
    }

    fun setViewListOf(viewList: ArrayList<BaseImageView>) {
        this.viewList = viewList
    }

    fun setVideoBeanListOf(videoBeanList: Vector<VideoBean>) {
        this.videoBeanList = videoBeanList
    }

    fun updateViewList(viewList: ArrayList<BaseImageView>, baseImageView: BaseImageView) {
    }

    /**
     * The same list goes to both the adapter and the recycler view, together with each clip's
     * range on the timeline.
     */
    fun updateVideoList(videoBeanList: Vector<VideoBean>, videoItemRanges: ArrayList<Rect>) {
        mProgressRvAdapter.setVideoBeanList(videoBeanList)
        mProgressRecyclerView.setVideoBeanList(videoBeanList)
        mProgressRecyclerView.setPerVideoItemRanges(videoItemRanges)
    }

    fun updateBubbleLayout(viewList: ArrayList<BaseImageView>, currentView: BaseImageView, forceInvalidate: Boolean) {
        mProgressRecyclerView.updateBubbles(viewList, currentView)
    }

    fun scrollToPositionSafely(newPosition: Int, forward: Boolean, immediately: Boolean) {
        try {
            // State 2 is settling and state 1 is dragging, so a programmatic scroll happens only
            // while the timeline is idle and never interrupts a fling or a user drag.
            if (mProgressRecyclerView.getScrollState() != 2) {
                if (mProgressRecyclerView.getScrollState() == 1) {
                    return
                }
                mProgressRecyclerView.scrollToProgress(newPosition, forward, immediately)
            }
        } catch (e: java.lang.Exception) {

        }
    }

    fun applyBlendRangeToPlayer(){
        try {
            // The range is inclusive at both ends. For example, with a range of 2000 to 5000, a
            // position of 2030 selects the stored item and restarts the blend because it is within
            // 50 ms of the start; 2100 only selects; 5200 selects item 0. A host that is not a
            // VideoEditActivity makes the cast fail, which is silently ignored.
            if(controlView.totalCurrentPosition >= ConfigUtils.sBlendStartTime && controlView.totalCurrentPosition <= ConfigUtils.sBlendEndTime) {
                val activity = CustomPlayerControlView.getActivity(controlView)
                (activity as VideoEditActivity).selectBlendItem(ConfigUtils.sBlendItemPosition)
                if(controlView.totalCurrentPosition <= ConfigUtils.sBlendStartTime + 50) {
                    BlendUtils.restart()
                }
            } else {
                val activity = CustomPlayerControlView.getActivity(controlView)
                (activity as VideoEditActivity).selectBlendItem(0)
            }
        } catch (e: Exception){

        }
    }

    /**
     * Holds the icon view and the selection-marker view of one blend row.
     */
    private inner class BlendListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mItemLayout: FrameLayout
        private val mImageView: ImageView
        private val mSelectImageView: ImageView
        val imageView: ImageView
            get() = mImageView
        val selectImageView: ImageView
            get() = mSelectImageView

        init {
            mItemLayout = itemView.findViewById(R.id.item_layout)
            mImageView = itemView.findViewById(R.id.iv_image)
            mSelectImageView = itemView.findViewById(R.id.iv_image_select)
        }
    }

    private inner class BlendListAdapter : RecyclerView.Adapter<BlendListHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BlendListHolder {
            return BlendListHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_blend_list,
                    viewGroup,
                    false
                )
            )
        }

        /**
         * The click handler captures the position bound here. The full notifyDataSetChanged
         * rebinds every row, so the captured positions stay current. Taps are ignored until a
         * listener is attached.
         */
        override fun onBindViewHolder(holder: BlendListHolder, position: Int) {
            holder.imageView.setImageResource(blendIcons[position])
            if (mSelectedPosition == position) {
                holder.selectImageView.visibility = View.VISIBLE
            } else {
                holder.selectImageView.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                if (this@BlendEditFragment::listener.isInitialized) {
                    mSelectedPosition = position
                    this.notifyDataSetChanged()
                    listener.onBlendItemSelected(position)
                }
            }
        }

        /**
         * The list always shows exactly one row per entry in blendIcons.
         */
        override fun getItemCount(): Int {
            return blendIcons.size
        }
    }

    override fun onClick(v: View?) {
        // Clicks on other view ids, or a null view, fall through and do nothing.
        when(v?.id){
            R.id.iv_blend_cancel -> {
                cancelBlend()
            }
            R.id.iv_blend_confirm -> {
                confirmBlend()
            }
        }
    }
}
