package com.pelnelix.ventures.tm_discover.web;

/**
 * 同 tm_qing_news 的 H5Callback：网页所在的 Activity，得知页面文章的信息
 */
public interface H5Callback extends com.pelnelix.ventures.tm_qing_news.web.H5Callback {
}
