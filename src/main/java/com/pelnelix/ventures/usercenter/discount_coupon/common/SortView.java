/*
 * Draws two triangles, one above the other, and colours one of them according to type. setColor
 * and changeType store the value and call invalidate, so the next draw uses it.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 价格排序指示：上下两个三角，type 2 点亮上三角（价格从低到高），3 点亮下三角，1 都不亮
 */
public class SortView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;
    private int type = 1;

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void changeType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        // h is half the height. Each triangle stays one pixel off the middle, which leaves a
        // two-pixel gap: a height of 20 gives h 10, the upper base at y 9 and the lower base at y
        // 11.
        float h = getHeight() / 2f;
        Path up = new Path();
        up.moveTo(w / 2, 0);
        up.lineTo(w, h - 1);
        up.lineTo(0, h - 1);
        up.close();
        paint.setColor(type == 2 ? color : Color.LTGRAY);
        canvas.drawPath(up, paint);
        Path down = new Path();
        down.moveTo(0, h + 1);
        down.lineTo(w, h + 1);
        down.lineTo(w / 2, h * 2);
        down.close();
        paint.setColor(type == 3 ? color : Color.LTGRAY);
        canvas.drawPath(down, paint);
    }
}
