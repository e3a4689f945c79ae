/*
 * Shows one activity popup as a full-screen dialog with a transparent background. build() packs an
 * image URL, an auto-dismiss time in seconds, an optional bean and a generic payload into the
 * arguments, and onViewCreated unpacks them. The image view is first resized from its laid-out
 * width; then Glide loads the image, and the request listener picks a scale type from the image
 * size, sets the drawable and reveals the close button. Clicks on the image and on the close
 * button go to one static listener that the Builder sets, while a tap on the background dismisses.
 * A CountDownTimer kept in a field dismisses the dialog when it ends, and onDestroy cancels it.
 */
package com.pelnelix.ventures.activity.popup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupGeneric;
import com.pelnelix.ventures.activity.popup.inf.ActivityPopupClickListener;

import java.util.Objects;

/**
 * Description:活动弹窗
 */
public class ActivityPopupFragment extends DialogFragment {

    /**
     * Argument keys shared by Builder.build() and onViewCreated; a value arrives only if both
     * sides use the same key.
     */
    private static final String BUNDLE_KEY_IMAGE_URL = "image_url";
    private static final String BUNDLE_KEY_AUTO_DISMISS_DURATION = "auto_dismiss_duration";
    private static final String BUNDLE_KEY_ACTIVITY_POPUP_BEAN = "activity_popup_bean";
    private static final String BUNDLE_KEY_ACTIVITY_POPUP_CLASS = "activity_popup_class";

    /**
     * Static, so every instance shares it and it outlives any one dialog; the Builder's setter
     * writes it, and the last call applies to every popup that reads it afterwards.
     */
    private static ActivityPopupClickListener activityPopupClickListener;

    /**
     * Kept so onDestroy can cancel a countdown that is still running; it stays null when show_time
     * was 0.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止Fragment背景
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BaseDialogStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 去掉背景黑色 - setBackgroundDrawable
        // 填充全屏 - setLayout
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        return inflater.inflate(R.layout.fragment_activity_popup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the view stays as inflated: no image is loaded and no click handlers
        // are set.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String imageUrl = arguments.getString(BUNDLE_KEY_IMAGE_URL, "");
            int autoDismissDuration = arguments.getInt(BUNDLE_KEY_AUTO_DISMISS_DURATION, 0);
            ActivityPopupBean activityPopupBean = (ActivityPopupBean) arguments.getSerializable(BUNDLE_KEY_ACTIVITY_POPUP_BEAN);
            // The cast goes to the raw type, so the payload is passed on unchecked; it is null
            // when the Builder was given none.
            ActivityPopupGeneric activityPopupGeneric = (ActivityPopupGeneric) arguments.getSerializable(BUNDLE_KEY_ACTIVITY_POPUP_CLASS);
            // When no bean was passed, one is built from the plain URL and duration so the code
            // below reads a single source; a passed bean makes those two values unused.
            if (activityPopupBean == null) {
                activityPopupBean = new ActivityPopupBean();
                activityPopupBean.setImage_url(imageUrl);
                activityPopupBean.setShow_time(autoDismissDuration);
            }
            // Effectively final copies, so the anonymous listeners below can capture them.
            ActivityPopupBean finalActivityPopupBean = activityPopupBean;
            ActivityPopupGeneric finalActivityPopupClass = activityPopupGeneric;
            // 活动图片
            ImageView ivTmActivityPopup = view.findViewById(R.id.ivTmActivityPopup);
            // 右上角关闭按钮
            ImageView ivTmActivityPopupClose = view.findViewById(R.id.ivTmActivityPopupClose);
            // 倒计时
            LinearLayout llCountDown = view.findViewById(R.id.llCountDown);
            TextView tvCountDown = view.findViewById(R.id.tvCountDown);
            // 点击背景关闭按钮
            ImageView ivBgClose = view.findViewById(R.id.ivBgClose);

            // 先设置为不可见，图片加载成功之后才可见
            ivTmActivityPopupClose.setVisibility(View.GONE);
            // One-element arrays let the layout listener write sizes that the image listener reads
            // later; both stay 0 until the first layout pass.
            int[] ivWidth = {0};
            int[] ivHeight = {0};
            // Runs once: on the first layout change it removes itself, then sets the height from
            // the width, e.g. a width of 600 px gives a height of 960 px.
            ivTmActivityPopup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ivWidth[0] = view.getWidth();
                    ivHeight[0] = view.getHeight();
                    Log.i(ActivityPopupFragment.class.getSimpleName(), "ivWidth = " + ivWidth[0] + ", ivHeight = " + ivHeight[0]);
                    // Removed before setLayoutParams, so the extra layout pass that call causes
                    // does not run this listener again.
                    view.removeOnLayoutChangeListener(this);
                    // 视图高度按宽度的1.6倍计算
                    ivHeight[0] = (int) (ivWidth[0] * 1.6);
                    final ViewGroup.LayoutParams layoutParams = ivTmActivityPopup.getLayoutParams();
                    layoutParams.height = ivHeight[0];
                    view.setLayoutParams(layoutParams);
                }
            });

            // The size checks compare against ivWidth and ivHeight, which hold the view's sizes
            // only if layout finished before the image arrived; otherwise they are still 0.
            RequestListener requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide pass the failure on; the close button stays
                    // hidden, so the popup can then be closed only by tapping the background or by
                    // the countdown.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.i(ActivityPopupFragment.class.getSimpleName(), "getIntrinsicWidth = " + resource.getIntrinsicWidth() + ", getIntrinsicHeight = " + resource.getIntrinsicHeight());
                    Log.i(ActivityPopupFragment.class.getSimpleName(), "getMinimumWidth = " + resource.getMinimumWidth() + ", getMinimumHeight = " + resource.getMinimumHeight());
                    int intrinsicWidth = resource.getIntrinsicWidth();
                    int intrinsicHeight = resource.getMinimumHeight();
                    // Example: a 1080x600 image in a view 600 wide and 960 high is shorter than
                    // the view, so the view shrinks to 600 px high and the image is stretched to
                    // fill it.
                    if (intrinsicWidth > intrinsicHeight) {
                        // 图片宽度大于高度，则按图片铺满显示
                        if (intrinsicHeight < ivHeight[0]) {
                            final ViewGroup.LayoutParams layoutParams = ivTmActivityPopup.getLayoutParams();
                            // 不填充空白
                            layoutParams.height = intrinsicHeight;
                            ivTmActivityPopup.setLayoutParams(layoutParams);
                        }
                        ivTmActivityPopup.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        // 图片宽度小于高度
                        if (intrinsicWidth > ivWidth[0] || intrinsicHeight < ivHeight[0]) {
                            // 图片宽度 > 视图宽度 或者
                            // 图片高度 < 视图高度
                            // 图片大小进行填充
                            ivTmActivityPopup.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            // 图片宽度 <= 视图宽度 并且
                            // 图片高度 >= 视图高度
                            // 图片进行裁剪
                            ivTmActivityPopup.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                    // The drawable is set by hand because the target below loads into no view.
                    ivTmActivityPopup.setImageDrawable(resource);
                    ivTmActivityPopupClose.setVisibility(View.VISIBLE);
                    // Returning false also lets Glide deliver the resource to the CustomTarget
                    // below, whose methods do nothing.
                    return false;
                }
            };

            // 加载图片
            // A target, unlike submit(), has the listener called on the main thread.
            Glide.with(this).
                    load(finalActivityPopupBean.getImage_url())
                    .listener(requestListener).
                    into(new CustomTarget<Drawable>() {
                        // Left empty; the request listener has already set the drawable on the
                        // view.
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        }

                        // Nothing to release here, since this target never stores the drawable.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });

            // show_time 0 means no countdown; any other value, in seconds, starts one that
            // dismisses the dialog when it runs out.
            if (finalActivityPopupBean.getShow_time() != 0) {
                llCountDown.setVisibility(View.VISIBLE);
                // 开始倒计时
                startCountDownTimer(tvCountDown, finalActivityPopupBean.getShow_time());
            } else {
                llCountDown.setVisibility(View.GONE);
            }

            llCountDown.setVisibility(View.GONE);

            // Without a listener the image takes no clicks at all.
            if (activityPopupClickListener != null) {
                // 活动图片点击事件
                ivTmActivityPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        // Each click calls both overloads in turn: first with the bean, then with
                        // the generic payload, which may be null.
                        activityPopupClickListener.clickActivityPopup(ActivityPopupFragment.this, finalActivityPopupBean);
                        activityPopupClickListener.clickActivityPopup(ActivityPopupFragment.this, finalActivityPopupClass);
                    }
                });
            }

            // 点击背景关闭弹窗
            ivBgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // dismissAllowingStateLoss avoids the IllegalStateException that dismiss()
                    // throws once the host's state has been saved.
                    dismissAllowingStateLoss();
                }
            });

            // 点击关闭按钮关闭弹窗
            ivTmActivityPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // With a listener, the listener must dismiss the dialog itself; without one,
                    // the dialog closes on its own.
                    if (activityPopupClickListener != null) {
                        activityPopupClickListener.clickClose(ActivityPopupFragment.this);
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a countdown still running, so its onFinish cannot try to dismiss a destroyed
        // fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDownTimer(TextView tvCountDown, int showTime) {
        // Ticks every second for showTime seconds; e.g. showTime 5 gives 5000 ms, and the first
        // tick shows 5s or 4s because integer division drops the leftover milliseconds.
        countDownTimer = new CountDownTimer(1000L * showTime, 1000L) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(millisUntilFinished / 1000L + "s\t关闭");
            }

            @Override
            public void onFinish() {
                cancel();
                dismissAllowingStateLoss();
            }
        };
        countDownTimer.start();
    }

    /**
     * Collects the values that build() puts into the arguments Bundle; the click listener instead
     * goes straight into the static field, so setting it affects every instance, not only the one
     * being built.
     */
    public static class Builder {
        /**
         * 图片链接
         */
        private String imageUrl = "";
        /**
         * 自动关闭时间（秒）
         */
        private int autoDismissDuration = 0;

        private ActivityPopupBean activityPopupBean;

        private ActivityPopupGeneric<?> activityPopupGeneric;

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setAutoDismissDuration(int autoDismissDuration) {
            this.autoDismissDuration = autoDismissDuration;
            return this;
        }

        public Builder setActivityPopupBean(ActivityPopupBean activityPopupBean) {
            this.activityPopupBean = activityPopupBean;
            return this;
        }

        public Builder setActivityPopupGeneric(ActivityPopupGeneric<?> activityPopupGeneric) {
            this.activityPopupGeneric = activityPopupGeneric;
            return this;
        }

        public Builder setClickActivityPopupListener(ActivityPopupClickListener activityPopupClickListener) {
            ActivityPopupFragment.activityPopupClickListener = activityPopupClickListener;
            return this;
        }

        public ActivityPopupFragment build() {
            ActivityPopupFragment activityPopupFragment = new ActivityPopupFragment();
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_IMAGE_URL, imageUrl);
            bundle.putInt(BUNDLE_KEY_AUTO_DISMISS_DURATION, autoDismissDuration);
            // Both types are Serializable, as putSerializable requires; an unset value is stored
            // as null, which onViewCreated reads back as null.
            bundle.putSerializable(BUNDLE_KEY_ACTIVITY_POPUP_BEAN, activityPopupBean);
            bundle.putSerializable(BUNDLE_KEY_ACTIVITY_POPUP_CLASS, activityPopupGeneric);
            activityPopupFragment.setArguments(bundle);
            return activityPopupFragment;
        }
    }
}
