/*
 * Stand-in for noober's BackgroundLibrary (com.noober.background, not served), which reads its bl_*
 * background attributes while layouts inflate. No layout of this app uses those attributes, so
 * inject leaves the inflater as it is.
 */
package com.noober.background;

import android.content.Context;
import android.view.LayoutInflater;

public final class BackgroundLibrary {

    private BackgroundLibrary() {
    }

    public static LayoutInflater inject(Context context) {
        return LayoutInflater.from(context);
    }
}
