/*
 * Static factory with no state; the private constructor stops instances, so callers go through
 * popup(Context).
 */
package me.bravanex.android.views.pop;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 弹窗工厂
 */
public class Popups {

    private Popups() {
    }

    /**
     * 宽高随内容的 {@link Popup}
     */
    public static Popup popup(Context context) {
        return new Popup(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
