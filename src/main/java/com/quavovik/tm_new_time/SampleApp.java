/*
 * An Application subclass whose onCreate only logs and then defers to the framework.
 */
package com.quavovik.tm_new_time;

import android.app.Application;
import android.util.Log;

public class SampleApp extends Application {

    private static String TAG = "SampleApp";

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }
}
