/*
 * Shows a web page in an H5Fragment under a tinted title bar. The "title" extra sets the header
 * text, "thumbnail" sets the share image and "load_url" sets the fragment's URL. The share icon
 * builds a link share from the fragment's current URL and the title. On success it shows a toast
 * and calls the fragment's handleShareCallback. Back presses are offered to FragmentBackHelper
 * first.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_discover.web.H5Fragment;

import java.util.HashMap;

public class CommonH5Activity extends TMActivity {

    /**
     * Set from the extras in onCreate and read later by share(), and stays null when the activity
     * started without extras.
     */
    private String title;
    private String thumbnail;
    /**
     * Stays null when there are no extras, and share() then refuses with a toast instead of
     * sharing.
     */
    private H5Fragment h5Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_discover_activity_common_h5);

        TextView tv_back = findViewById(R.id.discover_tv_back);
        TextView tv_title = findViewById(R.id.dc_title_tv);
        ImageView img_share = findViewById(R.id.image_share);

        CommonUtils.setDrawableLeftColor(tv_back);
        CommonUtils.setTitleColor(tv_title);
        CommonUtils.setImageColor(img_share);

        CommonUtils.initTitleBar(this, findViewById(R.id.dc_base_header_rl));

        // The listeners are registered before the extras check, so back and share still respond
        // when no extras were passed.
        findViewById(R.id.discover_tv_back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            onBackPressed();
        });

        img_share.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            share();
        });
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        this.title = extras.getString("title");
        this.thumbnail = extras.getString("thumbnail");

        // Same view as tv_title above, looked up again.
        TextView titleTv = findViewById(R.id.dc_title_tv);

        titleTv.setText(this.title);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();


        Bundle arguments = new Bundle();
        arguments.putString("load_url", extras.getString("load_url"));
        // Only load_url is passed to the fragment, while title and thumbnail stay in this activity
        // for sharing.
        this.h5Fragment = H5Fragment.newInstance(arguments);
        fragmentTransaction.add(R.id.common_content_ll,this.h5Fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    private void share() {

        if (this.h5Fragment == null) {
            Toast.makeText(CommonH5Activity.this, "不允许分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // The shared URL is whatever the fragment reports when share is tapped, not necessarily
        // the original extra.
        String loadUrl = this.h5Fragment.getLoadUrl();
        String name = this.title;

        TMLinkShare tmLinkShare = new TMLinkShare();
        // Title and description are both the page title with a leading space, so a title of "News"
        // becomes " News".
        tmLinkShare.setDescription(" " + name);
        tmLinkShare.setTitle(" " + name);
        tmLinkShare.setUrl(loadUrl);
        tmLinkShare.setThumb(thumbnail);


        TMShareUtil.getInstance(CommonH5Activity.this).shareLink(tmLinkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(CommonH5Activity.this, "分享成功", Toast.LENGTH_SHORT).show();
                // h5Fragment is checked again because this callback runs later, after the share
                // completes.
                if(h5Fragment != null){
                    h5Fragment.handleShareCallback();
                }
            }

            // Share errors and cancellations give no feedback.
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }
}
