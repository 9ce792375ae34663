/*
 * Shows a two-column staggered grid of festival theme templates and opens a preview screen for the
 * one tapped. Each resume runs loadData, whose worker thread either parses the cached JSON list in
 * festival.json or, when that file is empty, downloads the list with OkGo, saves it to the file
 * and stamps the time in default shared preferences. Parsed entries replace four parallel lists on
 * the UI thread, and then the adapter is refreshed. onDestroy deletes the cache once the stamp is
 * over three days old, forcing a new download next time. onActivityCreated must precede loadData,
 * since it sets the path and views loadData needs.
 */
package com.video.editor.themetemplate;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.video.editor.cool.R;
import com.video.editor.view.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalFragment extends Fragment implements ThemeTemplateItemAdapter.OnItemClickEvent {

    private View rootView;
    private RecyclerView recyclerView;
    private ThemeTemplateItemAdapter adapter;
    private TextView emptyView;
    /**
     * Absolute path of the cached list, set in onActivityCreated; loadData, the download callback
     * and onDestroy all work on this single file.
     */
    private String filePath;

    /**
     * Parallel lists kept in step by index: entry i of each describes the same template, in "data"
     * array order, and onItemClick reads all four at the tapped position. Only replaceData changes
     * them.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> effectUrls = new ArrayList<>();
    private ArrayList<String> effectVideoUrls = new ArrayList<>();

    /**
     * Preference key for the time of the last successful download in milliseconds. EmotionFragment
     * writes the same key in the same default preferences, so a download in either fragment resets
     * the age both fragments check on destroy.
     */
    public final String timeKey = "load_online_data_time";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_template_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache path is <external files dir>/Themetemplate/festival.json. createOrExistsFile
        // creates the folder and an empty file if needed, and that empty file makes loadData
        // choose the download path.
        filePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "Themetemplate" + File.separator + "festival.json";
        if (!FileUtils.isFileExists(filePath)) {
            FileUtils.createOrExistsFile(filePath);
        }

        emptyView = rootView.findViewById(com.video.editor.R.id.nodata_tips);
        recyclerView = rootView.findViewById(com.camera.s9.camera.R.id.recyclerview);
        adapter = new ThemeTemplateItemAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Vertical grid of two columns. The spacing map gives 10 dp, converted to pixels, at the
        // left and right and zero at the top and bottom, and SpacesItemDecoration receives it with
        // the matching column count of 2.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        HashMap<String,Integer> ma = new HashMap<>();
        ma.put("top_space",ConvertUtils.dp2px(0f));
        ma.put("bottom_space",ConvertUtils.dp2px(0f));
        ma.put("left_space",ConvertUtils.dp2px(10f));
        ma.put("right_space",ConvertUtils.dp2px(10f));
        recyclerView.addItemDecoration(new SpacesItemDecoration(2,ma,true));
    }

    /**
     * Opens ThemeTemplatePreviewActivity, passing the tapped entry's title and its image, effect
     * and effect video URLs as extras. An exception, for example from an index the lists do not
     * reach, is caught and nothing happens.
     */
    @Override
    public void onItemClick(int index) {
        try {
            Intent intent = new Intent(getActivity(), ThemeTemplatePreviewActivity.class);
            intent.putExtra("theme_template_title", names.get(index));
            intent.putExtra("theme_template_image_url", imageUrls.get(index));
            intent.putExtra("theme_template_effect_url", effectUrls.get(index));
            intent.putExtra("theme_template_effect_video_url", effectVideoUrls.get(index));
            startActivity(intent);
            // activity_in animates the incoming screen; 0 disables the exit animation here.
            getActivity().overridePendingTransition(com.example.doodle.R.anim.activity_in, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData runs on every resume, so coming back from the preview re-reads the cache file.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            long currentTime = System.currentTimeMillis();
            // With no stored stamp, startTime defaults to 0, so the difference equals the current
            // epoch time and the cache is removed. Three days is 3 × 24 × 60 × 60 × 1000 =
            // 259,200,000 ms: an age of 300,000,000 ms deletes the file, and 100,000,000 ms keeps
            // it.
            long startTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(timeKey, 0L);
            // Drop the cached list once it is older than three days
            if ((currentTime - startTime) > 3 * 24 * 60 * 60 * 1000L) {
                FileUtils.delete(filePath);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears and refills the existing field lists rather than replacing them, so the names and
     * imageUrls objects passed to the adapter remain the same objects. It is only called from
     * Runnables run on the UI thread.
     */
    private void replaceData(ArrayList<String> newNames, ArrayList<String> newImageUrls, ArrayList<String> newEffectUrls, ArrayList<String> newEffectVideoUrls) {
        names.clear();
        names.addAll(newNames);
        imageUrls.clear();
        imageUrls.addAll(newImageUrls);
        effectUrls.clear();
        effectUrls.addAll(newEffectUrls);
        effectVideoUrls.clear();
        effectVideoUrls.addAll(newEffectVideoUrls);
    }

    private void loadData() {
        try {
            // A missing file reports length 0, so count > 0 means the cache has content. The
            // worker thread reuses this one value, so its branch always matches the visibility
            // chosen just below.
            long count = new File(filePath).length();
            if (FileUtils.isFileExists(filePath) && count > 0) {
                // Provisional visibility until parsing ends: the grid if a cache exists, the empty
                // tip otherwise. The posted update then sets it from the actual number of entries.
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // Use the cached file when it has content, otherwise download the list
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (FileUtils.isFileExists(filePath) && count > 0) {
                        String dataStr = FileIOUtils.readFile2String(filePath);
                        if (dataStr!=null) {
                            try {
                                JSONObject jsonObject = new JSONObject(dataStr);
                                // Expects a JSON object with a "data" array of objects carrying
                                // name, image_url, effect_url and effect_video_url. If any key is
                                // missing, getString throws and the JSONException catch abandons
                                // the whole load, leaving the current lists in place.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                final ArrayList<String> newNames = new ArrayList<>();
                                final ArrayList<String> newImageUrls = new ArrayList<>();
                                final ArrayList<String> newEffectUrls = new ArrayList<>();
                                final ArrayList<String> newEffectVideoUrls = new ArrayList<>();
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject itemJSONObject = jsonArray.getJSONObject(i);
                                    String name = itemJSONObject.getString("name");
                                    String imageUrl = itemJSONObject.getString("image_url");
                                    String effectUrl = itemJSONObject.getString("effect_url");
                                    String effectVideoUrl = itemJSONObject.getString("effect_video_url");
                                    newNames.add(name);
                                    newImageUrls.add(imageUrl);
                                    newEffectUrls.add(effectUrl);
                                    newEffectVideoUrls.add(effectVideoUrl);
                                }
                                try {
                                    // The lists and views are updated on the UI thread only. A
                                    // detached fragment returns null from getActivity(), the
                                    // exception is swallowed and the parsed data is dropped.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            replaceData(newNames, newImageUrls, newEffectUrls, newEffectVideoUrls);
                                            adapter.setTitles(names);
                                            adapter.setImageUrls(imageUrls);
                                            // Zero parsed entries, as from an empty "data" array,
                                            // show the empty tip even though the file itself was
                                            // not empty.
                                            if (names.size()<=0) {
                                                recyclerView.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            } else {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            } catch (JSONException e) {
                            }
                        }
                    } else {
                        // Download branch for an empty or missing cache. The thread ends at once
                        // without an activity, because the network check and the toast both need a
                        // context.
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (ConfigUtils.isNetworkAvailable(activity)) {
                            // OkGo queues the request and calls onSuccess asynchronously, so this
                            // thread finishes right after. No failure handler exists here, so a
                            // failed request keeps the empty tip from loadData.
                            OkGo.get("http://203.0.113.10/video_editor/template/festival.txt").execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String dataStr = response.body().toString();
                                    if (dataStr!=null) {
                                        try {
                                            // Saving the raw body before parsing means the next
                                            // resume takes the cache branch and reads this text
                                            // rather than downloading.
                                            FileIOUtils.writeFileFromString(filePath, dataStr);
                                            JSONObject jsonObject = new JSONObject(dataStr);
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                            final ArrayList<String> newNames = new ArrayList<>();
                                            final ArrayList<String> newImageUrls = new ArrayList<>();
                                            final ArrayList<String> newEffectUrls = new ArrayList<>();
                                            final ArrayList<String> newEffectVideoUrls = new ArrayList<>();
                                            for (int i=0; i<jsonArray.length(); i++) {
                                                JSONObject itemJSONObject = jsonArray.getJSONObject(i);
                                                String name = itemJSONObject.getString("name");
                                                String imageUrl = itemJSONObject.getString("image_url");
                                                String effectUrl = itemJSONObject.getString("effect_url");
                                                String effectVideoUrl = itemJSONObject.getString("effect_video_url");
                                                newNames.add(name);
                                                newImageUrls.add(imageUrl);
                                                newEffectUrls.add(effectUrl);
                                                newEffectVideoUrls.add(effectVideoUrl);
                                            }
                                            try {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        replaceData(newNames, newImageUrls, newEffectUrls, newEffectVideoUrls);
                                                        adapter.setTitles(names);
                                                        adapter.setImageUrls(imageUrls);
                                                        if (names.size()<=0) {
                                                            recyclerView.setVisibility(View.GONE);
                                                            emptyView.setVisibility(View.VISIBLE);
                                                        } else {
                                                            recyclerView.setVisibility(View.VISIBLE);
                                                            emptyView.setVisibility(View.GONE);
                                                        }
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                            // Runs only when writing, parsing and posting the
                                            // update all succeeded without throwing. onDestroy
                                            // measures the three-day age from this stamp.
                                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong(timeKey, System.currentTimeMillis()).apply();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        } else {
                            // Offline, the user just sees a short toast; nothing is loaded and the
                            // empty tip from loadData stays visible.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCompat.makeText(activity, "No network", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

}
