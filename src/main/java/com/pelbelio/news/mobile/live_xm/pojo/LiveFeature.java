/*
 * Holds a live's title and id, with attachment pictures that each carry only a picUrl in the
 * nested X.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A recommended live.
 */
public class LiveFeature {

    public String title;
    public List<X> attchment;
    public int liveId;

    public static class X {
        public String picUrl;
    }
}
