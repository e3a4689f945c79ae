/* Stand-in for pagestate's PageListener (see PageManager): told when the user taps the error or empty page to retry. */
package com.hss01248.pagestate;

import android.view.View;

public interface PageListener {
    void onRetry(View view);
}
