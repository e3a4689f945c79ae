/*
 * Keeps the app's day or night mode in a static field, starting at DAY, together with a static set
 * of listeners. setThemeMode calls the listeners only when the mode really changes.
 * getCurrentThemeRes maps a resource id to its night variant while NIGHT is set.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Day/night mode of the app; listeners are told when the mode changes.
 */
public class TMThemeManager {

    public enum ThemeMode {
        DAY, NIGHT
    }

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }

    private static ThemeMode themeMode = ThemeMode.DAY;
    private static final List<OnThemeChangeListener> listeners = new ArrayList<>();

    public static synchronized void registerThemeChangeListener(OnThemeChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterThemeChangeListener(OnThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public static ThemeMode getThemeMode() {
        return themeMode;
    }

    public static void setThemeMode(ThemeMode mode) {
        if (mode == null || mode == themeMode) {
            return;
        }
        themeMode = mode;
        // Listeners are copied under the lock and called outside it, so one may unregister during
        // its own callback.
        List<OnThemeChangeListener> copy;
        synchronized (TMThemeManager.class) {
            copy = new ArrayList<>(listeners);
        }
        for (OnThemeChangeListener l : copy) {
            l.onThemeChanged();
        }
    }

    /**
     * In night mode the resource of the same type named "<name>_night", when there is one;
     * otherwise resId itself.
     */
    public static int getCurrentThemeRes(Context context, int resId) {
        if (themeMode == ThemeMode.DAY) {
            return resId;
        }
        Resources res = context.getResources();
        // getIdentifier returns 0 when no such resource exists. Example: in NIGHT mode, a color
        // named bg looks for color bg_night and falls back to bg.
        int night = res.getIdentifier(res.getResourceEntryName(resId) + "_night", res.getResourceTypeName(resId), context.getPackageName());
        return night != 0 ? night : resId;
    }
}
