/*
 * One pushed message: title, push_time, content and url, each kept as a string and exposed by a
 * getter.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 消息列表的一条（member/membermessagepush/messageList 的 list）
 */
public class UcmessageListData {

    private String title;
    private String push_time;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getPush_time() {
        return push_time;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
