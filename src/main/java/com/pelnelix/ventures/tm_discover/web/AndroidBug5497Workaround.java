/*
 * Resizes an activity's content view when the soft keyboard opens in a full-screen layout.
 * assistActivity attaches a global layout listener to the first child of android.R.id.content. On
 * each layout pass, the listener compares the visible frame's bottom with the last value it saw
 * and sets the child's height only when that value has changed.
 */
package com.pelnelix.ventures.tm_discover.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏（透明状态栏）时软键盘不会缩小页面（Android issue 5497）：按可见区域调整内容高度，让输入框留在键盘上方
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    /**
     * Starts at 0, so the first layout pass with a positive bottom always triggers a resize.
     */
    private int usableHeightPrevious;

    /**
     * The caller does not need to keep the new object, because the listener registered on the view
     * tree holds a reference to it.
     */
    public static void assistActivity(Activity activity) {
        if (activity != null) {
            new AndroidBug5497Workaround(activity);
        }
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        if (childOfContent != null) {
            childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            // Example: with a root height of 1920 and a visible bottom of 1000, the gap of 920
            // exceeds 480, so the child is set to 1000 pixels. A bottom of 1800 leaves a gap of
            // 120, so the height goes back to MATCH_PARENT.
            int fullHeight = childOfContent.getRootView().getHeight();
            // 键盘占去四分之一以上高度时按可见区域，否则恢复全高
            childOfContent.getLayoutParams().height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : FrameLayout.LayoutParams.MATCH_PARENT;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
