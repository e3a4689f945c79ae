/*
 * Full-size layer that hosts the floating drag view and tells a listener when the user touches
 * outside that view or presses Back. On each down event, it finds its first DragFrameLayout child
 * and checks the raw touch point against that child's x, y, width and height. Whether to intercept
 * is still left to FrameLayout, so children receive the touch as usual.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 悬浮窗口 容器
 */
public class FloatingContainer extends FrameLayout {
    private OnTouchOutFloatingViewListener mOnTouchFloatingViewOutListener;

    public FloatingContainer(@NonNull Context context) {
        super(context);
        init();
    }

    public FloatingContainer(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public FloatingContainer(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * Focusable even in touch mode, so the container can take focus and receive key events such as
     * Back.
     */
    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnTouchOutFloatingViewListener(OnTouchOutFloatingViewListener floatingViewListener) {
        mOnTouchFloatingViewOutListener = floatingViewListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported the same way as a touch outside; the key still goes on to FrameLayout's
        // handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOnTouchFloatingViewOutListener != null) {
                mOnTouchFloatingViewOutListener.onTouchOutFloatingView();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按下时校验点击的坐标点是否在悬浮窗范围内，不在则通知监听
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (mOnTouchFloatingViewOutListener != null && !isTouchOnDragView(event.getRawX(), event.getRawY())) {
                mOnTouchFloatingViewOutListener.onTouchOutFloatingView();
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns the first DragFrameLayout child, or null if there is none.
     */
    private DragFrameLayout findDragView() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof DragFrameLayout) {
                return (DragFrameLayout) view;
            }
        }
        return null;
    }

    /**
     * Points on the edges count as inside. With no drag view, every touch counts as outside.
     */
    private boolean isTouchOnDragView(float x, float y) {
        DragFrameLayout dragView = findDragView();
        if (dragView == null) {
            return false;
        }
        final float frameX = dragView.getX();
        final float frameY = dragView.getY();
        final int   width  = dragView.getWidth();
        final int   height = dragView.getHeight();
        boolean     xy     = (x >= frameX && x <= frameX + width)
                //校验点击的坐标点y
   && (y >= frameY && y <= frameY + height);
        return xy;
    }

    public interface OnTouchOutFloatingViewListener {
        void onTouchOutFloatingView();
    }
}
