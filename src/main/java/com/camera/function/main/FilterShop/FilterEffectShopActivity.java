/*
 * Lists downloadable filter groups and stickers on two swipeable tabs, downloads a filter group on
 * tap, and can hand a chosen filter back to the calling screen. A tap goes through a storage check
 * against the group's declared size and a network check, and on mobile data a confirmation dialog,
 * before DownloadUtil starts. On completion, work returns to the UI thread, where the adapter is
 * marked and a preference flag is stored. One BroadcastReceiver serves connectivity changes, which
 * it forwards to the filter adapter, and a broadcast that closes the screen. The static
 * shopVisible flag is cleared on back and on destroy.
 */
package com.camera.function.main.FilterShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.base.common.net.DownloadUtil;
import com.base.common.net.NetworkUtil;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.LogUtil;
import com.base.common.utils.StorageUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.function.main.FilterShop.adapter.FilterShopAdapter;
import com.camera.function.main.FilterShop.adapter.FilterShopStickerAdapter;
import com.camera.s9.camera.R;
import com.edit.editlibrary.RecyclingTransitionView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class FilterEffectShopActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    /**
     * A single toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing another.
     */
    private ToastCompat toast;
    /**
     * Gates only the timestamp capture in the download listener; downloads run either way.
     */
    boolean timingEnabled = true;// 开启 计时 （下载监听）

    private RecyclerView stickerRecycler;
    private RecyclerView filterRecycler;
    private FilterShopAdapter filterAdapter;
    private FilterShopStickerAdapter stickerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Index 0 holds the filter list and index 1 the sticker list, matching tabTitles; the pager
     * adapter reuses these same instances.
     */
    private ArrayList<RecyclerView> pageRecyclers = new ArrayList<>();
    private LinearLayoutManager filterLayoutManager, stickerLayoutManager;
    /**
     * Its length sets the pager's page count, so it must stay the same length as pageRecyclers.
     */
    private String[] tabTitles = {"Filters", "Stickers"};

    /**
     * Static, so it is shared across instances; this class only clears it, and the receiver copies
     * it into a local.
     */
    public static boolean shopVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_effect_shop);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_filter_rewarded_video_ad");
        intentFilter.addAction("finish_filter_effect_shop_activity");
        // The same receiver instance gets a second registration for these two actions, since
        // initViews already registered it for connectivity. The single unregisterReceiver in
        // onDestroy removes all of its filters.
        registerReceiver(receiver, intentFilter);
    }


    private void initViews() {
        // Registered before setupShop runs, so onReceive null-checks filterAdapter, which stays
        // null for good if parsing fails.
        registerConnectivityReceiver();

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        JsonFilterShopDataBuilder builder = new JsonFilterShopDataBuilder();
        FilterShopModel filterShopModel = builder.build(getApplicationContext());
        // A null model leaves the adapters, pages and tabs unset, and only a toast reports the
        // parse failure.
        if (filterShopModel != null) {
            setupShop(filterShopModel);
        } else {
            try {
                ToastCompat.makeText(this, "parse data error!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView title = (TextView) findViewById(R.id.title);
        // The title and the tab strip in setupShop both load this font from assets.
        Typeface ct2 = Typeface.createFromAsset(getAssets(), "fonts/ColorTube-2.otf");
        title.setTypeface(ct2);
    }

    private void setupShop(FilterShopModel filterShopModel) {
        filterAdapter = new FilterShopAdapter(this, filterShopModel);
        // Available internal bytes are compared with the group's size before any network check is
        // made.
        filterAdapter.setOnItemClickListener(new FilterShopAdapter.onItemClickListener() {
            @Override
            public void onItemClick(RecyclingTransitionView view, FilterGroupInfo filterGroupInfo) {

                /// 预检 可用存储空间   通过非0 判断
                boolean storageIsCheck;

                // The size is a string such as "12.5M". Splitting on "M" gives "12.5", which
                // parses to 12.5, so the threshold is 12.5 × 1024 × 1024 = 13,107,200 bytes. A
                // size with no number before the "M" makes parseFloat throw.
                String filterGroupSize = filterGroupInfo.size;
                long blockSizeLong = StorageUtils.getAvailableInternalSize();
                String avaliableSize = Formatter.formatFileSize(getApplicationContext(), blockSizeLong);

                LogUtil.log("FilterShopActivity", "\u5185\u90e8\u5b58\u50a8\u53ef\u7528\u7a7a\u95f4\u5927\u5c0f\u4e3a\uff1a " + blockSizeLong);
                LogUtil.log("FilterShopActivity", "\u683c\u5f0f\u5316\u540e\u7684\u53ef\u7528\u7a7a\u95f4\u5927\u5c0f\u4e3a\uff1a " + avaliableSize);

                String[] groupSize = filterGroupSize.split("M");
                float filterSize = Float.parseFloat(groupSize[0]);
                LogUtil.log("FilterShopActivity", "\u5f85\u4e0b\u8f7d\u7684\u6ee4\u955c\u7ec4\u5927\u5c0f\uff1a " + filterSize + "M");
                // Too little space shows the storage dialog and ends this tap before any network
                // or download work.
                if (blockSizeLong < filterSize * 1024.0f * 1024.0f) {
                    storageIsCheck = false;
                    LogUtil.log("FilterShopActivity", "\u5185\u90e8\u53ef\u7528\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
                    showNotEnoughStorageDialog();// 空间不足提醒
                } else {
                    storageIsCheck = true;
                }

                if (storageIsCheck == false) {
                    return;
                }

                /// 检查网络状态
                if (NetworkUtil.isNetworkUnavailable(getApplicationContext())) {
                    //prompt internet network unavailable
                    showNetworkUnavailableDialog();
                    // With no network, the dialog also resets the adapter's download state, and
                    // nothing is downloaded.
                    return;
                }
                // Passing both checks leads to confirmDownload, which may still ask first on
                // mobile data.
                confirmDownload(view, filterGroupInfo);
            }

            // Returns the filter name to the caller under "apply_filter" with result code 1, then
            // closes the shop.
            @Override
            public void onFilterApplied(String filterName) {// 返回选中的滤镜给上一个界面应用
                Intent intent = new Intent();
                intent.putExtra("apply_filter", filterName);
                setResult(1, intent);
                finish();
            }
        });

        // The sticker adapter gets no click listener from this activity.
        stickerAdapter = new FilterShopStickerAdapter(this);

        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Both lists are built in code rather than from the layout and kept in pageRecyclers, so
        // the pager adds and removes the same views.
        filterRecycler = new RecyclerView(this);
        filterRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        filterRecycler.setVerticalScrollBarEnabled(false);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterRecycler.setAdapter(filterAdapter);
        stickerRecycler = new RecyclerView(this);
        stickerRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        stickerRecycler.setVerticalScrollBarEnabled(false);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerRecycler.setAdapter(stickerAdapter);
        pageRecyclers.add(filterRecycler);
        pageRecyclers.add(stickerRecycler);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ShopPagerAdapter());
        viewPager.setCurrentItem(0);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The 11 sp text size is converted to pixels for the strip.
        tabStrip.setTextSize(ConvertUtils.sp2px(11.0f));
        tabStrip.setTextColor(Color.WHITE);
        tabStrip.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/ColorTube-2.otf"), 0);
        // The pager already has its adapter at this point, which the strip needs because it builds
        // its tabs from the adapter's page titles.
        tabStrip.setViewPager(viewPager);

    }


    /// 注册网络状态监听广播事件   get connection status ...
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * One receiver handles connectivity changes, the rewarded-ad action and the finish action, and
     * each action is checked separately.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtil.isNetworkUnavailable(getApplicationContext())) {
                    if (filterAdapter != null) {
                        // The adapter is told the network is gone before the toast, so the list
                        // state updates even if the toast fails.
                        filterAdapter.onNetworkUnavailable();
                    }
                    //prompt internet network unavailable
                    try{
                        if (toast == null) {
                            toast = ToastCompat.makeText(FilterEffectShopActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(R.string.network_unavailable);
                        }
                        toast.show();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // Regained connectivity is forwarded to the adapter without any message.
                    if (filterAdapter != null) {
                        filterAdapter.onNetworkAvailable();
                    }
                }
            }

            if (intent.getAction().equals("show_filter_rewarded_video_ad")) {
                boolean visible = shopVisible;
            }
            // Lets other screens close the shop by sending this broadcast.
            if (intent.getAction().equals("finish_filter_effect_shop_activity")) {
                finish();
            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every registration of the receiver: both the connectivity one and the
        // custom-action one.
        unregisterReceiver(receiver);
        shopVisible = false;
        // Resets the "main_filter_more" preference to false each time this screen is destroyed.
        PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("main_filter_more", false).apply();
    }

    private void showNotEnoughStorageDialog() {
        // While another window, such as a dialog, holds focus, this returns without showing
        // anything.
        if (!hasWindowFocus()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        builder.setMessage(R.string.have_not_enough_storage)
                .setCancelable(false)
                .setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The positive button opens the system internal storage settings, then
                        // cancels the dialog.
                        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                        startActivity(intent);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// 流量网络下载提示
    private void confirmDownload(final RecyclingTransitionView view, final FilterGroupInfo filterGroupInfo) {
        // On mobile data the user must confirm first; on any other connection the download starts
        // at once.
        if (NetworkUtil.isMobileNetwork(getApplicationContext())) {
            // Without window focus this returns before any dialog is shown, and no download starts
            // for this tap.
            if (!hasWindowFocus()) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
            builder.setMessage(R.string.download_by_data)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The downloading flag on the shared FilterGroupInfo is set before the
                            // download begins, and only when the user agrees.
                            filterGroupInfo.downloading = true;

                            startDownload(filterGroupInfo);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();

            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//user connect wifi network
            filterGroupInfo.downloading = true;
            startDownload(filterGroupInfo);
        }
    }


    private void showNetworkUnavailableDialog() {
        // The adapter's download state is reset before the focus check, so the reset happens even
        // when no dialog appears.
        if (filterAdapter != null) {
            filterAdapter.resetDownloadState();
        }

        if (!hasWindowFocus()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        builder.setMessage(R.string.network_unavailable)
                .setCancelable(false)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /// 下载网监听 ...
    private void startDownload(FilterGroupInfo filterGroupInfo) {
        // 获取 下载滤镜的：基本信息
        String categoryName = filterGroupInfo.categoryName;
        String filterGroupType = filterGroupInfo.groupType;
        String filterCategoryUrlPath = filterGroupInfo.categoryPath;
        String filterGroupUrl = filterGroupInfo.groupUrl;

        // A null or empty URL list throws a RuntimeException from here, and nothing in this class
        // catches it.
        ArrayList<String> downloadUrls = FilterShop.getDownloadUrls(filterGroupInfo);
        if (downloadUrls == null || downloadUrls.size() == 0) {
            throw new RuntimeException("filterGroupUrl = null || filterGroupUrl.size() == 0  !!!");
        }

        DownloadUtil downloadUtil = DownloadUtil.getInstance(getApplicationContext());
        // The target directory sits under the app's internal files directory, built from the
        // category path by FilterShop.getGroupPath. It is created with its parents if missing.
        String filterGroupUrlPath = FilterShop.getGroupPath(getFilesDir().getAbsolutePath(), filterCategoryUrlPath);
        File filterGroupUrlFile = new File(filterGroupUrlPath);
        if (!filterGroupUrlFile.exists()) {
            filterGroupUrlFile.mkdirs();
        }

        // Only the group URL is passed for download. The label is the category name and group type
        // joined by " - ", and a fresh listener is made for each download.
        downloadUtil.download(filterGroupUrl, filterGroupUrlPath, new OnDownloadsListener(), categoryName + " - " + filterGroupType, filterCategoryUrlPath);
    }

    /**
     * One instance is created per download, so its timestamps belong to a single download.
     */
    private class OnDownloadsListener implements DownloadUtil.OnDownloadsListener {
        long startTime;
        long lastProgressTime;

        @Override
        public void onStart() {
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
        }


        @Override
        public void onComplete(final String name, final String flag) {
            if (timingEnabled) {
                lastProgressTime = System.currentTimeMillis();
            }
            // runOnUiThread moves the UI update to the main thread whatever thread completion is
            // reported on, and it runs at once if already there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFinished(name, flag);// 更新 UI 显示
                }
            });
        }

        @Override
        public void onError() {
        }
    }

    // UI 更新操作 // 下载完成后，更新 UI显示
    private void onDownloadFinished(String name, String flag) {
        try{
            if (toast == null) {
                toast = ToastCompat.makeText(this, name + " finished \uff01", Toast.LENGTH_SHORT);
            } else {
                toast.setText(name + " finished !");
            }
            toast.show();
        } catch (Exception e){
            e.printStackTrace();
        }


        if (filterAdapter != null) {
            // 更新，下载完成，UI 显示
            filterAdapter.setDownloaded(flag);// 更新 滤镜列表的 下载状态
        }

        LogUtil.log("FilterShopActivity", "\u8bbe\u7f6e\u672c\u5730\u6807\u8bb0\uff1a flag - " + flag);
        // Stores 1 under the flag key in the default shared preferences, so the downloaded state
        // persists beyond this screen.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(flag, 1).apply();
    }


    @Override
    public void onClick(View v) {
        // The layout's back button behaves exactly like the system back key.
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        shopVisible = false;
        finish();
        // Uses no enter animation (0) for the screen below and activity_out for this one as it
        // leaves.
        overridePendingTransition(0, R.anim.activity_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FilterEffectShopActivity");
        MobclickAgent.onResume(this);

        // Redraws the list each time the screen returns, so changes made while it was paused show
        // up.
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FilterEffectShopActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Serves the two prebuilt RecyclerViews as pages, and each view is also its own page key.
     */
    private class ShopPagerAdapter extends PagerAdapter {

        /**
         * Adds the stored view for this position rather than creating a new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageRecyclers.get(position);
            container.addView(view);
            return view;
        }

        /**
         * Removes the view from the container but keeps it in pageRecyclers for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageRecyclers.get(position));
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Identity comparison works because instantiateItem returns the view itself as the page
         * object.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
