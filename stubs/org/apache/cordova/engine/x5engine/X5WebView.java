/*
 * Stand-in for the X5 Cordova engine plugin's X5WebView (org.apache.cordova.engine.x5engine, not
 * served): the served X5 WebView (tbssdk) that a Cordova page lives in.
 */
package org.apache.cordova.engine.x5engine;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

public class X5WebView extends WebView implements CordovaWebViewEngine.EngineView {

    X5WebViewEngine parentEngine;

    public X5WebView(Context context) {
        super(context);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }
}
