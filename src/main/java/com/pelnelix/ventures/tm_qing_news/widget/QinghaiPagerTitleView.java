/*
 * A pager title that keeps the parent's colour blend between normal and selected, switches the
 * typeface to bold while the tab is being entered, and switches it back to regular while the tab
 * is being left.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 颜色渐变的标题，选中时字体加粗
 */

public class QinghaiPagerTitleView extends ColorTransitionPagerTitleView {


    public QinghaiPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // 进入时加粗
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // 离开时恢复常规字体
        setTypeface(Typeface.DEFAULT);
    }

}
