/*
 * Shows adverts in a ViewFlipper that changes every five seconds, using the module's in and out
 * animations. setDatas builds one child per advert, an image loaded by Glide with an optional tag.
 * It rebuilds only when FlipperNeedUpdata finds the list has changed. onMeasure fixes the height
 * to a quarter of the width. A tap goes to AutoTrackerAgent first and then to the listener set
 * through setOnAdItemClickListener.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Adverts one after another (4:1 images with their tag); a tap hands the advert to the listener.
 */
public class AdViewFlipper extends ViewFlipper {

    /**
     * Width over height: a flipper 1080 px wide is measured 270 px high.
     */
    private static final float RATIO = 4f;

    private List<AdvertisResp> mNotices = new ArrayList<>();
    private OnAdItemClickListener onAdItemClickListener;

    public AdViewFlipper(Context context) {
        super(context);
        init(context);
    }

    public AdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Milliseconds between flips.
        setFlipInterval(5000);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_out));
    }

    /** Whether these adverts differ from the ones shown. */
    public boolean FlipperNeedUpdata(List<AdvertisResp> notices) {
        // True when nothing is shown yet, when given null, when the sizes differ, or when a new
        // advert is missing from the shown list. Equality is AdvertisResp.equals, so the same
        // adverts in another order count as unchanged.
        return mNotices.isEmpty() || notices == null || mNotices.size() != notices.size() || !mNotices.containsAll(notices);
    }

    public void setDatas(final List<AdvertisResp> notices) {
        // A null or empty list keeps the adverts already shown.
        if (notices == null || notices.isEmpty() || !FlipperNeedUpdata(notices)) {
            return;
        }
        removeAllViews();
        // A copy, so later changes to the caller's list do not affect the next comparison.
        mNotices = new ArrayList<>(notices);
        for (final AdvertisResp resp : notices) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tm_qing_news_ad_layout, this, false);
            ImageView imageAd = view.findViewById(R.id.image_ad);
            TextView tvType = view.findViewById(R.id.tv_type);
            tvType.setText(resp.getTag());
            // An empty tag hides the label entirely instead of leaving blank space.
            tvType.setVisibility(TextUtils.isEmpty(resp.getTag()) ? GONE : VISIBLE);
            Glide.with(getContext()).load(resp.getResource_url()).into(imageAd);
            // Each listener captures its own advert.
            imageAd.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (onAdItemClickListener != null) {
                    onAdItemClickListener.itemListener(resp);
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST and 0 when unspecified, so an
        // unspecified width gives a height of 0.
        int width = View.getDefaultSize(0, widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (width / RATIO), MeasureSpec.EXACTLY));
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    public interface OnAdItemClickListener {
        void itemListener(AdvertisResp resp);
    }
}
