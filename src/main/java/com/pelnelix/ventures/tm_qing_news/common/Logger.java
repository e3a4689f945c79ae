/*
 * Writes error, info and debug lines under the one tag tm_qing_news.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.util.Log;

/**
 * The module's log, under one tag.
 */
public class Logger {

    private static final String TAG = "tm_qing_news";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
