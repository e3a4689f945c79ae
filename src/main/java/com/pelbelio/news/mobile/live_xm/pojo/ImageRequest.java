/*
 * Gathers the poster's avatar, member id, live id and name with an ordered list of content blocks,
 * each a type code and its strings.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * An image-text entry posted to a live: text (type 1), pictures (2) or a video (4).
 */
public class ImageRequest {

    public String avatar;
    public int memberId;
    public int liveId;
    public String userName;
    public List<Content> contentList;

    public static class Content {
        public int type;
        public List<String> contentStr;
    }
}
