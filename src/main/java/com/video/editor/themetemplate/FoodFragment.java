/*
 * Shows a two-column grid of food theme templates, built from a JSON file cached in the app's
 * external files directory, and downloads that file when the cache is empty. onActivityCreated
 * must run first: it sets filePath, makes sure the file exists and connects the RecyclerView to a
 * ThemeTemplateItemAdapter. After that, every onResume calls loadData, which parses the "data"
 * array on a worker thread into four index-aligned lists and hands them to the UI thread. There,
 * replaceData refreshes the fields that the adapter also reads. A tap reads all four lists at the
 * same index to open the preview screen, and onDestroy deletes the cache once the last download is
 * more than three days old.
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

public class FoodFragment extends Fragment implements ThemeTemplateItemAdapter.OnItemClickEvent{

    private View rootView;
    private RecyclerView recyclerView;
    private ThemeTemplateItemAdapter adapter;
    /**
     * Preference key for the wall-clock time, in milliseconds, of the last successful download.
     * RecommendFragment uses the same key in the same default preferences, so a download in either
     * fragment resets the age that both onDestroy checks measure.
     */
    public final String dataTimeKey = "load_online_data_time";
    /**
     * titles, imageUrls, effectUrls and effectVideoUrls are parallel lists: entry i of each comes
     * from element i of the JSON "data" array. They therefore always have the same length and are
     * only changed together, through replaceData.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> effectUrls = new ArrayList<>();
    private ArrayList<String> effectVideoUrls = new ArrayList<>();
    private TextView noDataTips;
    /**
     * Absolute path of the cache file, set in onActivityCreated; loadData and onDestroy both read
     * it, so neither may run before that.
     */
    private String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept so that onActivityCreated can look up the empty tip and the list
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_template_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache lives in a "Themetemplate" folder under the app's external files directory. A
        // file created here is empty, so the first loadData takes the download branch, because it
        // needs a length above zero to read the cache.
        filePath = getActivity().getExternalFilesDir(null).getAbsolutePath() +File.separator+"Themetemplate"+File.separator+"food.json";
        if(! FileUtils.isFileExists(filePath)){
          FileUtils.createOrExistsFile(filePath);
        }

        noDataTips = rootView.findViewById(com.video.editor.R.id.nodata_tips);

        recyclerView = rootView.findViewById(com.camera.s9.camera.R.id.recyclerview);
        adapter = new ThemeTemplateItemAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Two spans match the 2 passed to SpacesItemDecoration and the half-screen thumbnail width
        // set in the adapter's ViewHolder; items get 10dp on the left and right and no top or
        // bottom space.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        HashMap<String, Integer> spaces = new HashMap<>();
        spaces.put("top_space", ConvertUtils.dp2px(0.0F));
        spaces.put("bottom_space", ConvertUtils.dp2px(0.0F));
        spaces.put("left_space", ConvertUtils.dp2px(10.0F));
        spaces.put("right_space", ConvertUtils.dp2px(10.0F));
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, spaces, true));
    }

    @Override
    public void onItemClick(int position) {
        try {
            // position is the adapter position passed from bindItem and indexes all four parallel
            // lists. Any exception, such as an index past the current list sizes, is swallowed and
            // no screen opens.
            Intent intent = new Intent(getActivity(), ThemeTemplatePreviewActivity.class);
            intent.putExtra("theme_template_title", titles.get(position));
            intent.putExtra("theme_template_image_url", imageUrls.get(position));
            intent.putExtra("theme_template_effect_url", effectUrls.get(position));
            intent.putExtra("theme_template_effect_video_url", effectVideoUrls.get(position));
            startActivity(intent);
            // Uses the activity_in animation for the incoming screen and none for the outgoing
            // one; it must follow startActivity to apply to that transition.
            getActivity().overridePendingTransition(com.example.doodle.R.anim.activity_in, 0);
        }catch (Exception e){
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen re-reads the
        // cache or retries the download while the file is still empty.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // A missing timestamp reads as 0, so the age becomes the whole current epoch time and
            // the cache is deleted whenever no download has been recorded.
            long last_load_online_data_time = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(dataTimeKey,0);
            final long now = System.currentTimeMillis();
            final long diff = now - last_load_online_data_time;
            // 3 * 24 * 3600 * 1000L is three days in milliseconds, 259,200,000, computed as a
            // long. For example, a download recorded 80 hours ago gives 288,000,000 ms, which is
            // over the limit, so the file is deleted. The next onActivityCreated then recreates it
            // empty, which forces a new download.
            if(diff > (3 * 24 * 3600 * 1000L)){
                FileUtils.delete(filePath);
            }
        }catch (Exception e){
        }
    }

    /**
     * Clears and refills the existing lists instead of assigning new ones, because after setTitles
     * and setImageUrls the adapter holds these same list objects. New objects would leave the
     * adapter reading the old data. Call this only on the UI thread, since the adapter reads these
     * lists while binding.
     */
    private void replaceData(ArrayList<String> newTitles, ArrayList<String> newImageUrls, ArrayList<String> newEffectUrls, ArrayList<String> newEffectVideoUrls){
        titles.clear();
        titles.addAll(newTitles);
        imageUrls.clear();
        imageUrls.addAll(newImageUrls);
        effectUrls.clear();
        effectUrls.addAll(newEffectUrls);
        effectVideoUrls.clear();
        effectVideoUrls.addAll(newEffectVideoUrls);
    }

    /**
     * Chooses between the cache and the network by the file's length: a non-empty file is parsed
     * locally, and an empty or missing one triggers a download that also refills the file.
     * Visibility is set at once from the same test, so the list or the empty tip shows before
     * parsing ends; it is set again when the data arrives.
     */
    private void loadData(){
        try {
            // File.length() returns 0 for a missing file, so count covers both the empty and the
            // absent case. It is read once here and reused by the worker thread.
            final long count = new File(filePath).length();

            if(FileUtils.isFileExists(filePath) && count > 0){
                recyclerView.setVisibility(View.VISIBLE);
                noDataTips.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.GONE);
                noDataTips.setVisibility(View.VISIBLE);
            }

            // Reading the file and parsing the JSON run off the main thread; every list and view
            // change is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(FileUtils.isFileExists(filePath) && count > 0){
                        final String json_string = FileIOUtils.readFile2String(filePath);
                        if(json_string == null){
                            return;
                        }

                        try {
                            final ArrayList<String> newTitles = new ArrayList<>();
                            final ArrayList<String> newImageUrls = new ArrayList<>();
                            final ArrayList<String> newEffectUrls = new ArrayList<>();
                            final ArrayList<String> newEffectVideoUrls = new ArrayList<>();
                            // Expects an object with a "data" array whose items each hold the
                            // strings name, image_url, effect_url and effect_video_url. getString
                            // throws JSONException if an item lacks one, which ends the parse and
                            // leaves the shown list unchanged.
                            JSONObject imageUrlObject = new JSONObject(json_string);
                            JSONArray imageUrlArray = imageUrlObject.getJSONArray("data");
                            for(int i = 0; i < imageUrlArray.length(); i++){
                                final JSONObject object = imageUrlArray.getJSONObject(i);
                                String title = object.getString("name");
                                String image_url = object.getString("image_url");
                                String effect_url = object.getString("effect_url");
                                String effect_video_url = object.getString("effect_video_url");
                                newTitles.add(title);
                                newImageUrls.add(image_url);
                                newEffectUrls.add(effect_url);
                                newEffectVideoUrls.add(effect_video_url);
                            }

                            try {
                                // getActivity() returns null once the fragment is detached; the
                                // exception this causes is caught below, and the parsed results
                                // are dropped.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        replaceData(newTitles, newImageUrls, newEffectUrls, newEffectVideoUrls);
                                        // Passing the field lists to the adapter makes both use
                                        // the same objects, so later replaceData calls reach the
                                        // adapter without calling these setters again. The effect
                                        // URLs stay only in this fragment, for onItemClick.
                                        adapter.setTitles(titles);
                                        adapter.setImageUrls(imageUrls);
                                        // An empty "data" array gives zero titles, which hides the
                                        // list and shows the no-data tip even though the file
                                        // exists.
                                        if(titles.size() > 0){
                                            recyclerView.setVisibility(View.VISIBLE);
                                            noDataTips.setVisibility(View.GONE);
                                        }else{
                                            recyclerView.setVisibility(View.GONE);
                                            noDataTips.setVisibility(View.VISIBLE);
                                        }
                                        // Needed after replaceData because the lists changed in
                                        // place, and the adapter has no other signal to rebind its
                                        // items.
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }catch (Exception e){
                            }
                        }catch (JSONException e){
                        }
                    }else{
                        // The activity is captured once here so that the no-network toast below
                        // can be posted from this worker thread.
                        final FragmentActivity activity = getActivity();
                        if(activity == null){
                            return;
                        }
                        if(ConfigUtils.isNetworkAvailable(activity)){
                            // The request runs asynchronously and onSuccess runs later. No failure
                            // callback is overridden, so a failed request leaves the empty tip
                            // showing until the next resume retries.
                            OkGo.get("http://203.0.113.10/video_editor/template/food.txt").execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    final String json_string = response.body().toString();
                                    if(json_string == null){
                                        return;
                                    }
                                    try{
                                        final ArrayList<String> newTitles = new ArrayList<>();
                                        final ArrayList<String> newImageUrls = new ArrayList<>();
                                        final ArrayList<String> newEffectUrls = new ArrayList<>();
                                        final ArrayList<String> newEffectVideoUrls = new ArrayList<>();
                                        // The raw body is written to the cache file before
                                        // parsing, so the next loadData finds a non-empty file and
                                        // reads it instead of downloading again.
                                        FileIOUtils.writeFileFromString(filePath, json_string);
                                        JSONObject imageUrlObject = new JSONObject(json_string);
                                        JSONArray imageUrlArray = imageUrlObject.getJSONArray("data");
                                        for(int i = 0; i < imageUrlArray.length(); i++){
                                            JSONObject object = imageUrlArray.getJSONObject(i);
                                            String title = object.getString("name");
                                            String image_url = object.getString("image_url");
                                            String effect_url = object.getString("effect_url");
                                            String effect_video_url = object.getString("effect_video_url");
                                            newTitles.add(title);
                                            newImageUrls.add(image_url);
                                            newEffectUrls.add(effect_url);
                                            newEffectVideoUrls.add(effect_video_url);
                                        }
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    replaceData(newTitles, newImageUrls, newEffectUrls, newEffectVideoUrls);
                                                    adapter.setTitles(titles);
                                                    adapter.setImageUrls(imageUrls);
                                                    if(titles.size() > 0){
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        noDataTips.setVisibility(View.GONE);
                                                    }else{
                                                        recyclerView.setVisibility(View.GONE);
                                                        noDataTips.setVisibility(View.VISIBLE);
                                                    }

                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }catch (Exception e){
                                        }

                                        // The timestamp is saved only after the body parsed
                                        // without an exception, and onDestroy measures the
                                        // three-day age from it.
                                        final long now = System.currentTimeMillis();
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong(dataTimeKey, now).apply();
                                    }catch (Exception e){
                                    }
                                }
                            });
                        }else{
                            // The toast is posted to the UI thread because this branch runs on the
                            // worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCompat.makeText(activity,"No network", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        }catch (Exception e){
        }
    }
}
