/*
 * Builds a draggable floating view for one Activity and keeps it on screen. performCreate wraps
 * the subclass view in a DragFrameLayout and prepares FrameLayout params whose margins hold the
 * view's position, starting from any position saved in FloatingViewManager. Drags arrive through
 * onMove, which shifts the margins. The release arrives through onUp, which either slides the view
 * to the nearer side edge or saves the position at once. updateViewLayout clamps the margins to
 * the screen and applies them, but only in normal mode and after performCreate has built the root,
 * child and params.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.ixnevex.fc.musicplayer.util.UIUtils;

/**
 * 悬浮窗口逻辑封装类
 */
public abstract class AbsFloatingView implements FloatingView, DragFrameLayout.OnTouchEventListener {
    //粘贴在边界的动画执行时间
    private static final int STICKY_DURATION = 150;
    /**
     * Drag container that wraps the subclass view; getRootView returns it and performDestroy sets
     * it to null.
     */
    private DragFrameLayout mRootView;
    private int mStatusBarHeight;
    private View mChildView;
    /**
     * Kept so that a new drag, a new slide or onDestroy can cancel a slide still running.
     */
    private ValueAnimator mStickyAnimator;
    /**
     * Its leftMargin and topMargin are the view's position; onMove, the sticky animator and
     * updateViewLayout all change this one object.
     */
    private FrameLayout.LayoutParams mInitFrameLayoutParams;

    /**
     * The steps run in order: onCreate, then the subclass view inside a new DragFrameLayout, then
     * listener registration, then onViewCreated, and only then the position params. Any exception
     * is printed and swallowed, which can leave the params null.
     */
    @SuppressLint("ClickableViewAccessibility")
    void performCreate(Activity activity) {
        try {
            onCreate(activity);
            mRootView = new DragFrameLayout(activity);

            mChildView = onCreateView(activity, mRootView);
            mRootView.addView(mChildView);
            mRootView.setEventListener(this);

            onViewCreated(mRootView);
            //布局参数
            FloatingLayoutParams floatingLayoutParams = new FloatingLayoutParams();
            floatingLayoutParams.gravity = Gravity.START | Gravity.TOP;
            // Gravity is START|TOP before the subclass fills in size and x/y, so the margins count
            // from the top-left corner.
            initFloatingViewLayoutParams(floatingLayoutParams);

            mInitFrameLayoutParams = new FrameLayout.LayoutParams(
                              FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mInitFrameLayoutParams.gravity = Gravity.START | Gravity.TOP;

            onNormalLayoutParamsCreated(mInitFrameLayoutParams, floatingLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void performDestroy() {
        mRootView = null;
        onDestroy();
    }

    /**
     * A saved point wins over the subclass's x and y. A saved FloatingStatus, if any, goes to
     * onApplyStatus.
     */
    private void onNormalLayoutParamsCreated(FrameLayout.LayoutParams params, FloatingLayoutParams floatingLayoutParams) {
        params.width = floatingLayoutParams.width;
        params.height = floatingLayoutParams.height;
        params.gravity = floatingLayoutParams.gravity;
        Point savePoint = getViewPos();
        if (savePoint != null) {
            params.leftMargin = savePoint.x;
            params.topMargin = savePoint.y;
        } else {
            params.leftMargin = floatingLayoutParams.x;
            params.topMargin = floatingLayoutParams.y;
        }
        FloatingStatus status = getFloatingStatus();
        if (status != null) {
            onApplyStatus(status);
        }
    }

    public abstract void onApplyStatus(FloatingStatus status);

    /**
     * 可根据 body 状态，保存此时浮窗状态
     * 应该保存浮窗的哪些状态，根据业务需求来定
     */
    public void saveStatus(FloatingStatus floatingStatus) {
        FloatingViewManager.getInstance().saveFloatingStatus(floatingStatus);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Reloads the saved position and status, so a position saved while another Activity was in
     * front is picked up here.
     */
    @Override
    public void onResume() {
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
        updateViewLayout(true);
    }

    @Override
    public void onPause() {
        if (mRootView != null) {
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        if (mStickyAnimator != null) {
            mStickyAnimator.cancel();
        }
    }

    private boolean canDrag() {
        return FloatingViewManager.getInstance().canDrag();
    }

    private boolean isSticky() {
        return FloatingViewManager.getInstance().isSticky();
    }

    /**
     * moveX and moveY are deltas since the last event, so adding them moves the view with the
     * finger. A running slide is cancelled first so that it cannot overwrite these margins.
     * Nothing is saved until release.
     */
    @Override
    public void onMove(int startX, int startY, int moveX, int moveY) {
        if (mStickyAnimator != null) {
            mStickyAnimator.cancel();
        }
        if (canDrag()) {
            mInitFrameLayoutParams.leftMargin += moveX;
            mInitFrameLayoutParams.topMargin += moveY;
            updateViewLayout(false);
        }
    }

    /**
     * With sticky mode and a live root, the position is saved when the slide ends; otherwise it is
     * saved where the finger let go.
     */
    @Override
    public void onUp(int captureX, int captureY) {
        if (!canDrag()) {
            return;
        }

        final boolean isStickyToLeftOrRight = isSticky();

        if (isStickyToLeftOrRight && getContext() != null) {
            animationSticky(getContext());
        } else {
            saveViewPos(mInitFrameLayoutParams);
        }
    }

    /**
     * 保存浮窗的位置
     */
    protected void saveViewPos(FrameLayout.LayoutParams params) {
        FloatingViewManager.getInstance().saveFloatingViewPos(params.leftMargin, params.topMargin);
    }

    /**
     * 获取浮窗的位置
     */
    protected Point getViewPos() {
        return FloatingViewManager.getInstance().getFloatingViewPos();
    }

    /**
     * 获取浮窗的状态
     */
    protected FloatingStatus getFloatingStatus() {
        return FloatingViewManager.getInstance().getFloatingStatus();
    }

    /**
     * Compares the left gap (startX) with the right gap (short side - startX - width). With a 1080
     * px side and a 200 px view, startX 300 gives gaps 300 and 580, so the view slides to 0.
     * startX 600 gives gaps 600 and 280, so it slides to 880. Ties go left.
     */
    private void animationSticky(Context context) {
        int width  = getWidth();
        int startX = mInitFrameLayoutParams.leftMargin;
        int screenShortSideLength = UIUtils.getScreenShortSideLength(context);

        int stickX;
        if (startX <= screenShortSideLength - startX - width) {
            stickX = 0;
        } else {
            stickX = screenShortSideLength - width;
        }

        if (mStickyAnimator != null) {
            mStickyAnimator.cancel();
        }
        mStickyAnimator = ValueAnimator.ofInt(startX, stickX);
        mStickyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mStickyAnimator.setDuration(STICKY_DURATION);
        // Relayouts with isApply false, so the saved position cannot pull the view back mid-slide.
        mStickyAnimator.addUpdateListener((animation) -> {
            mInitFrameLayoutParams.leftMargin = (int) animation.getAnimatedValue();
            updateViewLayout(false);
        });

        // onAnimationEnd also runs after cancel, so a slide cut short by a new drag saves its
        // current x.
        mStickyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                saveViewPos(mInitFrameLayoutParams);
            }
        });
        mStickyAnimator.start();
    }

    /**
     * 是否常规浮窗模式(前台悬浮),否则为系统悬浮窗（后台悬浮）
     */
    protected boolean isNormalMode() {
        return FloatingViewManager.getInstance().isIsNormalFloatMode();
    }

    /**
     * isApply true reloads the saved position and status first; false keeps the current margins,
     * as during a drag. Either way, the margins are clamped before being applied.
     */
    void updateViewLayout(boolean isApply) {
        if (mRootView == null || mChildView == null || mInitFrameLayoutParams == null) {
            return;
        }
        if (!isNormalMode()) {
            return;
        }
        if (isApply) {
            Point viewPos = getViewPos();
            if (viewPos != null) {
                mInitFrameLayoutParams.leftMargin = viewPos.x;
                mInitFrameLayoutParams.topMargin = viewPos.y;
            }
            FloatingStatus status = getFloatingStatus();
            if (status != null) {
                onApplyStatus(status);
            }
        }
        resetBorderline(mRootView.getContext(), mInitFrameLayoutParams);
        mRootView.setLayoutParams(mInitFrameLayoutParams);
    }

    /**
     * Clamps the margins in place. Top lies between the status bar height and the long side minus
     * the view height; left lies between 0 and the short side minus the view width. With a 72 px
     * bar, a 2340 px long side and a 200 px tall view, top 10 becomes 72 and top 2300 becomes
     * 2140. The bottom check runs last, so it wins for a view taller than the space.
     */
    private void resetBorderline(Context context, FrameLayout.LayoutParams params) {
        // Zero means not yet read, so the height is queried again while it reads as zero.
        if (mStatusBarHeight == 0) {
            mStatusBarHeight = UIUtils.getStatusBarHeight(context);
        }
        if (params.topMargin <= mStatusBarHeight) {
            params.topMargin = mStatusBarHeight;
        }

        int height = getHeight();
        int width  = getWidth();
        if (params.topMargin >= UIUtils.getScreenLongSideLength(context) - height) {
            params.topMargin = UIUtils.getScreenLongSideLength(context) - height;
        }

        if (params.leftMargin <= 0) {
            params.leftMargin = 0;
        }
        if (params.leftMargin >= UIUtils.getScreenShortSideLength(context) - width) {
            params.leftMargin = UIUtils.getScreenShortSideLength(context) - width;
        }
    }

    /**
     * Null before performCreate and after performDestroy; onUp uses this to skip the slide.
     */
    public Context getContext() {
        return mRootView != null ? mRootView.getContext() : null;
    }

    protected FrameLayout.LayoutParams getNormalLayoutParams() {
        return mInitFrameLayoutParams;
    }

    public int getWidth() {
        if (mRootView == null) {
            return 0;
        }
        return mRootView.getWidth();
    }

    public int getHeight() {
        if (mRootView == null) {
            return 0;
        }
        return mRootView.getHeight();
    }


    public void invalidate() {
        if (mRootView != null && mInitFrameLayoutParams != null) {
            mRootView.setLayoutParams(mInitFrameLayoutParams);
        }
    }
}
