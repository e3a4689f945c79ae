package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * Big-image style (news_big_img), an item without an image: the text item.
 */
public class BigNewsItem0Binder extends NewsItem0Binder {
}
