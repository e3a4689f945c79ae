package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * Right-image style (news_right_img), an item without an image: title, date and source, as a regional item.
 */
public class RightNewsItem0Binder extends LocationTack0Binder {
}
