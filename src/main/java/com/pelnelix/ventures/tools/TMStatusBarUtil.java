/*
 * Lays an activity's content out under the status bar and sets the bar's colour. It returns at
 * once for a null activity or below Android 5.0, where setStatusBarColor doesn't exist.
 */
package com.pelnelix.ventures.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the content draw under the status bar; with hideStatusBarBackground the bar itself is
 * transparent, otherwise it keeps a dark translucent background.
 */
public class TMStatusBarUtil {

    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag would override the colour set below, and the flag that draws system
        // bar backgrounds is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x33000000);
        View decor = window.getDecorView();
        // The new flags are OR'ed into the current ones, so system-UI settings made elsewhere
        // stay.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
