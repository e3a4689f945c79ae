package com.pelnelix.ventures.tm_discover.pojo;

/**
 * 同 tm_qing_news 的 BaseResult：应答共有的 code 和 message
 */
public class BaseResult extends com.pelnelix.ventures.tm_qing_news.pojo.BaseResult {
}
