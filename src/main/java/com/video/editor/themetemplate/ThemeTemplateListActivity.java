/*
 * Shows a tabbed gallery of templates built from a JSON config and hands the chosen one, with the
 * picked photos, to the editor screen. onCreate sets up the views, then loadOnlineVersion compares
 * a remote version number with the stored one. It calls loadTemplateConfig(true) to download,
 * unzip and parse a fresh config, or loadTemplateConfig(false) to parse the cached copy. Parsing
 * fills flat parallel lists that tabSizes splits into tabs. onTitleClick copies one tab's slice
 * into the selected* lists shown by imageAdapter. An item click makes sure that template's archive
 * is unpacked, then opens the editor directly or first opens a photo picker whose result (request
 * 1002) starts the editor.
 */
package com.video.editor.themetemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.ToastDialogUtils;
import com.base.common.utils.VideoProgressDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.DraftActivity;
import com.video.editor.VideoEditActivity;
import com.video.editor.cool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for both the title strip and the template grid, so tab
 * and item taps arrive at onTitleClick and onItemClick.
 */
public class ThemeTemplateListActivity extends AppCompatActivity implements ThemeTemplateTitleAdapter.OnTitleItemClickEvent, ThemeTemplateImageAdapter.OnItemClickEvent {

    /**
     * Pages the ViewPager through the prebuilt RecyclerViews in pageViews, one per title. Page
     * views are never created here, so pageViews must be filled before this adapter is set.
     */
    public class DataPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the page's view but keeps it in pageViews, so instantiateItem can add the
            // same RecyclerView back later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // The page count follows titles rather than pageViews, so both lists must have the
            // same size whenever the adapter is queried.
            return titles.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page object returned is the view itself, which is what lets isViewFromObject use
            // a plain identity check.
            RecyclerView view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private ImageView homeIcon;
    private VideoProgressDialog progressDialog;
    private LinearLayout backButton;
    private RecyclerView titleList;
    private ViewPager dataPager;
    private RotateLoading loadingView;
    private DataPagerAdapter dataPagerAdapter;
    private ThemeTemplateTitleAdapter titleAdapter;
    private ThemeTemplateImageAdapter imageAdapter;

    /**
     * Set from the remote version check. True means the remote version is higher than the stored
     * one, so the config archive must be downloaded again.
     */
    private boolean hasOnlineUpdate;
    /**
     * Remote version from the last check. The download path stores it in preferences only after
     * the new config has been parsed.
     */
    private int fetchedOnlineVersion;

    private LinearLayout homeTab, templateTab, draftTab;
    private ImageView templateIcon, draftIcon;
    private TextView homeText, templateText, draftText;

    /**
     * One RecyclerView per tab, rebuilt on each config load. Only the page of the selected tab is
     * given imageAdapter, so a single adapter is moved between pages.
     */
    private ArrayList<RecyclerView> pageViews = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Number of templates in each tab, in tab order. Together these counts split the flat lists
     * below into consecutive runs: tab k starts at the sum of the sizes before it.
     */
    private ArrayList<Integer> tabSizes = new ArrayList<>();
    /**
     * These five lists are parallel: index i in each describes the same template across all tabs,
     * in config order.
     */
    private ArrayList<String> templateNames = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> thumbUrls = new ArrayList<>();
    private ArrayList<String> effectUrls = new ArrayList<>();
    private ArrayList<TemplateConfig> templateConfigs = new ArrayList<>();

    /**
     * The current tab's slice of the flat lists, indexed by position in the grid. imageAdapter
     * reads names, images and configs from here, and item clicks look up by the same position.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    private ArrayList<String> selectedImageUrls = new ArrayList<>();
    private ArrayList<String> selectedThumbUrls = new ArrayList<>();
    private ArrayList<String> selectedEffectUrls = new ArrayList<>();
    private ArrayList<TemplateConfig> selectedConfigs = new ArrayList<>();

    /**
     * Index of the tab last shown by onTitleClick. It is passed to the editor so it can find the
     * chosen template in the flat lists.
     */
    private int selectedTitlePosition = 0;
    /**
     * Grid position of the last clicked template within the current tab, passed on to the editor
     * together with the tab index.
     */
    private int selectedItemPosition = 0;

    /**
     * Taken from the "is_alpha_in" extra. It picks the exit animation and whether the bottom tab
     * bar is shown.
     */
    private boolean alphaTransition = false;

    /**
     * Unpacks every file entry of the archive under destDir, creating parent folders as needed and
     * overwriting existing files. Any I/O failure is thrown to the caller.
     */
    private static void extractZip(String zipPath, String destDir) throws IOException {
        // The canonical form of the destination is the reference prefix for the containment check
        // on each entry.
        File base = new File(destDir).getCanonicalFile();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Canonicalising resolves "..", "." and symlinks in the entry name. An entry such
                // as "../x" therefore resolves outside base and fails the check below.
                File target = new File(base, entry.getName()).getCanonicalFile();
                // Only paths strictly inside base pass. An entry that resolves to base itself, or
                // to a sibling folder whose name merely starts with the same text, is skipped,
                // because the prefix includes the trailing separator.
                if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                    continue;
                }
                // Directory entries only create their folder. Their files arrive as separate
                // entries.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The parent is created here as well, because archives may list a file without a
                // separate entry for its folder.
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // Copies the entry in 8 KB chunks until read returns -1. Both streams close when
                // the block ends, even when a write fails.
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Starts the load chain. Without a network connection it only shows a toast and loads nothing.
     * onCreate then also closes the screen when there is no network.
     */
    private void loadOnlineVersion() {
        if (ConfigUtils.isNetworkAvailable(ThemeTemplateListActivity.this)) {

            OkGo.get("https://cdn.example/video_editor/template/video_online_template_version_cfg.txt")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The body is expected to be a JSON object with an integer
                            // "online_version". Any parse failure is swallowed by the catch below,
                            // leaving the list empty and the spinner running.
                            String result = response.body().toString();
                            if (result != null) {
                                try {
                                    int onlineVersion;
                                    // Version of the config already unpacked on this device. It is
                                    // 0 when none has been stored yet, so any positive remote
                                    // version forces a download.
                                    int localVersion = PreferenceManager.getDefaultSharedPreferences(ThemeTemplateListActivity.this).getInt("online_template_version", 0);
                                    JSONObject jsonObject = new JSONObject(result);
                                    onlineVersion = jsonObject.getInt("online_version");
                                    fetchedOnlineVersion = onlineVersion;
                                    // Example: stored 3 and remote 4 gives true and a fresh
                                    // download; stored 4 and remote 4 gives false and the cached
                                    // config file is parsed.
                                    if (onlineVersion > localVersion) {
                                        hasOnlineUpdate = true;
                                        loadTemplateConfig(hasOnlineUpdate);
                                    } else {
                                        hasOnlineUpdate = false;
                                        loadTemplateConfig(hasOnlineUpdate);
                                    }
                                    // A higher version is written only once its config has been
                                    // parsed; otherwise the stored value follows the last fetched one.
                                    if (!hasOnlineUpdate) {
                                        PreferenceManager.getDefaultSharedPreferences(ThemeTemplateListActivity.this)
                                                .edit().putInt("online_template_version", onlineVersion).apply();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } else {
            // The toast is anchored to the decor view of whichever activity is on top. Exceptions
            // and Errors from that lookup are ignored, so a missing top activity only means no
            // toast.
            try {
                ToastDialogUtils.showToast(ThemeTemplateListActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "No network", ToastDialogUtils.Toast_LENGTH);
            } catch (Exception | Error exception) {
            }
        }
    }

    /**
     * The back button finishes the screen with the same animation choice as the hardware back key
     * in onKeyDown.
     */
    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeTemplateListActivity.this.finish();
                // An alpha entrance is paired with an alpha exit; otherwise the slide-style exit
                // animation is used.
                if (alphaTransition) {
                    overridePendingTransition(0, R.anim.activity_stay_alpha_out);
                } else {
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up all views. It also registers
     * finishReceiver, which onDestroy unregisters.
     */
    private void initViews() {
        alphaTransition = getIntent().getBooleanExtra("is_alpha_in", false);

        // Another screen can close this one by sending this action through the local broadcast
        // manager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_FINISH_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        backButton = findViewById(R.id.back_up);
        titleList = findViewById(R.id.title_list);
        dataPager = findViewById(R.id.data_pager);
        loadingView = findViewById(R.id.progress);
        titleAdapter = new ThemeTemplateTitleAdapter();
        titleAdapter.setOnItemClickListener(this);
        titleList.setAdapter(titleAdapter);
        titleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ThemeTemplateImageAdapter(this);
        imageAdapter.setOnItemClickListener(this);
        // A page swipe highlights its title, scrolls the strip to it and reuses onTitleClick, so
        // swipes and title taps fill the grid the same way.
        dataPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                titleAdapter.setSelectedPosition(i);
                titleList.scrollToPosition(i);
                onTitleClick(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The spinner stays visible until a config has been parsed and shown.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();

        homeTab = findViewById(R.id.main_home);
        templateTab = findViewById(R.id.main_template);
        draftTab = findViewById(R.id.main_draft);
        homeIcon = findViewById(R.id.main_home_icon);
        templateIcon = findViewById(R.id.main_template_icon);
        draftIcon = findViewById(R.id.main_draft_icon);
        homeText = findViewById(R.id.main_home_text);
        templateText = findViewById(R.id.main_template_text);
        draftText = findViewById(R.id.main_draft_text);
        // The template tab is the current one, so the other two tabs are dimmed to half opacity.
        homeIcon.setAlpha(0.5f);
        homeText.setAlpha(0.5f);
        draftIcon.setAlpha(0.5f);
        draftText.setAlpha(0.5f);

        // Going "home" just finishes this screen, which assumes the home screen is beneath it in
        // the back stack.
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeTemplateListActivity.this.finish();
                overridePendingTransition(0, R.anim.activity_stay_alpha_out);
            }
        });
        // Starts the draft screen with the alpha flag so it shows its own tab bar, then finishes
        // this one, switching tabs in place.
        draftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeTemplateListActivity.this, DraftActivity.class);
                intent.putExtra("is_alpha_in", true);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out);
                ThemeTemplateListActivity.this.finish();
            }
        });

        // The bottom tab bar only appears when the screen was opened as a tab (alpha entrance).
        // Otherwise it is hidden.
        if (alphaTransition == false) {
            findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }
    }

    /**
     * With true, downloads the config archive into the onlineTemplate folder, unpacks it, and
     * parses it on a worker thread. With false, parses the cached config on the calling thread, or
     * falls back to the download when the cached file is missing. Both branches end by building
     * the pages and showing the first tab on the UI thread.
     */
    private void loadTemplateConfig(boolean hasOnlineUpdate) {
        if (hasOnlineUpdate) {
            // OkGo's FileCallback saves the download as template.zip in the onlineTemplate folder,
            // the same folder it is then extracted into.
            OkGo.get("https://cdn.example/video_editor/template/video_online_template_update_2_cfg.zip")
                    .execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate", "template.zip") {
                        @Override
                        public void onSuccess(Response<File> response) {
                            if (response.body() != null) {
                                try {
                                    // The archive is expected to contain the config text file read
                                    // below, at the top level of onlineTemplate.
                                    extractZip(response.body().getAbsolutePath(),
                                            getExternalFilesDir(null).getAbsolutePath() +
                                                    File.separator + "onlineTemplate");
                                    // The archive is deleted once unpacked. Only the extracted
                                    // files are kept as the cache.
                                    File zip = response.body();
                                    if (zip != null && zip.exists()) {
                                        zip.delete();
                                    }

                                    // Reading and parsing the config file happens off the main
                                    // thread. Only the view work is posted back with
                                    // runOnUiThread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // All flat lists are cleared first, so a reload
                                                // replaces the previous config instead of appending
                                                // to it.
                                                templateNames.clear();
                                                titles.clear();
                                                tabSizes.clear();
                                                thumbUrls.clear();
                                                imageUrls.clear();
                                                effectUrls.clear();
                                                templateConfigs.clear();
                                                // Same cached file that the non-download branch
                                                // checks for. Its presence is what lets later
                                                // launches skip the download.
                                                String path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate" + File.separator + "video_online_template_update_2_cfg.txt";
                                                String text = FileIOUtils.readFile2String(path);
                                                JSONObject jsonObject = new JSONObject(text);

                                                // Keys are numbered from 1 and matched to array
                                                // order: the element at index 0 must hold "name_1",
                                                // the next "name_2", and so on; a missing key throws
                                                // and aborts the load.
                                                JSONArray titleJsonArray = jsonObject.getJSONArray("tab_names");
                                                for (int i = 0; i < titleJsonArray.length(); i++) {
                                                    JSONObject titleObject = titleJsonArray.getJSONObject(i);
                                                    String titleName = titleObject.getString("name_" + (i + 1));
                                                    titles.add(titleName);
                                                }
                                                JSONArray tabSizeJsonArray = jsonObject.getJSONArray("tab_sizes");
                                                for (int i = 0; i < tabSizeJsonArray.length(); i++) {
                                                    JSONObject tabSizeObject = tabSizeJsonArray.getJSONObject(i);
                                                    int size = tabSizeObject.getInt("size_" + (i + 1));
                                                    tabSizes.add(size);
                                                }
                                                // Each tab's templates are appended in tab order.
                                                // This concatenation is what makes the tabSizes
                                                // prefix sums valid indexes into the flat lists.
                                                JSONArray dataArray = jsonObject.getJSONArray("tab_datas");
                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    JSONObject jsonObject1 = dataArray.getJSONObject(i);
                                                    JSONArray dataSingleArray = jsonObject1.getJSONArray("data_" + (i + 1));

                                                    for (int j = 0; j < dataSingleArray.length(); j++) {
                                                        JSONObject object = dataSingleArray.getJSONObject(j);
                                                        String name = object.getString("name");
                                                        String image_url = object.getString("image_url");
                                                        String thumb_url = object.getString("thumb_url");
                                                        String effect_url = object.getString("effect_url");
                                                        int show_x = object.getInt("show_x");
                                                        int show_y = object.getInt("show_y");
                                                        int show_w = object.getInt("show_width");
                                                        int show_h = object.getInt("show_height");

                                                        // Holds the four show_* integers from the config
                                                        // entry. The whole list is later passed to the
                                                        // editor as a Parcelable list.
                                                        TemplateConfig config = new TemplateConfig(show_x, show_y, show_w, show_h);
                                                        templateNames.add(name);
                                                        imageUrls.add(image_url);
                                                        thumbUrls.add(thumb_url);
                                                        effectUrls.add(effect_url);
                                                        templateConfigs.add(config);
                                                    }
                                                }

                                                selectedNames.clear();
                                                selectedImageUrls.clear();
                                                selectedThumbUrls.clear();
                                                selectedEffectUrls.clear();
                                                selectedConfigs.clear();
                                                // Preselects the first tab's slice, indexes 0 to
                                                // tabSizes.get(0) - 1. An empty tab_sizes array
                                                // throws here, which the outer catch swallows.
                                                for (int i = 0; i < tabSizes.get(0); i++) {
                                                    selectedNames.add(templateNames.get(i));
                                                    selectedImageUrls.add(imageUrls.get(i));
                                                    selectedThumbUrls.add(thumbUrls.get(i));
                                                    selectedEffectUrls.add(effectUrls.get(i));
                                                    selectedConfigs.add(templateConfigs.get(i));
                                                }

                                                // The new version is stored only after the whole
                                                // config has parsed. A failure above leaves the old
                                                // number, so the next launch downloads again.
                                                PreferenceManager.getDefaultSharedPreferences(ThemeTemplateListActivity.this)
                                                        .edit().putInt("online_template_version", fetchedOnlineVersion).apply();

                                                // Views and adapters can only be touched on the main
                                                // thread, so page building and adapter updates are
                                                // posted there.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // One fresh page per title. Over-scroll glow and the
                                                        // scrollbar are turned off on each page.
                                                        pageViews.clear();
                                                        for (int i = 0; i < titles.size(); i++) {
                                                            RecyclerView rv = new RecyclerView(ThemeTemplateListActivity.this);
                                                            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                                            rv.setVerticalScrollBarEnabled(false);
                                                            pageViews.add(rv);
                                                        }
                                                        // A new adapter is created rather than notifying the
                                                        // old one, so the pager rebuilds its pages from the
                                                        // new pageViews.
                                                        dataPagerAdapter = new DataPagerAdapter();
                                                        dataPager.setAdapter(dataPagerAdapter);
                                                        // A first tab whose first template name contains
                                                        // "Intro Outro" gets a single-column list; any other
                                                        // tab gets a two-column staggered grid.
                                                        if (selectedNames.get(0).contains("Intro Outro")) {
                                                            pageViews.get(0).setLayoutManager(new LinearLayoutManager(ThemeTemplateListActivity.this, LinearLayoutManager.VERTICAL, false));
                                                        } else {
                                                            pageViews.get(0).setLayoutManager(new StaggeredGridLayoutManager(2,
                                                                    StaggeredGridLayoutManager.VERTICAL));
                                                        }
                                                        // Only page 0 gets the shared image adapter now.
                                                        // Other pages receive it when onTitleClick selects
                                                        // them.
                                                        pageViews.get(0).setAdapter(imageAdapter);

                                                        loadingView.stop();
                                                        loadingView.setVisibility(View.GONE);
                                                        // The title strip and the grid are filled only after
                                                        // the spinner stops, so both appear together.
                                                        titleAdapter.setTitles(titles);
                                                        titleAdapter.notifyDataSetChanged();

                                                        imageAdapter.setTitles(selectedNames);
                                                        imageAdapter.setImagePaths(selectedImageUrls);
                                                        imageAdapter.setTemplateConfigs(selectedConfigs);
                                                        imageAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }).start();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
        } else {
            // Everything in this branch runs on the calling thread. Any exception, including JSON
            // errors in the cached file, is swallowed and leaves the spinner showing.
            try {
                String path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "onlineTemplate" + File.separator + "video_online_template_update_2_cfg.txt";
                // The cached config from an earlier download is parsed with the same steps and
                // keys as the download branch.
                if (FileUtils.isFileExists(path)) {
                    templateNames.clear();
                    titles.clear();
                    tabSizes.clear();
                    thumbUrls.clear();
                    imageUrls.clear();
                    effectUrls.clear();
                    templateConfigs.clear();
                    String text = FileIOUtils.readFile2String(path);
                    JSONObject jsonObject = new JSONObject(text);

                    JSONArray titleJsonArray = jsonObject.getJSONArray("tab_names");
                    for (int i = 0; i < titleJsonArray.length(); i++) {
                        JSONObject titleObject = titleJsonArray.getJSONObject(i);
                        String titleName = titleObject.getString("name_" + (i + 1));
                        titles.add(titleName);
                    }
                    JSONArray tabSizeJsonArray = jsonObject.getJSONArray("tab_sizes");
                    for (int i = 0; i < tabSizeJsonArray.length(); i++) {
                        JSONObject tabSizeObject = tabSizeJsonArray.getJSONObject(i);
                        int size = tabSizeObject.getInt("size_" + (i + 1));
                        tabSizes.add(size);
                    }
                    JSONArray dataArray = jsonObject.getJSONArray("tab_datas");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject1 = dataArray.getJSONObject(i);
                        JSONArray dataSingleArray = jsonObject1.getJSONArray("data_" + (i + 1));

                        for (int j = 0; j < dataSingleArray.length(); j++) {
                            JSONObject object = dataSingleArray.getJSONObject(j);
                            String name = object.getString("name");
                            String image_url = object.getString("image_url");
                            String thumb_url = object.getString("thumb_url");
                            String effect_url = object.getString("effect_url");
                            int show_x = object.getInt("show_x");
                            int show_y = object.getInt("show_y");
                            int show_w = object.getInt("show_width");
                            int show_h = object.getInt("show_height");

                            TemplateConfig config = new TemplateConfig(show_x, show_y, show_w, show_h);
                            templateNames.add(name);
                            imageUrls.add(image_url);
                            thumbUrls.add(thumb_url);
                            effectUrls.add(effect_url);
                            templateConfigs.add(config);
                        }
                    }

                    selectedNames.clear();
                    selectedImageUrls.clear();
                    selectedThumbUrls.clear();
                    selectedEffectUrls.clear();
                    selectedConfigs.clear();
                    // Same first-tab preselection as the download path: the first tabSizes.get(0)
                    // entries of each flat list.
                    for (int i = 0; i < tabSizes.get(0); i++) {
                        selectedNames.add(templateNames.get(i));
                        selectedImageUrls.add(imageUrls.get(i));
                        selectedThumbUrls.add(thumbUrls.get(i));
                        selectedEffectUrls.add(effectUrls.get(i));
                        selectedConfigs.add(templateConfigs.get(i));
                    }

                    // The caller is normally the main thread already. Posting keeps the UI steps
                    // in the same form as the worker-thread path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageViews.clear();
                            for (int i = 0; i < titles.size(); i++) {
                                RecyclerView rv = new RecyclerView(ThemeTemplateListActivity.this);
                                rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                rv.setVerticalScrollBarEnabled(false);
                                pageViews.add(rv);
                            }
                            dataPagerAdapter = new DataPagerAdapter();
                            dataPager.setAdapter(dataPagerAdapter);
                            if (selectedNames.get(0).contains("Intro Outro")) {
                                pageViews.get(0).setLayoutManager(new LinearLayoutManager(ThemeTemplateListActivity.this, LinearLayoutManager.VERTICAL, false));
                            } else {
                                pageViews.get(0).setLayoutManager(new StaggeredGridLayoutManager(2,
                                        StaggeredGridLayoutManager.VERTICAL));
                            }
                            pageViews.get(0).setAdapter(imageAdapter);

                            loadingView.stop();
                            loadingView.setVisibility(View.GONE);
                            titleAdapter.setTitles(titles);
                            titleAdapter.notifyDataSetChanged();

                            imageAdapter.setTitles(selectedNames);
                            imageAdapter.setImagePaths(selectedImageUrls);
                            imageAdapter.setTemplateConfigs(selectedConfigs);
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // No cached config exists even though the versions match, so the download
                    // branch is forced.
                    if (ConfigUtils.isNetworkAvailable(ThemeTemplateListActivity.this)) {
                        loadTemplateConfig(true);
                    } else {
                        try {
                            ToastDialogUtils.showToast(ThemeTemplateListActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "No network", ToastDialogUtils.Toast_LENGTH);
                        } catch (Exception | Error exception) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handles a tap on a template in the current tab. If its folder already exists under
     * onlineTemplate it proceeds at once; otherwise it downloads the template's effect archive
     * with a progress dialog, unpacks it, and then proceeds. Intro/outro templates open the editor
     * with the template's own first file; others open the photo picker, whose result reaches
     * onActivityResult.
     */
    @Override
    public void onItemClick(int position) {
        try {
            selectedItemPosition = position;
            // The position indexes the selected* slice of the current tab, not the flat lists.
            String templateName = selectedNames.get(position);
            // Spaces become underscores to form the folder name. Example: "Intro Outro 1" maps to
            // the folder "Intro_Outro_1" under onlineTemplate.
            if (templateName.contains(" ")) {
                templateName = templateName.replace(" ", "_");
            }
            // The unpacked archive is expected to create a folder with exactly this name; its
            // existence is how a template counts as already downloaded.
            File file = new File(getExternalFilesDir(null).getAbsolutePath() +
                    File.separator + "onlineTemplate", templateName);
            // A cached folder skips the download completely, so a template is fetched only once
            // unless its folder is removed.
            if (FileUtils.isFileExists(file)) {
                // Intro/outro templates need no user photos. The first file listed in their folder
                // becomes the only input clip for the editor.
                if (file.getAbsolutePath().contains("Intro_Outro")) {
                    // Takes whichever file the directory listing returns first; an empty folder
                    // throws and is swallowed by the outer catch.
                    String introPath = FileUtils.listFilesInDir(file).get(0).getAbsolutePath();
                    ArrayList<String> videoPathList = new ArrayList<>();
                    videoPathList.add(introPath);
                    Intent intent = new Intent(ThemeTemplateListActivity.this, VideoEditActivity.class);
                    intent.putStringArrayListExtra("video_pathList", videoPathList);
                    intent.putExtra("editMode", -1);
                    intent.putExtra("title_names", titles);
                    intent.putExtra("tab_size", tabSizes);
                    intent.putExtra("big_template_names", templateNames);
                    intent.putExtra("big_template_thumb_urls", thumbUrls);
                    intent.putExtra("big_template_effect_urls", effectUrls);
                    intent.putParcelableArrayListExtra("big_template_configs", templateConfigs);
                    intent.putExtra("select_title_position", selectedTitlePosition);
                    intent.putExtra("select_item_position", selectedItemPosition);
                    intent.putExtra("template_edit", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                } else {
                    // Opens the photo picker with request code 1002, the code onActivityResult
                    // matches. The false and 30 arguments are passed to the picker unchanged.
                    ImageSelectorUtils.openPhoto(this, 1002, false, 30);
                }
            } else {
                // The dialog is not cancelable (set in onCreate), so it blocks further taps until
                // the download succeeds or fails.
                progressDialog.show();
                progressDialog.setProgress(0);
                // Each template's archive URL comes from effect_url in the config. It is saved as
                // temp.zip in the onlineTemplate folder.
                OkGo.get(selectedEffectUrls.get(position))
                        .execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() +
                                File.separator + "onlineTemplate", "temp.zip") {
                            @Override
                            public void onError(Response<File> response) {
                                // A partial temp.zip is deleted so a retry starts from an empty
                                // file.
                                super.onError(response);
                                File zfile = response.body();
                                if (zfile != null) {
                                    zfile.delete();
                                }

                                // Pending progress messages are dropped first, so a late message
                                // cannot update the dialog after it is dismissed.
                                progressHandler.removeMessages(0);
                                progressDialog.dismiss();
                                progressDialog.setProgress(0);
                                try {
                                    ToastDialogUtils.showToast(ThemeTemplateListActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                                } catch (Exception exception) {
                                }
                            }

                            // On success, clears progress, unpacks the archive into onlineTemplate
                            // and deletes it. Then it takes the same branch as a cached hit, using
                            // the folder name computed before the download started.
                            @Override
                            public void onSuccess(Response<File> response) {
                                try {
                                    progressHandler.removeMessages(0);
                                    progressDialog.dismiss();
                                    progressDialog.setProgress(0);
                                    String path = getExternalFilesDir(null).getAbsolutePath() +
                                            File.separator + "onlineTemplate";
                                    // Extraction must finish before the folder check below,
                                    // because the intro path lookup reads the folder's listing.
                                    extractZip(response.body().getAbsolutePath(), path);
                                    // Only the unpacked folder is kept. Its presence makes the
                                    // next tap on this template skip the download.
                                    FileUtils.delete(response.body().getAbsolutePath());

                                    // Repeats the cached-hit branch above. If extraction failed,
                                    // the exception skips this and the user sees nothing.
                                    if (file.getAbsolutePath().contains("Intro_Outro")) {
                                        String introPath = FileUtils.listFilesInDir(file).get(0).getAbsolutePath();
                                        ArrayList<String> videoPathList = new ArrayList<>();
                                        videoPathList.add(introPath);
                                        Intent intent = new Intent(ThemeTemplateListActivity.this, VideoEditActivity.class);
                                        intent.putStringArrayListExtra("video_pathList", videoPathList);
                                        intent.putExtra("editMode", -1);
                                        intent.putExtra("title_names", titles);
                                        intent.putExtra("tab_size", tabSizes);
                                        intent.putExtra("big_template_names", templateNames);
                                        intent.putExtra("big_template_thumb_urls", thumbUrls);
                                        intent.putExtra("big_template_effect_urls", effectUrls);
                                        intent.putParcelableArrayListExtra("big_template_configs", templateConfigs);
                                        intent.putExtra("select_title_position", selectedTitlePosition);
                                        intent.putExtra("select_item_position", selectedItemPosition);
                                        intent.putExtra("template_edit", true);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.activity_in, 0);
                                    } else {
                                        ImageSelectorUtils.openPhoto(ThemeTemplateListActivity.this, 1002, false, 30);
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            // Turns each progress report into a rounded percent posted to
                            // progressHandler. The handler caps values above 100 at 100.
                            @Override
                            public void downloadProgress(Progress progress) {
                                super.downloadProgress(progress);
                                try {
                                    float currentSize = progress.currentSize;
                                    float totalSize = progress.totalSize;
                                    // Example: 512 of 2048 bytes gives 512 / 2048 * 100 = 25. The
                                    // 1.0f factors do not change the float result.
                                    float pro = currentSize * 1.0f / totalSize * 1.0f * 100;
                                    int percent = Math.round(pro);

                                    // The update is sent through the handler with what = 0, the
                                    // only message type it handles.
                                    Message message = progressHandler.obtainMessage();
                                    message.what = 0;
                                    message.arg1 = percent;
                                    progressHandler.sendMessage(message);
                                } catch (Exception ex) {
                                }
                            }
                        });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows tab `position`: moves the pager, picks the page's layout, copies that tab's run of the
     * flat lists into the selected* lists, and attaches the shared image adapter to the page. It
     * is called both for title taps and from the pager's page-change listener.
     */
    @Override
    public void onTitleClick(int position) {
        dataPager.setCurrentItem(position);
        // Here the test is exact equality on the tab title "Intro/Outro", unlike the name check
        // used when the first page is built.
        if (titles.get(position).equals("Intro/Outro")) {
            pageViews.get(position).setLayoutManager(new LinearLayoutManager(ThemeTemplateListActivity.this,
                    LinearLayoutManager.VERTICAL, false));
        } else {
            pageViews.get(position).setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
        }

        // beginIndex is the sum of the sizes of all earlier tabs. Example: tabSizes [4, 6, 3] and
        // position 2 gives 4 + 6 = 10, so the tab shows flat items 10, 11 and 12.
        int beginIndex = 0;
        selectedNames.clear();
        selectedImageUrls.clear();
        selectedThumbUrls.clear();
        selectedEffectUrls.clear();
        selectedConfigs.clear();

        // The explicit sums cover positions 1 to 7, with position 1 starting right after the first
        // tab's items.
        if (position > 0) {
            if (position == 1) {
                beginIndex = tabSizes.get(0) + 0;
            } else if (position == 2) {
                beginIndex = tabSizes.get(0) + tabSizes.get(1);
            } else if (position == 3) {
                beginIndex = tabSizes.get(0) + tabSizes.get(1) + tabSizes.get(2);
            } else if (position == 4) {
                beginIndex = tabSizes.get(0) + tabSizes.get(1) + tabSizes.get(2) + tabSizes.get(3);
            } else if (position == 5) {
                beginIndex = tabSizes.get(0) + tabSizes.get(1) + tabSizes.get(2) + tabSizes.get(3) + tabSizes.get(4);
            } else if (position == 6) {
                beginIndex = tabSizes.get(0) + tabSizes.get(1) + tabSizes.get(2) + tabSizes.get(3) + tabSizes.get(4) + tabSizes.get(5);
            } else if (position == 7) {
                beginIndex = tabSizes.get(0) + tabSizes.get(1) + tabSizes.get(2) + tabSizes.get(3) + tabSizes.get(4) + tabSizes.get(5) + tabSizes.get(6);
            }

            // Copies tabSizes.get(position) items starting at beginIndex. The sizes must agree
            // with the number of templates per tab in the config, or an index error is thrown.
            for (int i = 0; i < tabSizes.get(position); i++) {
                selectedNames.add(templateNames.get(beginIndex + i));
                selectedImageUrls.add(imageUrls.get(beginIndex + i));
                selectedThumbUrls.add(thumbUrls.get(beginIndex + i));
                selectedEffectUrls.add(effectUrls.get(beginIndex + i));
                selectedConfigs.add(templateConfigs.get(beginIndex + i));
            }
        } else {
            for (int i = 0; i < tabSizes.get(position); i++) {
                selectedNames.add(templateNames.get(i));
                selectedImageUrls.add(imageUrls.get(i));
                selectedThumbUrls.add(thumbUrls.get(i));
                selectedEffectUrls.add(effectUrls.get(i));
                selectedConfigs.add(templateConfigs.get(i));
            }
        }
        // The single image adapter moves to this page, so only the visible page shows content;
        // pages that were shown earlier keep the same adapter.
        pageViews.get(position).setAdapter(imageAdapter);
        imageAdapter.setTitles(selectedNames);
        imageAdapter.setImagePaths(selectedImageUrls);
        imageAdapter.setTemplateConfigs(selectedConfigs);
        imageAdapter.notifyDataSetChanged();

        // Stored last, so the editor always receives the tab whose slice is now in the selected*
        // lists.
        selectedTitlePosition = position;
    }

    /**
     * Receives the photo picker result started with code 1002 from onItemClick and opens the
     * editor with the picked paths plus the full template lists. An empty result or any failure
     * shows the error toast instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Other request codes and non-OK results fall straight through to the superclass.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                try {
                    // The picker returns its chosen paths under "select_result". A null Intent
                    // throws here and reaches the catch, which shows the error toast.
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    // At least one picked path is needed before the editor is opened.
                    if (paths != null && paths.size() > 0) {
                        Intent intent = new Intent(ThemeTemplateListActivity.this, VideoEditActivity.class);
                        intent.putStringArrayListExtra("video_pathList", paths);
                        intent.putExtra("editMode", -1);
                        intent.putExtra("title_names", titles);
                        intent.putExtra("tab_size", tabSizes);
                        intent.putExtra("big_template_names", templateNames);
                        intent.putExtra("big_template_thumb_urls", thumbUrls);
                        intent.putExtra("big_template_effect_urls", effectUrls);
                        intent.putParcelableArrayListExtra("big_template_configs", templateConfigs);
                        intent.putExtra("select_title_position", selectedTitlePosition);
                        intent.putExtra("select_item_position", selectedItemPosition);
                        intent.putExtra("template_edit", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, 0);
                    } else {
                        try {
                            ToastDialogUtils.showToast(ThemeTemplateListActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                        } catch (Exception exception) {
                        }
                    }
                } catch (Exception ex) {
                    try {
                        ToastDialogUtils.showToast(ThemeTemplateListActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                    } catch (Exception exception) {
                    }
                }
            }
        }
        // The superclass is called for every result, including code 1002, after this screen's
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the progress dialog must exist before any item click, and initViews must find
     * the views before bindBackButton and the load chain use them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_template_list);

        // One dialog is reused for every template download. It is reset to 0 after each download
        // ends.
        progressDialog = new VideoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading, please wait ...");
        progressDialog.setProgress(0);

        initViews();
        bindBackButton();

        // Runs asynchronously. Its callbacks update views built by initViews.
        loadOnlineVersion();

        // Drops the window background, leaving the layout to draw the whole screen.
        getWindow().setBackgroundDrawable(null);

        // Without network the screen closes right after starting, even though a cached config
        // could be shown. The toast uses the app context path, not the decor view.
        if (!ConfigUtils.isNetworkAvailable(ThemeTemplateListActivity.this)) {
            finish();
            ToastCompat.makeText(this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pairs the registration done in initViews. The null check only guards the field, which is set
     * when the activity is constructed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    /**
     * The back key behaves like the back button, with the same animation choice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ThemeTemplateListActivity.this.finish();
            if (alphaTransition) {
                overridePendingTransition(0, R.anim.activity_stay_alpha_out);
            } else {
                overridePendingTransition(0, R.anim.activity_out);
            }
            // Returning true consumes the key, so the default back handling does not finish the
            // activity a second time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the analytics page session started in onResume. The page name must match the one used
     * there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ThemeTemplateListActivity");
    }

    /**
     * Starts an analytics page session with the same page name that onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ThemeTemplateListActivity");

        // Empties the shared lists in TemplateUtils each time this screen comes back into view.
        TemplateUtils.bitmaps.clear();
        TemplateUtils.bitmapPaths.clear();
    }

    /**
     * Closes this screen with the slide-out animation when another screen sends the finish action.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Only the registered action finishes the screen; other actions and null
                    // actions are ignored.
                    if (action.equals("RECEIVER_FINISH_ACTIVITY")) {
                        ThemeTemplateListActivity.this.finish();
                        ThemeTemplateListActivity.this.overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        }
    };

    /**
     * Handles download progress messages on the looper of the thread that created the activity. It
     * only updates the dialog while it exists.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == 0) {
                if (progressDialog != null) {
                    // Percentages above 100, such as from a rounding overshoot, are shown as 100.
                    if (m.arg1 <= 100) {
                        progressDialog.setProgress(m.arg1);
                    } else {
                        progressDialog.setProgress(100);
                    }
                }
            }
        }
    };

}
