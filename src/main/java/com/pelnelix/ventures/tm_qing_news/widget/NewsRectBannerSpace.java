/*
 * Supplies RecyclerView item offsets for news items in a MultiTypeAdapter list, spacing each
 * Information by its style and by its slot in a row-based group. getItemOffsets finds the item
 * behind a child view and hands Information items to setOutRect, which reads posInGroup and row
 * from informationExtend to pick the top, bottom, left and right gaps. The pixel sizes are derived
 * from dp in the constructor and kept in fields that setOutRect reuses.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationExtend;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class NewsRectBannerSpace extends RecyclerView.ItemDecoration {

    private int space;
    private int topBottom;
    private int startEnd;

    private Context mContext;

    public NewsRectBannerSpace(Context mContext) {
        this.mContext = mContext;
        this.space = CommonUtils.dip2px(mContext, 4);
        this.topBottom = CommonUtils.dip2px(mContext, 10);
        this.startEnd = CommonUtils.dip2px(mContext, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Offsets are left untouched for any other adapter, because the item list is only
        // reachable through MultiTypeAdapter.
        if (!(adapter instanceof MultiTypeAdapter)) {
            return;
        }
        Items items = (Items) ((MultiTypeAdapter) adapter).getItems();
        int pos = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition gives a negative value for a view that is no longer bound, so
        // such views get no offsets.
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        Object obj = items.get(pos);

        if (obj instanceof Information) {
            setOutRect(outRect, (Information) obj);
        }
    }


    /**
     * 按 style 和组内位置设置条目间距
     *
     * @param outRect 条目的偏移量
     * @param data    条目数据
     */
    private void setOutRect(Rect outRect, Information data) {
        if (data.informationExtend == null) {
            return;
        }
        int posInGroup = data.informationExtend.posInGroup;
        int row = data.informationExtend.row;


        // Only the first row of a group gets a top gap: with row 3, positions 0, 1 and 2 get 10dp
        // on top, while every item gets 10dp below.
        if (data.informationExtend.posInGroup < row) {
            outRect.top = topBottom;
        }
        outRect.bottom = topBottom;


        //three_image 三列间距是可以变的
        if ("three_image".equals(data.style)) {
            space = CommonUtils.dip2px(mContext, 5);
            startEnd = CommonUtils.dip2px(mContext, 11);

            // Example with row 3: posInGroup 0 gets 11dp left and 5dp right, 1 gets 7dp on both
            // sides, and 2 gets 5dp left and 11dp right, so both outer edges match and both inner
            // gaps come to 12dp.
            if (row == 1) {
                outRect.right = startEnd;
                outRect.left = startEnd;
            } else {

                if (posInGroup % row == 0) {
                    outRect.right = space;
                    outRect.left = startEnd;
                } else if (posInGroup % row == row - 1) {
                    outRect.right = startEnd;
                    outRect.left = space;
                } else {
                    space = CommonUtils.dip2px(mContext, 7);
                    outRect.right = space;
                    outRect.left = space;
                }
            }

        } else if ("live_horizontally".equals(data.style) || "live_vertical".equals(data.style)) {


            // Live styles set only the outer columns, 12dp at the edge and the 4dp space inward,
            // while middle columns keep zero side offsets. With row 1 every item lands in the
            // first branch, since posInGroup % 1 is 0.
            if (posInGroup % row == 0) {
                outRect.right = space;
                outRect.left = CommonUtils.dip2px(mContext, 12);
            } else if (posInGroup % row == row - 1) {
                outRect.right = CommonUtils.dip2px(mContext, 12);
                outRect.left = space;
            } else {
                return;
            }
        } else {

            if (row == 1) {
                outRect.right = startEnd;
                outRect.left = startEnd;
            } else {

                if (posInGroup % row == 0) {
                    outRect.right = space;
                    outRect.left = startEnd;
                } else if (posInGroup % row == row - 1) {
                    outRect.right = startEnd;
                    outRect.left = space;
                } else {
                    outRect.right = space;
                    outRect.left = space;
                }
            }
        }
    }
}
