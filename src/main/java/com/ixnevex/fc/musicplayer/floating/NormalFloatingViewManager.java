/*
 * Keeps one floating view per Activity for normal mode, where the view lives inside the Activity's
 * own window. On Activity start, if enabled, it creates the view from the configured class, runs
 * performCreate and adds the root to a FloatingContainer in the decor view. Each later lifecycle
 * step forwards to that view and then shows it or sets it GONE according to the shared enabled
 * flag. On destroy, the map entry is dropped.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnevex.fc.musicplayer.R;

import java.util.HashMap;
import java.util.Map;

/**
 * FloatingViewManager常规悬浮窗口管理器
 */
public class NormalFloatingViewManager implements FloatingManagerInterface {
    /**
     * Needs an accessible no-argument constructor, since newInstance is used.
     */
    private          Class<? extends AbsFloatingView> mFloatingViewClass;
    /**
     * Shared by all Activities; turning it off hides existing views but leaves them in the map.
     */
    private          boolean mEnable;
    /**
     * Keyed by Activity; onActivityDestroy removes the entry.
     */
    private          Map<Activity, AbsFloatingView> mActivityFloatingViews;

    public NormalFloatingViewManager(Class<? extends AbsFloatingView> floatingViewClass) {
        mFloatingViewClass = floatingViewClass;
        mActivityFloatingViews = new HashMap<>();
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityStart(Activity activity) {
        createFloatingView(activity);

        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onStart();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        // 窗口若已经缓存则先显示出来
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onResume();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityPause(Activity activity) {
        // 窗口不可见
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onPause();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onStop();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.performDestroy();

            mActivityFloatingViews.remove(activity);
        }
    }

    @Override
    public void notifyForeground() {
        // do nothing
    }

    @Override
    public void notifyBackground() {
        // do nothing
    }

    @Override
    public AbsFloatingView getFloatingView(Activity activity) {
        return mActivityFloatingViews.get(activity);
    }

    /**
     * mEnable is stored first because createFloatingView returns early while it is false.
     * Otherwise only visibility changes, and hideShow ignores a null view.
     */
    @Override
    public void setEnableNow(Activity activity, boolean enable) {
        mEnable = enable;
        AbsFloatingView floatingView = getFloatingView(activity);
        if (enable && floatingView == null) {
            createFloatingView(activity);
        } else {
            hideShow(floatingView, enable);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    private void hideShow(AbsFloatingView floatingView, boolean enable) {
        if (floatingView != null) {
            View view = floatingView.getRootView();
            if (view != null) {
                // GONE rather than INVISIBLE, so a disabled view takes no layout space.
                view.setVisibility(enable ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void createFloatingView(Activity activity) {
        // An Activity that already has a view keeps it, so repeated starts reuse it.
        if (getFloatingView(activity) == null && mFloatingViewClass != null) {
            if (!mEnable) { 
                return;
            }
            try {
                AbsFloatingView absFloatingView = mFloatingViewClass.newInstance();
                absFloatingView.updateViewLayout(true);
                absFloatingView.performCreate(activity);

                // The decor view is cast to FrameLayout. Any exception up to this point is
                // printed, and the Activity gets no map entry.
                final FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
                // If performCreate failed part-way, the view is not attached but is still stored.
                if (absFloatingView.getNormalLayoutParams() != null && absFloatingView.getRootView() != null) {
                    FrameLayout floatingContainer = getFloatingContainer(frameLayout, absFloatingView);
                    floatingContainer.addView(absFloatingView.getRootView(), absFloatingView.getNormalLayoutParams()
                    );
                }
                mActivityFloatingViews.put(activity, absFloatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One container per window, found by its fixed id and reused. Its outside-touch listener is
     * bound only at creation, to the view being added then.
     */
    private FrameLayout getFloatingContainer(FrameLayout parentLayout, AbsFloatingView floatingView) {
        FloatingContainer container = (FloatingContainer) parentLayout.findViewById(R.id.floating_container_view_id);
        if (container != null) {
            return container;
        }
        final FloatingContainer newContainer = new FloatingContainer(parentLayout.getContext());
        newContainer.setOnTouchOutFloatingViewListener(floatingView::onTouchOutFloatingView);
        newContainer.setId(R.id.floating_container_view_id);
        newContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.MATCH_PARENT));
        parentLayout.addView(newContainer);
        return newContainer;
    }
}
