/*
 * Adds pixel gaps around the items of a linear RecyclerView, with wide margins at both ends of a
 * horizontal list. The constructor converts the gap from dp and checks the orientation.
 * getItemOffsets then picks the insets from each item's adapter position and the item count.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.util.CommonUtils;

public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private int mDividerHeight = 20;
    private int mOrientation;
    private int itemLength = 0;

    public LinearSpaceItemDecoration(Context context, int orientation,int dividerHeight ) {
        mOrientation = orientation;
        // dividerHeight arrives in dp and is stored in pixels, replacing the default of 20.
        mDividerHeight = CommonUtils.dip2px(context, dividerHeight);
        setOrientation(orientation);
    }

    /**
     * Set the orientation
     *
     * @param orientation Divider orientation. #HORIZONTAL_LIST or #VERTICAL_LIST.
     */
    private void setOrientation(int orientation) {
        // Anything other than the two LinearLayoutManager constants makes the constructor throw
        // IllegalArgumentException.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The count is read on every call to find the last item, so an adapter must be attached.
        itemLength = parent.getAdapter().getItemCount();

        if (mOrientation != VERTICAL_LIST) {

            // With an 8 px gap, the first item gets 40 px on its left and the last gets 8 px left
            // and 40 px right, while the others get 8 px left; a one-item list takes only this
            // first branch, so it gets no right inset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(mDividerHeight*5, 0, 0, 0);
            } else if (parent.getChildAdapterPosition(view) == itemLength-1) {
                outRect.set(mDividerHeight, 0, mDividerHeight*5, 0);
            } else {
                outRect.set(mDividerHeight, 0, 0, 0);
            }
        } else {
            // Vertical lists give every item the gap on both left and right and no top or bottom
            // space.
            outRect.set(parent.getChildAdapterPosition(view) == itemLength-1 ? mDividerHeight : mDividerHeight,
                    0, mDividerHeight, 0);
        }
    }
}
