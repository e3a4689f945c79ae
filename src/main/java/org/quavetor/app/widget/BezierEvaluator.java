/*
 * Computes points on a cubic Bézier curve for a property animator, using the animator's start and
 * end values as the endpoints and the two points given at construction as fixed control points.
 */
package org.quavetor.app.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float time, PointF startValue, PointF endValue) {
        // Each coordinate is (1-t)³·start + 3(1-t)²t·c1 + 3(1-t)t²·c2 + t³·end; t=0 yields start,
        // t=1 yields end, and t=0.5 weights the four points 0.125, 0.375, 0.375, 0.125.
        float timeLeft = 1.0f - time;
        PointF point = new PointF();

        point.x = timeLeft * timeLeft * timeLeft * startValue.x
                + 3 * timeLeft * timeLeft * time * pointF1.x
                + 3 * timeLeft * time * time * pointF2.x
                + time * time * time * endValue.x;

        point.y = timeLeft * timeLeft * timeLeft * startValue.y
                + 3 * timeLeft * timeLeft * time * pointF1.y
                + 3 * timeLeft * time * time * pointF2.y
                + time * time * time * endValue.y;

        return point;
    }
}
