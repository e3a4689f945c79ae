/*
 * Replaces a text range with a rounded badge for one of three live states loaded from string
 * resources, drawing the label at a fixed 10dp text size. getSize picks the state string that the
 * text contains, defaulting to the first, and measures it through getTopWidth. getTopWidth also
 * caches the vertical offsets and small-text metrics that draw reads, so draw depends on getSize
 * having run first. When the text contains the "now" state, draw adds three bars before the label
 * and shifts the text one padding further right.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

public class SlowLiveSpan extends ReplacementSpan {
    /**
     * Width of the measured label at 10dp. The value 0 means not yet measured; after that, the
     * first measurement is kept for this span.
     */
    private int mTopWidth;

    private Paint.FontMetricsInt mFontMetricsInt = new Paint.FontMetricsInt();

    /**
     * Gaps between the font's top/bottom and the glyph bounds of the measured label at the
     * caller's text size; draw uses them to pull the badge in to the glyph box.
     */
    private float mOffsetBottom;
    private float mOffsetTop;
    private Rect mRect = new Rect();
    private int mPaddingH = 10;

    private int bgColor,textColor;
    private Context context;
    /**
     * Descent, and descent minus ascent, of the 10dp font, used to centre the small text
     * vertically.
     */
    private float descent,textSmallHeight;
    private String liveState1,liveState2,liveState3;
    public SlowLiveSpan(@ColorInt int bgColor, @ColorInt int textColor,Context context) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.context = context;
        liveState1 = context.getResources().getString(R.string.tm_qing_news_live_state_before);
        liveState2 = context.getResources().getString(R.string.tm_qing_news_live_state_now);
        liveState3 = context.getResources().getString(R.string.tm_qing_news_live_state_after);
    }

    /**
     * Measures only on the first call, while mTopWidth is 0; later calls return the cached width
     * whatever liveState is passed. The offsets use the caller's text size. The paint is then set
     * to 10dp for the width and small metrics and set back to the original size afterwards.
     */
    private int getTopWidth(@NonNull Paint paint,String liveState) {
        if (mTopWidth == 0) {
            paint.getTextBounds(liveState, 0, liveState.length(), mRect);
            paint.getFontMetricsInt(mFontMetricsInt);
            mOffsetTop = mFontMetricsInt.top - mRect.top;
            mOffsetBottom = mFontMetricsInt.bottom - mRect.bottom;

            // 缩小判断
            float size = paint.getTextSize();
            paint.setTextSize(CommonUtils.dip2px(context,10.0F));
            mTopWidth = (int) paint.measureText(liveState);
            paint.getFontMetricsInt(mFontMetricsInt);
            textSmallHeight = mFontMetricsInt.descent-mFontMetricsInt.ascent;
            descent = mFontMetricsInt.descent;
            paint.setTextSize(size);
        }
        return mTopWidth;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        String liveState = liveState1;// 直播待定状态
        int topWidth = 0;
        String stateStr = text.toString();
        // The "now" string is checked before the "after" string; any other text falls back to the
        // "before" string.
        if (stateStr.contains(liveState2)){
            liveState = liveState2;
            topWidth = getTopWidth(paint,liveState);
        } else if (stateStr.contains(liveState3)) {
            liveState = liveState3;
            topWidth = getTopWidth(paint,liveState);
        }else{
            topWidth = getTopWidth(paint,liveState);
        }
        // Example: topWidth 60 and a 4-character label give max(10·4+60, 60+20+17) = max(100, 97)
        // = 100 px.
        int textLength = liveState.length();
        // Width is 10 px of padding per character plus the text width, but never less than the
        // badge drawn in draw (text width + 2 × padding + 17).
        return Math.max(mPaddingH * textLength + topWidth, topWidth + 2 * mPaddingH + 17);
    }
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        String stateStr = text.toString();

        int c = paint.getColor();
        paint.setColor(bgColor);
        // The badge spans the cached label width plus two paddings and 17 px, which matches the
        // minimum in getSize. Its top and bottom are pulled in by the cached offsets.
        canvas.drawRoundRect(new RectF(x, top - mOffsetTop, x + mTopWidth + 2 * mPaddingH+17, bottom - mOffsetBottom), CommonUtils.dip2px(context,2), CommonUtils.dip2px(context,2), paint);
        paint.setTextSize(CommonUtils.dip2px(context, 10.0F));   // 缩小
        paint.setColor(textColor);
        //计算y ，解决放大的问题
        float baseline = (bottom-mOffsetBottom-top+mOffsetTop-textSmallHeight)/2+descent;
        // Half the spare height between the inset badge and the small text, plus the descent,
        // gives the baseline's height above the inset bottom. Example: inset height 40, small
        // height 14 and descent 3 give 13+3 = 16 px.
        float textY = bottom-mOffsetBottom-baseline;

        // 画三根表示直播中的柱形
        int addPadding = 2;
        // Three 2 px-wide bars of rising height (9, 14 and 19 px) end 2 px below the baseline. The
        // text then starts at 3 paddings instead of 2 to clear them.
        if (stateStr.contains(liveState2)) {
            canvas.drawRect(x +7, textY-7, x +9, textY+2, paint); // 第一个柱形
            canvas.drawRect(x +15, textY-12, x +17, textY+2, paint); // 第二个柱形
            canvas.drawRect(x +23, textY-17, x +25, textY+2, paint); // 第三个柱形
            addPadding = 3;
        }
        canvas.drawText(text, start, end, x +addPadding * mPaddingH, textY, paint);

        // Restores the caller's paint colour; canvas.restore undoes only canvas state.
        paint.setColor(c);
        canvas.restore();
    }
}
