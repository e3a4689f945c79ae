/*
 * Stand-in for layoutmanagergroup's ViewPagerLayoutManager (com.dingmouren.layoutmanagergroup, not
 * served): only what the app calls. A linear layout manager whose items snap one page at a time and
 * that reports the first layout, the page that snaps in and the one that leaves.
 */
package com.dingmouren.layoutmanagergroup.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mListener;
    private RecyclerView mRecyclerView;
    private int mCurrent = -1;
    private boolean mInitDone;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        mSnapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!mInitDone && getChildCount() > 0) {
            mInitDone = true;
            mCurrent = findFirstVisibleItemPosition();
            if (mListener != null) mListener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) return;
        View snap = mSnapHelper.findSnapView(this);
        if (snap == null) return;
        int position = getPosition(snap);
        if (position == mCurrent) return;
        int last = mCurrent;
        mCurrent = position;
        if (mListener != null) {
            // Release fires here, once another page snaps in or is scrolled to; layoutmanagergroup
            // reports it when the page's view is detached from the window.
            if (last >= 0) mListener.onPageRelease(position > last, last);
            mListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (mInitDone && position != mCurrent && mListener != null) {
            int last = mCurrent;
            mCurrent = position;
            if (last >= 0) mListener.onPageRelease(position > last, last);
            if (mRecyclerView != null) {
                mRecyclerView.post(() -> mListener.onPageSelected(position, position == getItemCount() - 1));
            }
        }
    }
}
