package com.pelbelio.news.mobile.live_xm.util;

import com.google.gson.Gson;

/**
 * Objects to JSON text and back.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
