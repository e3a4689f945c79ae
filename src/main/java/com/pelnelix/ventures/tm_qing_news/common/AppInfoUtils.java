/*
 * Reads facts about the running app from the package manager and the network state: its label, its
 * icon as a Drawable or as a Bitmap, and whether list videos may start by themselves. The label
 * and the Drawable are cached in static fields for the life of the process, so later calls skip
 * the lookup. Failures are printed and turned into null results rather than thrown.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class AppInfoUtils {
    private static String appName;
    private static Drawable appBitmap;
    public static String getAppName(Context context) {
        // An empty or missing cache triggers a lookup; a failed lookup is not cached, so the next
        // call tries again.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is not a string resource; getString then throws, and
            // the method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable getAppBitmap(Context context) {
        if (null != appBitmap) {
            return appBitmap;
        }
        // Once loaded, the Drawable is kept in a static field and returned to every later caller,
        // whatever context they pass.
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            appBitmap = applicationInfo.loadIcon(pm);
            return appBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmap(Context context) {
        if (null != context) {
            try {
                Drawable appIcon = context.getApplicationContext().getPackageManager().getApplicationIcon(context.getApplicationContext().getPackageName());
                // From Android O, adaptive icons are not BitmapDrawables, so they are drawn onto a
                // new ARGB_8888 bitmap of the icon's intrinsic size. Any other drawable type
                // yields null, as does every type except BitmapDrawable on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (appIcon instanceof BitmapDrawable) {
                        return ((BitmapDrawable) appIcon).getBitmap();
                    } else if (appIcon instanceof AdaptiveIconDrawable) {
                        Bitmap bitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        appIcon.draw(canvas);
                        return bitmap;
                    }
                } else if (appIcon instanceof BitmapDrawable) {
                    return ((BitmapDrawable) appIcon).getBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 视频自动播放
     */
    public static boolean getVideoAutoPlay(Context context) {
        // True only when the active network is Wi-Fi and the stored list-video auto-play setting
        // is on; a null context, no connectivity service, no active network or a non-Wi-Fi
        // connection all give false.
        boolean isAutoPlay = false;
        if (null != context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivityManager) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    int type = activeNetworkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI && TMSharedPUtil.getTMListVideoAutoPlay(context)) {
                        isAutoPlay = true;
                    }
                }
            }
        }
        return isAutoPlay;
    }
}
