/*
 * Read-only model of one live. The field names keep snake_case and the getters repeat them.
 */
package com.pelbelio.news.mobile.base.entity;

/**
 * One of the member's own lives: times (yyyy-MM-dd HH:mm:ss), status (0 waiting, 1 live, 3
 * interrupted, else finished), the address to push to and the cover.
 */
public class History {

    private int id;
    private String title;
    private String start_time;
    private String end_time;
    /**
     * Checked against 0, 1 and 3; any other value counts as finished.
     */
    private int status;
    private String push_url;
    /**
     * The cover is a nested object, not a plain string, and is read through Attachment.getUrl.
     */
    private Attachment attachment;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }

    public String getPush_url() {
        return push_url;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * Holds only the cover picture's url.
     */
    public static class Attachment {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
