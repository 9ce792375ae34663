/*
 * Feeds the crop strip a single item view sized and filled from the first MusicInfo. getItemCount
 * is fixed at one, so onBindViewHolder reads only index 0. addMusicInfo appends and notifies a
 * change at the new index, which refreshes that one item when the first info arrives.
 * recycleBitmaps frees every held thumbnail and drops the references to it.
 */
package com.hw.photomovie.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.hw.photomovie.R;

import java.util.ArrayList;
import java.util.List;

public class MusicCropRvAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private String tag = this.getClass().getName();
    private int currentPosition;
    private List<MusicInfo> musicInfos = new ArrayList<>();
    private int itemHeight;

    public MusicCropRvAdapter(Context context, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemCount() {
        // Fixed at one regardless of how many infos were added.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoHolder(inflater.inflate(R.layout.music_thumb_item_layout, viewGroup, false));
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        VideoHolder videoHolder = (VideoHolder) holder;
        currentPosition = i;
        // thumbLayout must be the item's root view, since its params are cast to
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) videoHolder.thumbLayout.getLayoutParams();
        lp.topMargin = ConvertUtils.dp2px(5f);
        // With no info at this index, only the top margin changes and the inflated defaults
        // remain.
        if ((musicInfos.size() - 1) >= i) {
            lp.width = musicInfos.get(i).getWidth();
            videoHolder.thumbLayout.setLayoutParams(lp);

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) videoHolder.thumbImage.getLayoutParams();
            videoHolder.thumbImage.setLayoutParams(lp2);

            videoHolder.thumbImage.setImageBitmap(musicInfos.get(i).getThumb());

            // Hides the thumbnail when PermissionUtils.isGranted returns true for this permission string.
            if (PermissionUtils.isGranted(new String[]{"android.permission.RECORD_AUDIO"})) {
                videoHolder.thumbImage.setVisibility(View.GONE);
            } else {
                videoHolder.thumbImage.setVisibility(View.VISIBLE);
            }
        }
    }


    public void clearMusicInfos() {
        musicInfos.clear();
    }

    public void addMusicInfo(MusicInfo info) {
        musicInfos.add(info);
        // For the first info the index is 0, the one item the adapter exposes.
        notifyItemChanged(musicInfos.size() - 1);
    }

    /**
     * Only non-null, not yet recycled bitmaps are recycled. Nulling the field afterwards lets a
     * later bind pass null rather than a recycled bitmap.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < musicInfos.size(); i++) {
            if (musicInfos.get(i).getThumb() != null &&
                    !musicInfos.get(i).getThumb().isRecycled()) {
                musicInfos.get(i).getThumb().recycle();
                musicInfos.get(i).setThumb((Bitmap) null);

            }
        }
    }


    public final class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;
        public FrameLayout thumbLayout;

        VideoHolder(View v) {
            super(v);
            thumbImage = (ImageView) v.findViewById(R.id.thumb);
            thumbLayout = (FrameLayout) v.findViewById(R.id.thumb_layout);
        }
    }

}
