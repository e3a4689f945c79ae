/*
 * Loads the banner-out-title typeface from the app assets on every call and keeps it in a static
 * field. If loading throws, it returns the previously loaded typeface, or null.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    private static final String FONT_BANNER_OUT_TITLE = "bannerOutTitle.ttc";
    private static Typeface sTypeface;

    public static Typeface getBannerOutTitleFont(Context context) {
        try {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_BANNER_OUT_TITLE);
        } catch (Exception e) {
        }
        return sTypeface;
    }
}
