/*
 * Shows a two-column staggered grid of travel theme templates, backed by a JSON file cached in the
 * app's external files directory. Each resume calls loadData, which on a background thread either
 * parses the non-empty cache or, when the cache is empty or absent, downloads the JSON, writes it
 * to the cache and parses that. Parsed entries fill four parallel lists on the UI thread, the
 * adapter gets titles and image URLs, and a click passes all four values at that index to the
 * preview activity. A download stamps its time in default shared preferences, and onDestroy
 * deletes the cache once that stamp is more than three days old.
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

/**
 * Receives clicks from ThemeTemplateItemAdapter through onItemClick, and the adapter position is
 * used as the index into the parallel lists below.
 */
public class TravelFragment extends Fragment implements ThemeTemplateItemAdapter.OnItemClickEvent {

    private View rootView;
    private RecyclerView recyclerView;
    private ThemeTemplateItemAdapter adapter;
    /**
     * Absolute path of the cached travel JSON; it is set in onActivityCreated and read by loadData
     * and onDestroy, so those rely on it having been set first.
     */
    private String dataFilePath;

    /**
     * Preference key holding the currentTimeMillis of the last download whose body parsed;
     * onDestroy measures the cache's age from it.
     */
    public final String loadDataTimeKey="load_online_data_time";
    /**
     * titles, imageUrls, effectUrls and effectVideoUrls are parallel: index i in each comes from
     * element i of the JSON "data" array, and replaceData always refills all four together so
     * their sizes stay equal.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> effectUrls = new ArrayList<>();
    private ArrayList<String> effectVideoUrls = new ArrayList<>();
    /**
     * Shown instead of the grid whenever the cache is empty or the parsed list has no entries.
     */
    private TextView emptyTipsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_template_list,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creating an empty file here means the cache exists after the first start, so loadData
        // uses the file length, not its existence, to choose between reading the cache and
        // downloading.
        dataFilePath= getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator+ "Themetemplate"+File.separator+"travel.json";
        if (!FileUtils.isFileExists(dataFilePath)){
            FileUtils.createOrExistsFile(dataFilePath);
        }

        emptyTipsView=(TextView)rootView.findViewById(com.video.editor.R.id.nodata_tips);

        recyclerView=(RecyclerView)rootView.findViewById(com.camera.s9.camera.R.id.recyclerview);
        adapter=new ThemeTemplateItemAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Two columns scrolling vertically; items of different heights are packed without aligning
        // rows.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

        // Keys read by SpacesItemDecoration; only 10dp on the left and right of each item,
        // converted to pixels for the current screen density.
        HashMap<String,Integer> spaceMargin=new HashMap<String, Integer>();
        spaceMargin.put("top_space", ConvertUtils.dp2px((float)0));
        spaceMargin.put("bottom_space",ConvertUtils.dp2px((float)0));
        spaceMargin.put("left_space",ConvertUtils.dp2px((float)10));
        spaceMargin.put("right_space",ConvertUtils.dp2px((float)10));
        SpacesItemDecoration decoration=new SpacesItemDecoration(2,spaceMargin,true);
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onItemClick(int position) {
        // Any exception, such as a position past the end of the lists, is caught and ignored, so
        // the click then does nothing.
        try{
            Intent intent=new Intent(getActivity(), ThemeTemplatePreviewActivity.class);
            intent.putExtra("theme_template_title",titles.get(position));
            intent.putExtra("theme_template_image_url",imageUrls.get(position));
            intent.putExtra("theme_template_effect_url",effectUrls.get(position));
            intent.putExtra("theme_template_effect_video_url",effectVideoUrls.get(position));
            startActivity(intent);
            // Plays the activity_in animation for the incoming preview and no animation for this
            // screen.
            getActivity().overridePendingTransition(com.example.doodle.R.anim.activity_in,0);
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
        // Reloading on every resume picks up a cache written by an earlier download, or retries
        // the download after returning with network available.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // Defaults to 0 when no download was ever recorded, so the difference below is the
            // whole current time and the cache is deleted.
            long loadOnlineDataTime= PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(loadDataTimeKey,0);
            // 259200000 ms is 3 × 24 × 60 × 60 × 1000, three days; a stamp 4 days old gives about
            // 345600000, deletes the file, and the next start downloads again.
            if ((System.currentTimeMillis()-loadOnlineDataTime)>259200000L){
                FileUtils.delete(dataFilePath);
            }
        }catch (Exception e){
        }
    }

    /**
     * Called only inside runOnUiThread in loadData, so the lists read by onItemClick are changed
     * on the main thread.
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

    private void loadData(){
        try{
            // Measured once and captured by the thread, so the visibility choice below and the
            // read-or-download choice inside the thread see the same length.
            final long count=new File(dataFilePath).length();

            // With the empty file created on first start, the empty tip stays visible until a
            // download result arrives.
            if (FileUtils.isFileExists(dataFilePath)&& count>0){
                recyclerView.setVisibility(View.VISIBLE);
                emptyTipsView.setVisibility(View.GONE);

            }else {
                recyclerView.setVisibility(View.GONE);
                emptyTipsView.setVisibility(View.VISIBLE);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Non-empty cache is parsed; an empty or missing file falls through to the
                    // network branch.
                    if (FileUtils.isFileExists(dataFilePath) && count>0){
                        String fs_ret= FileIOUtils.readFile2String(dataFilePath);

                        if (fs_ret!=null){
                            try {
                                // Expects an object with a "data" array whose elements each carry
                                // the four string keys; getString throws on a missing key, which
                                // abandons the whole parse and leaves the lists as they were.
                                JSONArray jsonArray=new JSONObject(fs_ret).getJSONArray("data");
                                final ArrayList<String> newTitles=new ArrayList<>();
                                final ArrayList<String> newImageUrls=new ArrayList<>();
                                final ArrayList<String> newEffectUrls=new ArrayList<>();
                                final ArrayList<String> newEffectVideoUrls=new ArrayList<>();
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);

                                    String name=jsonObject.getString("name");
                                    String image_url=jsonObject.getString("image_url");
                                    String effect_url=jsonObject.getString("effect_url");
                                    String effect_video_url=jsonObject.getString("effect_video_url");

                                    newTitles.add(name);
                                    newImageUrls.add(image_url);
                                    newEffectUrls.add(effect_url);
                                    newEffectVideoUrls.add(effect_video_url);
                                }

                                try{
                                    // Parsing happens off the main thread; only the list swap and
                                    // view updates are posted to the UI thread. If the fragment is
                                    // detached, getActivity returns null and the resulting
                                    // exception is swallowed.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            replaceData(newTitles, newImageUrls, newEffectUrls, newEffectVideoUrls);
                                            // The adapter receives only titles and image URLs; the
                                            // two effect URLs are used only when a click opens the
                                            // preview.
                                            adapter.setTitles(titles);
                                            adapter.setImageUrls(imageUrls);

                                            // An empty "data" array hides the grid again even
                                            // though the cache file itself is non-empty.
                                            if (titles.size()<=0){
                                                recyclerView.setVisibility(View.GONE);
                                                emptyTipsView.setVisibility(View.VISIBLE);
                                            }else {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                emptyTipsView.setVisibility(View.GONE);
                                            }

                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }catch (Exception e){
                                }

                            }catch (JSONException e){
                            }
                        }


                    }else {

                        // Also reached after onDestroy deleted an old cache, since the missing
                        // file gives a length of 0.
                        final FragmentActivity activity=getActivity();
                        if (activity==null){
                            return;
                        }
                        if (ConfigUtils.isNetworkAvailable(activity)){
                            OkGo.get("http://203.0.113.10/video_editor/template/travel.txt").execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String ret= response.body().toString();
                                    if (ret!=null){
                                        try {
                                            // The body is cached before parsing, so a body that
                                            // fails to parse is still stored while no new
                                            // timestamp is written; the next onResume then reads
                                            // and fails on that cache, and onDestroy removes it
                                            // once the last stamp is over three days old or
                                            // absent.
                                            FileIOUtils.writeFileFromString(dataFilePath, ret);

                                            // Same parsing and UI posting as the cache branch,
                                            // applied to the freshly downloaded text.
                                            JSONArray jsonArray=new JSONObject(ret).getJSONArray("data");
                                            final ArrayList<String> newTitles=new ArrayList<>();
                                            final ArrayList<String> newImageUrls=new ArrayList<>();
                                            final ArrayList<String> newEffectUrls=new ArrayList<>();
                                            final ArrayList<String> newEffectVideoUrls=new ArrayList<>();
                                            for (int i=0;i<jsonArray.length();i++){
                                                JSONObject jsonObject=jsonArray.getJSONObject(i);

                                                String name=jsonObject.getString("name");
                                                String image_url=jsonObject.getString("image_url");
                                                String effect_url=jsonObject.getString("effect_url");
                                                String effect_video_url=jsonObject.getString("effect_video_url");

                                                newTitles.add(name);
                                                newImageUrls.add(image_url);
                                                newEffectUrls.add(effect_url);
                                                newEffectVideoUrls.add(effect_video_url);
                                            }

                                            try{
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        replaceData(newTitles, newImageUrls, newEffectUrls, newEffectVideoUrls);
                                                        adapter.setTitles(titles);
                                                        adapter.setImageUrls(imageUrls);

                                                        // Visibility is decided from the refilled titles
                                                        // list, so a download with no entries shows the
                                                        // empty tip.
                                                        if (titles.size()<=0){
                                                            recyclerView.setVisibility(View.GONE);
                                                            emptyTipsView.setVisibility(View.VISIBLE);
                                                        }else {
                                                            recyclerView.setVisibility(View.VISIBLE);
                                                            emptyTipsView.setVisibility(View.GONE);
                                                        }

                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }catch (Exception e){
                                            }

                                            //记录被加载的时间
                                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong(loadDataTimeKey,System.currentTimeMillis()).apply();

                                        }catch (Exception e){
                                        }
                                    }
                                }
                            });
                        }else {
                            // This branch runs on the background thread, so the toast is posted to
                            // the UI thread; the empty tip set earlier stays visible.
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

        }catch (Exception e){
        }
    }
}
