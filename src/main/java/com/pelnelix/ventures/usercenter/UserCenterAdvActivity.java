/*
 * Shows a web page inside this screen. The title and the address come from the launching intent's
 * extras, and back closes the screen.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

/**
 * 在本页打开一个链接（消息、广告），标题取 launchAdvertisingTitleAndroid
 */
public class UserCenterAdvActivity extends UCBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_adv);
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("launchAdvertisingTitleAndroid"));
        WebView webView = findViewById(R.id.main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("launchAdvertisingLinksAndroid"));
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }
}
