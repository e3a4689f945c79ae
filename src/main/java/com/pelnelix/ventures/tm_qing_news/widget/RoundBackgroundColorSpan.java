/*
 * A text span that draws its characters in textColor on a rounded rectangle of bgColor. getSize
 * reserves the measured text width plus 10px padding on each side, so 40px of text takes 60px.
 * draw fills the rectangle 5px inside the line's top and bottom with a 3dp corner radius, then
 * writes the text 10px in from the left.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;

    private Context context;

    public RoundBackgroundColorSpan(Context context, int bgColor, int textColor) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.context = context;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end) + 10 * 2;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        int color1 = paint.getColor();
        paint.setColor(bgColor);
        paint.setTextSize(CommonUtils.dip2px(context, 10));
        canvas.drawRoundRect(new RectF(x, top + 5, (int) paint.measureText(text, start, end) + 10 * 2 + x, bottom - 5), CommonUtils.dip2px(context, 3),
                CommonUtils.dip2px(context, 3), paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 10, y - 5, paint);

        // Restoring the colour keeps the span from recolouring text drawn after it with the same
        // paint.
        paint.setColor(color1);
    }
}
