/*
 * Forwards each Activity lifecycle callback to FloatingViewManager and derives app foreground and
 * background from these callbacks. A count of started Activities triggers notifyForeground when it
 * rises from 0 and notifyBackground when it returns to 0. Outside normal mode, resume is forwarded
 * only when overlay drawing is allowed; otherwise permission is requested at most once per
 * instance.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixnevex.fc.musicplayer.util.PermissionUtil;

/**
 * 悬浮窗 Activity生命周期 (在产品中切换应用监听或是前后台切换监听)
 */

public class FloatingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set after the first request, so later resumes without permission show no further toast or
     * request.
     */
    private boolean sHasRequestPermission;
    private int mStartedActivityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        FloatingViewManager.getInstance().onActivityCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FloatingViewManager.getInstance().onActivityStart(activity);
        // Checked before the increment, so only the first start after every Activity stopped
        // counts as entering the foreground. When the app switches Activities, the new one starts
        // before the old one stops, so the count stays above 0.
        if (mStartedActivityCount == 0) {
            FloatingViewManager.getInstance().notifyForeground();
        }
        mStartedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //不需要权限，使用常规浮窗模式
        if (FloatingViewManager.getInstance().isIsNormalFloatMode()) {
            FloatingViewManager.getInstance().onActivityResume(activity);
        }
        //需要权限
        else {
            if (!PermissionUtil.canDrawOverlays(activity)) {
                requestPermission(activity);
            } else {
                FloatingViewManager.getInstance().onActivityResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FloatingViewManager.getInstance().onActivityPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FloatingViewManager.getInstance().onActivityStop(activity);
        mStartedActivityCount--;
        if (mStartedActivityCount == 0) {
            FloatingViewManager.getInstance().notifyBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        FloatingViewManager.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        FloatingViewManager.getInstance().onActivityDestroy(activity);
    }

    private void requestPermission(Context context) {
        //弹窗未开启权限
        if (!PermissionUtil.canDrawOverlays(context) && !sHasRequestPermission) {
            Toast.makeText(context, "需要权限才能正常使用", Toast.LENGTH_SHORT).show();
            PermissionUtil.requestDrawOverlays(context);
            sHasRequestPermission = true;
        }
    }
}
