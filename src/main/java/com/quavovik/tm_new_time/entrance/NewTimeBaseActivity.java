/*
 * Reads the stored theme colors when the activity is created and, in initTheme, paints the header
 * views with them. The title-bar background prefers a stored bitmap over the plain theme color.
 * The title text, back text and back icon all take the stored title text color. Subclasses inherit
 * the themeColor and nightThemeColor fields.
 */
package com.quavovik.tm_new_time.entrance;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.util.StatusBarUtilA;

public class NewTimeBaseActivity extends TMActivity {
    /*存储主题颜色*/
    protected int themeColor;
    /*存储夜间主题颜色*/
    protected int nightThemeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color.parseColor throws for text it cannot parse, and this call sits outside any try, so
        // the stored value must be a color string such as "#RRGGBB".
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        String  temp_theme = TMSharedPUtil.getTMNightThemeColor(this);
        // When no night color is stored, nightThemeColor stays at its default of 0.
        if (!TextUtils.isEmpty(temp_theme)) {
            nightThemeColor = Color.parseColor(temp_theme);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initTheme() {
        // The status bar is made translucent before the base class applies its own theme.
        StatusBarUtilA.translucentStatusBar(this, true);
        super.initTheme();

        // Any exception, for example an unparseable title text color, stops the styling of the
        // views that follow it and is only printed.
        try {
            RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
            // Each view is null-checked because a subclass layout may not contain it.
            if (base_header_rl != null) {
                if (TMSharedPUtil.getTMTitleBarColor(this) != null) {
                    // The stored title-bar value is a bitmap, stretched over the header;
                    // themeColor is used only when there is none.
                    base_header_rl.setBackground(new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(this)));
                } else {
                    base_header_rl.setBackgroundColor(themeColor);
                }
            }

            TextView title_tv = (TextView) findViewById(R.id.title_tv);
            if (title_tv != null) {
                title_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            }

            TextView back_tv = (TextView) findViewById(R.id.back_tv);
            if (back_tv != null) {
                back_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            }

            ImageView common_back_iv = (ImageView) findViewById(R.id.common_back_iv);
            if (common_back_iv != null) {
                common_back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

}
