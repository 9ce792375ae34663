/*
 * Pads the thumbnail strip with leftSpacing before the first item and rightSpacing after the last,
 * judged by the itemCount the caller sets. Middle items get no offset. itemCount has to match the
 * adapter for the last item to be found.
 */
package com.hw.photomovie.crop;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MusicCropThumbSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int leftSpacing;
    private int rightSpacing;
    private int itemCount;

    public void setLeftSpacing(int leftSpacing) {
        this.leftSpacing = leftSpacing;
    }

    public void setRightSpacing(int rightSpacing) {
        this.rightSpacing = rightSpacing;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // A lone item gets both paddings. With itemCount 0, the NO_POSITION value -1 equals
        // itemCount - 1 and takes the right padding.
        if (position == 0 && itemCount == 1) {
            outRect.left = leftSpacing;
            outRect.right = rightSpacing;
        } else if (position == 0) {
            outRect.left = leftSpacing;
            outRect.right = 0;
        } else if (position == itemCount - 1) {
            outRect.left = 0;
            outRect.right = rightSpacing;
        }
    }

}
