/*
 * Shows an advertising web page in an embedded AgentWeb view under a title bar with back and share
 * buttons. The intent extras "url", "title", "thumbnail" and "description" are read once in
 * onCreate and kept in fields that share() reads later to build a link share. onPause, onResume
 * and onDestroy pass the activity lifecycle on to AgentWeb's lifecycle handler.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;

import java.util.HashMap;

/**
 * 广告h5详情activity，本类实现或调用有：WebView显示、分享链接功能
 */
public class AdvertiseH5Activity extends TMActivity{

    /**
     * Created in onCreate; the lifecycle callbacks below dereference it, so they rely on onCreate
     * having run first.
     */
    private AgentWeb mAgentWeb;
    /**
     * Intent extras captured in onCreate for share(); any of them is null if the launcher left
     * that extra out.
     */
    private String title;
    private String thumbnail;
    private String loadUrl;
    private String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_h5);
        CommonUtils.initTitleBar(this,findViewById(R.id.title_container));
        ImageView imvBack = (ImageView) findViewById(R.id.iv_back);
        ImageView imvShare = (ImageView) findViewById(R.id.share);
        CommonUtils.setImageColor(imvBack);
        CommonUtils.setImageColor(imvShare);
        imvBack.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            finish();
        });
        imvShare.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            share();
        });
        FrameLayout flContainer = (FrameLayout) findViewById(R.id.common_content_ll);
        // The same address is used as the shared link in share().
        loadUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        thumbnail = getIntent().getStringExtra("thumbnail");
        description = getIntent().getStringExtra("description");
        // LayoutParams(-1, -1) is MATCH_PARENT in both directions, so the web view fills the
        // container; the progress bar is opaque blue and 2 high.
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(flContainer, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件
                .useDefaultIndicator(Color.argb(0xff, 0x14, 0x79, 0xd7), 2)//设置 进度条颜色 与 高度
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go (loadUrl);
        // Has to come after createAgentWeb because getSetting reads its WebSettings from
        // mAgentWeb; go() has already started the load at this point.
        getSetting();
    }

    /**
     * 分享链接
     */
    private void share(){
        // Falls back to the title when the description is null or empty; e.g. description "" with
        // title "Sale" gives "Sale".
        String finalDescription = TextUtils.isEmpty(description) ? title : description;
        String finalImage_url = title;
        TMLinkShare shareLink = new TMLinkShare();
        shareLink.setDescription(finalDescription);
        shareLink.setTitle(finalImage_url);
        shareLink.setUrl(loadUrl);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // A non-empty shareLogo from the app config replaces the intent thumbnail and overwrites
        // the field, so later shares keep the logo.
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            thumbnail = config.shareLogo;
        }
        shareLink.setThumb(thumbnail);

        // Only a completed share is logged; errors and cancellations do nothing.
        TMShareUtil.getInstance(this).shareLink(shareLink, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "===分享成功==");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    private void getSetting() {
        // Text zoom 100 keeps fonts at normal size; wide viewport with overview mode fits the page
        // to the screen width, and zoom support is switched on.
        WebSettings webSettings=mAgentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own pause handling.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity is destroyed.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();

    }
}
