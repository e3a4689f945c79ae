/*
 * A TextView that shrinks its measured height to cut the blank space the font leaves above and
 * below the glyphs. onMeasure keeps the normal height as originHeight, computes a trimmed
 * retHeight from the font metrics and the kind of characters in the text, and reports that height.
 * onDraw then scrolls the content up by half the difference so the glyphs stay centered. Both
 * heights are cached and worked out again only when the text changes.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class NoSpaceTextView extends android.support.v7.widget.AppCompatTextView {

    public NoSpaceTextView(Context context) {
        super(context);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, the one used when inflating from XML, adds vertical centering and
        // drops font padding.
        setGravity(getGravity() | Gravity.CENTER_VERTICAL); //设置垂直居中
        setIncludeFontPadding(false);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int retHeight = 0;
    private int originHeight = 0;
    private String lastText = null;

    @Override
    protected void onDraw(Canvas canvas) {
        int scrollX = getScrollY();
        if (getPaint().getFontMetrics() != null) {
            // Scrolling by half the trimmed height keeps the text centered: with originHeight 60
            // and retHeight 40 the content is scrolled up by 10 px.
            if (scrollX != (originHeight - retHeight) / 2) {
                setScrollY((originHeight - retHeight) / 2);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();

        // Changing text clears both cached heights so they are measured again; lastText is null on
        // the first pass, so nothing is cleared then.
        if (lastText!=null && !lastText.equals(getText().toString())) {
            originHeight = 0;
            retHeight = 0;
        }

        if (fontMetrics != null) {
            // gapHeight is the space above the ascent, and fontHeight adds the space below the
            // descent: with top -30, ascent -26, bottom 8 and descent 6 they are 4 and 6.
            int gapHeight = (int) Math.abs(fontMetrics.top - fontMetrics.ascent);
            int fontHeight = (int) Math.abs(fontMetrics.bottom - fontMetrics.descent) + gapHeight;
            int fontTopPadding = 0;
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // originHeight keeps the first measured height after a reset, so later measurements
            // with the same text do not change it.
            if (originHeight == 0) {
                originHeight = measuredHeight;
            }
            if (retHeight == 0) {
                // The character class also accepts '|', so text made only of digits, dots or bars
                // also drops descToBaselineDistance; text with one of the descender letters g, y,
                // p or j drops only the font gaps; other text also drops ten percent of the text
                // size, for example 50 - 6 - 3 = 41 at text size 30.
                if (getText().toString().matches("^[0-9|.]+$"))//.是否只是数字
                {
                    fontTopPadding = measuredHeight - fontHeight - (int) descToBaselineDistance(getPaint());
                } else if (getText().toString().contains("g") || getText().toString().contains("y") ||
                        getText().toString().contains("p") || getText().toString().contains("j")) {
                    fontTopPadding = measuredHeight - fontHeight;
                } else {
                    fontTopPadding = measuredHeight - fontHeight - (int) (getTextSize() * 0.1);
                }
                retHeight = fontTopPadding;
            }
            lastText = getText().toString();
            // The view reports the trimmed height while keeping the width from the normal
            // measurement.
            setMeasuredDimension(measuredWidth, retHeight);
        }
    }

    /**
     * 获取字体纵向中轴线到baseline的距离
     *
     * @return 字体基线高度
     */
    private float getBaseline(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.abs((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
    }

    /**
     * 计算从目标位置到文本的中心高度
     *
     * @return 字体中轴线高度
     */
    private float destToMidDistance(Paint paint) {
        Paint.FontMetrics fontmetrics = paint.getFontMetrics();
        return Math.abs((fontmetrics.descent - fontmetrics.ascent) / 2);
    }

    /**
     * 计算保持字符水平时的纵向距离到中央距离与基线的距离一致
     *
     * @return 字体高度
     */
    private float descToBaselineDistance(Paint paint) {
        // With ascent -28 and descent 7, the half height is 17.5 and getBaseline gives 10.5, so
        // the result is 7; whenever the half height exceeds the descent, the result equals the
        // descent.
        return Math.abs(destToMidDistance(paint) - getBaseline(paint));
    }

}
