/*
 * Stand-in for AndPermission 1.x (com.yanzhenjie.permission; the served 2.x has another API): hands
 * on to Android's own permission checks and requests.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static boolean hasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** One permission request; only an Activity can show the system's request dialog. */
    public static class Request {
        private final Context context;
        private int requestCode;
        private final List<String> permissions = new ArrayList<>();
        private PermissionListener listener;

        Request(Context context) {
            this.context = context;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String[]... groups) {
            for (String[] g : groups) {
                permissions.addAll(Arrays.asList(g));
            }
            return this;
        }

        /** Single permissions (issue 11, live_xm). */
        public Request permission(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        /** Told at start whether all are granted; denied ones are requested (issue 11, live_xm). */
        public Request callback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            if (listener != null) {
                List<String> denied = new ArrayList<>();
                for (String p : permissions) {
                    if (!hasPermission(context, p)) denied.add(p);
                }
                if (denied.isEmpty()) {
                    listener.onSucceed(requestCode, permissions);
                    return;
                }
                listener.onFailed(requestCode, denied);
            }
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), requestCode);
            }
        }
    }
}
