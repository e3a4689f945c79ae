package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Answer of the server: code and msg.
 */
public class LiveStarResult extends BaseResult<Object> {
}
