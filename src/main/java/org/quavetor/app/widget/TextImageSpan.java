/*
 * As a ReplacementSpan it draws the span text itself. getSize reserves the text width plus 4 dp on
 * each side, and draw stretches the drawable over that width and the line's height before drawing
 * the text.
 */
package org.quavetor.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * 标签样式：文字画在图片背景上，宽度为文字宽度加左右边距
 */
public class TextImageSpan extends ReplacementSpan {

    private final Drawable drawable;
    private final int padding;

    public TextImageSpan(Drawable drawable, TextView textView) {
        this.drawable = drawable;
        this.padding = (int) (4 * textView.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the line height comes from the surrounding text; at density 2,
        // text 60 px wide gives 60 + 16 = 76.
        return (int) paint.measureText(text, start, end) + padding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawable.setBounds((int) x, top, (int) x + getSize(paint, text, start, end, null), bottom);
        drawable.draw(canvas);
        // Drawn after the drawable so the text sits on top, shifted right by the left padding, on
        // the baseline y.
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}
