/*
 * Both public overloads start a depth-first search at a fragment manager. For each fragment that
 * is added, not hidden and marked visible, its own children are asked first, then the fragment
 * itself if it implements OnFragmentBack. The first true answer ends the search and returns true;
 * if none answers true, the result is false.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Hands the back key to the shown fragments (and theirs, innermost first) that handle it.
 */
public class FragmentBackHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // Walks from the last fragment backwards, so the most recently added one gets the key
        // first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child == null || !child.isAdded() || child.isHidden() || !child.getUserVisibleHint()) {
                continue;
            }
            if (handleBackPress(child)) {
                return true;
            }
            if (child instanceof OnFragmentBack && ((OnFragmentBack) child).onKeyBack()) {
                return true;
            }
        }
        return false;
    }
}
