package me.bravanex.android.views.button;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

/**
 * Indicators draw onto a host view set through setView. Until it is set, invalidate calls do
 * nothing.
 */
public abstract class AbstractIndicator {
    private View mView;

    void setView(View mView) {
        this.mView = mView;
    }

    protected void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    /**
     * Use this variant when updating from a thread other than the UI thread.
     */
    protected void postInvalidate() {
        if (mView != null) {
            mView.postInvalidate();
        }
    }

    /**
     * set indicator color
     * @param color
     */
    abstract void setIndicatorColor(int color);

    /**
     * draw
     * @param canvas
     * @param width
     * @param height
     * @param paddingTop
     * @param paddingBottom
     * @param paddingLeft
     * @param paddingRight
     */
    abstract void onDraw(Canvas canvas, int width, int height, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight);

    /**
     * create animator
     */
    abstract List<ValueAnimator> onCreateAnimators();
}
