/*
 * FootprintUtils fills in videoId and serialises this object to JSON for its request.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * What a star remembers to open the video again (sent as paramStr).
 */
public class Star {

    public int videoId;
}
