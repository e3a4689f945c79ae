/*
 * The calls a floating-view manager receives: one for each Activity lifecycle step, notices when
 * the app goes to the foreground or background, a lookup of the floating view for an Activity, and
 * two enable switches. setEnableNow takes the target Activity; setEnable takes none.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.os.Bundle;

/**
 * 悬浮窗口管理器：跟随 Activity 生命周期创建、显示、隐藏悬浮窗口
 */
public interface FloatingManagerInterface {

    void onActivityCreate(Activity activity, Bundle bundle);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle bundle);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void notifyForeground();

    void notifyBackground();

    AbsFloatingView getFloatingView(Activity activity);

    void setEnableNow(Activity activity, boolean enable);

    void setEnable(boolean enable);
}
