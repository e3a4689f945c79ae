/*
 * Gson model of one page of comments with the total page count, for paging.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of comments.
 */
public class CommentRes extends BaseResult {

    /**
     * Null when the reply lacks a page field.
     */
    @SerializedName("page")
    public Page page;

    public static class Page {

        @SerializedName("list")
        public List<Comment> list;
        @SerializedName("totalPage")
        public int totalPage;
    }
}
