/* Stand-in for small-video-record's DeviceUtils (com.mabeijianxi.smallvideorecord2, not served): the platform version check. */
package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
