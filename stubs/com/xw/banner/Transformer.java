/* Stand-in for the com.xw.banner banner (see Banner): page change animations. */
package com.xw.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    /** Pages slide without any other effect. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
