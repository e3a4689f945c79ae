/*
 * Hosts a web page in a WebView and bridges it to native code. onCreate reads the JSON in the
 * param argument for the address and the title. onCreateView builds the WebView, exposes
 * webInterface to the page as android, registers for login changes and loads the address. Messages
 * from the page come back through onPostMessage and are handled by a new Function each time. Login
 * and logout are passed on to the page, back presses walk the web history first, and onDestroy
 * undoes the registrations and destroys the WebView.
 */
package com.example.pengpai;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;

/**
 * H5 页面（系统 WebView），页面通过 window.android.postMessage 调用 Function 中的原生方法。
 * 参数 param 为 JSON：urlStr 为页面地址（相对地址拼接 BASE_URL），title 为标题
 */
public class MainFragment extends TMFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {

    private WebView mWebView;
    private final AnalyticsWebInterface webInterface = new AnalyticsWebInterface();
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the listener that webInterface reports to.
        webInterface.setListeners(this);
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            JsonObject param = new Gson().fromJson(getArguments().getString("param"), JsonObject.class);
            if (param != null && param.has("urlStr")) {
                String urlStr = param.get("urlStr").getAsString();
                // The http prefix also covers https; any other value is treated as a path under
                // TMServerConfig.BASE_URL. Without urlStr, mUrl stays null and nothing is loaded.
                mUrl = urlStr.startsWith("http") ? urlStr : TMServerConfig.BASE_URL + urlStr;
            }
            if (param != null && param.has("title")) {
                // Stored on a static field of Function, so every Function instance shares it.
                Function.mTitle = param.get("title").getAsString();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(webInterface, "android");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        TMLoginManager.registerLoginChangeListener(this);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
        return mWebView;
    }

    @Override
    public void onPostMessage(String event) {
        if (!TextUtils.isEmpty(event) && getActivity() != null) {
            // Each message gets a new Function bound to the current activity and this fragment.
            new Function(getActivity(), this).excute(event, mWebView);
        }
    }

    /**
     * 页面层级变化：一级页面显示底部导航，其他隐藏
     */
    public void onWebPageLevelChanged(int level) {
        if (getActivity() instanceof TablayoutChange) {
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // true tells the caller that web history consumed the press.
            return true;
        }
        return false;
    }

    @Override
    public void onLogin() {
        Function.nativeLoginCallback(mWebView);
    }

    @Override
    public void onLogout() {
        Function.nativeLogoutCallback(mWebView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener and login registrations so that neither calls into a destroyed
        // fragment.
        webInterface.removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
