/*
 * Each method receives the tapped entry's GraphicInfo; the implementer decides what edit and
 * delete then do.
 */
package com.pelbelio.news.mobile.live_xm;

import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;

/**
 * Taps on an image-text entry's edit and delete buttons.
 */
public interface GraphicCallBack {

    void onChildListener(GraphicInfo graphicInfo);

    void onChildDeleteListener(GraphicInfo graphicInfo);
}
