/*
 * Lists online sound effects and, when a row is tapped, either hands it to the host for playback
 * at once, if its file already sits in the app's external music folder, or first downloads it
 * there from the current effect group's remote folder. Row state is held by the adapter, not by
 * each item: one selected index, one playing index, a loading flag, a usable flag and a download
 * percent, which only the selected row draws. Downloads are submitted to a five-thread pool and
 * sent through OkGo, each tagged with the selected index so a tap on another row can cancel it by
 * that tag. Results reach the host through OnItemClickEvent, so setOnItemClickListener must be
 * called before any tap, and shutdownExecutor once the adapter is done.
 */
package com.base.common.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.R;
import com.base.common.UI.MarqueeTextView;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.LongToTimeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnlineMusicEffectItemAdapter extends RecyclerView.Adapter<OnlineMusicEffectItemAdapter.ViewHolder>{
    /**
     * Backing list, stored by reference from the constructor or setAudios; it must be non-null
     * because getItemCount reads its size.
     */
    private ArrayList<Audios> audios   = new ArrayList<>();
    private OnItemClickEvent listener;
    private Context context;
    /**
     * True while the selected row's file is being fetched; together with isUsable it picks what
     * the selected row draws, and both are shared by all rows.
     */
    private boolean isLoading = false;
    private boolean isUsable = false;
    /**
     * Last download percent, 0 to 100 for a normal transfer, shown only on the selected row while
     * isLoading is true.
     */
    private int progress = 0;
    /**
     * Runs each download task; at most five such tasks run at the same time.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * -1 means no row; the same index is the OkGo tag given to that row's request.
     */
    private int selectedPosition = -1; // 用于追踪选中项的位置
    /**
     * -1 until a file is first reported for playback; passed to onItemPlay as the previous row.
     */
    private int playingPosition = -1; // 用于追踪播放项的位置
    /**
     * Joined into the request path as is, so it must be set before any download starts.
     */
    private String effectGroup;

    public OnlineMusicEffectItemAdapter(ArrayList<Audios> audios,Context mContext){
        this .audios=audios;
        this.context = mContext;
    }
    /**
     * Replaces the list and redraws all rows; selectedPosition and playingPosition keep their
     * values, so they may point at different items in the new list.
     */
    public void setAudios(ArrayList<Audios> audios) {
        this.audios = audios;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; it only affects downloads started after this call.
     */
    public void setEffectGroup(String effectGroup){
        this.effectGroup = effectGroup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.online_music_item_layout,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        holder.titleView.setText(audios.get(position).getTitle());
        holder.durationView.setText(LongToTimeUtils.formatTime(audios.get(position).getDuration()) + "    " + audios.get(position).getAlbum() );
        if (audios.get(position).isPlaying()) {
            holder.playPauseView.setImageResource(R.drawable.ic_music_pause); // 设置暂停图标
        } else {
            holder.playPauseView.setImageResource(R.drawable.ic_music_play); // 设置播放图标
        }

        // Only the selected row reads the shared flags. The isUsable check runs last and decides
        // playPauseView: loading (true, false) shows spinner and percent with no buttons; ready
        // (false, true) shows play and use; failed (false, false) shows neither.
        if (position == selectedPosition) {
            if (isLoading) {
                holder.loadingView.setVisibility(View.VISIBLE);// 显示加载动画
                holder.loadingView.start();
                holder.loadingText.setVisibility(View.VISIBLE);
                holder.loadingText.setText(String.valueOf(progress) + "%");
                holder.playPauseView.setVisibility(View.GONE);// 隐藏操作按钮
            } else {
                holder.loadingView.stop();
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingText.setVisibility(View.GONE);
                holder.playPauseView.setVisibility(View.VISIBLE);
            }
            if (isUsable) {
                holder.useView.setVisibility(View.VISIBLE);
                holder.playPauseView.setVisibility(View.VISIBLE);
            } else {
                holder.useView.setVisibility(View.GONE);
                holder.playPauseView.setVisibility(View.GONE);
            }
        } else {
            holder.playPauseView.setVisibility(View.VISIBLE); // 显示播放/暂停按钮
            // Rows are recycled, so every other row clears any use button or spinner left from an
            // earlier selection.
            holder.useView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingText.setVisibility(View.GONE);
        }

        // Marks the row selected without a redraw or a cancel, then hands the position to the
        // host; this call has no guard, so the listener must be set.
        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                listener.onItemUse(position);
            }
        });

        // The item title is the file name both on disk and in the request path, so the tap either
        // reports a cached file or starts fetching it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // catch below then ends the click with no state changed.
                    File musicDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "music");
                    // A title that resolves outside the music folder stops the tap here, before
                    // any field is touched.
                    if (!isInsideFolder(musicDir, audios.get(position).getTitle())) {
                        return;
                    }
                    // Moving to another row cancels the request tagged with the previous
                    // selection; on the first tap that tag is -1.
                    if (selectedPosition != position) {
                        OkGo.getInstance().cancelTag(selectedPosition);
                    }
                    selectedPosition = position;
                    String filePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "music" + File.separator + audios.get(position).getTitle();
                    // Cached file: report it with the previous playing row, then record this row
                    // as playing; no redraw is issued here.
                    if (FileUtils.isFileExists(filePath)) {
                        isLoading = false;
                        isUsable = true;
                        listener.onItemPlay(position,playingPosition);
                        playingPosition = position; // 更新播放项的位置
                    } else {
                        // Missing file: mark the row as loading and fetch it; progress callbacks
                        // redraw the row with its percent.
                        isLoading = true;
                        isUsable = false;
                        startDownload(position, audios.get(position).getTitle());
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * Compares canonical paths. With base /x/music, name "a.mp3" gives /x/music/a.mp3, which
     * starts with "/x/music/", so true; "../b.mp3" gives /x/b.mp3, so false. A null name or an
     * IOException while resolving also gives false.
     */
    private static boolean isInsideFolder(File base, String name) {
        if (name == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * position is the row reported on success; title names both the remote file and the saved
     * file.
     */
    private void startDownload(int position, final String title) {
        // When another row was playing, the request tagged with it is cancelled and the shared
        // percent starts over; when selected and playing match, progress keeps its last value.
        if (selectedPosition != playingPosition){
            OkGo.getInstance().cancelTag(playingPosition);
            progress = 0;
        }
        // 提交任务到线程池，避免创建新线程的开销
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The tag is selectedPosition as read when this task runs on a pool thread, which
                // is the value a later tap's cancelTag matches.
                GetRequest<File> getRequest = OkGo.<File>get("http://203.0.113.10/video_editor/music/effects/" + effectGroup + "/" + title)
                        .tag(selectedPosition);

                // Saves into the music folder under title, the same path the click handler checks
                // for a cached copy.
                getRequest.execute(new FileCallback(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "music", title) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // 下载成功
                        if (response.isSuccessful()) {
                            // Only a successful response marks the row ready and reports it,
                            // passing the old playingPosition as lastPosition before replacing it;
                            // every row is then redrawn.
                            isLoading = false;
                            isUsable = true;
                            listener.onItemPlay(position,playingPosition);
                            playingPosition = position;
                            notifyDataSetChanged();
                        }
                    }

                    // Removes any file at music/title, the path the click handler checks. While its
                    // row is still selected, it also clears both flags and redraws, so the row shows
                    // no spinner, use button or play button; a download cancelled by a click on
                    // another row leaves that row's flags alone.
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        try {
                            // 处理下载失败的资源释放
                            if (response.body() != null) {
                                FileUtils.delete(response.body()); // 删除临时下载文件
                            }
                            if (position == selectedPosition) {
                                isLoading = false;
                                isUsable = false;
                                notifyDataSetChanged();
                            }
                            // 也可以在这里添加额外的失败处理逻辑
                            File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "music" + File.separator + title);
                            if (file.exists()) {
                                file.delete();
                            }
                        }catch (Exception e){}

                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Float math avoids long division, which would give 0 until the end: 512
                        // of 2048 bytes gives 0.25 * 100 = 25.
                        int percent = Math.round(progress.currentSize * 1.0F / progress.totalSize * 1.0F * 100);
                        OnlineMusicEffectItemAdapter.this.progress = percent;
                        // Only the selected row is redrawn for each step, and it reads the shared
                        // percent.
                        notifyItemChanged(selectedPosition);
                        long downloadedSize = progress.currentSize; // 已下载大小
                        long totalSize = progress.totalSize; // 文件总大小
                    }
                });
            }
        });
    }

    // 在适配器不再使用时，记得关闭线程池
    public void shutdownExecutor() {
        // Once shut down, the pool refuses new tasks, so no later download can start; tasks
        // already queued still run.
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up each row view once per inflated layout, so binding a recycled row reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        MarqueeTextView titleView;
        TextView durationView,useView,loadingText;
        ImageView playPauseView;
        LinearLayout itemLayout;
        RotateLoading loadingView;
        ViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title);
            durationView = view.findViewById(R.id.tv_duration);
            playPauseView = view.findViewById(R.id.play_pause);
            useView = view.findViewById(R.id.tv_use);
            itemLayout = view.findViewById(R.id.ll_audio_item);
            loadingView = view.findViewById(R.id.loading_image);
            loadingText = view.findViewById(R.id.loading_text);
        }
    }

    /**
     * Item 各种点击事件的监听
     */
    public interface OnItemClickEvent{
        /**
         * Position of the row whose use button was tapped; it has just become selectedPosition.
         */
        void onItemUse(int position);
        /**
         * position is the row now ready to play; lastPosition is the row reported before it, or -1
         * if none.
         */
        void onItemPlay(int position,int lastPosition);
    }

    public void setOnItemClickListener(OnItemClickEvent listener){
        this.listener = listener;
    }

    /**
     * No row then draws the shared flags and the next onItemPlay gets -1; running downloads are
     * not cancelled, and isLoading, isUsable and progress keep their values.
     */
    public void resetSelection() {
        selectedPosition = -1; // 重置选中项
        playingPosition = -1; // 重置播放状态
        notifyDataSetChanged(); // 通知数据变动
    }
}
