/*
 * Gives every grid cell the same inset on all four sides, so neighbouring cells end up two insets
 * apart and outer cells one inset from the edge.
 */
package com.vs98.tsapp.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A small even gap around each cell of a media grid. */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpaceDecoration(Context context) {
        // This is 2 dp rounded to the nearest pixel; at density 1.5 it is 3.0 + 0.5, truncated to
        // 3 px.
        space = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
