package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * The reply to a follow.
 */
public class AttenReturnBean extends BaseResult {
}
