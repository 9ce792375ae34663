/*
 * Renders a row of tab titles with at most one highlighted. selectedPosition starts at 0, so the
 * first title is selected before any tap. A tap moves the selection, rebinds every row and then
 * calls the listener with the position. setSelectedPosition does the same without calling the
 * listener.
 */
package com.video.editor.themetemplate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

import java.util.ArrayList;

public class ThemeTemplateTitleAdapter extends RecyclerView.Adapter<ThemeTemplateTitleAdapter.ViewHolder> {

    private ArrayList<String> titles = new ArrayList<>();

    private OnTitleItemClickEvent itemClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.template_title);
        }
    }

    public interface OnTitleItemClickEvent {
        public void onTitleClick(int position);
    }

    public ThemeTemplateTitleAdapter() {

    }

    /**
     * Position of the highlighted tab; each bind compares it with the row's position to choose
     * between the selected and plain backgrounds.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ThemeTemplateTitleAdapter.ViewHolder holder, final int position) {

        // A catch around the bind swallows any exception, for example a position beyond the end of
        // titles, and leaves the row as it was last bound.
        try {

            holder.title.setText(titles.get(position));
            // The listener is set on the title view itself and reuses the position captured when
            // this row was bound.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the position and calling notifyDataSetChanged before the listener
                    // runs means the old tab loses its highlight and the new one gains it in the
                    // same refresh.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if(itemClickListener != null) {
                        itemClickListener.onTitleClick(position);
                    }
                }
            });

            // Both branches set a background, so a recycled holder never keeps the previous row's
            // highlight.
            if(selectedPosition == position) {
                holder.title.setBackgroundResource(R.drawable.item_tab_select_bg);
            }else {
                holder.title.setBackgroundResource(R.drawable.item_tab_bg);
            }

        }catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public ThemeTemplateTitleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.themetemplate_title_item, viewGroup, false);
        ThemeTemplateTitleAdapter.ViewHolder vh = new ThemeTemplateTitleAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * Setting titles does not notify the adapter; getItemCount reflects the new list on the next
     * refresh.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public void setOnItemClickListener(OnTitleItemClickEvent itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
}
