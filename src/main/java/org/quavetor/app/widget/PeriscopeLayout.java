/*
 * Each addHeart call adds a heart at the bottom centre and, over 1.5 s, moves it along a
 * BezierEvaluator path with two random control points to a random x on the top edge. Along the way
 * it scales up from 0.2 and fades out, and it is removed at the end, so many hearts can fly at
 * once.
 */
package org.quavetor.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.quavetor.app.R;

import java.util.Random;

/**
 * 点赞的飘心：每颗心从底部中间出现，沿贝塞尔曲线飘到顶部并淡出，结束后移除
 */
public class PeriscopeLayout extends RelativeLayout {

    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.ic_liked);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(heart, params);

        // At least 1, so random.nextInt never gets a zero bound before layout, which would throw.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        ValueAnimator path = ValueAnimator.ofObject(
                new BezierEvaluator(point(width, height / 2, height), point(width, 0, height / 2)),
                new PointF(width / 2f, height), new PointF(random.nextInt(width), 0));
        path.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                // The animated point is the heart's bottom centre, so x is shifted back by half
                // its width and y by its full height.
                heart.setX(p.x - heart.getWidth() / 2f);
                heart.setY(p.y - heart.getHeight());
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.2f, 1f), ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.2f, 1f), path);
        set.setDuration(1500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }

    private PointF point(int width, int minY, int maxY) {
        // Math.max keeps the bound at least 1 when the range is empty, as for height 1, where the
        // upper range is 0 to 0.
        return new PointF(random.nextInt(width), minY + random.nextInt(Math.max(maxY - minY, 1)));
    }
}
