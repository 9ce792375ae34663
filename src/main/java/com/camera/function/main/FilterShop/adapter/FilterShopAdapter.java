/*
 * A RecyclerView adapter that draws each filter group in one of three states (free to get,
 * downloading, ready to apply) and passes taps to a single listener. Download state lives in two
 * places. The first is each group's downloading flag, which this adapter only ever clears. The
 * second is the in-memory downloaded set together with a preference read on every bind. Each state
 * change redraws the whole list.
 */
package com.camera.function.main.FilterShop.adapter;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.camera.function.main.FilterShop.FilterGroupInfo;
import com.camera.function.main.FilterShop.FilterShopModel;
import com.camera.s9.camera.R;
import com.edit.editlibrary.RecyclingTransitionView;

import java.util.HashSet;

// The shop's filter groups: get (download) a group, then use it. A group is downloaded once its
// flag (categoryPath) is 1 in the default preferences or it finished downloading here.
public class FilterShopAdapter extends RecyclerView.Adapter<FilterShopAdapter.Holder> {
    private final Activity activity;
    private final FilterShopModel model;
    /**
     * Categories finished while this adapter lives; kept only in memory, so a new adapter relies
     * on the preference flag alone.
     */
    private final HashSet<String> downloaded = new HashSet<>();
    /**
     * May be null; both click handlers then do nothing, and the free tap does not redraw its row.
     */
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(RecyclingTransitionView view, FilterGroupInfo filterGroupInfo);

        void onFilterApplied(String filterName);
    }

    public FilterShopAdapter(Activity activity, FilterShopModel model) {
        this.activity = activity;
        this.model = model;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks flag as done and clears downloading on every group whose categoryPath equals it, so
     * groups that share a path all switch together.
     */
    public void setDownloaded(String flag) {
        downloaded.add(flag);
        for (FilterGroupInfo info : model.groups) {
            if (info.categoryPath.equals(flag)) {
                info.downloading = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every in-progress flag; groups already downloaded still show apply, because that
     * state comes from the set and the preferences.
     */
    public void resetDownloadState() {
        for (FilterGroupInfo info : model.groups) {
            info.downloading = false;
        }
        notifyDataSetChanged();
    }

    public void onNetworkUnavailable() {
        resetDownloadState();
    }

    public void onNetworkAvailable() {
        // Only redraws the list; it does not restart any download.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_filter_effect_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FilterGroupInfo info = model.groups.get(position);
        // Downloaded wins: when both flags hold, only apply shows. The preference lookup runs on
        // every bind, on the main thread.
        boolean isDownloaded = downloaded.contains(info.categoryPath)
                || PreferenceManager.getDefaultSharedPreferences(activity).getInt(info.categoryPath, 0) == 1;
        holder.name.setText(info.categoryName + " · " + info.size);
        holder.background.setImageResource(R.drawable.ic_store_filter);
        // Exactly one control shows. Downloading but not downloaded shows the progress view;
        // neither flag shows free; downloaded shows apply.
        holder.download.setVisibility(info.downloading && !isDownloaded ? View.VISIBLE : View.GONE);
        holder.free.setVisibility(!info.downloading && !isDownloaded ? View.VISIBLE : View.GONE);
        holder.apply.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        // The listeners are set again on every bind, capturing this position's info, so a recycled
        // holder never acts for an old group.
        holder.free.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the row's progress view for the listener to drive, then redraws this row
                // so it picks up any downloading flag set in the meantime.
                listener.onItemClick(holder.download, info);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.apply.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFilterApplied(info.categoryName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return model.groups.size();
    }

    /**
     * Caches the row's views once, so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView background, free, apply;
        final TextView name;
        final RecyclingTransitionView download;

        Holder(View view) {
            super(view);
            background = view.findViewById(R.id.background);
            name = view.findViewById(R.id.text_name);
            download = view.findViewById(R.id.download);
            free = view.findViewById(R.id.free);
            apply = view.findViewById(R.id.apply);
        }
    }
}
