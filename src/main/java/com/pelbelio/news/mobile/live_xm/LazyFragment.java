package com.pelbelio.news.mobile.live_xm;

/**
 * A page that loads its data once its view is made and it is first shown to the user (a pager
 * tells it through setUserVisibleHint); a subclass that sets isUIVisible before
 * onActivityCreated loads at once. The news module's LazyFragment.
 */
public abstract class LazyFragment extends com.pelnelix.ventures.tm_qing_news.ui.LazyFragment {
}
