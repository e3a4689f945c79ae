/*
 * Page gives this page's VideoItem list and a totalPage count, which VideoMoreActivity checks
 * against its next page number.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A further page of a plate's videos.
 */
public class VideoListRes {

    public Page page;

    public static class Page {
        public List<VideoItem> list;
        public int totalPage;
    }
}
