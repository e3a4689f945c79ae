/*
 * Measures the image at 16:9 from the offered width, falling back to normal ImageView measuring
 * when the height is exact or the width is unconstrained.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A picture of the list tiles: as high as its width allows for 16:9 unless its layout fixes the
 * height.
 */
public class XRatioImageView extends AppCompatImageView {

    public XRatioImageView(Context context) {
        super(context);
    }

    public XRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width there is no size to derive a height from, so the drawable's
        // own size is used.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates: width 320 gives 180, and width 100 gives 56.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
