/*
 * Stand-in for SpringView (com.liaoinstan.springview): a container around one scrolling child; a pull
 * down past the top asks the listener to refresh, a pull up past the bottom to load more.
 * Header and footer are taken but neither kept nor drawn.
 */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private OnFreshListener listener;
    private float downY;
    private boolean busy;
    private final int slop;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored, so nothing appears above the content while pulling, unlike SpringView, which draws
     * the given header there.
     */
    public void setHeader(Object header) {
    }

    /**
     * Ignored as well, so no footer appears below the content on a pull up.
     */
    public void setFooter(Object footer) {
    }

    /** Ends a refresh or load: the next pull is taken again. */
    public void onFinishFreshAndLoad() {
        busy = false;
    }

    /** Positive dy pulls down (only at the top), negative pulls up (only at the bottom). */
    private boolean pulls(float dy) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || Math.abs(dy) <= slop) return false;
        return dy > 0 ? !child.canScrollVertically(-1) : !child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulls(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (listener != null && !busy && pulls(dy)) {
                busy = true;
                if (dy > 0) {
                    listener.onRefresh();
                } else {
                    listener.onLoadmore();
                }
            }
        }
        return true;
    }
}
