/*
 * Spaces VideoItem cells that a MultiTypeAdapter lays out in rows, two per row for the small style
 * and three for video_zj. getItemOffsets finds the item behind each view and picks the per-row
 * count from its style. setOutRect then picks the column from the item's smallIndex. Outer columns
 * get the wider startEnd margin on their outside edge and inner edges get space, and every such
 * cell gets topBottom below it.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class NewsRectBannerSpace extends RecyclerView.ItemDecoration {

    public NewsRectBannerSpace(Context context) {
        this.space = CommonUtils.dip2px(context, 7.5f);
        this.topBottom = CommonUtils.dip2px(context, 10);
        this.startEnd = CommonUtils.dip2px(context, 15);
    }

    private int space;
    private int startEnd;
    private int topBottom;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // These returns leave outRect untouched for other adapters, for positions outside the item
        // list such as NO_POSITION, and for items that are not VideoItem.
        if (!(adapter instanceof MultiTypeAdapter))
            return;
        MultiTypeAdapter adp = (MultiTypeAdapter) adapter;

        Items itemList = (Items) adp.getItems();
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || position >= itemList.size())
            return;
        Object o = itemList.get(position);
        if (!(o instanceof VideoItem))
            return;

        VideoItem rectVideoItem = (VideoItem) o;
        int itemInRow;
        // Only these two styles are inset; any other style leaves the item without offsets.
        if ("small".equals(rectVideoItem.style))
            itemInRow = 2;
        else if ("video_zj".equals(rectVideoItem.style))
            itemInRow = 3;
        else
            return;
        setOutRect(outRect, rectVideoItem, itemInRow);
    }

    private int index = 0;

    private void setOutRect(Rect outRect, VideoItem rectVideoItem, int itemInRow) {
        if (itemInRow == 1) {
            outRect.right = startEnd;
            outRect.left = startEnd;
        } else {
            // For itemInRow 3, smallIndex 4 gives 4 % 3 = 1, a middle column with space on both
            // sides, while smallIndex 5 gives 2, the last column.
            if (rectVideoItem.smallIndex % itemInRow == 0) {

                outRect.right = space;
                outRect.left = startEnd;
            } else if (rectVideoItem.smallIndex % itemInRow == itemInRow - 1) {
                // The three-per-row last column uses fixed values of 5 and 10 pixels, not values
                // converted from dp like the other insets.
                if(itemInRow==3){
                    outRect.left = 5;
                    outRect.right = 10;
                }else {
                    outRect.right = startEnd;
                    outRect.left = space;
                }
            } else {
                outRect.right = space;
                outRect.left = space;
            }
        }


        // Every inset item gets topBottom below it and no top inset, which is what separates the
        // rows.
        outRect.bottom = topBottom;
    }
}
