/*
 * Wires the news feed's MultiTypeAdapter so that each item model is drawn by the right binder, and
 * holds small UI helpers for the title bar, colours and login checks. Where a model has several
 * binders, its linker returns an index into the binder list passed to to(), so the order of that
 * list and the numbers in the linker must always change together. registerAll covers titles,
 * decorations, information items, plates and discover titles. Recommend and personality models
 * need their own register calls. The colour helpers all read the stored title text colour, and if
 * that value fails to parse they log the error and leave the view unchanged.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration2;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tm_qing_news.viewbinder.AdvertisBigBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.AdvertisFlipperBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.AttentionGridBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerBorderViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerOutBigTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerOutTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BigNewsVideoItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.CardNewsVideoItemBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverCenterTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverDefaultTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverLineBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverOneViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ExpressViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.FilletRectangleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.FilletSquareBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.HorizatalImgBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LeaderTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LeftLogoBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsDecoration2Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsDecorationBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsRectBannerBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsTitleBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.OneLineHoriBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityBigBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityImgTxtBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityRightBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityTxtBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.PersonalityVideoBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Recommend0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Recommend1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Recommend3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RenShiBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RightNewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RightNewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.RightNewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.SlowLiveBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ThirdItemBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ThirdMoreHorinBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.TvRadioBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.TwoLineHoriBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.UpFlipperBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ZhengKuBinder;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import me.drakeet.multitype.MultiTypeAdapter;

public class CommonUtils {

    /**
     * Must run before the adapter receives items, because an item whose class has no registered
     * binder cannot be bound.
     */
    public static void registerAll(@NonNull MultiTypeAdapter adapter) {
        registerTitle(adapter);
        registerDecoration(adapter);
        registerInformation(adapter);
        registerPlates(adapter);
        registerDiscoverTitle(adapter);
    }

    public static void registerInformation(@NonNull MultiTypeAdapter adapter) {
        // Information items get 23 binders, and the linker's result is a position in this list.
        // Positions 0–2 are plain list rows, 3–5 right-image rows, 6–8 big-image rows, 9–11 card
        // rows, 12–20 special layouts and 21–22 video variants.
        adapter.register(Information.class)
                .to(new NewsItem0Binder(), new NewsItem1Binder(), new NewsItem3Binder(),
                        new RightNewsItem0Binder(), new RightNewsItem1Binder(), new RightNewsItem3Binder(),
                        new BigNewsItem0Binder(), new BigNewsItem1Binder(), new BigNewsItem3Binder(),
                        new CardNewsItem0Binder(), new CardNewsItem1Binder(), new CardNewsItem3Binder(),
                        new NewsRectBannerBinder(), new ZhengKuBinder(), new RenShiBinder(), new LeaderTitleBinder(),
                        new AdvertisBigBinder(), new AdvertisFlipperBinder(), new ThirdItemBinder(), new FilletRectangleBinder(),
                        new FilletSquareBinder(), new BigNewsVideoItem1Binder(), new CardNewsVideoItemBinder())
                .withLinker((index, t) -> {
                    //根据style对布局分组
                    String style = t.style;
                    // These special styles map straight to one fixed binder and ignore the
                    // thumbnail count. SLIDE goes to 17 (AdvertisFlipperBinder), and BIGIMG goes
                    // to 16 (AdvertisBigBinder).
                    if ("jx_banner".equals(style)) {
                        return 12;
                    } else if ("zhengku".equals(style)) {
                        return 13;
                    } else if ("renshi".equals(style)) {
                        return 14;
                    } else if ("leader_classify".equals(style)) {
                        return 15;
                    } else if ("SLIDE".equals(style)) {
                        return 17;
                    } else if ("BIGIMG".equals(style)) {
                        return 16;
                    } else if ("three_image".equals(style)) {
                        return 18;
                    } else if ("live_horizontally".equals(style)) {
                        return 19;
                    } else if ("live_vertical".equals(style)) {
                        return 20;
                    }

                    //以图片数量来划分类型，单 or 多
                    int itemStyle = 0;
                    // Picks the first binder of a group of three. Any style not listed here,
                    // including null, falls back to base 0, the plain list group.
                    if ("news_list".equals(style)) {
                        itemStyle = 0;
                    } else if ("news_right_img".equals(style)) {
                        itemStyle = 3;
                    } else if ("news_big_img".equals(style)) {
                        itemStyle = 6;
                    } else if ("news_card".equals(style)) {
                        itemStyle = 9;
                    }
                    //判断是单张 or 多张
                    String[] split = null;
                    // A null or empty thumbnail leaves split as null, which selects the no-image
                    // binder of the group. String.split drops trailing empty parts, so "a.jpg,"
                    // counts as a single image.
                    if (!TextUtils.isEmpty(t.thumbnail)) {
                        split = t.thumbnail.split(",");
                    }

                    int type;
                    // Adds an offset within the group: +0 for no image, +1 for one image, +2 for
                    // two or more. Example: news_card with thumbnail "a.jpg,b.jpg" gives 9 + 2 =
                    // 11, which is CardNewsItem3Binder.
                    if (split == null) {
                        type = itemStyle;
                    } else if (split.length > 1) {
                        type = itemStyle + 2;
                    } else {
                        type = itemStyle + 1;
                        // Only a single-image item can become a video layout. If type is 0, the
                        // module is fcvideo and videoInfo is non-null, big-image switches to 21
                        // and card switches to 22. Every other style keeps its +1 binder.
                        if (t.type == 0 && "fcvideo".equals(t.moduleName) && t.videoInfo != null) {
                            if ("news_big_img".equals(style)) {
                                type = 21;
                            } else if ("news_card".equals(style)) {
                                type = 22;
                            }
                        }
                    }

                    return type;
                });
    }

    public static void registerPlates(@NonNull MultiTypeAdapter adapter) {
        // Plate binders are indexed 0–15 in this order, and the linker maps templateConf.style
        // onto one of them.
        adapter.register(Plates.Plate.class)
                .to(new BannerViewBinder(), new BannerBorderViewBinder(), new DiscoverOneViewBinder(), new DiscoverViewBinder(),
                        new ExpressViewBinder(), new BannerOutTitleBinder(), new LeftLogoBinder(), new TwoLineHoriBinder(),
                        new OneLineHoriBinder(), new TvRadioBinder(), new HorizatalImgBinder(), new UpFlipperBinder(),
                        new AttentionGridBinder(), new BannerOutBigTitleBinder(), new SlowLiveBinder(), new ThirdMoreHorinBinder())
                .withLinker((position, plate) -> {
                    // A missing templateConf leaves style null. Null matches no branch below, so
                    // it yields 0, BannerViewBinder.
                    String style = null;
                    if (plate.templateConf != null) {
                        style = plate.templateConf.style;
                    }

                    int type = 0;
                    // Any style containing news_service is handled here first. news_service5, 6
                    // and 7 are matched exactly, and every other news_service variant uses the
                    // generic service layouts.
                    if (!TextUtils.isEmpty(style) && style.contains("news_service")) {
                        if ("news_service5".equals(style)) {
                            type = 6;
                        } else if ("news_service6".equals(style)) {
                            type = 9;
                        } else if ("news_service7".equals(style)) {
                            // news_service7 switches on the number of services. More than four
                            // gives 7 (TwoLineHoriBinder), and four or fewer gives 8
                            // (OneLineHoriBinder). A null serviceLists counts as zero.
                            int size = plate.serviceLists != null ? plate.serviceLists.size() : 0;
                            type = size > 4 ? 7 : 8;
                        } else {
                            // Example: style "news_service" with 5 services gives 3
                            // (DiscoverViewBinder), and with 4 services gives 2
                            // (DiscoverOneViewBinder).
                            int size = plate.serviceLists != null ? plate.serviceLists.size() : 0;
                            type = size > 4 ? 3 : 2;
                        }
                    } else if ("news_express".equals(style)) {
                        type = 4;
                    } else if ("news_banner".equals(style)) {
                        type = 0;
                    } else if ("news_banner2".equals(style)) {
                        type = 1;
                    } else if ("news_banner3".equals(style)) {
                        type = 5;
                    } else if ("sliding_banner".equals(style)) {
                        type = 10;
                    } else if ("roll_up_down".equals(style)) {
                        type = 11;
                    } else if ("recommend_matrix".equals(style)) {
                        type = 12;
                    } else if ("news_banner4".equals(style)) {
                        type = 13;
                    } else if ("slow_live".equals(style)) {
                        type = 14;
                    }else if("slide_three_image".equals(style)){
                        type = 15;
                    }

                    return type;
                });
    }

    public static void registerTitle(@NonNull MultiTypeAdapter adapter) {
        adapter.register(NewsTitle.class, new NewsTitleBinder());
    }

    /**
     * Each decoration class has exactly one binder, so no linker is needed.
     */
    public static void registerDecoration(@NonNull MultiTypeAdapter adapter) {
        adapter.register(NewsDecoration.class, new NewsDecorationBinder());
        adapter.register(NewsDecoration2.class, new NewsDecoration2Binder());
    }

    public static void registerDiscoverTitle(@NonNull MultiTypeAdapter adapter) {
        // The binder positions are 0 DiscoverTitleBinder, 1 DiscoverCenterTitleBinder, 2
        // DiscoverLineBinder and 3 DiscoverDefaultTitleBinder.
        adapter.register(DiscoverTitle.class)
                .to(new DiscoverTitleBinder(), new DiscoverCenterTitleBinder(), new DiscoverLineBinder(), new DiscoverDefaultTitleBinder())
                .withLinker((position, plate) -> {
                    // Type 4 gives the line binder, types 0, 2 and 3 give the centred title, and
                    // types 5, 6 and 7 give the default title. Any other value, such as 1, stays
                    // at 0, DiscoverTitleBinder.
                    int type = 0;
                    if (plate.type == 4) {
                        type = 2;
                    } else if (plate.type == 2 || plate.type == 3) {
                        type = 1;
                    } else if (plate.type == 0) {
                        type = 1;
                    } else if (plate.type == 5 || plate.type == 7 || plate.type == 6) {
                        type = 3;
                    }
                    return type;
                });
    }

    public static void registerRecommend(@NonNull MultiTypeAdapter adapter) {
        // Not part of registerAll. Screens that show RecommendInfo call this on their own adapter.
        adapter.register(RecommendInfo.class)
                .to(new Recommend0Binder(), new Recommend1Binder(), new Recommend3Binder())
                .withLinker((position, info) -> {
                    // The binder follows the cover count: an empty URL gives 0, one URL gives 1,
                    // and a comma-separated list of two or more gives 2.
                    String[] split = null;
                    if (!TextUtils.isEmpty(info.getCoverUrl())) {
                        split = info.getCoverUrl().split(",");
                    }
                    int type = 0;
                    if (split != null) {
                        if (split.length > 1) {
                            type = 2;
                        } else {
                            type = 1;
                        }
                    }
                    return type;
                });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels. It
     * returns 0 when the resource is absent or the lookup throws, so the title bar then gets no
     * extra top space.
     */
    public static float getStatusBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void initTitleBar(Activity activity, View titleBar) {
        // The status bar is made translucent first, so the title bar draws beneath it. The bar
        // must therefore grow by the status bar height to keep its 48dp content visible below.
        TMStatusBarUtil.translucentStatusBar(activity, true);
        int status_bar_height = (int) getStatusBarHeight(activity);
        int titlePadding = dip2px(activity.getApplicationContext(), 48);
        // Example: a 63px status bar at density 2.625 gives 63 + 126 = 189px.
        int realHeight = status_bar_height + titlePadding;

        // titleBar must already have layout params, meaning it sits inside a parent layout, before
        // its height can be set here.
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        layoutParams.height = realHeight;
        titleBar.setLayoutParams(layoutParams);

        // A stored title-bar bitmap takes precedence over the server theme colour.
        Bitmap tmTitleBarColor = TMSharedPUtil.getTMTitleBarColor(activity);
        if (tmTitleBarColor != null) {
            titleBar.setBackground(new BitmapDrawable(activity.getResources(), tmTitleBarColor));
        } else {
            titleBar.setBackgroundColor(ServerConfig.getThemeColor(activity));
        }
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. Adding 0.5 before the int cast turns
     * truncation into rounding for positive values, e.g. 10dp at density 1.75 is 17.5 + 0.5,
     * giving 18px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the stored user when logged in. A null user or a member id of 0 counts as logged
     * out: the method opens the login screen through the implicit action
     * "<package>.usercenter.login" and returns null, so the caller should stop.
     */
    public static TMUser toLogin(Context mContext) {
        TMUser user = TMSharedPUtil.getTMUser(mContext);
        if (user == null || user.getMember_id() == 0) {
            try {
                mContext.startActivity(new Intent(mContext.getPackageName() + ".usercenter.login"));
            } catch (Exception e) {
                Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return user;
    }

    public static void registerPersonality(@NonNull MultiTypeAdapter adapter) {
        // The binder positions are 0 text, 1 right-image, 2 video, 3 image-text and 4 big.
        adapter.register(PersonalityBean.class)
                .to(new PersonalityTxtBinder(), new PersonalityRightBinder(), new PersonalityVideoBinder(), new PersonalityImgTxtBinder(), new PersonalityBigBinder())
                .withLinker((index, bean) -> {
                    int uiType = 0;
                    // Type 5 gives video and type 22 gives big. Type 32 gives right-image for one
                    // cover, image-text for several covers, and plain text when the cover is
                    // empty. Any other type gives text.
                    if (bean.getType() == 5) {
                        uiType = 2;
                    } else if (bean.getType() == 32) {
                        if (!TextUtils.isEmpty(bean.getCover_url())) {
                            String[] split = bean.getCover_url().split(",");
                            uiType = 1 == split.length ? 1 : 3;
                        }
                    } else if (bean.getType() == 22) {
                        uiType = 4;
                    } else {
                        uiType = 0;
                    }
                    return uiType;
                });
    }

    /**
     * Colours the text with the stored title text colour. If the stored value cannot be parsed,
     * the exception is logged and the current colour is kept.
     */
    public static void setTitleColor(TextView txt_title) {
        try {
            String tMTitlePartTextColor = TMSharedPUtil.getTMTitleTextColor(txt_title.getContext().getApplicationContext());
            txt_title.setTextColor(Color.parseColor(tMTitlePartTextColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the image through a colour filter, using the same stored title text colour.
     */
    public static void setImageColor(ImageView imageView) {
        try {
            String TitletextColor = TMSharedPUtil.getTMTitleTextColor(imageView.getContext().getApplicationContext());
            imageView.setColorFilter(Color.parseColor(TitletextColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the background with a solid shape in the title text colour with 14dp rounded
     * corners. It keeps the old background if parsing fails.
     */
    public static void setBgDrawableColor(ViewGroup viewGroup) {
        try {
            String TitletextColor = TMSharedPUtil.getTMTitleTextColor(viewGroup.getContext().getApplicationContext());
            int color = Color.parseColor(TitletextColor);
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(dip2px(viewGroup.getContext(), 14));
            viewGroup.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the rounded version but with square corners, and it accepts any View.
     */
    public static void setViewBgDrawableColor(View viewGroup) {
        try {
            String TitletextColor = TMSharedPUtil.getTMTitleTextColor(viewGroup.getContext().getApplicationContext());
            int color = Color.parseColor(TitletextColor);
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            viewGroup.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
