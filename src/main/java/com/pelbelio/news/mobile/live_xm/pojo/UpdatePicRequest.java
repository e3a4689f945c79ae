/*
 * Names the live, and the entry by imgtxtId; content carries the new ContentBean list.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * Changes (or, without content, deletes) an image-text entry of a live.
 */
public class UpdatePicRequest {

    public int liveId;
    public int imgtxtId;
    public List<GraphicInfo.ContentBean> content;
}
