/*
 * Holds the PicLive list for this page and the overall total count.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A page of a live's image-text entries.
 */
public class PicLivePage {

    public List<PicLive> list;
    public int total;
}
