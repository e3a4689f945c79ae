/*
 * Stand-in for Fragmentation's ExtraTransaction (me.yokeyword.fragmentation): the extra transaction
 * of one activity's fragment manager; the app calls none of its options.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;

public class ExtraTransaction {

    final FragmentManager fragmentManager;

    ExtraTransaction(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
