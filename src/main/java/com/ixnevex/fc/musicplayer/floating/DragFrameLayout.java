/*
 * Turns touches on a container into drag deltas for an OnTouchEventListener. onInterceptTouchEvent
 * leaves touches with the children until the finger moves farther than the paging touch slop from
 * where it went down, then takes over the gesture. After that, onTouchEvent reports each move as a
 * delta from the last seen point, and it reports the release. Raw screen coordinates are used
 * because the view itself moves under the finger.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 拖动容器
 */
public class DragFrameLayout extends FrameLayout {
    private int     mTouchSlop;
    private int     mInitialMotionX;
    private int     mInitialMotionY;
    /**
     * Last raw position seen; each reported delta is measured from here.
     */
    private int     mLastMotionX;
    private int     mLastMotionY;
    /**
     * Set once the slop is crossed; cleared on down, up, cancel, outside and other actions.
     */
    private boolean mIsMoving;
    private OnTouchEventListener mEventListener;

    public DragFrameLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setEventListener(OnTouchEventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean superResult = super.onInterceptTouchEvent(ev);
        final int action = ev.getAction();
        // With a slop of 16, a move of 10 px right and 20 px down crosses it on y. The gesture is
        // then intercepted, and the children receive a cancel.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsMoving = false;
                //保存初始位置
                mInitialMotionX = mLastMotionX = (int) ev.getRawX();
                mInitialMotionY = mLastMotionY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsMoving) {
                    // Updating the last point here makes the first reported delta start where the
                    // slop was crossed, so the slop distance is never added to the view's
                    // position.
                    mLastMotionX = (int) ev.getRawX();
                    mLastMotionY = (int) ev.getRawY();

                    //识别当前滑动状态为滑动
                    final float diffX = Math.abs(mLastMotionX - mInitialMotionX);
                    final float diffY = Math.abs(mLastMotionY - mInitialMotionY);
                    if ((diffY > mTouchSlop) || diffX > mTouchSlop) {
                        mIsMoving = true;
                    }
                }
                if (mIsMoving) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                mIsMoving = false;
                break;
        }
        return superResult;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mEventListener != null) {
                    mEventListener.onUp(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEventListener != null) {
                    // The last point is stored after the call, so the next delta is measured from
                    // this event.
                    mEventListener.onMove(mLastMotionX, mLastMotionY, (eventX - mLastMotionX), (eventY - mLastMotionY));
                }
                mLastMotionX = eventX;
                mLastMotionY = eventY;
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                break;
        }
        // Consuming every event, down included, keeps the rest of the gesture coming here when no
        // child takes it.
        return true;
    }

    public interface OnTouchEventListener {
        void onMove(int startX, int startY, int moveX, int moveY);

        void onUp(int captureX, int captureY);
    }
}
