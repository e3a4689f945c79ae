/* Stand-in for AgentWeb's LogUtils (com.just.agentweb, not served): logs while AgentWebConfig.DEBUG. */
package com.just.agentweb;

import android.util.Log;

public class LogUtils {

    public static boolean isDebug() {
        return AgentWebConfig.DEBUG;
    }

    public static void i(String tag, String message) {
        if (isDebug()) Log.i(tag, message);
    }
}
