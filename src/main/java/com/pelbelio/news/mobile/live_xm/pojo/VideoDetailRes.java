/*
 * Wraps exactly one VideoItem under videoItem, with no other data.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * One video with its details.
 */
public class VideoDetailRes {

    public VideoItem videoItem;
}
