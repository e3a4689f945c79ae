/*
 * Converts dip to pixels, rounding to the nearest pixel: 5 dip at density 1.5 gives 7.5 + 0.5,
 * which becomes 8.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;

public class TMDensity {

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
