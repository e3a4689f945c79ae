/*
 * Footer with three overlapping children for the loading, failed and no-more-data states, each
 * built by a subclass hook. Because the children are stacked and centred, a caller switches state
 * by changing visibility alone. DelegateAdapter does that switching directly through the
 * package-visible fields.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 加载更多的FootView，包含加载中、加载失败、没有更多数据三个居中显示的子视图
 */
public abstract class BaseFootView extends FrameLayout {

    View mLoadingView;
    View mFailView;
    View mNoMoreDataView;

    public BaseFootView(@NonNull Context context) {
        super(context);
        // Every constructor runs init, so all three child fields are set before any caller can
        // read them.
        init();
    }

    public BaseFootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseFootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The creation hooks run inside the superclass constructor, before a subclass's own field
     * initialisers, so they must not depend on subclass fields.
     */
    private void init() {
        mLoadingView    = onCreateLoadingView(LayoutInflater.from(getContext()), this);
        mFailView       = onCreateLoadFailView(LayoutInflater.from(getContext()), this);
        mNoMoreDataView = onCreateNoMoreDataView(LayoutInflater.from(getContext()), this);
        addView(mLoadingView);
        addView(mFailView);
        addView(mNoMoreDataView);

        // Centring has to follow addView, because addView converts each child's params to
        // FrameLayout params, which setCenter casts to.
        setCenter(mLoadingView);
        setCenter(mFailView);
        setCenter(mNoMoreDataView);

        mLoadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps hidden children measured, so the footer keeps the
        // height of its tallest child across state changes.
        mFailView.setVisibility(View.INVISIBLE);
        mNoMoreDataView.setVisibility(View.INVISIBLE);
    }

    private void setCenter(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
    }

    /**
     * @return loading view
     */
    protected abstract View onCreateLoadingView(LayoutInflater inflater, ViewGroup parent);

    /**
     * @return load fail view
     */
    protected abstract View onCreateLoadFailView(LayoutInflater inflater, ViewGroup parent);

    /**
     *
     * @return no more data view
     */
    protected abstract View onCreateNoMoreDataView(LayoutInflater inflater, ViewGroup parent);
}
