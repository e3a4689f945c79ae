/*
 * Builds the popup's view tree at show time. The content goes into a rounded box, which is
 * measured against the screen and then placed above or below the anchor, with x kept inside the
 * screen. Setters only store fields, so they apply at the next show, and every show refills the
 * one reused PopupWindow. An optional ArrowView is stacked on the box and shifted toward the
 * anchor's centre, and dimming is applied last.
 */
package me.bravanex.android.views.pop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 指向参照View的弹窗：圆角背景包住内容，可带一个指向参照View中心的箭头，背后可变暗。
 * 优先显示在 {@link #preferredDirection(int)} 给出的一侧，那一侧放不下时换到另一侧。
 *
 * @param <T> 具体弹窗类型，链式调用返回它
 */
public class NormalPopup<T extends NormalPopup<T>> {

    /** 显示在参照View上方 */
    public static final int DIRECTION_TOP = 0;
    /** 显示在参照View下方 */
    public static final int DIRECTION_BOTTOM = 1;

    private final Context mContext;
    private final PopupWindow mWindow;
    private final int mWidth;
    private final int mHeight;

    private View mContentView;
    /**
     * The default 0 skips the dimming step in show.
     */
    private float mDimAmount;
    private int mOffsetX;
    private int mBgColor = Color.WHITE;
    private int mDirection = DIRECTION_BOTTOM;
    private boolean mShowArrow;
    private int mRadius;
    private int mArrowWidth = 30;
    private int mArrowHeight = 15;

    /**
     * @param width  内容宽度，px 或 LayoutParams 的 MATCH_PARENT / WRAP_CONTENT
     * @param height 内容高度，同上
     */
    public NormalPopup(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mWindow = new PopupWindow(context);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and outside touch enabled, a touch outside the popup or the back key
        // dismisses it.
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    /**
     * The cast holds only when each subclass names itself as T, as in a self-typed builder.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T view(View contentView) {
        mContentView = contentView;
        return self();
    }

    /**
     * @param dimAmount 背后变暗程度，0 不变暗，1 全黑
     */
    public T dimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return self();
    }

    /**
     * @param offsetX 相对参照View居中位置的水平偏移，px，负数向左
     */
    public T offsetX(int offsetX) {
        mOffsetX = offsetX;
        return self();
    }

    public T bgColor(@ColorInt int bgColor) {
        mBgColor = bgColor;
        return self();
    }

    /**
     * @param direction {@link #DIRECTION_TOP} 或 {@link #DIRECTION_BOTTOM}
     */
    public T preferredDirection(int direction) {
        mDirection = direction;
        return self();
    }

    public T arrow(boolean showArrow) {
        mShowArrow = showArrow;
        return self();
    }

    /**
     * @param radius 背景圆角，px
     */
    public T radius(int radius) {
        mRadius = radius;
        return self();
    }

    /**
     * @param width  箭头底边宽，px
     * @param height 箭头高，px
     */
    public T arrowSize(int width, int height) {
        mArrowWidth = width;
        mArrowHeight = height;
        return self();
    }

    /**
     * 显示
     *
     * @param anchorView 参照View，须已显示在窗口中
     */
    public T show(@NonNull View anchorView) {
        // Detaches content left in the previous show's box, because adding a view that still has a
        // parent throws.
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        ShadowRadiusFrameLayout box = new ShadowRadiusFrameLayout(mContext);
        box.setBackgroundColor(mBgColor);
        box.setRadius(mRadius);
        box.addView(mContentView, new FrameLayout.LayoutParams(mWidth, mHeight));

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Measured before showing so that placement can use its size; AT_MOST the screen lets
        // wrapped content size itself within the display.
        box.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        int boxWidth = box.getMeasuredWidth();
        // The arrow is stacked on the box, so it adds to the height: a box of 200 with an arrow of
        // 15 gives 215.
        int popupHeight = box.getMeasuredHeight() + (mShowArrow ? mArrowHeight : 0);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        boolean roomAbove = location[1] >= popupHeight;
        boolean roomBelow = location[1] + anchorView.getHeight() + popupHeight <= metrics.heightPixels;
        // Preferred TOP stays above unless only below fits, and preferred BOTTOM moves above only
        // when below does not fit and above does, so when neither side fits the preferred side
        // wins. Example: anchor top at 100, popup 215, preferred TOP gives roomAbove false, so the
        // popup goes below if that fits.
        boolean above = mDirection == DIRECTION_TOP ? roomAbove || !roomBelow : !roomBelow && roomAbove;

        int anchorCenterX = location[0] + anchorView.getWidth() / 2;
        // Centres the box on the anchor plus offsetX, then clamps it into the screen. Example:
        // screen 1080, box 300, anchor centre 1000 gives 850, capped at 780. A box wider than the
        // screen gets x 0.
        int x = Math.max(0, Math.min(anchorCenterX - boxWidth / 2 + mOffsetX, metrics.widthPixels - boxWidth));
        // Above puts the popup's bottom on the anchor's top edge; below puts its top on the
        // anchor's bottom edge.
        int y = above ? location[1] - popupHeight : location[1] + anchorView.getHeight();

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(box);
        if (mShowArrow) {
            // Example: x 780, box 300, radius 10, arrow 30, anchor centre 1000 gives min(205, 260)
            // = 205, which is above the floor of 10.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mArrowWidth, mArrowHeight);
            // The arrow points at the anchor's centre but stays off the rounded corners.
            lp.leftMargin = Math.max(mRadius, Math.min(anchorCenterX - x - mArrowWidth / 2, boxWidth - mRadius - mArrowWidth));
            // Index 1 puts the down-pointing arrow under the box when the popup is above; index 0
            // puts it on top otherwise.
            root.addView(new ArrowView(mContext, mBgColor, above), above ? 1 : 0, lp);
        }
        mWindow.setContentView(root);
        mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);

        if (mDimAmount > 0) {
            // Must run after showAtLocation, since only then is the root attached and carrying the
            // popup window's params; if they are not window params, dimming is skipped without
            // notice.
            View container = root.getRootView();
            if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = mDimAmount;
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, params);
            }
        }
        return self();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    /**
     * 三角箭头，pointDown 为 true 时尖端朝下（弹窗在参照View上方）
     */
    private static class ArrowView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final boolean mPointDown;

        ArrowView(Context context, int color, boolean pointDown) {
            super(context);
            mPaint.setColor(color);
            mPointDown = pointDown;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // The reused path is reset on each draw. The base spans the full width on the box side
            // and the tip is centred on the far side, so w 30 and h 15 pointing down gives (0,0),
            // (30,0), (15,15).
            mPath.reset();
            if (mPointDown) {
                mPath.moveTo(0, 0);
                mPath.lineTo(w, 0);
                mPath.lineTo(w / 2f, h);
            } else {
                mPath.moveTo(0, h);
                mPath.lineTo(w, h);
                mPath.lineTo(w / 2f, 0);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
