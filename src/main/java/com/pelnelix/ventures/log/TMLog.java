/*
 * A static logging front with one process-wide switch set by setDebug. Messages pass through
 * String.valueOf, so a null message is logged as the text "null" instead of failing.
 */
package com.pelnelix.ventures.log;

import android.util.Log;

/**
 * Log wrapper of the kit: i and d are written only while debug is on, e always.
 */
public class TMLog {

    /**
     * Starts as true, so info and debug output is written until setDebug(false) is called.
     */
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
