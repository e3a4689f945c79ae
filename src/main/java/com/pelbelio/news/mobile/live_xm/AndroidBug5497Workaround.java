/*
 * Listens to every global layout of the content view's first child. Whenever the visible window
 * height changes, it sets the child's height to fit, and treats a gap larger than a quarter of the
 * root height as the keyboard.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen pages with an input: the page's content shrinks to what the soft keyboard leaves
 * visible (adjustResize does not work in full screen).
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The listener it registers keeps the instance alive, so callers need not hold a
        // reference.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        // Unchanged heights are skipped, so the relayout that setting a height causes does not
        // loop.
        if (usableHeight == mUsableHeightPrevious || usableHeight <= 0) return;
        int fullHeight = mChildOfContent.getRootView().getHeight();
        int keyboard = fullHeight - usableHeight;
        // Example: root 1920 and visible 1000 give a gap of 920, which is over 480, so the height
        // becomes 1000. With visible 1850 the gap is only 70, so the height is MATCH_PARENT.
        mChildOfContent.getLayoutParams().height = keyboard > fullHeight / 4 ? fullHeight - keyboard : FrameLayout.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeight;
    }
}
