/*
 * Keeps a static set of login listeners, with no duplicates and no nulls, and calls each one when
 * a login or a logout is announced.
 */
package com.pelnelix.ventures.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of login state; TMSharedPUtil.saveTMUser / clearTMUser tell them.
 */
public class TMLoginManager {

    public interface OnLoginListener {
        void onLogin();

        void onLogout();
    }

    private static final List<OnLoginListener> listeners = new ArrayList<>();

    public static synchronized void registerLoginChangeListener(OnLoginListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterLoginChangeListener(OnLoginListener listener) {
        listeners.remove(listener);
    }

    public static void notifyLogin() {
        for (OnLoginListener l : snapshot()) {
            l.onLogin();
        }
    }

    public static void notifyLogout() {
        for (OnLoginListener l : snapshot()) {
            l.onLogout();
        }
    }

    /**
     * Notification loops over this copy outside the lock, so a listener may unregister itself or
     * others from its callback without breaking the loop or blocking registration.
     */
    private static synchronized List<OnLoginListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
