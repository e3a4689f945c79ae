/*
 * Wraps private-mode SharedPreferences files, so callers pass a file name and a key on each call;
 * each put opens its own editor and applies the change at once.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file name and key; a missing string is null, a missing int 0.
 */
public class TMSharedP {

    public static SharedPreferences.Editor getEditor(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    public static int getInt(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String file, String key, int value) {
        // apply updates the in-memory values right away and writes to disk in the background, so a
        // read made just afterwards already sees the new value.
        getEditor(context, file).putInt(key, value).apply();
    }

    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        getEditor(context, file).putString(key, value).apply();
    }
}
