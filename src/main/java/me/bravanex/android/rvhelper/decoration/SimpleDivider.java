/*
 * Item decoration that reserves space under a row in getItemOffsets and paints it in onDraw. Both
 * ask hasDivider, so the gap and the line always match. The setters return this for chaining and
 * only store values; they don't trigger a new layout or redraw themselves.
 */
package me.bravanex.android.rvhelper.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的分割线：每个item（最后一个除外）下方一条纯色线
 */
public class SimpleDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    /** 分割线高度，px */
    private int mDividerHeight = 1;
    /** 分割线左侧留白，px */
    private int mMarginStart;

    public SimpleDivider(@ColorInt int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public SimpleDivider setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
        return this;
    }

    public SimpleDivider setMarginStart(int marginStart) {
        mMarginStart = marginStart;
        return this;
    }

    @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom inset is used; the last row and rows without an adapter position get 0.
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? mDividerHeight : 0);
    }

    @Override public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line runs from the left padding plus mMarginStart to the right padding: with width
        // 1080, no padding and a margin of 48, it spans 48 to 1080.
        int left = parent.getPaddingLeft() + mMarginStart;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // bottomMargin puts the line below the row's own margin, and adding translationY makes
            // the line follow a row while it animates.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A row gets a divider when it has an adapter position and is not the last row: with 5
        // items, positions 0 to 3 get one.
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }
}
