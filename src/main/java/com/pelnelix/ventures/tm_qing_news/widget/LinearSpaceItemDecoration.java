/*
 * Adds gaps between RecyclerView items through their offsets. Sizes come in dp and are turned into
 * pixels with CommonUtils.dip2px. In a vertical list the gap goes under every item but the last.
 * In a horizontal list it goes before every item but the first, and mLeftSpace is added outside
 * the first and the last item.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

/**
 * Space between the items of a list (dp). Across a horizontal list the first item keeps a left
 * margin (five spaces, or setLeftSpace) and the last the same on its right.
 */
public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private final Context mContext;
    private final int mOrientation;
    private final int mDividerHeight;
    private int mLeftSpace;

    public LinearSpaceItemDecoration(Context context, int orientation, int dividerHeight) {
        mContext = context;
        mOrientation = orientation;
        mDividerHeight = CommonUtils.dip2px(context, dividerHeight);
        // Five gaps by default, so a 10 px gap gives a 50 px margin. setLeftSpace replaces it.
        mLeftSpace = mDividerHeight * 5;
    }

    /** The margin before the first (and after the last) item of a horizontal list, in dp. */
    public void setLeftSpace(int leftSpace) {
        mLeftSpace = CommonUtils.dip2px(mContext, leftSpace);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count is 0 when no adapter is set.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Any orientation other than VERTICAL_LIST is laid out as horizontal.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, position == count - 1 ? 0 : mDividerHeight);
        } else if (position == 0) {
            // A single item gets the margin on both sides.
            outRect.set(mLeftSpace, 0, count == 1 ? mLeftSpace : 0, 0);
        } else if (position == count - 1) {
            outRect.set(mDividerHeight, 0, mLeftSpace, 0);
        } else {
            outRect.set(mDividerHeight, 0, 0, 0);
        }
    }
}
