/*
 * Adds two helpers to the inherited CommonUtils. One tints a TextView and its left compound
 * drawable with the stored title text colour. The other returns the screen width in pixels.
 */
package com.pelnelix.ventures.tm_discover.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

/**
 * 同 tm_qing_news 的 CommonUtils（标题栏、颜色、尺寸），另有左侧图标着色和屏幕宽度
 */
public class CommonUtils extends com.pelnelix.ventures.tm_qing_news.common.CommonUtils {

    /**
     * 文字和左侧图标都用标题文字颜色
     */
    public static void setDrawableLeftColor(TextView textView) {
        try {
            // If the stored colour string is one that Color.parseColor rejects, the exception is
            // caught below, so the view keeps its current colours.
            int color = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(textView.getContext().getApplicationContext()));
            textView.setTextColor(color);
            Drawable left = textView.getCompoundDrawables()[0];
            if (left != null) {
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other views that use the same resource.
                left.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
