/*
 * Base for view holders that bind an untyped data object at a position; the context argument is
 * accepted but not kept.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder of one of BackgroundComplexRvAdapter's kinds of cell, bound to its data and position.
 */
public abstract class TypeAbstractViewHolder extends RecyclerView.ViewHolder {
    public TypeAbstractViewHolder(Context context, View itemView) {
        super(itemView);
    }

    public abstract void bindData(Object data, int position);
}
