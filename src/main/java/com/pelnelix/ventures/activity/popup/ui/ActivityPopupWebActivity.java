/*
 * Shows a web page below a themed header. start packs a URL and title into the intent, and
 * onCreate reads them back, sets the title and, on first creation only, adds a TMWebFragment to
 * fragment_web that loads the URL. A relative URL is prefixed with TMServerConfig.BASE_URL.
 * initTheme colours the status bar spacer, header, title and back controls from values held by
 * TMSharedPUtil, and falls back to themeColor, which onCreate sets.
 */
package com.pelnelix.ventures.activity.popup.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.activity.popup.R;
import com.pelnelix.ventures.activity.popup.utils.StatusBarUtil;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class ActivityPopupWebActivity extends TMActivity implements View.OnClickListener {

    private final static String BUNDLE_KEY_WEB_URL = "web_url";
    private final static String BUNDLE_KEY_WEB_TITLE = "web_title";


    /**
     * Both values go into one Bundle under the keys onCreate reads; Bundle.getString with a
     * default returns that default for a null value as well, so a null url or title reaches
     * onCreate as an empty string.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, ActivityPopupWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_WEB_URL, url);
        bundle.putString(BUNDLE_KEY_WEB_TITLE, title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Parsed in onCreate from the stored theme colour; initTheme uses it for the header when no
     * title-bar image is stored.
     */
    protected int themeColor;
    /**
     * Keeps its default of 0 when the stored night colour is empty.
     */
    protected int nightThemeColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TMStatusBarUtil.translucentStatusBar(this, true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_popup_web);

        // Color.parseColor throws on an empty or malformed string, so a parseable theme colour
        // must be stored; the night colour, by contrast, is parsed only when it is present.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        String nightColor = TMSharedPUtil.getTMNightThemeColor(this);
        if (!TextUtils.isEmpty(nightColor)) {
            nightThemeColor = Color.parseColor(nightColor);
        }


        View headerRl = findViewById(R.id.base_header_rl);
        // This gives the header the plain theme colour; initTheme can instead give it a stored
        // title-bar bitmap.
        headerRl.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));

        View backRl = findViewById(R.id.back_rl);
        backRl.setOnClickListener((v) -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });

        TextView titleTv = findViewById(R.id.title_tv);
        // Keeps the title on one line about ten ems wide and ends longer text with an ellipsis.
        titleTv.setMaxEms(10);
        titleTv.setSingleLine();
        titleTv.setEllipsize(TextUtils.TruncateAt.END);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the screen keeps only its header and an empty title, and no page is
        // loaded.
        if (extras == null) {
            return;
        }

        String url = extras.getString(BUNDLE_KEY_WEB_URL, "");
        String title = extras.getString(BUNDLE_KEY_WEB_TITLE, "");
        titleTv.setText(title);
        // An empty URL still shows the title but adds no web fragment.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would put a second copy in fragment_web.
        if (savedInstanceState == null) {
            init(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initTheme() {
        StatusBarUtil.translucentStatusBar(this, true);
        super.initTheme();


        // findViewById returns null when the layout has no base_status_ll; the resulting exception
        // is printed and the rest of the theming still runs.
        try {
            //修改状态栏高度
            View baseStatusLL = findViewById(R.id.base_status_ll);
            ViewGroup.LayoutParams layoutParams = baseStatusLL.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
            baseStatusLL.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup baseHeaderRl = findViewById(R.id.base_header_rl);
        if (null != baseHeaderRl) {
            // A stored title-bar bitmap, when present, is wrapped as the header background;
            // otherwise themeColor fills the header.
            if (null != TMSharedPUtil.getTMTitleBarColor(this)) {
                baseHeaderRl.setBackground(new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(this)));
            } else {
                baseHeaderRl.setBackgroundColor(themeColor);
            }
        }
        TextView titleTv = findViewById(R.id.title_tv);
        if (null != titleTv) {
            // The title, the back text and the back icon tint all use the same stored title-text
            // colour, and each view is null-checked, so a layout without one of them is skipped.
            titleTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView baseBackTv = findViewById(R.id.back_tv);
        if (null != baseBackTv) {
            baseBackTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        ImageView backIconIv = findViewById(R.id.common_back_iv);
        if (null != backIconIv) {
            backIconIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
    }

    private void init(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = TMServerConfig.BASE_URL + url;
        }
        Bundle bundle = new Bundle();
        bundle.putString("load_url", url);
        Fragment tmWebFragment = TMWebFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_web, tmWebFragment).commit();
    }
}
