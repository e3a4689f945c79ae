/* Stand-in for PagerGridSnapHelper (see PagerGridLayoutManager): scrolling stops on an item edge. */
package com.gcssloop.widget;

import android.support.v7.widget.LinearSnapHelper;

/**
 * Snaps to single items, not whole pages like the library.
 */
public class PagerGridSnapHelper extends LinearSnapHelper {
}
