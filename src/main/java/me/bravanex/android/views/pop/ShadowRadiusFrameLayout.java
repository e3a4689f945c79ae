/*
 * A FrameLayout that gives itself a rounded outline, used for clipping, once setRadius is called.
 * setRadius stores the radius and installs an outline provider that reads it back through
 * getRealRadius each time the outline is computed. It also turns on clipping for positive radii
 * and for the two half-size constants. Those negative constants ask for a radius of half the
 * current height or width.
 */
package me.bravanex.android.views.pop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class ShadowRadiusFrameLayout extends FrameLayout {


    public ShadowRadiusFrameLayout(@NonNull Context context) {
        super(context);
    }

    public ShadowRadiusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowRadiusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Sentinel radius values that getRealRadius replaces with half the view's height or width,
     * measured when the outline is computed.
     */
    public static final int RADIUS_OF_HALF_VIEW_HEIGHT = -1;
    public static final int RADIUS_OF_HALF_VIEW_WIDTH = -2;
    private int mRadius;

    public void setRadius(final int radius) {
        mRadius = radius;

        ViewOutlineProvider mViewOutlineProvider = new ViewOutlineProvider() {
            @TargetApi(21)
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                // Before layout the size is zero, so the outline is left unset rather than given
                // an empty shape.
                if (width == 0 || height == 0) {
                    return;
                }

                int realRadius = getRealRadius();
                height = Math.max(1, height);
                outline.setAlpha(1.0f);
                // Zero or any other negative radius gives a plain rectangle, and setRadius leaves
                // clipping off for those values.
                if (realRadius <= 0) {
                    outline.setRect(0, 0, width, height);
                } else {
                    outline.setRoundRect(0, 0, width, height, realRadius);
                }
            }
        };

        setOutlineProvider(mViewOutlineProvider);
        setClipToOutline(mRadius == RADIUS_OF_HALF_VIEW_WIDTH || mRadius == RADIUS_OF_HALF_VIEW_HEIGHT
                || mRadius > 0);

        invalidate();
    }

    /**
     * 获取真实的Radius
     */
    private int getRealRadius() {
        int radius;
        if (mRadius == RADIUS_OF_HALF_VIEW_HEIGHT) {
            radius = getHeight();
        } else if (mRadius == RADIUS_OF_HALF_VIEW_WIDTH) {
            radius = getWidth();
        } else {
            return mRadius;
        }

        // Integer division; for example, with the height sentinel and a 48-pixel-high view, 48 / 2
        // gives 24, so the corners form full semicircles.
        radius = radius / 2;
        return radius;
    }

}
