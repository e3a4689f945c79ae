/*
 * Tints a view's existing background with the server theme color, or with the app config's tag
 * color when that string is set and parses as a color; a view with no background is left
 * untouched.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;

import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;

public class TagHelper {

    public static void setBackGround(View view) {
        Context context = view.getContext();
        Drawable background = view.getBackground();

        AppConfig.Config config = AppConfiger.getInstance().getConfig(view.getContext());
        int themeColor = ServerConfig.getThemeColor(context);

        // If Color.parseColor rejects the tag color it throws, the exception is swallowed, and
        // themeColor keeps the server theme value.
        if (config != null && !TextUtils.isEmpty(config.tagColor)) {
            try {
                themeColor = Color.parseColor(config.tagColor);
            } catch (Exception e) {

            }
        }
        if (background != null) {
            DrawableCompat.setTint(background, themeColor);
        }
    }
}
