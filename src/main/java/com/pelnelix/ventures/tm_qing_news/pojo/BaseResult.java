/*
 * Base Gson model for replies; subclasses add their payload beside the shared code and message,
 * which NetDataUtil also reads from error bodies.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The reply every call shares: a code and a message.
 */
public class BaseResult {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
}
