/*
 * Stand-in for Qiniu's PLDroidMediaStreaming SDK (not served; its native streaming engine is not
 * rebuilt): the environment set-up the live list calls. The push screens stream through the
 * publishing SDK (com.huawei.publishsdk) instead.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {

    public static void init(Context context) {
    }
}
