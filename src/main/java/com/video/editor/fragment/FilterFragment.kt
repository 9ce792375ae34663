/*
 * Shows a four-page picker of filter options (nature, food, effect, style), each page a
 * four-column grid, and reports the tapped option to the host through a callback. The option lists
 * arrive as serializable arguments from newInstance and are read in onCreate. onViewCreated builds
 * one RecyclerView per page; a page's adapter is created when that page is first shown and created
 * again each time the page is selected. A tap first runs gating on default SharedPreferences
 * flags, which may open PrimeActivity or a rate dialog and then skip the selection; otherwise the
 * shared selection index moves and the callback fires. Switching pages clears the selection, and
 * restoreSelection and dispatchSelection work only after onViewCreated has run.
 */
package com.video.editor.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.base.common.helper.GridSpacingItemDecoration
import com.base.common.utils.CameraDialogUtils
import com.camera.function.main.ui.CameraApplication
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.video.editor.cool.R
import com.video.editor.util.DraftConfig
import com.video.editor.view.BottomDialogFragment
import com.video.editor.view.PrimeActivity
import java.io.Serializable

class FilterFragment : Fragment() {

    /**
     * Index of the option last applied on the page now showing. Item taps and restoreSelection
     * write it, onPageSelected resets it, and dispatchSelection reads it to know which entry to
     * send again.
     */
    private var position = 0
    /**
     * Holds for one tap only: the gating sets it to true when it opens PrimeActivity or the rate
     * dialog. The end of the same click handler reads it to skip applying the option, then resets
     * it to false so the next tap starts clean.
     */
    private var primeRedirected = false
    /**
     * A single selected index shared by all four adapters. Each adapter draws the ring on the cell
     * whose position equals it, and -1 matches no cell. Because one value serves every page, a
     * page change clears it, which also stops the same index on another page from showing a ring.
     */
    private var selectedPosition: Int = -1
    /**
     * Assigned in onViewCreated. restoreSelection and dispatchSelection read it and throw
     * UninitializedPropertyAccessException if they are called before the view exists.
     */
    private lateinit var viewPager: ViewPager
    /**
     * Adapters for the four pages. Each stays null until its page is first set up; onViewCreated
     * makes only the nature one. onPageSelected swaps in a fresh instance whenever its page is
     * selected, and clearSelection and restoreSelection skip any that are still null.
     */
    private var natureAdapter: FilterNatureListAdapter? = null
    private var foodAdapter: FilterFoodListAdapter? = null
    private var effectAdapter: FilterEffectListAdapter? = null
    private var styleAdapter: FilterStyleListAdapter? = null
    /**
     * The host's cancel and confirm listener. It is optional, so both button handlers check
     * isInitialized before calling it.
     */
    lateinit var editListener : OnFilterEditListener
    /**
     * Header text taken from the "title" argument; bindClickListeners puts it into
     * tv_operate_title.
     */
    private var title : String? = null
    /**
     * Receives (index, option) each time a tap applies an option or dispatchSelection sends one
     * again. While it is null, taps still move the ring but report nothing to the host.
     */
    private var callback: ((Int, BottomDialogFragment.Option) -> Unit)? = null
    /**
     * Set in onAttach. The adapters use it to inflate cells, read preferences and start
     * PrimeActivity, so they work only while the fragment is attached.
     */
    private lateinit var context: Context
    /**
     * Option lists for pages 0 to 3, in pager order, replaced in onCreate from the arguments. If
     * there are no arguments, these empty defaults stay and every page shows no items.
     */
    private var natureOptions: List<BottomDialogFragment.Option> = ArrayList()
    private var foodOptions: List<BottomDialogFragment.Option> = ArrayList()
    private var effectOptions: List<BottomDialogFragment.Option> = ArrayList()
    private var styleOptions: List<BottomDialogFragment.Option> = ArrayList()

    // 定义一个类型为 RecyclerView 的列表
    private val pageViews = ArrayList<RecyclerView>()


    /**
     * Hides the ring on every page by setting the shared index to -1 and rebinding each adapter
     * that exists. Page changes and the "none" button call it. It leaves position alone, so
     * dispatchSelection can still send the last option after a "none" tap.
     */
    fun clearSelection() {
        selectedPosition = -1
        natureAdapter?.notifyDataSetChanged()
        foodAdapter?.notifyDataSetChanged()
        effectAdapter?.notifyDataSetChanged()
        styleAdapter?.notifyDataSetChanged()
    }




    /**
     * Hooks for the host behind the iv_cancel and iv_filter_confirm buttons. The fragment does
     * nothing else on those taps, so closing or applying is up to the host.
     */
    interface OnFilterEditListener {
        // 点击取消
        fun onCancel()

        fun onConfirm()
    }

    /**
     * Stores the listener that the cancel and confirm buttons call. The buttons read it on each
     * click, so setting it after the view exists still takes effect.
     */
    fun setOnFilterEditListener(listener: OnFilterEditListener) {
        editListener = listener
    }

    /**
     * Replaces any earlier callback. Taps fetch it through getCallback at click time, so a
     * callback set after the lists are on screen still receives later taps.
     */
    fun setCallback(newCallback: (Int, BottomDialogFragment.Option) -> Unit) {
        callback = newCallback
    }

    /**
     * The item click handlers read the callback through this; it returns null when none has been
     * set.
     */
    fun getCallback(): ((Int, BottomDialogFragment.Option) -> Unit)? {
        return callback
    }

    /**
     * When DraftConfig.isFromDraft is set, a "restore_filter_status" local broadcast is sent after 1100 ms
     * if DraftConfig.needLongDelay is set, or 1000 ms otherwise. The task is posted on the activity's decor
     * view, so it runs on the main thread. If the activity or its window is already gone, nothing
     * is posted.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (DraftConfig.isFromDraft) {
            val delayTime = if (DraftConfig.needLongDelay) 1100L else 1000L
            this.activity?.window?.decorView?.postDelayed({
                try {
                    with(DraftConfig) {
                        try {
                            // If the activity is already null when the delayed task runs, the cast
                            // throws, and the inner catch sends the same broadcast through the
                            // application instance. The outer catch swallows any failure of that
                            // fallback as well.
                            LocalBroadcastManager.getInstance(this@FilterFragment.activity as FragmentActivity)
                                .sendBroadcast(Intent("restore_filter_status"))
                        } catch (e: Exception) {
                            LocalBroadcastManager.getInstance(CameraApplication.getInstance())
                                .sendBroadcast(Intent("restore_filter_status"))
                        }
                    }
                } catch (e: Exception) {
                }
            }, delayTime)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept in a field because adapters created later inflate cells and read preferences
        // through it.
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the bundle written by newInstance. Each list key must be present: getSerializable
        // returns null for a missing key, and the cast to a non-null List then throws. With no
        // arguments at all, the empty defaults remain.
        arguments?.let {
            val type = it.getInt("type")
            title = it.getString("title")
            val noneOptions: List<BottomDialogFragment.Option> = it.getSerializable("noneOptions") as List<BottomDialogFragment.Option>
            natureOptions = it.getSerializable("natureOptions") as List<BottomDialogFragment.Option>
            foodOptions = it.getSerializable("foodOptions") as List<BottomDialogFragment.Option>
            effectOptions = it.getSerializable("effectOptions") as List<BottomDialogFragment.Option>
            styleOptions = it.getSerializable("styleOptions") as List<BottomDialogFragment.Option>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        var widthPixels = resources.displayMetrics.widthPixels
        var heightPixels = resources.displayMetrics.heightPixels
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        val view = inflater.inflate(R.layout.fragment_filter_layout, container,false)

        return view
    }

    /**
     * Serves the four prebuilt RecyclerViews from pageViews instead of creating views. The page
     * index passed in is the index into that list.
     */
    inner class ViewPagerAdapter : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The object is the RecyclerView that instantiateItem returned, so removing it
            // detaches that page. The view stays in pageViews and is added again if the page comes
            // back.
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The view itself serves as the page key, which isViewFromObject compares by identity.
            val recyclerView = pageViews[position]
            container.addView(recyclerView)
            return recyclerView
        }

        override fun getCount(): Int {
            // Fixed at 4 to match the 0..3 loop that fills pageViews. A larger count would index
            // past the end of that list.
            return 4
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Wires the buttons, builds the four page lists, gives page 0 its grid and adapter, and
     * registers the listener that sets up every other page when it is selected.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 绑定事件
        bindClickListeners(view)

        // bindClickListeners has already run at this point. Its tab handlers touch viewPager only
        // when tapped, which is after this assignment.
        viewPager = view.findViewById(R.id.filter_pager)
        // Cleared because the fragment can outlive its view. Without this, a re-created view would
        // append four more lists, and the pager would keep serving the old ones at indices 0 to 3.
        pageViews.clear()
        // Every page list fills the width (-1 is MATCH_PARENT) and wraps its height (-2 is
        // WRAP_CONTENT), with no overscroll glow and no horizontal scrollbar.
        for (i: Int in 0..3) {
            val recyclerView = RecyclerView(context);
            recyclerView.layoutParams = ViewGroup.LayoutParams(-1, -2)
            recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            recyclerView.isHorizontalScrollBarEnabled = false
            // The decoration gets 4, the same count as the grid's columns, and a spacing of 10 dp
            // converted to pixels.
            recyclerView.addItemDecoration(GridSpacingItemDecoration(4, ConvertUtils.dp2px(10F), false))
            pageViews.add(recyclerView)
        }
        // Only page 0 is set up here because onPageSelected does not fire for the page shown
        // first. Pages 1 to 3 get a layout manager and an adapter on their first selection.
        var firstView = pageViews[0]
        natureAdapter = FilterNatureListAdapter()
        firstView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        firstView.adapter = natureAdapter

        // With four pages the farthest page is three away, so a limit of 4 keeps every page view
        // attached once it is created, and switching pages never goes through destroyItem.
        viewPager.offscreenPageLimit = 4

        viewPager.currentItem = 0
        // Setting the adapter makes the pager call instantiateItem for the pages it lays out,
        // which adds the RecyclerViews from pageViews.
        viewPager.adapter = ViewPagerAdapter()

        // setOnPageChangeListener holds one listener and replaces any earlier one, unlike adding a
        // listener.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {


            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Runs on every page switch: a swipe, a tab tap, or restoreSelection setting
            // currentItem. Each case gives the page a new layout manager and a new adapter, so its
            // list is rebound from scratch, then colours that page's tab label with the accent
            // colour and the other three white.
            override fun onPageSelected(position: Int) {
                // Cases 0 to 3 map to the nature, food, effect and style lists. getCount of 4
                // keeps position inside these cases.
                when(position) {
                    0 -> {
                        var recyclerView = pageViews[position]
                        recyclerView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                        natureAdapter = FilterNatureListAdapter()
                        recyclerView.adapter = natureAdapter
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_nature)?.setTextColor(resources.getColor(R.color.theme_default_accent_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_food)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_effect)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_style)?.setTextColor(resources.getColor(R.color.white_text_color))
                    }
                    1 -> {
                        var recyclerView = pageViews[position]
                        recyclerView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                        foodAdapter = FilterFoodListAdapter()
                        recyclerView.adapter = foodAdapter
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_nature)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_food)?.setTextColor(resources.getColor(R.color.theme_default_accent_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_effect)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_style)?.setTextColor(resources.getColor(R.color.white_text_color))
                    }
                    2 -> {
                        var recyclerView = pageViews[position]
                        recyclerView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                        effectAdapter = FilterEffectListAdapter()
                        recyclerView.adapter = effectAdapter
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_nature)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_food)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_effect)?.setTextColor(resources.getColor(R.color.theme_default_accent_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_style)?.setTextColor(resources.getColor(R.color.white_text_color))
                    }
                    3 -> {
                        var recyclerView = pageViews[position]
                        recyclerView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                        styleAdapter = FilterStyleListAdapter()
                        recyclerView.adapter = styleAdapter
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_nature)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_food)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_effect)?.setTextColor(resources.getColor(R.color.white_text_color))
                        this@FilterFragment.view?.findViewById<TextView>(R.id.filter_style)?.setTextColor(resources.getColor(R.color.theme_default_accent_color))
                    }
                }
                // After a switch, nothing on the new page counts as applied: position becomes -1
                // and every ring is hidden, until a tap on this page or restoreSelection sets both
                // again.
                this@FilterFragment.position = -1
                clearSelection()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }


        })

    }

    /**
     * Grid adapter over natureOptions. Each cell shows the option's icon and name, a prime badge
     * and the ring for the shared selection. A tap runs the gating below and then either applies
     * the option or, when the gating redirected, leaves the selection untouched. The food, effect
     * and style adapters repeat this logic over their own lists.
     */
    private inner class FilterNatureListAdapter() :
        RecyclerView.Adapter<FilterListHolder>() {

        /**
         * Every cell inflates item_record_beauty, and FilterListHolder sizes it once when the
         * holder is created.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): FilterListHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_record_beauty, viewGroup, false)
            val holder = FilterListHolder(view)

            return holder
        }

        override fun onBindViewHolder(holder: FilterListHolder, position: Int) {
            // The index comes straight from the adapter, so natureOptions must keep its length
            // while it is shown; getItemCount reads the same list.
            holder.beautyImage.setImageResource(natureOptions[position].iconResId)
            holder.beautyText.setText(natureOptions[position].optionName)
            // Users without is_one_time_pay (an absent key reads as false) see the prime badge on
            // positions 0 to 3 only; paying users see no badge. Example: unpaid, position 2 shows
            // the badge and position 4 hides it.
            if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("is_one_time_pay", false)
            ) {
                if (position >= 0 && position <= 3) {
                    holder.primeIcon.visibility = View.VISIBLE
                } else {
                    holder.primeIcon.visibility = View.GONE
                }
            } else {
                holder.primeIcon.visibility = View.GONE
            }
            // Only the cell whose index equals selectedPosition shows the ring. After
            // clearSelection sets -1, no cell does.
            if (selectedPosition == position) {
                holder.beautyCircle.visibility = View.VISIBLE
            } else {
                holder.beautyCircle.visibility = View.GONE
            }
            // The listener captures the position this cell was bound with. The
            // notifyDataSetChanged that follows a tap rebinds every cell and replaces these
            // listeners with fresh ones.
            holder.itemView.setOnClickListener {
                // The branch is chosen by is_show_prime_user (false when absent). Both branches
                // run the same steps, so the flag does not change the outcome here.
                if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_show_prime_user", false)
                ) {
                    // Positions 0 to 3 are the badged cells. An unpaid tap opens PrimeActivity and
                    // marks the tap as redirected, so the option is not applied; a paid tap falls
                    // through and is applied below.
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        // Cells from position 4 on are free to apply, but unpaid taps on them also
                        // drive the rate-dialog counter below.
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            // The rate-dialog steps run only when the user lacks is_one_time_pay,
                            // DraftConfig.isFromDraft is false, and prime_is_need_to_show_rate_dialog is
                            // true (it reads true when absent).
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    // The first qualifying tap stores the current time in
                                    // prime_rate_dialog_time and sets
                                    // prime_first_show_mix_rate_dialog without showing any dialog,
                                    // so this tap is applied normally.
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        // Later qualifying taps increment a counter held on
                                        // CameraDialogUtils. All four adapters share it, and it is
                                        // checked only when it reaches exactly 5.
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            // Seconds since the stored time, from integer division
                                            // of the millisecond gap. Example: a gap of 700000 ms
                                            // gives 700 s, which passes the 600 s test; a gap of
                                            // 599999 ms gives 599 s, which fails.
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            // When more than 600 s have passed, the counter is
                                            // reset, the time restamped, the dialog shown,
                                            // prime_other_show_mix_rate_dialog recorded, and the
                                            // tap is not applied. Otherwise only the counter is
                                            // reset and the tap is applied, so five more
                                            // qualifying taps are needed before the next check.
                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same gating as the is_show_prime_user branch above, step for step, including
                    // the shared counter and the stored time.
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Only taps that were not redirected apply the option: the shared index moves to
                // this cell, the list rebinds to move the ring, the callback receives the index
                // and option, and position is kept for dispatchSelection. A redirected tap only
                // clears the flag.
                if (primeRedirected) {
                    primeRedirected = false
                } else {
                    selectedPosition = position
                    notifyDataSetChanged()
                    var function = getCallback()
                    function?.invoke(position, natureOptions[position])
                    this@FilterFragment.position = position
                }
            }
        }

        /**
         * Size of the nature list; an empty list leaves page 0 blank.
         */
        override fun getItemCount(): Int {
            return natureOptions.size
        }

    }

    /**
     * Grid adapter over foodOptions for page 1, recreated each time that page is selected. Cell
     * layout, badge, ring and gating match the nature adapter.
     */
    private inner class FilterFoodListAdapter() :
        RecyclerView.Adapter<FilterListHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): FilterListHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_record_beauty, viewGroup, false)
            val holder = FilterListHolder(view)

            return holder
        }

        /**
         * Binds from foodOptions. Unpaid users see the badge on positions 0 to 3, and the ring
         * follows the selection index shared with the other pages.
         */
        override fun onBindViewHolder(holder: FilterListHolder, position: Int) {
            holder.beautyImage.setImageResource(foodOptions[position].iconResId)
            holder.beautyText.setText(foodOptions[position].optionName)
            if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("is_one_time_pay", false)
            ) {
                if (position >= 0 && position <= 3) {
                    holder.primeIcon.visibility = View.VISIBLE
                } else {
                    holder.primeIcon.visibility = View.GONE
                }
            } else {
                holder.primeIcon.visibility = View.GONE
            }
            if (selectedPosition == position) {
                holder.beautyCircle.visibility = View.VISIBLE
            } else {
                holder.beautyCircle.visibility = View.GONE
            }
            // Gating for food cells follows the nature cells step for step. Because the counter is
            // shared, taps on either page count toward the same fifth-tap check.
            holder.itemView.setOnClickListener {
                if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_show_prime_user", false)
                ) {
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        // Example: three qualifying taps on the nature page and
                                        // then two here bring the counter from 0 to 5 on this tap,
                                        // so the elapsed time is checked now.
                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // As on the nature page, a redirected tap leaves the ring and position as they
                // were.
                if (primeRedirected) {
                    primeRedirected = false
                } else {
                    selectedPosition = position
                    notifyDataSetChanged()
                    var function = getCallback()
                    // The option sent is foodOptions at the same index selectedPosition now holds,
                    // so the host and the ring agree.
                    function?.invoke(position, foodOptions[position])
                    this@FilterFragment.position = position
                }
            }
        }

        /**
         * Size of the food list; it also bounds the indexes the click handler uses.
         */
        override fun getItemCount(): Int {
            return foodOptions.size
        }

    }

    /**
     * Grid adapter over effectOptions for page 2, recreated each time that page is selected. Cell
     * layout, badge, ring and gating match the nature adapter.
     */
    private inner class FilterEffectListAdapter() :
        RecyclerView.Adapter<FilterListHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): FilterListHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_record_beauty, viewGroup, false)
            val holder = FilterListHolder(view)

            return holder
        }

        /**
         * Binds from effectOptions. Unpaid users see the badge on positions 0 to 3, and the ring
         * follows the shared selection index.
         */
        override fun onBindViewHolder(holder: FilterListHolder, position: Int) {
            holder.beautyImage.setImageResource(effectOptions[position].iconResId)
            holder.beautyText.setText(effectOptions[position].optionName)
            if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("is_one_time_pay", false)
            ) {
                if (position >= 0 && position <= 3) {
                    holder.primeIcon.visibility = View.VISIBLE
                } else {
                    holder.primeIcon.visibility = View.GONE
                }
            } else {
                holder.primeIcon.visibility = View.GONE
            }
            if (selectedPosition == position) {
                holder.beautyCircle.visibility = View.VISIBLE
            } else {
                holder.beautyCircle.visibility = View.GONE
            }
            // Gating for effect cells follows the nature cells step for step, using the same
            // preference keys and the same shared counter.
            holder.itemView.setOnClickListener {
                if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_show_prime_user", false)
                ) {
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            // The same 600 s test: after the fifth qualifying tap,
                                            // a dialog shows only if the last stamp is over ten
                                            // minutes old; either way the counter restarts from 0.
                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A redirected tap is dropped here; any other tap applies the option as on the
                // other pages.
                if (primeRedirected) {
                    primeRedirected = false
                } else {
                    selectedPosition = position
                    notifyDataSetChanged()
                    var function = getCallback()
                    // Sends effectOptions at the tapped index, matching the ring just moved by
                    // notifyDataSetChanged.
                    function?.invoke(position, effectOptions[position])
                    this@FilterFragment.position = position
                }
            }
        }

        /**
         * Size of the effect list.
         */
        override fun getItemCount(): Int {
            return effectOptions.size
        }

    }

    /**
     * Grid adapter over styleOptions for page 3, recreated each time that page is selected. Cell
     * layout, badge, ring and gating match the nature adapter.
     */
    private inner class FilterStyleListAdapter() :
        RecyclerView.Adapter<FilterListHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): FilterListHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_record_beauty, viewGroup, false)
            val holder = FilterListHolder(view)

            return holder
        }

        /**
         * Binds from styleOptions. Unpaid users see the badge on positions 0 to 3, and the ring
         * follows the shared selection index.
         */
        override fun onBindViewHolder(holder: FilterListHolder, position: Int) {
            holder.beautyImage.setImageResource(styleOptions[position].iconResId)
            holder.beautyText.setText(styleOptions[position].optionName)
            if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("is_one_time_pay", false)
            ) {
                if (position >= 0 && position <= 3) {
                    holder.primeIcon.visibility = View.VISIBLE
                } else {
                    holder.primeIcon.visibility = View.GONE
                }
            } else {
                holder.primeIcon.visibility = View.GONE
            }
            if (selectedPosition == position) {
                holder.beautyCircle.visibility = View.VISIBLE
            } else {
                holder.beautyCircle.visibility = View.GONE
            }
            // Gating for style cells follows the nature cells step for step, using the same
            // preference keys and the same shared counter.
            holder.itemView.setOnClickListener {
                if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_show_prime_user", false)
                ) {
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            // The same 600 s test against prime_rate_dialog_time,
                                            // which any of the four pages may have restamped.
                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (position >= 0 && position <= 3) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            //免费用户
                            startActivity(Intent(context, PrimeActivity::class.java))
                            primeRedirected = true
                        }
                    } else {
                        if (!PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("is_one_time_pay", false)
                        ) {
                            if (!DraftConfig.isFromDraft) {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("prime_is_need_to_show_rate_dialog", true)
                                ) {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("prime_first_show_mix_rate_dialog", false)
                                    ) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putLong(
                                                "prime_rate_dialog_time", System.currentTimeMillis()
                                            ).apply()
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean(
                                                "prime_first_show_mix_rate_dialog", true
                                            ).apply()
                                        primeRedirected = false
                                    } else {
                                        ++CameraDialogUtils.sClickerPrimeFeatureTimes

                                        if (CameraDialogUtils.sClickerPrimeFeatureTimes == 5) {
                                            val currentTime = System.currentTimeMillis()
                                            val intervalTime: Long = (currentTime - PreferenceManager.getDefaultSharedPreferences(
                                                context
                                            ).getLong("prime_rate_dialog_time", 0L)) / 1000

                                            if (intervalTime > 600L) {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putLong(
                                                    "prime_rate_dialog_time", System.currentTimeMillis()
                                                ).apply()

                                                CameraDialogUtils.showMixPrimeRateDialog(context)

                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                ).edit().putBoolean(
                                                    "prime_other_show_mix_rate_dialog", true
                                                ).apply()
                                                primeRedirected = true
                                            } else {
                                                CameraDialogUtils.sClickerPrimeFeatureTimes = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A redirected tap is dropped here; any other tap applies the option as on the
                // other pages.
                if (primeRedirected) {
                    primeRedirected = false
                } else {
                    selectedPosition = position
                    notifyDataSetChanged()
                    var function = getCallback()
                    // Sends styleOptions at the tapped index, the last of the four lists in page
                    // order.
                    function?.invoke(position, styleOptions[position])
                    this@FilterFragment.position = position
                }
            }
        }

        /**
         * Size of the style list.
         */
        override fun getItemCount(): Int {
            return styleOptions.size
        }

    }

    /**
     * Lets the host trigger confirm as if the button were tapped. It does nothing while the view
     * is gone, and it reaches editListener only if one is set.
     */
    fun performConfirm() {
        view?.findViewById<ImageView>(R.id.iv_filter_confirm)?.performClick()
    }

    /**
     * Shows the page holding the option named name at index with its ring on, as a tap leaves it,
     * and returns that option; null when no page has it.
     */
    fun restoreSelection(index: Int, name: String): BottomDialogFragment.Option? {
        // The lists are in pager order, so an index into this list is also a page number.
        val pages = listOf(natureOptions, foodOptions, effectOptions, styleOptions)
        // getOrNull keeps shorter lists from throwing, and the first page whose entry at index has
        // this name wins. Example: index 5 with a name that only foodOptions[5] carries gives page
        // 1.
        val page = pages.indexOfFirst { it.getOrNull(index)?.optionName == name }
        if (page < 0) {
            return null
        }
        // The page is set first: if it differs from the current page, the pager calls
        // onPageSelected, which resets position and clears the ring. The two assignments that
        // follow then stand; swapping the order would lose them.
        viewPager.currentItem = page
        selectedPosition = index
        position = index
        // Rebinds every existing adapter so the ring appears at the restored index. The page's
        // adapter may have just been created by onPageSelected.
        listOf(natureAdapter, foodAdapter, effectAdapter, styleAdapter).forEach { it?.notifyDataSetChanged() }
        return pages[page][index]
    }

    /**
     * Sends the same broadcast as the "none" button but keeps the current ring and position.
     */
    fun sendCancelFilterAction() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("cancel_filter_action"))
    }

    /**
     * This re-sends the last applied index against the list of the page now showing. position
     * starts at 0 and is set to -1 on page change, so nothing is sent until an item on the new
     * page is applied. An index outside that list throws, and the exception is swallowed here,
     * as is any exception from the callback.
     */
    fun dispatchSelection() {
        // The page now showing picks which list position indexes into; a currentItem outside 0 to
        // 3 sends nothing.
        if (viewPager.currentItem == 0) {
            try {
                callback?.invoke(position, natureOptions[position])
            } catch (e: Exception) {}
        } else if (viewPager.currentItem == 1) {
            try {
                callback?.invoke(position, foodOptions[position])
            } catch (e: Exception) {}
        } else if (viewPager.currentItem == 2) {
            try {
                callback?.invoke(position, effectOptions[position])
            } catch (e: Exception) {}
        } else if (viewPager.currentItem == 3) {
            try {
                callback?.invoke(position, styleOptions[position])
            } catch (e: Exception) {}
        }
    }

    /**
     * Called from onViewCreated, where requireView() returns the same root that is passed in as
     * view.
     */
    private fun bindClickListeners(view: View) {
        // A null title leaves the header empty, because TextView shows null text as empty.
        requireView().findViewById<TextView>(R.id.tv_operate_title).setText(title);
        // The "none" button broadcasts cancel_filter_action and hides every ring, but leaves
        // position as it was.
        requireView().findViewById<ImageView>(R.id.filter_none).setOnClickListener {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("cancel_filter_action"))
            clearSelection()
        }
        // The tab labels only move the pager; onPageSelected swaps the adapter, recolours the
        // labels and resets the selection. Tapping the tab already showing reports no page change,
        // so nothing resets.
        requireView().findViewById<TextView>(R.id.filter_nature).setOnClickListener {
            viewPager.currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.filter_food).setOnClickListener {
            viewPager.currentItem = 1
        }
        requireView().findViewById<TextView>(R.id.filter_effect).setOnClickListener {
            viewPager.currentItem = 2
        }
        requireView().findViewById<TextView>(R.id.filter_style).setOnClickListener {
            viewPager.currentItem = 3
        }
        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            // isInitialized guards the lateinit listener, so a tap with no listener set does
            // nothing.
            if (this::editListener.isInitialized) {
                editListener?.onCancel()
            }
        }

        // performConfirm also arrives here through performClick.
        requireView().findViewById<ImageView>(R.id.iv_filter_confirm).setOnClickListener {
            if (this::editListener.isInitialized) {
                editListener?.onConfirm()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * 创建 Fragment 实例的方法
         */
        fun newInstance(type: Int, selection: Int, title: String, noneOptions: List<BottomDialogFragment.Option>, natureOptions: List<BottomDialogFragment.Option>, foodOptions: List<BottomDialogFragment.Option>, effectOptions: List<BottomDialogFragment.Option>, styleOptions: List<BottomDialogFragment.Option>): FilterFragment {
            // Packs every value into the bundle that onCreate reads back under the same keys.
            val fragment = FilterFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("selection", selection)
            args.putString("title", title)
            // Each list must be a Serializable implementation such as ArrayList, or the cast
            // throws ClassCastException. The bundle is serialized when the fragment's state is
            // saved, so the options inside must be serializable too.
            args.putSerializable("noneOptions", noneOptions as Serializable)
            args.putSerializable("natureOptions", natureOptions as Serializable)
            args.putSerializable("foodOptions", foodOptions as Serializable)
            args.putSerializable("effectOptions", effectOptions as Serializable)
            args.putSerializable("styleOptions", styleOptions as Serializable)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holder for one grid cell. The sizing in init runs once per created holder, not on every
     * bind.
     */
    private inner class FilterListHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val itemLayout: FrameLayout = itemView.findViewById(R.id.item_layout)
        val beautyImage: ImageView = itemView.findViewById(R.id.iv_beauty_image)
        val beautyCircle: ImageView = itemView.findViewById(R.id.iv_beauty_circle)
        val primeIcon: ImageView = itemView.findViewById(R.id.iv_prime)
        val beautyText: TextView = itemView.findViewById(R.id.tv_beauty_text)

        // Each item takes a quarter of the screen width minus the side margins
        init {
            val layoutParams: ViewGroup.LayoutParams = itemLayout.layoutParams
            // Example: a screen 1080 px wide at density 3 makes 50 dp equal 150 px, so the width
            // is (1080 − 150) / 4 = 232 px after integer division, and the height is 150 px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(50F)) / 4
            layoutParams.height = ConvertUtils.dp2px(50F)
            itemLayout.layoutParams = layoutParams

            // The label gets the same width as its cell, so a long option name stays within its
            // column.
            val params: ViewGroup.LayoutParams = beautyText.layoutParams
            params.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(50F)) / 4
            beautyText.layoutParams = params
        }
    }


}
