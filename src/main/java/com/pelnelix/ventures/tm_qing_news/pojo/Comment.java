/*
 * Gson model of a comment or reply as the server sends it, with its author, text, time and like
 * and reply counts.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One comment (or reply); likeId is not 0 when the member likes it.
 */
public class Comment {

    @SerializedName("commentId")
    public int commentId;
    /**
     * Zero means the member hasn't liked it.
     */
    @SerializedName("likeId")
    public int likeId;
    @SerializedName("likeCount")
    public int likeCount;
    @SerializedName("memberId")
    public int memberId;
    /**
     * The number of replies under this comment.
     */
    @SerializedName("childCount")
    public int childCount;
    @SerializedName("content")
    public String content;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("headPic")
    public String headPic;
    @SerializedName("commentTime")
    public String commentTime;
}
