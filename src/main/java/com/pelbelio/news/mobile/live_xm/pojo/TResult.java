package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * An answer whose payload is under "data".
 */
public class TResult<T> extends BaseResult<T> {
}
