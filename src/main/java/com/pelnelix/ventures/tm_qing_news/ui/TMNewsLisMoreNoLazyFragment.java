/*
 * Marks itself visible before the base onActivityCreated runs, so the base check finds both flags
 * true and the list loads right away.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The more list that loads at once, not when a pager first shows it.
 */
public class TMNewsLisMoreNoLazyFragment extends TMNewsLisMoreFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
