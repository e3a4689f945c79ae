/*
 * Draws three dots in a row across the centre and animates them as a staggered pulse. Each
 * animator from onCreateAnimators writes one dot's scale into scaleFloats and asks the host view
 * to redraw, and onDraw reads those scales. setIndicatorColor must be called before onDraw, since
 * the Paint is only created there.
 */
package me.bravanex.android.views.button;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BallIndicator extends AbstractIndicator {
    private static float SCALE = 1.0f;

    private Paint paint;
    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    void setIndicatorColor(int color) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    void onDraw(Canvas canvas, int width, int height, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight) {
        // Subtracts room for the gaps, then divides the smaller content side into six radii, e.g.
        // 100 gives (100 - 12) / 6 ≈ 14.7.
        float radius = (Math.min(width - paddingLeft - paddingRight,
                height - paddingTop - paddingBottom) - 4 * 3) / 6f;
        float stroke = 6.0f;
        // Shifts left by one dot pitch (diameter plus the stroke gap) so the middle dot sits on
        // the horizontal centre.
        float startX = width / 2f - (2 * radius + stroke);
        float startY = height / 2f;

        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate(startX + i * 2 * radius + i * stroke, startY);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    List<ValueAnimator> onCreateAnimators() {
        for (int i = 0; i < 3; i++) {
            scaleFloats[i] = SCALE;
        }

        List<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};

        for (int i = 0; i < 3; i++) {
            final int finalIv = i;
            // Each dot shrinks to 30% and back over 750 ms, repeating without end; the start
            // delays offset the three dots in phase.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animValue = (float) animation.getAnimatedValue();
                    scaleFloats[finalIv] = animValue;
                    invalidate();
                }
            });

            animators.add(scaleAnim);
        }

        return animators;
    }
}
