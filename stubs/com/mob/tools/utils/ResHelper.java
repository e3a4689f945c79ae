/* Stand-in for MobTools' ResHelper (com.mob.tools, the ShareSDK's base, not served): screen sizes. */
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
