/*
 * Static helper with a private constructor, so it is never instantiated; conversions read the
 * density from the given context's resources.
 */
package me.bravanex.android.devkit.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class SizeUtils {

    private SizeUtils() {
    }

    /**
     * dp 转 px，四舍五入：15dp 在 density 2.75 时为 41.25 + 0.5，得 41px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
