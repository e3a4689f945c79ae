/*
 * Stand-in for PagerGridLayoutManager (com.gcssloop.widget, not served): only what the app calls.
 * Lays items out as pages of rows x columns side by side (a horizontal grid, one span per row) and
 * tells the listener which page shows when the scroll stops.
 */
package com.gcssloop.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PagerGridLayoutManager extends GridLayoutManager {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int mRows;
    private final int mColumns;
    private PageListener mPageListener;
    private int mPage = -1;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        // A horizontal GridLayoutManager with one span per row fills each column top to bottom, so
        // a page's items run column by column, where the library places them row by row.
        super(null, rows, orientation == HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        mRows = rows;
        mColumns = columns;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (mPageListener != null) {
            int perPage = mRows * mColumns;
            mPageListener.onPageSizeChanged((state.getItemCount() + perPage - 1) / perPage);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && mPageListener != null) {
            int page = Math.max(findFirstCompletelyVisibleItemPosition(), 0) / (mRows * mColumns);
            if (page != mPage) {
                mPage = page;
                mPageListener.onPageSelect(page);
            }
        }
    }

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
