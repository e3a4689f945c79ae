/*
 * A ViewFlipper that shows one child per VideoAdResp, each with the ad image and an optional tag
 * label, using a five-second flip interval and the notify in/out animations. setDatas rebuilds the
 * children from a new list unless that list matches the current one, and FlipperNeedUpdata lets
 * callers run the same check first. Tapping an ad image passes that ad to the registered
 * OnAdItemClickListener. onMeasure keeps the height at the width divided by ratio.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class AdViewFlipper extends ViewFlipper {
    /**
     * Starts empty, so the first non-empty list always passes the match checks in setDatas.
     */
    private List<VideoAdResp> mNotices = new ArrayList<>();
    /**
     * Width-to-height ratio used by onMeasure.
     */
    private float ratio = 4f;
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
        setFlipInterval(5000);
        Animation anim_out = AnimationUtils.loadAnimation(context, R.anim.higgess_news_base_notify_out);
        Animation anim_in = AnimationUtils.loadAnimation(context, R.anim.higgess_news_base_notify_in);
        setInAnimation(anim_in);
        setOutAnimation(anim_out);
    }

    public boolean FlipperNeedUpdata(List<VideoAdResp> mNotices) {
        // The lists match when the current one is non-empty, the sizes agree and the current list
        // contains every new entry by equals. For example, current [a, b] and new [b, a] returns
        // false, so a change in order alone does not ask for a rebuild.
        if (this.mNotices.size() > 0 && this.mNotices.size() == mNotices.size() && this.mNotices.containsAll(mNotices)) {
            return false;
        } else {
            return true;
        }
    }

    public void setDatas(final List<VideoAdResp> mNotices) {
        if (this.mNotices != null) {
            // A null or empty list is ignored and the current ads stay in place.
            if (mNotices == null || mNotices.isEmpty()) {
                return;
            }

            if (mNotices == this.mNotices) {
                return;
            }
            // Same match rule as FlipperNeedUpdata; an empty current list never matches a
            // non-empty new one because the sizes differ.
            if (mNotices.size() == this.mNotices.size() && this.mNotices.containsAll(mNotices)) {
                return;
            }
        }

        final Context context = getContext();
        // Old children are removed before the list is replaced, so each ad appears only once.
        removeAllViews();
        this.mNotices = mNotices;
        if (this.mNotices == null) {
            return;
        }

        for (int i = 0; i < mNotices.size(); i++) {
            final int position = i;
            // Inflated with this flipper as parent, for layout params, but not attached; addView
            // below attaches it to fill the flipper.
            View view = LayoutInflater.from(context).inflate(R.layout.biz_live_xm_ad_layout, AdViewFlipper.this, false);
            ImageView image_ad = (ImageView) view.findViewById(R.id.image_ad);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            if (!TextUtils.isEmpty(mNotices.get(i).getTag())) {
                tv_type.setText(mNotices.get(i).getTag());
                tv_type.setVisibility(VISIBLE);
            } else {
                tv_type.setVisibility(GONE);
            }
            Glide.with(context).load(mNotices.get(i).getResource_url()).into(image_ad);
            image_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Reads the list passed to this setDatas call at the captured index, so each
                    // child keeps the ad it was built for.
                    VideoAdResp resp = mNotices.get(position);
                    // Taps with no listener registered are recorded by the tracker and otherwise
                    // ignored.
                    if (onAdItemClickListener != null) {
                        onAdItemClickListener.itemListener(resp);
                    }
                }
            });
            AdViewFlipper.this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first call only makes getMeasuredWidth hold the spec width before super measures
        // with exact sizes. A 1080-pixel width gives a height of (int)(1080 / 4) = 270. Under an
        // UNSPECIFIED width spec the width is 0, so the height is 0 too.
        setMeasuredDimension(
                View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec)
        );
        // 高度按宽度和比例固定
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / ratio), MeasureSpec.EXACTLY));
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    public interface OnAdItemClickListener {
        void itemListener(VideoAdResp bean);
    }
}
