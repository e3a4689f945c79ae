/*
 * Plain public fields: the type code, an image and a link, then the text, compere and time as
 * strings.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * One image-text entry of a live (newsType 1 text, 2 picture, 3 video).
 */
public class PicLive {

    public int newsType;
    public String img;
    public String url;
    public String content;
    public String compere;
    public String time;
}
