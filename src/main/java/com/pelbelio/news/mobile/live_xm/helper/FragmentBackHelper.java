/*
 * Walks a fragment's children depth first, from the end of the list, and stops at the first added,
 * visible child that consumes the back key.
 */
package com.pelbelio.news.mobile.live_xm.helper;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hands the back key to the visible child pages of a fragment that handle it (OnFragmentBack).
 */
public class FragmentBackHelper {

    /**
     * Each child first gets its own onKeyBack, then its children; returns false when none handles
     * the key, leaving the default back action to the caller.
     */
    public static boolean handleBackPress(Fragment fragment) {
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child == null || !child.isAdded() || !child.getUserVisibleHint()) {
                continue;
            }
            if (child instanceof OnFragmentBack && ((OnFragmentBack) child).onKeyBack()) {
                return true;
            }
            if (handleBackPress(child)) {
                return true;
            }
        }
        return false;
    }
}
