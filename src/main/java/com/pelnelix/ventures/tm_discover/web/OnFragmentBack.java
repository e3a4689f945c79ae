package com.pelnelix.ventures.tm_discover.web;

/**
 * 同 tm_qing_news 的 OnFragmentBack：自己处理返回键的 Fragment（FragmentBackHelper 先交给它）
 */
public interface OnFragmentBack extends com.pelnelix.ventures.tm_qing_news.web.OnFragmentBack {
}
