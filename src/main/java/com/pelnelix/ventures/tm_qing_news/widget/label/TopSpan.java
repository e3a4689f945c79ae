/*
 * Replaces a text range with a rounded badge for pin, time or live-state labels, drawing the text
 * at a fixed 10dp size. getSize classifies the text by the substrings it contains and measures a
 * matching sample string through getTopWidth. getTopWidth also caches the offsets and small-text
 * metrics that draw reads, so getSize must run first. draw always paints a badge of the cached
 * width plus two paddings, with the text inset one padding from the left.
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

public class TopSpan extends ReplacementSpan {

    /**
     * Cached 10dp label width; 0 until the first measurement, which then stays fixed for this
     * instance.
     */
    private int mTopWidth;

    private Paint.FontMetricsInt mFontMetricsInt = new Paint.FontMetricsInt();

    private float mOffsetBottom;
    private float mOffsetTop;
    private Rect mRect = new Rect();
    private int mPaddingH = 10;

    private int bgColor,textColor;
    private Context context;
    private float descent,textSmallHeight;
    public TopSpan(Context context, @ColorInt int bgColor, @ColorInt int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.context = context;
    }

    /**
     * Measures only while mTopWidth is 0, so the first liveState passed fixes the width and
     * metrics for every later call. The paint's text size is set to 10dp for the width and small
     * metrics, then set back to the original size.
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
        // Default label measured when no other branch matches.
        String liveState = "置顶";
        int topWidth = 0;
        String stateStr = text.toString();
        // Matches text that has "今天" but not "置顶", any text with "明天", or text with "后天", a colon
        // and more than 7 characters. These are sized from a sample time label plus 3 paddings and
        // 10 px.
        if ((!stateStr.contains(liveState)&&stateStr.contains("今天"))||stateStr.contains("明天")||(stateStr.contains("后天")&&stateStr.contains(":")&&stateStr.length()>7)){ // 展示今天的直播时间
            liveState = "今天18:50";
            topWidth = getTopWidth(paint,liveState);
            return topWidth + 3 * mPaddingH+10;
        }else if (!stateStr.contains(liveState)&&stateStr.contains("直播中")){
            liveState = "·直播中";
            topWidth = getTopWidth(paint,liveState);
            return topWidth + 3 * mPaddingH;
        }else if (!stateStr.contains(liveState)&&text.length()>15&&stateStr.contains("-")&&stateStr.contains(":")) {
            liveState = "2020-09-15 09:52:12";
            topWidth = getTopWidth(paint,liveState);
            return topWidth + 3 * mPaddingH;
        }else if(!stateStr.contains(liveState)&&stateStr.contains(context.getResources().getString(R.string.tm_qing_news_live_state_after))){
            liveState = context.getResources().getString(R.string.tm_qing_news_live_state_after);
            topWidth = getTopWidth(paint,liveState);
            return topWidth + 3 * mPaddingH;
        }else{
            // Fallback: measures the "置顶" label.
            topWidth = getTopWidth(paint,liveState);
        }

        // Example: a label width of 24 gives 20+24+10 = 54 px. The branches above return 30 px
        // plus the width instead, with 10 px more for time labels.
        return mPaddingH * 2 + topWidth + 10;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        int c = paint.getColor();
        paint.setColor(bgColor);
        // The badge width is the cached width plus two paddings, whatever getSize returned; its
        // top and bottom are inset by the cached offsets.
        canvas.drawRoundRect(new RectF(x, top - mOffsetTop, x + mTopWidth + 2 * mPaddingH, bottom - mOffsetBottom), CommonUtils.dip2px(context,2), CommonUtils.dip2px(context,2), paint);
        paint.setTextSize(CommonUtils.dip2px(context, 10.0F));   // 缩小
        paint.setColor(textColor);

        //计算y ，解决放大的问题
        float baseline = (bottom-mOffsetBottom-top+mOffsetTop-textSmallHeight)/2+descent;
        // Same centring as the other span: half the spare inset height plus the small descent
        // gives the baseline's height above the inset bottom.
        float textY = bottom-mOffsetBottom-baseline;

        // The text starts one padding, 10 px, inside the badge.
        canvas.drawText(text, start, end, x + mPaddingH , textY, paint);

        // Puts back the caller's colour before the canvas state is restored.
        paint.setColor(c);
        canvas.restore();
    }
}
