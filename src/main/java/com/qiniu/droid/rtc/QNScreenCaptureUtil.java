/*
 * Static check a caller can make before requesting screen capture; it compares the running API
 * level with LOLLIPOP (21).
 */
package com.qiniu.droid.rtc;

import android.os.Build;

public class QNScreenCaptureUtil {
    /**
     * Screen recording relies on MediaProjection, supported on Android 5.0 and above
     */
    public static boolean isScreenCaptureSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
