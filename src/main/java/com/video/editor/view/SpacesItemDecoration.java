/*
 * Gives each item of a multi-column RecyclerView offsets taken from four named gaps in a map. The
 * side gaps are split by column so that adjacent items share one gap between them. The reverse
 * flag decides which edge row gets top spacing and whether bottom spacing is set.
 */
package com.video.editor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private HashMap<String, Integer> spaceValues;
    private boolean reverseLayout;

    public SpacesItemDecoration(int spanCount, HashMap<String, Integer> spaceValues, boolean reverseLayout) {
        this.spanCount = spanCount;
        this.spaceValues = spaceValues;
        this.reverseLayout = reverseLayout;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount; // item column

        if (reverseLayout) {
            // Mirror of the other branch: with spanCount 3 and 30px gaps, columns 0, 1, 2 get left
            // 30, 20, 10 and right 10, 20, 30, so the outer edges also receive the full gap.
            outRect.left = spaceValues.get("left_space") - spaceValues.get("left_space") * column / spanCount;
            outRect.right = spaceValues.get("right_space") * (column + 1) / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spaceValues.get("top_space");
            }
            outRect.bottom = spaceValues.get("bottom_space"); // item bottom

        } else {
            // With spanCount 3 and 30px gaps, columns 0, 1, 2 get left 0, 10, 20 and right 20, 10,
            // 0, so the outer edges stay flush and each inner gap totals 30.
            outRect.left = spaceValues.get("left_space") * column / spanCount;
            outRect.right = spaceValues.get("right_space") - spaceValues.get("right_space") * (column + 1) / spanCount;


            if (position >= spanCount) {
                outRect.top = spaceValues.get("top_space"); // item top
            }
        }
    }
}
