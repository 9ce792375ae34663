/*
 * Runs the art effect panel of the video editor: a thumbnail strip under a colour indicator bar,
 * plus a row of effect options built from artFxOptions(). onActivityCreated sets up the bar and
 * its adapter, then inflates one view per option. Each option click passes a paid-option and
 * rating-dialog gate before it reaches the host activity, which must implement OnTouchListener.
 * Thumbnails come from an ExtractCertainNumFrameThread, and its messages go through mUIHandler
 * into the adapter. Extraction restarts each time the fragment is shown again, and views are
 * looked up through an id cache that is cleared along with the view.
 */
package com.video.editor.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.base.common.utils.CameraDialogUtils
import com.bean.VideoBean
import com.camera.function.main.ui.CameraApplication
import com.video.editor.VideoEditActivity
import com.video.editor.adapter.VideoEffectsRvAdapter
import com.video.editor.bean.VideoEditInfo
import com.video.editor.cool.R
import com.video.editor.ext.artFxOptions
import com.video.editor.util.DisplayUtil
import com.video.editor.util.DraftConfig
import com.video.editor.util.ExtractCertainNumFrameThread
import com.video.editor.view.BottomDialogFragment
import com.video.editor.view.FxColorIndicatorBar
import com.video.editor.view.PrimeActivity
import com.video.editor.view.ProgressLinearLayoutManager
import com.video.editor.view.VideoThumbSpacingItemDecoration
import java.io.File

/**
 * Set as the bar's listener in bindIndicatorListener, so bar position changes come back here and
 * go on to the host.
 */
class ArtFxFragment : Fragment(), FxColorIndicatorBar.IFxIndicatorBarListener {
    private var indicatorBar: FxColorIndicatorBar? = null
    /**
     * Created in setupRecyclerView, so initThumbs and onDestroy depend on onActivityCreated having
     * run first.
     */
    lateinit var mIndicatorRvAdapter: VideoEffectsRvAdapter
    /**
     * Replaced on every initThumbs call. Earlier threads are not stopped here; mFrameHandler
     * filters out their results instead.
     */
    lateinit var mExtractCertainNumFrameThread: ExtractCertainNumFrameThread
    // Handler of the latest extraction; frames from earlier extractions are dropped
    private var mFrameHandler: Handler? = null
    private var itemDecoration: VideoThumbSpacingItemDecoration? = null
    /**
     * Set in onAttach from the host activity and used for every event this panel reports.
     */
    private var listener: OnTouchListener? = null
    private lateinit var mView: View
    /**
     * Stored in onAttach; this shadows the fragment's own context property inside this class.
     */
    private lateinit var context: Context
    /**
     * Keyed by view id. Only non-null lookups are stored, so an id that was missing is searched
     * again on the next call.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mView = inflater.inflate(R.layout.fragment_art_layout, container, false)
        return mView
    }

    /**
     * Relays the indicator bar's selected position to the host unchanged.
     */
    override fun onFxIndicatorChanged(position: Int) {
        listener?.onFxPositionChanged(position)
    }

    /**
     * The editor reads the trim range from the bar when an option is applied, so trim callbacks are ignored.
     */
    override fun onTrimStartChanged(position: Int) {
    }

    override fun onTrimEndChanged(position: Int) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // The cast throws ClassCastException if the hosting activity does not implement
        // OnTouchListener.
        listener = context as OnTouchListener
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again rebuilds the thumbnails, so they match the current video and
        // duration.
        if (!hidden) {
            initThumbs()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released only when the fragment is destroyed, not when its view is torn
        // down.
        mIndicatorRvAdapter.release()
    }

    private var logTag: String = ArtFxFragment::class.java.name

    /**
     * Created with the looper of the thread that builds the fragment. Message code 0 carries one
     * VideoEditInfo thumbnail; any other code is ignored.
     */
    private val mUIHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    mIndicatorRvAdapter.addVideoEditInfo(msg.obj as VideoEditInfo)
                }
            }
        }
    }

    /**
     * Moves the bar's progress marker to the given playback time.
     */
    fun updateSplitProgress(currentTime: Int) {
        indicatorBar?.setProgress(currentTime)
        Log.d(logTag, "updateSplitProgress: position = $currentTime")
    }

    /**
     * setupRecyclerView must run before bindIndicatorListener, because that call uses the
     * indicatorBar it assigns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        bindIndicatorListener()

        for ((index, o) in artFxOptions().withIndex()) {
            val option = o
            // Inflated without a parent, so the layout params come from the later addView into
            // ll_container.
            val optionView = LayoutInflater.from(context).inflate(com.video.editor.cool.R.layout.item_record_beauty, null)

            optionView.findViewById<ImageView>(com.video.editor.cool.R.id.iv_beauty_image).setImageResource(option.iconResId)
            optionView.findViewById<ImageView>(com.video.editor.cool.R.id.iv_beauty_image_big).setImageResource(option.iconResId)
            optionView.findViewById<TextView>(com.video.editor.cool.R.id.tv_beauty_text).text = option.getOptionName()

            // The one-time-pay flag is read again for each option. Only positions 1 and 2 get the
            // paid badge, and only while that flag is false.
            val isPrime = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_one_time_pay", false)

            if (!isPrime && index > 0 && index < 3) {
                optionView.findViewById<ImageView>(com.video.editor.cool.R.id.iv_prime).visibility = View.VISIBLE
            }

            // The option is kept as the view's tag and learns its own position in the row.
            optionView.setTag(option)
            option.setIndex(index)

            (getCachedView(com.video.editor.R.id.ll_container) as LinearLayout).addView(optionView)
            optionView.let {
                it.setOnClickListener {
                    // The is_show_prime_user flag picks between two branches that run the same
                    // steps.
                    val isPrimeUser = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_show_prime_user", false)
                    // 第1、2项需付费，其余选项可能弹出评分对话框
                    if (isPrimeUser) {
                        // Paid options open PrimeActivity for unpaid users and set
                        // suppressNextClick, so the effect is not applied by this click.
                        if (index > 0 && index < 3) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)) {
                                startActivity(Intent(context, PrimeActivity::class.java))
                                suppressNextClick = true
                            }
                        }else{
                            val isPrime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)
                            val startEditVideoHasRate = DraftConfig.isFromDraft
                            // The rating dialog is considered only for unpaid users who did not
                            // open the editor from a draft, and while
                            // prime_is_need_to_show_rate_dialog is true (it defaults to true).
                            if (!isPrime &&
                                    startEditVideoHasRate == false &&
                                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)
                            ) {
                                // On the first qualifying click, the dialog time is stored and the
                                // dialog is shown. The first-show flag then routes later clicks to
                                // the counter branch.
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit().putLong("prime_rate_dialog_time", System.currentTimeMillis())
                                            .apply()
                                    CameraDialogUtils.showMixPrimeRateDialog(context)
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("prime_first_show_mix_rate_dialog", true).apply()
                                    suppressNextClick = true
                                }else{
                                    // The counter lives on CameraDialogUtils, not on this
                                    // fragment, so its count outlasts this fragment instance.
                                    CameraDialogUtils.sClickerPrimeFeatureTimes++
                                    if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5){
                                        val now = System.currentTimeMillis()
                                        val sprime_rate_dialog_time = PreferenceManager.getDefaultSharedPreferences(context).getLong("prime_rate_dialog_time", 0L)
                                        // Elapsed time is in seconds. For example, if the dialog
                                        // was last shown 900 seconds ago, 900 > 600 and it shows
                                        // again. At 480 seconds, the counter is reset and five
                                        // more clicks are needed.
                                        val i = (now - sprime_rate_dialog_time) / 1000
                                        if (i > 600L){
                                            CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            PreferenceManager.getDefaultSharedPreferences(context)
                                                    .edit().putLong("prime_rate_dialog_time", System.currentTimeMillis())
                                                    .apply()
                                            CameraDialogUtils.showMixPrimeRateDialog(context)
                                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                    .putBoolean("prime_other_show_mix_rate_dialog", true).apply()
                                            suppressNextClick = true
                                        }else{
                                            CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        if (index > 0 && index < 3) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)) {
                                startActivity(Intent(context, PrimeActivity::class.java))
                                suppressNextClick = true
                            }
                        }else{
                            val isPrime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)
                            val startEditVideoHasRate = DraftConfig.isFromDraft
                            if (!isPrime &&
                                    startEditVideoHasRate == false &&
                                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)
                            ) {
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit().putLong("prime_rate_dialog_time", System.currentTimeMillis())
                                            .apply()
                                    CameraDialogUtils.showMixPrimeRateDialog(context)
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("prime_first_show_mix_rate_dialog", true).apply()
                                    suppressNextClick = true
                                }else{
                                    CameraDialogUtils.sClickerPrimeFeatureTimes++
                                    if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5){
                                        val now = System.currentTimeMillis()
                                        val sprime_rate_dialog_time = PreferenceManager.getDefaultSharedPreferences(context).getLong("prime_rate_dialog_time", 0L)
                                        val i = (now - sprime_rate_dialog_time) / 1000
                                        if (i > 600L){
                                            CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            PreferenceManager.getDefaultSharedPreferences(context)
                                                    .edit().putLong("prime_rate_dialog_time", System.currentTimeMillis())
                                                    .apply()
                                            CameraDialogUtils.showMixPrimeRateDialog(context)
                                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                    .putBoolean("prime_other_show_mix_rate_dialog", true).apply()
                                            suppressNextClick = true
                                        }else{
                                            CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The flag is cleared within the same click, so it only decides whether this
                    // one click reaches onOptionSelected.
                    if (suppressNextClick){
                        suppressNextClick = false
                    }else{
                        listener?.onOptionSelected(index, option)
                        suppressNextClick = false
                    }
                }
            }
        }

        (getCachedView(com.video.editor.R.id.iv_art_cancel) as ImageView).setOnClickListener {
            // The bar is told first so it can reset its own state before the host handles the
            // cancel.
            indicatorBar?.cancel()
            listener?.onCancel()
        }

        (getCachedView(com.video.editor.R.id.iv_art_confirm) as ImageView).setOnClickListener {
            // The bar commits its state before the host is told of the confirm.
            indicatorBar?.confirm()
            listener?.onConfirm()
        }

        // When the editor was opened from a draft, thumbnails are built at once. After a
        // one-second delay, a local broadcast asks for the saved art filter state to be restored.
        if (DraftConfig.isFromDraft){
            initThumbs()
            activity?.window?.decorView?.postDelayed({
                try {
                    // The cast throws if the fragment has lost its activity by the time the
                    // delayed task runs. The catch then sends the same broadcast through the
                    // application context.
                    val activity = activity as FragmentActivity
                    val localBroadcastManager =
                            LocalBroadcastManager.getInstance(activity)
                    val intent = Intent("restore_art_filter_status")
                    localBroadcastManager.sendBroadcast(intent)
                } catch (e: Exception) {
                    val localBroadcastManager =
                            LocalBroadcastManager.getInstance(CameraApplication.getInstance())
                    val intent = Intent("restore_art_filter_status")
                    localBroadcastManager.sendBroadcast(intent)
                }
            }, 1000)
        }
    }

    /**
     * Set by any click path that opened PrimeActivity or a rating dialog, and consumed at the end
     * of that same click.
     */
    private var suppressNextClick = false

    fun bindIndicatorListener() {
        indicatorBar?.setVideoTrimRangeBarListener(this)
    }

    //初始化Recyclerview(一条)
    fun setupRecyclerView() {
        // Every indicatorBar call after this line is null-safe, so a missing rv_indicator view
        // silently skips the setup.
        indicatorBar = mView.findViewById(com.video.editor.cool.R.id.rv_indicator)

        // 设置 LayoutManager 与禁用动画
        indicatorBar?.setLayoutManager(ProgressLinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        mIndicatorRvAdapter = VideoEffectsRvAdapter(context, 0)
        indicatorBar?.setAdapter(mIndicatorRvAdapter)
        indicatorBar?.setItemAnimator(null)

        // 配置间距
        itemDecoration = VideoThumbSpacingItemDecoration()
        itemDecoration?.setLeftSpacing(DisplayUtil.dp2px(10))
        itemDecoration?.setRightSpacing(DisplayUtil.dp2px(10))
        // Adds 10dp of spacing on each side, which matches the 20dp taken off the screen width
        // below.
        indicatorBar?.addItemDecoration(itemDecoration!!)

        // 计算 range 宽度
        val i = getContext()!!.resources.displayMetrics.widthPixels
        // The width is stored on ClipFragment's shared field, which initThumbs reads later. This
        // method must therefore run before any thumbnail extraction.
        ClipFragment.screenWidth = i
        // Example: a 1080px screen where 20dp equals 60px gives a range width of 1020px.
        val i1 = ClipFragment.screenWidth - DisplayUtil.dp2px(20)

        // 初始化指示条
        indicatorBar?.initBar()
        indicatorBar?.setRangeWidth(i1)

    }

    //初始化缩略图(一条)
    private fun initThumbs() {
        Log.d(logTag, "initThumbs:")
        // Clears the old thumbnails and resets the trim range to the whole video, from 0 to
        // VideoBean.totalDuration.
        mIndicatorRvAdapter.clearItems()
        indicatorBar?.setDuration(VideoBean.totalDuration)
        indicatorBar?.setTrimStartTime(0)
        indicatorBar?.setTrimEndTime(VideoBean.totalDuration)
        val sdcardPath = Environment.getExternalStorageDirectory().absolutePath
        val newThumbPicFolder = sdcardPath + File.separator + "DCIM" + File.separator + "CoolVideoEditor" + File.separator + "tempPics"
        val i2 = ClipFragment.screenWidth - DisplayUtil.dp2px(20)
        // Example: a 1020px range width gives 1020 / 16 = 63.75, passed as 63 after toInt.
        val i = (i2) / 16f
        val frameHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // A new handler is made for each extraction. Only the one stored in mFrameHandler
                // forwards messages, and it calls mUIHandler directly on its own thread instead of
                // posting to it.
                if (this === mFrameHandler) mUIHandler.handleMessage(msg)
            }
        }
        mFrameHandler = frameHandler
        // The 16 passed here matches the divisor used for the thumb width above.
        mExtractCertainNumFrameThread = ExtractCertainNumFrameThread(context,
                50, 50, frameHandler, VideoEditActivity.getVideoPath(),
                "", 0, 16, i.toInt())
        // Any exception from start is swallowed, which leaves the strip empty after clearItems.
        try {
            mExtractCertainNumFrameThread.start()
        } catch (e: Exception) {

        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns a cached view or looks it up in the current fragment view. Before onCreateView, or
     * after the view is gone, the result is null.
     */
    open fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view, so they are dropped and looked up again in
        // the next one.
        clearViewCache()
    }

    /**
     * Implemented by the hosting activity. It receives option picks, bar position changes, confirm
     * and cancel.
     */
    interface OnTouchListener {
        fun onOptionSelected(index: Int, option: BottomDialogFragment.Option)
        fun onFxPositionChanged(number: Int)
        fun onConfirm()
        fun onCancel()
    }
}
