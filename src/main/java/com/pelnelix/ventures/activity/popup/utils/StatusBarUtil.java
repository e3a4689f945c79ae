/*
 * Adds a status bar height lookup to the kit's status bar helper.
 */
package com.pelnelix.ventures.activity.popup.utils;

import android.content.Context;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * The kit's status-bar helper (translucentStatusBar), with the bar's height.
 */
public class StatusBarUtil extends TMStatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's "status_bar_height" dimen by name; when it is missing the id is
        // 0 and the height returned is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
