/*
 * Shows a list of folders, each row with a cover thumbnail, a name and an item count, and passes
 * taps to a listener. onBindViewHolder first picks the list that feeds a row: the first row uses
 * the shared ImageSingleSelectorUtils.favoriteImages list instead of its folder's images and shows
 * the album text and favorite tag. It then writes the count text and loads the first entry's
 * thumbnail with Glide. A click stores the row's position in selectedPosition, redraws every row
 * and hands the row's Folder to the listener set through setOnFolderSelectListener.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.SaveBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.ImageSingleSelectorUtils;

import java.util.ArrayList;

public class ProductionFolderAdapter extends RecyclerView.Adapter<ProductionFolderAdapter.ViewHolder> {
    private ArrayList<Folder> folders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the last tapped row; it starts from the constructor argument only when
     * showAllFolders is true, otherwise 0, and each click overwrites it.
     */
    private int selectedPosition = 0;
    private OnFolderSelectListener folderSelectListener;
    /**
     * Read only in the constructor, where it decides whether the caller's selectedPosition is
     * kept.
     */
    private boolean showAllFolders;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params from the XML are applied.
        View view = inflater.inflate(R.layout.single_adapter_folder, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Folder folder = folders.get(position);
        final ArrayList<Image> images;
        // Row 0 is the favorites row, so its count and cover come from the shared favorites list
        // even though its name still comes from folders.get(0).
        if (position == 0) {
            images = ImageSingleSelectorUtils.favoriteImages;
            holder.albumTextLayout.setVisibility(View.VISIBLE);
            holder.favoriteTagView.setVisibility(View.VISIBLE);
        } else {
            images = folder.getImages();
            holder.albumTextLayout.setVisibility(View.GONE);
            holder.favoriteTagView.setVisibility(View.GONE);
        }
        holder.folderNameView.setText(folder.getName());
        // A null or empty list takes the else branch, which shows the none_picture text and blanks
        // the cover.
        if (images != null && !images.isEmpty()) {
            // Exactly one item uses the singular string; any larger count uses more_picture, e.g.
            // 3 items give "3 " followed by that string.
            if (images.size() == 1) {
                holder.folderSizeView.setText(images.size() + " " + context.getResources().getString(R.string.single_picture));
                try {
                    // From Android 10 (Q) on, the path is turned into a content Uri first, picked
                    // by whether SaveBitmapUtils.isImage calls it an image or a video; older
                    // versions hand Glide the raw path. DiskCacheStrategy.NONE keeps these covers
                    // out of Glide's disk cache.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (SaveBitmapUtils.isImage(images.get(0).getPath())) {
                            Glide.with(context)
                                    .load(SaveBitmapUtils.getImageContentUri(context, images.get(0).getPath()))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .a(R.drawable.ic_image_thumb_default)
                                    .into(holder.imageView);
                        } else {
                            Glide.with(context)
                                    .load(SaveBitmapUtils.getVideoContentUri(context, images.get(0).getPath()))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .a(R.drawable.ic_video_thumb_default)
                                    .into(holder.imageView);
                        }
                    } else {
                        if (SaveBitmapUtils.isImage(images.get(0).getPath())) {
                            Glide.with(context)
                                    .load(images.get(0).getPath())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .a(R.drawable.ic_image_thumb_default)
                                    .into(holder.imageView);
                        } else {
                            Glide.with(context)
                                    .load(images.get(0).getPath())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .a(R.drawable.ic_video_thumb_default)
                                    .into(holder.imageView);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // Multi-item rows load the first entry without the default thumbnail drawable, and
                // below Q one call serves images and videos alike.
                holder.folderSizeView.setText(images.size() + " " + context.getResources().getString(R.string.more_picture));
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (SaveBitmapUtils.isImage(images.get(0).getPath())) {
                            Glide.with(context)
                                    .load(SaveBitmapUtils.getImageContentUri(context, images.get(0).getPath()))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.imageView);
                        } else {
                            Glide.with(context)
                                    .load(SaveBitmapUtils.getVideoContentUri(context, images.get(0).getPath()))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.imageView);
                        }
                    } else {
                        Glide.with(context)
                                .load(images.get(0).getPath())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.imageView);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            holder.folderSizeView.setText(context.getResources().getString(R.string.none_picture));

            // Clearing the bitmap stops a recycled holder from still showing the cover of the row
            // it last displayed.
            holder.imageView.setImageBitmap(null);
        }
        // The listener is replaced on every bind and holds the Folder of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not taken from the bind-time
                // argument, because rows can move after binding; it is -1 (NO_POSITION) if the row
                // is being removed.
                selectedPosition = holder.getAdapterPosition();
                // A full refresh rebinds every visible row.
                notifyDataSetChanged();
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelect(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null folder list shows as zero rows instead of failing.
        return folders == null ? 0 : folders.size();
    }

    /**
     * Caches the row's child views so each bind skips the findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView folderNameView;
        TextView folderSizeView;
        LinearLayout albumTextLayout;
        ImageView favoriteTagView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            folderNameView = (TextView) view.findViewById(R.id.tv_folder_name);
            folderSizeView = (TextView) view.findViewById(R.id.tv_folder_size);
            albumTextLayout = (LinearLayout) view.findViewById(R.id.album_text);
            favoriteTagView = (ImageView) view.findViewById(R.id.favorite_tag);
        }
    }

    /**
     * The list is stored as passed, so later changes to it show only after a notify call.
     */
    public ProductionFolderAdapter(Context context, ArrayList<Folder> folders, boolean showAllFolders, int selectedPosition) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        this.showAllFolders = showAllFolders;
        if (this.showAllFolders) {
            this.selectedPosition = selectedPosition;
        } else {
            this.selectedPosition = 0;
        }
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.folderSelectListener = listener;
    }

    /**
     * Receives the Folder bound to the tapped row.
     */
    public interface OnFolderSelectListener {
        void onFolderSelect(Folder folder);
    }
}
