/*
 * Lists media folders as rows, each with a thumbnail of its first item, its name and a count line,
 * and reports the tapped folder to an OnFolderSelectListener. For row 0, onBindViewHolder takes
 * the items from the static ImageSingleSelectorUtils.imageList and shows the album text and
 * favourite tag. Other rows use the folder's own list and hide both views. Video or picture
 * wording is chosen by comparing the folder name with the all_videos string. A click stores the
 * row's position, rebinds every row and then calls the listener.
 */
package com.video.editor.gallery.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.SaveBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.editor.cool.R;
import com.video.editor.gallery.entry.Folder;
import com.video.editor.gallery.entry.Image;
import com.video.editor.gallery.utils.ImageSingleSelectorUtils;

import java.util.ArrayList;

public class ProductionFolderAdapter extends RecyclerView.Adapter<ProductionFolderAdapter.ViewHolder> {
    private LayoutInflater inflater;

    private ArrayList<Folder> folders;
    /**
     * frame(1000L) picks the video frame at 1000 microseconds. override(200,200) makes Glide
     * decode thumbnails at 200x200 rather than full size, and the placeholder shows until each
     * load completes.
     */
    private RequestOptions options = new RequestOptions();
    private boolean selectable;
    private Context context;
    /**
     * Written only by the click handler, which stores the row's position at click time.
     */
    private int selectedPosition;

    public interface OnFolderSelectListener {
        void onFolderSelected(Folder folder);
    }

    /**
     * Optional; a click still updates selectedPosition and rebinds the rows when it is null.
     */
    private OnFolderSelectListener listener;

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public ProductionFolderAdapter(Context context,
                                   ArrayList<Folder> folders, boolean selectable, int selectedPosition) {
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
        this.selectable = selectable;
        options
                .frame(1000L)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_video_thumb_default)
                .override(200,200);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.single_adapter_folder, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Folder folder = folders.get(position);

        ArrayList<Image> images = null;
        // Row 0 ignores folder.getImages() and counts the shared static list, so its count
        // reflects whatever imageList holds at bind time.
        if (position == 0) {
            images = ImageSingleSelectorUtils.imageList;
            holder.albumText.setVisibility(View.VISIBLE);
            holder.favoriteTag.setVisibility(View.VISIBLE);
        } else {
            images = folder.getImages();
            holder.albumText.setVisibility(View.GONE);
            holder.favoriteTag.setVisibility(View.GONE);
        }
        holder.folderName.setText(folder.getName());
        if (images != null && !images.isEmpty()) {
            // Exactly one item takes singular wording, e.g. "1 " plus single_video in the
            // all_videos folder. Seven items in another folder give "7 " plus more_picture.
            if(images.size() == 1){
                if(folder.getName().equals(context.getResources().getString(R.string.all_videos))){
                    holder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.single_video));
                }else{
                    holder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.single_picture));
                }
                // On Q and up the first item is loaded through an image or video content Uri
                // depending on isImage; below Q it is loaded by path. Any exception is swallowed,
                // so the count text set above still shows.
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        if(SaveBitmapUtils.isImage(images.get(0).getPath())){
                            Glide.with(context).applyDefaultRequestOptions(options).load(SaveBitmapUtils.getImageContentUri(context,images.get(0).getPath())).into(holder.thumb);
                        }else{
                            Glide.with(context).applyDefaultRequestOptions(options).load(SaveBitmapUtils.getVideoContentUri(context,images.get(0).getPath())).into(holder.thumb);
                        }
                    }else{
                        if(SaveBitmapUtils.isImage(images.get(0).getPath())){
                            Glide.with(context).applyDefaultRequestOptions(options).load(images.get(0).getPath()).into(holder.thumb);
                        }else{
                            Glide.with(context).applyDefaultRequestOptions(options).load(images.get(0).getPath()).into(holder.thumb);
                        }
                    }
                } catch (Exception e) {
                }
            }else{
                if(folder.getName().equals(context.getResources().getString(R.string.all_videos))){
                    holder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.more_video));
                }else{
                    holder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.more_picture));
                }
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        if(SaveBitmapUtils.isImage(images.get(0).getPath())){
                            Glide.with(context).applyDefaultRequestOptions(options).load(SaveBitmapUtils.getImageContentUri(context,images.get(0).getPath())).into(holder.thumb);
                        }else{
                            Glide.with(context).applyDefaultRequestOptions(options).load(SaveBitmapUtils.getVideoContentUri(context,images.get(0).getPath())).into(holder.thumb);
                        }
                    }else{
                        Glide.with(context).applyDefaultRequestOptions(options).load(images.get(0).getPath()).into(holder.thumb);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // With no items the row shows the none text and clears the thumbnail, so a recycled
            // row keeps no earlier folder's picture.
            if(folder.getName().equals(context.getResources().getString(R.string.all_videos))){
                holder.folderSize.setText(context.getResources().getString(R.string.none_video));
            }else{
                holder.folderSize.setText(context.getResources().getString(R.string.none_picture));
            }
            holder.thumb.setImageBitmap(null);
        }

        final View itemView = holder.itemView;
        if (itemView == null)
            return;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than using the bound position, which can go stale
                // after inserts or removals. It is NO_POSITION (-1) if the row has already been
                // removed.
                selectedPosition = holder.getAdapterPosition();
                // Rebinds every row before the listener is told.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFolderSelected(folder);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null folder list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    /**
     * Holds the row's five views, looked up once when the row is inflated.
     */
    static class ViewHolder
            extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView folderName;
        TextView folderSize;
        LinearLayout albumText;
        ImageView favoriteTag;

        public ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_image);
            folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            folderSize = (TextView) itemView.findViewById(R.id.tv_folder_size);
            albumText = (LinearLayout) itemView.findViewById(R.id.album_text);
            favoriteTag = (ImageView) itemView.findViewById(R.id.favorite_tag);
        }
    }
}
