/* Stand-in for GSYVideoPlayer's Debuger (see GSYVideoManager): log lines. */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    public static void printfLog(String log) {
        // This stub always logs, unlike GSYVideoPlayer, where Debuger prints only once debugging
        // is enabled.
        Log.d("GSYVideoPlayer", log);
    }

    public static void printfError(String log) {
        Log.e("GSYVideoPlayer", log);
    }
}
