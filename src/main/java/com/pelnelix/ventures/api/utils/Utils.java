/*
 * Builds OkHttp request bodies with UTF-8 media types; null text becomes an empty body rather than
 * throwing.
 */
package com.pelnelix.ventures.api.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies of the kit's services.
 */
public class Utils {

    /** A JSON body (application/json; charset=utf-8). */
    public static RequestBody createJson(String json) {
        // The charset in the media type decides how the string is encoded.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json == null ? "" : json);
    }

    /** A plain text form part. */
    public static RequestBody createString(String text) {
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text == null ? "" : text);
    }
}
