/*
 * A plain holder of four public fields; newsId is the page's numeric id.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * What a live H5 page tells the app about itself (title, intro, picture, id).
 */
public class LiveH5Info {

    public String title;
    public String intro;
    public String pic;
    public int newsId;
}
