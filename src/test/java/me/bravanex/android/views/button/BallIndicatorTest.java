/*
 * Draws the three-ball indicator into a 120 by 40 bitmap and checks where the balls land. It then
 * builds the indicator's animators and checks that moving the first one requests redraws and
 * shrinks only the first ball.
 */
package me.bravanex.android.views.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BallIndicatorTest {

    // B3: three balls across the middle; the animation shrinks them one after another
    @Test
    public void ballsDrawAndPulse() {
        final int[] invalidations = {0};
        // Counts invalidate calls, the one effect of the animators' updates that the test can see
        // on the host.
        View host = new View(RuntimeEnvironment.getApplication()) {
            @Override public void invalidate() {
                invalidations[0]++;
            }
        };
        BallIndicator indicator = new BallIndicator();
        indicator.setView(host);
        indicator.setIndicatorColor(Color.BLUE);
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        indicator.onDraw(new Canvas(bitmap), 120, 40, 0, 0, 0, 0);
        // radius (40 - 12) / 6 = 4.67; centres 15.33 apart around x = 60
        assertEquals(Color.BLUE, bitmap.getPixel(45, 20));
        assertEquals(Color.BLUE, bitmap.getPixel(60, 20));
        assertEquals(Color.BLUE, bitmap.getPixel(75, 20));
        // x = 52 falls in the gap: 7.3 px right of the first centre (about 44.7), more than the
        // 4.67 radius.
        assertEquals(0, bitmap.getPixel(52, 20));

        List<ValueAnimator> animators = indicator.onCreateAnimators();
        assertEquals(3, animators.size());
        assertEquals(240, animators.get(1).getStartDelay());
        animators.get(0).setCurrentFraction(0.5f);
        assertTrue(invalidations[0] > 0);
        bitmap.eraseColor(0);
        indicator.onDraw(new Canvas(bitmap), 120, 40, 0, 0, 0, 0);
        // Half way through its animation, the first ball no longer reaches x = 48, 3.3 px from its
        // centre; the second, not yet moved, still covers x = 63.
        assertEquals(0, bitmap.getPixel(48, 20));
        assertEquals(Color.BLUE, bitmap.getPixel(63, 20));
    }
}
