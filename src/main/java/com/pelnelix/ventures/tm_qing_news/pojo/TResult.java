/*
 * Gson needs the full parameterised type to build data as T rather than as a generic map.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A reply that carries its content under "data".
 */
public class TResult<T> extends BaseResult {

    @SerializedName("data")
    public T data;
}
