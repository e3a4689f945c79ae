/*
 * Stand-in for the X5 Cordova engine plugin's X5WebViewEngine (org.apache.cordova.engine.x5engine,
 * not served): Cordova's CordovaWebViewEngine over the served X5 WebView, written after
 * cordova-android's SystemWebViewEngine: JS settings, the _cordovaNative bridge (exec and message
 * queue, its secret handed out through prompt), eval bridge mode, navigation and lifecycle.
 */
package org.apache.cordova.engine.x5engine;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.json.JSONException;

public class X5WebViewEngine implements CordovaWebViewEngine {

    protected final X5WebView webView;
    protected CordovaPreferences preferences;
    protected CordovaBridge bridge;
    protected CordovaWebViewEngine.Client client;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    protected PluginManager pluginManager;

    public X5WebViewEngine(X5WebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
        webView.parentEngine = this;
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        if (preferences == null) {
            preferences = parentWebView.getPreferences();
        }
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.client = client;
        this.pluginManager = pluginManager;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        String append = preferences.getString("AppendUserAgent", null);
        if (append != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + append);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, JsPromptResult result) {
                String handled = bridge.promptOnJsPrompt(origin, message, defaultValue);
                if (handled == null) {
                    return super.onJsPrompt(view, origin, message, defaultValue, result);
                }
                result.confirm(handled);
                return true;
            }
        });
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(this, cordova));
        bridge = new CordovaBridge(pluginManager, nativeToJsMessageQueue);
        webView.addJavascriptInterface(new ExposedJsApi(bridge), "_cordovaNative");
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return new ICordovaCookieManager() {
            @Override
            public void setCookiesEnabled(boolean accept) {
                CookieManager.getInstance().setAcceptCookie(accept);
            }

            @Override
            public void setCookie(String url, String value) {
                CookieManager.getInstance().setCookie(url, value);
            }

            @Override
            public String getCookie(String url) {
                return CookieManager.getInstance().getCookie(url);
            }

            @Override
            public void clearCookies() {
                CookieManager.getInstance().removeAllCookie();
            }

            @Override
            public void flush() {
                CookieManager.getInstance().flush();
            }
        };
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        webView.loadUrl(url);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void clearCache() {
        webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setPaused(boolean value) {
        if (value) {
            webView.onPause();
            webView.pauseTimers();
        } else {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public void evaluateJavascript(String js, final ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback == null ? null : new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    /** The page's _cordovaNative object: plugin calls and the native-to-JS message queue. */
    static class ExposedJsApi {
        private final CordovaBridge bridge;

        ExposedJsApi(CordovaBridge bridge) {
            this.bridge = bridge;
        }

        @JavascriptInterface
        public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments) throws JSONException, IllegalAccessException {
            return bridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
        }

        @JavascriptInterface
        public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
            bridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
        }

        @JavascriptInterface
        public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
            return bridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
        }
    }
}
