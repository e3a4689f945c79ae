/*
 * Converts between objects and JSON with one shared Gson instance; a parse failure is printed and
 * returns null instead of throwing.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import com.google.gson.Gson;

/**
 * JSON text to and from objects; text that is no such JSON gives null.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
