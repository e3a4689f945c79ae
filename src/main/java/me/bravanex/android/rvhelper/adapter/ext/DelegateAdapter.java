/*
 * Wraps another adapter and adds rows of its own. While the wrapped adapter has no items, it shows
 * one state row chosen by mStatus (loading, empty or error). When the wrapped adapter has items
 * and load-more is enabled, it appends one footer row after them. getItemCount, getItemViewType
 * and getItemId all branch on the wrapped item count the same way, so they must change together.
 * Holders of the added rows implement DelegateViewHolder and are kept from the wrapped adapter's
 * callbacks. All other positions pass through unchanged, since added rows never come before data
 * rows.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.bravanex.android.rvhelper.R;
import me.bravanex.android.rvhelper.adapter.OnErrorClickListener;

/**
 * <pre>
 *         desc   : 为你的Adapter提供LoadingView，ErrorView，EmptyView，MoreDataView，的一种管理方式
 * </pre>
 */
public class DelegateAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {

    /**
     * The view types below must not equal any type the wrapped adapter returns, or
     * onCreateViewHolder would build an added row for that data row.
     */
    private static final int NONE_ID       = 554;
    private static final int LOADING_ID   = 555;
    private static final int EMPTY_ID     = 556;
    private static final int ERROR_ID     = 557;
    private static final int MORE_DATA_ID = 558;

    private static final int NONE_TYPE       = 665;
    private static final int LOADING_TYPE   = 666;
    private static final int EMPTY_TYPE     = 667;
    private static final int ERROR_TYPE     = 668;
    private static final int MORE_DATA_TYPE = 669;

    private T mAdapter;

    private int mEmptyLayoutResId      = R.layout.rvhelper_adapter_default_empty;
    private int mLoadingLayoutResId     = R.layout.rvhelper_adapter_default_loading;
    private int mErrorLayoutResId      = R.layout.rvhelper_adapter_default_error;
    private int mLoadMoreLayoutResId   = R.layout.rvhelper_adapter_default_foot_view;

    /**
     * Shown only while the wrapped adapter is empty. getItemCount resets it to NONE whenever that
     * adapter has items.
     */
    private Status        mStatus         = Status.NONE;

    /**
     * The footer from the most recently created footer holder, which the more* methods update
     * directly. It is null until that first holder is created.
     */
    private BaseFootView       mFootView;
    /**
     * Starts as LOADING, so canLoadMore is true until moreFail or moreComplete changes it.
     */
    private LoadMoreStatus     mLoadMoreStatus = LoadMoreStatus.LOADING;
    private boolean            mEnableLoadMore;

    private OnErrorClickListener  mOnErrorClickListener;
    private OnFailRetryListener mOnFailRetryListener;

    public DelegateAdapter(@NonNull T adapter) {
        this(adapter, false);
    }

    /**
     * @param adapter        目标adapter
     * @param enableLoadMore 是否开启加载更多
     */
    public DelegateAdapter(@NonNull T adapter, boolean enableLoadMore) {
        this.mAdapter        = adapter;
        this.mEnableLoadMore = enableLoadMore;
    }

    public T getAdapter() {
        return mAdapter;
    }

    Status getStatus() {
        return mStatus;
    }

    /**
     * 是否可以加载更多
     */
    public boolean canLoadMore() {
        return mLoadMoreStatus == LoadMoreStatus.LOADING;
    }

    /**
     * 是否为占满一行的位置（状态视图或FootView），true为占满一行
     */
    public boolean isGridRow(int lastVisibleItem) {
        final int wrapperItemCount = mAdapter.getItemCount();
        // Example: with 10 wrapped items, position 10 (the footer) gives true and 9 gives false.
        // With no items, every position is a state row, so the result is true.
        return wrapperItemCount <= 0 || lastVisibleItem >= wrapperItemCount;
    }

    public void setOnErrorClickListener(@NonNull OnErrorClickListener onErrorClickListener) {
        this.mOnErrorClickListener = onErrorClickListener;
    }

    public void setOnFailRetryListener(@NonNull OnFailRetryListener failRetryListener) {
        this.mOnFailRetryListener = failRetryListener;
    }

    /**
     * 自定义Error布局
     */
    public void setErrorLayout(@LayoutRes int errorLayoutResId) {
        this.mErrorLayoutResId = errorLayoutResId;
    }

    /**
     * 自定义加载布局
     */
    public void setLoadingLayout(@LayoutRes int loadingLayoutResId) {
        this.mLoadingLayoutResId = loadingLayoutResId;
    }

    /**
     * 自定义Empty布局
     */
    public void setEmptyLayout(@LayoutRes int emptyLayoutResId) {
        this.mEmptyLayoutResId = emptyLayoutResId;
    }

    /**
     * 自定义FootView布局，根布局需要是{@link BaseFootView}
     */
    public void setFootViewLayout(@LayoutRes int footViewLayoutResId) {
        this.mLoadMoreLayoutResId = footViewLayoutResId;
    }

    /**
     * 设置为加载中状态，同时刷新视图
     */
    public void loading() {
        // A repeated call with the same status skips the full refresh. The status is visible only
        // while the wrapped adapter is empty.
        if (mStatus != Status.LOADING) {
            mStatus = Status.LOADING;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置为empty状态，同时刷新视图
     */
    public void empty() {
        if (mStatus != Status.EMPTY) {
            mStatus = Status.EMPTY;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置为error状态，同时刷新视图
     */
    public void error() {
        if (mStatus != Status.ERROR) {
            mStatus = Status.ERROR;
            notifyDataSetChanged();
        }
    }

    /**
     * 加载更多失败
     */
    public void moreFail() {
        mLoadMoreStatus = LoadMoreStatus.FAIL;
        // The state is stored even before a footer exists. onCreateViewHolder applies it to the
        // next footer through setFootViewStatus.
        if (mEnableLoadMore && mFootView != null) {
            mFootView.mLoadingView.setVisibility(View.INVISIBLE);
            mFootView.mNoMoreDataView.setVisibility(View.INVISIBLE);
            mFootView.mFailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 没有更多数据了
     */
    public void moreComplete() {
        mLoadMoreStatus = LoadMoreStatus.NO_MORE_DATA;
        if (mEnableLoadMore && mFootView != null) {
            mFootView.mLoadingView.setVisibility(View.INVISIBLE);
            mFootView.mNoMoreDataView.setVisibility(View.VISIBLE);
            mFootView.mFailView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 切换为加载更多中状态
     */
    public void moreLoading() {
        mLoadMoreStatus = LoadMoreStatus.LOADING;
        if (mEnableLoadMore && mFootView != null) {
            mFootView.mLoadingView.setVisibility(View.VISIBLE);
            mFootView.mNoMoreDataView.setVisibility(View.INVISIBLE);
            mFootView.mFailView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 状态视图和FootView的Holder都实现了{@link DelegateViewHolder}，
     * 这类Holder的绑定、回收等回调不会转发给目标adapter
     */
    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NONE_TYPE) {
            View view = new View(parent.getContext());
            return new DefaultHolder(view);
        }

        if (viewType == LOADING_TYPE) {
            View view = getView(parent, mLoadingLayoutResId);
            return new LoadingHolder(view);
        }

        if (viewType == EMPTY_TYPE) {
            View view = getView(parent, mEmptyLayoutResId);
            return new EmptyHolder(view);
        }

        if (viewType == ERROR_TYPE) {
            View view = getView(parent, mErrorLayoutResId);
            return new ErrorHolder(view, mOnErrorClickListener);
        }

        if (viewType == MORE_DATA_TYPE) {
            // The cast needs the footer layout's root to be a BaseFootView, or it throws
            // ClassCastException. Each new footer holder replaces the footer the more* methods
            // update.
            mFootView                = (BaseFootView) getView(parent, mLoadMoreLayoutResId);
            LoadMoreHolder loadMoreHolder = new LoadMoreHolder(mFootView);
            loadMoreHolder.setFootViewStatus(mLoadMoreStatus);
            loadMoreHolder.setFailRetryListener(mOnFailRetryListener);
            return loadMoreHolder;
        }

        // Every other type belongs to the wrapped adapter.
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    private View getView(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holder为DelegateViewHolder时不做处理
        if (!(holder instanceof DelegateViewHolder)) {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (!(holder instanceof DelegateViewHolder)) {
            mAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override public int getItemCount() {
        final int wrapperItemCount = mAdapter.getItemCount();
        // 用来处理当数据为空或error时显示的布局，总条目为1
        if (wrapperItemCount == 0) {
            // Example: with no items, error() makes the count 1. Before any status call it is 0.
            return mStatus != Status.NONE ? 1 : 0;
        }

        // Side effect: having data clears the state. If the data is later cleared, the list shows
        // nothing until loading(), empty() or error() is called again.
        mStatus = Status.NONE;
        // Example: 10 items with load-more enabled gives 11, and position 10 is the footer.
        return mEnableLoadMore ? wrapperItemCount + 1 : wrapperItemCount;
    }

    @Override public int getItemViewType(int position) {
        // 数据为空时按状态显示Loading/Empty/Error，超出数据的位置为FootView
        final int wrapperItemCount = mAdapter.getItemCount();
        if (wrapperItemCount == 0) {
            // NONE has no case here, so it falls through to NONE_TYPE.
            switch (mStatus) {
                case LOADING:
                    return LOADING_TYPE;
                case EMPTY:
                    return EMPTY_TYPE;
                case ERROR:
                    return ERROR_TYPE;
            }

            return NONE_TYPE;
        }

        // Only reachable with load-more enabled, since otherwise getItemCount stops at the wrapped
        // count.
        if (position >= wrapperItemCount) {
            return MORE_DATA_TYPE;
        }

        return mAdapter.getItemViewType(position);
    }

    @Override public long getItemId(int position) {
        final int wrapperItemCount = mAdapter.getItemCount();
        if (wrapperItemCount == 0) {
            switch (mStatus) {
                case LOADING:
                    return LOADING_ID;
                case EMPTY:
                    return EMPTY_ID;
                case ERROR:
                    return ERROR_ID;
            }

            return NONE_ID;
        }

        if (position >= wrapperItemCount) {
            return MORE_DATA_ID;
        }

        return mAdapter.getItemId(position);
    }

    @Override public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof DelegateViewHolder)) {
            mAdapter.onViewRecycled(holder);
        }
    }

    @Override public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof DelegateViewHolder)) {
            return mAdapter.onFailedToRecycleView(holder);
        }
        // Added rows get RecyclerView's default answer.
        return super.onFailedToRecycleView(holder);
    }

    @Override public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof DelegateViewHolder)) {
            mAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof DelegateViewHolder)) {
            mAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Attaching to and detaching from the RecyclerView always go to the wrapped adapter, with
        // no holder check.
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
