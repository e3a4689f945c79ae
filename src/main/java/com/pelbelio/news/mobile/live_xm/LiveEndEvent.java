package com.pelbelio.news.mobile.live_xm;

/**
 * Posted on the EventBus when a push screen has ended its live.
 */
public class LiveEndEvent {
}
