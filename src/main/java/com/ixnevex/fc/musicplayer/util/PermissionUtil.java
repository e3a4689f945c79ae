/*
 * Checks and requests the permission to draw over other apps. Before Android M this permission is
 * granted at install, so the check always returns true there.
 */
package com.ixnevex.fc.musicplayer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the floating player needs outside its normal
 * (in-activity) mode.
 */
public class PermissionUtil {

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void requestDrawOverlays(Context context) {
        // Below M there is no screen to open, so nothing starts. NEW_TASK allows a context that is
        // not an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
