/*
 * Gates loadLazyData on two flags that onActivityCreated and setUserVisibleHint may set in either
 * order; whichever call makes both true starts the load.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A page that loads its data once its view is made and it is first shown to the user (a pager
 * tells it through setUserVisibleHint); a subclass that sets isUIVisible before
 * onActivityCreated loads at once.
 */
public abstract class LazyFragment extends Fragment {

    protected boolean isUIVisible;
    protected boolean isViewCreated;

    protected abstract void loadLazyData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUIVisible = isVisibleToUser;
        lazyLoad();
    }

    private void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            loadLazyData();
            // Clearing both flags makes the load run once. A rebuilt view then loads again only
            // after a new visible hint.
            isViewCreated = false;
            isUIVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this reset, a hint that arrives after the view is gone would load into no view.
        isViewCreated = false;
    }
}
