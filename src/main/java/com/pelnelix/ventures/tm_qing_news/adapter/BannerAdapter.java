/*
 * Builds the views for a carousel of Information items. Each page shows a picture, an optional
 * title, an optional ad tag and, for live items, a live state badge with a countdown. The banner
 * library calls getItemView for each page; it inflates a fresh layout and branches on isAdv. Ads
 * take their picture, title and click target from the first advertisResps entry, and other items
 * use their own fields. The constructor's style decides how the picture and title look, and
 * needUpdate lets callers skip a reload when the list has not changed.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bravanex.android.banner.Adapter;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.RoundBackgroundColorSpan;

import java.util.List;

/**
 * 轮播图适配器
 */
public class BannerAdapter extends Adapter<Information> {

    /**
     * Style 2 gives rounded pictures, a drawable title background and a page drawn at 90% height;
     * any other value gives square pictures on a translucent black title strip.
     */
    private int mStyle;
    /**
     * Glide options holding the rounded-corner transform; set only for style 2 and read only on
     * the style 2 path.
     */
    private RequestOptions options;
    /**
     * Remote app config, read by setLive for the ended-state badge color.
     */
    private AppConfig.Config config;
    /**
     * Off by default; when on, ads whose first entry has a tag also show that tag in the separate
     * ad_tag view.
     */
    private boolean mEnableAdTag;

    // 是否显示标题
    private boolean showTitle = true;

    /**
     * The rounded corners are 5 dp, converted to pixels for this device.
     */
    public BannerAdapter(Context context, int style) {
        mStyle = style;
        if (mStyle == 2) {
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context, 5)));
        }
        config = AppConfiger.getInstance().getConfig(context);
    }

    /**
     * This constructor leaves config null, so setLive colors ended-state badges with the theme
     * color even if a help color is configured.
     */
    public BannerAdapter(Context context, int style, boolean showTitle) {
        mStyle = style;
        if (mStyle == 2) {
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context, 5)));
        }
        this.showTitle = showTitle;
    }

    /**
     * Read while each page is built, so views made before the call keep their earlier tag
     * visibility.
     */
    public void enableAdTag(boolean enableAdTag) {
        mEnableAdTag = enableAdTag;
    }

    /**
     * 判断数据是否有更新，有更新则刷新UI
     *
     * @param data
     * @return
     */
    public boolean needUpdate(List<Information> data) {
        // Returns true when the adapter holds nothing, when data is null, when the sizes differ,
        // or when an item of data has no equal in the current list. Order is ignored, so [A, B]
        // against [B, A] returns false; the check relies on Information.equals.
        List<Information> items = getItems();
        if (items.size() <= 0) return true;
        return data == null || items.size() != data.size() || !items.containsAll(data);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup parent, @NonNull Information information, int position) {
        // Reports the item as shown each time its page view is built, so a rebuilt page reports
        // again.
        Track.showItem(information.informationId);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_banner_item, parent, false);
        TextView liveStateText;
        TextView liveDownTime;
        ImageView bannerImageView = view.findViewById(R.id.banner_image);
        TextView titleText = view.findViewById(R.id.banner_title_text);
        TextView adTagView = view.findViewById(R.id.ad_tag);
        liveStateText = view.findViewById(R.id.live_state);
        liveDownTime = view.findViewById(R.id.live_down_time);

        // The click target is chosen at click time: an ad opens its first entry's external URL,
        // passing that entry's title for both title arguments, and an ad with no entries does
        // nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (information.isAdv == 1) {
                    if (information.advertisResps != null && !information.advertisResps.isEmpty()) {
                        AdvertisResp advertisResp = information.advertisResps.get(0);
                        NavigateUtils.navigate2ExternalH5(view.getContext(), advertisResp.getTitle(), advertisResp.getTitle(), advertisResp.getExternal_url(), advertisResp.getResource_url(), 0);
                    }
                } else {
                    NavigateUtils.navigate(view.getContext(), information);
                }
            }
        });
        // Stays null for an ad without entries, and in that case the title keeps its layout
        // default visibility.
        String picUrl = null;
        if (information.isAdv == 1) {
            if (information.advertisResps != null && !information.advertisResps.isEmpty()) {
                picUrl = information.advertisResps.get(0).getResource_url();
                if (showTitle) {
                    titleText.setText(getAdTitle(titleText.getContext(), information.advertisResps.get(0).getName(), information.advertisResps.get(0).getTag()));
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        } else {
            // Only items from the fslive module get the live badge; every other item hides both
            // live views so the layout defaults never show.
            if ("fslive".equals(information.moduleName)) {
                setLive(information, liveStateText, liveDownTime);
            } else {
                liveStateText.setVisibility(View.GONE);
                liveDownTime.setVisibility(View.GONE);
            }
            if (showTitle) {
                NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
                // With a navigate type named V and a title T, the text reads [V]T.
                titleText.setText(type == null ? information.informationTitle : "[" + type.name + "]" + information.informationTitle);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            // Only the first of several comma-separated images is loaded: "a.jpg,b.jpg" gives
            // "a.jpg".
            if (!TextUtils.isEmpty(information.informationImg) && information.informationImg.contains(",")) {
                String[] images = information.informationImg.split(",");
                picUrl = images[0];
            } else {
                picUrl = information.informationImg;
            }
        }
        if (mStyle == 2) {
            titleText.setBackgroundResource(R.drawable.tm_qing_news_banner_title_bg);
            Glide.with(bannerImageView).load(picUrl).apply(options).into(bannerImageView);
            // Shrinks the page to 90% of its height, which leaves vertical gaps around pages in
            // style 2.
            view.setScaleY(0.9f);
        } else {
            // An alpha of 0x88 is 136 out of 255, giving roughly half-opaque black behind the
            // title.
            titleText.setBackgroundColor(Color.argb(0x88, 0x00, 0x00, 0x00));
            Glide.with(bannerImageView).load(picUrl).into(bannerImageView);
        }
        // The tag shows only for ads that carry at least one entry with a non-empty tag.
        if (information.isAdv == 1 && mEnableAdTag && information.advertisResps != null && !information.advertisResps.isEmpty() && !TextUtils.isEmpty(information.advertisResps.get(0).getTag())) {
            adTagView.setText(information.advertisResps.get(0).getTag());
            adTagView.setVisibility(View.VISIBLE);
        } else {
            adTagView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Fills the live state badge and, for a live that has not started, keeps a countdown in
     * liveDownTime; without moduleInfo both views are hidden.
     */
    private void setLive(final Information information, TextView liveStateText,final TextView liveDownTime) {
        final LiveModuleInfo liveModuleInfo = information.moduleInfo;
        if (liveModuleInfo != null) {
            liveStateText.setVisibility(View.VISIBLE);
            // The branch below is chosen by comparing this display string with string resources,
            // so the returned text must match those resources exactly.
            String stateStr = UIUtils.getLiveState(liveStateText.getContext(), liveModuleInfo.startTime, liveModuleInfo.endTime);
            liveStateText.setText(stateStr);
            // The cast requires the badge background in the layout to be a GradientDrawable; each
            // state sets its color in place.
            GradientDrawable gradientDrawable = (GradientDrawable) liveStateText.getBackground();
            if (TextUtils.equals(liveStateText.getResources().getString(R.string.tm_qing_news_live_state_after), stateStr)) {//未开始，显示开播倒计时
                gradientDrawable.setColor(Color.parseColor("#F65656"));
                try {
                    // Ticks every second for up to 24 hours, recomputing the time left from
                    // startTime on each tick. The timer is cancelled when the view leaves the
                    // window and started again when it returns.
                    final CountDownTimer countDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
                        @Override
                        public void onTick(long l) {

                            String downTime = UIUtils.getRemainingTime(liveModuleInfo.startTime, liveDownTime.getContext());
                            // Once the remaining time shows zero the countdown view is hidden, but
                            // the timer keeps ticking until it is cancelled or finishes.
                            if (downTime.contains("00:00:00")){
                                liveDownTime.setVisibility(View.GONE);
                            }else {
                                liveDownTime.setText(downTime);
                                // The text is updated on every tick; this only skips a repeated
                                // visibility call.
                                if (liveDownTime.getVisibility() ==View.VISIBLE){
                                    return;
                                }
                                liveDownTime.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    liveDownTime.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            // Cancelling first keeps a repeated attach from running two timers on
                            // the same view.
                            countDownTimer.cancel();
                            countDownTimer.start();
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            countDownTimer.cancel();
                        }
                    });
                    // Starts before the view is attached; the attach listener then restarts it.
                    countDownTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.equals(liveStateText.getResources().getString(R.string.tm_qing_news_live_state_now), stateStr)) {//直播中
                gradientDrawable.setColor(ServerConfig.getThemeColor(liveStateText.getContext()));
            } else {
                // Ended lives use the configured help color when one is set, otherwise the theme
                // color.
                if (config != null && !TextUtils.isEmpty(config.helpColor)) {
                    gradientDrawable.setColor(Color.parseColor(config.helpColor));
                } else {
                    gradientDrawable.setColor(ServerConfig.getThemeColor(liveStateText.getContext()));
                }
            }
        } else {
            liveStateText.setVisibility(View.GONE);
            liveDownTime.setVisibility(View.GONE);
        }
    }

    /**
     * 获取广告标题
     *
     * @param context
     * @param title
     * @param adText  广告标记
     * @return
     */
    public SpannableString getAdTitle(Context context, String title, String adText) {
        // The tag is placed before the title, and the badge span covers only the tag's characters.
        // For example, tag "AD" and title "Sale" give "ADSale" with the span on indices 0 to 2.
        if (!TextUtils.isEmpty(adText)) { //有广告标签
            SpannableString spanText = new SpannableString(adText + title);
            spanText.setSpan(
                    new RoundBackgroundColorSpan(context,
                            Color.parseColor("#cc000000"), Color.parseColor("#ffffff")),
                    0, adText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanText;
        } else {
            return new SpannableString(title);
        }
    }
}
