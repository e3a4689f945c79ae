/* Stand-in for QMUI's QMUIStatusBarHelper (com.qmuiteam.qmui, not served): the status bar height from the framework's dimension. */
package com.qmuiteam.qmui.util;

import android.content.Context;

public final class QMUIStatusBarHelper {

    private QMUIStatusBarHelper() {
    }

    public static int getStatusbarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
