/*
 * Shows a web page in an AgentWeb view, inside a screen with a title bar and close, back and share
 * controls. onCreate reads the page URL from the launching intent and closes the screen if the URL
 * is empty. Otherwise it builds the web view, loads the URL and exposes this activity to page
 * scripts as "tmObj". The web view is paused, resumed and destroyed along with the activity. A
 * login-change listener is registered in onCreate and removed in onDestroy. Scripts can open the
 * login screen, and they can read the stored user as JSON, but only while the loaded page passes
 * an app-server check.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.AndroidBug5497Workaround;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.tools.TMLoginManager;

/**
 * H5Activity
 */
public class ExternalH5Activity extends TMActivity {

    /**
     * Intent extra key under which callers pass the page URL to load.
     */
    public static final String H5_URL = "h5_url";

    private AgentWeb _agentWeb;

    private ImageView _shareView;

    private TextView _tvTitle;
    private String _h5Url;

    private ImageView star;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_h5_activity);

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        View containerView = findViewById(R.id.container);

        _tvTitle = (TextView) findViewById(R.id.dc_title_tv);
        _shareView = (ImageView) findViewById(R.id.share);
        ImageView backView = (ImageView) findViewById(R.id.back);

        TextView tvClose = (TextView) findViewById(R.id.tv_close);


        _shareView.setOnClickListener(this);

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });
        star =   findViewById(R.id.star);
        CommonUtils.setImageColor(backView);
        CommonUtils.setImageColor(_shareView);
        CommonUtils.setImageColor(star);
        CommonUtils.setTitleColor(_tvTitle);
        CommonUtils.setTitleColor(tvClose);

        _h5Url = getIntent().getStringExtra(H5_URL);
        // The early return skips web setup and listener registration, so _agentWeb stays null,
        // which is why onDestroy checks it before use.
        if (TextUtils.isEmpty(_h5Url)) {
            ToastUtil.showToast("参数错误");
            finish();
            return;
        }

        _agentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) containerView, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件。
                .useDefaultIndicator()
                .setWebViewClient(new TmHttpsWebViewClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(_h5Url);

        // Page scripts reach getTMUser and goToLogin through the name tmObj, and only methods
        // marked with @JavascriptInterface can be called this way.
        _agentWeb.getJsInterfaceHolder().addJavaObject("tmObj", this);

        WebSettings settings = _agentWeb.getAgentWebSettings().getWebSettings();
        // A wide viewport with overview mode fits the page width to the screen, and pinch zoom
        // stays enabled while the on-screen zoom buttons are hidden. Text zoom is fixed at 100
        // percent.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        TMLoginManager.registerLoginChangeListener(onLoginListener);

        AndroidBug5497Workaround.assistActivity(this);
    }



    @Override
    public void onBackPressed() {
        // For any URL containing this path, back closes the screen at once instead of stepping
        // through web history.
        if(_h5Url.contains("/web/fsad/h5.html")){
            finish();
            return;
        }
        // back() returns false when the web view has no earlier page, and only then does the
        // activity handle back itself.
        if (!_agentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        _agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        _agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        if (_agentWeb != null) {
            _agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Both callbacks are empty, so a login or logout while this screen is open triggers nothing
     * here.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * 获取TM用户
     */
    @JavascriptInterface
    public String getTMUser() {
        // The current page URL is passed lazily through a lambda, and scripts get an empty string
        // unless that page passes CommonUtils.isAppServerPage.
        if (!CommonUtils.isAppServerPage(this, () -> _agentWeb.getWebCreator().getWebView().getUrl())) {
            return "";
        }
        String json = JsonUtils.toJson(TMSharedPUtil.getTMUser(this));
        // A null JSON result is mapped to an empty string, so the script always receives a string.
        return null == json ? "" : json;
    }

    /**
     * 跳转登录
     */
    @JavascriptInterface
    public void goToLogin() {
        // Builds an implicit intent action from the app's package name, so the package a.b gives
        // the action a.b.usercenter.login.
        String infoAction = getPackageName() + ".usercenter.login";
        Intent userCenterIntent = new Intent(infoAction);
        startActivity(userCenterIntent);
    }



}
