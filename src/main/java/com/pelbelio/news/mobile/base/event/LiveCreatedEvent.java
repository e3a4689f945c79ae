package com.pelbelio.news.mobile.base.event;

/**
 * Posted on the EventBus when a live has been created.
 */
public class LiveCreatedEvent {
}
