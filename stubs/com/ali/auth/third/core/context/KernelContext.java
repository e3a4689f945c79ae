/*
 * Stand-in for the Alibaba sign-in SDK's KernelContext: the running application.
 */
package com.ali.auth.third.core.context;

import android.app.ActivityThread;
import android.content.Context;

public class KernelContext {

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
