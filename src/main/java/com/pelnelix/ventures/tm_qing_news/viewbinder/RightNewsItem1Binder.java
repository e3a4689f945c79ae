package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * Right-image style (news_right_img), an item with one image: the image on the right of the title, as a regional item.
 */
public class RightNewsItem1Binder extends LocationTack1Binder {
}
