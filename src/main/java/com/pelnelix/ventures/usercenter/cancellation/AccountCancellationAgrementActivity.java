/*
 * Shows the account cancellation notice as a fixed title above a WebView that loads a bundled HTML
 * page, and closes when the back row is clicked.
 */
package com.pelnelix.ventures.usercenter.cancellation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

public class AccountCancellationAgrementActivity extends UCBaseActivity implements View.OnClickListener {

    private WebView about_us_content_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancellation_agreement);
        getIntent();
        about_us_content_tv = (WebView) findViewById(R.id.about_us_content_tv);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        String title = "帐号注销须知";
        title_tv.setText(title);
        getAboutUsArticle();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // The base class handles the click first, and only then does a click on the back row close
        // this screen.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.back_rl) {
            finish();
        }
    }


    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout rl_base_header = (RelativeLayout) findViewById(R.id.base_header_rl);
    }

    private void getAboutUsArticle() {

        // The content is read from the app's bundled assets rather than from a server.
        about_us_content_tv.loadUrl("file:///android_asset/cancellation.html");

    }
}
