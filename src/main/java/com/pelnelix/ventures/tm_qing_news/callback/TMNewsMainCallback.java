/*
 * Lets a page ask the news home to move to another page, with or without animation.
 */
package com.pelnelix.ventures.tm_qing_news.callback;

/**
 * The news home, as its pages see it: they can turn it to another page.
 */
public interface TMNewsMainCallback {

    void scrollItem(int position, boolean smooth);
}
