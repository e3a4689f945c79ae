/*
 * Records a click on a view, with the screen's context class as the module. The view is named by
 * its resource entry name, or by its class name when it has no id.
 */
package com.ixnevex.tmkit.dev.track2;

import android.view.View;

/**
 * 自动埋点: 记录被点击的控件
 */
public class AutoTrackerAgent {

    public static void onViewClick(View view) {
        if (view == null) {
            return;
        }
        String id;
        // An id with no resource entry makes the lookup throw, so the catch falls back to the raw
        // number.
        try {
            id = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            id = String.valueOf(view.getId());
        }
        Tracker.getInstance().record("click", view.getContext().getClass().getSimpleName(), id, null);
    }
}
