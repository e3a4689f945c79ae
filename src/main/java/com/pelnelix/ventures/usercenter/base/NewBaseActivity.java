/*
 * Base screen that hides the support action bar and restyles a shared header layout from colors
 * and an optional bitmap kept in TMSharedPUtil. onCreate registers the activity with
 * TMThemeManager and captures the theme color, and onDestroy unregisters it, so the two calls stay
 * paired. Each onResume and each theme-change callback runs initTheme. initTheme makes the status
 * bar translucent, tints the header, title, back text and back icon, and sizes a placeholder view
 * to the status bar height. Clicks routed to onClick are reported to AutoTrackerAgent.
 */
package com.pelnelix.ventures.usercenter.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil2;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;

/**
 * 使用该 Activity ，可以保持初始化状态栏颜色，如果需要变换状态栏颜色，请自定义设置
 */
public class NewBaseActivity extends AppCompatActivity implements TMThemeManager.OnThemeChangeListener, View.OnClickListener {

    /**
     * Set only in onCreate in this class, so initTheme's fallback header color is the value read
     * at creation, not a later stored one.
     */
    protected int themeColor; //主题颜色

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // Paired with the unregister in onDestroy, which keeps the manager's listener set limited
        // to live activities.
        TMThemeManager.registerThemeChangeListener(this);
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the theme on every resume, so stored title colors and bar bitmaps that
        // initTheme re-reads take effect when the screen returns.
        onThemeChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);
    }

    protected void initTheme() {
        // Any exception in the styling steps is printed, and the remaining steps are skipped
        // without further notice.
        try {
            TMStatusBarUtil.translucentStatusBar(this, true);
            // Dark status bar text is chosen only for the exact string "#000000"; any other stored
            // value leaves light mode unset.
            if (TMSharedPUtil.getTMStatusBarTextColor(this).equals("#000000")) {
                TMStatusBarUtil2.StatusBarLightMode(this);
            }
            final View internalActionBarRl = findViewById(R.id.base_header_rl);
            if (internalActionBarRl != null) {
                // A stored bitmap takes priority over the plain theme color for the header
                // background.
                if (TMSharedPUtil.getTMTitleBarColor(this) != null) {
                    Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(this);
                    internalActionBarRl.setBackground(new BitmapDrawable(getResources(), bitmap));
                } else {
                    internalActionBarRl.setBackgroundColor(themeColor);
                }
            }
            TextView titleTv = (TextView) findViewById(R.id.title_tv);
            if (titleTv != null) {
                titleTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            }
            TextView back_tv = (TextView) findViewById(R.id.back_tv);
            if (back_tv != null) {
                back_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            }
            ImageView backIv = (ImageView) findViewById(R.id.common_back_iv);
            if (backIv != null) {
                backIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            }
            // The placeholder is sized last, so a layout without base_status_ll throws here only
            // after all other styling is done.
            View statusBarView = findViewById(R.id.base_status_ll);
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = getStatusBarHeight();
            statusBarView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取状态栏的高度
     */
    protected int getStatusBarHeight() {
        int hegit = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                hegit = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to 20dp, rounded up, when the system dimension is absent or zero: density
        // 2.75 gives ceil(55.0) = 55 px, and density 1.5 gives 30 px.
        if (hegit == 0) {
            hegit = (int) Math.ceil(getResources().getDisplayMetrics().density * 20);
        }
        return hegit;
    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    @Override
    public void onClick(View v) {
        // Every click delivered here is reported to the tracker, so a subclass that overrides
        // onClick must call super to keep tracking.
        AutoTrackerAgent.onViewClick(v);
    }
}
