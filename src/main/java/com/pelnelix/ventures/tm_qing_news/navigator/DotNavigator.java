/*
 * A MagicIndicator pager navigator that draws one dot per banner page in a row. The current page's
 * dot takes the circle colour and the rest are translucent white. onPageSelected maps the position
 * onto the dot count and redraws. startX places the row and is reused by RectangleNavigator.
 */
package com.pelnelix.ventures.tm_qing_news.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots under a banner, the current page's in the circle colour. Dot gravity: 1 left,
 * 2 centre, 3 right.
 */
public class DotNavigator extends View implements IPagerNavigator {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mCircleCount;
    protected int mCurrentIndex;
    protected int mCircleColor = Color.WHITE;
    protected int mNormalColor = Color.argb(0x88, 0xff, 0xff, 0xff);
    protected int mDotGravity = 2;
    protected int mRadius;
    protected int mSpacing;

    public DotNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3 dp and gap 8 dp, in pixels, so 6 px and 16 px at density 2.
        mRadius = (int) (3 * density);
        mSpacing = (int) (8 * density);
    }

    public void setDotGravity(int dotGravity) {
        mDotGravity = dotGravity;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        invalidate();
    }

    /**
     * This doesn't redraw; call notifyDataSetChanged after changing the count.
     */
    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
    }

    public int getCircleCount() {
        return mCircleCount;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** The left edge of the first dot for the gravity. */
    protected float startX(float rowWidth) {
        // Gravity 1 starts one gap inside the left padding and 3 ends one gap inside the right
        // padding. Any other value centres the row and ignores padding.
        if (mDotGravity == 1) return getPaddingLeft() + mSpacing;
        if (mDotGravity == 3) return getWidth() - getPaddingRight() - mSpacing - rowWidth;
        return (getWidth() - rowWidth) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 2 with 3 dots the row is 3*12 + 2*16 = 68 px. Centred in 300 px it starts at
        // 116, so the dots centre at 122, 150 and 178. With no dots nothing is drawn.
        float rowWidth = mCircleCount * mRadius * 2 + Math.max(0, mCircleCount - 1) * mSpacing;
        float x = startX(rowWidth) + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            mPaint.setColor(i == mCurrentIndex ? mCircleColor : mNormalColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mSpacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The modulo lets a looping banner pass large positions: page 7 with 5 dots lights dot 2.
        mCurrentIndex = mCircleCount > 0 ? position % mCircleCount : 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // A smaller count could leave the index past the last dot, so it goes back to the first.
        if (mCurrentIndex >= mCircleCount) {
            mCurrentIndex = 0;
        }
        invalidate();
    }
}
