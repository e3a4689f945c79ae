package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * Right-image style (news_right_img), an item with several images: three images under the title, as a regional item.
 */
public class RightNewsItem3Binder extends LocationTack3Binder {
}
