/*
 * Sets isUIVisible first so that, once the base marks the view created, the lazy check passes and
 * the page loads with no pager hint.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A news page that loads at once, not when a pager first shows it.
 */
public class TMNewsNoLazyPageFragment extends TMNewsPageFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
