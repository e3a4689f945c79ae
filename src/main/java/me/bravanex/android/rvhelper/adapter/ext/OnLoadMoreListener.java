/*
 * Scroll listener that checks only when scrolling stops and the adapter is a DelegateAdapter. Data
 * rows take positions 0 to dataCount - 1, so the footer sits at dataCount, and onLoadMore fires
 * once that position is visible. The check runs again each time the list comes to rest, so
 * subclasses only implement onLoadMore.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 加载更多监听，配合 {@link DelegateAdapter}(enableLoadMore = true) 使用：
 * 列表停止滚动时FootView可见且处于加载中状态，则回调 {@link #onLoadMore()}
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getAdapter() instanceof DelegateAdapter)) {
            return;
        }
        DelegateAdapter adapter = (DelegateAdapter) recyclerView.getAdapter();
        int dataCount = adapter.getAdapter().getItemCount();
        // Only a list with data and a footer row (the count is one more than the data) can load
        // more; status rows and a list without a footer never do.
        if (dataCount == 0 || adapter.getItemCount() <= dataCount || adapter.getStatus() != Status.NONE
                || !adapter.canLoadMore()) {
            return;
        }
        // With 10 data rows the footer is at position 10: a last visible position of 10 triggers
        // loading, while 9 does not.
        if (findLastVisibleItemPosition(recyclerView.getLayoutManager()) >= dataCount) {
            onLoadMore();
        }
    }

    private int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span and the largest one counts;
            // NO_POSITION remains when no position is visible.
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Any other layout manager gives NO_POSITION (-1), which never reaches a positive
        // dataCount, so such lists never load more.
        return RecyclerView.NO_POSITION;
    }

    /**
     * 加载下一页
     */
    public abstract void onLoadMore();
}
