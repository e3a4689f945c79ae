/*
 * Hosts a web page in an H5Fragment and runs its title bar's back, share and star buttons. The
 * page address comes either from a JSON "paramStr" or "multi_window_arguments" extra parsed into a
 * Star, or from a bundle filled by one of the three start methods, which also carries title,
 * description, thumbnail and an info id. The page reports its metadata through updateJsInfo, which
 * toggles the share and star buttons and replaces the title and description that share() uses. A
 * non-zero info id is tracked under one UUID from showDetail in onCreate to disDetail in
 * onDestroy.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;

import java.util.HashMap;

/**
 * H5 Activity
 */
public class H5Activity extends TMActivity implements H5Callback {
    /**
     * Bundle keys shared by the start methods and onCreate; EXTERNAL and IS_RECOMMEND are also
     * copied into the fragment arguments.
     */
    private static final String LOAD_URL = "LOAD_URL";
    private static final String TITLE = "TITLE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String THUMBNAIL = "THUMBNAIL";
    private static final String INFO_ID = "info_id";
    private static final String EXTERNAL = "EXTERNAL";
    private static final String IS_RECOMMEND = "is_recommend";

    private ImageView imvShare;
    private ImageView imvStar;
    /**
     * Created in onCreate; stays null when onCreate finishes early on bad extras.
     */
    private BaseH5Fragment h5Fragment;
    private String title;
    private String description;
    /**
     * Holds the page's share_pic from updateJsInfo; share() prefers it over the intent thumbnail.
     */
    private String shareUrl;
    private String thumbnail;
    /**
     * True after startExternalH5 or when the parsed Star has extUrl == 1; it lets share() skip the
     * fragment's canReprint check.
     */
    private boolean isExternal;
    /**
     * Stays 0 unless the launch is external or recommended; a non-zero value turns on detail
     * tracking.
     */
    private int mInfoId;
    private String mUUID;
    /**
     * Parsed from the stored title text color in onCreate and used to tint the yellow star of a
     * starred page.
     */
    private int themeColor;

    /**
     * Plain launch with neither flag set, so onCreate leaves mInfoId at 0 and does not show the
     * share button itself.
     */
    public static void startH5(Context context, String title, String loadUrl, String description, String thumbnail, int infoId) {
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(LOAD_URL, loadUrl);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(THUMBNAIL, thumbnail);
        bundle.putInt(INFO_ID, infoId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * External launch: EXTERNAL shows the share button, enables info id tracking and lets share()
     * skip canReprint.
     */
    public static void startExternalH5(Context context, String title, String loadUrl,String description,String thumbnail, int infoId) {
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE,title );
        bundle.putString(LOAD_URL,loadUrl );
        bundle.putString(DESCRIPTION,description );
        bundle.putString(THUMBNAIL,thumbnail );
        bundle.putBoolean(EXTERNAL,true);
        bundle.putInt(INFO_ID, infoId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Like startH5 but with IS_RECOMMEND, which shows the share button and enables tracking;
     * sharing still depends on canReprint.
     */
    public static void startRecommendH5(Context context, String title, String loadUrl, String description, String thumbnail, int infoId) {
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(LOAD_URL, loadUrl);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(THUMBNAIL, thumbnail);
        bundle.putInt(INFO_ID, infoId);
        bundle.putBoolean(IS_RECOMMEND, true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_h5);
        CommonUtils.initTitleBar(this,findViewById(R.id.title_container));
        TextView tvTitle = (TextView) findViewById(R.id.dc_title_tv);
        imvStar = (ImageView) findViewById(R.id.star);
        ImageView imvBack = (ImageView) findViewById(R.id.iv_back);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        imvBack.setOnClickListener(this);
        imvShare = (ImageView) findViewById(R.id.share);
        imvShare.setOnClickListener(this);
        imvStar.setOnClickListener(this);
        CommonUtils.setTitleColor(back);
        CommonUtils.setImageColor(imvBack);
        CommonUtils.setImageColor(imvShare);
        CommonUtils.setImageColor(imvStar);
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
        // color.
        themeColor = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this));
        // JSON parameters win over the bundle extras; "multi_window_arguments" is the fallback key
        // for the same JSON.
        String paramStr = getIntent().getStringExtra("paramStr");
        if (TextUtils.isEmpty(paramStr)) {
            paramStr = getIntent().getStringExtra("multi_window_arguments");
        }
        String loadUrl;
        boolean isRecommend = false;
        if (!TextUtils.isEmpty(paramStr)) {
            Star star = JsonUtils.fromJson(paramStr, Star.class);
            // A null Star or an empty h5url ends the activity before any fragment is added.
            if (star == null || TextUtils.isEmpty(star.h5url)) {
                ToastUtils.showToast(this, "参数错误");
                finish();
                return;
            }
            loadUrl = star.h5url;
            // On this path title and description stay null until updateJsInfo fills them, and
            // thumbnail and mInfoId are never set.
            isExternal = star.extUrl == 1;
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                ToastUtils.showToast(this, "参数错误");
                finish();
                return;
            }
            title = bundle.getString(TITLE);
            loadUrl = bundle.getString(LOAD_URL);
            description = bundle.getString(DESCRIPTION);
            thumbnail = bundle.getString(THUMBNAIL);
            isExternal = bundle.getBoolean(EXTERNAL,false);
            isRecommend = bundle.getBoolean(IS_RECOMMEND, false);
            // The info id is read only for external or recommended launches, so plain startH5
            // launches are not tracked.
            if (isExternal || isRecommend) {
                imvShare.setVisibility(View.VISIBLE);
                mInfoId = bundle.getInt(INFO_ID, 0);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        // The fragment gets the address under "load_url" plus both flags, whichever path supplied
        // them.
        args.putString("load_url", loadUrl);
        args.putBoolean(EXTERNAL, isExternal);
        args.putBoolean(IS_RECOMMEND, isRecommend);
        h5Fragment = H5Fragment.newInstance(args);
        transaction.add(R.id.common_content_ll,h5Fragment,H5Fragment.class.getName());
        transaction.commit();
        // A new UUID pairs this showDetail with the disDetail call in onDestroy.
        if (mInfoId != 0) {
            mUUID = TrackUtils.createUUID();
            Track.showDetail(mInfoId, mUUID);
        }

    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // The click is recorded for tracking and handed to the base class before the ids below are
        // matched.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back || id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.share) {
            share();
        } else if (id == R.id.star) {
            // h5Fragment is null when onCreate returned early.
            if(h5Fragment != null){
                h5Fragment.handleStar();
            }
        }
    }

    @Override
    public void updateJsInfo(@Nullable JSInfo jsInfo) {
        // No info, or an informationId of 0, hides the star, shows share and leaves title,
        // description and shareUrl unchanged.
        if (jsInfo == null || jsInfo.informationId == 0) {
            imvStar.setVisibility(View.GONE);
            imvShare.setVisibility(View.VISIBLE);
            return;
        }
        if (jsInfo.isShowShare == 0) {
            imvShare.setVisibility(View.GONE);
        } else {
            imvShare.setVisibility(View.VISIBLE);
        }
        if (jsInfo.isShowStar == 0) {
            imvStar.setVisibility(View.GONE);
        } else {
            imvStar.setVisibility(View.VISIBLE);
        }
        // A non-zero starId shows the yellow icon tinted with themeColor, otherwise the white icon
        // gets the title bar tint; clearColorFilter first removes the old tint.
        if (jsInfo.starId != 0) {
            imvStar.clearColorFilter();
            imvStar.setImageResource(R.mipmap.tm_qing_news_star_yellow);
            imvStar.setColorFilter(themeColor);
        } else {
            imvStar.clearColorFilter();
            imvStar.setImageResource(R.mipmap.tm_qing_news_star_white);
            CommonUtils.setImageColor(imvStar);
        }
        // These replace the intent values for the next share(), even when the page sends null.
        title = jsInfo.title;
        description = jsInfo.description;
        shareUrl = jsInfo.share_pic;
    }

    @Override
    public void onBackPressed() {
        //处理 fragment 返回栈
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the tracking opened in onCreate, using the same id and UUID.
        if (mInfoId != 0) {
            Track.disDetail(mInfoId, mUUID);
        }
        super.onDestroy();
    }

    private void share() {
        // A non-external page is shared only when the fragment allows reprinting; external pages
        // skip this check.
        if (!isExternal && (h5Fragment == null || !h5Fragment.canReprint())) {
            ToastUtils.showToast(this, "不允许分享");
            return;
        }
        // Falls back to the title when the description is null or empty.
        String finalDescription = TextUtils.isEmpty(description) ? title : description;
        String finalImage_url = title;
        TMLinkShare shareLink = new TMLinkShare();
        shareLink.setDescription(finalDescription);
        shareLink.setTitle(finalImage_url);
        // The link is read from the fragment at share time, not taken from the address that was
        // loaded first.
        shareLink.setUrl(h5Fragment.getShareLoadUrl());
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // Thumbnail order: the configured shareLogo, then the page's share_pic, then the first
        // comma-separated entry of the intent thumbnail; e.g. "a.jpg,b.jpg" gives "a.jpg". It
        // stays null when none is set.
        String thumb = null;
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            thumb = config.shareLogo;
        } else if (!TextUtils.isEmpty(shareUrl)) {
            thumb = shareUrl;
        } else if (!TextUtils.isEmpty(thumbnail)) {
            String[] split = thumbnail.split(",");
            // split drops trailing empty strings, so a thumbnail of "," gives an empty array and
            // thumb stays null.
            if (split.length >= 1) {
                thumb = split[0];
            }
        }
        shareLink.setThumb(thumb);

        // Only a completed share notifies the fragment; errors and cancellations do nothing.
        TMShareUtil.getInstance(this).shareLink(shareLink, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "===分享成功==");
                if (h5Fragment != null) {
                    h5Fragment.handleShareCallback();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }
}
