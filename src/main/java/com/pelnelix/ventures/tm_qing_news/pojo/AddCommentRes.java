package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * The reply to a new comment.
 */
public class AddCommentRes extends BaseResult {
}
