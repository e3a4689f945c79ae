/*
 * Read-only model of a live with three counters, the creator's id, a nested station and a list of
 * attachments. There are no setters, so all values come from the parsed reply.
 */
package com.pelbelio.news.mobile.base.entity;

import java.util.List;

/**
 * A live of the first live service: title, summary, counts, its station and cover pictures.
 */
public class Live {

    private int id;
    private String title;
    private String summary;
    private int commentable_count;
    private int online_count;
    /**
     * The comment, online and like counters are plain ints, shown as received.
     */
    private int like_count;
    private int user_id;
    private Station station;
    /**
     * May hold several pictures. Each item carries only a url.
     */
    private List<AttchmentsBean> attchments;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getCommentable_count() {
        return commentable_count;
    }

    public int getOnline_count() {
        return online_count;
    }

    public int getLike_count() {
        return like_count;
    }

    /** The member who created the live. */
    public int getUser_id() {
        return user_id;
    }

    public Station getStation() {
        return station;
    }

    public List<AttchmentsBean> getAttchments() {
        return attchments;
    }

    /**
     * The station the live belongs to, given as its logo and title.
     */
    public static class Station {
        private String logo;
        private String title;

        public String getLogo() {
            return logo;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One attached picture, reduced to its url.
     */
    public static class AttchmentsBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
