/*
 * Shows a four-column grid of animation files that come from a zip archive, downloaded from one
 * fixed address and extracted on the device. When the activity is created, the fragment checks for
 * the extracted folder. If it exists, the files are listed; if not, a download panel is shown
 * instead. Tapping the panel opens a progress dialog and starts the download. The response is
 * copied into zipDir, progress is posted to the main thread, and after a 200 ms delay the archive
 * is extracted into unzipDir, the grid is filled and a "dismiss_download_icon" broadcast is sent.
 * Two flags are shared across these steps: downloading blocks a second tap while a transfer runs,
 * and downloaded decides which view is visible when the fragment is shown again.
 */
package com.video.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.GridSpacingItemDecoration;
import com.base.common.utils.VideoProgressDialog;
import com.base.common.utils.ZipUtils;
import com.camera.function.main.ui.CameraApplication;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.video.editor.adapter.NetAnimationListAdapter;
import com.video.editor.cool.R;
import com.video.editor.util.HttpUtil;
import com.video.editor.util.ProgressResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NetAnimationPagerFragment extends Fragment implements View.OnClickListener  {

    /**
     * Downloaded archives are written here under the app's external files directory. The path is
     * resolved once, when the class loads, through the CameraApplication instance.
     */
    public static final String zipDir = CameraApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "netanimation_zip";
    /**
     * Each archive is extracted here. A subfolder named after the archive, minus ".zip", is what
     * isDownloaded and loadLocalList look for.
     */
    public static final String unzipDir = CameraApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "CoolVideoEditor" + File.separator + "netanimation_unzip";

    private Context context;
    private GridLayoutManager gridLayoutManager;
    private NetAnimationListAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private RelativeLayout downloadButtonLayout, downloadLayout;
    private TextView downloadText;

    private OnNetAnimationListItemClickListener itemClickListener;
    /**
     * Passed to the adapter through setType; the value 2 also changes the root view's background
     * in initViews.
     */
    private int pagerType = 3;
    /**
     * Used when the framework recreates the fragment; pagerType is then restored from the
     * arguments in onCreate.
     */
    public NetAnimationPagerFragment() {
    }

    /**
     * pagerType is also kept in the arguments, which onCreate reads back when the framework
     * recreates the fragment through the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public NetAnimationPagerFragment(int pagerType) {
        this.pagerType = pagerType;
        Bundle args = new Bundle();
        args.putInt("pagerType", pagerType);
        setArguments(args);
    }

    public static NetAnimationPagerFragment newInstance(int pagerType) {
        return new NetAnimationPagerFragment(pagerType);
    }

    /**
     * Set from isDownloaded in onActivityCreated, and set to true only at the end of a successful
     * unzipAndShow; onHiddenChanged reads it.
     */
    private boolean downloaded = false;
    /**
     * True from the start of startDownload until onFailure or the finally block of onResponse, so
     * onClick ignores taps while a transfer is running.
     */
    boolean downloading;
    VideoProgressDialog progressDialog;
    /**
     * Lets the download callback hand progress updates and the unzip step to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Returns the text after the last '/', so "a/b/c.zip" gives "c.zip". With no slash,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    final String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
    private void startDownload(final String url) {
        downloading = true;
        HttpUtil.downloadFile(url, progressListener, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloading = false;
                // Unlike the other dialog updates, this one runs directly in the callback rather
                // than being posted through mainHandler.
                progressDialog.dismiss();
                progressDialog.setProgress(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[4096];
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The total is the response's declared length; each percentage below is
                    // computed against it.
                    long total = response.body().contentLength();
                    File file = new File(zipDir);
                    if (!file.exists())
                        file.mkdirs();
                    // The file is named after the last URL segment, so a repeated download
                    // overwrites the earlier archive.
                    file = new File(file, getFileName(url));
                    fos = new FileOutputStream(file);

                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Truncated percentage of bytes copied so far; for example, 2048 of 8192
                        // bytes gives 25. One Runnable is posted per 4096-byte chunk read.
                        int progress = (int) (sum * 1.0f / total * 100);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(progress);
                            }
                        });
                    }
                    // Posted before the stream is flushed here and closed in finally; it runs on
                    // the main thread 200 ms later, then closes the dialog.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unzipAndShow(url);
                            progressDialog.dismiss();
                            progressDialog.setProgress(0);
                        }
                    }, 200);
                    fos.flush();
                } catch (Exception e) {
                    // A read cut off midway schedules no unzip, so the dialog is closed here.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            progressDialog.setProgress(0);
                        }
                    });
                } finally {
                    // Runs on every path out of the copy loop; errors from closing either stream
                    // are ignored.
                    downloading = false;
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                        }

                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                }
            }
        });
    }

    /**
     * The adapter is created only once and survives view recreation. Each call rebinds it to the
     * current RecyclerView. Item clicks go to itemClickListener, so setItemClickListener must be
     * called before the user taps an item.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new NetAnimationListAdapter(context);
        }
        adapter.setType(pagerType);
        adapter.setOnItemClickListener(new NetAnimationListAdapter.OnNetAnimationListItemClickListener() {
            @Override
            public void onItemClick(String path, boolean isAnimation, Bitmap thumb) {
                itemClickListener.onItemClick(path, isAnimation, thumb);
            }
        });

        recyclerView.setAdapter(adapter);
        int spacing = ConvertUtils.dp2px(10.0F);
        // Four columns with 10 dp spacing, matching the span count of the GridLayoutManager set in
        // initViews.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, false));
    }

    private void bindClickListeners() {
        downloadLayout.setOnClickListener(this);
    }

    /**
     * Must run after onCreateView has set rootView; bindClickListeners and initAdapter both depend
     * on the views found here.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_net_animation);
        gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        downloadButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_button);
        downloadLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download);
        downloadText = (TextView) rootView.findViewById(R.id.tv_download);
        if (pagerType == 2) {
            rootView.setBackgroundColor(Color.parseColor("#00B0C4DE"));
        }
    }

    private boolean isDownloaded(String url) {
        try {
            // The folder name is the file name up to ".zip", so "c.zip" checks for unzipDir/c. A
            // name without ".zip" makes indexOf return -1, substring throws, and the result is
            // false.
            boolean exist = (new File(unzipDir + File.separator + getFileName(url).substring(0, getFileName(url).indexOf(".zip")))).exists();
            return exist;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Any exception, from extraction or from a view already released, is swallowed. In that case
     * downloaded stays false and the views keep their current visibility.
     */
    final void unzipAndShow(String url) {
        try {
            ZipUtils.unzipFile(zipDir + File.separator + getFileName(url), unzipDir);

            // Uses the same folder naming rule as isDownloaded, so a later launch finds these
            // files.
            String checkFolder = getFileName(url).substring(0, getFileName(url).indexOf(".zip"));
            List<File> files = FileUtils.listFilesInDir(unzipDir + File.separator + checkFolder);
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                paths.add(files.get(i).getAbsolutePath());
            }
            adapter.setData(paths);
            adapter.notifyDataSetChanged();
            downloadLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            downloaded = true;
            // Sent through LocalBroadcastManager, so only receivers inside this app registered for
            // this action get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_download_icon"));

        } catch (Exception ex) {
        }


    }

    /**
     * Both the label and the dialog are updated on the main thread, because the callers post here
     * through mainHandler.
     */
    final void showProgress(int value) {
        if (downloadText != null) {
            downloadText.setText(value + "%");
        }
        Message msg = progressHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = value;
        progressHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Values above 100 are clamped to 100.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    if (progressDialog != null) {
                        if (msg.arg1 <= 100)
                            progressDialog.setProgress(msg.arg1);
                        else
                            progressDialog.setProgress(100);
                    }
                    break;
            }
        }
    };
    /**
     * Handed to HttpUtil, but its onProgress ignores the updates; the shown percentage comes from
     * the copy loop in onResponse instead.
     */
    private ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
        }
    };

    /**
     * Lists an archive that was already extracted, without unzipping again. Unlike unzipAndShow it
     * has no try block, so failures reach the caller's catch.
     */
    private void loadLocalList(String url) {
        String checkFolder = getFileName(url).substring(0, getFileName(url).indexOf(".zip"));
        List<File> files = FileUtils.listFilesInDir(unzipDir + File.separator + checkFolder);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            paths.add(files.get(i).getAbsolutePath());
        }
        adapter.setData(paths);
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnNetAnimationListItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The steps run in order inside one try. An exception skips everything after it, including
        // creating the dialog that onClick later shows.
        try {
            initViews();
            bindClickListeners();
            initAdapter();
            downloaded = isDownloaded("https://cdn.example/video_editor/lottie_animate/mobilo.zip");
            if (downloaded) {
                loadLocalList("https://cdn.example/video_editor/lottie_animate/mobilo.zip");
                downloadLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // The dialog is not cancelable, so it closes only through the dismiss calls in the
            // download paths.
            progressDialog = new VideoProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading, please wait ...");
            progressDialog.setProgress(0);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter and for LocalBroadcastManager in unzipAndShow.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_download) {
            // A second tap during a download does nothing; the flag is cleared only when the
            // transfer ends.
            if (!downloading) {
                try {
                    progressDialog.show();
                    progressDialog.setProgress(0);
                    // The button stays hidden after this tap; the label starts at 0% and is then
                    // updated by showProgress.
                    downloadButtonLayout.setVisibility(View.GONE);
                    downloadText.setText("0%");
                    startDownload("https://cdn.example/video_editor/lottie_animate/mobilo.zip");
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the key is missing, the field keeps its current value, which is the default 3 for
            // the no-arg constructor.
            pagerType = getArguments().getInt("pagerType", pagerType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.net_animation_pager_fragment_layout, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter outlives the view and is released only when the fragment itself is
            // destroyed.
            adapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the fragment does not hold the old hierarchy. The adapter
        // is kept, and initAdapter reattaches it when a new view is built.
        super.onDestroyView();
        if (downloadText != null) {
            downloadText = null;
        }
        if (downloadButtonLayout != null) {
            downloadButtonLayout = null;
        }
        if (downloadLayout != null) {
            downloadLayout = null;
        }
        if (gridLayoutManager != null) {
            gridLayoutManager = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (rootView != null) {
            rootView = null;
        }
    }

    /**
     * When shown again, visibility follows the downloaded flag set in onActivityCreated or by
     * unzipAndShow.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (downloaded) {
                downloadLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Receives the path, the isAnimation flag and the thumbnail exactly as the adapter reports
     * them for a tapped item.
     */
    public interface OnNetAnimationListItemClickListener {
        void onItemClick(String path, boolean isAnimation, Bitmap thumb);
    }
}
