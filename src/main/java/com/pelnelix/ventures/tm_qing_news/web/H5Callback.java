/*
 * Lets the activity that hosts the web page receive the page's article settings each time they
 * change.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.support.annotation.Nullable;

/**
 * The web page's host, told what the page says of the article it shows (null: no article).
 */
public interface H5Callback {

    void updateJsInfo(@Nullable JSInfo jsInfo);
}
