/*
 * Lets a page ask its navigation host to close itself.
 */
package com.pelnelix.ventures.tm_qing_news.callback;

/**
 * The navigation host, as its page sees it: the page can close it.
 */
public interface TMNewsNavigateCallback {

    void finishNavigate();
}
