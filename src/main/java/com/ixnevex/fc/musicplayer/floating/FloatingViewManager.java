/*
 * A single shared instance that forwards every FloatingManagerInterface call to the
 * NormalFloatingViewManager built by init. It also keeps two values that outlive any Activity: the
 * last saved FloatingStatus and the last saved view position. init must run before any forwarded
 * call, because mManager is only set there. init also registers a FloatingLifecycleCallbacks with
 * the Application.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;

/**
 * 悬浮窗口管理入口（单例）：跟随各 Activity 的生命周期显示同一个悬浮窗口，
 * 并保存它在 Activity 之间共用的位置与状态。只有常规（Activity 内）模式。
 */
public class FloatingViewManager implements FloatingManagerInterface {
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object without
     * locking.
     */
    private static final FloatingViewManager sInstance = new FloatingViewManager();

    private FloatingManagerInterface mManager;
    private FloatingStatus mFloatingStatus;
    private Point mFloatingViewPos;

    public static FloatingViewManager getInstance() {
        return sInstance;
    }

    public void init(Application application, Class<? extends AbsFloatingView> floatingViewClass) {
        mManager = new NormalFloatingViewManager(floatingViewClass);
        application.registerActivityLifecycleCallbacks(new FloatingLifecycleCallbacks());
    }

    public boolean isIsNormalFloatMode() {
        // Only init assigns mManager, so this is false before init and true after it.
        return mManager instanceof NormalFloatingViewManager;
    }

    public boolean canDrag() {
        // Both of these answers are fixed at true, whatever the manager does.
        return true;
    }

    public boolean isSticky() {
        return true;
    }

    public void saveFloatingStatus(FloatingStatus status) {
        // The status is stored by reference and returned as is; it is null until a status is
        // saved.
        mFloatingStatus = status;
    }

    public FloatingStatus getFloatingStatus() {
        return mFloatingStatus;
    }

    public void saveFloatingViewPos(int x, int y) {
        // A new Point is made on each save, so a Point taken earlier from getFloatingViewPos keeps
        // its old values.
        mFloatingViewPos = new Point(x, y);
    }

    public Point getFloatingViewPos() {
        // Null until the first save.
        return mFloatingViewPos;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        // Each lifecycle method passes its arguments straight through to mManager and adds
        // nothing.
        mManager.onActivityCreate(activity, bundle);
    }

    @Override
    public void onActivityStart(Activity activity) {
        mManager.onActivityStart(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        mManager.onActivityResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        mManager.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityPause(Activity activity) {
        mManager.onActivityPause(activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        mManager.onActivityStop(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        mManager.onActivityDestroy(activity);
    }

    @Override
    public void notifyForeground() {
        mManager.notifyForeground();
    }

    @Override
    public void notifyBackground() {
        mManager.notifyBackground();
    }

    @Override
    public AbsFloatingView getFloatingView(Activity activity) {
        return mManager.getFloatingView(activity);
    }

    @Override
    public void setEnableNow(Activity activity, boolean enable) {
        mManager.setEnableNow(activity, enable);
    }

    @Override
    public void setEnable(boolean enable) {
        mManager.setEnable(enable);
    }
}
