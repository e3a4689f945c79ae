/*
 * setColor colours the text and replaces the background with a new border drawable. Its corner
 * radius is 2 dp in pixels, 6 px at density 3, and its stroke is 1 pixel wide at any density.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 商品标签：文字和细边框用同一种颜色
 */
public class TagView extends TextView {

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setTextColor(color);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        border.setStroke(1, color);
        setBackground(border);
    }
}
