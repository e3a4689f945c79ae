/*
 * Static helpers for activities. One gates on login, returning the stored user or opening a login
 * screen. One sizes a title bar to the status bar plus 48dp and paints it with a stored bitmap or
 * the theme colour. The others convert dp to pixels and read the system status bar height.
 */
package com.pelnelix.ventures.devkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class Utils {

    public static TMUser toLogin(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        // A stored user with member_id 0 counts as logged out. Callers get null here and must
        // check for it.
        if (tmUser == null || tmUser.getMember_id() == 0) {
            try {
                // The implicit action is the package name plus ".usercenter.login". If no activity
                // handles it, startActivity throws and a login prompt toast is shown instead.
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return tmUser;
    }

    public static void initTitleBar(Activity activity, View titleBar) {
        TMStatusBarUtil.translucentStatusBar(activity, true);

        // For example, a 72px status bar at density 3 gives 72 + 144 = 216px.
        int titleBarHeight = (int) getStatusBarHeight(activity) + dip2px(activity.getApplicationContext(), 48);
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        layoutParams.height = titleBarHeight;
        titleBar.setLayoutParams(layoutParams);

        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);
        if (bitmap != null) {
            titleBar.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            try {
                // An unparsable theme colour is ignored, and the bar keeps its existing
                // background.
                titleBar.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(activity)));
            } catch (Exception e) {
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 48dp at density 2.625 is
        // 126.0, and 126.5 becomes 126.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float getStatusBarHeight(Context context) {
        float statusBarHeight = 0;
        try {
            // Returns 0 when the system dimen is missing. The value from getDimension is in
            // pixels.
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = context.getResources().getDimension(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
