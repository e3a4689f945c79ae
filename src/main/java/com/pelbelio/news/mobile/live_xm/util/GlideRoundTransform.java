package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Pictures with all corners rounded by the given dp.
 */
public class GlideRoundTransform extends RoundedCorners {

    public GlideRoundTransform(Context context, int dp) {
        super(Math.max(1, Math.round(dp * context.getResources().getDisplayMetrics().density)));
    }
}
