/*
 * Stand-in for SpringView's DefaultFooter (kept by the SpringView stand-in, not drawn).
 */
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultFooter {

    public DefaultFooter(Context context) {
    }
}
