package com.qiniu.droid.rtc;

import android.os.Build;

public class QNScreenCaptureUtil {
    /**
     * 录屏依赖 MediaProjection，Android 5.0 及以上支持
     */
    public static boolean isScreenCaptureSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
