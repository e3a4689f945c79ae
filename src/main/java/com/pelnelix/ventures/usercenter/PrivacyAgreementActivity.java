/*
 * Shows the privacy agreement in a WebView, taking its address from config.json in the app's
 * private file storage. onCreate reads and parses the file with Gson and loads the link. Any read
 * or parse failure is printed and leaves the page blank. Back clicks finish the screen, and
 * initTheme sets the themed background.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class PrivacyAgreementActivity extends UCBaseActivity implements View.OnClickListener {

    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("隐私协议");
        String config = null;
        try {
            FileInputStream in = openFileInput("config.json");
            // The whole file is read into one buffer sized by available(), then decoded as UTF-8
            // before parsing.
            int length = in.available();
            byte[] by = new byte[length];
            in.read(by);
            in.close();
             config = new String(by,"utf-8");
            Gson gson = new Gson();
            JsonObject menuDataJson = gson.fromJson(config, JsonObject.class);
            // The link is expected at config.PrivacyAgreementLinkAndroid. A missing key or bad
            // JSON is caught below and leaves the page empty.
            JsonObject data = menuDataJson.getAsJsonObject("config");
            String privacy = data.get("PrivacyAgreementLinkAndroid").getAsString();
            webView = (WebView) findViewById(R.id.main_webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            webView.loadUrl(privacy);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // The base class handles the click first. Only back_rl is then checked here.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }
    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basics = (LinearLayout) findViewById(R.id.basics_ll);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.base_header_rl);
        basics.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
    }
}
