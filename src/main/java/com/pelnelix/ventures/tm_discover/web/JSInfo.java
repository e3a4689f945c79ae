package com.pelnelix.ventures.tm_discover.web;

/**
 * 同 tm_qing_news 的 JSInfo：页面经 informationCallback 告知的文章信息（informationId、isReprint ...）
 */
public class JSInfo extends com.pelnelix.ventures.tm_qing_news.web.JSInfo {
}
