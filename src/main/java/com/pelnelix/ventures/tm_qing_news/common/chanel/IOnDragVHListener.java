/*
 * Tells a channel holder when a drag picks it up and when it is dropped.
 */
package com.pelnelix.ventures.tm_qing_news.common.chanel;

/**
 * A channel holder told when it is picked up and put down.
 */
public interface IOnDragVHListener {

    void onItemSelected();

    void onItemFinish();
}
