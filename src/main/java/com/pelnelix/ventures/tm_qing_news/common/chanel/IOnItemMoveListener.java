/*
 * Tells a channel list to move an item between two positions during a drag.
 */
package com.pelnelix.ventures.tm_qing_news.common.chanel;

/**
 * A list told when a channel is dragged from one place to another.
 */
public interface IOnItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
