/*
 * Stand-in for AgentWeb (com.just.agentweb, not served): only what the app calls. It puts a
 * WebView into the given parent and loads the url there; settings, JS objects, back and the
 * life cycle go to that WebView.
 */
package com.just.agentweb;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebView mWebView;

    private AgentWeb(WebView webView) {
        mWebView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public IAgentWebSettings getAgentWebSettings() {
        return () -> mWebView.getSettings();
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            mWebView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class WebCreator {
        public WebView getWebView() {
            return mWebView;
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            mWebView.loadUrl(url);
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }

        public void onDestroy() {
            if (mWebView.getParent() instanceof ViewGroup) ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }

    /** The set-up chain: with(...).setAgentWebParent(...)...createAgentWeb().ready().go(url). */
    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebViewClient mWebViewClient;
        private AgentWeb mAgentWeb;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            mParent = parent;
            mLayoutParams = lp;
            return this;
        }

        /**
         * Draws no progress bar, unlike AgentWeb, which shows one over the page while it loads.
         */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        /**
         * The color and height are ignored, and no bar is drawn.
         */
        public AgentBuilder useDefaultIndicator(int color, int height) {
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        /**
         * Ignored here, unlike AgentWeb, which uses the type to decide how strictly added
         * JavaScript objects are checked.
         */
        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        /**
         * Ignored, so links to other apps get the platform client's handling instead of AgentWeb's
         * direct, ask or disallow choice.
         */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /**
         * Ignored, because AgentWeb's interception of unknown URL schemes is not done here.
         */
        public AgentBuilder interceptUnkownUrl() {
            return this;
        }

        public AgentBuilder createAgentWeb() {
            WebView webView = new WebView(mActivity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(mWebViewClient != null ? mWebViewClient : new WebViewClient());
            mParent.addView(webView, mLayoutParams);
            mAgentWeb = new AgentWeb(webView);
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null) mAgentWeb.mWebView.loadUrl(url);
            return mAgentWeb;
        }
    }
}
