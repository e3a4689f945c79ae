/*
 * Carries only a list of VideoItem, with no page count or total.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A page of a matrix's short videos.
 */
public class ShortVideoResp {

    public List<VideoItem> videoItemList;
}
