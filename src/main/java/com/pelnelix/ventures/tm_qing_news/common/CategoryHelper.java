/*
 * Maps a column category to the class name of the fragment that shows it, then builds that
 * fragment with the arguments its type needs. getFragmentName picks a class from the category's
 * typeName, url and config style. newInstance later instantiates category.fragmentName by
 * reflection and fills a Bundle, again chosen by typeName. Because getFragmentName rewrites
 * typeName for categories whose isOther is not 1, calling it before newInstance changes which
 * arguments those categories receive.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

public class CategoryHelper {

    /**
     * These strings are resolved by Fragment.instantiate at run time, so they must match real
     * class names exactly; a mismatch is not caught at compile time and makes newInstance return
     * null.
     */
    public static final String POLITICAL_INFO = "com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalInfoFragment";
    public static final String NEWS_FRAGMENT = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment";
    public static final String H5_FRAGMENT = "com.pelnelix.ventures.tm_qing_news.web.H5Fragment";

    public static final String NEWS_RECOMMEND = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsRecomentFragment";
    public static final String MATRIX_RECOMMEND = "com.ixnevex.matrixnum.ui.MatrixFragment";
    public static final String MATRIX_GOCVERMENT_RECOMMEND = "com.ixnevex.matrixnum.ui.GovermentPlateFragment";
    public static final String MATRIX_INDUSTRY_RECOMMEND = "com.ixnevex.matrixnum.ui.IndustryPlateFragment";
    public static final String MATRIX_FOLLOW = "com.ixnevex.matrixnum.ui.AttentionFragment";
    public static final String SHORT_VIDEO_LIST = "com.ixnevex.matrixnum.ui.ShortVideoListFragment";
    public static final String LIVE_FRAGMENT = "com.pelbelio.news.mobile.live_xm.LiveListFragment";
    public static final String RADIO_FRAGMENT = "com.pelbelio.news.mobile.live_xm.AgentWebFragment";
    /**
     * Radio and TV share one web fragment class; newInstance tells them apart by the page URL it
     * passes.
     */
    public static final String TV_FRAGMENT = "com.pelbelio.news.mobile.live_xm.AgentWebFragment";
    public static final String VIDEO_FRAGMENT = "com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment";
    public static final String NEW_RECOMMEND = "com.pelnelix.ventures.tm_qing_news.ui.TMNewsPersonalityFragment";
    public static final String NEIMENG_RECOMMEND = "com.pelnelix.ventures.tm_qing_news.ui.LocationTrackFragment";

    /**
     * 资讯
     */
    public static final String TYPE_NEWS = "news";
    /**
     * 区域推荐
     */
    public static final String TYPE_NEIMENG_RECOMMEND = "regionalRecommend";

    /**
     * 直播
     */
    public static final String TYPE_LIVE = "live";
    /**
     * 推荐
     */
    public static final String TYPE_RECOOMEND = "recommend";
    /**
     * 圈子推荐
     */
    public static final String TYPE_MATRIX_RECOMMENT = "matrixRecommend";
    public static final String TYPE_MATRIX_FOLLOW = "matrixFollow";
    public static final String TYPE_SHORT_VIDEO="matrixShortVideo";
    /**
     * 视频
     */
    public static final String TYPE_VIDEO = "video";
    /**
     * 广播
     */
    public static final String TYPE_RADIO = "radio";

    public static final String TYPE_TV = "tv";

    //原创发现
    public static final String TYPE_AREA_GOCVERMENT_PLATE = "govermentPlate";
    //记者部落
    public static final String TYPE_AREA_INDUSTRY_PLATE = "industryPlate";





    /**
     * Side effect: any category whose isOther is not 1 is rewritten to the news type here, so only
     * those with isOther 1 reach the special branches; for example, isOther 0 with typeName "live"
     * gets a news fragment.
     */
    public static String getFragmentName(PCategory.Category category) {
        if (category.isOther != 1) {
            category.typeName = TYPE_NEWS;
        }

        if (TYPE_LIVE.equals(category.typeName)) {
            return LIVE_FRAGMENT;

        } else if (TYPE_RADIO.equals(category.typeName)) {
            return RADIO_FRAGMENT;
        } else if (TYPE_TV.equals(category.typeName)) {

            return TV_FRAGMENT;
        } else if (TYPE_RECOOMEND.equals(category.typeName)) {
            return NEWS_RECOMMEND;
        } else if (TYPE_MATRIX_RECOMMENT.equals(category.typeName)) {
            return MATRIX_RECOMMEND;
        }
        else if (TYPE_AREA_GOCVERMENT_PLATE.equals(category.typeName)) {
            return MATRIX_GOCVERMENT_RECOMMEND;
        }
        else if (TYPE_AREA_INDUSTRY_PLATE.equals(category.typeName)) {
            return MATRIX_INDUSTRY_RECOMMEND;
        }
        else if (TYPE_MATRIX_FOLLOW.equals(category.typeName)) {
            return MATRIX_FOLLOW;
        } else if (TYPE_SHORT_VIDEO.equals(category.typeName)) {
            return SHORT_VIDEO_LIST;
        } else if (TYPE_VIDEO.equals(category.typeName)) {
            return VIDEO_FRAGMENT;
        } else if (TYPE_NEIMENG_RECOMMEND.equals(category.typeName)) {
            return NEIMENG_RECOMMEND;
        } else {
            // Fall-through order matters: a non-empty url gives the web fragment even when style
            // is "theme". Only without a url does "theme" select the political-info fragment, and
            // every other case gets the plain news page.
            PCategory.Config config = category.config;
            String style = null;
            if (config != null) {
                style = category.config.style;
            }
            if (!TextUtils.isEmpty(category.url)) {
                return H5_FRAGMENT;
            }
            if (TextUtils.equals(style, "theme")) {
                return POLITICAL_INFO;
            }
            return NEWS_FRAGMENT;
        }
    }

    /**
     * Expects category.fragmentName to be set already, as getFragmentName produces it; any
     * exception while instantiating or filling arguments is printed, and null is returned.
     */
    public static Fragment newInstance(Context context, PCategory.Category category) {
        Fragment fragment = null;
        try {
            fragment = Fragment.instantiate(context, category.fragmentName);
            // Live and video pages take otherPlateId, while the final default branch passes
            // plateId.
            if (TYPE_LIVE.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", category.otherPlateId);
                fragment.setArguments(bundle);
            } else if (TYPE_RADIO.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                // Radio and TV pages are fixed paths appended to ServerConfig.VERSION_URL, not
                // taken from the category.
                bundle.putString("load_url", ServerConfig.VERSION_URL + "/application/tvradio/h5/gbList.html");
                fragment.setArguments(bundle);
            } else if (TYPE_TV.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                bundle.putString("load_url", ServerConfig.VERSION_URL + "/application/tvradio/h5/tvList.html");
                fragment.setArguments(bundle);
            } else if (TYPE_VIDEO.equals(category.typeName)) {
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", category.otherPlateId);
                fragment.setArguments(bundle);
            } else if (TYPE_AREA_GOCVERMENT_PLATE.equals(category.typeName)||
                    TYPE_AREA_INDUSTRY_PLATE.equals(category.typeName)) {
                // Both plate types receive their own type name as plate_type, and no plate id.
                Bundle bundle = new Bundle();
                bundle.putString("plate_type",category.typeName);
                fragment.setArguments(bundle);
            } else if (!TextUtils.isEmpty(category.url)) {
                Bundle bundle = new Bundle();
                bundle.putString("load_url", category.url);
                bundle.putBoolean("EXTERNAL", true);
                fragment.setArguments(bundle);

            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", category.plateId);
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }


}
