/*
 * Parsed holder of one image-text entry of a live. Each entry holds a list of typed blocks, and
 * each block carries a list of strings. The outer fields are read-only, while blocks also have
 * setters, so they can be built or changed in code.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One image-text entry of a live: its contents (text 1, pictures 2, video 4), author and times.
 */
public class GraphicInfo {

    private int id;
    /**
     * Starts as an empty list, so an answer without the field still gives a list to loop over.
     */
    private List<ContentBean> content = new ArrayList<>();
    /**
     * Two name fields are kept apart, and callers choose which one to show.
     */
    private String username;
    private String user_name;
    private String add_time;
    private String create_time;
    private String update_time;

    public int getId() {
        return id;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public static class ContentBean {
        /**
         * Block kind as the class comment lists it; other values may arrive too and are kept as
         * they are.
         */
        private int type;
        /**
         * The block's strings; null when the answer omits them, since no default is set.
         */
        private List<String> content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getContent() {
            return content;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }
    }
}
