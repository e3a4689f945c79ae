/*
 * Carries a single public list field, graphicInfos, holding GraphicInfo entries, with no paging
 * count or logic.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A page of a live's image-text entries.
 */
public class GraphicResp {

    public List<GraphicInfo> graphicInfos;
}
