/*
 * An immutable payload: the count given to the constructor is what subscribers read through
 * getCommentCount.
 */
package com.pelbelio.news.mobile.live_xm.audio;

/**
 * Posted on the EventBus when an audio's comments changed: its new comment count.
 */
public class AudioEventData {

    private final int commentCount;

    public AudioEventData(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
