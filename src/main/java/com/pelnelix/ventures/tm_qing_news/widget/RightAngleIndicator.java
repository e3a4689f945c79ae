/*
 * Draws a fixed bitmap just to the right of the current pager title as the tab indicator, through
 * the IPagerIndicator callbacks. onPositionDataProvide stores each title's bounds. onPageScrolled
 * picks the anchor from those bounds, blends the tint between the colours of the current and next
 * page, and redraws. onDraw decodes the bitmap once and paints it at the stored anchor through
 * mPaint, which carries the tint.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pelnelix.ventures.tm_qing_news.R;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class RightAngleIndicator extends View implements IPagerIndicator {
    private Paint mPaint;
    /**
     * Set through setColors. While it is null or empty, the bitmap is drawn with its own colours.
     */
    private List<Integer> mColors;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private List<PositionData> mPositionDataList;
    private Bitmap bitmap;
    private float leftX;
    private float topY;

    public RightAngleIndicator(Context context) {
        super(context);

        init(context);
    }

    public RightAngleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightAngleIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Decoded on the first draw and reused afterwards, so the resource is read once per view.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.tm_qing_news_qinghai_indicator);
        }
        canvas.drawBitmap(bitmap, leftX, topY, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing moves until position data has been provided, so earlier scroll events are
        // ignored.
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }

        // 计算颜色
        if (mColors != null && mColors.size() > 0) {
            // abs and modulo wrap the index over the colour list: with three colours, position 4
            // at offset 0.5 blends colours 1 and 2 halfway.
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            int color = ArgbEvaluatorHolder.eval(positionOffset, currentColor, nextColor);
            // SRC_IN keeps the bitmap's alpha shape and replaces its pixels with the blended
            // colour.
            mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        // 计算锚点位置
        PositionData current = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position);
        // The anchor follows position only, not positionOffset, so during a swipe the bitmap stays
        // beside the current title while only its colour blends. It sits 5px right of the title
        // content and level with its top.
        leftX = current.mContentRight + 5;
        topY = current.mContentTop;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(Integer... colors) {
        // Arrays.asList wraps the varargs array as a fixed-size list.
        mColors = Arrays.asList(colors);
    }

    public Interpolator getStartInterpolator() {
        return mStartInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
        if (mStartInterpolator == null) {
            mStartInterpolator = new LinearInterpolator();
        }
    }

    public Interpolator getEndInterpolator() {
        return mEndInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
        if (mEndInterpolator == null) {
            mEndInterpolator = new LinearInterpolator();
        }
    }

}
