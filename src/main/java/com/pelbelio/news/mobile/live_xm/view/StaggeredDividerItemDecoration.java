/*
 * Computes per-cell offsets so that a staggered grid gets gaps of mSpace at both outer edges and
 * between columns. It adds mSpace below every cell, and above a cell only for the first mSpanCount
 * adapter positions. RecyclerView calls getItemOffsets once for each laid-out child.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps of the given pixels between and around the cells of a staggered grid of spanCount
 * columns.
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mSpanCount;

    public StaggeredDividerItemDecoration(Context context, int space, int spanCount) {
        mSpace = space;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = 0;
        // Without staggered-grid layout params the cell is treated as column 0.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Each column's left and right shares add up to mSpace between neighbours. With space 30
        // and 3 spans, column 0 gets left 30 and right 10, column 1 gets 20 and 20, and column 2
        // gets 10 and 30; that gives 30 at each edge and 10+20 between columns.
        outRect.left = mSpace - column * mSpace / mSpanCount;
        outRect.right = (column + 1) * mSpace / mSpanCount;
        outRect.top = parent.getChildAdapterPosition(view) < mSpanCount ? mSpace : 0;
        outRect.bottom = mSpace;
    }
}
