/*
 * Opens a URL in a WebView built in code, with JavaScript and DOM storage on. Once TmDevkit is
 * initialized, the devkit's user agent is appended, and TmHttpsWebViewClient handles page loads.
 * Back steps through the page history before it closes the screen.
 */
package com.pelnelix.ventures.devkit.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnelix.ventures.devkit.TmDevkit;

/**
 * A web page (extra "url") in a WebView, with the devkit's user agent and https client.
 */
public class H5Activity extends AppCompatActivity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity needs the new-task flag, or
        // the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            // Appends rather than replaces, so the WebView's own agent stays first and the
            // devkit's part follows after a space.
            settings.setUserAgentString(settings.getUserAgentString() + " " + TmDevkit.getInstance().getUserAgent());
        }
        mWebView.setWebViewClient(new TmHttpsWebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is history, and only then closes the
        // activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
