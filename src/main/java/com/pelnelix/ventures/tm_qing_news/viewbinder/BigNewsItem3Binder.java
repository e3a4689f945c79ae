package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * Big-image style (news_big_img), an item with several images: three images under the title.
 */
public class BigNewsItem3Binder extends NewsItem3Binder {
}
