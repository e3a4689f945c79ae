/*
 * Reuses VideoCommentResult.ListBean rows; SecondaryCommActivity maps a null list to an empty one.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.pelbelio.news.mobile.base.rep.VideoCommentResult;

import java.util.List;

/**
 * A page of a short video's comments.
 */
public class ShortCommentResp {

    public List<VideoCommentResult.ListBean> listBeanList;
}
