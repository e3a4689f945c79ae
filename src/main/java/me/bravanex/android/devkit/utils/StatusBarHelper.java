/*
 * Static helpers for drawing under the status bar. translucent lets the layout extend beneath the
 * bar, setShadeColor lays a colored strip of status-bar height over the top of the decor view, and
 * offsetViews pushes chosen views down by that same height. setStatusBarLightMode is independent
 * of the others and only acts from API 23. All heights come from getStatusBarHeight. Two view ids
 * hold state: one finds the existing shade strip, and the other tags views already offset, so
 * repeated calls don't stack.
 */
package me.bravanex.android.devkit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import me.bravanex.android.devkit.R;

/**
 * 状态栏工具：透明状态栏、深色状态栏文字、状态栏遮罩、为透明状态栏下移View
 */
public class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * 状态栏透明，布局延伸到状态栏下方（API 19 起；19、20 为系统半透明状态栏）
     */
    public static void translucent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the translucent flag is cleared so the window draws the bar itself in a
            // transparent color, and the layout flags let content start at the top of the screen.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏文字、图标改为深色
     *
     * @return 系统支持（API 23 起）并已设置时为 true
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            // OR-ing keeps the flags that are already set, such as the layout flags from
            // translucent, whichever of the two calls comes first.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        }
        return false;
    }

    /**
     * 在状态栏位置铺一层颜色（如半透明黑），浅色内容上的白色状态栏文字因此可读；重复调用只换颜色
     */
    public static void setShadeColor(Activity activity, @ColorInt int color) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View shadeView = decorView.findViewById(R.id.dev_status_bar_translucent_view);
        if (shadeView == null) {
            shadeView = new View(activity);
            shadeView.setId(R.id.dev_status_bar_translucent_view);
            // FrameLayout params with Gravity.TOP pin the strip to the top of the decor view.
            decorView.addView(shadeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity), Gravity.TOP));
        }
        shadeView.setBackgroundColor(color);
    }

    /**
     * 透明状态栏下，将这些View的上边距加上状态栏高度；已下移过的View不会再移（以 tag 标记）
     */
    public static void offsetViews(View... views) {
        // Below API 19 translucent changes nothing, so no view is moved.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        for (View view : views) {
            // Skips nulls, views already tagged and views whose params have no margins, so only
            // the first call moves a view.
            if (view == null || view.getTag(R.id.dev_status_bar_view) != null
                    || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // For example, a 16px top margin under a 72px bar becomes 88px.
            lp.topMargin += getStatusBarHeight(view.getContext());
            view.setLayoutParams(lp);
            view.setTag(R.id.dev_status_bar_view, Boolean.TRUE);
        }
    }

    private static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status_bar_height dimen; if it is not found, this falls back to
        // 24dp, which is 66px at density 2.75.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : SizeUtils.dp2px(context, 24);
    }
}
