package me.bravanex.android.views.msg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 消息工具类
 */
public class XMessage {

    /**
     * On API 16 to 19 the view is moved with layout offsets rather than translationY.
     */
    private static final boolean USE_OFFSET_API = Build.VERSION.SDK_INT >= 16
            && Build.VERSION.SDK_INT <= 19;
    private static final long ANIMATION_DURATION = 200;

    public static final long DURATION_INDEFINITE = -1;

    private ViewGroup mTargetParent;
    private View mContentView;

    private long mDuration;

    /**
     * MessageManager holds this callback weakly, so it lives only as long as the XMessage
     * instance.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void onShow() {
            animateViewIn();
        }

        @Override
        public void onDismiss(int event) {
            // event 2: replaced by a consecutive message, remove without animation
            if (event == 2) {
                removeView();
            } else {
                animateViewOut();
            }
        }
    };


    private XMessage(ViewGroup parent, View content) {
        // The content view must be detached, because animateViewIn adds it to the target parent.
        if (content.getParent() != null) {
            throw new IllegalStateException("The specified child already has a parent. " +
                    "You must call removeView() on the child's parent first.");
        }
        mDuration = 2000;
        mContentView = content;
        mTargetParent = parent;
    }

    /**
     * Make a XMessages for the given {@link Activity} and {@link View}. The message is shown
     * in the activity's decor view.
     *
     * @param activity The Activity context to use.
     * @param contentView The custom interface view will be displayed
     * @param duration How long to display the message, or {@link #DURATION_INDEFINITE}.
     * @return A {@link XMessage} to be display.
     */
    public static XMessage make(Activity activity, View contentView, long duration) {
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        XMessage msg = new XMessage(parent, contentView);
        msg.mDuration = duration;
        return msg;
    }

    /**
     * Make a XMessages for the given view, The methods to find the most appropriate parent
     * in the view hierarchy for XMessages.
     *
     * @param view Any view in the hierarchy of the app window we will use to
     *             find a suitable parent.
     * @param contentView The custom interface view will be displayed
     * @param duration How long to display the message, or {@link #DURATION_INDEFINITE}.
     * @return A {@link XMessage} to be display.
     */
    public static XMessage make(View view, View contentView, long duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        XMessage msg = new XMessage(parent, contentView);
        msg.mDuration = duration;
        return msg;
    }

    /**
     * Make a XMessages for the given {@link Activity}. The layout is inflated into a wrapper
     * view which is shown in the activity's decor view.
     *
     * @param activity The Activity context to use.
     * @param layoutResId The custom interface layout resource id will be displayed
     * @param duration How long to display the message, or {@link #DURATION_INDEFINITE}.
     * @return A {@link XMessage} to be display.
     */
    public static XMessage make(Activity activity, @LayoutRes int layoutResId, long duration) {
        return make(activity, wrapperView(activity, layoutResId), duration);
    }

    /**
     * Make a XMessages for the given {@link View}, The methods to find the most appropriate parent
     * in the view hierarchy for XMessages. The layout is inflated into a wrapper view.
     *
     * @param view Any view in the hierarchy of the app window we will use to
     *             find a suitable parent.
     * @param layoutResId The custom interface layout resource id will be displayed
     * @param duration How long to display the message, or {@link #DURATION_INDEFINITE}.
     * @return A {@link XMessage} to be display.
     */
    public static XMessage make(View view, @LayoutRes int layoutResId, long duration) {
        return make(view, wrapperView(view.getContext(), layoutResId), duration);
    }

    private static View wrapperView(Context context, @LayoutRes int layoutResId) {
        FrameLayout parent = new FrameLayout(context);
        View content = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        parent.addView(content);
        return parent;
    }

    /**
     * Walks up from the view. A CoordinatorLayout or the android.R.id.content FrameLayout wins at
     * once; otherwise the outermost other FrameLayout found is used. Returns null when there is
     * none.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }

            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }

        } while (view != null);

        return fallback;
    }

    /**
     * Use to set duration.
     *
     * @param duration How long to display the message, or {@link #DURATION_INDEFINITE}.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Show the XMessage.And if exist other messages, must wait for that messages's dismiss. Its method
     * call more than once, the last times will final take effects.
     */
    public void show() {
        // Indefinite messages bypass the manager, so they are neither queued nor timed out.
        // Changing the duration between show() and dismiss() routes the dismiss differently from
        // the show.
        if (needManage()) {
            MessageManager.getInstance().show(mDuration, mCallback);
        } else {
            animateViewIn();
        }
    }

    /**
     * Dismisses the XMessage. Messages with a limited duration are dismissed automatically on
     * timeout; call this to dismiss earlier.
     */
    public void dismiss() {
        if (needManage()) {
            MessageManager.getInstance().dismiss(mCallback);
        } else {
            animateViewOut();
        }
    }

    private boolean needManage() {
        return mDuration != DURATION_INDEFINITE;
    }

    private void removeView() {
        final ViewParent parent = mContentView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(mContentView);
        }
        // Tells the manager the slot is free, which starts any queued message.
        MessageManager.getInstance().onDismissComplete(mCallback);
    }

    private void animateViewIn() {
        // A view that is already attached is not added or animated again.
        if (mContentView.getParent() != null) {
            return;
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mTargetParent.addView(mContentView, lp);

        // Measured unconstrained to learn the height before layout, so the view can start fully
        // above its final position.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(widthSpec, heightSpec);
        int height = mContentView.getMeasuredHeight();

        // The start offset must use the same mechanism as InOutAnimationListener, or the update
        // deltas apply to the wrong property.
        if (USE_OFFSET_API) {
            ViewCompat.offsetTopAndBottom(mContentView, -height);
        } else {
            mContentView.setTranslationY(-height);
        }

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(ANIMATION_DURATION);
        animator.setIntValues(-height, 0);
        animator.addUpdateListener(new InOutAnimationListener(-height));
        animator.start();

        MessageManager.getInstance().onShowComplete(mCallback);
    }
    /**
     * Slides up by the laid-out height, then removes the view on end.
     */
    private void animateViewOut() {
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(0, -mContentView.getHeight());
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView();
            }
        });
        animator.addUpdateListener(new InOutAnimationListener(0));
        animator.start();
    }


    private class InOutAnimationListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * Holds the last value so the offset API, which is relative, gets deltas. For example,
         * -120 then -80 moves the view by 40.
         */
        private int mPreviousAnimatedIntValue;

        private InOutAnimationListener(int from) {
            mPreviousAnimatedIntValue = from;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            int  animatedIntValue = (int) animator.getAnimatedValue();
            if (USE_OFFSET_API) {
                ViewCompat.offsetTopAndBottom(mContentView, animatedIntValue - mPreviousAnimatedIntValue);
            } else {
                mContentView.setTranslationY(animatedIntValue);
            }
            mPreviousAnimatedIntValue = animatedIntValue;
        }
    }


}
