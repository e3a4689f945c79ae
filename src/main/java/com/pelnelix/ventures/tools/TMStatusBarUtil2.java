/*
 * Adds the light-status-bar flag to the window's current system-UI flags and keeps the others. It
 * does nothing for a null activity or below Android 6.0, where the flag doesn't exist.
 */
package com.pelnelix.ventures.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark status-bar text for light title bars (status bar text colour "#000000").
 */
public class TMStatusBarUtil2 {

    public static void StatusBarLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
