/*
 * A horizontal LinearLayoutManager with a LinearSnapHelper keeps one cover centred. mSelectedPos
 * follows two sources: a programmatic smoothScrollToPosition within mMaxItemsLength, and the
 * snapped centre view each time scrolling stops.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal row of covers that snaps the nearest one to the centre; that one is selected.
 */
public class RecyclerCoverFlow extends RecyclerView {

    private final LinearLayoutManager mLayoutManager;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private int mMaxItemsLength;
    private int mSelectedPos;

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        mSnapHelper.attachToRecyclerView(this);
    }

    public void setMaxItemsLength(int length) {
        mMaxItemsLength = length;
        // Clamps the selection into the new range: selected 5 with length 3 becomes 2, and length
        // 0 gives max(0, -1) = 0.
        mSelectedPos = Math.max(0, Math.min(mSelectedPos, length - 1));
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Out-of-range positions still scroll but leave the selection unchanged.
        if (position >= 0 && position < mMaxItemsLength) {
            mSelectedPos = position;
        }
        super.smoothScrollToPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View centre = mSnapHelper.findSnapView(mLayoutManager);
            if (centre != null) {
                // The snapped view's adapter position becomes the selection; it can be
                // RecyclerView.NO_POSITION (-1) when that view is no longer bound to the adapter.
                mSelectedPos = getChildAdapterPosition(centre);
            }
        }
    }

    /**
     * The item in the centre.
     */
    public int getSelectedPos() {
        return mSelectedPos;
    }
}
