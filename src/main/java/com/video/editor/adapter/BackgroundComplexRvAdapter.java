/*
 * Supplies the background picker's list: position 0 is a single row holding a horizontal colour
 * list and an add-image button, and every later position shows one picture from assets/background.
 * Clicks are forwarded to three listeners set by the host. The colour row reads its listener when
 * a click happens. The blur and bitmap listeners are copied into each picture holder when it is
 * created, so they must be set before the list first lays out.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backgrounds to put behind a cut-out video: a first row of colours with a button that picks a
 * photo, then the video's frame blurred (position 1) and the pictures of assets/background.
 */
public class BackgroundComplexRvAdapter extends RecyclerView.Adapter<TypeAbstractViewHolder> {
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; only position
     * 0 is TYPE_COLORS.
     */
    private static final int TYPE_COLORS = 1, TYPE_PICTURE = 2;
    private final Context context;
    /** The asset of each cell after the colour row, the blur's own picture first. */
    private final List<String> pictures = new ArrayList<>();
    private OnBgColorAddClickListener onBgColorAddClickListener;
    private OnBlurItemClickListener onBlurItemClickListener;
    private OnBitmapItemClickListener onBitmapItemClickListener;

    public BackgroundComplexRvAdapter(Context context) {
        this.context = context;
        try {
            String[] names = context.getAssets().list("background");
            // Sorting fixes which asset lands at each position, e.g. names {b.jpg, a.jpg} put
            // a.jpg at position 1 and b.jpg at position 2.
            Arrays.sort(names);
            for (String name : names) {
                pictures.add("background/" + name);
            }
        } catch (IOException e) {
        }
    }

    public void setOnBgColorAddClickListener(OnBgColorAddClickListener listener) {
        onBgColorAddClickListener = listener;
    }

    public void setOnBlurItemClickListener(OnBlurItemClickListener listener) {
        onBlurItemClickListener = listener;
    }

    public void setOnBitmapItemClickListener(OnBitmapItemClickListener listener) {
        onBitmapItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_COLORS : TYPE_PICTURE;
    }

    @Override
    public int getItemCount() {
        // One extra cell for the colour row; with no assets the list holds only that row.
        return 1 + pictures.size();
    }

    @Override
    public TypeAbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_COLORS) {
            return new ColorRowHolder(inflater.inflate(R.layout.item_bg_colors, parent, false));
        }
        BgBlurAndBitmapRvHolder holder = new BgBlurAndBitmapRvHolder(context, inflater.inflate(R.layout.item_bg_picture, parent, false));
        // The listeners are copied now, not at bind time, so a holder created before a setter call
        // keeps the earlier value.
        holder.setOnBlurItemClickListener(onBlurItemClickListener);
        holder.setOnBitmapItemClickListener(onBitmapItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(TypeAbstractViewHolder holder, int position) {
        // Position 0 gets null because the colour row ignores its data; position p gets pictures[p
        // - 1], e.g. position 1 gets the first sorted asset.
        holder.bindData(position == 0 ? null : pictures.get(position - 1), position);
    }

    private class ColorRowHolder extends TypeAbstractViewHolder {
        ColorRowHolder(View itemView) {
            super(context, itemView);
            RecyclerView colors = itemView.findViewById(R.id.bg_colors);
            colors.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            BackgroundColorAdapter adapter = new BackgroundColorAdapter(context);
            // The field is read inside the lambda, so the listener may be set after the row is
            // built.
            adapter.setOnColorItemClickListener(color -> onBgColorAddClickListener.onBgColorAddClick(color));
            colors.setAdapter(adapter);
            itemView.findViewById(R.id.bg_add_image).setOnClickListener(v -> onBgColorAddClickListener.onBgImageAddClick());
        }

        /**
         * Nothing to bind: the row's content is built once in the constructor and does not depend
         * on position.
         */
        @Override
        public void bindData(Object data, int position) {
        }
    }

    public interface OnBgColorAddClickListener {
        void onBgColorAddClick(int color);

        void onBgImageAddClick();
    }

    public interface OnBlurItemClickListener {
        void onBlurItemClick(int type);
    }

    public interface OnBitmapItemClickListener {
        void onBitmapItemClick(Bitmap bitmap, String url);
    }
}
