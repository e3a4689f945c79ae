/*
 * Stand-in for the X5 Cordova engine plugin's X5WebViewClient (org.apache.cordova.engine.x5engine,
 * not served): tells Cordova's engine client when a page starts, finishes or fails, and lets it
 * decide on navigation, as cordova-android's SystemWebViewClient does for the system WebView.
 */
package org.apache.cordova.engine.x5engine;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewClient extends WebViewClient {

    protected final X5WebViewEngine parentEngine;

    public X5WebViewClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return parentEngine.client != null && parentEngine.client.onNavigationAttempt(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (parentEngine.client != null) {
            parentEngine.bridge.reset();
            parentEngine.client.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (parentEngine.client != null) {
            parentEngine.client.onPageFinishedLoading(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (parentEngine.client != null) {
            parentEngine.client.clearLoadTimeoutTimer();
            parentEngine.client.onReceivedError(errorCode, description, failingUrl);
        }
    }
}
