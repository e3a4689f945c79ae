/*
 * Static helpers that read a context's display metrics and resources, and unwrap a context chain
 * down to its Activity.
 */
package com.ixnevex.fc.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;

/**
 * Screen sizes and the Activity behind a view's context, for the floating player.
 */
public class UIUtils {

    /**
     * The Activity a context wraps, or null.
     */
    public static Activity scanForActivity(Context context) {
        // Walks down getBaseContext through wrappers until it finds an Activity. A context that is
        // not a ContextWrapper ends the loop and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getScreenLongSideLength(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The result does not depend on orientation. A 1080x1920 screen gives 1920 here and 1080
        // in the short-side method below.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenShortSideLength(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimen is absent, and then the height reported
        // is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
