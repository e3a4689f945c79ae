/*
 * Loading spinner view. An 800 ms ValueAnimator sweeps an angle from 0 to 360 and repeats while
 * the view is attached, and each update stores the angle and redraws. onDraw places two balls on
 * opposite sides of a circular orbit around the center.
 */
package com.quavovik.tm_new_time.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavovik.tm_new_time.R;

/**
 * 页面加载动画：两个小球绕中心旋转
 */
public class TwoBallRotationProgressBar extends View {

    private static final int SIZE_DP = 40;
    private final Paint paintOne = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTwo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    /**
     * Current rotation in degrees, written by the animator and read in onDraw.
     */
    private float angle;

    public TwoBallRotationProgressBar(Context context) {
        this(context, null);
    }

    public TwoBallRotationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintOne.setColor(context.getResources().getColor(R.color.h5_ball_one));
        paintTwo.setColor(context.getResources().getColor(R.color.h5_ball_two));
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp square, which is 110px at density 2.75; resolveSize keeps that unless the
        // parent's spec says otherwise.
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the infinite animator from invalidating a view that is off screen.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ball radius is a quarter of the half-size, and the orbit leaves room for it: in a
        // 110px view the half is 55, the radius 13.75 and the orbit 41.25, so each ball just
        // reaches the edge.
        float radius = Math.min(cx, cy) / 4f;
        float orbit = Math.min(cx, cy) - radius;
        double rad = Math.toRadians(angle);
        float dx = (float) (Math.cos(rad) * orbit);
        float dy = (float) (Math.sin(rad) * orbit);
        canvas.drawCircle(cx + dx, cy + dy, radius, paintOne);
        // Negating the offset puts the second ball 180 degrees from the first.
        canvas.drawCircle(cx - dx, cy - dy, radius, paintTwo);
    }
}
