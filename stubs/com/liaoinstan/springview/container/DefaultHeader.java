/*
 * Stand-in for SpringView's DefaultHeader (kept by the SpringView stand-in, not drawn).
 */
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultHeader {

    public DefaultHeader(Context context) {
    }
}
