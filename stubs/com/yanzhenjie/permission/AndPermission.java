/*
 * Stand-in for AndPermission 1.x (com.yanzhenjie.permission; the served 2.x has another API): hands
 * on to Android's own permission checks and requests.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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

    public static Request with(Fragment fragment) {
        Request request = new Request(fragment.getActivity());
        request.fragment = fragment;
        return request;
    }

    /** One permission request; only an Activity can show the system's request dialog. */
    public static class Request {
        private final Context context;
        private int requestCode;
        private final List<String> permissions = new ArrayList<>();
        private Fragment fragment;
        private PermissionListener listener;

        Request(Context context) {
            this.context = context;
        }

        public Request callback(PermissionListener listener) {
            this.listener = listener;
            return this;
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

        public Request permission(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public void start() {
            if (listener != null && hasPermission(context, permissions.toArray(new String[0]))) {
                listener.onSucceed(requestCode, permissions);
            } else if (listener != null && fragment != null) {
                // the answer comes back to a headless fragment, which tells the listener
                Asker asker = new Asker();
                asker.listener = listener;
                fragment.getChildFragmentManager().beginTransaction().add(asker, "and_permission").commitNow();
                asker.requestPermissions(permissions.toArray(new String[0]), requestCode);
            } else if (context instanceof Activity) {
                if (listener != null) listener.onFailed(requestCode, new ArrayList<>(permissions));
                ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), requestCode);
            }
        }
    }

    /** Receives the answer to a request made for a Fragment with a callback. */
    public static class Asker extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.onSucceed(requestCode, granted);
                } else {
                    listener.onFailed(requestCode, denied);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
