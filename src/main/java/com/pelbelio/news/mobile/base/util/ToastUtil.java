/*
 * Shows short toasts without being handed a context, by looking up the running Application through
 * reflection.
 */
package com.pelbelio.news.mobile.base.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from anywhere, on the running application.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        Application app = application();
        // Nothing is shown when no application is found or the message is null or empty.
        if (app == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("PrivateApi")
    private static Application application() {
        try {
            // Calls the hidden static ActivityThread.currentApplication. Any reflection failure
            // returns null, which showToast treats as nothing to do.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
