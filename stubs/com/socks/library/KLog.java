/* Stand-in for KLog (com.socks.library, not served): logs through android.util.Log under the tag "KLog" or the tag given. */
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static final String TAG = "KLog";

    private KLog() {
    }

    public static void d(Object msg) {
        // Plain messages here; the library's KLog also prints the calling location.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
