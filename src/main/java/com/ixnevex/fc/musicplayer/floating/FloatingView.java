/*
 * The callbacks a floating view implements. It is created with a Context, builds its content
 * inside a given FrameLayout, fills in its initial layout params, follows the lifecycle steps, and
 * hears taps outside itself.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 悬浮窗口：创建、布局参数与生命周期
 */
public interface FloatingView {

    void onCreate(Context context);

    View onCreateView(Context context, FrameLayout frameLayout);

    void onViewCreated(FrameLayout frameLayout);

    void initFloatingViewLayoutParams(FloatingLayoutParams layoutParams);

    View getRootView();

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    void onTouchOutFloatingView();
}
