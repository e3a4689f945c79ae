/*
 * Turns a failed request's throwable into a code and a user-facing message. HTTP errors give their
 * status, and their error body's message when it parses as a BaseResult that has one. Other IO
 * failures give a fixed network-failure text.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.google.gson.Gson;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * What a failed request tells: the server's code and message (from its error reply), or a
 * network failure.
 */
public class NetDataUtil {

    /** The HTTP code of a server's error reply; -1 for any other failure. */
    public static int getErrorCode(Throwable e) {
        if (e instanceof HttpException) {
            return ((HttpException) e).code();
        }
        return -1;
    }

    /** The message of a server's error reply, else a word for the failure. */
    public static String getMessage(Throwable e) {
        if (e instanceof HttpException) {
            try {
                // A missing error body throws here and lands in the catch. The body can be read
                // only once, so a second call for the same exception falls back to the status
                // message.
                String body = ((HttpException) e).response().errorBody().string();
                BaseResult result = new Gson().fromJson(body, BaseResult.class);
                if (result != null && result.message != null) {
                    return result.message;
                }
            } catch (Exception ignored) {
                // no readable reply: the status line
            }
            return ((HttpException) e).message();
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        // Any other throwable passes its own message, which may be null.
        return e.getMessage();
    }
}
