/*
 * Keeps DotNavigator's count, index, colours and gravity but draws bars four radii wide and one
 * radius tall instead of dots.
 */
package com.pelnelix.ventures.tm_qing_news.navigator;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A row of short bars under a banner, the current page's in the select colour.
 */
public class RectangleNavigator extends DotNavigator {

    public RectangleNavigator(Context context) {
        super(context);
    }

    public void setSelectColor(int selectColor) {
        setCircleColor(selectColor);
    }

    /**
     * The gap is in pixels and replaces the 8 dp default.
     */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 2 the radius is 6 px, so each bar is 24 by 6 px and vertically centred.
        int barWidth = mRadius * 4;
        float rowWidth = mCircleCount * barWidth + Math.max(0, mCircleCount - 1) * mSpacing;
        // Bars are placed by their left edge, so unlike the dots no radius is added.
        float x = startX(rowWidth);
        float top = getHeight() / 2f - mRadius / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            mPaint.setColor(i == mCurrentIndex ? mCircleColor : mNormalColor);
            canvas.drawRect(x, top, x + barWidth, top + mRadius, mPaint);
            x += barWidth + mSpacing;
        }
    }
}
