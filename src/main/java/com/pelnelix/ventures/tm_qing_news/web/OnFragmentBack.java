package com.pelnelix.ventures.tm_qing_news.web;

/**
 * A fragment that handles the back key itself (e.g. a web page going back in its history).
 */
public interface OnFragmentBack {

    /** True when the back key was used up. */
    boolean onKeyBack();
}
