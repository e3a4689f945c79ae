package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

/**
 * Pictures with rounded corners (RoundedCornersTransform2) for the corner types the grids use.
 */
public class RoundedCornersTransform extends RoundedCornersTransform2 {

    public enum CornerType {
        TOP
    }

    public RoundedCornersTransform(Context context, int radius, CornerType cornerType) {
        super(context, radius, RoundedCornersTransform2.CornerType.valueOf(cornerType.name()));
    }
}
