/*
 * Builds carousel pages for Information items in a layout that adds a header with a round plate
 * icon and name, a bottom bar with category, comment count and start time, and a colored
 * live-state prefix inside the title. getItemView inflates a new view for each page and branches
 * first on isAdv, then on whether the item comes from the fslive module, then on the style. The
 * header's icon, name and visibility come from setters that callers use before pages are built.
 * The icon falls back to the site logo from the app config. needUpdate tells callers whether a new
 * list differs from the current one.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bravanex.android.banner.Adapter;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RoundBackgroundColorSpan;
import com.pelnelix.ventures.tm_qing_news.widget.label.TopSpan;

import java.util.List;

public class BannerLiveAdapter extends Adapter<Information> {

    /**
     * Loaded once in the constructor; supplies the fallback site logo for the header.
     */
    private AppConfig.Config appConfig;
    /**
     * Style 2 shows the header and rounded pictures at 90% height; other styles hide the header
     * and use a translucent black title strip.
     */
    private int mStyle;
    private RequestOptions options;
    private boolean mEnableAdTag;
    /**
     * Only the value 1 shows the plate icon and name in the style 2 header.
     */
    private int isShowHead;
    /**
     * Header icon URL, set by the caller or filled in with appConfig.siteLogo when it is empty.
     */
    private String icon;
    private String plateName;

    // 是否显示标题
    private boolean showTitle = true;

    /**
     * The rounded corners are 5 dp in pixels; options stays null for other styles.
     */
    public BannerLiveAdapter(Context context, int style) {
        mStyle = style;
        if (mStyle == 2) {
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context, 5)));
        }

        appConfig = AppConfiger.getInstance().getConfig(context);
    }

    public void setIsShowHead(int isShowHead) {
        this.isShowHead = isShowHead;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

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
        // True when nothing is held yet, when data is null, when the sizes differ, or when an item
        // of data has no equal in the current list. Ordering is ignored, and equality comes from
        // Information.equals.
        List<Information> items = getItems();
        if (items.size() <= 0) return true;
        return data == null || items.size() != data.size() || !items.containsAll(data);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup parent, @NonNull Information information, int position) {
        // Logged on every build of the page view, not once per item.
        Track.showItem(information.informationId);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_banner_live_item, parent, false);
        ImageView bannerImageView = view.findViewById(R.id.banner_image);
        TextView titleText = view.findViewById(R.id.banner_title_text);
        TextView adTagView = view.findViewById(R.id.ad_tag);

        ImageView typeIcon = view.findViewById(R.id.type_logo);
        TextView typeName = view.findViewById(R.id.type_name);
        TextView tvComment = view.findViewById(R.id.tv_cls);
        TextView tvCount = view.findViewById(R.id.tv_comment);
        TextView tvTimes = view.findViewById(R.id.tv_times);
        TextView tvScan = view.findViewById(R.id.tv_scan);
        LinearLayout linearBottom = view.findViewById(R.id.linear_bottom);
        TextView tvBg = view.findViewById(R.id.tv_bg);
        // Ads open the first entry's external page, with its title as both title arguments; an ad
        // with no entries ignores the click.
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
        String picUrl = null;
        if (information.isAdv == 1) {
            if (information.advertisResps != null && !information.advertisResps.isEmpty()) {
                picUrl = information.advertisResps.get(0).getResource_url();
                if (showTitle) {
                    titleText.setText(getAdTitle(titleText.getContext(), information.advertisResps.get(0).getName(), information.advertisResps.get(0).getTag()));
                    titleText.setVisibility(View.VISIBLE);
                    // The ad title takes the place of the bottom bar; with showTitle off, the bar
                    // keeps its layout visibility.
                    linearBottom.setVisibility(View.GONE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        } else {
            if ("fslive".equals(information.moduleName)){
                if (information.moduleInfo != null) {
                    // Falls back to the app name when the category is empty.
                    tvComment.setText(
                            !TextUtils.isEmpty(information.moduleInfo.categoryName) ? information.moduleInfo.categoryName : AppInfoUtils.getAppName(view.getContext())
                    );
                    // A count of zero or below hides the count view instead of showing a zero.
                    if (information.moduleInfo.commentCount > 0) {
                        tvCount.setText(UIUtils.getScanNumber(information.moduleInfo.commentCount,"comment"));
                    } else {
                        tvCount.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(information.moduleInfo.startTime)) {
                        tvTimes.setText(UIUtils.getLiveStartTime(information.moduleInfo.startTime));
                    } else {
                        tvTimes.setVisibility(View.GONE);
                    }
                    // tvScan is not set anywhere in this method, so its layout visibility decides
                    // the case where count and time are both hidden. The bar is hidden only when
                    // all three views are hidden.
                    if (tvCount.getVisibility() == View.VISIBLE || tvTimes.getVisibility() == View.VISIBLE || tvScan.getVisibility() == View.VISIBLE) {

                    } else {
                        linearBottom.setVisibility(View.GONE);
                    }
                } else {
                    // Without moduleInfo the bar is hidden, but the category text is still set to
                    // the app name.
                    linearBottom.setVisibility(View.GONE);
                    tvComment.setText(AppInfoUtils.getAppName(view.getContext()));
                }
                // Live items carry the state prefix inside the title text; this path sets
                // titleText without checking showTitle.
                if (information.moduleInfo !=null){
                    setLive(information.moduleInfo.status,titleText,information.informationTitle);
                }else {
                    titleText.setText(information.informationTitle);
                }
            }else {
                // Items that are not live never use the bottom bar.
                linearBottom.setVisibility(View.GONE);
                if (showTitle) {
                    NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
                    titleText.setText(type == null ? information.informationTitle : "[" + type.name + "]" + information.informationTitle);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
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
            // tvBg and the header follow showTitle: with it off, all three views are hidden.
            tvBg.setVisibility(View.VISIBLE);
            if (!showTitle){
                tvBg.setVisibility(View.GONE);
                typeIcon.setVisibility(View.GONE);
                typeName.setVisibility(View.GONE);
            }else {
                tvBg.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(icon)){
                    // The fallback is stored in the field, so it also applies to every later page.
                    icon = this.appConfig.siteLogo;
                }
                if (isShowHead==1) {
                    // The plate icon is cropped to a circle, separately from the rounded banner
                    // options.
                    Glide.with(view.getContext()).load(this.icon).apply(new RequestOptions().transform(new CropCircleTransformation())).into(typeIcon);
                    typeName.setText(plateName);
                    typeIcon.setVisibility(View.VISIBLE);
                    typeName.setVisibility(View.VISIBLE);
                } else {
                    typeIcon.setVisibility(View.GONE);
                    typeName.setVisibility(View.GONE);
                }
            }
            Glide.with(bannerImageView).load(picUrl).apply(options).into(bannerImageView);
            // In style 2 pages are drawn at 90% of their height.
            view.setScaleY(0.9f);
        } else {
            tvBg.setVisibility(View.GONE);
            typeIcon.setVisibility(View.GONE);
            typeName.setVisibility(View.GONE);
            // An alpha of 0x88 is 136 out of 255, giving roughly half-opaque black behind the
            // title.
            titleText.setBackgroundColor(Color.argb(0x88, 0x00, 0x00, 0x00));
            Glide.with(bannerImageView).load(picUrl).into(bannerImageView);
        }
        // This reads advertisResps.get(0) after the same null and empty check used above; an ad
        // with no entries shows no tag.
        if (information.isAdv == 1 && mEnableAdTag && information.advertisResps != null && !information.advertisResps.isEmpty()
                && !TextUtils.isEmpty(information.advertisResps.get(0).getTag())) {
            adTagView.setText(information.advertisResps.get(0).getTag());
            adTagView.setVisibility(View.VISIBLE);
        } else {
            adTagView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds the title with a colored state badge over its prefix: status 1 means not started, 2
     * means live, and any other value means ended. The badge spans exactly the prefix, so a
     * 3-character prefix before title T covers indices 0 to 3 of the combined text.
     */
    private void setLive(int status,TextView tvLiveState,String title){
        if (status == 1) {
            //未开始
            String stateStr = tvLiveState.getResources().getString(R.string.tm_qing_news_live_state_after);
            String tempTitle = stateStr+title;
            SpannableString spanText = new SpannableString(tempTitle);
            int bgColor = Color.parseColor("#F65656");
            int textColor = Color.WHITE;
            spanText.setSpan(
                    new TopSpan(tvLiveState.getContext(),bgColor, textColor),
                    0, stateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLiveState.setText(spanText);
        } else if(status ==2){
            //直播中
            String stateStr = "·"+tvLiveState.getResources().getString(R.string.tm_qing_news_live_state_now);
            String tempTitle = stateStr+title;
            SpannableString spanText = new SpannableString(tempTitle);
            int bgColor =  ServerConfig.getThemeColor(tvLiveState.getContext());
            int textColor = Color.WHITE;
            spanText.setSpan(
                    new TopSpan(tvLiveState.getContext(),bgColor, textColor),
                    0, stateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLiveState.setText(spanText);
        } else {
            //已结束
            String stateStr = tvLiveState.getResources().getString(R.string.tm_qing_news_live_state_before);
            String tempTitle = stateStr+title;
            SpannableString spanText = new SpannableString(tempTitle);
            int bgColor;
            Context context = tvLiveState.getContext();
            // A null config, a missing help color or an unparsable value all end up in the catch,
            // which uses the theme color.
            try {
                bgColor= Color.parseColor(AppConfiger.getInstance().getConfig(context).helpColor);
            } catch (Exception e) {
                bgColor =  ServerConfig.getThemeColor(tvLiveState.getContext());
            }
            int textColor = Color.WHITE;
            spanText.setSpan(
                    new TopSpan(tvLiveState.getContext(),bgColor, textColor),
                    0, stateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLiveState.setText(spanText);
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
        // Puts the tag before the title and applies the badge only to the tag's characters. For
        // example, "AD" plus "Sale" gives "ADSale" with the span on indices 0 to 2, and an empty
        // tag returns the title alone.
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
