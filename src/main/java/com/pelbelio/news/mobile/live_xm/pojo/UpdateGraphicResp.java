/*
 * Holds the entry's id and its replacement ContentBean list, both set by the constructor; the list
 * is stored as given, not copied.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * The new contents of an image-text entry.
 */
public class UpdateGraphicResp {

    public List<GraphicInfo.ContentBean> content;
    public int id;

    public UpdateGraphicResp(List<GraphicInfo.ContentBean> content, int id) {
        this.content = content;
        this.id = id;
    }
}
