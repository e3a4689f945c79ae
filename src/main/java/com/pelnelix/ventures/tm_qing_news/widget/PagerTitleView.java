/*
 * Serves as one tab title for the MagicIndicator common navigator. onSelected shows the selected
 * text colour over a new rounded GradientDrawable in the theme colour. onDeselected restores the
 * normal colour and removes the background. Scroll progress in onLeave and onEnter is ignored, so
 * the change is immediate.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A political channel's tab title: the selected one on a rounded tag of the theme colour.
 */
public class PagerTitleView extends TextView implements IPagerTitleView {

    private final int mThemeColor;
    private int mNormalColor;
    private int mSelectedColor;

    public PagerTitleView(Context context, int themeColor) {
        super(context);
        mThemeColor = themeColor;
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    /**
     * Both colours stay 0 until they are set, so set them before the navigator selects a tab.
     */
    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mThemeColor);
        // Density times 14 gives 14 dp, for example 42 px at density 3.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 14);
        setBackground(background);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
        setBackground(null);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
