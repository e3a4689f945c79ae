/*
 * Maps the local CornerType onto the parent's enum by name, so TOP and ALL must keep names that
 * exist there.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

import com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform;

/**
 * Pictures cropped to fill the view with rounded corners of radius px, all of them or the top two
 * only: the news module's RoundedCornersTransform.
 */
public class RoundedCornersTransform2 extends RoundedCornersTransform {

    public enum CornerType {
        TOP, ALL
    }

    public RoundedCornersTransform2(Context context, int radius, CornerType cornerType) {
        // valueOf throws IllegalArgumentException when a name has no match in the parent enum.
        super(context, radius, RoundedCornersTransform.CornerType.valueOf(cornerType.name()));
    }
}
