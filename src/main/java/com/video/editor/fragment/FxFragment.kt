/*
 * Shows the video effects panel: a row of effect options, a thumbnail strip in an
 * FxColorIndicatorBar, and cancel and confirm buttons, all reporting to the host activity through
 * OnTouchListener. onAttach takes the host as listener, onActivityCreated builds the bar and the
 * option row, and loadThumbs fills the strip from a background ExtractCertainNumFrameThread whose
 * frames reach the adapter through a per-load Handler and mUIHandler. Option clicks first go
 * through shared-preference checks that may open PrimeActivity or a rate dialog instead of
 * applying the option. When opened from a draft, thumbnails load at once and a local broadcast
 * asks receivers to restore the effect state.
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.common.utils.CameraDialogUtils
import com.bean.VideoBean
import com.camera.function.main.ui.CameraApplication
import com.video.editor.VideoEditActivity
import com.video.editor.adapter.VideoEffectsRvAdapter
import com.video.editor.bean.VideoEditInfo
import com.video.editor.cool.R
import com.video.editor.ext.getFxOptionList
import com.video.editor.util.DisplayUtil
import com.video.editor.util.DraftConfig
import com.video.editor.util.ExtractCertainNumFrameThread
import com.video.editor.view.BottomDialogFragment
import com.video.editor.view.FxColorIndicatorBar
import com.video.editor.view.PrimeActivity
import com.video.editor.view.ProgressLinearLayoutManager
import com.video.editor.view.VideoThumbSpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_fx_layout.*
import java.io.File

/**
 * Implements IFxIndicatorBarListener so the bar can report index changes; the fragment registers
 * itself in bindTrimRangeListener.
 */
class FxFragment : Fragment(), FxColorIndicatorBar.IFxIndicatorBarListener {

    private lateinit var mView: View
    private var mContext: Context? = null
    private var listener: OnTouchListener? = null
    private var logTag = FxFragment::class.java.name
    private var indicatorBar: FxColorIndicatorBar? = null
    lateinit var mIndicatorRvAdapter: VideoEffectsRvAdapter
    lateinit var mExtractCertainNumFrameThread: ExtractCertainNumFrameThread
    private var spacingDecoration: VideoThumbSpacingItemDecoration? = null
    // Handler of the latest extraction; frames from earlier extractions are dropped
    private var mFrameHandler: Handler? = null
    // Set when a click opened the prime screen or a rate dialog, so the option is not applied
    private var suppressNextClick: Boolean = false

    /**
     * The host context must implement this, because onAttach casts the context to it and a context
     * of another type throws ClassCastException there.
     */
    interface OnTouchListener {
        fun onIndicatorChanged(suffixPosition: Int)
        fun onOptionSelected(index: Int, option: BottomDialogFragment.Option)
        fun onCancel()
        fun onConfirm()
    }

    /**
     * Passes the bar's index straight to the host without changing it.
     */
    override fun onFxIndicatorChanged(index: Int) {
        listener?.onIndicatorChanged(index)
    }

    fun bindTrimRangeListener() {
        indicatorBar?.setVideoTrimRangeBarListener(this)
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment; it adds each extracted frame to the strip's adapter.
     */
    private val mUIHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Only what 0 carries a VideoEditInfo in obj; messages with other what values are
                // ignored.
                0 -> {
                    val update = msg.obj as VideoEditInfo
                    mIndicatorRvAdapter.addVideoEditInfo(update)
                }
            }
        }
    }

    fun initIndicatorBar() {
        indicatorBar = mView.findViewById(R.id.rv_indicator)
        indicatorBar?.setLayoutManager(ProgressLinearLayoutManager(mContext, 0, false))
        mIndicatorRvAdapter = VideoEffectsRvAdapter(mContext, 0)
        indicatorBar?.setAdapter(mIndicatorRvAdapter)
        indicatorBar?.setItemAnimator(null)
        spacingDecoration = VideoThumbSpacingItemDecoration()
        spacingDecoration?.setLeftSpacing(DisplayUtil.dp2px(10))
        spacingDecoration?.setRightSpacing(DisplayUtil.dp2px(10))
        indicatorBar?.addItemDecoration(spacingDecoration!!)
        // Writes the screen width into ClipFragment's shared field, which loadThumbs reads later,
        // so this method has to run before any thumbnail load.
        ClipFragment.screenWidth = getContext()!!.getResources().getDisplayMetrics().widthPixels
        // The range spans the screen minus the 10 dp left and 10 dp right spacing set just above,
        // e.g. 1080 px minus 60 px at density 3 gives 1020 px.
        val rangeWidth = ClipFragment.screenWidth - DisplayUtil.dp2px(20)
        indicatorBar?.initBar()
        indicatorBar?.setRangeWidth(rangeWidth)
    }

    /**
     * Can run many times, from onHiddenChanged and from the draft path; each call starts a new
     * extraction thread and replaces mFrameHandler, so frames still arriving from an older thread
     * are dropped.
     */
    private fun loadThumbs() {
        Log.d(logTag, "initThumbs:")
        // Each load starts from an empty strip and a trim range covering the whole video, 0 to
        // VideoBean.totalDuration.
        mIndicatorRvAdapter.clearItems()
        indicatorBar?.setDuration(VideoBean.totalDuration)
        indicatorBar?.setTrimStartTime(0)
        indicatorBar?.setTrimEndTime(VideoBean.totalDuration)
        val thumbDir = Environment.getExternalStorageDirectory()
            .absolutePath + File.separator + "DCIM" + File.separator + "CoolVideoEditor" + File.separator + "tempPics"
        // Splits the range width into 16 slots, e.g. (1080 - 60) / 16 = 63.75, which toInt turns
        // into 63 px per thumbnail.
        val widthPerThumb = (ClipFragment.screenWidth - DisplayUtil.dp2px(20)) / 16f
        val frameHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // Calls mUIHandler.handleMessage directly rather than posting again, so the frame
                // is added on this handler's own looper.
                if (this === mFrameHandler) mUIHandler.handleMessage(msg)
            }
        }
        mFrameHandler = frameHandler
        // The 16 passed here matches the divisor used for widthPerThumb.
        mExtractCertainNumFrameThread = ExtractCertainNumFrameThread(
            mContext,
            50,
            50,
            frameHandler,
            VideoEditActivity.getVideoPath(),
            "",
            0,
            16,
            widthPerThumb.toInt()
        )
        // If the thread fails to start, including on OutOfMemoryError, the error is swallowed and
        // the strip stays empty after the clearItems above.
        try {
            mExtractCertainNumFrameThread.start()
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
    }

    fun setCurrentPosition(index: Int) {
        indicatorBar?.setProgress(index)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initIndicatorBar()
        bindTrimRangeListener()

        // Builds one row item per option; the index is used both for the prime badge rule and for
        // the click gating in handleOptionClick.
        getFxOptionList().forEachIndexed { index, option ->
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_record_beauty, null)
            view.findViewById<ImageView>(R.id.iv_beauty_image).setImageResource(option.iconResId)
            view.findViewById<ImageView>(R.id.iv_beauty_image_big).setImageResource(option.iconResId)
            view.findViewById<TextView>(R.id.tv_beauty_text).setText(option.optionName)
            // Options 1 to 6 carry the prime badge unless the user has paid
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_one_time_pay", false)
                && index > 0 && index < 7
            ) {
                view.findViewById<ImageView>(R.id.iv_prime).visibility = View.VISIBLE
            }
            // The option is stored as the view's tag, and its index field is overwritten with its
            // position in the list.
            view.tag = option
            option.index = index
            ll_container.addView(view)
            view?.setOnClickListener { handleOptionClick(index, option, it) }
        }
        iv_fx_cancel.setOnClickListener { handleCancelClick(it) }
        iv_fx_confirm.setOnClickListener { handleConfirmClick(it) }
        // Outside the draft path the first load waits for onHiddenChanged, which fires when the
        // fragment is shown after being hidden.
        if (DraftConfig.isFromDraft) {
            loadThumbs()
            // The restore broadcast is posted one second later on the window's decor view, so it
            // runs after the thumbnail load has started.
            activity?.window?.decorView?.postDelayed({ sendRestoreBroadcast() }, 1000L)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // The host is kept as listener for the whole attachment; every callback to the host goes
        // through this field.
        listener = context as OnTouchListener?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_fx_layout, container, false)
        return mView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is a lateinit set only in initIndicatorBar, so this release relies on
        // onActivityCreated having run first.
        mIndicatorRvAdapter.release()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the panel becomes visible the strip is cleared and rebuilt from the current
        // video.
        if (!hidden) {
            loadThumbs()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Callbacks from the bar's trim range listener; this panel does not act on trim changes.
     */
    override fun onTrimStartChanged(index: Int) {
        // No-op
    }

    override fun onTrimEndChanged(index: Int) {
        // No-op
    }

    /**
     * Decides whether a click applies the option or is swallowed by the prime screen or a rate
     * dialog; whenever one of those opens, suppressNextClick is set and the host never hears about
     * the click.
     */
    private fun handleOptionClick(index: Int, option: BottomDialogFragment.Option, view: View) {
        if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                .getBoolean("is_show_prime_user", false)
        ) {
            // Options outside 1 to 6 are free; for them only the rate dialog can step in, and only
            // when the user has not paid, did not come from a draft and the rate dialog is still
            // wanted.
            if (index <= 0 || index >= 7) {
                if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                        .getBoolean("is_one_time_pay", false) && !DraftConfig.isFromDraft && PreferenceManager
                        .getDefaultSharedPreferences(this@FxFragment.mContext)
                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                ) {
                    // The first qualifying click always shows the dialog and stores its time,
                    // which the later checks measure against.
                    if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                    ) {
                        PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                            .putLong("prime_rate_dialog_time", System.currentTimeMillis()).apply()
                        CameraDialogUtils.showMixPrimeRateDialog(this@FxFragment.mContext)
                        PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                            .putBoolean("prime_first_show_mix_rate_dialog", true).apply()
                        this@FxFragment.suppressNextClick = true
                    } else {
                        // The counter lives on CameraDialogUtils, so it outlasts this fragment;
                        // the later checks only act on the fifth counted click.
                        CameraDialogUtils.sClickerPrimeFeatureTimes++
                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                            // On the fifth click the dialog shows only if more than 600 seconds
                            // have passed since the stored time: 700 s shows it, while 300 s
                            // resets the counter to 0, so five more clicks are needed.
                            if ((System.currentTimeMillis() - PreferenceManager
                                    .getDefaultSharedPreferences(this@FxFragment.mContext)
                                    .getLong("prime_rate_dialog_time", 0)) / 1000 > 600
                            ) {
                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                                    .putLong("prime_rate_dialog_time", System.currentTimeMillis()).apply()
                                CameraDialogUtils.showMixPrimeRateDialog(this@FxFragment.mContext)
                                PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                                    .putBoolean("prime_other_show_mix_rate_dialog", true).apply()
                                this@FxFragment.suppressNextClick = true
                            } else {
                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                            }
                        }
                    }
                }
            } else if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                    .getBoolean("is_one_time_pay", false)
            ) {
                // Options 1 to 6 need payment; an unpaid user is sent to PrimeActivity instead.
                this@FxFragment.startActivity(Intent(this@FxFragment.mContext, PrimeActivity::class.java))
                this@FxFragment.suppressNextClick = true
            }
        } else if (index > 0 && index < 7) {
            if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                    .getBoolean("is_one_time_pay", false)
            ) {
                this@FxFragment.startActivity(Intent(this@FxFragment.mContext, PrimeActivity::class.java))
                this@FxFragment.suppressNextClick = true
            }
        } else if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                .getBoolean("is_one_time_pay", false) && !DraftConfig.isFromDraft && PreferenceManager
                .getDefaultSharedPreferences(this@FxFragment.mContext)
                .getBoolean("prime_is_need_to_show_rate_dialog", true)
        ) {
            // As above, the first qualifying click shows the dialog and records its time in
            // prime_rate_dialog_time.
            if (!PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext)
                    .getBoolean("prime_first_show_mix_rate_dialog", false)
            ) {
                PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                    .putLong("prime_rate_dialog_time", System.currentTimeMillis()).apply()
                CameraDialogUtils.showMixPrimeRateDialog(this@FxFragment.mContext)
                PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                    .putBoolean("prime_first_show_mix_rate_dialog", true).apply()
                this@FxFragment.suppressNextClick = true
            } else {
                // As above, the fifth counted click shows the dialog only if more than 600 seconds
                // have passed, and otherwise resets the counter.
                CameraDialogUtils.sClickerPrimeFeatureTimes++
                if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                    if ((System.currentTimeMillis() - PreferenceManager
                            .getDefaultSharedPreferences(this@FxFragment.mContext)
                            .getLong("prime_rate_dialog_time", 0)) / 1000 > 600
                    ) {
                        CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                        PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                            .putLong("prime_rate_dialog_time", System.currentTimeMillis()).apply()
                        CameraDialogUtils.showMixPrimeRateDialog(this@FxFragment.mContext)
                        PreferenceManager.getDefaultSharedPreferences(this@FxFragment.mContext).edit()
                            .putBoolean("prime_other_show_mix_rate_dialog", true).apply()
                        this@FxFragment.suppressNextClick = true
                    } else {
                        CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                    }
                }
            }
        }
        // The option reaches the host only if no dialog or prime screen opened; the flag is
        // cleared on both paths, so the next click is judged from scratch.
        if (!this@FxFragment.suppressNextClick) {
            this@FxFragment.listener?.onOptionSelected(index, option)
            this@FxFragment.suppressNextClick = false
        } else {
            this@FxFragment.suppressNextClick = false
        }
    }

    private fun handleCancelClick(view: View) {
        // The bar is told first, then the host, so the host sees the bar already cancelled.
        this@FxFragment.indicatorBar?.cancel()
        this@FxFragment.listener?.onCancel()
    }

    private fun handleConfirmClick(view: View) {
        // Same order as cancel: the bar confirms before the host is notified.
        this@FxFragment.indicatorBar?.confirm()
        this@FxFragment.listener?.onConfirm()
    }

    /**
     * Runs from the delayed post, when the fragment may no longer have an activity; the thrown
     * NullPointerException is caught and the broadcast goes out through the application instance
     * instead.
     */
    private fun sendRestoreBroadcast() {
        try {
            LocalBroadcastManager.getInstance(this@FxFragment.activity ?: throw NullPointerException(
                "null cannot be cast to non-null type androidx.fragment.app.FragmentActivity"
            )).sendBroadcast(Intent("restore_fx_filter_status"))
        } catch (e: Exception) {
            LocalBroadcastManager.getInstance(CameraApplication.getInstance())
                .sendBroadcast(Intent("restore_fx_filter_status"))
        }
    }
}
