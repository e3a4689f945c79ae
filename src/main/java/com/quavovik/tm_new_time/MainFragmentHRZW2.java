package com.quavovik.tm_new_time;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.apache.cordova.engine.x5engine.X5WebViewClient;
import org.apache.cordova.engine.x5engine.X5WebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 使用 X5 内核加载 H5 页面的 Cordova Fragment
 */
public class MainFragmentHRZW2 extends CordovaFragment implements TMThemeManager.OnThemeChangeListener, View.OnClickListener {

    private String configXmlName;
    /**
     * 当前界面加载的链接地址
     */
    private String loadUrl = Util.URL_HRZW;

    /**
     * 顶层X5 WebView
     */
    private X5WebView x5WebView;
    /**
     * CordovaWebViewEngine 实现
     */
    private X5WebViewEngine x5WebViewEngine;


    private boolean canScroll;

    /**
     * 当前主框架页面的地址
     */
    private volatile String currentPageUrl;

    private boolean isTrustedPage() {
        String pageUrl = currentPageUrl;
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(loadUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(loadUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(home.getScheme())
                && TextUtils.equals(page.getHost(), home.getHost());
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new MainFragmentHRZW2();
        fragment.setArguments(bundle);
        return fragment;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 获取Bundle中的参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadUrl = bundle.getString("load_url", loadUrl);
            configXmlName = bundle.getString("config_xml");
        }


        super.onCreate(savedInstanceState);
        // 设置日志等级为 DEBUG
        LOG.setLogLevel(Log.DEBUG);


        /**
         * 初始化 WebView
         */
        x5WebView = new X5WebView(getActivity());
        initSetting();


        /**
         * 对 X5WebView 设置WebViewClient
         */
        x5WebViewEngine = new X5WebViewEngine(x5WebView, this.preferences);
        x5WebView.setWebViewClient(new X5WebViewClient(x5WebViewEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i(CordovaFragment.TAG, "shouldOverrideUrlLoading " + url);
                webView.getHitTestResult();
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成后向页面注入外部脚本
                String jsa = "var newscript = document.createElement(\"script\");";
                jsa += "newscript.src=\"https://review.demo.example/public/demotj.js\";";
                jsa += "newscript.οnlοad=function(){xxx();};";
                jsa += "document.body.appendChild(newscript);";
                String finalJsa = jsa;
                Log.i(CordovaFragment.TAG, "onPageFinished " + url);
                if (url.startsWith("http://hrzsb.bjhr.gov.cn")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainFragmentHRZW2.this.x5WebView.loadUrl("javascript:" + finalJsa);
                            Log.i(CordovaFragment.TAG, "loadUrl" + finalJsa);
                        }
                    }, 500);
                }

            }


            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                Log.i(CordovaFragment.TAG, "-MyWebViewClient->onReceivedError()--\n" +
                        " errorCode=" + i + " " +
                        "\ndescription=" + s + " " +
                        "\nfailingUrl=" + s1
                );
                MainFragmentHRZW2.this.x5WebView.onResume();
            }
        });



        x5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        parent = v.getParent();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        parent = v.getParent();
                        break;
                    default:
                        return false;
                }
                parent.requestDisallowInterceptTouchEvent(canScroll);

                return false;
            }
        });

        /**
         * 全屏播放配置
         */
        initFullScreen();
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initSetting() {
        WebSettings settings = x5WebView.getSettings();

        settings.setLoadsImagesAutomatically(true);         // 自动加载图片资源
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);                  // 开启 Database storage API 功能
        settings.setPluginState(WebSettings.PluginState.ON);  // 设置Webview 对插件的支持 如Flash
        settings.setTextZoom(100);                           //设置 WebView 正文字体缩放比例
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置渲染优先级为高
        settings.setAllowContentAccess(true);               // 启用或禁用Webview访问内容URL
        settings.setDomStorageEnabled(true);                // 设置开启 本地 DOM 存储 API 功能
        settings.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");  // 设置数据库缓存路径


        // 设置 Application Caches 缓存目录的最大空间，32M
        settings.setAppCacheMaxSize(33554432);
        String cacheDirPath = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "cache";
        settings.setAppCachePath(cacheDirPath);     //设置  Application Caches 缓存目录
        settings.setAppCacheEnabled(true);          // 设置  Application Caches 功能
        settings.setAllowFileAccess(true);          // 启用或禁用 WebView 访问文件数据
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);    // 设置缓存
        settings.setJavaScriptEnabled(true);        // 支持JS

        settings.setUseWideViewPort(true);          // 支持 viewport 宽度
        settings.setLoadWithOverviewMode(true);     // 内容缩放至屏幕宽度
        settings.setSupportZoom(true);               // 支持缩放
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        x5WebView.setBackgroundColor(Color.argb(1, 0, 0, 0));      // 设置近乎透明的背景
        settings.setAllowUniversalAccessFromFileURLs(false);  // 禁止 file URL 中的 JS 访问任意来源
        settings.setAllowFileAccessFromFileURLs(false);       // 禁止 file URL 中的 JS 访问其他文件

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(1);    // 不允许混合内容
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(1);    // 不允许混合内容
        }


        x5WebView.requestFocus(View.FOCUS_DOWN);// 请求焦点
        // H5 调用原生，JS 中通过 tmAndroidInf 访问本对象
        x5WebView.addJavascriptInterface(this, "tmAndroidInf");

    }

    /**
     * 返回当前用户信息的 JSON 字符串，无用户时返回空字符串。
     */
    @JavascriptInterface
    public String getTMUser() {
        if (!isTrustedPage()) {
            return "";
        }
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null) {
            Gson gson = new Gson();
            return gson.toJson(tmUser);
        }

        return "";
    }

    @JavascriptInterface
    public void goFragment(String url, String name) {
        if (!isTrustedPage()) {
            return;
        }
        Class claxx = null;
        try {
            claxx = Class.forName("com.quavovik.tm_own_find.view.FindThreeFragmentActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (claxx == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), claxx);
        Bundle bundle = new Bundle();
        bundle.putString("model_name", name);
        bundle.putInt("type", 1);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @JavascriptInterface
    public void pageFinish() {
        if (!isTrustedPage()) {
            return;
        }
        getActivity().finish();
    }

    @JavascriptInterface
    public void hideTitle() {
        if (getActivity() instanceof TitleChange) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TitleChange) getActivity()).hideTitle();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 可根据 主题切换，重新运行 ：initTheme();
        TMThemeManager.registerThemeChangeListener(this);
        if (!TextUtils.isEmpty(loadUrl)) {
            loadUrl(loadUrl);
        }
    }


    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        /**
         * 返回 X5内核的 WebViewEngine
         */
        return x5WebViewEngine;
    }

    @Override
    protected String getConfigXml() {
        return configXmlName;
    }

    @Override
    public void onDestroy() {
        x5WebView.loadUrl("about:blank");
        x5WebView.destroy();
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TMThemeManager.unregisterThemeChangeListener(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interceptTouch(TMInterceptTouchEvent eventBus) {
        String json = eventBus.data;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        canScroll = jsonObject.get("interceptTouch").getAsBoolean();
    }

    protected void initTheme() {

    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    @Override
    public void onResume() {
        super.onResume();

        x5WebView.resumeTimers();
        // 激活webview
        x5WebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        x5WebView.onPause();
        // 这个方法不仅仅针对当前的webview而是全局的全应用程序的webview
        // 它会暂停所有webview的layout,parsing,javascripttimer。
        x5WebView.pauseTimers();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }

    /**
     * 全屏播放设置
     */
    private void initFullScreen() {
        if(x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放

            x5WebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            }

        } catch (Exception igone) {

        }
    }


}
