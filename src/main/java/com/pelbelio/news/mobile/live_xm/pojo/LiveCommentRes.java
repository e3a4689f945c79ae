/*
 * The comment list is the payload type of BaseResult; each Comment carries the author's name and
 * avatar, the text and the add time, all as strings.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A page of a live's comments.
 */
public class LiveCommentRes extends BaseResult<List<LiveCommentRes.Comment>> {

    public static class Comment {
        public String username;
        public String avatar;
        public String content;
        public String add_time;
    }
}
